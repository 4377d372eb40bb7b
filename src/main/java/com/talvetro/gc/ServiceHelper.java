/*
 * Provides static helpers for server access. switchDomain moves SdkConfig to its backup server.
 * authorizeSina runs a two-step login: account/social_login, sent with the device UUID as both
 * account and password, returns token values, which are stored before performLogin is called with
 * the caller's callback. A failure of the first step, including an answer that does not parse as a
 * LoginResult, ends at the callback's onFailed.
 */
package com.talvetro.gc;

import com.talvetro.gamecenter.config.SdkConfig;
import com.talvetro.gamecenter.resource.LoginResult;
import com.talvetro.gc.property.Property;
import com.talvetro.lib.internal.LibraryImpl;
import com.talvetro.lib.internal.RequestManager;
import com.talvetro.lib.internal.ResponseListener;
import com.talvetro.lib.internal.ServerError;
import com.talvetro.lib.internal.Transmitter;

import java.util.HashMap;

import org.json.JSONObject;

final class ServiceHelper {
    private ServiceHelper() {
    }

    static void switchDomain() {
        SdkConfig.useBackupServer();
    }

    /** Social login of this device's account of the given type (e.g. "1" Sina), then the SDK sign-in with its token. */
    static void authorizeSina(String channelId, String type, String backUrl, String scope, String deviceUuid, final LibraryImpl.LoginCallback callback) {
        // Fetched once and captured by the anonymous listener below.
        final DGCInternal internal = DGCInternal.getInstance();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("app_id", internal.getAppId());
        params.put("app_key", internal.getAppKey());
        params.put("type", type);
        params.put("account", deviceUuid);
        params.put("password", deviceUuid);
        params.put("channel_id", channelId);
        // back_url and scope are only sent when non-null; SinaTokenLoginHandler passes null for
        // both.
        if (backUrl != null)
            params.put("back_url", backUrl);
        if (scope != null)
            params.put("scope", scope);
        RequestManager.request("POST", "account/social_login", params, 4352, -1, new ResponseListener() {
            @Override public void onSuccess(Object result) {
                LoginResult login;
                try {
                    // Malformed JSON or a failing Property.fromJson is reported as
                    // Transmitter.PARSE_ERROR, and no token is stored.
                    login = Property.fromJson(new JSONObject(String.valueOf(result)), LoginResult.class);
                } catch (Exception e) {
                    callback.onFailed(Transmitter.PARSE_ERROR);
                    return;
                }
                // The token, the secret and the loaded flag are all set before performLogin is
                // called, so they are in place when it runs.
                internal.setAccessToken(login.accessToken);
                internal.setTokenSecret(login.tokenSecret);
                internal.setTokenLoaded(true);
                internal.performLogin(callback, true, true);
            }

            @Override public void onFailed(ServerError error) {
                callback.onFailed(error);
            }
        });
    }
}
