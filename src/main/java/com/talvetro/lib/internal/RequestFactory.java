/*
 * Turns a numeric request type into a new Request object on each call; every type other than 0 is
 * rejected with an IllegalArgumentException.
 */
package com.talvetro.lib.internal;

import com.talvetro.gamecenter.resource.LoginResult;
import com.talvetro.lib.request.Request;

public final class RequestFactory {
    private RequestFactory() {
    }

    /** Type 0: platform-account login (login_name, login_password) answering a LoginResult. */
    public static Request create(int type) {
        if (type == 0)
            return new Request("POST", "account/login", 4352, LoginResult.class);
        throw new IllegalArgumentException("unknown request type " + type);
    }
}
