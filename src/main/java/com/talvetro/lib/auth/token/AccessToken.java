/*
 * Holds an access token and its secret, both fixed when constructed.
 */
package com.talvetro.lib.auth.token;

public class AccessToken {
    public final String token;
    public final String secret;

    public AccessToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
