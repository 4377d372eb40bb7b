/*
 * Checks the start sequence: the SDK reports itself initialised, an iDSVersion log line marks the
 * product sync, and the login dialog is showing with its account field.
 */
package com.solmera.fishtycoonLeDou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.talvetro.gc.DGCInternal;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends GameTest {
    @Test
    public void startInitialisesTheSdkSyncsProductsAndShowsTheLoginForm() {
        assertTrue(DGCInternal.getInstance().isInitialized());
        await(() -> ShadowLog.getLogsForTag("iDSVersion").stream().anyMatch(l -> l.msg.equals("onProductsSynced")));
        assertTrue(loginDialog().isShowing());
        assertEquals("Account", ((EditText) loginDialog().findViewById(0x137)).getHint().toString());
    }
}
