/*
 * Turns the share upload's answer into one onShareCompleted call: true with the URL on success, or
 * false with the error message on failure. A failure with no delegate becomes a toast, while a
 * success with no delegate is dropped.
 */
package com.talvetro.gc;

import com.talvetro.lib.internal.ResponseListener;
import com.talvetro.lib.internal.ServerError;

import org.json.JSONObject;

/** The shared image's upload: success carries the image's URL. */
final class ShareUploadCallback implements ResponseListener {
    private final DGCInternal internal;

    ShareUploadCallback(DGCInternal internal) {
        this.internal = internal;
    }

    @Override public void onSuccess(Object result) {
        String url;
        try {
            // {"url":"img/1.png"} yields img/1.png. A body that is not JSON, or that has no url,
            // is passed on whole instead.
            url = new JSONObject(String.valueOf(result)).getString("url");
        } catch (Exception e) {
            url = String.valueOf(result);
        }
        if (internal.delegate != null)
            internal.delegate.onShareCompleted(true, url);
    }

    @Override public void onFailed(ServerError error) {
        String message = internal.getErrorMessage(error);
        if (internal.delegate != null)
            internal.delegate.onShareCompleted(false, message);
        else
            internal.makeToast(message);
    }
}
