/*
 * Starts the update download on a new thread for the current activity, using the url and the info
 * from UpdateInfo.
 */
package com.talvetro.gc;

import android.content.DialogInterface;

import com.talvetro.gamecenter.resource.UpdateInfo;

/** The update dialog's download button. */
final class DownloadClickListener implements DialogInterface.OnClickListener {
    private final DGCInternal internal;
    private final UpdateInfo updateInfo;

    DownloadClickListener(DGCInternal internal, UpdateInfo updateInfo) {
        this.internal = internal;
        this.updateInfo = updateInfo;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        // Each click starts another thread.
        new UpdateDownloadThread(internal, internal.getCurrentActivity(), updateInfo.url, true, updateInfo).start();
    }
}
