/*
 * Tests smaller SDK services against the running game: shipped text and image resources, the
 * encrypted device id, manifest meta-data, toasts, app exit, the choice of API host, checkpoint
 * reporting and saved game properties. Manifest settings are changed by editing the installed
 * package's application meta-data through the package manager shadow, and the SDK picks them up on
 * its next call. Tests that reach the server wait on its recorded state or on callback lists,
 * because requests complete off the test thread.
 */
package com.talvetro.gc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;

import com.solmera.fishtycoonLeDou.GameTest;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.DGCDelegate;
import com.talvetro.gamecenter.config.SdkConfig;
import com.talvetro.gamecenter.util.SerializationUtil;
import com.talvetro.lib.internal.LibraryImpl;

import java.time.Duration;
import java.util.*;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stub.server.GameServer;

public class SdkBasicsTest extends GameTest {
    private DGCInternal dgc;

    @Before
    public void sdk() {
        dgc = DGCInternal.getInstance();
    }

    /**
     * Creates the meta-data bundle if the manifest had none, then sets a string value in the live
     * package info that the SDK reads.
     */
    private void setMeta(String key, String value) {
        ApplicationInfo app = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo;
        if (app.metaData == null) app.metaData = new Bundle();
        app.metaData.putString(key, value);
    }

    @Test
    public void shippedResourcesDeviceIdChannelAndToasts() {
        assertEquals("Download", dgc.getResourceText("DOWNLOAD"));
        assertNull(dgc.getResourceText("NO_SUCH_TEXT"));
        assertTrue(((BitmapDrawable) dgc.loadDrawable("login_btn_normal.png")).getBitmap().getWidth() > 0);
        assertNull(dgc.loadDrawable("missing.png"));
        String androidId = Settings.Secure.getString(game.getContentResolver(), "android_id");
        // The device id is stored encrypted; decrypting it gives the Android id with an "android-"
        // prefix.
        assertEquals("android-" + androidId, dgc.getCipher().decrypt(dgc.getDeviceId()));
        setMeta("channel_id", "c7");
        assertEquals("c7", dgc.getChannelId());
        dgc.makeToast("%d fish", 3);
        assertEquals("3 fish", ShadowToast.getTextOfLatestToast());
        // Once show_toast is false, later toasts are suppressed and the latest text stays the
        // earlier one.
        setMeta("show_toast", "false");
        dgc.makeToast("hidden");
        assertEquals("3 fish", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitAppEndsTheGameThenTheSessionAndTheProcess() {
        // Exit finishes the activity at once but stops the stats session and kills the process
        // later, hence the three seconds of idling before those checks.
        dgc.exitApp(game);
        assertTrue(game.isFinishing());
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(ShadowLog.getLogsForTag("StatsAgent").stream().anyMatch(l -> l.msg.equals("stop fishtycoon channel=")));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void checkDomainSwitchesToTheBackupHostOnlyWhenTheServerWasNeverReached() throws Exception {
        // serverReached is a private static flag reached by reflection; its value decides which
        // branch checkDomain takes.
        java.lang.reflect.Field reached = LibraryImpl.class.getDeclaredField("serverReached");
        reached.setAccessible(true);
        try {
            SdkConfig.setServer("http://127.0.0.1:1");
            reached.set(null, true);
            dgc.checkDomain();
            // With the flag true, the configured host stays.
            assertEquals("http://127.0.0.1:1/api/", SdkConfig.API_HOST);
            reached.set(null, false);
            dgc.checkDomain();
            // With the flag false, the host moves to the backup on localhost.
            assertEquals("http://localhost:18080/api/", SdkConfig.API_HOST);
        } finally {
            // The flag is restored and GameServer.start is called again for the following tests.
            reached.set(null, true);
            GameServer.start();
        }
    }

    @Test
    public void checkpointsReachTheServerOnceSignedIn() {
        List<String> done = new ArrayList<>();
        DGC.CheckpointCallback cb = new DGC.CheckpointCallback() {
            public void onSuccess() { done.add("ok"); }
            public void onFailed(String m) { done.add(m); }
        };
        // Before sign-in the checkpoint fails with "invalid token", which becomes the first entry
        // of done.
        dgc.reportCheckpoint("level/1", cb);
        await(() -> done.size() == 1);
        dgc.login(null);
        // login(null) takes no callback, so the test polls isOnline instead.
        await(dgc::isOnline);
        dgc.reportCheckpoint("level/1", cb);
        dgc.reportCheckpointValue("coins", "5", false);
        dgc.reportEvent("boss", true);
        dgc.reportStatus("paused", false);
        dgc.startCheckpointSession();
        dgc.endCheckpointSession();
        // Each of the six calls after sign-in leaves one entry on the server, and the second
        // checkpoint callback adds "ok".
        await(() -> server.checkpoints.size() == 6 && done.size() == 2);
        assertEquals("[invalid token, ok]", done.toString());
        // Calls finish in any order at any time, so server entries are sorted and their timestamp
        // values masked as t.
        assertEquals("[event:event=boss&t, report:path=level/1, session:action=end&t, session:action=start&t, "
                + "status:status=paused, value:path=coins&value=5]", server.checkpoints.stream()
                .map(s -> s.replaceAll("timestamp=\\d+", "t")).sorted().collect(Collectors.toList()).toString());
    }

    @Test
    public void savedPropertiesSyncAndComeBackToTheDelegate() throws Exception {
        List<Map<String, String>> fetched = new ArrayList<>();
        dgc.delegate = new DGCDelegate() {
            @Override public void onGamePropertyFetched(Map<String, String> properties) { fetched.add(properties); }
        };
        dgc.fetchGameProperty(); // waits for the sign-in
        dgc.login(null);
        await(() -> fetched.size() == 1);
        // The first delivery comes after sign-in and holds no properties.
        assertEquals("{}", fetched.get(0).toString());
        assertEquals("1", dgc.getProperty("total_score")); // the synced boards' ids
        // Writes a properties file keyed by player id, as an earlier run would, so that its coins
        // entry shows up in the later fetch.
        HashMap<String, HashMap<String, String>> earlierRun = new HashMap<>();
        earlierRun.put(dgc.getCurrentPlayer().id, new HashMap<>(Collections.singletonMap("coins", "9")));
        SerializationUtil.writeObject(game.openFileOutput("dev_properties", 0), earlierRun);
        HashMap<String, String> props = new HashMap<>();
        props.put("level", "3");
        props.put("best fish", "gold & red");
        // The key with a space and the value with "&" check that properties survive the round trip
        // to the server unchanged.
        dgc.saveProperties(props);
        dgc.syncInBackground();
        // The first SyncRunnable log line is taken as the sign that the background sync ran.
        await(() -> !ShadowLog.getLogsForTag("SyncRunnable").isEmpty());
        dgc.fetchGameProperty();
        await(() -> fetched.size() == 2);
        // The map holds both saved values plus coins from the file; a TreeMap sorts the keys for a
        // stable string.
        assertEquals("{best fish=gold & red, coins=9, level=3}", new TreeMap<>(fetched.get(1)).toString());
    }
}
