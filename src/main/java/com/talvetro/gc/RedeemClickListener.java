/*
 * Serves both as the redeem dialog's button listener and as the listener for the request that the
 * button sends. onClick trims the typed code, keeps it in the code field and posts it to
 * redeem/use. The response callbacks then report to the RedeemListener or, without one, show a
 * dialog on the activity. The code field links the two halves, so onSuccess reports the code of
 * the most recent click.
 */
package com.talvetro.gc;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import com.talvetro.gamecenter.DGC;
import com.talvetro.lib.internal.RequestManager;
import com.talvetro.lib.internal.ResponseListener;
import com.talvetro.lib.internal.ServerError;

import java.util.HashMap;

import org.json.JSONObject;

/** Sends the typed redeem code (redeem/use) and reports the server's answer. */
final class RedeemClickListener implements DialogInterface.OnClickListener, ResponseListener {
    private final DGCInternal internal;
    private final EditText input;
    private final Activity activity;
    private final DGC.RedeemListener listener;
    /**
     * Written by onClick and read back in onSuccess; it stays null until the first click.
     */
    private String code;

    RedeemClickListener(DGCInternal internal, EditText input, Activity activity, DGC.RedeemListener listener) {
        this.internal = internal;
        this.input = input;
        this.activity = activity;
        this.listener = listener;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        // Trimming means that "  AB12 " is sent as "AB12".
        code = input.getText().toString().trim();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("code", code);
        // The 4353 flags and -1 go to RequestManager unchanged, and this object receives the
        // answer.
        RequestManager.request("POST", "redeem/use", params, 4353, -1, this);
    }

    @Override public void onSuccess(Object result) {
        String answer;
        try {
            // When the body is a JSON object, its "result" string is reported. A body that is not
            // JSON, or that lacks the key, is reported whole; for example, a plain OK stays OK.
            answer = new JSONObject(String.valueOf(result)).getString("result");
        } catch (Exception e) {
            answer = String.valueOf(result);
        }
        if (listener != null)
            listener.onRedeemSucceeded(code, answer);
        else
            internal.showMessageDialog(activity, answer);
    }

    @Override public void onFailed(ServerError error) {
        String message = internal.getErrorMessage(error);
        if (listener != null)
            listener.onRedeemFailed(message);
        else
            internal.showMessageDialog(activity, message);
    }
}
