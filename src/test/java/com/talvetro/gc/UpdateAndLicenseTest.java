/*
 * Tests the update offer and the licence check inside a running game. The update test reads and
 * clicks the most recent Robolectric alert dialog to walk through offer, download and install. The
 * licence test counts delegate reports, briefly switching to SignInTest's server and restoring
 * GameServer afterwards.
 */
package com.talvetro.gc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.solmera.fishtycoonLeDou.FishTycoon;
import com.solmera.fishtycoonLeDou.GameTest;
import com.sun.net.httpserver.HttpServer;
import com.talvetro.gamecenter.DGCDelegate;
import com.talvetro.gamecenter.config.SdkConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.GameServer;

public class UpdateAndLicenseTest extends GameTest {
    /**
     * Text of the latest alert dialog, or "" when none has been shown, so await can poll it before
     * any dialog exists.
     */
    private static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        DGCInternal dgc = DGCInternal.getInstance();
        await(() -> !dgc.isUpdateRunning()); // the start's check found nothing
        // The server will now offer version 1.2 as not forced.
        server.setLatestVersion("1.2", false);
        // 86400000 ms is one day, stored as the time of the last update check.
        dgc.setLongPreference("key_update_version", System.currentTimeMillis() - 86400000L);
        FishTycoon later = Robolectric.setupActivity(FishTycoon.class); // checks again: the last check is a day old
        await(() -> message().equals("Version 1.2 is available"));
        // Accepting the offer downloads the file from the URL the server gave, under /download/.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> message().equals("The update has been downloaded. Install it now?"));
        File apk = new File(DGCInternal.UPDATE_DIR, "fish-1.2.apk");
        // The server answers any .apk path with a ZIP header, "fake apk" and the file name;
        // ISO-8859-1 keeps each header byte as one char.
        assertEquals("PK\3\4fake apk fish-1.2.apk", new String(Files.readAllBytes(apk.toPath()), "ISO-8859-1"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The install step must start an ACTION_VIEW intent of the package-archive type on the
        // downloaded file.
        Intent install = shadowOf(later.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        apk.delete();
    }

    @Test
    public void refusedLicenceEndsTheGameAndTheRefusalHolds() throws Exception {
        DGCInternal dgc = DGCInternal.getInstance();
        List<String> checks = new ArrayList<>();
        // Each licence report is recorded as "valid:message".
        dgc.delegate = new DGCDelegate() {
            @Override public void onLicenseChecked(boolean valid, String message) { checks.add(valid + ":" + message); }
        };
        // The GameServer answers license/validate with 403 "license refused", so the first check
        // fails and the game activity is finishing.
        dgc.validateLicense();
        await(() -> checks.size() == 1);
        assertTrue(game.isFinishing());
        HttpServer http = SignInTest.serve();
        try {
            SdkConfig.setServer(SdkConfig.API_HOST.replace("/api/", "/ok")); // a licence server that accepts
            // The final assertion expects this check to report the same refusal, even though this
            // server would answer ok.
            dgc.validateLicense();
            await(() -> checks.size() == 2);
        } finally {
            http.stop(0);
            // Points the SDK back at the GameServer.
            GameServer.start();
        }
        assertEquals("[false:license refused, false:license refused]", checks.toString());
    }
}
