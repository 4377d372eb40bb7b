/*
 * One-shot receiver for an SMS send result: on the first broadcast it unregisters itself, closes
 * the progress dialog and maps the result code to the PayChannel callback.
 */
package com.talvetro.gc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvetro.gamecenter.bean.PayChannel;

/** The result of a payment SMS: closes the progress dialog and tells the channel's callback. */
final class SmsSentReceiver extends BroadcastReceiver {
    private final ProgressDialog dialog;
    private final PayChannel.Callback callback;

    SmsSentReceiver(DGCInternal internal, ProgressDialog dialog, PayChannel.Callback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override public void onReceive(Context context, Intent intent) {
        // Because it unregisters first, a later broadcast is not delivered to this instance.
        context.unregisterReceiver(this);
        dialog.dismiss();
        // Any result code other than Activity.RESULT_OK fails; for example, code 1 gives "SMS not
        // sent (1)".
        if (getResultCode() == Activity.RESULT_OK)
            callback.onSuccess();
        else
            callback.onFailed("SMS not sent (" + getResultCode() + ")");
    }
}
