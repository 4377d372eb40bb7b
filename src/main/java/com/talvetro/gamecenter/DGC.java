/*
 * Static entry points with no state of their own: each call forwards to the DGCInternal singleton,
 * except syncProducts, which goes to PaymentAPI. init is the only method that hands DGCInternal a
 * context, the activity, the settings and the delegate; every other method fetches the instance
 * through api() with no argument. The nested interfaces are the callback types callers supply.
 */
package com.talvetro.gamecenter;

import android.app.Activity;

import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gc.DGCInternal;

import java.util.Date;

/** The SDK's public facade. PendingCalls also calls the deferred methods here by reflection. */
public final class DGC {
    public interface ExitCallback { void onConfirmExit(); void onCancelExit(); }
    public interface getFriendsCallback { void onSuccess(PlayerList list); void onFailed(String message); }
    public interface getFollowersCallback { void onSuccess(PlayerList list); void onFailed(String message); }
    public interface getBilateralCallback { void onSuccess(PlayerList list); void onFailed(String message); }
    public interface addFriendCallback { void onSuccess(); void onFailed(String message); }
    public interface postMessageCallback { void onSuccess(); void onFailed(String message); }
    public interface updateUserInfoCallback { void onSuccess(); void onFailed(String message); }
    public interface CheckpointCallback { void onSuccess(); void onFailed(String message); }
    public interface UnBindSNSCallback { void onSuccess(); void onFailed(String message); }
    public interface LoginListener { void onLoginSucceeded(Player player); void onLoginFailed(String message); }
    public interface OnSinaLoginListener { void onLoginSucceeded(Player player); void onLoginFailed(String message); }
    public interface RedeemListener { void onRedeemSucceeded(String code, String result); void onRedeemFailed(String message); }
    public interface GetPlayerScoreCallback { void onScoreFetchSuccess(Score score); void onScoreFetchFail(String message); }
    public interface FollowCallback { void onSuccess(SinaPlayerList list); void onFailed(String message); }

    private DGC() {
    }

    /**
     * The no-argument getInstance used by every method except init.
     */
    private static DGCInternal api() {
        return DGCInternal.getInstance();
    }

    public static void init(Activity activity, DGCSettings settings, DGCDelegate delegate) {
        // The application context, not the activity, is used to obtain the instance, while the
        // activity itself is passed on to init.
        DGCInternal.getInstance(activity.getApplicationContext()).init(activity, settings, delegate);
    }

    /**
     * Returns isVirtualMoneyDisabled unchanged, so true means virtual money is disabled.
     */
    public static boolean isOperaterVersion() {
        return api().isVirtualMoneyDisabled();
    }

    public static boolean isMoreGameEnabled() {
        return api().isMoreGameEnabled();
    }

    public static void showExit(ExitCallback callback) {
        api().showExitPage(callback);
    }

    public static void showGuidePage() {
        api().openGuidePage();
    }

    public static void showMoreGames() {
        api().openMoreGame();
    }

    public static void showAboutPage() {
        api().openAboutActivity();
    }

    public static Player getCurrentPlayer() {
        return api().getCurrentPlayer();
    }

    public static void syncProducts() {
        // Product sync is run by PaymentAPI with the context DGCInternal returns; its outcome goes
        // to the PaymentDelegate set there, if any.
        PaymentAPI.getInstance(api().getContext()).syncProducts();
    }

    /**
     * The four-int overload passes sort, limit and offset to fetchGlobalLeaderboard; the start/end
     * overload below calls fetchGlobalRanking instead.
     */
    public static void fetchGlobalLeaderboard(String boardName, int sort, int limit, int offset) {
        api().fetchGlobalLeaderboard(boardName, sort, limit, offset);
    }

    public static void fetchGlobalLeaderboard(String boardName, int start, int end) {
        api().fetchGlobalRanking(boardName, start, end);
    }

    /**
     * The same split for friends: sort/limit/offset goes to fetchFriendsLeaderboard, start/end to
     * fetchFriendsRanking.
     */
    public static void fetchFriendsLeaderboard(String boardName, int sort, int limit, int offset) {
        api().fetchFriendsLeaderboard(boardName, sort, limit, offset);
    }

    public static void fetchFriendsLeaderboard(String boardName, int start, int end) {
        api().fetchFriendsRanking(boardName, start, end);
    }

    public static void getGameProperty() {
        api().fetchGameProperty();
    }

    /**
     * The callback is handed on as given; this facade does not wait for the result.
     */
    public static void postMessage(String message, postMessageCallback callback) {
        api().postMessage(message, callback);
    }

    public static void updateUserInfo(String nickName, int sex, Date birthday, String message, updateUserInfoCallback callback) {
        api().updateUserInfo(nickName, sex, birthday, message, callback);
    }
}
