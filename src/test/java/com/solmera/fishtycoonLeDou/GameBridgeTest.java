/*
 * Drives the game's calls on iDSManager end to end: login through the dialog, purchase through the
 * purchase screen, pay-limit checks, more games, exit, help and about. Static helpers wait on the
 * main looper through await, take the next started activity, build it with Robolectric and collect
 * its views in tree order. Each test starts from GameTest's fresh game, server and cleared
 * singletons. Results are checked through iDSManager's static fields, the printed game output and
 * the orders the server recorded.
 */
package com.solmera.fishtycoonLeDou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gamecenter.ui.PressableImageButton;
import com.talvetro.gamecenter.ui.PurchageActivity;
import com.talvetro.gamecenter.ui.SkynetAboutActivity;
import com.talvetro.gamecenter.ui.SkynetExitActivity;
import com.talvetro.gamecenter.ui.SkynetGuideActivity;
import com.talvetro.gc.DGCInternal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class GameBridgeTest extends GameTest {
    /** Logs in with the dialog's quick login, as a first-time player does. */
    static void quickLogin(Dialog dialog) {
        // This is the same view id that LoginDialogTest calls QUICK_LOGIN.
        dialog.findViewById(0x101).performClick();
        await(() -> iDSManager.already_login);
    }

    /** Until the products are synced and the startup package-list request has answered. */
    static Item awaitProducts() {
        // Waits for two things: the product list holding "com.solmera.fish.25", and the
        // "p_list_chooser" preference becoming non-empty.
        await(() -> PaymentAPI.getInstance(null).findItem("com.solmera.fish.25") != null && !PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("p_list_chooser", "").isEmpty());
        return PaymentAPI.getInstance(null).findItem("com.solmera.fish.25");
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the screen that was just started, which must be of the given type. */
    static Window open(Class<? extends Activity> type) {
        // Takes the next started intent, so each call sees a newer one, and fails if its class is
        // not type. setup() then takes the activity through create, start and resume.
        Intent intent = started();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get().getWindow();
    }

    /** The views of the type in a window, in order. */
    static <T extends View> List<T> views(Window window, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(window.getDecorView(), type, out);
        return out;
    }

    /**
     * Walks the tree pre-order, adding a parent before its children, so index 0 is the first match
     * in layout order.
     */
    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
    }

    /** The player logs in and buys sid on the purchase screen's first channel. */
    void buy(int sid) {
        quickLogin(loginDialog());
        awaitProducts();
        // iDSPayment starts the purchase screen, and open then checks that it is the screen
        // started.
        iDSManager.iDSPayment(sid);
        List<PressableImageButton> channels = views(open(PurchageActivity.class), PressableImageButton.class);
        assertEquals(2, channels.size()); // "pay" unset: carrier billing (26) and promo (1001)
        channels.get(0).performClick();
        // currentPayState stays 0 until the payment ends; the tests read 1 for paid and 2 for
        // failed.
        await(() -> iDSManager.currentPayState != 0);
    }

    @Test
    public void buyingOpensThePurchaseScreenAndTheUnpaidOrderFails() {
        // An unpaid order ends in state 2 with its message printed, and the order is recorded with
        // channel "26". The daily balance stays at 100.
        buy(2000);
        assertEquals(2, iDSManager.currentPayState);
        assertEquals("payment not completed", iDSManager.currentPayErrorMsg);
        assertTrue(gameOutput.toString().contains(
                "game: payment product=com.solmera.fish.25 state=2 message=payment not completed\ngame: pay complete"));
        assertEquals("26", server.orders.get(0).optString("channel"));
        assertEquals(100f, DGCInternal.getInstance().getRemainingDaily(), 0);
    }

    @Test
    public void aPaidOrderIsRecordedAndAnUnmappedSidFailsAtOnce() {
        server.setPaid(true);
        // A paid order for sid 2001 prints com.solmera.fish.100 and lowers the daily balance from
        // 100 to 96.
        buy(2001);
        assertEquals(1, iDSManager.currentPayState);
        assertTrue(gameOutput.toString().contains("game: payment product=com.solmera.fish.100 state=1"));
        assertEquals(96f, DGCInternal.getInstance().getRemainingDaily(), 0.001);

        // No await is needed: an unmapped sid fails at once with state 2 and starts no screen.
        iDSManager.iDSPayment(1999);
        assertEquals(2, iDSManager.currentPayState);
        assertNull(started());
    }

    /**
     * Builds one digit per amount from canBuyByPayLimit after each check; 25 and then 50 against
     * 40 left give "10".
     */
    static String limits(int... money) {
        StringBuilder s = new StringBuilder();
        for (int m : money) {
            iDSManager.iDSCheckLimitPay(m);
            s.append(iDSManager.canBuyByPayLimit);
        }
        return s.toString();
    }

    @Test
    public void payLimitFollowsTheBalancesAsPaymentsAreRecorded() {
        assertEquals("111", limits(25, 50, -1)); // daily 100, monthly 300
        DGCInternal.getInstance().recordPayment(26, 60);
        assertEquals("10", limits(25, 50)); // daily 40 left
        // 60 and then 40 use up the whole daily 100, so even the -1 check gives 0.
        DGCInternal.getInstance().recordPayment(26, 40);
        assertEquals("0", limits(-1)); // daily limit reached: status 2
        // Each check also prints its flag, and the last one printed is 0.
        assertTrue(gameOutput.toString().contains("game: canBuyByPayLimit=1"));
        assertTrue(gameOutput.toString().endsWith("game: canBuyByPayLimit=0\n"));
    }

    @Test
    public void moreGamesFlagIsPushedAndThePageOpens() {
        // The check prints the flag, and opening the page starts an ACTION_VIEW intent.
        iDSManager.iDSCheckNeedShowMoreGame();
        assertTrue(gameOutput.toString().contains("game: needShowMoreGameBtnInfo=1"));
        iDSManager.iDSOpenMoreGamePage();
        assertEquals(Intent.ACTION_VIEW, started().getAction());
    }

    /**
     * Opens the exit prompt, checks its first text and returns its buttons in tree order: 0
     * confirm, 1 cancel.
     */
    static List<Button> exitButtons() {
        iDSManager.iDSOperatorVersionExitGame();
        Window exit = open(SkynetExitActivity.class);
        assertEquals("Do you want to exit the game?", views(exit, TextView.class).get(0).getText().toString());
        return views(exit, Button.class);
    }

    @Test
    public void exitCancelBringsTheLoginBackOnlyBeforeLoginAndConfirmEndsTheGame() {
        Dialog first = loginDialog();
        exitButtons().get(1).performClick(); // cancel
        // Before login, cancel shows a new login dialog instead of showing the old one again.
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());

        quickLogin(second);
        exitButtons().get(1).performClick();
        // After login, cancel shows no dialog, so the latest one is still the old one.
        assertSame(second, ShadowDialog.getLatestDialog());

        exitButtons().get(0).performClick(); // confirm
        assertTrue(game.isFinishing());
    }

    @Test
    public void helpAndAboutPagesShowTheirTexts() {
        iDSManager.iDSOpenHelpPage();
        // On each page the second TextView holds the body text.
        assertEquals("Tap to catch fish, earn gold and buy better nets.",
                views(open(SkynetGuideActivity.class), TextView.class).get(1).getText().toString());
        iDSManager.iDSOpenAboutPage();
        assertEquals("FishTycoon: catch fish, earn gold and build your aquarium.",
                views(open(SkynetAboutActivity.class), TextView.class).get(1).getText().toString());
    }
}
