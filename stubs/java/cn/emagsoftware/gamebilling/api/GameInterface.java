// Stand-in for the carrier billing library (its music setting only).
package cn.emagsoftware.gamebilling.api;

public final class GameInterface {
    private GameInterface() {
    }

    /** The carrier's music switch: system property "billing.music", default on. */
    public static boolean isMusicEnabled() {
        return Boolean.parseBoolean(System.getProperty("billing.music", "true"));
    }
}
