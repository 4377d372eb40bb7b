/*
 * Drives the SDK's own screens from the game: the custom purchase page, the product list, the
 * rating dialog, the redeem-code dialog and the feedback page. Each test asks DGCInternal to open
 * a screen and then clicks through it with the GameBridgeTest helpers. These are open for the
 * started activity's window, views to collect widgets of a type in layout order, and started for
 * the last launched intent. Tests that talk to the server sign in first with quickLogin. Because
 * requests finish on other threads, they then wait on the server's recorded state or on the
 * listener's answers.
 */
package com.solmera.fishtycoonLeDou;

import static com.solmera.fishtycoonLeDou.GameBridgeTest.open;
import static com.solmera.fishtycoonLeDou.GameBridgeTest.quickLogin;
import static com.solmera.fishtycoonLeDou.GameBridgeTest.started;
import static com.solmera.fishtycoonLeDou.GameBridgeTest.views;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.payment.CustomProduct;
import com.talvetro.gamecenter.ui.PressableImageButton;
import com.talvetro.gamecenter.ui.PurchageActivity;
import com.talvetro.gamecenter.ui.SkynetFeedbackActivity;
import com.talvetro.gamecenter.ui.SkynetProductActivity;
import com.talvetro.gc.DGCInternal;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class ScreensTest extends GameTest {
    DGCInternal api;

    @Before
    public void api() {
        api = DGCInternal.getInstance();
    }

    @Test
    public void customPurchaseAsksTheQuantityTimesThePrice() {
        // Products must be synced before the purchase page can be built.
        GameBridgeTest.awaitProducts();
        CustomProduct product = new CustomProduct();
        product.price = 2;
        // Quantity 3 at price 2 gives the 6.0 total checked below.
        api.openCustomPurchase(3, "com.solmera.fish.25", product, "x", null);
        Window screen = open(PurchageActivity.class);
        assertEquals(1, views(screen, PressableImageButton.class).size()); // custom products: the wallet channel (31) only
        // The price line is the third TextView, so this assertion depends on the page's widget
        // order.
        assertEquals("Price: 6.0", views(screen, TextView.class).get(2).getText().toString());
    }

    @Test
    public void productPageListsTheSyncedProductsAndBuysTheChosenOne() {
        GameBridgeTest.awaitProducts();
        api.openProductPage();
        List<Button> products = views(open(SkynetProductActivity.class), Button.class);
        // There is one button per synced product; clicking the second starts the purchase with
        // that product's identifier in the intent.
        assertEquals(11, products.size());
        products.get(1).performClick();
        assertEquals("com.solmera.fish.100", started().getStringExtra("identifier"));
    }

    @Test
    public void ratingDialogRateOpensTheMarketPage() {
        api.showRatingDialog();
        // The first button is rate; it opens the market page for the game's package and dismisses
        // the dialog.
        views(ShadowDialog.getLatestDialog().getWindow(), Button.class).get(0).performClick();
        assertEquals("market://details?id=com.solmera.fishtycoonLeDou", started().getDataString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void redeemCodeIsSentOnceTypedAndWorksOnce() {
        quickLogin(loginDialog());
        // The code is registered on the server and is good for a single use.
        server.addRedeemCode("GIFT1", "100 gold");
        List<String> answers = new ArrayList<>();
        DGC.RedeemListener listener = new DGC.RedeemListener() {
            public void onRedeemSucceeded(String code, String result) { answers.add(code + ":" + result); }
            public void onRedeemFailed(String message) { answers.add(message); }
        };
        // The same code is redeemed twice: the first attempt succeeds with its reward and the
        // second is refused, giving the two answers in that order.
        for (int i = 1; i <= 2; i++) {
            api.showRedeemDialog(game, listener);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // OK stays disabled until text is typed; the padded " GIFT1 " still matches the
            // server's code, as the answer shows GIFT1.
            assertFalse(ok.isEnabled());
            views(dialog.getWindow(), EditText.class).get(0).setText(" GIFT1 ");
            assertTrue(ok.isEnabled());
            ok.performClick();
            // The lambda needs an effectively final copy of the loop index; each round waits for
            // its own answer before the next dialog opens.
            int n = i;
            await(() -> answers.size() == n);
        }
        assertEquals(List.of("GIFT1:100 gold", "invalid code"), answers);
    }

    @Test
    public void feedbackPageSendsTheText() {
        quickLogin(loginDialog());
        api.openFeedbackPage();
        Window page = open(SkynetFeedbackActivity.class);
        views(page, EditText.class).get(0).setText("more fish please");
        views(page, Button.class).get(0).performClick();
        // Sending is asynchronous, so the test waits until the server has recorded the text.
        await(() -> !server.feedback.isEmpty());
        assertEquals(List.of("more fish please"), server.feedback);
    }
}
