package com.talvetro.gc;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gc.property.Property;
import com.talvetro.lib.internal.ResponseListener;
import com.talvetro.lib.internal.ServerError;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/** The profile update's answer ({"player":{...}}) becomes the current player. */
final class UpdateProfileHandler implements ResponseListener {
    private final DGCInternal internal;
    private final DGC.updateUserInfoCallback callback;

    UpdateProfileHandler(DGCInternal internal, HashMap<String, Object> params, String nickName, int sex, Date birthday,
            String message, DGC.updateUserInfoCallback callback) {
        this.internal = internal;
        this.callback = callback;
    }

    @Override public void onSuccess(Object result) {
        try {
            internal.setCurrentPlayer(Property.fromJson(new JSONObject(String.valueOf(result)).getJSONObject("player"), Player.class));
        } catch (Exception e) {
            onFailed(com.talvetro.lib.internal.Transmitter.PARSE_ERROR);
            return;
        }
        if (callback != null)
            callback.onSuccess();
    }

    @Override public void onFailed(ServerError error) {
        String message = internal.getErrorMessage(error);
        if (callback != null)
            callback.onFailed(message);
        else
            internal.makeToast(message);
    }
}
