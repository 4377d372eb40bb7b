/*
 * Click listener for the rating dialog's negative button; it only dismisses the dialog and starts
 * nothing else.
 */
package com.talvetro.gc;

import android.view.View;

import com.talvetro.gamecenter.ui.RatingDialog;

final class RatingNegativeListener implements View.OnClickListener {
    private final RatingDialog dialog;

    RatingNegativeListener(DGCInternal internal, RatingDialog dialog) {
        this.dialog = dialog;
    }

    @Override public void onClick(View view) {
        dialog.dismiss();
    }
}
