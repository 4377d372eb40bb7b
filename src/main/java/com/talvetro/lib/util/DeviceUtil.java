/*
 * Reads the app label, the connection type and the external storage state from Android services.
 * isNetworkAvailable is built on the string that getNetworkType returns.
 */
package com.talvetro.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

public final class DeviceUtil {
    private DeviceUtil() {
    }

    public static String getAppName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /** "wifi", "mobile" or "none". */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the lack of an active, connected network both count as
        // "none".
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected())
            return "none";
        // Every connected type other than Wi-Fi reports "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static boolean isNetworkAvailable(Context context) {
        return !"none".equals(getNetworkType(context));
    }

    /** The external storage state, e.g. "mounted". */
    public static String getSdcardState(Context context) {
        // The context is not used; the state comes from Environment.
        return Environment.getExternalStorageState();
    }
}
