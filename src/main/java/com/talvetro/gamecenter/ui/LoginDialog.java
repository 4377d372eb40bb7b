/*
 * Builds a full-screen login dialog entirely in code. It offers a platform-account form with typed
 * and generated registration and an account-modify overlay, Sina and Renren forms, and a QQ login
 * that loads a server-supplied page in a WebView. The constructor lays out the icon bar, content
 * box and logo, then reopens the form of the last login type stored through DGCInternal. Every
 * button click reaches one LoginClickListener, which switches on the view ID and calls the show,
 * login, register or modify methods; each form method rebuilds contentLayout and repoints
 * accountInput and passwordInput. Request answers arrive in the nested callbacks: a success stores
 * tokens and last-user data, completes the login, tells the LoginListener and dismisses, while a
 * failure restores the form and shows a toast. The methods that may be reached off the main thread
 * post their UI work through api.runOnUiThread.
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.gamecenter.resource.LoginResult;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.util.DensityUtil;
import com.talvetro.gc.AccountRequests;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.ScreenHelper;
import com.talvetro.gc.account.AccountStore;
import com.talvetro.lib.display.DisplayUtils;
import com.talvetro.lib.internal.ApiError;
import com.talvetro.lib.internal.LibraryImpl;
import com.talvetro.lib.internal.RequestFactory;
import com.talvetro.lib.internal.ResponseListener;
import com.talvetro.lib.internal.ServerError;
import com.talvetro.lib.request.Request;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;

/**
 * 用户登陆对话框
 */
@SuppressWarnings("deprecation")
public final class LoginDialog extends Dialog {
    /**
     * Key of the last successful login type, 1 to 4 as in the STEP constants:
     * PlatformLoginCallback writes 1, the QQ web client writes 2, and SocialLoginCallback writes 3
     * or 4. The constructor and the Sina and Renren forms read the same key written as a literal
     * string, so both spellings must stay identical.
     */
    private static final String LAST_LOGIN_TYPE_KEY = "last_login_type";
    // 保存上次登录的平台帐号
    private static final String LAST_PLATFORM_USER_KEY = "last_ledou_user";
    /**
     * Account name of the last successful Sina login, written by SocialLoginCallback.
     * showSinaLogin reads it to prefill the form, and login reads it to recognise the
     * saved-password placeholder for Sina.
     */
    private static final String LAST_SINA_USER_KEY = "last_sina_user";
    /**
     * Renren counterpart of the Sina key, written and read in the same places for loginType 4.
     */
    private static final String LAST_RENREN_USER_KEY = "last_renren_user";
    /**
     * Name produced by quickRegister and stored after its registration succeeds. While it is
     * stored, the account counts as generated: the modify overlay asks only for a new name and
     * password, and a successful rename removes it again.
     */
    private static final String AUTO_USER_NICKNAME_KEY = "automatically_generated_user_nickname";
    /**
     * Holds the output of api.getCipher().encrypt, not the typed text. Each reader decrypts it
     * first: showPlatformLogin to show the password, and the modify listener to send it as the old
     * password.
     */
    private static final String AUTO_USER_PWD_KEY = "automatically_generated_user_pwd";
    private static final String LOGIN_ACCOUNT_KEY = "login_account";
    private static final String LOGIN_PASSWORD_KEY = "login_password";

    // 动画持续时间
    private static final long ANIMATION_DURATION_MS = 1000;
    // 内容布局的ID
    private static final int LAYOUT_CONTAINER_ID = 0x111;
    /**
     * Icon IDs serve two purposes. LoginClickListener dispatches on them, and the bottom bar
     * chains the icons left to right through RIGHT_OF rules, with the arrow anchored by
     * ALIGN_LEFT. Each ID must therefore stay unique among the views of the bar and the clickable
     * views.
     */
    private static final int RENREN_ICON_ID = 0x2004;
    private static final int SINA_ICON_ID = 0x2005;
    private static final int QQ_ICON_ID = 0x2006;
    private static final int PLATFORM_ICON_ID = 0x2007;
    private static final int PLAIN_ICON_ID = 0x2008;

    /**
     * Button IDs matched in the single switch of LoginClickListener, so they must differ from each
     * other and from the icon IDs above.
     */
    private static final int BUTTON_ID_4096 = 0x1000;
    private static final int BUTTON_ID_4097 = 0x1001;
    private static final int LOGIN_BUTTON_ID = 0x1011;
    private static final int RETURN_BUTTON_ID = 0x1012;
    private static final int AFFIRM_BUTTON_ID = 0x1013;
    /**
     * Opens showRegisterForm, the form where a name and password are typed in. The
     * generated-account path is QUICK_LOGIN_BUTTON_ID below.
     */
    private static final int QUICK_REGISTER_BUTTON_ID = 0x1014;

    /**
     * Shown only on the platform form when an account was remembered at construction. It opens the
     * modify-account overlay if a player is current, else the login-first tips.
     */
    private static final int CIPHER_BUTTON_ID = 0x100;
    private static final int QUICK_LOGIN_BUTTON_ID = 0x101;//快速登入
    /**
     * Gold text colour shared by the labels of the register form and the modify overlay.
     */
    private static final int LABEL_COLOR = 0xffffd700;

    private static final String TAG = "LoginDialog";

    // 登录平台帐号
    private static final int STEP_PLATFORM = 1;
    // 登录 QQ 平台
    private static final int STEP_QQ = 2;
    // 登录 Sina 平台
    private static final int STEP_SINA = 3;
    // 登录 Renren 平台
    private static final int STEP_RENREN = 4;

    /**
     * Assigned in a field initializer, so it exists before the constructor body calls
     * dismissLoading. The same instance is reused for every call, whether it runs directly or is
     * posted to the main thread.
     */
    private Runnable dismissLoadingTask = new DismissLoadingTask(this);

    /**
     * Single instance run by restoreUi after a failed request, created early in the same way as
     * dismissLoadingTask.
     */
    private Runnable restoreUiTask = new RestoreUiTask(this);

    /**
     * Called by LoginCompleteCallback just before the dialog dismisses itself. usertype is the
     * dialog's loginType as a decimal string, for example "3" after a Sina login. accessToken is
     * read from DGCInternal at that moment.
     */
    public interface LoginListener {
        /**
         * 当用户通过任意一种帐号登录时, 该函数回调
         * @param player
         */
        void onLogin(Player player, String appid,String usertype,
                     String accessToken);
    }

    /**
     * Shared DGCInternal singleton. It supplies drawables, resource texts, stored values, the app
     * id and key, the cipher, tokens and main-thread posting.
     */
    DGCInternal api;
    /**
     * May stay null; LoginCompleteCallback then dismisses the dialog without notifying anyone.
     */
    LoginListener loginListener;
    /**
     * Pixel scale from DensityUtil. Every size here is a literal unit count times this value, for
     * example 60 * 2.0 = 120 px.
     */
    float density;

    //top layout
    RelativeLayout rootLayout;
    /**
     * The one overlay currently tracked, either the modify-account overlay or the login-first
     * tips, added on top of rootLayout. Back removes it first. The close listeners clear this
     * field only while it still points at their own overlay.
     */
    RelativeLayout overlayLayout;
    //icons
    private ImageView platformIcon;
    private ImageView qqIcon;
    private ImageView sinaIcon;
    private ImageView renrenIcon;
    private ImageView arrowView;
    //content
    FrameLayout contentFrame;
    /**
     * The single content box. Every form method removes its children and rebuilds them, and also
     * replaces its layout params to resize and centre it.
     */
    LinearLayout contentLayout;
    /**
     * Set when the register form is shown and cleared by the return button.
     */
    boolean inRegisterMode;
    /**
     * True only when AccountStore had no last user name at construction. It stays fixed for the
     * dialog's life and decides which right-hand buttons the platform form offers.
     */
    private final boolean quickLoginEnabled;

    // 帐号输入框
    EditText accountInput;
    /**
     * Both inputs point at whichever form was built last. login, registerAccount and quickRegister
     * read them, so some form must exist before those run. The QQ page builds no inputs and leaves
     * them pointing at the previous form.
     */
    EditText passwordInput;
    /**
     * Set true by DismissLoadingTask when a request is started and false by RestoreUiTask after a
     * failure.
     */
    boolean ready;
    /**
     * Created lazily by showLabel, hideLabel or showQqLogin, added once to rootLayout and reused
     * afterwards.
     */
    ImageView labelView;
    /**
     * Both slide animations are built on first use and cached, so every later call replays the
     * same object.
     */
    private Animation slideInAnimation;
    String userId;
    Animation slideOutAnimation;
    Activity activity;
    /**
     * Computed as 0 * density, so it is 0 at any density; it is used only as the top padding of
     * the register buttons.
     */
    int smallPadding;
    /**
     * Height of each input row and width of the inputs. With density 1.5, 60 and 290 units give 90
     * and 435 px.
     */
    int rowHeight;
    int inputWidth;
    /**
     * 当前输入平台帐号或者其它帐号标示,取值如下：
     * 1为平台帐号，2为QQ，3为SINA，4为RENREN.
     */
    int loginType = STEP_PLATFORM;
    /**
     * The QQ page view. It stays non-null from showQqLogin until Back clears it, which is how
     * onKeyDown decides to return to the platform form.
     */
    WebView webView;
    /**
     * Set by QqLoginCallback from the server answer just before it calls showQqLogin, which loads
     * it.
     */
    String loginUrl;

    /**
     * Builds the whole screen at once: the full-screen root with its background, the bottom icon
     * bar, the empty content box and the logo, then opens a first form. userId is kept only to be
     * passed to postLogin after a successful login.
     */
    public LoginDialog(Activity activity, String userId) {
        // The full-screen no-title theme makes the dialog cover the whole activity.
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.activity = activity;
        this.userId = userId;
        this.ready = false;
        this.density = DensityUtil.getDensity(activity);
        this.smallPadding = (int) (0.0F * this.density);
        this.rowHeight = (int) (60.0F * this.density);
        this.inputWidth = (int) (290.0F * this.density);

        api = DGCInternal.getInstance();
        // Read once here, so an account remembered while this dialog is open does not change the
        // platform buttons until a new dialog is built.
        quickLoginEnabled = (AccountStore.getInstance(api.getContext()).getLastUserName() == null);

        RelativeLayout rootLayout = new RelativeLayout(activity);
        this.rootLayout = rootLayout;
        rootLayout.setBackgroundDrawable(api.loadDrawable("login_bg.jpg"));
        // Root fills the dialog; the bar, content box, logo, label and overlays are all children
        // of it.
        setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        DGCInternal api = this.api;

        int iconPadding = (int) (0x6 * density);

        //平台登陆栏
        int rightMargin = (int) (20 * density);
        int bottomMargin = (int) (12 * density);

        // Bottom strip of fixed size 785 by 151 units, centred at the bottom; at density 2 it is
        // 1570 by 302 px.
        RelativeLayout iconBar = new RelativeLayout(activity);
        iconBar.setBackgroundDrawable(this.api.loadDrawable("login_bottom.png"));
        android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (785 * density), (int) (151 * density));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootLayout.addView(iconBar, layoutParams);
        //“其它帐号登陆”图标
        if (!api.isLoginIconsHidden()) {
            // With icons hidden only the empty strip background is shown, and the five icon and
            // arrow fields stay null.
            ImageView otherLabel = new ImageView(activity);
            // ID 11 serves only as the anchor of the platform icon's RIGHT_OF rule.
            otherLabel.setId(11);
            otherLabel.setImageDrawable(api.loadDrawable("use_other_account_label.png"));
            LayoutParams labelLayoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            labelLayoutParams.rightMargin = rightMargin;
            labelLayoutParams.leftMargin = (int) (90 * density);
            labelLayoutParams.bottomMargin = (int) (36 * density);

            iconBar.addView(otherLabel, labelLayoutParams);

            // 平台帐号登录
            ImageView view = new ImageView(activity);
            this.platformIcon = view;
            // clickListener is already assigned here, although it is declared further down,
            // because field initializers run before the constructor body.
            view.setOnClickListener(clickListener);
            view.setId(PLATFORM_ICON_ID);
            view.setImageDrawable(api.loadDrawable("icon_ledou_normal.png"));
            view.setPadding(iconPadding, 0, iconPadding, 0);
            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Chain order is label, platform, QQ, Sina, Renren, each RIGHT_OF the one before. The
            // rules resolve at layout time, so every ID is set before the view is added.
            params.addRule(RelativeLayout.RIGHT_OF, 11);
            params.rightMargin = rightMargin;
            params.bottomMargin = bottomMargin;
            iconBar.addView(view, params);

            // QQ登录
            ImageView view49 = new ImageView(activity);
            this.qqIcon = view49;
            view49.setOnClickListener(clickListener);
            view49.setId(QQ_ICON_ID);
            view49.setImageDrawable(api.loadDrawable("icon_qq_normal.png"));
            view49.setPadding(iconPadding, 0, iconPadding, 0);
            params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, PLATFORM_ICON_ID);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.rightMargin = rightMargin;
            params.bottomMargin = bottomMargin;
            iconBar.addView(view49, params);

            // Sina登录
            ImageView view73 = new ImageView(activity);
            this.sinaIcon = view73;
            view73.setOnClickListener(clickListener);
            view73.setPadding(iconPadding, 0, iconPadding, 0);
            view73.setId(SINA_ICON_ID);
            view73.setImageDrawable(api.loadDrawable("icon_xinlang_normal.png"));
            params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, QQ_ICON_ID);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.rightMargin = rightMargin;
            params.bottomMargin = bottomMargin;
            iconBar.addView(view73, params);

            // Renren登录
            ImageView view97 = new ImageView(activity);
            this.renrenIcon = view97;
            view97.setOnClickListener(clickListener);
            view97.setPadding(iconPadding, 0, iconPadding, 0);
            view97.setId(RENREN_ICON_ID);
            view97.setImageDrawable(api.loadDrawable("icon_renren_normal.png"));
            params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.RIGHT_OF, SINA_ICON_ID);
            params.bottomMargin = bottomMargin;
            iconBar.addView(view97, params);

            // Arrow
            ImageView view119 = new ImageView(activity);
            // The arrow starts under the platform icon. selectLoginIcon later moves it by
            // replacing these params with an ALIGN_LEFT to the chosen icon, keeping the same 25
            // and 3 unit margins.
            this.arrowView = view119;
            view119.setPadding(iconPadding, 0, iconPadding, 0);
            view119.setImageDrawable(api.loadDrawable("login_arrow.png"));
            params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_LEFT, PLATFORM_ICON_ID);
            params.leftMargin = (int) (25 * density);
            params.bottomMargin = (int) (3 * density);
            iconBar.addView(view119, params);
        }

        //内容布局
        LinearLayout contentLayout = new LinearLayout(activity);
        // The content box is added without size rules; each form method sets its size and centres
        // it before filling it.
        contentLayout.setId(LAYOUT_CONTAINER_ID);
        this.contentLayout = contentLayout;
        contentLayout.setBackgroundDrawable(api.loadDrawable("login_bg.png"));
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(contentLayout);

        //标志
        ImageView logoView = new ImageView(activity);
        // The logo is pinned to the top right of the root. It is added after the content box, so
        // it draws above it.
        logoView.setBackgroundDrawable(api.loadDrawable("ledou_logo.png"));
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rootLayout.addView(logoView, params);

        // 按上次的登录方式显示登录界面
        int loginType = this.api.getIntValue("last_login_type");
        if (loginType == STEP_QQ) {
            DGCInternal qqApi = this.api;

            // This only sets ready to true. No form exists yet, so QqLoginCallback.onFailed builds
            // the platform form if this request fails.
            dismissLoading();

            // Same request as a click on the QQ icon; its answer is the page URL that showQqLogin
            // loads.
            AccountRequests.socialLogin(qqApi.getAppId(), "4", "qq", "qq", qqApi.getAppKey(),
                    new QqLoginCallback(this, activity, qqApi));
        } else if (loginType == STEP_SINA) {
            showSinaLogin(activity);
        } else if (loginType == STEP_RENREN) {
            showRenrenLogin(activity);
        } else {
            showPlatformLogin(activity);
        }
    }

    /**
     * 平台标签的滑入动画
     */
    final void showLabel() {
        // Slides the label down into place. The Y offset runs from minus one label height to zero
        // over 1000 ms with an anticipate-overshoot curve, and fill-after keeps the label at the
        // end position. The view and animation are made on first use, so repeated calls replay the
        // same slide.
        if (labelView==null){
            labelView = new ImageView(activity);
            labelView.setImageDrawable(api.loadDrawable("label.png"));
            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rootLayout.addView(labelView,params);
        }

        if (slideInAnimation == null) {
            slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                                                      0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            slideInAnimation.setDuration(ANIMATION_DURATION_MS);
            slideInAnimation.setInterpolator(this.activity, android.R.anim.anticipate_overshoot_interpolator);
            slideInAnimation.setRepeatCount(0);
            slideInAnimation.setFillAfter(true);
        }
        labelView.startAnimation(slideInAnimation);
    }

    /**
     * 平台标签的滑出动画
     */
    private void hideLabel() {
        // Reverse of showLabel. It first cancels any running label animation so the two slides do
        // not overlap, then moves the label up by its own height and keeps it there.
        if (labelView==null){
            labelView = new ImageView(activity);
            labelView.setImageDrawable(api.loadDrawable("label.png"));
            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rootLayout.addView(labelView,params);
        }

        Animation animation = labelView.getAnimation();
        if (animation != null) {
            animation.cancel();
        }

        if (slideOutAnimation == null) {
            Animation newAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                    TranslateAnimation.RELATIVE_TO_SELF, -1.0F);
            this.slideOutAnimation = newAnimation;

            newAnimation.setInterpolator(this.activity, android.R.anim.anticipate_overshoot_interpolator);
            newAnimation.setDuration(ANIMATION_DURATION_MS);
            newAnimation.setRepeatCount(0);
            newAnimation.setFillAfter(true);
        }

        labelView.startAnimation(slideOutAnimation);
    }

    /**
     * 添加选择登陆按钮到布局
     *
     * @param context
     * @param layout
     */
    private void addLoginIconBar(Context context, RelativeLayout layout) {
        // Builds into the given layout the same bar, content box and logo as the constructor, and
        // reassigns the icon fields and contentLayout to the new views.
        DGCInternal api = this.api;

        int iconPadding = (int) (0x6 * density);

        //平台登陆栏
        int rightMargin = (int) (20 * density);
        int bottomMargin = (int) (12 * density);

        RelativeLayout iconBar = new RelativeLayout(context);
        iconBar.setBackgroundDrawable(this.api.loadDrawable("login_bottom.png"));
        android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (785 * density), (int) (151 * density));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(iconBar, layoutParams);
        //“其它帐号登陆”图标
        if (!api.isLoginIconsHidden()) {
            ImageView otherLabel = new ImageView(context);
            otherLabel.setId(11);
            otherLabel.setImageDrawable(api.loadDrawable("use_other_account_label.png"));
            LayoutParams labelLayoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            labelLayoutParams.rightMargin = rightMargin;
            labelLayoutParams.leftMargin = (int) (90 * density);
            labelLayoutParams.bottomMargin = (int) (36 * density);

            iconBar.addView(otherLabel, labelLayoutParams);

            // 平台帐号登录
            ImageView view = new ImageView(context);
            this.platformIcon = view;
            view.setOnClickListener(clickListener);
            view.setId(PLATFORM_ICON_ID);
            view.setImageDrawable(api.loadDrawable("icon_ledou_normal.png"));
            view.setPadding(iconPadding, 0, iconPadding, 0);
            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.RIGHT_OF, 11);
            params.rightMargin = rightMargin;
            params.bottomMargin = bottomMargin;
            iconBar.addView(view, params);

            // QQ登录
            ImageView view49 = new ImageView(context);
            this.qqIcon = view49;
            view49.setOnClickListener(clickListener);
            view49.setId(QQ_ICON_ID);
            view49.setImageDrawable(api.loadDrawable("icon_qq_normal.png"));
            view49.setPadding(iconPadding, 0, iconPadding, 0);
            params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, PLATFORM_ICON_ID);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.rightMargin = rightMargin;
            params.bottomMargin = bottomMargin;
            iconBar.addView(view49, params);

            // Sina登录
            ImageView view73 = new ImageView(context);
            this.sinaIcon = view73;
            view73.setOnClickListener(clickListener);
            view73.setPadding(iconPadding, 0, iconPadding, 0);
            view73.setId(SINA_ICON_ID);
            view73.setImageDrawable(api.loadDrawable("icon_xinlang_normal.png"));
            params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, QQ_ICON_ID);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.rightMargin = rightMargin;
            params.bottomMargin = bottomMargin;
            iconBar.addView(view73, params);

            // Renren登录
            ImageView view97 = new ImageView(context);
            this.renrenIcon = view97;
            view97.setOnClickListener(clickListener);
            view97.setPadding(iconPadding, 0, iconPadding, 0);
            view97.setId(RENREN_ICON_ID);
            view97.setImageDrawable(api.loadDrawable("icon_renren_normal.png"));
            params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.RIGHT_OF, SINA_ICON_ID);
            params.bottomMargin = bottomMargin;
            iconBar.addView(view97, params);

            // Arrow
            ImageView view119 = new ImageView(context);
            this.arrowView = view119;
            view119.setPadding(iconPadding, 0, iconPadding, 0);
            view119.setImageDrawable(api.loadDrawable("login_arrow.png"));
            params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_LEFT, PLATFORM_ICON_ID);
            params.leftMargin = (int) (25 * density);
            params.bottomMargin = (int) (3 * density);
            iconBar.addView(view119, params);
        }

        //内容布局
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setId(LAYOUT_CONTAINER_ID);
        this.contentLayout = contentLayout;
        contentLayout.setBackgroundDrawable(api.loadDrawable("login_bg.png"));
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(contentLayout);

        //标志
        ImageView logoView = new ImageView(context);
        logoView.setBackgroundDrawable(api.loadDrawable("ledou_logo.png"));
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.addView(logoView, params);
    }

    /**
     * Builds only the bottom bar of that layout, reassigning the icon and arrow fields;
     * contentLayout is left as it is.
     */
    private void buildIconBar(Context context, RelativeLayout layout) {
        DGCInternal api = this.api;

        int iconPadding = (int) (0x6 * density);

        //平台登陆栏
        int rightMargin = (int) (20 * density);
        int bottomMargin = (int) (12 * density);

        RelativeLayout iconBar = new RelativeLayout(context);
        iconBar.setBackgroundDrawable(this.api.loadDrawable("login_bottom.png"));
        android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (785 * density), (int) (151 * density));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(iconBar, layoutParams);
        //“其它帐号登陆”图标
        if (!api.isLoginIconsHidden()) {
            ImageView otherLabel = new ImageView(context);
            otherLabel.setId(11);
            otherLabel.setImageDrawable(api.loadDrawable("use_other_account_label.png"));
            LayoutParams labelLayoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            labelLayoutParams.rightMargin = rightMargin;
            labelLayoutParams.leftMargin = (int) (90 * density);
            labelLayoutParams.bottomMargin = (int) (36 * density);

            iconBar.addView(otherLabel, labelLayoutParams);

            // 平台帐号登录
            ImageView view = new ImageView(context);
            this.platformIcon = view;
            view.setOnClickListener(clickListener);
            view.setId(PLATFORM_ICON_ID);
            view.setImageDrawable(api.loadDrawable("icon_ledou_normal.png"));
            view.setPadding(iconPadding, 0, iconPadding, 0);
            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.RIGHT_OF, 11);
            params.rightMargin = rightMargin;
            params.bottomMargin = bottomMargin;
            iconBar.addView(view, params);

            // QQ登录
            ImageView view49 = new ImageView(context);
            this.qqIcon = view49;
            view49.setOnClickListener(clickListener);
            view49.setId(QQ_ICON_ID);
            view49.setImageDrawable(api.loadDrawable("icon_qq_normal.png"));
            view49.setPadding(iconPadding, 0, iconPadding, 0);
            params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, PLATFORM_ICON_ID);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.rightMargin = rightMargin;
            params.bottomMargin = bottomMargin;
            iconBar.addView(view49, params);

            // Sina登录
            ImageView view73 = new ImageView(context);
            this.sinaIcon = view73;
            view73.setOnClickListener(clickListener);
            view73.setPadding(iconPadding, 0, iconPadding, 0);
            view73.setId(SINA_ICON_ID);
            view73.setImageDrawable(api.loadDrawable("icon_xinlang_normal.png"));
            params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, QQ_ICON_ID);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.rightMargin = rightMargin;
            params.bottomMargin = bottomMargin;
            iconBar.addView(view73, params);

            // Renren登录
            ImageView view97 = new ImageView(context);
            this.renrenIcon = view97;
            view97.setOnClickListener(clickListener);
            view97.setPadding(iconPadding, 0, iconPadding, 0);
            view97.setId(RENREN_ICON_ID);
            view97.setImageDrawable(api.loadDrawable("icon_renren_normal.png"));
            params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.RIGHT_OF, SINA_ICON_ID);
            params.bottomMargin = bottomMargin;
            iconBar.addView(view97, params);

            // Arrow
            ImageView view119 = new ImageView(context);
            this.arrowView = view119;
            view119.setPadding(iconPadding, 0, iconPadding, 0);
            view119.setImageDrawable(api.loadDrawable("login_arrow.png"));
            params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_LEFT, PLATFORM_ICON_ID);
            params.leftMargin = (int) (25 * density);
            params.bottomMargin = (int) (3 * density);
            iconBar.addView(view119, params);
        }
    }

    /**
     * 点击按钮选择登陆方式
     *
     * @param value
     */
    private void selectLoginIcon(int value) {
        // Marks one login type as chosen. The arrow's params are replaced so its left edge aligns
        // with the given icon ID, then the chosen icon gets its selected drawable and the other
        // three their normal ones. Any value other than the four icon IDs moves the arrow but
        // changes no drawable. With hidden icons the whole method does nothing.
        if (arrowView != null) {
            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_LEFT, value);
            params.leftMargin = (int) (25 * density);
            params.bottomMargin = (int) (3 * density);
            arrowView.setLayoutParams(params);

            switch (value) {
                case PLATFORM_ICON_ID:
                    platformIcon.setImageDrawable(api.loadDrawable("icon_ledou_selected.png"));
                    sinaIcon.setImageDrawable(api.loadDrawable("icon_xinlang_normal.png"));
                    renrenIcon.setImageDrawable(api.loadDrawable("icon_renren_normal.png"));
                    qqIcon.setImageDrawable(api.loadDrawable("icon_qq_normal.png"));
                    break;
                case QQ_ICON_ID:
                    platformIcon.setImageDrawable(api.loadDrawable("icon_ledou_normal.png"));
                    sinaIcon.setImageDrawable(api.loadDrawable("icon_xinlang_normal.png"));
                    renrenIcon.setImageDrawable(api.loadDrawable("icon_renren_normal.png"));
                    qqIcon.setImageDrawable(api.loadDrawable("icon_qq_selected.png"));
                    break;
                case SINA_ICON_ID:
                    platformIcon.setImageDrawable(api.loadDrawable("icon_ledou_normal.png"));
                    sinaIcon.setImageDrawable(api.loadDrawable("icon_xinlang_selected.png"));
                    renrenIcon.setImageDrawable(api.loadDrawable("icon_renren_normal.png"));
                    qqIcon.setImageDrawable(api.loadDrawable("icon_qq_normal.png"));
                    break;
                case RENREN_ICON_ID:
                    platformIcon.setImageDrawable(api.loadDrawable("icon_ledou_normal.png"));
                    sinaIcon.setImageDrawable(api.loadDrawable("icon_xinlang_normal.png"));
                    renrenIcon.setImageDrawable(api.loadDrawable("icon_renren_selected.png"));
                    qqIcon.setImageDrawable(api.loadDrawable("icon_qq_normal.png"));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 平台帐号登录布局
     *
     * @param context
     */
    private void showPlatformLogin(Context context) {
        // loginType is set before the form is built because showLoginForm reads it to choose the
        // right-hand buttons.
        loginType = STEP_PLATFORM;

        selectLoginIcon(PLATFORM_ICON_ID);

        showLoginForm(context, contentLayout, loginType);

        DGCInternal api = this.api;

        this.accountInput.setHint(api.getResourceText("ytsg_ledou_login_account_hint"));

        // A remembered account gets the "******" placeholder. login recognises this pair and logs
        // in with the stored token instead of sending the placeholder.
        String lastUserName = AccountStore.getInstance(api.getContext()).getLastUserName();
        if (lastUserName != null) {
            this.accountInput.setText(lastUserName);
            this.passwordInput.setText("******");
        }

        String encodePwd = api.getStringValue("automatically_generated_user_pwd");

        // A stored generated password overrides the remembered-account prefill: the generated name
        // and the decrypted password replace both fields, and input type 1 shows the password as
        // plain text instead of masked.
        if (encodePwd != null) {
            String userName = api.getStringValue("automatically_generated_user_nickname");
            accountInput.setText(userName);
            passwordInput.setText(api.getCipher().decrypt(encodePwd));
            passwordInput.setInputType(1);
        }
    }


    /**
     * 新浪微博登录布局
     *
     * @param context
     */
    private void showSinaLogin(Context context) {
        // The saved Sina name is prefilled only when the last login was Sina, because the Sina key
        // keeps its value after logins of other types.
        loginType = STEP_SINA;
        selectLoginIcon(SINA_ICON_ID);

        showLoginForm(context, contentLayout, loginType);

        DGCInternal api = this.api;

        this.accountInput.setHint(api.getResourceText("ytsg_sina_login_account_hint"));

        String lastSinaUser = api.getStringValue("last_sina_user");
        int lastLoginType = api.getIntValue("last_login_type");
        if (lastLoginType == STEP_SINA && lastSinaUser != null) {
            accountInput.setText(lastSinaUser);
            passwordInput.setText("******");
        }
    }

    /**
     * 人人网登录布局
     *
     * @param context
     */
    final void showRenrenLogin(Context context) {
        // Same rule as the Sina form, using the Renren key and type 4.
        loginType = STEP_RENREN;
        selectLoginIcon(RENREN_ICON_ID);

        showLoginForm(context, contentLayout, loginType);

        DGCInternal api = this.api;

        this.accountInput.setHint(api.getResourceText("ytsg_renren_login_account_hint"));

        String lastRenrenUser = api.getStringValue("last_renren_user");
        int lastLoginType = api.getIntValue("last_login_type");

        if (lastLoginType == STEP_RENREN && lastRenrenUser != null) {
            accountInput.setText(lastRenrenUser);
            passwordInput.setText("******");
        }
    }

    /**
     * QQ登录布局
     *
     * @param context
     */
    private void showQqLogin(Context context) {
        // Replaces the content with the QQ page. The label slides up out of view, the box grows,
        // and a progress text sits centred under a WebView that loads loginUrl. loginUrl must
        // therefore be set first, as QqLoginCallback does.
        loginType = STEP_QQ;
        selectLoginIcon(QQ_ICON_ID);

        // Same label steps as hideLabel.
        if (labelView==null){
            labelView = new ImageView(activity);
            labelView.setImageDrawable(api.loadDrawable("label.png"));
            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rootLayout.addView(labelView,params);
        }
        Animation animation = labelView.getAnimation();
        if (animation != null) {
            animation.cancel();
        }
        if (slideOutAnimation == null) {
            Animation newAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                    TranslateAnimation.RELATIVE_TO_SELF, -1.0F);
            this.slideOutAnimation = newAnimation;

            newAnimation.setInterpolator(this.activity, android.R.anim.anticipate_overshoot_interpolator);
            newAnimation.setDuration(ANIMATION_DURATION_MS);
            newAnimation.setRepeatCount(0);
            newAnimation.setFillAfter(true);
        }
        labelView.startAnimation(slideOutAnimation);

        // The box takes 85.92% of the screen width when the DisplayUtils ratio is at most 0.75,
        // else 75.67%, and 90% of the height. In the second case a 1280 by 720 size gives 968 by
        // 648 px.
        int[] arrayOfInt = ScreenHelper.getScreenSize(context, true);
        int width = DisplayUtils.getScreenRatio(this.activity) <= 0.75F ? (int)(0.8592F * arrayOfInt[0]) : (int)(0.7567F * arrayOfInt[0]);
        int height = (int)(0.9F * arrayOfInt[1]);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // removeAllViewsInLayout drops the old form without requesting a layout pass; the
        // setLayoutParams call right after requests one.
        contentLayout.removeAllViewsInLayout();
        contentLayout.setLayoutParams(layoutParams);

        RelativeLayout contentContainer = new RelativeLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        contentLayout.addView(contentContainer, params);

        TextView textView = new TextView(context);

        DGCInternal api = this.api;

        // The resource text is used as a format that receives the percentage text. If formatting
        // throws, for example on a null format, the bare "0%" is shown instead; the chrome client
        // uses the same fallback for later values.
        String progressFormat = api.getResourceText("login_qq_progress");
        try {
            textView.setText(String.format(progressFormat, "0%"));
        } catch (Exception ex) {
            ex.printStackTrace();
            textView.setText("0%");
        }
        textView.setTextSize(18);
        textView.setTextColor(0xffffff00);

        RelativeLayout.LayoutParams params44 = new RelativeLayout.LayoutParams(
                 LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
        params44.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentContainer.addView(textView, params44);

        // The WebView is kept in the webView field, which onKeyDown checks to decide where Back
        // leads.
        WebView webView = new WebView(context);
        WebView.enablePlatformNotifications();
        this.webView = webView;

        // The WebView is added after the text, so it draws over it; the chrome client hides the
        // text once progress reaches 100.
        RelativeLayout.LayoutParams params48 = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        contentContainer.addView(this.webView, params48);
        this.webView.setFocusable(true);
        this.webView.requestFocus(View.FOCUS_DOWN);
        this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        // JavaScript and zoom are enabled for the page. The WebViewClient ends the flow when the
        // page navigates to the callback URL.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.setWebChromeClient(
                new QqLoginChromeClient(this, textView, progressFormat, api, context));
        this.webView.setWebViewClient(
                new QqLoginWebViewClient(this, api, context));
        this.webView.loadUrl(loginUrl);
    }

    /**
     * One listener serves every icon and button and dispatches on the view ID. Because this is a
     * field initializer, it is assigned before the constructor body uses it, despite its position
     * in the file.
     */
    View.OnClickListener clickListener = new LoginClickListener(this);

    /**
     * 注册用户界面构建
     *
     * @param context
     * @param layout
     */
    private void showRegisterForm(Context context, LinearLayout layout) {
        // Replaces the content with the typed register form: name and password rows plus confirm
        // and return buttons. It repoints accountInput and passwordInput to these inputs, which
        // the confirm button's registerAccount then reads.
        inRegisterMode = true;

        contentLayout.removeAllViews();

        // Box of 87.92% or 80.67% of the screen width by the same ratio test, and 64.17% of the
        // height. A width of 1000 px gives 879 or 806 px.
        int[] arrayOfInt = ScreenHelper.getScreenSize(context, true);
        int width = DisplayUtils.getScreenRatio(this.activity) <= 0.75F ? (int)(0.8792F * arrayOfInt[0]) : (int)(0.8067F * arrayOfInt[0]);
        int height = (int)(0.6417F * arrayOfInt[1]);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setLayoutParams(layoutParams);

        showLabel();
        // Left padding of 20 units; showLoginForm resets the padding to zero when it rebuilds the
        // box.
        layout.setPadding((int) (20 * density), 0, 0, 0);

        DGCInternal api = this.api;
        // Labels take a fixed 100 units and inputs take inputWidth, for example 200 and 580 px at
        // density 2, so the two rows line up.
        int labelWidth = (int) (100 * density);
        LinearLayout usernameLayout = new LinearLayout(context);
        usernameLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) (50 * density);
        layout.addView(usernameLayout, params);

        TextView usernameLabel = new TextView(context);
        usernameLabel.setTextSize(18);
        usernameLabel.setTextColor(LABEL_COLOR);
        usernameLabel.setText(api.getResourceText("ytsg_username_label"));

        LinearLayout.LayoutParams params59 = new LinearLayout.LayoutParams(
                labelWidth, LayoutParams.WRAP_CONTENT);
        usernameLayout.addView(usernameLabel, params59);
        EditText accountInputView = new EditText(context);
        this.accountInput = accountInputView;
        accountInputView.setGravity(Gravity.CENTER_VERTICAL);
        accountInputView.setTextColor(0xffffffff);
        accountInputView.setBackgroundDrawable(api.loadDrawable("login_input_bg.png"));
        accountInputView.setSingleLine(true);
        accountInputView.setHint(api.getResourceText("ytsg_reg_account_hint"));

        LinearLayout.LayoutParams params66 = new LinearLayout.LayoutParams(inputWidth, rowHeight);
        params66.leftMargin = (int) (10 * density);
        usernameLayout.addView(accountInputView, params66);


        LinearLayout passwordLayout = new LinearLayout(context);
        passwordLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.topMargin = (int) (10 * density);
        layout.addView(passwordLayout, layoutParams2);

        TextView passwordLabel = new TextView(context);
        passwordLabel.setTextSize(18);
        passwordLabel.setTextColor(LABEL_COLOR);
        passwordLabel.setText(api.getResourceText("ytsg_pwd_label"));

        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
                labelWidth, LayoutParams.WRAP_CONTENT);
        passwordLayout.addView(passwordLabel, layoutParams4);

        EditText passwordInputView = new EditText(context);
        this.passwordInput = passwordInputView;
        passwordInputView.setGravity(Gravity.CENTER_VERTICAL);
        passwordInputView.setTextColor(0xffffffff);
        passwordInputView.setBackgroundDrawable(api.loadDrawable("login_input_bg.png"));
        passwordInputView.setSingleLine(true);
        passwordInputView.setHint(api.getResourceText("ytsg_reg_passwd_hint"));

        LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(inputWidth, rowHeight);
        layoutParams7.leftMargin = (int) (10 * density);
        passwordLayout.addView(passwordInputView, layoutParams7);

        LinearLayout buttonLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        buttonLayout.setGravity(Gravity.CENTER);

        layoutParams10.topMargin = (int) (20 * density);
        layout.addView(buttonLayout, layoutParams10);

        PressableImageButton affirmButton = new PressableImageButton(context,
                api.loadDrawable("btn_normal.png"), api
                .loadDrawable("btn_selected.png"));
        affirmButton.setId(AFFIRM_BUTTON_ID);
        affirmButton.setPadding(0, smallPadding, 0, 0);
        affirmButton.setImageDrawable(api.loadDrawable("img_label_affirm.png"));
        affirmButton.setOnClickListener(clickListener);
        buttonLayout.addView(affirmButton, new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        PressableImageButton returnButton = new PressableImageButton(context,
                api.loadDrawable("btn_normal.png"), api
                .loadDrawable("btn_selected.png"));
        returnButton.setId(RETURN_BUTTON_ID);
        returnButton.setPadding(0, smallPadding, 0, 0);
        returnButton.setImageDrawable(api.loadDrawable("img_label_return.png"));
        returnButton.setOnClickListener(clickListener);
        LinearLayout.LayoutParams layoutParams17 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams17.leftMargin = (int) (20 * density);
        buttonLayout.addView(returnButton, layoutParams17);

    }

    /**
     * 登录界面
     *
     * @param context
     * @param container
     * @param loginType
     */
    private void showLoginForm(Context context, LinearLayout container, int loginType) {
        // Builds the two-column form shared by the platform, Sina and Renren screens. The left
        // column holds the account and masked password inputs and the login button; after a
        // divider, the right column holds buttons chosen by loginType and quickLoginEnabled. The
        // caller sets the hint and any prefill afterwards.
        DGCInternal api = this.api;
        float density = this.density;

        // Each rebuild replays the label's slide-in.
        showLabel();

        container.removeAllViews();
        // When the ratio is at most 0.75, the box is 87.92% of the screen width and the inputs
        // shrink to 90%, for example 580 to 522 px. Otherwise the box is 76.5% wide with full-size
        // inputs. Height is 63.1% in both cases.
        int[] arrayOfInt = ScreenHelper.getScreenSize(context, true);
        int width;
        int height;
        int inputWidth = this.inputWidth;
        if (DisplayUtils.getScreenRatio(this.activity) <= 0.75F) {
            width = (int)(0.8792F * arrayOfInt[0]);
            inputWidth = (int)(0.9F * inputWidth);
        } else {
            width = (int)(0.765F * arrayOfInt[0]);
        }
        height = (int)(0.631F * arrayOfInt[1]);

        // Clears the left padding that the register form may have set on the same box.
        container.setPadding(0x0, 0x0, 0x0, 0x0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(params);

        //容器框架
        RelativeLayout loginLayout = new RelativeLayout(activity);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        container.addView(loginLayout, layoutParams);


        //输入账号框
        EditText inputName = new EditText(context);
        this.accountInput = inputName;
        // 0x137, 0x141 and 0x138 are used only inside this form, to hang the password input, login
        // button, divider and right column off each other through RelativeLayout rules.
        inputName.setId(0x137);
        inputName.setTextColor(0xffffffff);
        inputName.setBackgroundDrawable(api.loadDrawable("login_input_bg.png"));
        inputName.setSingleLine(true);
        RelativeLayout.LayoutParams layoutParams17 = new RelativeLayout.LayoutParams(inputWidth, rowHeight);

        layoutParams17.leftMargin = (int) (80 * density);
        layoutParams17.topMargin = (int) (60 * density);
        loginLayout.addView(inputName, layoutParams17);

        //输入密码框
        EditText passwordInputView = new EditText(context);
        this.passwordInput = passwordInputView;
        passwordInputView.setId(0x141);
        passwordInputView.setGravity(Gravity.CENTER_VERTICAL);
        passwordInputView.setTextColor(0xffffffff);
        passwordInputView.setBackgroundDrawable(api.loadDrawable("login_input_bg.png"));
        passwordInputView.setSingleLine(true);
        // 129 is the text class with the password variation, so the input is masked.
        // showPlatformLogin and quickRegister switch it to 1 when they show a generated password.
        passwordInputView.setInputType(129);
        passwordInputView.setHint(api.getResourceText("ytsg_login_pwd_hint"));
        RelativeLayout.LayoutParams layoutParams20 = new RelativeLayout.LayoutParams(inputWidth, rowHeight);

        layoutParams20.topMargin = (int) (10 * density);
        layoutParams20.addRule(RelativeLayout.ALIGN_LEFT, 0x137);
        layoutParams20.addRule(RelativeLayout.ALIGN_RIGHT, 0x137);
        layoutParams20.addRule(RelativeLayout.BELOW, 0x137);
        loginLayout.addView(passwordInputView, layoutParams20);

        //登录按钮
        PressableImageButton imageButton = new PressableImageButton(context,
                api.loadDrawable("login_btn_normal.png"), api
                .loadDrawable("login_btn_selected.png"));
        imageButton.setId(LOGIN_BUTTON_ID);
        imageButton.setOnClickListener(clickListener);
        imageButton.setImageDrawable(api
                .loadDrawable("image_login.png"));
        RelativeLayout.LayoutParams layoutParams22 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams22.addRule(RelativeLayout.BELOW, 0x141);

        layoutParams22.topMargin = (int) (density * 10);
        layoutParams22.addRule(RelativeLayout.ALIGN_LEFT, 0x137);
        layoutParams22.addRule(RelativeLayout.ALIGN_RIGHT, 0x137);
        loginLayout.addView(imageButton, layoutParams22);

        //按钮竖线
        ImageView imageView = new ImageView(context);
        // The divider sits right of the account input and fills the form height; the right column
        // fills the remaining space to its right.
        imageView.setId(0x138);
        imageView.setImageDrawable(api.loadDrawable("line.png"));

        RelativeLayout.LayoutParams layoutParams25 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        layoutParams25.addRule(RelativeLayout.RIGHT_OF, 0x137);

        layoutParams25.leftMargin = (int) (20 * density);
        loginLayout.addView(imageView, layoutParams25);

        //按钮布局
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams layoutParams27 = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        layoutParams27.addRule(RelativeLayout.RIGHT_OF, 0x138);

        layoutParams27.leftMargin = (int) (10 * density);
        loginLayout.addView(linearLayout, layoutParams27);

        // The platform form with no remembered account offers quick login (a generated account)
        // and the register form. With a remembered account it offers the register form and the
        // modify-account button. Sina and Renren get only a return button back to the platform
        // form.
        if (loginType == STEP_PLATFORM) {
            if (quickLoginEnabled) {
                PressableImageButton imageButton28 = new PressableImageButton(context,
                        api.loadDrawable("btn_normal.png"), api
                        .loadDrawable("btn_selected.png"));


                imageButton28.setOnClickListener(clickListener);
                imageButton28.setId(QUICK_LOGIN_BUTTON_ID);
                imageButton28.setImageDrawable(api
                        .loadDrawable("image_quickly_login.png"));
                LinearLayout.LayoutParams layoutParams30 = new LinearLayout.LayoutParams(

                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams30.topMargin = (int) (15 * density);
                linearLayout.addView(imageButton28, layoutParams30);

                PressableImageButton imageButton31 = new PressableImageButton(context,
                        api.loadDrawable("quickly_login_normal.png"), api
                        .loadDrawable("quickly_login_pressed.png"));
                imageButton31.setId(QUICK_REGISTER_BUTTON_ID);
                imageButton31.setImageDrawable(api
                        .loadDrawable("image_register01.png"));
                imageButton31.setOnClickListener(clickListener);
                LinearLayout.LayoutParams layoutParams33 = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams33.topMargin = (int) (15 * density);
                linearLayout.addView(imageButton31, layoutParams33);
            } else if (!quickLoginEnabled){
                PressableImageButton imageButton31 = new PressableImageButton(context,
                        api.loadDrawable("quickly_login_normal.png"), api
                        .loadDrawable("quickly_login_pressed.png"));
                imageButton31.setId(QUICK_REGISTER_BUTTON_ID);
                imageButton31.setImageDrawable(api
                        .loadDrawable("image_register01.png"));
                imageButton31.setOnClickListener(clickListener);
                LinearLayout.LayoutParams layoutParams33 = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams33.topMargin = (int) (15 * density);
                linearLayout.addView(imageButton31, layoutParams33);
                PressableImageButton cipherButton = new PressableImageButton(context,
                        api.loadDrawable("quickly_login_normal.png"), api
                        .loadDrawable("quickly_login_pressed.png"));
                cipherButton.setId(CIPHER_BUTTON_ID);
                cipherButton.setImageDrawable(api
                        .loadDrawable("img_correct_cipher.png"));
                cipherButton.setOnClickListener(clickListener);
                LinearLayout.LayoutParams layoutParams35 = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams35.topMargin = (int) (density * 15);
                linearLayout.addView(cipherButton, layoutParams35);
             }
        } else {
            PressableImageButton returnButton = new PressableImageButton(context,
                    api.loadDrawable("btn_normal.png"),
                    api.loadDrawable("btn_selected.png"));
            returnButton.setId(RETURN_BUTTON_ID);
            returnButton.setImageDrawable(api
                    .loadDrawable("img_label_return.png"));
            returnButton.setOnClickListener(clickListener);
            LinearLayout.LayoutParams layoutParams33 = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams33.topMargin = (int) (15 * density);
            linearLayout.addView(returnButton, layoutParams33);
        }

    }

    /**
     * Back is handled in layers: an open overlay is removed first; otherwise, if a QQ page was
     * opened and not yet cleared, the platform form is rebuilt. Only when neither applies does
     * Back reach the default Dialog handling.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (overlayLayout != null) {
                rootLayout.removeView(overlayLayout);
                this.overlayLayout = null;
                return result;
            }
            // webView is cleared only here. Once a QQ page has been shown, the next Back with no
            // overlay rebuilds the platform form, even if another form was opened in between.
            if (this.webView != null) {
                showPlatformLogin(activity);
                this.webView = null;
                return result;
            }
        }
        // The search key skips super and returns true, so it has no effect while the dialog is
        // shown.
        if (keyCode != KeyEvent.KEYCODE_SEARCH) {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 显示修改帐号界面
     */
    private void showModifyAccount(boolean autoAccount) {
        // The overlay builds views, so it runs ModifyAccountTask directly on the main thread and
        // otherwise posts it through api.runOnUiThread.
        if (Thread.currentThread() == Looper.getMainLooper()
                .getThread()) {
            new ModifyAccountTask(autoAccount).run();
        } else {
            api.runOnUiThread(new ModifyAccountTask(autoAccount));
        }
    }

    /**
     * Builds the modify-account overlay: a dim, clickable layer over the whole root holding a box
     * with old-name, old-password, new-name and new-password rows. The rows shown depend on
     * whether a generated name is stored and whether the current user has a password.
     * ModifyAccountConfirmListener repeats the same test to decide what to send.
     */
    final class ModifyAccountTask implements Runnable {
        /**
         * The dialog whose fields the task and its listeners read and write.
         */
        LoginDialog outer = LoginDialog.this;

        boolean autoAccount;

        public ModifyAccountTask(boolean autoAccount){
            this.autoAccount = autoAccount;
        }

        @Override
        public final void run() {
            Activity activity = outer.activity;

            DGCInternal api = outer.api;
            // True while a quick-registered name is still stored, meaning the account was
            // generated and not yet renamed, since a successful rename removes the key.
            boolean isAutoUsername = api
                    .getStringValue("automatically_generated_user_nickname") != null;
            float density = outer.density;

            // The layer is clickable, so touches on it do not reach the login form underneath. It
            // is stored in overlayLayout so Back can remove it.
            outer.overlayLayout = new RelativeLayout(activity);
            outer.overlayLayout.setBackgroundColor(0x66000000);
            outer.overlayLayout.setClickable(true);

            RelativeLayout.LayoutParams paramsRelative = new RelativeLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            outer.rootLayout.addView(outer.overlayLayout, paramsRelative);


            // Width follows the register-form rule, 87.92% or 80.67% of the screen, and is applied
            // as equal side margins. A 1000 px screen with an 806 px box gives margins of 97 px
            // each.
            int[] arrayOfInt = ScreenHelper.getScreenSize(activity, true);
            int rowHeight = outer.rowHeight;
            int width;
            if (DisplayUtils.getScreenRatio(outer.activity) <= 0.75F) {
                width = (int) (0.8792F * arrayOfInt[0]);
            } else {
                width = (int) (0.8067F * arrayOfInt[0]);
            }
            int height = (int) (0.6417F * arrayOfInt[1]);

            LinearLayout mainLayout = new LinearLayout(activity);
            mainLayout.setPadding((int) (65 * outer.density),
                    (int) (15 * outer.density), (int) (60 * outer.density), 0);
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            mainLayout.setBackgroundDrawable(api.loadDrawable("login_bg.png"));
            RelativeLayout.LayoutParams paramsRelative1 = new RelativeLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, height);
            paramsRelative1.addRule(RelativeLayout.CENTER_IN_PARENT);
            paramsRelative1.leftMargin = (arrayOfInt[0] - width) / 2;
            paramsRelative1.rightMargin = (arrayOfInt[0] - width) / 2;
            outer.overlayLayout.addView(mainLayout, paramsRelative1);

            int iconPadding = (int) (12 * density);

            //旧用户名
            LinearLayout oldUserLayout = new LinearLayout(activity);
            LinearLayout.LayoutParams layoutParamsLine3 = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            oldUserLayout.setGravity(Gravity.CENTER_VERTICAL);
            // height / 20 is integer division done before scaling. With height 450 it gives 22,
            // and times density 2 that is 44 px.
            layoutParamsLine3.topMargin = (int) (height / 20 * density);
            layoutParamsLine3.leftMargin = (int) (30 * density);
            layoutParamsLine3.rightMargin = (int) (30 * density);
            mainLayout.addView(oldUserLayout, layoutParamsLine3);

            TextView oldTnameTextView = new TextView(activity);
            oldTnameTextView.setTextSize(18);
            oldTnameTextView.setTextColor(LABEL_COLOR);
            oldTnameTextView.setText(api
                    .getResourceText("ytsg_label_old_username"));
            LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            // In every row the label gets weight 0.7 and the input weight 0.3, both declared with
            // FILL_PARENT width.
            params7.weight = 0.7F;
            oldUserLayout.addView(oldTnameTextView, params7);

            EditText oldUserEditText = new EditText(activity);
            oldUserEditText
                    .setBackgroundDrawable(api.loadDrawable("login_input_bg.png"));
            oldUserEditText.setSingleLine(true);
            oldUserEditText.setTextColor(0xffffffff);
            LinearLayout.LayoutParams layoutParamsOldUser = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, rowHeight);
            layoutParamsOldUser.weight = 0.3F;
            oldUserLayout.addView(oldUserEditText, layoutParamsOldUser);

            LinearLayout oldPwdLayout = new LinearLayout(activity);
            oldPwdLayout.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams layoutParams14 = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams14.topMargin = iconPadding;
            layoutParams14.leftMargin = (int) (30 * density);
            layoutParams14.rightMargin = (int) (30 * density);
            mainLayout.addView(oldPwdLayout, layoutParams14);

            TextView textView18 = new TextView(activity);
            textView18.setTextSize(18);
            textView18.setTextColor(LABEL_COLOR);
            textView18.setText(api.getResourceText("ytsg_label_old_pwd"));
            LinearLayout.LayoutParams layoutParams20 = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams20.weight = 0.7F;
            oldPwdLayout.addView(textView18, layoutParams20);

            EditText oldPwdEditText = new EditText(activity);
            oldPwdEditText
                    .setBackgroundDrawable(api.loadDrawable("login_input_bg.png"));
            oldPwdEditText.setSingleLine(true);
            oldPwdEditText.setTextColor(0xffffffff);
            oldPwdEditText.setHint(api
                    .getResourceText("ytsg_modify_hint_old_password"));
            oldPwdEditText.setInputType(129);
            LinearLayout.LayoutParams layoutParams24 = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, rowHeight);
            layoutParams24.weight = 0.3F;
            oldPwdLayout.addView(oldPwdEditText, layoutParams24);

            LinearLayout newUserLayout = new LinearLayout(activity);
            newUserLayout.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams layoutParams26 = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams26.topMargin = iconPadding;
            layoutParams26.leftMargin = (int) (30 * density);
            layoutParams26.rightMargin = (int) (30 * density);
            mainLayout.addView(newUserLayout, layoutParams26);

            TextView newUserNameTextView = new TextView(activity);
            newUserNameTextView.setId(1120);
            newUserNameTextView.setTextSize(18);
            newUserNameTextView.setTextColor(LABEL_COLOR);
            newUserNameTextView.setText(api
                    .getResourceText("ytsg_label_new_username"));
            LinearLayout.LayoutParams layoutParams28 = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams28.weight = 0.7F;
            newUserLayout.addView(newUserNameTextView, layoutParams28);

            EditText newUserEditText = new EditText(activity);
            newUserEditText
                    .setBackgroundDrawable(api.loadDrawable("login_input_bg.png"));
            newUserEditText.setSingleLine(true);
            newUserEditText.setTextColor(0xffffffff);
            newUserEditText.setId(1121);
            newUserEditText.setHint(api
                    .getResourceText("ytsg_modify_hint_new_account"));
            LinearLayout.LayoutParams layoutParams32 = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, rowHeight);
            layoutParams32.weight = 0.3F;
            newUserLayout.addView(newUserEditText, layoutParams32);

            LinearLayout newPwdLayout = new LinearLayout(activity);
            newPwdLayout.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams layoutParams34 = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams34.topMargin = iconPadding;
            layoutParams34.leftMargin = (int) (30 * density);
            layoutParams34.rightMargin = (int) (30 * density);
            mainLayout.addView(newPwdLayout, layoutParams34);

            TextView textView38 = new TextView(activity);
            textView38.setId(1130);
            textView38.setTextSize(18);
            textView38.setTextColor(LABEL_COLOR);
            textView38.setText(api.getResourceText("ytsg_label_new_pwd"));
            LinearLayout.LayoutParams layoutParams40 = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams40.weight = 0.7F;
            newPwdLayout.addView(textView38, layoutParams40);

            EditText newPwdEditText = new EditText(activity);
            newPwdEditText
                    .setBackgroundDrawable(api.loadDrawable("login_input_bg.png"));
            newPwdEditText.setSingleLine(true);
            newPwdEditText.setTextColor(0xffffffff);
            newPwdEditText.setId(1131);
            newPwdEditText.setHint(api
                    .getResourceText("ytsg_modify_hint_new_password"));
            LinearLayout.LayoutParams layoutParams44 = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, rowHeight);
            layoutParams44.weight = .3F;
            newPwdLayout.addView(newPwdEditText, layoutParams44);

            // For a named account with a password, the new-name row is hidden, the old name is
            // shown read-only, and the old and new passwords are asked for. Otherwise, for a
            // generated name or an account without a password, only the new-name and new-password
            // rows show, with a 30 unit gap above them.
            if (!isAutoUsername && api.getUserInfo().hasPassword) {
                newUserLayout.setVisibility(View.GONE);
                oldUserEditText.setText(api.getUserInfo().nickname);
                oldUserEditText.setEnabled(false);
                layoutParams14.topMargin = (int) (5 * density);
                layoutParams34.topMargin = (int) (5 * density);
            } else {
                oldUserLayout.setVisibility(View.GONE);
                oldPwdLayout.setVisibility(View.GONE);
                layoutParams26.topMargin = (int) (30 * density);
                newUserLayout.requestLayout();
            }

            LinearLayout ejLayout = new LinearLayout(activity);
            ejLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams paramsEJl = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            paramsEJl.leftMargin = (int) (30 * density);
            paramsEJl.rightMargin = (int) (30 * density);
            paramsEJl.topMargin = (int) (8 * density);
            paramsEJl.bottomMargin = (int) (15 * density);
            mainLayout.addView(ejLayout, paramsEJl);

            PressableImageButton affrimButton1 = new PressableImageButton(activity,
                    api.loadDrawable("btn_normal.png"),
                    api.loadDrawable("btn_selected.png"));
            affrimButton1.setImageDrawable(api
                    .loadDrawable("img_label_affirm.png"));
            LinearLayout.LayoutParams paramsLineeft1 = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            paramsLineeft1.rightMargin = (int) (density * 10);
            ejLayout.addView(affrimButton1, paramsLineeft1);

            PressableImageButton returnButton = new PressableImageButton(activity,
                    api.loadDrawable("btn_normal.png"),
                    api.loadDrawable("btn_selected.png"));
            returnButton.setImageDrawable(api
                    .loadDrawable("img_label_close.png"));

            ejLayout.addView(returnButton, new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            // One object both handles the click and receives the request's answer, so the
            // nameRequired value set on the click is the one onSuccess sees.
            affrimButton1.setOnClickListener(new ModifyAccountConfirmListener(this,
                    isAutoUsername, api, newUserEditText, newPwdEditText,
                    oldPwdEditText));

            // The close button removes this exact overlay, even if the overlayLayout field has
            // since been pointed elsewhere.
            returnButton.setOnClickListener(new ModifyAccountCloseListener(this,
                    outer.overlayLayout, api));
        }

    }

    /**
     * Toasts are made on the main thread; from any other thread a ToastTask posts the same message
     * through api.runOnUiThread.
     */
    private void showToast(String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            Toast.makeText(api.getContext(), message, Toast.LENGTH_SHORT)
                 .show();
        } else {
            api.runOnUiThread(new ToastTask(this, message));
        }
    }

    /**
     * 生成密码所用的数字
     */
    private static final char[] DIGITS = new char[]{'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9'};

    /**
     * 注册账号
     */
    private void registerAccount() {
        DGCInternal api = this.api;

        // Validation runs before any request. Both trimmed fields must be non-empty, the name must
        // be a letter followed by 5 to 31 letters or digits, and the password must be 6 to 32
        // characters. For example "a12345" passes, while "1abcde" and the five-character "abc12"
        // fail the name rule. Each failure shows its own toast.
        String account = this.accountInput.getText().toString().trim();
        String password = this.passwordInput.getText().toString().trim();
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            if (!account.matches("[a-zA-Z][a-zA-Z0-9]{5,31}")) {
                showToast(api.getResourceText("ytsg_register_username_invalid"));
            } else if (password.length() < 6 || password.length() > 32) {
                showToast(api.getResourceText("ytsg_register_password_invalid"));
            } else {
                // Only a valid pair is sent; RegisterCallback inherits the platform success path,
                // so a successful registration logs in straight away.
                dismissLoading();
                AccountRequests.register(account, password, null,
                        new RegisterCallback(this, api, account, password));
            }
        } else {
            showToast(api.getResourceText("ytsg_register_failed_empty"));
        }
    }

    /**
     * 用户登录，会有三种方式登录：平台账号、sina账号、renren账号
     */
    private void login(int loginType) {
        // type is the request code for social logins: Sina sends "1" and Renren "2". This differs
        // from the 3 and 4 that SocialLoginCallback stores as the login type.
        int type = 0;
        String password;
        String account;
        DGCInternal api = this.api;

        account = this.accountInput.getText().toString().trim();
        password = this.passwordInput.getText().toString().trim();

        // Both trimmed fields must be non-empty. A typed password that is literally "******" but
        // goes with a different account than the stored one is sent to the server as typed.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            // 密码为占位符且帐号为上次登录的帐号时, 使用已保存的登录信息
            if (password.equals("******")
                    && (((loginType == STEP_PLATFORM) && account
                    .equals(AccountStore.getInstance(api.getContext()).getLastUserName())) || ((loginType == STEP_SINA) && account
                    .equals(api.getStringValue(LAST_SINA_USER_KEY))) || ((loginType == STEP_RENREN) && account
                    .equals(api.getStringValue(LAST_RENREN_USER_KEY))))) {
                dismissLoading();
                // The saved-login path logs in with the stored token through api.executeTask,
                // without a network login by name.
                api.executeTask(new SavedLoginTask(this, account, password));
            } else {
                dismissLoading();
                // This branch tests the field, while the switch below tests the parameter;
                // LoginClickListener passes the field, so the two agree.
                if (this.loginType == STEP_PLATFORM) {
                    // Request type 0 from RequestFactory carries login_name and login_password;
                    // PlatformLoginCallback stores the tokens and completes the login.
                    Request request = RequestFactory.create(0);
                    request.addParam("login_name", account);
                    request.addParam("login_password", password);
                    request.setCallback(new PlatformLoginCallback(this, api, account, password));
                    request.start();
                } else {
                    switch (loginType) {
                        case STEP_SINA:
                            type = 1;
                            break;
                        case STEP_RENREN:
                            type = 2;
                            break;
                        default:
                            break;
                    }
                    // Any type other than Sina or Renren leaves type at 0. The callback records
                    // the dialog's loginType at creation, not this request code.
                    AccountRequests.socialLogin(api.getAppId(), String.valueOf(type), account, password,
                            api.getAppKey(), new SocialLoginCallback(this, api, account,
                            password));
                }
            }
        } else {
            showToast(api.getResourceText("ytsg_login_failed_empty"));
        }
    }

    /**
     * Sets ready to true directly on the main thread, or posts the same task otherwise; every
     * request path calls it before sending.
     */
    final void dismissLoading() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            dismissLoadingTask.run();
        } else {
            api.runOnUiThread(dismissLoadingTask);
        }
    }

    /**
     * Resets ready and refocuses the password input, then shows the failed-login text joined to
     * the server's message with ", ".
     */
    private void showLoginError(ApiError error) {
        restoreUi();
        showToast(new StringBuilder(String.valueOf(api.getResourceText("ytsg_login_failed"))).append(", ")
                .append(api.getErrorMessage(error)).toString());
    }

    /**
     * Same thread rule as dismissLoading, for the reset task.
     */
    final void restoreUi() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            restoreUiTask.run();
        } else {
            api.runOnUiThread(restoreUiTask);
        }
    }

    /**
     * Remembers the player in AccountStore before postLogin, so a later dialog treats the account
     * as remembered even if the rest of the login fails. userId from the constructor goes with the
     * post. The map is handed to LoginCompleteCallback unchanged.
     */
    private void handleLoginResult(LoginResult result, HashMap<String, String> paramHashMap) {
        DGCInternal api = this.api;
        final Player player = result.player;
        AccountStore.getInstance(api.getContext()).saveLastUser(player.id, player.nickname);
        AccountRequests
                .postLogin(player.id, userId, new LoginCompleteCallback(this, api, paramHashMap, player));
    }

    /**
     * Must be set before a login completes; a listener set later misses that login, because the
     * dialog dismisses itself once it has reported it.
     */
    public final void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    private void openForum() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://bbs.forum.example/forum.php?mod=forumdisplay&fid=71"));
        // NEW_TASK starts the browser activity in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * 显示需要先登录的提示
     */
    private void showLoginFirstTips() {
        // Shows a tips overlay saying a login is needed first, tracked in overlayLayout so Back or
        // the confirm button can remove it.
        Activity activity = this.activity;
        DGCInternal api = this.api;
        float density = this.density;

        RelativeLayout tipsLayout = new RelativeLayout(activity);
        this.overlayLayout = tipsLayout;
        tipsLayout.setBackgroundColor(0x66000000);
        tipsLayout.setClickable(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        rootLayout.addView(tipsLayout, params);

        LinearLayout dialogLayout = new LinearLayout(activity);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        dialogLayout.setBackgroundDrawable(api.loadDrawable("login_bg.png"));
        RelativeLayout.LayoutParams dialogParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        dialogParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        int[] arrayOfInt = ScreenHelper.getScreenSize(activity, true);
        // Side margins of a quarter of the screen width each, so a 1000 px screen leaves a 500 px
        // wide box.
        dialogParams.leftMargin = (int) (arrayOfInt[0] * 0.25F);
        dialogParams.rightMargin = (int) (arrayOfInt[0] * 0.25F);
        tipsLayout.addView(dialogLayout, dialogParams);

        TextView titleView = new TextView(activity);
        titleView.setTextColor(0xffffffff);
        titleView.setTextSize(18);
        dialogLayout.addView(titleView, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView tipsView = new TextView(activity);
        tipsView.setText(api.getResourceText("ytsg_tips_login_first"));
        tipsView.setTextColor(-5440770);
        tipsView.setTextSize(16);
        LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        tipsParams.leftMargin = (int) (40 * density);
        tipsParams.rightMargin = (int) (40 * density);
        tipsParams.topMargin = (int) (28 * density);
        tipsParams.weight = 1.0F;
        dialogLayout.addView(tipsView, tipsParams);

        PressableImageButton affirmButton = new PressableImageButton(activity,
                api.loadDrawable("btn_normal.png"),
                api.loadDrawable("btn_selected.png"));
        affirmButton.setImageDrawable(api.loadDrawable("img_label_affirm.png"));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.bottomMargin = (int) (18 * density);
        dialogLayout.addView(affirmButton, buttonParams);
        // The confirm button removes this overlay and clears the field only while it still points
        // at it.
        affirmButton.setOnClickListener(new TipsConfirmListener(this, tipsLayout));
    }

    /**
     * 生成随机用户名
     */
    private static String generateUserName() {
        // The name is "player" followed by 7 random digits, 13 characters in all, for example
        // "player0472913". It starts with a letter and has 12 more letters or digits, so it fits
        // the name rule that registerAccount checks. The builder capacity of 11 is only an initial
        // size and grows as needed.
        Random random = new Random();
        StringBuilder builder = new StringBuilder(11);
        builder.append("player");
        for (int i = 0; i < 7; i++) {
            builder.append(random.nextInt(10));
        }
        return builder.toString();
    }

    /**
     * 生成六位数字的随机密码
     */
    static String generatePassword() {
        // Six digits, each drawn uniformly from DIGITS by a SecureRandom, giving one of 1,000,000
        // strings. Leading zeros are kept because the result is built as characters, for example
        // "048213".
        Random random = new SecureRandom();
        StringBuilder builder = new StringBuilder(6);
        int length = DIGITS.length;
        for (int i = 0; i < 6; i++) {
            builder.append(DIGITS[random.nextInt(length)]);
        }
        return builder.toString();
    }

    /**
     * 生成随机帐号和密码并注册
     */
    private void quickRegister() {
        // Sends the request first through dismissLoading, then writes the generated pair into the
        // form in plain view. The order matters: QuickRegisterCallback reads the account back from
        // accountInput when it is created, so the field must already hold the generated name.
        dismissLoading();
        String account = generateUserName();
        String password = generatePassword();
        accountInput.setText(account);
        passwordInput.setInputType(1);
        passwordInput.setText(password);
        // The "1" argument separates this request from the typed registration, which passes null.
        // On success the callback stores the generated pair for later prefill.
        AccountRequests.register(account, password, "1", new QuickRegisterCallback(this, DGCInternal.getInstance(), password));
    }

    /** Runs when a request is sent: marks the dialog as waiting. */
    static final class DismissLoadingTask implements Runnable {
        private final LoginDialog dialog;

        DismissLoadingTask(LoginDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            // ready stays true until RestoreUiTask resets it after a failure.
            dialog.ready = true;
        }
    }

    /** Runs after a failed try: the form stays as it is, the password field gets the focus back. */
    static final class RestoreUiTask implements Runnable {
        private final LoginDialog dialog;

        RestoreUiTask(LoginDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            dialog.ready = false;
            // Guards the case where no form has been built yet.
            if (dialog.passwordInput != null) {
                dialog.passwordInput.requestFocus();
            }
        }
    }

    /**
     * Dispatches every click of the icons and form buttons by view ID; an ID not listed is
     * ignored.
     */
    static final class LoginClickListener implements View.OnClickListener {
        private final LoginDialog dialog;

        LoginClickListener(LoginDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            LoginDialog d = dialog;
            DGCInternal api = d.api;
            switch (view.getId()) {
                // Leaving the register form returns to the platform form and clears the register
                // flag.
                case RETURN_BUTTON_ID:
                    d.inRegisterMode = false;
                    d.showPlatformLogin(d.activity);
                    break;
                case PLATFORM_ICON_ID:
                    d.showPlatformLogin(d.activity);
                    break;
                // The QQ icon builds no form itself. It sends the QQ request, and QqLoginCallback
                // opens the page once the URL arrives.
                case QQ_ICON_ID:
                    d.dismissLoading();
                    AccountRequests.socialLogin(api.getAppId(), "4", "qq", "qq", api.getAppKey(),
                            new QqLoginCallback(d, d.activity, api));
                    break;
                case SINA_ICON_ID:
                    d.showSinaLogin(d.activity);
                    break;
                case RENREN_ICON_ID:
                    d.showRenrenLogin(d.activity);
                    break;
                case LOGIN_BUTTON_ID:
                    d.login(d.loginType);
                    break;
                case QUICK_LOGIN_BUTTON_ID:
                    d.quickRegister();
                    break;
                case QUICK_REGISTER_BUTTON_ID:
                    d.showRegisterForm(d.activity, d.contentLayout);
                    break;
                case AFFIRM_BUTTON_ID:
                    d.registerAccount();
                    break;
                // Modifying needs a logged-in player; without one the login-first tips appear
                // instead. The flag passed on is whether a generated name is still stored.
                case CIPHER_BUTTON_ID:
                    if (api.getCurrentPlayer() != null) {
                        d.showModifyAccount(api.getStringValue(AUTO_USER_NICKNAME_KEY) != null);
                    } else {
                        d.showLoginFirstTips();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /** Answer of the QQ request: the url of the page to show. */
    static final class QqLoginCallback implements ResponseListener {
        /**
         * The api argument is not kept; the callback uses only the dialog and the activity.
         */
        private final LoginDialog dialog;
        private final Activity activity;

        QqLoginCallback(LoginDialog dialog, Activity activity, DGCInternal api) {
            this.dialog = dialog;
            this.activity = activity;
        }

        @Override
        public void onSuccess(Object url) {
            // The answer is cast to String, so it must be the page URL; showQqLogin loads it right
            // away.
            dialog.loginUrl = (String) url;
            dialog.showQqLogin(activity);
        }

        @Override
        public void onFailed(ServerError error) {
            // Opened on QQ (last login type 2): no form was built yet, so the platform form is shown.
            if (dialog.accountInput == null) {
                dialog.showPlatformLogin(activity);
            }
            dialog.showLoginError(LoginCompleteCallback.toApiError(error));
        }
    }

    /**
     * Shows load progress over the QQ page, for example "45%" through the resource format, and
     * hides the text once progress reaches 100.
     */
    static final class QqLoginChromeClient extends WebChromeClient {
        private final TextView textView;
        private final String progressFormat;

        QqLoginChromeClient(LoginDialog dialog, TextView textView, String progressFormat, DGCInternal api,
                            Context context) {
            this.textView = textView;
            this.progressFormat = progressFormat;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            String text = progress + "%";
            try {
                text = String.format(progressFormat, text);
            } catch (Exception ex) {
                // same fallback as showQqLogin: the bare percentage
            }
            textView.setText(text);
            textView.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
        }
    }

    /** Completes the QQ login when the page leads to the callback url carrying the token. */
    static final class QqLoginWebViewClient extends WebViewClient {
        /**
         * Watches the QQ page's navigation and ends the flow when it reaches the callback URL.
         */
        private final LoginDialog dialog;
        private final DGCInternal api;

        QqLoginWebViewClient(LoginDialog dialog, DGCInternal api, Context context) {
            this.dialog = dialog;
            this.api = api;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL without "/qq/callback" returns false, so the WebView loads it itself.
            if (url == null || !url.contains("/qq/callback")) {
                return false;
            }
            Uri uri = Uri.parse(url);
            // Tokens come from the accessToken and tokenSecret query parameters of the callback
            // URL and are saved before the login that reads them. The type is recorded as QQ so
            // the next dialog opens with the QQ request.
            api.saveAccessToken(uri.getQueryParameter("accessToken"), uri.getQueryParameter("tokenSecret"));
            api.setIntValue(LAST_LOGIN_TYPE_KEY, STEP_QQ);
            // The QQ path hands LoginCompleteCallback straight to loginWithStoredToken, not to
            // postLogin as handleLoginResult does, and with a null fallback player.
            api.loginWithStoredToken(new LoginCompleteCallback(dialog, api, null, null));
            // Returning true keeps the WebView from loading the callback URL itself.
            return true;
        }

        /**
         * The request-based overload routes to the string version, so both overloads apply the
         * same test.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }
    }

    /** Confirm button of the modify-account overlay; also receives the answer of the request. */
    static final class ModifyAccountConfirmListener
            implements View.OnClickListener, ResponseListener {
        /**
         * Confirm handler of the modify overlay that also receives the request's answer.
         */
        private final ModifyAccountTask task;
        private final boolean isAutoUsername;
        private final DGCInternal api;
        private final EditText newUserEditText;
        private final EditText newPwdEditText;
        private final EditText oldPwdEditText;
        private boolean nameRequired;

        ModifyAccountConfirmListener(ModifyAccountTask task, boolean isAutoUsername, DGCInternal api,
                                     EditText newUserEditText, EditText newPwdEditText, EditText oldPwdEditText) {
            this.task = task;
            this.isAutoUsername = isAutoUsername;
            this.api = api;
            this.newUserEditText = newUserEditText;
            this.newPwdEditText = newPwdEditText;
            this.oldPwdEditText = oldPwdEditText;
        }

        @Override
        public void onClick(View view) {
            LoginDialog d = task.outer;
            // The same test that picked the overlay's rows: a new name unless a named account is logged in.
            nameRequired = isAutoUsername || !api.getUserInfo().hasPassword;
            // A new name is read only when the overlay asked for one.
            String name = nameRequired ? newUserEditText.getText().toString().trim() : null;
            String password = newPwdEditText.getText().toString().trim();
            // The old password comes from one of three places. A generated account uses the
            // decrypted stored password, a nameless account with no password sends null, and a
            // named account sends the typed old password. For example a generated account renamed
            // to "abc123" with new password "654321" sends those two values and the decrypted
            // generated password.
            String oldPassword = nameRequired
                    ? (isAutoUsername ? api.getCipher().decrypt(api.getStringValue(AUTO_USER_PWD_KEY)) : null)
                    : oldPwdEditText.getText().toString().trim();
            // The new password is required in every case, plus the new name when one is required,
            // or the old password otherwise; any gap shows the empty-field toast and sends
            // nothing.
            if (TextUtils.isEmpty(password) || (nameRequired ? TextUtils.isEmpty(name) : TextUtils.isEmpty(oldPassword))) {
                d.showToast(api.getResourceText("ytsg_register_failed_empty"));
            } else {
                AccountRequests.modify(name, password, oldPassword, this);
            }
        }

        @Override
        public void onSuccess(Object result) {
            LoginDialog d = task.outer;
            // The answer is cast to LoginResult. A returned player is remembered and made current,
            // so the name shown on the next platform form is the new one.
            Player player = ((LoginResult) result).player;
            if (player != null) {
                AccountStore.getInstance(api.getContext()).saveLastUser(player.id, player.nickname);
                api.setCurrentPlayer(player);
            }
            // After a successful rename the generated pair is forgotten, so the platform form
            // stops prefilling it and the account is no longer treated as generated.
            if (nameRequired) {
                api.removeValue(AUTO_USER_NICKNAME_KEY);
                api.removeValue(AUTO_USER_PWD_KEY);
            }
            d.showToast(api.getResourceText("ytsg_modify_success"));
            // On success the overlay is removed and the field cleared; on failure the overlay
            // stays open for another try.
            d.rootLayout.removeView(d.overlayLayout);
            d.overlayLayout = null;
        }

        @Override
        public void onFailed(ServerError error) {
            task.outer.showToast(api.getResourceText("ytsg_modify_failed") + ", " + api.getErrorMessage(error));
        }
    }

    /**
     * Close button of the modify overlay, holding the exact overlay it was created for.
     */
    static final class ModifyAccountCloseListener implements View.OnClickListener {
        private final ModifyAccountTask task;
        private final RelativeLayout overlayLayout;

        ModifyAccountCloseListener(ModifyAccountTask task, RelativeLayout overlayLayout, DGCInternal api) {
            this.task = task;
            this.overlayLayout = overlayLayout;
        }

        @Override
        public void onClick(View view) {
            LoginDialog d = task.outer;
            d.rootLayout.removeView(overlayLayout);
            // Clears the field only if no newer overlay has replaced this one.
            if (d.overlayLayout == overlayLayout) {
                d.overlayLayout = null;
            }
        }
    }

    /**
     * Posted by showToast from other threads, so the toast is made on the main thread.
     */
    static final class ToastTask implements Runnable {
        private final LoginDialog dialog;
        private final String message;

        ToastTask(LoginDialog dialog, String message) {
            this.dialog = dialog;
            this.message = message;
        }

        @Override
        public void run() {
            Toast.makeText(dialog.api.getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /** Answer of a platform login (and the base of the other answers that hold a LoginResult). */
    static class PlatformLoginCallback implements ResponseListener {
        /**
         * Fields are final and shared with the subclasses, which differ only in what remember
         * stores.
         */
        final LoginDialog dialog;
        final DGCInternal api;
        final String account;
        final String password;

        PlatformLoginCallback(LoginDialog dialog, DGCInternal api, String account, String password) {
            this.dialog = dialog;
            this.api = api;
            this.account = account;
            this.password = password;
        }

        /** Stores what the show*Login methods read back. */
        void remember() {
            // Platform logins record type 1; subclasses override this to store more or different
            // values.
            api.setIntValue(LAST_LOGIN_TYPE_KEY, STEP_PLATFORM);
        }

        @Override
        public void onSuccess(Object answer) {
            LoginResult result = (LoginResult) answer;
            // The tokens are saved through saveAccessToken and also set on api directly, and both
            // happen before handleLoginResult, whose postLogin and stored-token login follow.
            api.saveAccessToken(result.accessToken, result.tokenSecret);
            api.setAccessToken(result.accessToken);
            api.setTokenSecret(result.tokenSecret);
            // remember runs before handleLoginResult, so the stored type and names are already
            // written even if the later steps fail.
            remember();
            dialog.handleLoginResult(result, null);
        }

        @Override
        public void onFailed(ServerError error) {
            dialog.showLoginError(LoginCompleteCallback.toApiError(error));
        }
    }

    /**
     * Registration answers are handled exactly like a platform login: the tokens are stored, type
     * 1 is recorded and the login completes.
     */
    static final class RegisterCallback extends PlatformLoginCallback {
        RegisterCallback(LoginDialog dialog, DGCInternal api, String account, String password) {
            super(dialog, api, account, password);
        }
    }

    /** Answer of a quick register: the generated account is kept for the next platform form. */
    static final class QuickRegisterCallback extends PlatformLoginCallback {
        /**
         * The account is read from the field at construction, so it must already hold the
         * generated name.
         */
        QuickRegisterCallback(LoginDialog dialog, DGCInternal api, String password) {
            // quickRegister has just written the generated account into the field.
            super(dialog, api, dialog.accountInput.getText().toString(), password);
        }

        @Override
        void remember() {
            super.remember();
            // Besides type 1, the generated name and the encrypted password are stored;
            // showPlatformLogin reads them back and shows them.
            api.setStringValue(AUTO_USER_NICKNAME_KEY, account);
            api.setStringValue(AUTO_USER_PWD_KEY, api.getCipher().encrypt(password));
        }
    }

    /** Answer of a Sina (3) or Renren (4) login. */
    static final class SocialLoginCallback extends PlatformLoginCallback {
        /**
         * Login type captured when the request is sent, 3 or 4, so a form switch before the answer
         * does not change what is stored.
         */
        private final int type;

        SocialLoginCallback(LoginDialog dialog, DGCInternal api, String account, String password) {
            super(dialog, api, account, password);
            this.type = dialog.loginType;
        }

        @Override
        void remember() {
            api.setIntValue(LAST_LOGIN_TYPE_KEY, type);
            // Any type other than Sina writes the Renren key. Unlike the base class this writes
            // the social type, not 1.
            api.setStringValue(type == STEP_SINA ? LAST_SINA_USER_KEY : LAST_RENREN_USER_KEY, account);
        }
    }

    /** Saved credentials: the stored token logs in; the "******" placeholder is never sent. */
    static final class SavedLoginTask implements Runnable {
        /**
         * account and password are not kept; only the dialog is.
         */
        private final LoginDialog dialog;

        SavedLoginTask(LoginDialog dialog, String account, String password) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            DGCInternal api = dialog.api;
            // The stored user info is the fallback player in case the login reports none.
            api.loginWithStoredToken(new LoginCompleteCallback(dialog, api, null, api.getUserInfo()));
        }
    }

    /** After post_login: the stored token makes the session online, then the game hears of the login. */
    static final class LoginCompleteCallback implements ResponseListener,
            LibraryImpl.LoginCallback {
        /**
         * Handles the postLogin answer and then the stored-token login. A single onFailed method
         * serves both interfaces, since they share its signature.
         */
        private final LoginDialog dialog;
        private final DGCInternal api;
        private final Player player;

        LoginCompleteCallback(LoginDialog dialog, DGCInternal api, HashMap<String, String> paramHashMap,
                              Player player) {
            this.dialog = dialog;
            this.api = api;
            this.player = player;
        }

        /**
         * Converts any server error for showLoginError. An ApiError passes through unchanged, null
         * becomes a default ApiError, and any other error is copied by code and message.
         */
        static ApiError toApiError(ServerError error) {
            if (error instanceof ApiError) {
                return (ApiError) error;
            }
            return error == null ? new ApiError() : new ApiError(error.code, error.message);
        }

        @Override
        public void onSuccess(Object result) {
            // postLogin succeeded, so the stored-token login runs next with this same object as
            // its callback.
            api.loginWithStoredToken(this);
        }

        @Override
        public void onSucceeded(Player loggedIn) {
            // The player from the login is preferred; the fallback given at construction is used
            // only when that is null.
            Player p = loggedIn != null ? loggedIn : player;
            AccountStore.getInstance(api.getContext()).saveLastUser(p.id, p.nickname);
            if (dialog.loginListener != null) {
                // usertype is the dialog's current loginType, for example "2" after the QQ page or
                // "1" after a platform login.
                dialog.loginListener.onLogin(p, api.getAppId(), String.valueOf(dialog.loginType),
                        api.getAccessToken());
            }
            // Dismissing ends the dialog on every success, whether or not a listener was set.
            dialog.dismiss();
        }

        /**
         * Any failure, of postLogin or of the token login, restores the form and shows the error
         * toast.
         */
        @Override
        public void onFailed(ServerError error) {
            dialog.showLoginError(toApiError(error));
        }
    }

    /**
     * Confirm button of the login-first tips, holding the exact overlay it removes.
     */
    static final class TipsConfirmListener implements View.OnClickListener {
        private final LoginDialog dialog;
        private final RelativeLayout tipsLayout;

        TipsConfirmListener(LoginDialog dialog, RelativeLayout tipsLayout) {
            this.dialog = dialog;
            this.tipsLayout = tipsLayout;
        }

        @Override
        public void onClick(View view) {
            dialog.rootLayout.removeView(tipsLayout);
            // Clears the field only if no newer overlay has replaced this one.
            if (dialog.overlayLayout == tipsLayout) {
                dialog.overlayLayout = null;
            }
        }
    }
}
