/*
 * Keeps the positive button of internal.alertDialog enabled only while the edited text holds
 * something besides whitespace; the other two TextWatcher hooks do nothing.
 */
package com.talvetro.gc;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;

/** Enables the redeem dialog's OK button once a code is typed. */
final class RedeemCodeWatcher implements TextWatcher {
    private final DGCInternal internal;

    RedeemCodeWatcher(DGCInternal internal) {
        this.internal = internal;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override public void afterTextChanged(Editable s) {
        // Text such as "   " trims to length 0 and disables the button. Nothing happens while
        // alertDialog is null.
        if (internal.alertDialog != null)
            internal.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.toString().trim().length() > 0);
    }
}
