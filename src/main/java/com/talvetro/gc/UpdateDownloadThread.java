/*
 * Downloads a file on its own thread into a temporary name and renames it only after a 200
 * response has been fully copied, so the final name appears only for a finished download. It then
 * posts showInstallDialog with the final path to the UI thread. Any exception along the way is
 * logged and ends the run without the dialog.
 */
package com.talvetro.gc;

import android.app.Activity;

import com.talvetro.gamecenter.resource.UpdateInfo;
import com.talvetro.gamecenter.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update into UPDATE_DIR through "<name>.tmp", renames it and
 * shows the install dialog. A download the player asked for (userStarted) reports a failure.
 */
final class UpdateDownloadThread extends Thread {
    private final DGCInternal internal;
    private final String url;
    private final boolean userStarted;
    private final UpdateInfo updateInfo;

    UpdateDownloadThread(DGCInternal internal, Activity activity, String url, boolean userStarted, UpdateInfo updateInfo) {
        super("dgc-update-download");
        this.internal = internal;
        this.url = url;
        this.userStarted = userStarted;
        this.updateInfo = updateInfo;
    }

    @Override public void run() {
        // The file name is the URL's last segment: a url ending in /app-2.apk gives UPDATE_DIR
        // followed directly by app-2.apk. A url without '/' uses the whole string, because
        // lastIndexOf returns -1.
        final String path = DGCInternal.UPDATE_DIR + url.substring(url.lastIndexOf('/') + 1);
        File tmp = new File(path + ".tmp");
        try {
            tmp.getParentFile().mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            int status = conn.getResponseCode();
            // Any status other than 200 is thrown so that it takes the common failure path.
            if (status != 200)
                throw new java.io.IOException("HTTP " + status);
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0;)
                    out.write(buffer, 0, n);
            } finally {
                // Runs after both streams are closed, whether or not the copy succeeded.
                conn.disconnect();
            }
            // renameTo reports failure only by returning false, so that is turned into an
            // exception here.
            if (!tmp.renameTo(new File(path)))
                throw new java.io.IOException("cannot rename " + tmp);
        } catch (Exception e) {
            LogUtil.warn("UpdateDownloadThread", "download failed: " + e);
            if (userStarted)
                internal.makeToast(internal.getResourceText("NETWORK_ERROR"));
            return;
        }
        // Posted because this code runs on the download thread; path is final so that the Runnable
        // can capture it.
        internal.runOnUiThread(new Runnable() {
            @Override public void run() {
                internal.showInstallDialog(updateInfo, path);
            }
        });
    }
}
