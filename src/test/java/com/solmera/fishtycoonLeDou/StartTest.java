package com.solmera.fishtycoonLeDou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvetro.gc.DGCInternal;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends GameTest {
    @Test
    public void startInitialisesTheSdkSyncsProductsAndShowsTheLoginForm() {
        assertTrue(DGCInternal.getInstance().isInitialized());
        await(() -> ShadowLog.getLogsForTag("iDSVersion").stream().anyMatch(l -> l.msg.equals("onProductsSynced")));
        assertTrue(loginDialog().isShowing());
        assertEquals("Account", loginDialog().findViewById(0x137).getClass() == null ? null
                : ((android.widget.EditText) loginDialog().findViewById(0x137)).getHint().toString());
    }
}
