/*
 * Starts the game: the native library loads with the class, onCreate initializes the game center
 * and iDSManager with this activity, then shows a login dialog whose onLogin result is copied into
 * iDSManager's static fields.
 */
package com.solmera.fishtycoonLeDou;

import android.app.Activity;
import android.os.Bundle;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.DGCDelegate;
import com.talvetro.gamecenter.DGCSettings;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.ui.LoginDialog;

/** The game's activity: starts the game center SDK, the payment bridge and the login layer. */
public class FishTycoon extends Activity implements LoginDialog.LoginListener {
    static {
        // Runs once when the class is loaded, before any call to the native methods declared
        // below.
        System.loadLibrary("game");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The empty anonymous delegate overrides nothing, so every DGCDelegate event reaches an
        // empty default.
        DGC.init(this, new DGCSettings("fishtycoon", "fishtycoon-secret"), new DGCDelegate() {
        });
        iDSManager.init(this);
        showLoginLayer();
    }

    public void showLoginLayer() {
        LoginDialog dialog = new LoginDialog(this, iDSManager.open_id);
        dialog.setLoginListener(this);
        dialog.show();
    }

    @Override
    public void onLogin(Player player, String appid, String usertype, String accessToken) {
        iDSManager.open_id = player.id;
        iDSManager.nick_name = player.nickname;
        iDSManager.session_id = accessToken;
        iDSManager.game_id = appid;
        iDSManager.already_login = true;
    }

    public static native void TransferPaymentInfoToGame();

    public static native void OnPayComplete();
}
