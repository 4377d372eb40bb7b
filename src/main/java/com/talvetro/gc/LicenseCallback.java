/*
 * Turns the licence request's answer into a verdict for the game. onSuccess consults the stored
 * refusal before reporting a pass, and onFailed stores the error text first; both refusal paths
 * share refuse, which tells the delegate, shows the message on the current activity and then
 * exits.
 */
package com.talvetro.gc;

import android.app.Activity;

import com.talvetro.lib.internal.ResponseListener;
import com.talvetro.lib.internal.ServerError;

/** The licence check. A refusal is kept ("license_refused") and stays in force: the game is told and exits. */
final class LicenseCallback implements ResponseListener {
    private final DGCInternal internal;

    LicenseCallback(DGCInternal internal) {
        this.internal = internal;
    }

    @Override public void onSuccess(Object result) {
        // A null or empty stored value means no refusal was kept, so only then does a success
        // reach the delegate as true.
        String refused = internal.getPreference("license_refused");
        if (refused != null && refused.length() > 0)
            refuse(refused);
        else if (internal.delegate != null)
            internal.delegate.onLicenseChecked(true, null);
    }

    @Override public void onFailed(ServerError error) {
        // String.valueOf turns a null error message into the text "null", so even then the stored
        // value is non-empty and later successes still refuse.
        String message = String.valueOf(internal.getErrorMessage(error));
        internal.setPreference("license_refused", message);
        refuse(message);
    }

    private void refuse(String message) {
        if (internal.delegate != null)
            internal.delegate.onLicenseChecked(false, message);
        Activity activity = internal.getCurrentActivity();
        if (activity != null)
            internal.showMessageDialog(activity, message);
        // exitApp runs even when no activity is current, in which case it receives null and no
        // dialog was shown.
        internal.exitApp(activity);
    }
}
