/*
 * Closes the game through exitApp with the current activity, whichever button index the dialog
 * reports.
 */
package com.talvetro.gc;

import android.content.DialogInterface;

/** The exit button of a forced update. */
final class ExitClickListener implements DialogInterface.OnClickListener {
    private final DGCInternal internal;

    ExitClickListener(DGCInternal internal) {
        this.internal = internal;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        internal.exitApp(internal.getCurrentActivity());
    }
}
