/*
 * On its own thread, sends the app's package name, version name and channel to the update check
 * endpoint. If the answer says an update exists, it converts the answer to UpdateInfo and hands it
 * to the library on the UI thread. Whatever the outcome, it stores the current time under
 * "key_update_version" at the end.
 */
package com.talvetro.update.task;

import android.app.Activity;
import android.util.Log;

import com.talvetro.gamecenter.resource.UpdateInfo;
import com.talvetro.gc.property.Property;
import com.talvetro.lib.internal.LibraryImpl;
import com.talvetro.lib.internal.RequestManager;
import com.talvetro.lib.internal.Transmitter;

import java.util.HashMap;

import org.json.JSONObject;

/** Asks the server for a newer version of the app and hands it to the library on the UI thread. */
public class UpdateCheckThread extends Thread {
    private final Activity activity;

    public UpdateCheckThread(String name, Activity activity) {
        super(name);
        this.activity = activity;
    }

    @Override public void run() {
        final LibraryImpl lib = LibraryImpl.getLibrary();
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("game_uri", lib.getAppPackageName());
            params.put("internal_version",
                    activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
            params.put("channel_id", lib.getChannelId());
            // Parser id -1 makes send return the body string; an error result is a ServerError and
            // not a String.
            Object result = new Transmitter(new RequestManager.Builder().setMethod("GET")
                    .setUrl(RequestManager.Builder.buildUrl("version/checkupdate", 256)).setFlags(256).setParams(params)
                    .setAuthorizer(lib).setHeaderProvider(lib).setErrorHandler(lib).build()
                    .createRequest(RequestManager.getDefaultConfig())).send(-1);
            // An error result, or an answer without "update": true, ends the check without a
            // notice.
            JSONObject json = result instanceof String ? new JSONObject((String) result) : null;
            if (json != null && json.optBoolean("update")) {
                final UpdateInfo info = Property.fromJson(json, UpdateInfo.class);
                // notifyUpdate is posted through lib.runOnUiThread; info is final so that the
                // Runnable can capture it.
                lib.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        lib.notifyUpdate(info);
                    }
                });
            }
        } catch (Exception e) {
            // Failures, such as a missing package or bad JSON, are logged and not rethrown, so the
            // timestamp below is still written.
            Log.w("UpdateCheckThread", "update check failed", e);
        }
        lib.setLongPreference("key_update_version", System.currentTimeMillis());
    }

    /**
     * True from start until run returns.
     */
    public boolean isRunning() {
        return isAlive();
    }
}
