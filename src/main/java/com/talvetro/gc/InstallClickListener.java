/*
 * Asks the system to open the downloaded APK at path with the package installer.
 */
package com.talvetro.gc;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** Opens the package installer on the downloaded update. */
final class InstallClickListener implements DialogInterface.OnClickListener {
    private final DGCInternal internal;
    private final String path;

    InstallClickListener(DGCInternal internal, String path) {
        this.internal = internal;
        this.path = path;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file goes in as a file uri with the APK mime type so that the installer handles it.
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // Required because the activity is started from a context that may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        internal.getContext().startActivity(intent);
    }
}
