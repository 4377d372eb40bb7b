package com.talvetro.gc;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.SinaAccount;

/** Sina login with the saved token: a Sina login only for a player with a usable Sina account, else the Sina authorisation. */
final class SinaTokenLoginHandler extends SinaLoginHandler {
    SinaTokenLoginHandler(DGCInternal internal, DGC.OnSinaLoginListener listener) {
        super(internal, listener);
    }

    @Override public void onSucceeded(Player player) {
        SinaAccount sina = internal.getSinaAccount();
        if ((sina != null) && (sina.token != null) && (!sina.expired))
            super.onSucceeded(player);
        else
            ServiceHelper.authorizeSina(internal.getChannelId(), "1", null, null, internal.getDeviceUuid(), new SinaLoginHandler(internal, listener));
    }
}
