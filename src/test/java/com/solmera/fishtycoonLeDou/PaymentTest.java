/*
 * Exercises the payment side of the SDK singleton through the game fixture: per-method spending
 * totals and the daily and monthly limits they reduce, the refusal of virtual money while payment
 * is off, carrier detection from the SIM, the channel buttons offered for a product, and whether
 * payment is offered for an account type. Each test takes the DGCInternal instance in the @Before
 * method and drives it directly. Results are read back through its getters, a payment delegate or
 * Robolectric shadows. The low-threshold switch is static, so the test that turns it on restores
 * it in a finally block and later tests keep the normal limits.
 */
package com.solmera.fishtycoonLeDou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.talvetro.gamecenter.bean.PayChannel;
import com.talvetro.gamecenter.payment.PayableProduct;
import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.payment.PaymentDelegate;
import com.talvetro.gamecenter.payment.PaymentError;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gc.DGCInternal;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class PaymentTest extends GameTest {
    DGCInternal api;

    @Before
    public void api() {
        api = DGCInternal.getInstance();
    }

    @Test
    public void paymentsAreSummedPerMethodAndTheLowThresholdClampsTheLimits() {
        // Two records under the same method id add up (2 + 3.5 = 5.5) while id 7 keeps a separate
        // total, and an id never recorded reads 0.
        api.recordPayment(26, 2);
        api.recordPayment(26, 3.5);
        api.recordPayment(7, 10);
        assertEquals(5.5, api.getPaidToday(26), 0.001);
        assertEquals(5.5, api.getPaidThisMonth(26), 0.001);
        assertEquals(10, api.getPaidToday(7), 0.001);
        assertEquals(0, api.getPaidToday(31), 0);
        // The flag is static and outlives this test, so the finally block turns it off again even
        // when an assertion fails.
        DGCInternal.setLowThreshold(true);
        try {
            assertEquals(0f, api.getRemainingDaily(), 0); // 0.03 - 5.5 is clamped
            assertEquals(0f, api.getRemainingMonthly(), 0);
        } finally {
            DGCInternal.setLowThreshold(false);
        }
    }

    @Test
    public void withPayUnsetVirtualMoneyIsRefusedWithoutAChargeDialog() {
        // Payment being off in the default setup is the precondition for the refusal path below.
        assertTrue(api.isVirtualMoneyDisabled());
        assertFalse(api.isPaymentEnabled());
        List<String> failed = new ArrayList<>();
        // The dialog showing before the call is kept so the last assertion can prove that no
        // charge dialog was opened.
        Object login = ShadowDialog.getLatestDialog();
        // Only the virtual-money failure callback records anything; it joins extra, callbackId and
        // productId so the assertion checks that each argument arrives in its own slot.
        PaymentAPI.getInstance(game).setDelegate(new PaymentDelegate() {
            public void onProductsSynced(List p) { }
            public void onProductsSyncFailed(PaymentError e) { }
            public void onProductPurchased(PayableProduct p) { }
            public void onProductPurchaseFailed(PayableProduct p, PaymentError e) { }
            @Override public void onVirtualMoneyBoughtFailed(String extra, String s, String callbackId, String productId, String message) {
                failed.add(extra + "/" + callbackId + "/" + productId);
            }
        });
        // Callback id "cb1", product id "p1" and extra "x" come back through the failure callback
        // as "x/cb1/p1".
        api.showChargeDialog(game, "cb1", "p1", "x");
        assertEquals(List.of("x/cb1/p1"), failed);
        assertSame(login, ShadowDialog.getLatestDialog());
    }

    @Test
    public void carrierTypeComesFromTheSimsSubscriberId() {
        // The shadow changes the same TelephonyManager the SDK reads, so each getCarrierType call
        // sees the SIM state and subscriber id set just before it.
        TelephonyManager phone = game.getSystemService(TelephonyManager.class);
        assertEquals(-1, DGCInternal.getCarrierType(game)); // no SIM
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        int[] types = new int[4];
        // The first three ids differ only in the two digits after their common leading 460 and map
        // to three distinct types; the last has other leading digits and gets -1, the same as with
        // no SIM.
        String[] ids = { "460001234567890", "460011234567890", "460031234567890", "310260000000000" };
        for (int i = 0; i < ids.length; i++) {
            shadowOf(phone).setSubscriberId(ids[i]);
            types[i] = DGCInternal.getCarrierType(game);
        }
        assertArrayEquals(new int[] { 512, 513, 515, -1 }, types);
    }

    /**
     * Joins channel ids with single spaces, so an empty list gives the empty string and the
     * assertions compare plain text.
     */
    static String ids(List<PayChannel> channels) {
        StringBuilder s = new StringBuilder();
        for (PayChannel c : channels) s.append(c.id).append(' ');
        return s.toString().trim();
    }

    @Test
    public void paymentButtonsFollowThePayModeAndTheSocialFlag() {
        Item item = GameBridgeTest.awaitProducts();
        // Pay mode 1 offers 26 and 1001, the social flag drops 1001, mode 2 offers only 31 and
        // mode 0 offers nothing.
        assertEquals("26 1001", ids(api.getPaymentButtons(item, 1, false)));
        assertEquals("26", ids(api.getPaymentButtons(item, 1, true)));
        assertEquals("31", ids(api.getPaymentButtons(item, 2, false)));
        assertEquals("", ids(api.getPaymentButtons(item, 0, false)));
        // With empty params no channel is offered, even in mode 1.
        item.params = "";
        assertEquals("", ids(api.getPaymentButtons(item, 1, false)));
    }

    @Test
    public void paymentIsAvailableOnlyOnlineWithALiveBoundAccount() {
        assertFalse(api.isPaymentAvailable(1)); // offline
        // Fills in the login form's account and password fields and submits it, then waits until
        // the account manager reports a login.
        loginDialog().findViewById(0x2005).performClick(); // Sina form
        ((EditText) loginDialog().findViewById(0x137)).setText("sina-user");
        ((EditText) loginDialog().findViewById(0x141)).setText("secret1");
        loginDialog().findViewById(0x1011).performClick();
        await(() -> iDSManager.already_login);
        // Once signed in with this account type only type 1 is available; types 2 and 3 stay
        // unavailable because no such account is bound.
        assertTrue(api.isPaymentAvailable(1));
        assertFalse(api.isPaymentAvailable(2)); // no QQ account
        assertFalse(api.isPaymentAvailable(3));
    }
}
