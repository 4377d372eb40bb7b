/*
 * Exercises the sign-in paths of the DGCInternal singleton against local HTTP servers: guest,
 * stored token, wrong token, Sina login with its friend lists, and the message each kind of
 * transport failure gives. Every SDK callback writes its outcome into the shared got reference,
 * and result() waits for it and clears it, so each request must be followed by one result() before
 * the next starts. serve() starts a second server that sends bad answers and points the SDK at it,
 * so the test using it restores GameServer with GameServer.start() in a finally block.
 */
package com.talvetro.gc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import com.solmera.fishtycoonLeDou.GameTest;
import com.sun.net.httpserver.HttpServer;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.SinaPlayerList;
import com.talvetro.gamecenter.config.SdkConfig;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.lib.auth.token.AccessToken;
import com.talvetro.lib.internal.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import stub.server.GameServer;

public class SignInTest extends GameTest {
    private DGCInternal dgc;
    /**
     * Latest callback outcome, either the success object or a ServerError; shared by every
     * callback here, so only one request may be pending at a time.
     */
    private final AtomicReference<Object> got = new AtomicReference<>();
    /**
     * Login callback that stores either outcome in got for result() to collect.
     */
    private final LibraryImpl.LoginCallback cb = new LibraryImpl.LoginCallback() {
        public void onSucceeded(Player p) { got.set(p); }
        public void onFailed(ServerError e) { got.set(e); }
    };

    @Before
    public void sdk() {
        // getInstance returns the SDK singleton, so each test works on the same object and its
        // stored token state.
        dgc = DGCInternal.getInstance();
    }

    /**
     * Waits until a callback has filled got, then takes the value and resets it to null, so the
     * next call waits for a fresh answer instead of returning this one again.
     */
    private Object result() {
        await(() -> got.get() != null);
        return got.getAndSet(null);
    }

    /** A raw unsigned API call (a token may go in the params); the answer's JSON. */
    private JSONObject api(String url, String... kv) throws Exception {
        // The varargs are read as key, value pairs; an odd count throws at the last key, since
        // kv[i + 1] is out of range.
        HashMap<String, Object> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        RequestManager.request("POST", url, p, 4352, -1, new ResponseListener() {
            public void onSuccess(Object o) { got.set(o); }
            public void onFailed(ServerError e) { got.set(e); }
        });
        // A failed request leaves a ServerError in got, so the String cast throws and the test
        // fails there.
        return new JSONObject((String) result());
    }

    /** Answers every path /KIND/...: 503, empty, text, html, ok ({"result":"ok"}) or slow (after 1.5 s). */
    static HttpServer serve() throws IOException {
        // Port 0 lets the system pick a free port, which is read back from getAddress() when the
        // SDK is pointed at this server.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // The first path segment names the answer: "/503/x" splits into "", "503", "x", so
            // index 1 is "503".
            String kind = ex.getRequestURI().getPath().split("/")[1];
            // The 1.5 s delay is longer than the 500 ms timeout the error test sets, so the SDK
            // gives up before the answer arrives.
            try { if (kind.equals("slow")) Thread.sleep(1500); } catch (InterruptedException e) { }
            // Any other kind, such as "empty", gets an empty body.
            byte[] body = (kind.equals("503") ? "{\"code\":503,\"message\":\"busy\"}" : kind.equals("html") ? "<html>hotspot"
                    : kind.equals("text") ? "plain" : kind.equals("ok") ? "{\"result\":\"ok\"}" : "").getBytes();
            // A length of -1 tells HttpServer that no body follows, which is how the empty answer
            // is sent; only the 503 kind gets a non-200 status.
            ex.sendResponseHeaders(kind.equals("503") ? 503 : 200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        // Side effect: the SDK now talks to this server, so the caller must point it back with
        // GameServer.start() when done.
        SdkConfig.setServer("http://127.0.0.1:" + http.getAddress().getPort());
        return http;
    }

    @Test
    public void signsInAsGuestThenWithTheSavedTokenAndRefusesAWrongOne() throws Exception {
        dgc.loginWithStoredToken(cb);
        assertEquals("Wrong account or password.", ((ServerError) result()).message); // nothing saved yet
        // A device sign-in with no token; the server names a player created without a name "Guest"
        // plus its id.
        dgc.login(cb);
        assertTrue(((Player) result()).nickname.startsWith("Guest"));
        AccessToken saved = dgc.loadAccessToken();
        assertEquals(dgc.getAccessToken(), saved.token);
        // The stored token must differ from the plain one and decrypt to it with the SDK cipher,
        // so the tokens table keeps it only in encrypted form.
        try (Cursor c = DatabaseHelper.openReadable(game).rawQuery("SELECT access_token FROM tokens", null)) {
            assertTrue(c.moveToFirst());
            assertNotEquals(saved.token, c.getString(0));
            assertEquals(saved.token, dgc.getCipher().decrypt(c.getString(0)));
        }
        // alice is registered directly on the server, so the SDK learns her token only through
        // saveAccessToken.
        JSONObject alice = api("account/register", "login_name", "alice", "login_password", "pw");
        dgc.saveAccessToken(alice.getString("accessToken"), alice.getString("tokenSecret"));
        dgc.loginWithStoredToken(cb);
        assertEquals("alice", ((Player) result()).nickname);
        // The server never issued "wrong", so it answers 401 "invalid token", and getErrorMessage
        // returns that server message unchanged.
        dgc.saveAccessToken("wrong", "x");
        dgc.loginWithStoredToken(cb);
        ServerError e = (ServerError) result();
        assertEquals(401, e.code);
        assertEquals("invalid token", dgc.getErrorMessage(e));

        dgc.sendSwitchAccountBroadcast("alice", true);
        // Robolectric's shadow of the application records sent broadcasts instead of delivering
        // them, so the intent is looked up by its action.
        Intent sent = shadowOf(game.getApplication()).getBroadcastIntents().stream()
                .filter(i -> i.getAction().equals("switch_account_finished")).findFirst().get();
        assertTrue(sent.getBooleanExtra("loginSuc", false));
    }

    @Test
    public void sinaLoginThenItsFriendsFollowersAndBilateral() throws Exception {
        // On success the list is reduced to player ids, so results compare as strings such as
        // "[bob]".
        DGC.FollowCallback follow = new DGC.FollowCallback() {
            public void onSuccess(SinaPlayerList l) { got.set(l.players.stream().map(p -> p.id).collect(Collectors.toList())); }
            public void onFailed(String m) { got.set(m); }
        };
        // Before any Sina sign-in the friends call fails with "not authorized!".
        dgc.getSinaFriends(0, follow);
        assertEquals("not authorized!", result());
        DGC.OnSinaLoginListener sina = new DGC.OnSinaLoginListener() {
            public void onLoginSucceeded(Player p) { got.set(p); }
            public void onLoginFailed(String m) { got.set(m); }
        };
        JSONObject alice = api("account/register", "login_name", "alice", "login_password", "pw");
        dgc.saveAccessToken(alice.getString("accessToken"), alice.getString("tokenSecret")); // no Sina account
        // With no Sina account bound, the Sina login still succeeds and names the player after the
        // device UUID.
        dgc.loginSina(null, null, sina);
        Player me = (Player) result();
        assertEquals(dgc.getDeviceUuid(), me.nickname);
        assertTrue(dgc.isSinaLoggedIn());
        assertNotNull(dgc.getSinaAccount());
        // got is read without waiting, so the test expects this second listener call to have
        // happened before loginSina returns.
        dgc.loginSina(null, null, sina);
        assertSame(me, got.getAndSet(null)); // already in: no new request

        // social_login with type 1 binds the account name as the player's Sina id on the server,
        // so bob and carl appear in Sina lists under those names; bob's player id and carl's token
        // are kept.
        String bob = api("account/social_login", "type", "1", "account", "bob", "password", "b").getJSONObject("player").getString("id");
        String carl = api("account/social_login", "type", "1", "account", "carl", "password", "c").getString("accessToken");
        // The current player follows bob and carl follows the current player, so bob is a friend,
        // carl a follower, and no one is both, giving the three lists checked below.
        api("friendships/create", "player_id", bob, "access_token", dgc.getAccessToken());
        api("friendships/create", "player_id", me.id, "access_token", carl);
        dgc.getSinaFriends(0, follow);
        assertEquals("[bob]", result().toString());
        dgc.getSinaFollowers(0, follow);
        assertEquals("[carl]", result().toString());
        dgc.getSinaBilateral(0, follow);
        assertEquals("[]", result().toString());
    }

    @Test
    public void failedSignInsGiveTheMessageOfTheirErrorKind() throws Exception {
        DGC.LoginListener listener = new DGC.LoginListener() {
            public void onLoginSucceeded(Player p) { got.set(p); }
            public void onLoginFailed(String m) { got.set(m); }
        };
        HttpServer http = serve();
        // Dropping "/api/" from the host leaves the server root, so base + "503" ends in the /503
        // path that serve() answers.
        String base = SdkConfig.API_HOST.replace("/api/", "/");
        try {
            // Each pair is a server address and the message expected from it; port 1 on localhost
            // is expected to refuse the connection.
            String[][] cases = { { "http://127.0.0.1:1", "The network is not available." },
                    { base + "503", "The server is busy, please try again later." },
                    { base + "empty", "The server sent data that could not be read." },
                    { base + "text", "The server sent data that could not be read." },
                    { base + "html", "This hotspot needs you to sign in first." },
                    { base + "slow", "The server took too long to answer." } };
            // 500 ms makes the 1.5 s slow answer time out; the finally block sets 10000 back.
            RequestManager.getDefaultConfig().timeout = 500;
            for (String[] c : cases) {
                SdkConfig.setServer(c[0]);
                dgc.loginWithListener(game, "", listener);
                // The address is the assertion message, so a failure names its case.
                assertEquals(c[0], c[1], result());
            }
        } finally {
            RequestManager.getDefaultConfig().timeout = 10000;
            http.stop(0);
            // start() keeps the existing GameServer and points the SDK back at it.
            GameServer.start();
        }
        // One more sign-in shows the SDK is back on the working server.
        dgc.loginWithListener(game, "", listener);
        assertTrue(result() instanceof Player);
    }
}
