/*
 * Builds a market details URI from the app's package name, starts it, and then dismisses the
 * rating dialog.
 */
package com.talvetro.gc;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.talvetro.gamecenter.ui.RatingDialog;

/** "Rate": opens the game's page in the market. */
final class RatingPositiveListener implements View.OnClickListener {
    private final DGCInternal internal;
    private final RatingDialog dialog;

    RatingPositiveListener(DGCInternal internal, RatingDialog dialog) {
        this.internal = internal;
        this.dialog = dialog;
    }

    @Override public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + internal.getAppPackageName()));
        // NEW_TASK is required because the activity is started from internal.getContext(), which
        // need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        internal.getContext().startActivity(intent);
        dialog.dismiss();
    }
}
