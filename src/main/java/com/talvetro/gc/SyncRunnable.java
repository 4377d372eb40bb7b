/*
 * Reads the map stored in the dev_properties file and sends one players/save_gameinfo request per
 * entry. It acts as the listener for those requests, which only logs each outcome. run does not
 * delete the file after sending.
 */
package com.talvetro.gc;

import com.talvetro.gamecenter.util.LogUtil;
import com.talvetro.gamecenter.util.SerializationUtil;
import com.talvetro.lib.internal.RequestManager;
import com.talvetro.lib.internal.ResponseListener;
import com.talvetro.lib.internal.ServerError;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the properties saveProperties stored ("dev_properties": player id -> properties), one request
 * per player. Keys and values are already URL-encoded there, so they are sent as they are (65536).
 */
final class SyncRunnable implements Runnable, ResponseListener {
    private final DGCInternal internal;

    SyncRunnable(DGCInternal internal) {
        this.internal = internal;
    }

    @SuppressWarnings("unchecked")
    @Override public void run() {
        Map<String, Map<String, String>> saved;
        try (InputStream in = internal.getContext().openFileInput("dev_properties")) {
            // A missing file, or content that fails to read or cast, ends the run with nothing
            // sent.
            saved = (Map<String, Map<String, String>>) SerializationUtil.readObject(in);
        } catch (Exception e) {
            return;
        }
        // A stored null likewise sends nothing.
        if (saved == null)
            return;
        for (Map.Entry<String, Map<String, String>> player : saved.entrySet()) {
            // The saved map is copied so that player_id is not written into it. A saved
            // "player_id" key is replaced by the entry's key.
            HashMap<String, Object> params = new HashMap<String, Object>(player.getValue());
            params.put("player_id", player.getKey());
            // 4353 | 65536 is 69889: the same 4353 flags as redeem/use, with the 65536 bit added.
            RequestManager.request("POST", "players/save_gameinfo", params, 4353 | 65536, -1, this);
        }
    }

    @Override public void onSuccess(Object result) {
        LogUtil.info("SyncRunnable", "game properties saved");
    }

    @Override public void onFailed(ServerError error) {
        LogUtil.warn("SyncRunnable", "saving game properties failed: " + internal.getErrorMessage(error));
    }
}
