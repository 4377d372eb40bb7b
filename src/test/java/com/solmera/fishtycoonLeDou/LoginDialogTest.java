/*
 * Tests the login dialog through its own views: platform login, saved login, register, quick login
 * with renaming, Sina and Renren logins, QQ through a WebView, and the modify overlay. Accounts
 * are made or checked directly over HTTP on the server with post. login, click, type and the view
 * lookups act on whatever dialog loginDialog returns last. login clears iDSManager.already_login
 * first and waits for the dialog to close, and reopen shows the dialog again. Most tests chain
 * these to check what a later dialog remembers.
 */
package com.solmera.fishtycoonLeDou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvetro.gamecenter.ui.LoginDialog;
import com.talvetro.gc.account.AccountStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** The login dialog driven through its own views, against the server stand-in. */
public class LoginDialogTest extends GameTest {
    /**
     * View ids in the dialog; the tests only look views up and click them by these ids.
     */
    private static final int ACCOUNT = 0x137, PASSWORD = 0x141, LOGIN = 0x1011, QUICK_LOGIN = 0x101,
            REGISTER = 0x1014, AFFIRM = 0x1013, RETURN = 0x1012, CIPHER = 0x100, QQ = 0x2006, SINA = 0x2005,
            RENREN = 0x2004, NEW_NAME = 1121, NEW_PASSWORD = 1131;

    @Test
    public void platformLoginNeedsBothFieldsAndTheRightPasswordThenTellsTheGame() throws Exception {
        // The account is registered over HTTP, not through the dialog, so the first dialog still
        // shows its default form.
        String id = register("alice1", "secret1");
        LoginDialog dialog = loginDialog();
        // A blank password counts as missing, and the toast is read right after the click with no
        // wait.
        type("alice1", " ");
        click(LOGIN);
        assertEquals("Please enter your account and password.", ShadowToast.getTextOfLatestToast());
        // With a wrong password the dialog stays open and keeps the typed password.
        type("alice1", "wrong12");
        click(LOGIN);
        awaitToast("Login failed, wrong account or password");
        assertTrue(dialog.isShowing());
        assertEquals("wrong12", text(PASSWORD));
        login("alice1", "secret1");
        // A good login fills the game's identity fields and stores the name as the last user.
        assertEquals(id, iDSManager.open_id);
        assertEquals("alice1", iDSManager.nick_name);
        assertEquals("fishtycoon", iDSManager.game_id);
        assertNotNull(iDSManager.session_id);
        assertEquals("alice1", AccountStore.getInstance(game).getLastUserName());
    }

    @Test
    public void savedLoginUsesTheStoredTokenNotThePlaceholder() throws Exception {
        register("alice1", "secret1");
        login("alice1", "secret1");
        String session = iDSManager.session_id;
        // The reopened dialog shows the stored name and a masked "******" password.
        reopen();
        assertEquals("alice1", text(ACCOUNT));
        assertEquals("******", text(PASSWORD));
        // Null arguments click LOGIN on the prefilled fields.
        login(null, null);
        // "******" sent as a password would fail; a real account/login would hand out a new token
        assertEquals(session, iDSManager.session_id);
    }

    @Test
    public void registerFormChecksTheRulesThenCreatesTheAccountAndLogsIn() throws Exception {
        register("taken1", "secret1");
        click(REGISTER);
        // Each row holds an account, a password and the expected toast. "1abcde" starts with a
        // digit, "bob12" has 5 characters and "12345" is a 5-character password. Each toast is
        // read right after the click, without await.
        String[][] cases = { { "", "secret1", "Please enter an account and a password." },
                { "1abcde", "secret1", "The account must start with a letter and have 6-32 letters or digits." },
                { "bob12", "secret1", "The account must start with a letter and have 6-32 letters or digits." },
                { "bob123", "12345", "The password must have 6-32 characters." } };
        for (String[] c : cases) {
            type(c[0], c[1]);
            click(AFFIRM);
            // c[0] names the failing row in the assertion message.
            assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
        }
        type("taken1", "secret1");
        click(AFFIRM);
        // A taken name is turned down only by the server's answer, so this toast needs await.
        awaitToast("Login failed, account already exists");
        type("bob123", "secret1");
        click(AFFIRM);
        await(() -> iDSManager.already_login);
        assertEquals("bob123", iDSManager.nick_name);
        // The open_id the game received equals the id the server returns when bob123 logs in
        // directly.
        assertEquals(iDSManager.open_id,
                post("/api/account/login", "login_name=bob123&login_password=secret1").getJSONObject("player").get("id"));
    }

    @Test
    public void quickLoginRegistersAGeneratedAccountKeptUntilItIsRenamed() throws Exception {
        click(QUICK_LOGIN);
        String name = text(ACCOUNT), password = text(PASSWORD);
        // A generated account looks like "player1234567" and has a 6-digit password.
        assertTrue(name, name.matches("player\\d{7}"));
        assertTrue(password, password.matches("\\d{6}"));
        await(() -> iDSManager.already_login);
        assertEquals(name, iDSManager.nick_name);
        reopen();
        // Once an account exists, the reopened dialog has no quick login button. The generated
        // password is shown in clear, not masked.
        assertNull(view(QUICK_LOGIN));
        assertEquals(name, text(ACCOUNT));
        assertEquals(password, text(PASSWORD));
        String session = iDSManager.session_id;
        // Unlike the saved named login, logging in again here hands out a new session.
        login(null, null);
        assertNotEquals(session, iDSManager.session_id);
        // the generated account gets a name of its own in the modify overlay
        reopen();
        // CIPHER opens the modify overlay, where a generated account can take a new name.
        click(CIPHER);
        ((EditText) view(NEW_NAME)).setText("carol1");
        ((EditText) view(NEW_PASSWORD)).setText("carol12");
        overlayButton(0).performClick();
        awaitToast("Account updated");
        // After the update the overlay closes, so its fields are gone.
        assertNull(view(NEW_PASSWORD));
        reopen();
        assertEquals("carol1", text(ACCOUNT));
        // The renamed account is now masked like any named account.
        assertEquals("******", text(PASSWORD));
        login("carol1", "carol12");
        assertEquals("carol1", iDSManager.nick_name);
    }

    @Test
    public void sinaAndRenrenLogInWithTheirTypesAndTheNextDialogOpensOnTheLastOne() throws Exception {
        // Social logins with the same account name but different types give different player ids.
        String sina = post("/api/account/social_login", "type=1&account=sam&password=pw1").getJSONObject("player")
                .getString("id");
        String renren = post("/api/account/social_login", "type=2&account=sam&password=pw2").getJSONObject("player")
                .getString("id");
        click(SINA);
        // Each social button changes the account hint, and the dialog reopens on the last social
        // type used.
        assertEquals("Sina account", hint());
        login("sam", "pw1");
        assertEquals(sina, iDSManager.open_id);
        reopen();
        assertEquals("Sina account", hint());
        assertEquals("sam", text(ACCOUNT));
        assertEquals("******", text(PASSWORD));
        click(RENREN);
        assertEquals("Renren account", hint());
        // Switching to another type clears the account field.
        assertEquals("", text(ACCOUNT));
        login("sam", "pw2");
        assertEquals(renren, iDSManager.open_id);
        reopen();
        assertEquals("Renren account", hint());
        assertEquals("sam", text(ACCOUNT));
        // RETURN leaves the social form for the platform form.
        click(RETURN);
        assertEquals("Account", hint());
    }

    @Test
    public void qqLoginShowsItsPageAndTheRedirectLogsIn() throws Exception {
        LoginDialog dialog = loginDialog();
        click(QQ);
        WebView web = awaitWebView();
        // The WebView loads the server's authorize page.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.url() + "/qq/authorize?"));
        assertNotNull(withText("Loading QQ login... 0%"));
        // Progress reaches the dialog through the WebChromeClient and updates the loading text.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertNotNull(withText("Loading QQ login... 40%"));
        // Back closes the WebView and returns to the platform form.
        back();
        assertTrue(views(WebView.class).isEmpty());
        assertEquals("Account", hint());
        click(QQ);
        web = awaitWebView();
        String page;
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), "UTF-8");
        }
        // The greedy leading .* makes the regex capture the last href on the page, and &amp; is
        // turned back into & to get the link.
        String link = page.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
        // The dialog's WebViewClient takes over the redirect and logs in with it, which closes the
        // dialog.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        await(() -> !dialog.isShowing());
        // The playerId query parameter of the redirect becomes the game's open_id.
        String qq = Uri.parse(link).getQueryParameter("playerId");
        assertEquals(qq, iDSManager.open_id);
        reopen();
        // The last login was QQ, so the reopened dialog goes straight to the QQ page.
        awaitWebView();
        back();
        // After backing out, "qq" is the saved account name, and LOGIN reuses the saved QQ login.
        assertEquals("qq", text(ACCOUNT));
        login(null, null);
        assertEquals(qq, iDSManager.open_id);
    }

    @Test
    public void modifyOverlayNeedsALoginThenChangesThePassword() throws Exception {
        register("alice1", "secret1");
        // A saved last user makes CIPHER appear even though nobody has logged in during this run,
        // so the overlay asks for a login.
        AccountStore.getInstance(game).saveLastUser("1", "alice1"); // an earlier run's login: CIPHER shows
        reopen();
        click(CIPHER);
        assertNotNull(withText("Please log in first."));
        back();
        assertNull(withText("Please log in first."));
        login("alice1", "secret1");
        reopen();
        click(CIPHER);
        // A named account keeps its name, so only the password can change.
        assertFalse(view(NEW_NAME).isShown()); // a named account keeps its name
        back();
        assertNull(view(NEW_PASSWORD));
        click(CIPHER);
        // The old password field is found by its hint because the tests have no id for it.
        EditText old = views(EditText.class).stream().filter(e -> "Old password".equals(String.valueOf(e.getHint())))
                .findFirst().get();
        ((EditText) view(NEW_PASSWORD)).setText("secret2");
        old.setText("wrong12");
        overlayButton(0).performClick();
        // With a wrong old password the overlay stays open, so the next try reuses its fields.
        awaitToast("Modify failed, wrong password");
        old.setText("secret1");
        overlayButton(0).performClick();
        awaitToast("Account updated");
        assertNull(view(NEW_PASSWORD));
        String session = iDSManager.session_id;
        login("alice1", "secret2");
        // The new password works and gives a new session.
        assertNotEquals(session, iDSManager.session_id);
    }

    /**
     * Registers over HTTP and returns the player id from the server's answer.
     */
    private static String register(String name, String password) throws Exception {
        return post("/api/account/register", "login_name=" + name + "&login_password=" + password)
                .getJSONObject("player").getString("id");
    }

    /**
     * Form POST to the server; the answer body is parsed as a JSON object.
     */
    private static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    /** Types (unless null) and clicks LOGIN; waits until the dialog is gone. */
    private void login(String account, String password) {
        LoginDialog dialog = loginDialog();
        // The flag is cleared first so that the wait below sees this login and not an earlier one.
        iDSManager.already_login = false;
        if (account != null)
            type(account, password);
        click(LOGIN);
        // Waits for both the dialog to close and the login flag to be set.
        await(() -> !dialog.isShowing() && iDSManager.already_login);
    }

    private void reopen() {
        // Shows the login dialog again, then runs the looper so it is on screen before the next
        // lookup.
        game.showLoginLayer();
        idle();
    }

    private void back() {
        // Sends the back key straight to the dialog's onKeyDown.
        loginDialog().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private View view(int id) {
        return loginDialog().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // Runs the work the click posted to the main looper; network answers still need await.
        idle();
    }

    /** The form's two fields (the platform, social and register forms alike). */
    private void type(String account, String password) {
        // The first two EditTexts in tree order are the account and then the password.
        List<EditText> fields = views(EditText.class);
        fields.get(0).setText(account);
        fields.get(1).setText(password);
    }

    private String text(int id) {
        return ((EditText) view(id)).getText().toString();
    }

    private String hint() {
        return ((EditText) view(ACCOUNT)).getHint().toString();
    }

    /**
     * Polls until the latest toast has the text, so a matching toast already showing also passes.
     */
    private static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private WebView awaitWebView() {
        // Exactly one WebView means the QQ page is open.
        await(() -> views(WebView.class).size() == 1);
        return views(WebView.class).get(0);
    }

    /** The overlay's buttons, added last: 0 affirm, 1 close. */
    private ImageButton overlayButton(int i) {
        List<ImageButton> buttons = views(ImageButton.class);
        // With 6 ImageButtons, for example, index 4 is affirm and index 5 is close.
        return buttons.get(buttons.size() - 2 + i);
    }

    private TextView withText(String text) {
        // Matches either the shown text or the hint, since prompts may be in either.
        for (TextView v : views(TextView.class))
            if (text.equals(String.valueOf(v.getText())) || text.equals(String.valueOf(v.getHint())))
                return v;
        return null;
    }

    private <T extends View> List<T> views(Class<T> type) {
        List<T> out = new ArrayList<>();
        // Searches only the window of the latest dialog.
        collect(loginDialog().getWindow().getDecorView(), type, out);
        return out;
    }

    /**
     * Same pre-order walk as GameBridgeTest.collect, so indexes follow layout order.
     */
    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v))
            out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), type, out);
    }
}
