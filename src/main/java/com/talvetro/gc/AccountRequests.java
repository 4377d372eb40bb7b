/*
 * Sends the login dialog's account calls through RequestManager. register, socialLogin and modify
 * wrap the caller's listener in Answer, which parses the JSON answer before passing it on.
 * postLogin hands the raw result straight to the listener. register and socialLogin use the POST
 * mode, while postLogin and modify use SIGNED_POST. Every call builds its parameters with
 * params(), so a null argument is simply not sent.
 */
package com.talvetro.gc;

import com.talvetro.gamecenter.resource.LoginResult;
import com.talvetro.gc.property.Property;
import com.talvetro.lib.internal.RequestManager;
import com.talvetro.lib.internal.ResponseListener;
import com.talvetro.lib.internal.ServerError;
import com.talvetro.lib.internal.Transmitter;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Account requests of the login dialog: sign-in answers reach the listener as a LoginResult (QQ: the page url). */
public class AccountRequests {
    private static final int POST = 4352;
    private static final int SIGNED_POST = 4353;

    public static void register(String account, String password, String quick, ResponseListener listener) {
        Map<String, Object> params = params("login_name", account, "login_password", password, "quick", quick);
        RequestManager.request("POST", "account/register", params, POST, -1, new Answer(false, listener));
    }

    public static void socialLogin(String appId, String type, String account, String password, String appKey,
                                   ResponseListener listener) {
        Map<String, Object> params = params("app_id", appId, "type", type, "account", account,
                "password", password, "app_key", appKey);
        // Only type "4" asks for the url answer; calling equals on the literal also copes with a
        // null type.
        RequestManager.request("POST", "account/social_login", params, POST, -1,
                new Answer("4".equals(type), listener));
    }

    public static void postLogin(String playerId, String userId, ResponseListener listener) {
        // Passed on unwrapped, so the listener gets the raw result, not a LoginResult.
        RequestManager.request("POST", "account/post_login", params("player_id", playerId, "user_id", userId),
                SIGNED_POST, -1, listener);
    }

    public static void modify(String newName, String newPassword, String oldPassword, ResponseListener listener) {
        Map<String, Object> params = params("new_login_name", newName, "new_password", newPassword,
                "old_password", oldPassword);
        RequestManager.request("POST", "account/modify", params, SIGNED_POST, -1, new Answer(false, listener));
    }

    /** Name/value pairs; null values are left out. */
    private static Map<String, Object> params(String... pairs) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Walks the array two at a time, so it must hold an even number of strings; register with
        // a null quick puts only login_name and login_password.
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                params.put(pairs[i], pairs[i + 1]);
            }
        }
        return params;
    }

    /** Turns the raw JSON answer into a LoginResult, or into the "url" string. */
    private static final class Answer implements ResponseListener {
        /**
         * True when the answer's "url" string is wanted instead of a LoginResult.
         */
        private final boolean url;
        private final ResponseListener listener;

        Answer(boolean url, ResponseListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        public void onSuccess(Object result) {
            Object value;
            try {
                JSONObject json = new JSONObject(String.valueOf(result));
                // Any failure here, whether bad JSON, a missing url or a failed LoginResult
                // conversion, becomes PARSE_ERROR.
                value = url ? json.getString("url") : Property.fromJson(json, LoginResult.class);
            } catch (Exception e) {
                listener.onFailed(Transmitter.PARSE_ERROR);
                return;
            }
            // Called outside the try so that an exception thrown by the listener is not mistaken
            // for a parse error.
            listener.onSuccess(value);
        }

        @Override
        public void onFailed(ServerError error) {
            // Server errors are forwarded unchanged.
            listener.onFailed(error);
        }
    }
}
