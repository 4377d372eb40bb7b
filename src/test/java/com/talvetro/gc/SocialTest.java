/*
 * Tests friendships, friend leaderboards, actions held until sign-in, and Sina messaging through
 * the SdkTest base class. Each SDK outcome is read as a text event with next(name), and the
 * assertions compare those texts, such as "friends amy". server exposes what the GameServer
 * recorded, here the posted messages.
 */
package com.talvetro.gc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talvetro.gamecenter.resource.Player;

import java.net.URL;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class SocialTest extends SdkTest {
    @Test
    public void aFriendJoinsTheListsAndTheFriendsBoard() {
        // amy and bob each register and submit one score, so the board holds amy 50 and bob 80.
        Player amy = register("amy");
        api.submitScore(50, "total_score");
        next("submitted");
        Player bob = register("bob");
        api.submitScore(80, "total_score");
        next("submitted");
        // Before any friendship the server's friend circle of bob holds only bob himself, so the
        // ranking lists bob alone.
        api.fetchFriendsRanking("total_score", 1, 10);
        assertEquals("total_score 1.bob=80", next("total_score"));
        // bob, the last registered, adds amy: amy joins bob's friends and bob joins amy's
        // followers, so bob's bilateral list stays empty.
        api.addFriend(amy, new Cb("add"));
        assertEquals("add ok", next("add"));
        api.getFriends(bob, 0, new Cb("friends"));
        assertEquals("friends amy", next("friends"));
        api.getFollowers(amy, 0, new Cb("followers"));
        assertEquals("followers bob", next("followers"));
        api.getBilateral(bob, 0, new Cb("both"));
        assertEquals("both ", next("both"));
        // Now amy is in bob's circle, so both scores rank, best first.
        api.fetchFriendsLeaderboard("total_score", 0, 10, 1);
        assertEquals("total_score 1.bob=80 2.amy=50", next("total_score"));
    }

    @Test
    public void messageAndProfileWaitForLogin() {
        // Both calls are made signed out; the empty event list after idle() shows they wait, and
        // login() lets both go through.
        api.postMessage("hello", new Cb("post"));
        api.updateUserInfo("Captain", 1, new Date(0), "hi", new Cb("profile"));
        idle();
        assertTrue(events.isEmpty());
        login();
        assertEquals("post ok", next("post"));
        // The post reached the server's message store.
        assertEquals(List.of("hello"), server.messages);
        assertEquals("profile ok", next("profile"));
        assertEquals("Captain", api.getCurrentPlayer().nickname);
    }

    @Test
    public void sinaMessagesGoOutOnlyWithABoundSinaAccount() throws Exception {
        login();
        // Without a bound Sina account, sending and sharing open the BindSina and DShareToSina
        // views with the message instead of sending.
        api.sendMessage("catch!");
        JSONObject view = view();
        assertEquals("BindSina", view.getString("viewName"));
        assertEquals("catch!", view.getJSONObject("params").getString("message"));
        api.shareMessage(1, "look", new byte[] {1, 2, 3});
        view = view();
        assertEquals("DShareToSina", view.getString("viewName"));
        // "AQID" is the Base64 form of bytes 1, 2, 3; trim allows for a trailing line break.
        assertEquals("AQID", view.getJSONObject("params").getString("picture").trim());

        // A social sign-in of type 1 binds a Sina account, after which sendMessage goes out
        // directly.
        AccountRequests.socialLogin(api.getAppId(), "1", "weibo_amy", "pw", api.getAppKey(), new Cb("login"));
        next("login");
        api.sendMessage("catch!");
        assertEquals("sina true catch!", next("sina"));
        assertEquals(List.of("catch!"), server.messages);
        // 2097152 bytes is 2 MiB.
        api.shareMessage(1, "too big", new byte[2097152]);
        api.shareMessage(1, "look", new byte[] {1, 2, 3});
        // The awaited text starts with "shared true ", which is 12 characters, and the image URL
        // follows it.
        String shared = next("shared true ");
        assertTrue(shared, shared.endsWith("/images/0")); // the big one was refused, not uploaded
        // Downloading that URL from the server must give back the same three bytes.
        assertArrayEquals(new byte[] {1, 2, 3}, new URL(shared.substring(12)).openStream().readAllBytes());
        // Only weibo_amy is bound on the server, so the unknown name is missing from the answer.
        api.fetchSnsNicknames("1", "weibo_amy", "nobody");
        assertEquals("nicknames 1 {\"nicknames\":{\"weibo_amy\":\"weibo_amy\"}}", next("nicknames"));
        api.unbindSns(1, new Cb("unbind"));
        assertEquals("unbind ok", next("unbind"));
        // After unbinding, a fresh sign-in with the stored token brings back no Sina account.
        api.loginWithStoredToken(new Cb("login"));
        next("login");
        assertNull(api.getSinaAccount());
    }
}
