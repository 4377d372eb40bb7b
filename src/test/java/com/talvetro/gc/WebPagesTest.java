/*
 * Checks that each SDK call that opens a web page builds its intent with the expected initial
 * view, then loads a page in the DGCWebNav activity and drives it through its "dgc" JavaScript
 * interface. The initView extra is JSON with viewName and params; the test compares the view name,
 * the sorted param keys, and a "+social" suffix when the social extra is set. ask() sends a
 * request through that interface and waits for the script the SDK runs back in the WebView.
 */
package com.talvetro.gc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talvetro.gamecenter.bean.CheckpointAction;
import com.talvetro.gamecenter.bean.OrderInfo;
import com.talvetro.gamecenter.bean.ProductInfo;
import com.talvetro.gamecenter.payment.CustomProduct;
import com.talvetro.gamecenter.ui.DGCWebNav;

import java.lang.reflect.Method;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class WebPagesTest extends SdkTest {
    @Test
    public void eachCallOpensItsViewInTheWebPage() throws Exception {
        ProductInfo product = new ProductInfo();
        product.id = "p1";
        CheckpointAction action = new CheckpointAction();
        // The product view takes its view name from this action, hence "Shop" below.
        action.viewName = "Shop";
        // calls and views are matched by index; both hold 15 entries.
        Runnable[] calls = { api::openBoard, api::openBoardOffline, api::openBoardCategory,
                () -> api.openProductView(product, action, false), () -> api.openProductWebView(new OrderInfo(), false),
                () -> api.openBeanView(product, false), api::openPayView, () -> api.openChargeInfo("x", "p1"),
                () -> api.openDeveloperPromote("F1", "p1", new CustomProduct()), () -> api.openPromoteCode("F1"),
                api::openUserAchieve, () -> api.openBindSina("hi"), api::openAboutUs, api::openRecommendGames,
                () -> api.sendMessageWithPicture(1, "hi", "AQID") };
        // Each entry is viewName plus the sorted param keys as a TreeSet prints them, e.g.
        // "Shop[checkpoint]"; "null" means no initView extra, and "[]" has an empty view name
        // before its empty key list.
        String[] views = { "null", "null+social", "BoardCategory[]", "Shop[checkpoint]", "DeveloperPayUser[orderInfo, type]",
                "DeveloperPayUser[orderInfo, type]", "[]", "DChargeAccount[chargeInfo]", "DeveloperPromote[orderInfo, promoteCode]",
                "DeveloperPromote[promoteCode]", "UserAchieve[model]", "BindSina[message, model]", "AboutUs[]",
                "RecommendGames[]+social", "DShareToSina[message, model, picture]" };
        Intent charge = null;
        for (int i = 0; i < calls.length; i++) {
            calls[i].run();
            Intent page = page();
            String init = page.getStringExtra("initView");
            // Sorting the keys makes the comparison independent of JSON key order.
            TreeSet<String> keys = new TreeSet<>();
            if (init != null)
                new JSONObject(init).getJSONObject("params").keys().forEachRemaining(keys::add);
            assertEquals(views[i], (init == null ? "null" : new JSONObject(init).getString("viewName") + keys)
                    + (page.getBooleanExtra("social", false) ? "+social" : ""));
            // Index 7 is openChargeInfo; its intent is kept to load that page afterwards.
            if (i == 7)
                charge = page;
        }
        ShadowWebView web = open(charge);
        assertEquals("file:///android_asset/dgc/web/index.html", web.getLastLoadedUrl());
        // getInitJson answers with a result object; this page must be offline and carry "p1" as
        // the charge product id.
        JSONObject init = new JSONObject(bridge(web, "getInitJson")).getJSONObject("result");
        assertTrue(init.getBoolean("offline"));
        assertEquals("p1", init.getJSONObject("init_view").getJSONObject("params").getJSONObject("chargeInfo").getString("product_id"));
    }

    @Test
    public void thePageRequestsThroughTheSdk() throws Exception {
        // The page's request is answered only after sign-in: first the server's 401 message
        // reaches the callback as an error, then data, and an unknown url gives the 404 message.
        api.openBoard();
        ShadowWebView web = open(page());
        String boards = "{\"url\":\"leaderboards/list\",\"needAuth\":true}";
        assertEquals("a(null,\"invalid token\")", ask(web, boards, "a"));
        login();
        assertTrue(ask(web, boards, "b").startsWith("b(\"{\\\"leaderboards\\\":[{\\\"id\\\":\\\"1\\\",\\\"name\\\":\\\"total_score\\\"}"));
        assertEquals("c(null,\"unknown endpoint\")", ask(web, "{\"url\":\"nope\",\"needAuth\":true}", "c"));
    }

    /**
     * Builds the activity with the intent and takes the first child of its content view as the
     * WebView, so it relies on DGCWebNav placing the WebView first.
     */
    private static ShadowWebView open(Intent page) {
        DGCWebNav nav = Robolectric.buildActivity(DGCWebNav.class, page).setup().get();
        return shadowOf((WebView) ((ViewGroup) nav.findViewById(android.R.id.content)).getChildAt(0));
    }

    /**
     * Looks up the named method on the object registered as "dgc": the no-argument overload for no
     * args, otherwise a (String, String) one, so only zero or two args work.
     */
    private static String bridge(ShadowWebView web, String name, String... args) throws Exception {
        Object dgc = web.getJavascriptInterface("dgc");
        Method m = dgc.getClass().getMethod(name, args.length == 0 ? new Class<?>[0] : new Class<?>[] { String.class, String.class });
        // Lets the call go through even when the interface class is not public.
        m.setAccessible(true);
        return (String) m.invoke(dgc, (Object[]) args);
    }

    /** The page asks; returns the script the page is answered with. */
    private static String ask(ShadowWebView web, String json, String callback) throws Exception {
        bridge(web, "request", json, callback);
        // Waits for a script that starts with the callback name and "(", so each ask needs a name
        // unlike the previous one, or the old script would match at once.
        await(() -> String.valueOf(web.getLastEvaluatedJavascript()).startsWith(callback + "("));
        return web.getLastEvaluatedJavascript();
    }
}
