/*
 * Before handing the answer on, parses its "player" object into a Player and makes it the current
 * player; only then does CallbackHandler's onSuccess run. succeed calls the updateUserInfoCallback
 * without arguments, and fail passes it the message.
 */
package com.talvetro.gc;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gc.property.Property;
import com.talvetro.lib.internal.Transmitter;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/** The profile update's answer ({"player":{...}}) becomes the current player. */
final class UpdateProfileHandler extends CallbackHandler<DGC.updateUserInfoCallback> {
    UpdateProfileHandler(DGCInternal internal, HashMap<String, Object> params, String nickName, int sex, Date birthday,
            String message, DGC.updateUserInfoCallback callback) {
        super(internal, callback);
    }

    @Override public void onSuccess(Object result) {
        try {
            internal.setCurrentPlayer(Property.fromJson(new JSONObject(String.valueOf(result)).getJSONObject("player"), Player.class));
        } catch (Exception e) {
            // A body that is not JSON, that lacks "player", or that fails Property.fromJson is
            // reported as Transmitter.PARSE_ERROR through onFailed. super.onSuccess is then
            // skipped, so success is never reported without a new current player.
            onFailed(Transmitter.PARSE_ERROR);
            return;
        }
        super.onSuccess(result);
    }

    @Override void succeed(Object result) {
        callback.onSuccess();
    }

    @Override void fail(String message) {
        callback.onFailed(message);
    }
}
