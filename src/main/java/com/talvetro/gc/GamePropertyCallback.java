/*
 * Parses the saved-properties answer into a string map and reports it, or the error message, to
 * DGCInternal's delegate. Without a delegate, errors become a toast and successful results are
 * dropped.
 */
package com.talvetro.gc;

import com.talvetro.lib.internal.ResponseListener;
import com.talvetro.lib.internal.ServerError;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/** The player's saved game properties ({"properties":{...}}) for the game's delegate. */
final class GamePropertyCallback implements ResponseListener {
    private final DGCInternal internal;

    GamePropertyCallback(DGCInternal internal, HashMap<String, Object> params) {
        this.internal = internal;
    }

    @Override public void onSuccess(Object result) {
        HashMap<String, String> properties = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject(String.valueOf(result)).getJSONObject("properties");
            for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                String key = keys.next();
                // Each value is stored in its string form, so numbers and booleans arrive as text.
                properties.put(key, json.optString(key, null));
            }
        } catch (Exception e) {
            // A malformed answer or a missing "properties" object takes the same path as a server
            // error.
            onFailed(com.talvetro.lib.internal.Transmitter.PARSE_ERROR);
            return;
        }
        if (internal.delegate != null)
            internal.delegate.onGamePropertyFetched(properties);
    }

    @Override public void onFailed(ServerError error) {
        String message = internal.getErrorMessage(error);
        if (internal.delegate != null)
            internal.delegate.onGamePropertyFetchFailed(message);
        else
            internal.makeToast(message);
    }
}
