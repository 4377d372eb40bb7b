/*
 * Reads updateInfo.forced at click time: an optional update leaves the app running, and a forced
 * one closes it through exitApp with the current activity.
 */
package com.talvetro.gc;

import android.content.DialogInterface;

import com.talvetro.gamecenter.resource.UpdateInfo;

/** Declining the install: a forced update ends the game. */
final class InstallCancelListener implements DialogInterface.OnClickListener {
    private final DGCInternal internal;
    private final UpdateInfo updateInfo;

    InstallCancelListener(DGCInternal internal, UpdateInfo updateInfo) {
        this.internal = internal;
        this.updateInfo = updateInfo;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        if (updateInfo.forced)
            internal.exitApp(internal.getCurrentActivity());
    }
}
