/*
 * Key and secret pair that DGC.init takes; both fields stay public and mutable.
 */
package com.talvetro.gamecenter;

public class DGCSettings {
    public String key;
    public String secret;

    public DGCSettings(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
