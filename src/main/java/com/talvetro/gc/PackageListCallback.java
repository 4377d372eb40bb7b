/*
 * Stores the package-list answer as text under "p_list_chooser" in the given preferences. A failed
 * request is only logged as a warning, which leaves any earlier value in place.
 */
package com.talvetro.gc;

import android.content.SharedPreferences;

import com.talvetro.gamecenter.util.LogUtil;
import com.talvetro.lib.internal.ResponseListener;
import com.talvetro.lib.internal.ServerError;

/** Keeps the server's package-list chooser string (read by isPListInstalled). */
final class PackageListCallback implements ResponseListener {
    private final DGCInternal internal;
    private final SharedPreferences prefs;

    PackageListCallback(DGCInternal internal, SharedPreferences prefs) {
        this.internal = internal;
        this.prefs = prefs;
    }

    @Override public void onSuccess(Object result) {
        // commit writes synchronously; a null result is stored as the text "null".
        prefs.edit().putString("p_list_chooser", String.valueOf(result)).commit();
    }

    @Override public void onFailed(ServerError error) {
        LogUtil.warn("PackageListCallback", internal.getErrorMessage(error));
    }
}
