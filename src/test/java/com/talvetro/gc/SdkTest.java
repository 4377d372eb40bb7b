/*
 * Base class for SDK tests that turns asynchronous results into text events. Before each test it
 * installs a delegate that appends one line per score, board, share, nickname or message callback.
 * It also drains the activities already started, so page() sees only new ones. Tests call
 * next(prefix) to wait for and remove a matching event, and pass Cb as the callback of any request
 * to have its results tagged. login and register sign a player in through these callbacks and also
 * wait for the leaderboard sync, so the boards' ids are known.
 */
package com.talvetro.gc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solmera.fishtycoonLeDou.GameTest;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.DGCDelegate;
import com.talvetro.gamecenter.PlayerList;
import com.talvetro.gamecenter.Score;
import com.talvetro.gamecenter.resource.LoginResult;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.ui.DGCWebNav;
import com.talvetro.lib.internal.LibraryImpl;
import com.talvetro.lib.internal.ResponseListener;
import com.talvetro.lib.internal.ServerError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** SDK calls after the start: what reaches the delegate and the callbacks is kept in events, as text. */
abstract class SdkTest extends GameTest {
    /**
     * A copy-on-write list, because callbacks append from other threads while next() scans it.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    DGCInternal api;

    @Before
    public void recordDelegate() {
        api = DGCInternal.getInstance();
        api.delegate = new DGCDelegate() {
            @Override public void onScoreSubmitted(String board, float score) { events.add("submitted " + board + " " + score); }
            @Override public void onLeaderboardFetched(String board, List<Score> l) { events.add(board + " " + ranks(l)); }
            @Override public void onShareCompleted(boolean ok, String m) { events.add("shared " + ok + " " + m); }
            @Override public void onSnsNicknamesFetched(String sns, String r) { events.add("nicknames " + sns + " " + r); }
            @Override public void onSinaMessageSent(boolean ok, String m) { events.add("sina " + ok + " " + m); }
        };
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
    }

    /** The next web page started. */
    static Intent page() {
        // Idles first so that a page started from a posted task is already recorded; fails if the
        // next started activity is not the web page.
        idle();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DGCWebNav.class.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The next web page's view: its name, then its params. */
    static JSONObject view() throws Exception {
        // The page's initial view arrives as a JSON string in the initView extra.
        return new JSONObject(page().getStringExtra("initView"));
    }

    /**
     * Scores print as rank.nickname=score with the score cut to an int (rank 1, score 70.0 gives
     * "1.name=70"); any other element is cast to Player and prints its nickname; entries are
     * space-separated.
     */
    static String ranks(List<?> l) {
        StringBuilder b = new StringBuilder();
        for (Object o : l)
            if (o instanceof Score s) b.append(s.rank).append('.').append(s.nickname).append('=').append((int) s.score).append(' ');
            else b.append(((Player) o).nickname).append(' ');
        return b.toString().trim();
    }

    /** Waits for the first event starting with the prefix and takes it. */
    String next(String prefix) {
        // A one-element array carries the match out of the lambda; only that first matching entry
        // is removed, so the same prefix can be awaited again.
        String[] found = new String[1];
        await(() -> events.stream().filter(e -> e.startsWith(prefix)).findFirst().map(e -> found[0] = e).isPresent());
        events.remove(found[0]);
        return found[0];
    }

    /** Guest sign-in; waits for the boards too. */
    Player login() {
        // The result of the guest login is reported under the tag "login".
        api.login(new Cb("login"));
        return signedIn();
    }

    private Player signedIn() {
        // Consumes the login event whatever its outcome, then waits for the boards to sync.
        next("login");
        await(LeaderboardStore.getInstance()::isSynced);
        return api.getCurrentPlayer();
    }

    /** Registers an account and signs it in as the dialog does. */
    Player register(String name) {
        // The password is "pw" plus the name; on success Cb's onSuccess(Object) stores the token
        // and signs in with it, which produces the login event.
        AccountRequests.register(name, "pw" + name, null, new Cb("login"));
        return signedIn();
    }

    /** Every callback kind, recorded as "tag result". */
    class Cb implements DGC.getFriendsCallback, DGC.getFollowersCallback, DGC.getBilateralCallback, DGC.addFriendCallback,
            DGC.postMessageCallback, DGC.updateUserInfoCallback, DGC.UnBindSNSCallback, DGC.GetPlayerScoreCallback,
            LibraryImpl.LoginCallback, ResponseListener {
        /**
         * Prefix that every recorded event of this callback starts with, matched by next().
         */
        final String tag;
        Cb(String tag) { this.tag = tag; }
        public void onSuccess(PlayerList l) { events.add(tag + " " + ranks(l.players)); }
        public void onSuccess() { events.add(tag + " ok"); }
        public void onFailed(String m) { events.add(tag + " failed " + m); }
        public void onScoreFetchSuccess(Score s) { events.add(tag + " " + ranks(List.of(s))); }
        public void onScoreFetchFail(String m) { onFailed(m); }
        public void onSucceeded(Player p) { events.add(tag + " " + p.nickname); }
        /**
         * Server errors become their message text, so they are recorded like the other failures.
         */
        public void onFailed(ServerError e) { onFailed(api.getErrorMessage(e)); }
        /**
         * Handles the registration response: it saves the returned access token and secret, then
         * signs in with the stored token using this same Cb, so the final result is reported under
         * the same tag.
         */
        public void onSuccess(Object r) {
            LoginResult l = (LoginResult) r;
            api.saveAccessToken(l.accessToken, l.tokenSecret);
            api.loginWithStoredToken(this);
        }
    }
}
