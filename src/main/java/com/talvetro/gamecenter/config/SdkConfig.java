package com.talvetro.gamecenter.config;

import android.content.Context;

/**
 * SDK settings. The game-center server is one setting, the system property "dgc.server"
 * (loopback by default); "dgc.backup" names the host switchDomain moves to.
 */
public final class SdkConfig {
    public static boolean DEBUG = false;
    public static final String BASE_VERSION = "1.5.1";
    public static final String BUILD_VERSION = "1.5.1-10230";

    public static String API_HOST;
    public static String AUTH_HOST;
    public static String WEB_HOST;
    public static String RESOURCE_HOST;

    static {
        setServer(System.getProperty("dgc.server", "http://127.0.0.1:18080"));
    }

    private SdkConfig() {
    }

    /** Points every host at the given server, e.g. "http://127.0.0.1:18080". */
    public static void setServer(String server) {
        API_HOST = server + "/api/";
        AUTH_HOST = server + "/auth/";
        WEB_HOST = server + "/web/";
        RESOURCE_HOST = server + "/res/";
    }

    /** Switches every host to the backup server of the same setting. */
    public static void useBackupServer() {
        setServer(System.getProperty("dgc.backup", "http://localhost:18080"));
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
