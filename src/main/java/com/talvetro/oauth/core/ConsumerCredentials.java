package com.talvetro.oauth.core;

/** The game's consumer key and secret. */
public class ConsumerCredentials {
    public final String key;
    public final String secret;

    public ConsumerCredentials(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
