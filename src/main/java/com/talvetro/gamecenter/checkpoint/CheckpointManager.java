/*
 * Lazily created singleton that turns every report call into a POST to checkpoints/<kind> through
 * send. Pairs of names and values become request parameters and a timestamp may be added; only
 * report lets the caller see the outcome, while the other calls get a listener that just logs
 * failures.
 */
package com.talvetro.gamecenter.checkpoint;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.util.LogUtil;
import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.internal.RequestManager;
import com.talvetro.lib.internal.ResponseListener;
import com.talvetro.lib.internal.ServerError;

import java.util.HashMap;

/** Sends the game's checkpoints, values, events, statuses and sessions to the server. */
public final class CheckpointManager {
    private static CheckpointManager instance;

    private CheckpointManager() {
    }

    public static synchronized CheckpointManager getInstance() {
        if (instance == null)
            instance = new CheckpointManager();
        return instance;
    }

    /**
     * Never adds a timestamp; a null callback means the outcome is dropped, and a failure reaches
     * the callback as DGCInternal.getErrorMessage text.
     */
    public void report(String path, final DGC.CheckpointCallback callback) {
        send("report", false, new ResponseListener() {
            @Override public void onSuccess(Object result) {
                if (callback != null)
                    callback.onSuccess();
            }

            @Override public void onFailed(ServerError error) {
                if (callback != null)
                    callback.onFailed(DGCInternal.getInstance().getErrorMessage(error));
            }
        }, "path", path);
    }

    public void reportValue(String path, String value, boolean includeTimestamp) {
        send("value", includeTimestamp, null, "path", path, "value", value);
    }

    public void reportEvent(String event, boolean includeTimestamp) {
        send("event", includeTimestamp, null, "event", event);
    }

    public void reportStatus(String status, boolean includeTimestamp) {
        send("status", includeTimestamp, null, "status", status);
    }

    /**
     * Session start and end always carry a timestamp and differ only in the action value.
     */
    public void startSession() {
        send("session", true, null, "action", "start");
    }

    public void endSession() {
        send("session", true, null, "action", "end");
    }

    private void send(final String kind, boolean includeTimestamp, ResponseListener listener, String... keyValues) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // keyValues alternates names and values, e.g. ("path","p","value","v") gives {path=p,
        // value=v}; it needs an even count, since an odd one throws ArrayIndexOutOfBoundsException
        // on the last name.
        for (int i = 0; i < keyValues.length; i += 2)
            params.put(keyValues[i], keyValues[i + 1]);
        // Added after the pairs, so it overwrites any passed "timestamp"; the value is epoch
        // milliseconds as decimal text.
        if (includeTimestamp)
            params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        if (listener == null)
            listener = new ResponseListener() {
                @Override public void onSuccess(Object result) {
                }

                @Override public void onFailed(ServerError error) {
                    LogUtil.warn("CheckpointManager", kind + " not reported: " + error.message);
                }
            };
        RequestManager.request("POST", "checkpoints/" + kind, params, 4353, -1, listener);
    }
}
