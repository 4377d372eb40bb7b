// Stand-in for the analytics service: logs what it is told.
package com.talvetro.stats;

import android.content.Context;
import android.util.Log;

public final class StatsAgent {
    private static final String TAG = "StatsAgent";

    private StatsAgent() {
    }

    public static void configure(boolean enabled, String version) {
        Log.i(TAG, "configure enabled=" + enabled + " version=" + version);
    }

    public static void onStart(Context context, String key, String channel) {
        Log.i(TAG, "start " + key + " channel=" + channel);
    }

    public static void onStop(Context context, String key, String channel) {
        Log.i(TAG, "stop " + key + " channel=" + channel);
    }

    public static void onEvent(String event) {
        Log.i(TAG, "event " + event);
    }
}
