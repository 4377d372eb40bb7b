/*
 * Singleton core of an Android game-center SDK. It extends LibraryImpl, registers data types and
 * response parsers, reads manifest meta-data flags when initialised, and then serves the game's
 * calls for scores, leaderboards, social accounts, web views, updates and payments. Most public
 * calls do one of two things: launch DGCWebNav with a JSON initView built from a WebViewParams, or
 * send a RequestManager request whose numeric parser id matches one registered in registerTypes,
 * with the result going to a callback object. Calls made before leaderboards are synced or the
 * player is online are parked in PendingCalls under a method name with argument types. Payments
 * are written to the pay_records table and summed back per day and per month to enforce the caps
 * used by getPaymentButtons and the getRemaining methods.
 */
package com.talvetro.gc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.emagsoftware.gamebilling.api.GameInterface;

import com.talvetro.crypto.cipher.impl.ByteCipher;
import com.talvetro.crypto.cipher.impl.DeviceCipher;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.DGCDelegate;
import com.talvetro.gamecenter.DGCSettings;
import com.talvetro.gamecenter.PlayerList;
import com.talvetro.gamecenter.Score;
import com.talvetro.gamecenter.SinaPlayer;
import com.talvetro.gamecenter.SinaPlayerList;
import com.talvetro.gamecenter.bean.CheckpointAction;
import com.talvetro.gamecenter.bean.DataBean01;
import com.talvetro.gamecenter.bean.DataBean02;
import com.talvetro.gamecenter.bean.DataBean03;
import com.talvetro.gamecenter.bean.DataBean04;
import com.talvetro.gamecenter.bean.DataBean05;
import com.talvetro.gamecenter.bean.DataBean06;
import com.talvetro.gamecenter.bean.DataBean07;
import com.talvetro.gamecenter.bean.DataBean08;
import com.talvetro.gamecenter.bean.DataBean09;
import com.talvetro.gamecenter.bean.DataBean10;
import com.talvetro.gamecenter.bean.DataBean11;
import com.talvetro.gamecenter.bean.DataBean12;
import com.talvetro.gamecenter.bean.DataBean13;
import com.talvetro.gamecenter.bean.DataBean14;
import com.talvetro.gamecenter.bean.DataBean15;
import com.talvetro.gamecenter.bean.LeaderboardInfo;
import com.talvetro.gamecenter.bean.OrderInfo;
import com.talvetro.gamecenter.bean.PackageList;
import com.talvetro.gamecenter.bean.PayChannel;
import com.talvetro.gamecenter.bean.ProductInfo;
import com.talvetro.gamecenter.bean.ScoreRecord;
import com.talvetro.gamecenter.checkpoint.CheckpointManager;
import com.talvetro.gamecenter.config.SdkConfig;
import com.talvetro.gamecenter.payment.CustomProduct;
import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.payment.PaymentDelegate;
import com.talvetro.gamecenter.resource.Ads;
import com.talvetro.gamecenter.resource.FetionAccount;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.Product;
import com.talvetro.gamecenter.resource.QqAccount;
import com.talvetro.gamecenter.resource.SinaAccount;
import com.talvetro.gamecenter.resource.UpdateInfo;
import com.talvetro.gamecenter.ui.ChargeDialog;
import com.talvetro.gamecenter.ui.DGCWebNav;
import com.talvetro.gamecenter.ui.PurchageActivity;
import com.talvetro.gamecenter.ui.RatingDialog;
import com.talvetro.gamecenter.ui.ResourcePaths;
import com.talvetro.gamecenter.ui.SkynetAboutActivity;
import com.talvetro.gamecenter.ui.SkynetExitActivity;
import com.talvetro.gamecenter.ui.SkynetFeedbackActivity;
import com.talvetro.gamecenter.ui.SkynetGuideActivity;
import com.talvetro.gamecenter.ui.SkynetProductActivity;
import com.talvetro.gamecenter.util.LogUtil;
import com.talvetro.gamecenter.util.SerializationUtil;
import com.talvetro.gc.local.LocalModel;
import com.talvetro.gc.local.LocalScoreStore;
import com.talvetro.gc.property.Property;
import com.talvetro.lib.auth.AuthModule;
import com.talvetro.lib.auth.token.AccessToken;
import com.talvetro.lib.core.CoreModule;
import com.talvetro.lib.internal.LibraryImpl;
import com.talvetro.lib.internal.RequestManager;
import com.talvetro.lib.internal.ResponseListener;
import com.talvetro.lib.internal.ServerError;
import com.talvetro.lib.internal.Transmitter;
import com.talvetro.lib.net.HttpRequest;
import com.talvetro.lib.net.NetModule;
import com.talvetro.lib.parse.ParserRegistry;
import com.talvetro.lib.util.DataUtil;
import com.talvetro.lib.util.DeviceUtil;
import com.talvetro.lib.util.KeyCipher;
import com.talvetro.lib.util.StringCipher;
import com.talvetro.oauth.core.ConsumerCredentials;
import com.talvetro.stats.StatsAgent;
import com.talvetro.update.task.UpdateCheckThread;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; the static fields hold shared configuration and the instance fields hold
 * the state of one SDK session, filled mostly by init and onInit.
 */
public final class DGCInternal extends LibraryImpl {
    private static final String EMPTY = "";
    /**
     * Created lazily by getInstance under the lock monitor; every static helper that uses it, such
     * as showToastStatic, needs getInstance to have run first.
     */
    private static DGCInternal instance;
    private static String cachedSecret = "";
    /**
     * Numeric carrier and retry constants are kept as given; getCarrierType returns the three
     * carrier values, and getPaymentButtons compares against the same literals 512 and 515.
     */
    private static int loginRequestCode = 136;
    private static int maxRetryCount = 10;
    private static int carrierChinaMobile = 512;
    private static int carrierChinaUnicom = 513;
    private static int carrierChinaTelecom = 515;
    private static String companyName = "Example Company";
    /**
     * Zero-length array used only as the monitor object for the double-checked creation in
     * getInstance.
     */
    private static byte[] lock = new byte[0];
    /**
     * Static switch read by getPaymentButtons and the getRemaining methods; when true the daily
     * and monthly caps drop to the small values (for example 0.03 and 0.05) instead of 100/50 and
     * 300.
     */
    private static boolean lowThreshold = false;
    /**
     * Evaluated once at class load from the external storage path; handleUpdate stores downloaded
     * and partial (.tmp) update files here and onInit creates the directory.
     */
    public static final String UPDATE_DIR = Environment.getExternalStorageDirectory()+"/.skynet/update/";
    private static final String TAG = "DGCInternal";
    
    /**
     * Private app file that saveProperties reads lazily and rewrites after every merge.
     */
    private static final String devPropertiesFile = "dev_properties";
    
    private static String cachedValue = "";
    public static int pushCounter = 0;
    
    
    /**
     * Callback for requestWithParams; onSuccess receives the response as JSON text and onError a
     * message string.
     */
    public static abstract interface RequestCallback {
        
        public abstract void onSuccess(String jsonData);
        
        public abstract void onError(String info);
        
    }

    /**
     * Describes the first view DGCWebNav should show: path and viewName pick the page and params
     * become its JSON arguments; it is serialisable so it can travel in a Bundle.
     */
    public static final class WebViewParams implements Serializable {
    	
        private static final long serialVersionUID = 6500788168422580804L;
        public String path;
        public String viewName;
        public HashMap<String, Object> params;

    }

    /**
     * Encrypted device id built by getDeviceId on first use and then reused for the life of the
     * instance.
     */
    private String cachedDeviceId;
    private boolean initialized;
    private DGCSettings settings;
    private boolean integralEnabled;
    private boolean activitiesEnabled;
    private boolean promotionEnabled;
    private boolean showTimerUi;
    private boolean achievementsEnabled;
    private boolean highScoresEnabled;
    /**
     * The enable flags are filled from manifest meta-data in onInit and loadSettings; each
     * defaults to true on an empty value except showTimerUi, which defaults to false.
     */
    private boolean useDefaultWaps;
    private DGC.ExitCallback exitCallback;
    private CheckpointManager checkpointManager;
    private String chargeXml;
    private WorkerThread worker;
    private UpdateCheckThread updateChecker;
    /**
     * Per-player developer properties, keyed by player id and holding URL-encoded key/value pairs;
     * saveProperties loads it from devPropertiesFile only while it is empty.
     */
    private HashMap<String, HashMap<String, String>> devProperties = new HashMap<String, HashMap<String, String>>();

    /**
     * Sent to the web view by buildInitJson; when it is 0 the integralState sent is forced to
     * false whatever integralEnabled says.
     */
    int integralType;
    boolean sinaLoggedIn;
    /**
     * Created in the constructor when a context is given, or in onInit otherwise; loadDrawable and
     * getResourceText dereference it without a null check.
     */
    ResourceCache cache;
    DGCDelegate delegate;

    /**
     * Redeem dialog shown by showRedeemDialog; kept in a package-visible field so code outside
     * that method can reach it and its buttons.
     */
    AlertDialog alertDialog;
    LeaderboardStore.Listener loginListener = new LoginSyncListener(this);
	final LeaderboardStore localStore = LeaderboardStore.getInstance();

	/**
	 * Maps a leaderboard name to its server id; lookupBoardId and lookupOnlineBoardId read it and
	 * return null until putProperty has stored an entry.
	 */
	private HashMap<String, String> properties = new HashMap<String, String>();

	private BroadcastReceiver mediaReceiver = null;
    
	/**
	 * Intent action broadcast by sendSwitchAccountBroadcast; receivers must register for this
	 * exact string.
	 */
	private static String switchAccountAction = "switch_account_finished";

    /**
     * Private so instances only come from getInstance; the worker thread is started here, so it
     * runs from the first getInstance call until stopWorker quits it.
     */
    private DGCInternal(Context context) {
    	super(context);
        if (context != null) {
            // Uses the application context so the cache does not hold on to an Activity passed in
            // by the caller.
            this.cache = new ResourceCache(context.getApplicationContext());
        }
        this.worker = new WorkerThread();
        this.worker.start();
    }

    public static DGCInternal getInstance() {
        return getInstance(null);
    }

    /**
     * Only the context of the call that creates the instance is used; later contexts are ignored.
     * A first call with a null context builds an instance with no cache until onInit makes one.
     */
    public static DGCInternal getInstance(Context context) {
        if (instance == null)
            synchronized (lock) {
                if (instance == null)
                    instance = new DGCInternal(context);
            }
        return instance;
    }

	/**
	 * Runs after the base registration. Each Property subclass is registered so the type is known
	 * before data is parsed, and each ParserRegistry entry ties a numeric response type to a
	 * parser class; those numbers are the parser ids passed to RequestManager.request elsewhere
	 * here, such as 137 for leaderboard pages, 9 for rankings, 7 for a player score, 60 for player
	 * lists, 214 for follow lists and 216 for the package list parsed in isPListInstalled.
	 */
	@Override protected final void registerTypes() {
		super.registerTypes();
		Property.registerSubclass(DataBean01.getPropertyClass());
		Property.registerSubclass(LeaderboardInfo.getPropertyClass());
		Property.registerSubclass(DataBean02.getPropertyClass());
		Property.registerSubclass(Score.getResourceClass());
		Property.registerSubclass(ScoreRecord.getPropertyClass());
		Property.registerSubclass(Item.getPropertyClass());
		Property.registerSubclass(Product.getPropertyClass());
		Property.registerSubclass(DataBean03.getPropertyClass());
		Property.registerSubclass(DataBean04.getPropertyClass());
		Property.registerSubclass(LocalModel.getPropertyClass());
		Property.registerSubclass(DataBean05.getPropertyClass());
		Property.registerSubclass(DataBean06.getPropertyClass());
		Property.registerSubclass(DataBean07.getPropertyClass());
		Property.registerSubclass(PlayerList.getResourceClass());
		Property.registerSubclass(CustomProduct.getPropertyClass());
		Property.registerSubclass(ProductInfo.getPropertyClass());
		Property.registerSubclass(CheckpointAction.getPropertyClass());
		Property.registerSubclass(OrderInfo.getPropertyClass());
		Property.registerSubclass(DataBean08.getPropertyClass());
		Property.registerSubclass(DataBean09.getPropertyClass());
		Property.registerSubclass(DataBean10.getPropertyClass());
		Property.registerSubclass(DataBean11.getPropertyClass());
		Property.registerSubclass(DataBean12.getPropertyClass());
		Property.registerSubclass(PayChannel.getPropertyClass());
		Property.registerSubclass(PackageList.Entry.getPropertyClass());
		Property.registerSubclass(PackageList.getPropertyClass());
		ParserRegistry.register(1, com.talvetro.gc.parser.Parser1.class);
		ParserRegistry.register(7, com.talvetro.gc.parser.PlayerScoreParser.class);
		ParserRegistry.register(9, com.talvetro.gc.parser.RankListParser.class);
		ParserRegistry.register(10, com.talvetro.gc.parser.Parser10.class);
		ParserRegistry.register(11, com.talvetro.gc.parser.Parser11.class);
		ParserRegistry.register(19, com.talvetro.gc.parser.Parser19.class);
		ParserRegistry.register(20, com.talvetro.gc.parser.Parser20.class);
		ParserRegistry.register(13, com.talvetro.gc.parser.Parser13.class);
		ParserRegistry.register(14, com.talvetro.gc.parser.Parser14.class);
		ParserRegistry.register(115, com.talvetro.gc.parser.Parser115.class);
		ParserRegistry.register(117, com.talvetro.gc.parser.Parser117.class);
		ParserRegistry.register(118, com.talvetro.gc.parser.Parser118.class);
		ParserRegistry.register(121, com.talvetro.gc.parser.Parser121.class);
		ParserRegistry.register(130, com.talvetro.gc.parser.Parser130.class);
		ParserRegistry.register(131, com.talvetro.gc.parser.Parser131.class);
		ParserRegistry.register(133, com.talvetro.gc.parser.Parser133.class);
		ParserRegistry.register(134, com.talvetro.gc.parser.Parser134.class);
		ParserRegistry.register(137, com.talvetro.gc.parser.RankListPageParser.class);
		ParserRegistry.register(211, com.talvetro.gc.parser.Parser211.class);
		ParserRegistry.register(210, com.talvetro.gc.parser.Parser210.class);
		Property.registerSubclass(SinaPlayer.getResourceClass());
		Property.registerSubclass(SinaPlayerList.getResourceClass());
		ParserRegistry.register(60, com.talvetro.gc.parser.PlayerListParser.class);
		ParserRegistry.register(203, com.talvetro.gc.parser.Parser203.class);
		ParserRegistry.register(204, com.talvetro.gc.parser.Parser204.class);
		ParserRegistry.register(205, com.talvetro.gc.parser.Parser205.class);
		ParserRegistry.register(206, com.talvetro.gc.parser.Parser206.class);
		ParserRegistry.register(207, com.talvetro.gc.parser.Parser207.class);
		ParserRegistry.register(208, com.talvetro.gc.parser.Parser208.class);
		Property.registerSubclass(DataBean13.getPropertyClass());
		Property.registerSubclass(DataBean14.getPropertyClass());
		Property.registerSubclass(DataBean15.getPropertyClass());
		ParserRegistry.register(200, com.talvetro.gc.parser.Parser200.class);
		ParserRegistry.register(201, com.talvetro.gc.parser.Parser201.class);
		ParserRegistry.register(202, com.talvetro.gc.parser.Parser202.class);
		ParserRegistry.register(212, com.talvetro.gc.parser.Parser212.class);
		ParserRegistry.register(213, com.talvetro.gc.parser.Parser213.class);
        ParserRegistry.register(138, com.talvetro.gc.parser.Parser138.class);
        ParserRegistry.register(214, com.talvetro.gc.parser.SinaFollowListParser.class);
        ParserRegistry.register(215, com.talvetro.gc.parser.Parser215.class);
        ParserRegistry.register(216, com.talvetro.gc.parser.PackageListParser.class);
	}

    /**
     * Appends one row per payment with the date as yyyy-MM-dd text, the method code and the
     * amount; getPaidToday and getPaidThisMonth sum these rows. Any database error is logged and
     * the payment is not recorded.
     */
    public final void recordPayment(int paymentMethod, double paidAmount) {
        Context context = getContext();
        if (context == null) {
        	Log.e(TAG, "process was killed, ignoring inserting pay record");
        	return;
        }

        // The date string format must stay in step with the queries: getPaidToday matches it
        // exactly and getPaidThisMonth matches its first seven characters plus a wildcard.
        try {
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
            DatabaseHelper.openWritable(context).execSQL("INSERT INTO pay_records(_date, _method, _amount_paid) VALUES(?, ?, ?)", new Object[] { today, Integer.valueOf(paymentMethod), Double.valueOf(paidAmount) });
            if (SdkConfig.DEBUG)
            	Log.i(TAG, "insertOnePayRecord success");
        } catch (Exception e) {
        	Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Sums the amounts recorded today for one payment method. It returns 0 when there is no
     * context, no row, an unreadable value or any database error, so callers treat unknown as
     * nothing spent.
     */
    public final double getPaidToday(int paymentMethod) {
        Context context = getContext();
        if (context == null) {
        	Log.e(TAG, "process was killed, ignoring inserting pay record");
        	return 0.0D;
        }

        Cursor cursor = null;
        double paid = 0.0D;
        try {
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
            // Without a wildcard, LIKE here compares against the full yyyy-MM-dd text that
            // recordPayment wrote, so only rows from the current day and the given method are
            // summed.
            cursor = DatabaseHelper.openWritable(context).rawQuery("SELECT SUM(_amount_paid) FROM pay_records WHERE _date LIKE ? AND _method = ?", new String[] { today, String.valueOf(paymentMethod) });
            if (cursor != null) {
                // An aggregate SUM without GROUP BY yields one row; its value is NULL when nothing
                // matches, and the inner catch maps a failed read to 0.
                if (!cursor.moveToNext())
                    paid = 0.0D;
                else
                    try {
                        paid = cursor.getDouble(0);
                    } catch (Exception e) {
                        paid = 0.0D;
                    }
                cursor.close();
            }
            if (SdkConfig.DEBUG)
                Log.i(TAG, "getPaidToday success");
        } catch (Exception e) {
        	Log.e(TAG, e.getMessage());
        }
        return paid;
    }

    /**
     * Same as getPaidToday but over the current month. The pattern is the yyyy-MM text plus a
     * percent sign, so every row whose date begins with this year and month is summed.
     */
    public final double getPaidThisMonth(int paymentMethod) {
        Context context = getContext();
        if (context == null) {
        	Log.e(TAG, "process was killed, ignoring inserting pay record");
        	return 0.0D;
        }

        Cursor cursor = null;
        double paid = 0.0D;
        try {
        	String thisMonth = new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(new Date());

            cursor = DatabaseHelper.openWritable(context).rawQuery("SELECT SUM(_amount_paid) FROM pay_records WHERE _date LIKE ? AND _method = ?", new String[] { thisMonth + "%", String.valueOf(paymentMethod) });
            if (cursor != null) {
                if (!cursor.moveToNext())
                    paid = 0.0D;
                else
                    try {
                        paid = cursor.getDouble(0);
                    } catch (Exception e) {
                        paid = 0.0D;
                    }
                cursor.close();
            }
            if (SdkConfig.DEBUG)
                Log.i(TAG, "getPaidForCurrentMonth success");
        } catch (Exception e) {
        	Log.e(TAG, e.getMessage());
        }
        return paid;
    }

	/**
	 * Probes the API host with a blocking version check when shouldCheckDomain allows it, and
	 * switches domain through ServiceHelper only on a network error or timeout. Other server
	 * errors mean the host answered, so the domain is kept.
	 */
	void checkDomain() {
		if (shouldCheckDomain()) {
			if (SdkConfig.DEBUG)
				Log.i(TAG, "check domain start...");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("game_uri", getAppPackageName());
			params.put("internal_version", "");
			params.put("channel_id", "");

			RequestManager.Builder builder = new RequestManager.Builder();
			builder.setMethod("GET");
			builder.setUrl(RequestManager.Builder.buildUrl("version/checkupdate", 256));
			builder.setFlags(256);
			builder.setParams(params);
			builder.setAuthorizer(this);
			builder.setHeaderProvider(this);
			builder.setErrorHandler(this);

			HttpRequest request = builder.build().createRequest(RequestManager.getDefaultConfig());
			Transmitter transmitter = new Transmitter(request);
			// send blocks the calling thread until the request finishes, so this method must not
			// run on the UI thread.
			Object result = transmitter.send(101);
			if (result instanceof ServerError) {
				ServerError errorInfo = (ServerError)result;
				// Checked again after the blocking send, so the switch only happens if a domain
				// check is still wanted once the round trip ends.
				if (shouldCheckDomain()) {
					if (errorInfo == Transmitter.NETWORK_ERROR || errorInfo == Transmitter.TIMEOUT) {
						if (SdkConfig.DEBUG)
							Log.e(TAG, "check domain end, domain not ok, info[" + errorInfo.toString() + "]");
						ServiceHelper.switchDomain();
					}
				}
			}
			else if (SdkConfig.DEBUG) {
				Log.i(TAG, "check domain end, domain ok.");
			}
		}
	}

	/**
	 * Runs in a fixed order: manifest check (throws if DGCWebNav is not declared), device cipher,
	 * meta-data flags, resource paths and directories, checkpoint manager, resource cache, service
	 * and modules, startup thread, daily update check, locale receiver, then initialized is set
	 * and a product sync is scheduled.
	 */
	@Override protected final void onInit(Context context) {
		if (!checkManifest(context)) {
			throw new RuntimeException("Please check your AndroidManifest.xml!");
		}
		if (deviceCipher == null) {
			deviceCipher = new DeviceCipher(context);
		}
		// For each flag an empty meta-data value means enabled; any other text goes through
		// Boolean.parseBoolean, so only "true" in any case gives true and, for example, "yes"
		// gives false.
		String integralState = getMetaData("integralState");
		if ("".equals(integralState)) {
			integralEnabled = true;
		} else {
			integralEnabled = Boolean.parseBoolean(integralState);
		}

		String useDW = getMetaData("use_default_waps");
		if ("".equals(useDW)) {
			useDefaultWaps = true;
		} else {
			useDefaultWaps = Boolean.parseBoolean(useDW);
		}

		String activitiesState = getMetaData("activitiesState");
		if ("".equals(activitiesState)) {
			activitiesEnabled = true;
		} else {
			activitiesEnabled = Boolean.parseBoolean(activitiesState);
		}

		String promotionState = getMetaData("promotionState");
		if ("".equals(promotionState)) {
			promotionEnabled = true;
		} else {
			promotionEnabled = Boolean.parseBoolean(promotionState);
		}

		String achievementsState = getMetaData("achievementsState");
		if ("".equals(achievementsState)) {
			achievementsEnabled = true;
		} else {
			achievementsEnabled = Boolean.parseBoolean(achievementsState);
		}

		String highScoresState = getMetaData("highScoresState");
		if ("".equals(highScoresState)) {
			highScoresEnabled = true;
		} else {
			highScoresEnabled = Boolean.parseBoolean(highScoresState);
		}
		// Unlike the flags above, TextUtils.isEmpty also treats null as empty, and the default
		// here is false.
		String showTimerState = getMetaData("show_timer_ui");
		if (TextUtils.isEmpty(showTimerState)) {
			showTimerUi = false;
		} else {
			showTimerUi = Boolean.parseBoolean(showTimerState);
		}
		Log.i("SDKINFO", "version:" + SdkConfig.BUILD_VERSION + "|uuid:" + getDeviceUuid() + "|packagename:" + context.getPackageName());

		ResourcePaths.init(context);
		ResourcePaths.ensureDirectories();

		File updateFolder = new File(UPDATE_DIR);
		if (!updateFolder.exists())
			updateFolder.mkdirs();

		this.checkpointManager = CheckpointManager.getInstance();

		// A stored resource version from another SDK line is dropped, so getResourceVersion falls
		// back to SdkConfig.BASE_VERSION.
		if (!getResourceVersion().startsWith("1.5.1")) {
			removePreference("res_version");
		}

		// The constructor only made a cache when it had a context; one is needed before its
		// resource directory is set and it is prepared and preloaded.
		if (this.cache == null) {
			this.cache = new ResourceCache(context);
		}
		this.cache.setResourceDir(ResourcePaths.getResourceDir());

		this.cache.prepare();
		this.cache.preload();

		BackgroundService.init(context);

		NetModule.init(this, SdkConfig.DEBUG);
		AuthModule.init(this, SdkConfig.DEBUG);
		CoreModule.init(this, SdkConfig.DEBUG);

		new StartupThread(this).start();

		// The stored timestamp is compared with now in milliseconds; the -1 case is handled as no
		// check ever recorded. For example, a delta of 90,000,000 ms exceeds the 86,400,000 ms in
		// a day and starts the checker.
		long updateTime = getLongPreference("key_update_version");
		long currentTime = System.currentTimeMillis();
		long delta = currentTime - updateTime;
		// check for a new version at most once a day
		if ((updateTime == -1L) || (delta >= 24L * 3600L * 1000L)) {
			this.updateChecker = new UpdateCheckThread("updateVersion", getCurrentActivity());
			this.updateChecker.start();
		}

		IntentFilter filter = new IntentFilter("android.intent.action.LOCALE_CHANGED");
		context.registerReceiver(new LocaleChangeReceiver(this), filter);

		// Set only after everything above succeeded; isVirtualMoneyDisabled returns false while
		// this is still false.
		initialized = true;

		PendingCalls.getInstance().schedule("syncProducts");
	}

	public final boolean isInitialized() {
		return initialized;
	}

	/**
	 * Repeats the meta-data flag parsing of onInit without the rest of the start-up work, with the
	 * same defaults.
	 */
	private void loadSettings(Context context) {
		if (deviceCipher == null) {
			deviceCipher = new DeviceCipher(context);
		}
		String integralState = getMetaData("integralState");
		if ("".equals(integralState)) {
			integralEnabled = true;
		} else {
			integralEnabled = Boolean.parseBoolean(integralState);
		}

		String useDW = getMetaData("use_default_waps");
		if ("".equals(useDW)) {
			useDefaultWaps = true;
		} else {
			useDefaultWaps = Boolean.parseBoolean(useDW);
		}

		String activitiesState = getMetaData("activitiesState");
		if ("".equals(activitiesState)) {
			activitiesEnabled = true;
		} else {
			activitiesEnabled = Boolean.parseBoolean(activitiesState);
		}

		String promotionState = getMetaData("promotionState");
		if ("".equals(promotionState)) {
			promotionEnabled = true;
		} else {
			promotionEnabled = Boolean.parseBoolean(promotionState);
		}

		String achievementsState = getMetaData("achievementsState");
		if ("".equals(achievementsState)) {
			achievementsEnabled = true;
		} else {
			achievementsEnabled = Boolean.parseBoolean(achievementsState);
		}

		String highScoresState = getMetaData("highScoresState");
		if ("".equals(highScoresState)) {
			highScoresEnabled = true;
		} else {
			highScoresEnabled = Boolean.parseBoolean(highScoresState);
		}

		String showTimerState = getMetaData("show_timer_ui");
		if (TextUtils.isEmpty(showTimerState)) {
			showTimerUi = false;
		} else {
			showTimerUi = Boolean.parseBoolean(showTimerState);
		}
	}

	private boolean isShowTimerUi() {
		return showTimerUi;
	}

	@Override protected final String getResourceHost() {
		return SdkConfig.RESOURCE_HOST;
	}

	/**
	 * Reads the serialised Ads object from private app storage; any failure, including a missing
	 * file or a class mismatch, gives null, and the stream is closed either way.
	 */
	private static Ads readAds(Context context) {
		FileInputStream fis = null;
		try {
			fis = context.openFileInput("ad_support");
			return (Ads)SerializationUtil.readObject(fis);
		} catch (Exception e) {
			return null;
		} finally {
			if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {
				}
		}
	}

	/**
	 * Returns -1 when no ads file can be read, otherwise the timestamp stored in it.
	 */
	@Override protected final long getAdsTimestamp() {
		Context context = getContext();
		Ads ads = readAds(context);
		long timestamp = -1L;

		if (ads != null)
			timestamp = ads.timestamp;
		return timestamp;
	}

    /**
     * The stored res_version wins when it is non-empty; otherwise the base version compiled into
     * SdkConfig is reported.
     */
    @Override public final String getResourceVersion() {
        String version = getPreference("res_version");
        if (TextUtils.isEmpty(version))
            version = SdkConfig.BASE_VERSION;
        return version;
    }

    /**
     * Stores the delegate and settings before initLibrary so code reached from it sees them. It
     * then starts statistics, makes sure the p_list_chooser preference exists (empty if new),
     * requests the package list and starts the background service. The settings object must not be
     * null, since its key and secret are read at once.
     */
    public final void init(Activity activity, DGCSettings settings, DGCDelegate delegate, boolean allowSync) {
        Context context = activity.getApplicationContext();
        this.delegate = delegate;
        this.settings = settings;
        
        initLibrary(activity, new ConsumerCredentials(settings.key, settings.secret), new InitCallback(this), allowSync);
        StatsAgent.configure(true, SdkConfig.BUILD_VERSION + "_");
        StatsAgent.onStart(context, settings.key, getChannelId());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        if(!sp.contains("p_list_chooser")) {
        	sp.edit().putString("p_list_chooser", "").commit();
        }
        RequestManager.request("GET", "", null, 0, -1, new PackageListCallback(this, sp));
        BackgroundService.start();
    }

    /**
     * Decodes the package list held in p_list_chooser and reports whether any listed package is
     * installed. The stored value must hold at least ten characters, since the substring calls run
     * before the try block. Any decode or parse failure, or a null result, returns true; an empty
     * or missing entry list returns false.
     */
    private boolean isPListInstalled() {
        String encodedData = null;
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
    	String chooser = sp.getString("p_list_chooser", null);
    	// first two chars select the decoding, the next eight are the key
    	String algoNumber = chooser.substring(0, 2);
    	String keyData = chooser.substring(2, 10);
    	String algoToken = chooser.substring(10);
    	
    	PackageList response = null;
		try {
			// Only the selectors "01" and "02" set encodedData; any other selector leaves it null
			// and the parse below is then attempted on null.
			if (algoNumber.equals("01")) {
				encodedData = new KeyCipher(keyData).decrypt(algoToken);
			} else if (algoNumber.equals("02")){
				encodedData = StringCipher.decrypt(keyData, algoToken);
			} 
			response = (PackageList)ParserRegistry.parse(216, encodedData).getResult();
		} catch (Exception e) {
			if(SdkConfig.DEBUG) {
				e.printStackTrace();
			}
			Log.e(TAG, "Please do not do stupid thing, boy(p_list)");
			return true;
		}
		if(response == null) {
			Log.e(TAG, "Please do not do stupid thing, boy(p_list1)");
			return true;
		}
		List<PackageList.Entry> me = response.entries;
		if(me != null && me.size() != 0) {
			boolean bool = false;
			List<PackageInfo> li = getContext().getPackageManager().getInstalledPackages(0);
			// The labelled break stops both loops at the first installed package that appears in
			// the list, so the result is true as soon as one match is found.
			outer: for (PackageList.Entry m : me) {
				for (PackageInfo pn : li) {
					if (pn.packageName.equals(m.packageName)) {
						if(SdkConfig.DEBUG) {
							Log.e(TAG, "p_list exists..." + pn);
						}
						bool = true;
						break outer;
					}
				}
			}
			if(SdkConfig.DEBUG) {
				Log.e(TAG, "p_list exists " + bool);
			}
			return bool;
		} else {
			if(SdkConfig.DEBUG) {
				Log.e(TAG, "p_list size=0 exists false");
			}
			return false;
		}
    }
    
    /**
     * Same preference set-up and package-list request as in init, without the rest of
     * initialisation.
     */
    private void fetchPListConfig() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		if(!sp.contains("p_list_chooser")) {
			sp.edit().putString("p_list_chooser", "").commit();
		}
		RequestManager.request("GET", "", null, 0, -1, new PackageListCallback(this, sp));
    }
    
    /**
     * Convenience form that always passes true for allowSync.
     */
    public final void init(Activity activity, DGCSettings settings, DGCDelegate delegate) {
        init(activity, settings, delegate, true);
    }

    public final void sendSwitchAccountBroadcast(String loginState, boolean loginSuc) {
        Intent intent = new Intent(switchAccountAction);
        intent.putExtra("loginState", loginState);
        intent.putExtra("loginSuc", loginSuc);
        getContext().sendBroadcast(intent);
    }

    /**
     * Stops the worker thread started in the constructor; the field is not recreated, so the
     * worker stays stopped for the rest of the process.
     */
    public final void stopWorker() {
        this.worker.quit();
    }

    /**
     * Reads the first row of the tokens table and decrypts both columns with the library cipher.
     * It returns null when the table is empty or a SQLiteException occurs, which
     * loginWithStoredToken and loginSina treat as no saved login.
     */
    @Override protected final AccessToken loadAccessToken() {
        try {
            Context context = getContext();

            Cursor cursor = DatabaseHelper.openReadable(context).rawQuery("SELECT * FROM tokens", null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    String token = cursor.getString(cursor.getColumnIndexOrThrow("access_token"));
                    String secret = cursor.getString(cursor.getColumnIndexOrThrow("token_secret"));
                    cursor.close();
                    return new AccessToken(getCipher().decrypt(token), getCipher().decrypt(secret));
                }
                cursor.close();
            }
        } catch (SQLiteException e) {
        }
        return null;
    }

    /**
     * Deleting before inserting keeps at most one token pair in the table, which is what
     * loadAccessToken's read of the first row relies on. Both values are stored encrypted with the
     * same cipher loadAccessToken uses to decrypt.
     */
    @Override public final void saveAccessToken(String token, String secret) {
        try {
            Context context = getContext();

            SQLiteDatabase db = DatabaseHelper.openWritable(context);

            String encToken = getCipher().encrypt(token);
            String encSecret = getCipher().encrypt(secret);

            db.execSQL("DELETE FROM tokens");
            db.execSQL("INSERT INTO tokens VALUES(?, ?)", new Object[] { encToken, encSecret });
        } catch (SQLiteException e) {
        	if (SdkConfig.DEBUG)
        		e.printStackTrace();
        }
    }

    @Override protected final void onUpdateAvailable(UpdateInfo updateInfo) {
    	handleUpdate(updateInfo);
    }

    /**
     * Acts only on URLs that URLUtil.isHttpUrl accepts. The file name is the text after the last
     * slash, so a URL ending in "/pkg/game.apk" maps to UPDATE_DIR + "game.apk", with
     * "game.apk.tmp" for a partial download. A finished file goes straight to the install dialog;
     * on wifi, an auto-download flag or an existing partial file starts a background download;
     * otherwise the user is asked.
     */
    private void handleUpdate(UpdateInfo updateInfo) {
        String url = updateInfo.url;
        if (URLUtil.isHttpUrl(url)) {
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            String filPath = UPDATE_DIR + fileName;
            String tmpFilePath = filPath + ".tmp";
            boolean updateFileExists = new File(filPath).exists();
            boolean tmpFileExists = new File(tmpFilePath).exists();
            if (updateFileExists) {
                showInstallDialog(updateInfo, filPath);
            } else if (("wifi".equals(DeviceUtil.getNetworkType(getContext()))) && ((updateInfo.autoDownload) || (tmpFileExists)))
                new UpdateDownloadThread(this, getCurrentActivity(), url, false, updateInfo).start();
            else
                showUpdateDialog(updateInfo);
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. A forced update offers exit
     * instead of cancel. When the server message is blank, the text is assembled from resource
     * strings, the version and getUpdateSize.
     */
    private void showUpdateDialog(UpdateInfo updateInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        builder.setCancelable(false);
        builder.setTitle(getResourceText("TIPS"));
        if ((updateInfo.message == null) || (updateInfo.message.trim().equals("")))
            builder.setMessage(getResourceText("HAS_NEW_VERSION") + updateInfo.version + getResourceText("DOWNLOAD_AVAILABLE") + getUpdateSize() + getResourceText("DOWNLOAD_NEW_VERSION_CONFIRM"));
        else {
            builder.setMessage(updateInfo.message);
        }
        builder.setPositiveButton(getResourceText("DOWNLOAD"), new DownloadClickListener(this, updateInfo));
        if (updateInfo.forced)
            builder.setNegativeButton(getResourceText("EXIT"), new ExitClickListener(this));
        else {
            builder.setNegativeButton(getResourceText("CANCEL"), null);
        }
        // show throws BadTokenException when the current activity is no longer valid; the dialog
        // is then skipped silently.
        try {
            builder.show();
        }
        catch (WindowManager.BadTokenException e) {
        }
    }

    /**
     * Offers to install an already downloaded file. The negative button reads exit for a forced
     * update and cancel otherwise, and any failure to show the dialog is swallowed.
     */
    void showInstallDialog(final UpdateInfo updateInfo, final String filPath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        builder.setCancelable(false);
        builder.setTitle(getResourceText("TIPS"));
        builder.setMessage(getResourceText("install_tips"));
        builder.setPositiveButton(getResourceText("action_install"), new InstallClickListener(this, filPath));
        builder.setNegativeButton(updateInfo.forced ? getResourceText("EXIT") : getResourceText("CANCEL"), new InstallCancelListener(this, updateInfo));
        try {
            builder.show();
        } catch (Exception e) {
        	if (SdkConfig.DEBUG)
        		e.printStackTrace();
        }
    }

    @Override protected final void onUpdateRequired(UpdateInfo updateInfo) {
    	handleUpdate(updateInfo);
    }

    /**
     * False when no update check was started in onInit, for example because one already ran within
     * the last day.
     */
    public final boolean isUpdateRunning() {
        return this.updateChecker != null ? this.updateChecker.isRunning() : false;
    }

    public final ResourceCache getCache() {
        return this.cache;
    }

    public final String getChannel() {
        return getChannelId();
    }

    public final DGCDelegate getDelegate() {
        return this.delegate;
    }

    /**
     * Returns false when the package info cannot be read or a required activity or permission is
     * missing. The code reads info.activities and info.requestedPermissions, so the flags passed
     * to getPackageInfo must request both or those arrays come back null.
     */
    private boolean checkManifest(Context context) {
        PackageManager pm = context.getPackageManager();

        String pkName = getAppPackageName();
        try {
            PackageInfo info = pm.getPackageInfo(pkName, 4101);

            String[] activities = { "com.talvetro.gamecenter.ui.DGCWebNav" };

            boolean found;
            ActivityInfo[] contains = info.activities;
            // Each required activity name must equal an entry in the manifest exactly; the first
            // one missing is logged and ends the check with false.
            for (String act : activities) {
                found = false;
                ActivityInfo neededActInfo = null;

                if ((contains != null) && (contains.length > 0)) {
                    for (ActivityInfo actInfo : contains) {
                        if (!act.equals(actInfo.name))
                            continue;
                        neededActInfo = actInfo;
                        break;
                    }
                }
                if (neededActInfo != null) {
                    found = true;
                }

                if (found) {
                    continue;
                }
                Log.e("DGCInternal", String.format("Couldn't find ActivityInfo for %s", new Object[] { act }));
                return false;
            }

            // The required-permission list is empty, so the loop below never runs and permissions
            // never cause a failure.
            String[] permissions = new String[0];

            String[] requested = info.requestedPermissions;
            for (String perm : permissions) {
                found = false;
                String neededPerm = null;

                if ((requested != null) && (requested.length > 0)) {
                    for (String p : requested) {
                        if (!perm.equals(p))
                            continue;
                        neededPerm = p;
                        break;
                    }
                }
                if (neededPerm != null) {
                    found = true;
                }

                if (found) {
                    continue;
                }
                Log.e("DGCInternal", String.format("Permission '%s' is not found in manifest", new Object[] { perm }));
                return false;
            }

            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("DGCInternal", String.format("Couldn't find PackageInfo for %s", new Object[] { pkName }));
        }

        return false;
    }

	/**
	 * Board name to board id entries; a later put for the same key replaces the earlier id.
	 */
	public final void putProperty(String key, String value) {
		properties.put(key, value);
	}

	public final String getProperty(String key) {
		return properties.get(key);
	}

	public final int getIntegralType() {
		return integralType;
	}

    /**
     * Builds the id from the prefix and the Settings.Secure android_id, encrypts it with the
     * library cipher and caches it, so later changes to either part are not seen until a new
     * instance exists.
     */
    public final String getDeviceId() {
        if (this.cachedDeviceId != null) {
            return this.cachedDeviceId;
        }
        String prefix = getDeviceIdPrefix();
        String uid = Settings.Secure.getString(getContext().getContentResolver(), "android_id");
        String deviceid = prefix + uid;
        this.cachedDeviceId = getCipher().encrypt(deviceid);
        if (SdkConfig.DEBUG)
        	Log.i(TAG, "get my id: " + this.cachedDeviceId);
        return this.cachedDeviceId;
    }
     
    /**
     * String concatenation turns a null board name into the key "null" instead of passing null to
     * the map.
     */
    public final String lookupOnlineBoardId(String boardName) {
    	return getInstance().getProperty(EMPTY + boardName);
    }
    
    public final String lookupBoardId(String boardName) {
    	return getInstance().getProperty(EMPTY + boardName);
    }
	
    @Override protected final String getApiHost() {
        return SdkConfig.API_HOST;
    }

    public static String getWebHost() {
        return SdkConfig.WEB_HOST;
    }

    @Override protected final String getAuthHost() {
        return SdkConfig.AUTH_HOST;
    }

    @Override protected final String getSdkVersion() {
        return "1.5.1";
    }

    /**
     * The score is always saved locally, under the current player or the local default id when
     * nobody is logged in, and is uploaded only if the board name already maps to a server id.
     */
    public final void recordScore(float score, String boardName) {
        Player player = DGC.getCurrentPlayer();
        String personId = player != null ? player.id : LocalScoreStore.getInstance(getContext()).getDefaultPlayerId();
        LocalScoreStore.getInstance(getContext()).saveScore(personId, boardName, score);
        String id = lookupBoardId(boardName);
        if (id != null)
            ScoreRecord.upload(id, score, new ScoreUploadCallback(this, score, boardName));
    }

	/**
	 * Saves the score locally with the nickname when a player exists, then posts it to
	 * highscores/create if the board id is known. Without an id only a warning is logged and the
	 * score stays in the local store.
	 */
	public final void submitScore(float score, String boardName) {
		Player player = DGC.getCurrentPlayer();
		String playerId = player != null ? player.id : LocalScoreStore.getInstance(getContext()).getDefaultPlayerId();
		LocalScoreStore.getInstance(getContext()).saveNamedScore(playerId, player != null ? player.nickname : null, boardName, score);
		String id = lookupOnlineBoardId(boardName);
		if (id == null) {
			LogUtil.warn("DGCInternal", "滞后提交分数：" + score);
		} else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("leaderboard_id", id);
			params.put("score", String.valueOf(score));
			// 4353 is 4096 | 256 | 1, the same bits requestWithParams builds for an authorised
			// call with a user agent and encoding on.
			RequestManager.request("POST", "highscores/create", params, 4353, -1, new HighscoreCreateCallback(this, boardName));
		}
	}

	/**
	 * Always asks performLogin for a normal login with the second flag false, unlike the
	 * stored-token paths, which pass true.
	 */
	public final void login(LibraryImpl.LoginCallback callback) {
        performLogin(callback, false, true);
    }

	private void openDashboard(int source) {
		openWebPage(null, source, false);
	}

    public final void openBoard() {
        openWebPage(null, 0, false);
    }

	public final void openBoardOffline() {
		openWebPage(null, 0, true);
	}

	private void openWebView(WebViewParams params) {
		openWebPage(params, 0, false);
	}

    /**
     * Opens DGCWebNav in mode 3 for a checkpoint product. action is dereferenced without a null
     * check, while product may be null, in which case the checkpoint JSON is empty. A failure to
     * serialise the action is printed and the view still opens.
     */
    public final void openProductView(ProductInfo product, CheckpointAction action, boolean social) {
        Intent intent = new Intent(getContext(), DGCWebNav.class);
        Bundle bundle = new Bundle();

        boolean offline = !isOnline();
        bundle.putBoolean("offline", offline);
        if (offline) {
            enterOfflineMode();
        }
        bundle.putInt("mode", 3);
        bundle.putBoolean("social", false);
        if (product != null)
            bundle.putSerializable(ProductInfo.class.getSimpleName(), product);

        WebViewParams params = new WebViewParams();
        params.path = "";
        params.viewName = String.valueOf(action.viewName);

        HashMap<String, Object> map = new HashMap<String, Object>();
        HashMap<String, Object> cp = new HashMap<String, Object>();
        if (product != null) {
            try {
                cp.put("", product.id);
                cp.put("name", product.name);
                cp.put("price", product.price);
                cp.put("action", new JSONObject(action.generate().toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        map.put("checkpoint", new JSONObject(cp));
        params.params = map;

        HashMap<String, Object> m = new HashMap<String, Object>();
        m.put("", params.path);
        m.put("viewName", params.viewName);

        HashMap<String, Object> s_data = new HashMap<String, Object>();
        if ((params.params != null) && (params.params.size() > 0)) {
            for (String key : params.params.keySet()) {
                s_data.put(key, params.params.get(key));
            }
        }
        m.put("params", new JSONObject(s_data));
        bundle.putString("initView", new JSONObject(m).toString());

        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    public final void openProductWebView(OrderInfo product, boolean social) {
        if (product != null)
            openOrderView(product, false, 5, OrderInfo.class.getSimpleName());
    }

    public final void openBeanView(ProductInfo product, boolean social) {
        if (product != null)
            openOrderView(product, false, 4, ProductInfo.class.getSimpleName());
    }

    /**
     * Shared by openProductWebView (type 5) and openBeanView (type 4): the type number and the
     * product's generated JSON go to the DeveloperPayUser view. The product is also put in the
     * bundle under the given key. The activity starts only when checkOfflinePay passes, though
     * offline mode may already have been entered by then.
     */
    private void openOrderView(Property product, boolean social, int type, String index) {
        Intent intent = new Intent(getContext(), DGCWebNav.class);
        Bundle bundle = new Bundle();

        boolean offline = !isOnline();
        bundle.putBoolean("offline", offline);
        if (offline) {
            enterOfflineMode();
        }
        bundle.putInt("mode", 3);
        bundle.putBoolean("social", social);
        bundle.putSerializable(index, product);

        WebViewParams params = new WebViewParams();
        params.path = "";
        params.viewName = "DeveloperPayUser";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type", type);
        if (product != null)
            try {
				map.put("orderInfo", new JSONObject(product.generate().toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
        params.params = map;

        HashMap<String, Object> m = new HashMap<String, Object>();
        m.put("", params.path);
        m.put("viewName", params.viewName);

        HashMap<String, Object> s_data = new HashMap<String, Object>();
        if ((params.params != null) && (params.params.size() > 0)) {
            for (String key : params.params.keySet()) {
                s_data.put(key, params.params.get(key));
            }
        }

        m.put("params", new JSONObject(s_data));
        bundle.putString("initView", new JSONObject(m).toString());

        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (checkOfflinePay())
            getContext().startActivity(intent);
    }

	/**
	 * Common launcher for DGCWebNav. settings must be set by init first, since its key names the
	 * statistics event. The offline flag is computed from isOnline and triggers enterOfflineMode.
	 * When params is given, the bundle's initView holds a JSON object with the path, viewName and
	 * a params object copied from params.params. Without params, DGCWebNav gets no initView.
	 */
	private void openWebPage(WebViewParams params, int enterType, boolean social) {
		StatsAgent.onEvent(settings.key + "_" + "opendashboard");
		Intent intent = new Intent(getContext(), DGCWebNav.class);
		Bundle bundle = new Bundle();

		boolean offline = !isOnline();
		bundle.putBoolean("offline", offline);
		if (offline) {
			enterOfflineMode();
		}
		bundle.putInt("mode", enterType);
		bundle.putBoolean("social", social);

		if (params != null) {
			HashMap<String, Object> m = new HashMap<String, Object>();
			m.put("", params.path);
			m.put("viewName", params.viewName);

			HashMap<String, Object> s_data = new HashMap<String, Object>();
			if ((params.params != null) && (params.params.size() > 0)) {
				for (String key : params.params.keySet()) {
					s_data.put(key, params.params.get(key));
				}
			}
			m.put("params", new JSONObject(s_data));
			bundle.putString("initView", new JSONObject(m).toString());
		}

		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}

    private void openChargeAccountView() {
        WebViewParams params = new WebViewParams();
        params.path = "";
        params.viewName = "ChargeAccount";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("chargeModel", 1);
        params.params = map;

        openWebView(params);
    }

	public final void openBoardCategory() {
		WebViewParams params = new WebViewParams();
		params.path = "";
		params.viewName = "BoardCategory";
		openWebPage(params, 0, false);
	}

	public final void openPurchaseActivity(String productId, String extraInfo, String serverId) {
		Intent intent = new Intent(getContext(), PurchageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("identifier", productId);
		intent.putExtra("extraInfo", extraInfo);
		intent.putExtra("serverId", serverId);
		intent.putExtra("product_type", 1);

		getContext().startActivity(intent);
	}

	/**
	 * Builds a local Item whose product copies the custom product's fields but takes its id from
	 * identifier. product_type 2 tells PurchageActivity to use this item, while
	 * openPurchaseActivity sends type 1 with only an identifier.
	 */
	public final void openCustomPurchase(int quantity, String identifier, CustomProduct product, String extraInfo, String serverId) {
		Item item = new Item();
		item.product = new Product();
		item.product.name = product.name;
		item.product.id = identifier;
		item.product.description = product.description;
		item.product.price = product.price;

		Intent intent = new Intent(getContext(), PurchageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("item", item);
		intent.putExtra("quantity", quantity);
		intent.putExtra("extraInfo", extraInfo);
		intent.putExtra("serverId", serverId);
		intent.putExtra("product_type", 2);

		getContext().startActivity(intent);
	}

    /**
     * Sets the caller's product id to productId before serialising, so the passed object is
     * changed. orderInfo ends up as {"item":{"product":...},"quantity":1}; on a JSON error the
     * partly filled map is still sent.
     */
    public final void openDeveloperPromote(String fid, String productId, CustomProduct product) {
        WebViewParams params = new WebViewParams();
        params.path = "";
        params.viewName = "DeveloperPromote";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("promoteCode", fid);
        product.id = productId;

        HashMap<String, Object> def = new HashMap<String, Object>();
        HashMap<String, Object> def_data = new HashMap<String, Object>();
        try {
        	def_data.put("product", new JSONObject(product.generate().toString()));
            def.put("item", new JSONObject(def_data));
            def.put("quantity", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("orderInfo", new JSONObject(def));

        params.params = map;

        openWebView(params);
    }

    public final void openPromoteCode(String fid) {
        WebViewParams params = new WebViewParams();
        params.path = "";
        params.viewName = "DeveloperPromote";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("promoteCode", fid);
        params.params = map;

        openWebView(params);
    }

    public final void openPayView() {
        WebViewParams params = new WebViewParams();
        params.path = "";
        params.viewName = "";
        if (checkOfflinePay())
            openWebPage(params, 0, false);
    }

    // Without a network connection, paying is only possible when the native items allow offline payment.
    private boolean checkOfflinePay() {
    	// chk becomes true only once the first native item's params decrypt and parse; offline
    	// must also be true, or the toast is shown and false returned.
    	boolean chk = false;
    	boolean offline = false;
		if (!DeviceUtil.isNetworkAvailable(getContext())) {			
			List<Item> items = PaymentAPI.getInstance(getContext()).nativeItems(getContext());
			if(items != null && items.size() > 0) {
				try {
					String res = new KeyCipher("skynet_p").decrypt(items.get(0).params);
					offline = new JSONObject(res).getBoolean("is.offline.pay");
					chk = true;
				} catch (Exception e) {
					chk = false;
					offline = false;
				}				
			}			
			if(!offline) {
				makeToast(getResourceText("NEED_SERVER_SUPPORT"));
				chk = false;
			}
			return chk;
		} 
		return true;
    }

	/**
	 * The key "extral_info" is sent exactly as written; the receiving view reads these names.
	 */
	public final void openChargeInfo(String extraInfo, String productId) {
		WebViewParams params = new WebViewParams();
		params.path = "";
		params.viewName = "DChargeAccount";

		HashMap<String, Object> m = new HashMap<String, Object>();
		HashMap<String, String> m_data = new HashMap<String, String>();
		m_data.put("product_id", productId);
		m_data.put("extral_info", extraInfo);
		m.put("chargeInfo", new JSONObject(m_data));

		params.params = m;

		openWebPage(params, 0, false);
	}

	/**
	 * When virtual money is disabled, the payment delegate, if one is registered, is told the
	 * purchase failed and no dialog is shown; otherwise a ChargeDialog opens on the given
	 * activity.
	 */
	public final void showChargeDialog(Activity activity, String callbackID, String productID, String extraInfo) {
		if (isVirtualMoneyDisabled()) {
			PaymentDelegate callback = PaymentAPI.getInstance(getCurrentActivity()).getDelegate();
			if (callback != null) {
				callback.onVirtualMoneyBoughtFailed(extraInfo, "", callbackID, productID, "运营商版本不可以使用充值支付。");
			}

		}
		else
			new ChargeDialog(activity, callbackID, productID, extraInfo).show();
	}

	public final boolean isAchievementsEnabled() {
		return achievementsEnabled;
	}

	public final boolean isHighScoresEnabled() {
		return highScoresEnabled;
	}

	private boolean isUseDefaultWaps() {
		return useDefaultWaps;
	}

	/**
	 * Map entries are cast without checks: method and url must be Strings, needAuth, userAgent and
	 * needEncode must be Booleans, and params must be a present JSONObject, or the call throws.
	 * Flag bits are 1 for auth, 256 for a user agent (on by default), 65536 when encoding is off,
	 * and 4096 always. For example, needAuth true with defaults gives 1 | 256 | 65536 | 4096 =
	 * 69889.
	 */
	public final void requestWithParams(Map<String, Object> map, RequestCallback callback) {
		Object m = map.get("method");
		Object na = map.get("needAuth");
		Object u = map.get("url");
		Object ua = map.get("userAgent");
		Object ne = map.get("needEncode");
		String method = m != null ? (String)m : EMPTY;
		boolean needAuth = na != null ? (Boolean)na : false;
		String url = u != null ? (String)u : "";
		boolean userAgent = ua != null ? (Boolean)ua : true;
		boolean needEncode = ne != null ? (Boolean)ne : false;

		HashMap<String, Object> params = new HashMap<String, Object>();
		JSONObject json = (JSONObject)map.get("params");

		// Keys whose values cannot be read are skipped, so the request carries whatever fields
		// copied without error.
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = String.valueOf(keys.next());
			try {
				params.put(key, json.get(key));
			} catch (JSONException e) {
				if (SdkConfig.DEBUG)
                	e.printStackTrace();
			}
		}

		int flag = needAuth ? 1 : 0;
		if (userAgent)
			flag |= 256;
		
		if (!needEncode) {
			flag |= 65536;
		}
		
		flag |= 4096;
	
		RequestManager.request(method, url, params, flag, -1, new WebRequestCallback(this, callback));
	}

	/**
	 * Builds the JSON handed to the web layer, wrapped as {"result":{...}} with device, app and
	 * feature-flag fields. Any exception, such as initView not being valid JSON, makes the method
	 * return null instead of partial data.
	 */
	public final String buildInitJson(String initView) {
		String result = null;
		try {
			HashMap<String, Object> initParams = new HashMap<String, Object>();

			initParams.put("density", SdkConfig.getDensity(getContext()));
			initParams.put("orientation", SdkConfig.getOrientation(getContext()));
			initParams.put("language", getLanguage());

			if (initView != null) {
				initParams.put("init_view", new JSONObject(initView));
			}
			initParams.put("game_name", DeviceUtil.getAppName(getContext()));
			initParams.put("version", getResourceVersion());
			initParams.put("base_version", SdkConfig.BASE_VERSION);
			initParams.put("build_version", SdkConfig.BUILD_VERSION);
			initParams.put("isOffline", !isOnline());
			initParams.put("channel_id", getChannelId());
			initParams.put("device_identifier", getDeviceUuid());
			initParams.put("rootpath", ResourcePaths.getRootPath());
			initParams.put("package_name", getAppPackageName());
			initParams.put("integral_type", integralType);
			initParams.put("sdcardState", DeviceUtil.getSdcardState(getContext()));
			if (integralType != 0)
				initParams.put("integralState", integralEnabled);
			else {
				initParams.put("integralState", false);
			}

			initParams.put("activitiesState", activitiesEnabled);
			initParams.put("promotionState", promotionEnabled);
			initParams.put("achievementsState", achievementsEnabled);
			initParams.put("highScoresState", highScoresEnabled);

			JSONObject init = new JSONObject(initParams);
			HashMap<String, Object> tmp = new HashMap<String, Object>();
			tmp.put("result", init);
			result = new JSONObject(tmp).toString();
		} catch (Exception ex) {
		}
		return result;
	}

	private DGCDelegate getDelegateInternal() {
		return this.delegate;
	}

	/**
	 * Registers the same receiver object again on each call; the file scheme is needed because
	 * mount and unmount broadcasts carry file data URIs and would not match a filter without it.
	 */
	private void registerMediaReceiver() {
		if (mediaReceiver == null) {
			mediaReceiver = new MediaStateReceiver(this);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.MEDIA_MOUNTED");
		filter.addAction("android.intent.action.MEDIA_UNMOUNTED");
		filter.addDataScheme("file");
		getContext().registerReceiver(mediaReceiver, filter);
	}

	private void setCache(ResourceCache cache) {
		this.cache = cache;
	}

	public final Drawable loadDrawable(String resImgName) {
		return this.cache.getDrawable(resImgName);
	}

	/**
	 * Returns exactly what loadDrawable returns; no separate copy is made here.
	 */
	public final Drawable loadDrawableCopy(String resImgName) {
		return this.cache.getDrawable(resImgName);
	}

	public final String getResourceText(String text) {
		return this.cache.getText(text);
	}

	/**
	 * An empty message only logs a warning and is still sent. With a valid, unexpired Sina token
	 * the content goes out as a batch request of the form
	 * {"POST":[{"url":"/sina/send_msg","data":{"content":...}}]}; otherwise the bind view opens
	 * carrying the message.
	 */
	public final void sendMessage(String content) {
		if (TextUtils.isEmpty(content)) {
			Log.w(TAG, "message is empty or null, ignore.");
		}
		SinaAccount sina = getSinaAccount();
		if ((sina != null) && (sina.token != null) && (!sina.expired)) {
			HashMap<String, Object> map_s = new HashMap<String, Object>();
			JSONArray actions_s = new JSONArray();
			HashMap<String, Object> r_s = new HashMap<String, Object>();
			r_s.put("url", "/sina/send_msg");
			HashMap<String, Object> data_s = new HashMap<String, Object>();
			data_s.put("content", content);
			r_s.put("data", new JSONObject(data_s));
			actions_s.put(new JSONObject(r_s));
			map_s.put("POST", actions_s);
			RequestManager.request("POST", "batch", map_s, 4353, -1, new SinaMessageCallback(this, content));
		} else {
			openBindSina(content);
		}
	}

    /**
     * Images of 2,097,152 bytes (2 MiB) or more show a toast and stop. For types 1, 2 and 4 a
     * valid token breaks out of the switch to upload the raw image, while a missing or expired
     * token opens the share view with the Base64 text instead. Any other type goes straight to
     * uploadImage.
     */
    public final void shareMessage(int pType, String content, byte[] image) {
        if (TextUtils.isEmpty(content))
            Log.w("DGCInternal", "message is empty or null, ignore.");
        String image_str = null;
        if ((image != null) && (image.length > 0)) {
            if (image.length >= 2097152) {
                makeToast(getResourceText(""));
                return;
            }

            image_str = new String(Base64.encode(image, Base64.DEFAULT));
        }
        switch (pType) {
        case 1:
            SinaAccount sina = getSinaAccount();
            if ((sina != null) && (sina.token != null) && (!sina.expired))
                break;
        	sendMessageWithPicture(pType, content, image_str);
            return;
        case 2:
            QqAccount qq = getQqAccount();
            if ((qq != null) && (qq.token != null) && (!qq.expired))
                break;
        	sendMessageWithPicture(pType, content, image_str);
            return;
        case 4:
            FetionAccount fetion = getFetionAccount();
            if ((fetion != null) && (fetion.token != null) && (!fetion.expired))
                break;
        	sendMessageWithPicture(pType, content, image_str);
            return;
        }
        uploadImage(pType, content, image, new ShareUploadCallback(this));
    }

    public static void uploadImage(int pType, String content, byte[] picture, ResponseListener callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("content", content);
        params.put("type", Integer.valueOf(pType));
        RequestManager.upload("image/*", picture, "", 257, params, callback);
    }

	public final void openUserAchieve() {
		WebViewParams params = new WebViewParams();
		params.path = "";
		params.viewName = "UserAchieve";
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("model", 1);
		params.params = map;
		openWebView(params);
	}

	public final void openBindSina(String content) {
		WebViewParams params = new WebViewParams();
		params.path = "";
		params.viewName = "BindSina";

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("model", 1);
		map.put("message", content);
		params.params = map;
		openWebView(params);
	}
    
	public final void openAboutUs() {
		WebViewParams params = new WebViewParams();
		params.path = "";
		params.viewName = "AboutUs";
		openWebPage(params, 0, false);
	}
	
	public final void openAboutActivity() {
        Intent intent = new Intent(getContext(), SkynetAboutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
	}

	public final DGC.ExitCallback getExitCallback() {
		return this.exitCallback;
	}

	/**
	 * The callback is kept in a field so the exit activity, started next, can reach it through
	 * getExitCallback.
	 */
	public final void showExitPage(DGC.ExitCallback callback) {
		this.exitCallback = callback;
        Intent intent = new Intent(getContext(), SkynetExitActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
	}

	/**
	 * Type 1 picks the share-to-Sina view. An unknown type leaves viewName null; the picture, when
	 * given, is the Base64 text from shareMessage.
	 */
	public final void sendMessageWithPicture(int type, String message, String picture) {
		WebViewParams params = new WebViewParams();
		params.path = "";
		switch (type) {
		case 1:
			params.viewName = "DShareToSina";
			break;
		case 2:
			params.viewName = "";
			break;
		case 4:
			params.viewName = "";
		}

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("model", 1);
		map.put("message", message);
		if (picture != null) {
			map.put("picture", picture);
		}
		params.params = map;
		openWebView(params);
	}

    /**
     * Offline, the board is looked up by name in the local score store; online, in the synced
     * LeaderboardStore. If no board matches, nothing opens, and any exception during lookup or
     * serialisation is printed and swallowed.
     */
    public final void openLeaderBoard(String boardName) {
        WebViewParams values = new WebViewParams();
        values.path = "";
        values.viewName = (isOnline() ? "Dashboard" : "OfflineBoard");
        HashMap<String, Object> m = new HashMap<String, Object>();
        m.put("model", 1);
        try {
            LeaderboardInfo sd_source = null;
            if (!isOnline()) {
                for (LeaderboardInfo sd : LocalScoreStore.getInstance(getContext()).getLeaderboards()) {
                    if (sd.name.equals(boardName)) {
                        sd_source = sd;
                        break;
                    }
                }
            }
            else {
                sd_source = LeaderboardStore.getInstance().getBoard(boardName);
            }
            if (sd_source != null) {
                m.put("leaderBoard", new JSONObject(sd_source.generate()));
                values.params = m;
                openWebView(values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * When the board id is not known yet, the call is deferred in PendingCalls with argument
	 * values and primitive types, so it can be re-invoked by name. offset is sent as the page
	 * number, and parser 137 reads the result.
	 */
	public final void fetchGlobalLeaderboard(String boardName, int sort, int limit, int offset) {
		String boardId = lookupBoardId(boardName);
		if (boardId == null) {
			Log.w("DGCInternal", "Leaderboards not sychonrized yet, waiting for sychonrizing process done.");
			PendingCalls.getInstance().defer("fetchGlobalLeaderboard", new Object[] { boardName, sort, limit, offset }, new Class[] {String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE});
			return;
		}
		String url;
		// sort values outside 0..2 fall back to the all-time list
		int effectiveSort = ((sort < 0) || (sort > 2)) ? 0 : sort;
		// The later tests use the raw sort, which gives the same result: 1 picks the week list, 2
		// the day list, and any value outside 0..2, say 5, becomes 0 and picks the all-time list.
		if (effectiveSort == 0)
			url = "highscores/all_ranklist2";
		else if (sort == 1) {
			url = "highscores/week_ranklist2";
		}
		else {
			url = "highscores/day_ranklist2";
		}
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("leaderboard_id", boardId);
        params.put("page", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        RequestManager.request("GET", url, params, 257, 137, new GlobalLeaderboardCallback(this, boardName, sort, limit, offset));
	}

    /**
     * Friends variant of fetchGlobalLeaderboard with the same deferral, clamping of sort and
     * paging parameters, pointing at the friends rank lists.
     */
    public final void fetchFriendsLeaderboard(String boardName, int sort, int limit, int offset) {
        String boardId = lookupBoardId(boardName);
        if (boardId == null) {
            PendingCalls.getInstance().defer("fetchFriendsLeaderboard", new Object[] { boardName, sort, limit, offset }, new Class[] {String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE});
            Log.w("DGCInternal", "Leaderboards not sychonrized yet, waiting for sychonrizing process done.");
            return;
        }
        String url;
        int effectiveSort = ((sort < 0) || (sort > 2)) ? 0 : sort;
        if (effectiveSort == 0)
            url = "highscores/friends_all_ranklist2";
        else if (sort == 1)
            url = "highscores/friends_week_ranklist2";
        else {
            url = "highscores/friends_day_ranklist2";
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("leaderboard_id", boardId);
        params.put("page", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        RequestManager.request("GET", url, params, 257, 137, new FriendsLeaderboardCallback(this, boardName, sort, limit, offset));
    }
    
	public final void validateLicense() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("device_id", getDeviceUuid());
		params.put("channal_id", getChannelId());
		params.put("game_uri", getAppPackageName());
		RequestManager.request("POST", "license/validate", params, 4352, -1, new LicenseCallback(this));
	}

	/**
	 * Stores game properties per player: the current player's id, or the local default id unless
	 * that id is "default", in which case nothing is saved. Keys and values are URL-encoded with
	 * the platform default charset, and a null value stays null.
	 */
	@SuppressWarnings("unchecked")
	public final void saveProperties(HashMap<String, String> properties) {
		String uid = "";
		if (getCurrentPlayer() != null)
			uid = getCurrentPlayer().id;
		else {
			uid = LocalScoreStore.getInstance(getContext()).getDefaultPlayerId();
			if (uid.equals("default"))
				return;
		}
		HashMap<String, String> encodedMap = new HashMap<String, String>();
		for (String key : properties.keySet()) {
			String value = properties.get(key);
			encodedMap.put(URLEncoder.encode(key), value != null ? URLEncoder.encode(value) : null);
		}

		// The file is read only while the in-memory map is empty, so a save after the first one
		// merges into the loaded data and not into a fresh map.
		if (devProperties.isEmpty()) {
			try {
				Object saved = SerializationUtil.readObject(getContext().openFileInput(devPropertiesFile));
				if (saved != null)
					devProperties = (HashMap<String, HashMap<String, String>>) saved;
			} catch (FileNotFoundException e) {
			}
		}
		// putAll lets new keys overwrite old ones for the same player, and the whole map for every
		// player is then written back to the file.
		HashMap<String, String> ps = devProperties.get(uid);
		if (ps == null)
			devProperties.put(uid, encodedMap);
		else
			ps.putAll(encodedMap);
		try {
			SerializationUtil.writeObject(getContext().openFileOutput(devPropertiesFile, Context.MODE_PRIVATE), devProperties);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public final void syncInBackground() {
		new Thread(new SyncRunnable(this)).start();
	}

    /**
     * Offline, the request is deferred under the name getGameProperty with no arguments. Online,
     * getCurrentPlayer must be non-null because its id is read directly; the empty params map goes
     * to the callback.
     */
    public final void fetchGameProperty() {
       if(!isOnline()) {
		   PendingCalls.getInstance().defer("getGameProperty", null, null);
		   Log.w("DGCInternal", "User not logged in yet, waiting for log in done.");
	   } else {
       HashMap<String, Object> params = new HashMap<String, Object>();
       HashMap<String, Object> query = new HashMap<String, Object>();
       query.put("player_id", getCurrentPlayer().id);
       RequestManager.request("GET", "players/get_gameinfo", query, 257, -1, new GamePropertyCallback(this, params));
	   }
    }

	/**
	 * Asks for the friends ranking between start and end for the current player, parsed with id 9.
	 * getCurrentPlayer must be non-null once the board id is known.
	 */
	public final void fetchFriendsRanking(String boardName, int start, int end) {
		String boardId = lookupBoardId(boardName);
		if (boardId == null) {
			PendingCalls.getInstance().defer("fetchFriendsLeaderboard", new Object[] { boardName, start, end }, new Class[] {String.class, Integer.TYPE, Integer.TYPE});
			Log.w("DGCInternal", "Leaderboards not sychonrized yet, waiting for sychonrizing process done.");
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("leaderboard_id", boardId);
		params.put("player_id", getCurrentPlayer().id);
		params.put("start", String.valueOf(start));
		params.put("end", String.valueOf(end));
		RequestManager.request("GET", "highscores/friends_all_ranklist", params, 257, 9, new FriendsRankingCallback(this, boardName, start, end));
	}

	public final void fetchGlobalRanking(String boardName, int start, int end) {
		String boardId = lookupBoardId(boardName);
		if (boardId == null) {
			PendingCalls.getInstance().defer("fetchGlobalLeaderboard", new Object[] { boardName, start, end }, new Class[] {String.class, Integer.TYPE, Integer.TYPE});
			Log.w("DGCInternal", "Leaderboards not sychonrized yet, waiting for sychonrizing process done.");
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("leaderboard_id", boardId);
		params.put("start", String.valueOf(start));
		params.put("end", String.valueOf(end));
		RequestManager.request("GET", "highscores/all_ranklist", params, 257, 9, new GlobalRankingCallback(this, boardName, start, end));
	}

	/**
	 * Known transport errors map to localised texts in a fixed order; server codes 500 to 600
	 * inclusive map to a generic server text; anything else returns the server's own message,
	 * which may be null.
	 */
	public final String getErrorMessage(ServerError error) {
		if (error == null) {
			if (SdkConfig.DEBUG) {
				Log.w(TAG, "A null ServerError object is returned, check this...");
			}
			return "";
		}
		if (error == Transmitter.TIMEOUT) {
			return getResourceText("TIMEOUT_ERROR");
		}

		if (error == Transmitter.NETWORK_ERROR) {
			return getResourceText("NETWORK_ERROR");
		}

		if (error == Transmitter.INVALID_DATA || error == Transmitter.PARSE_ERROR) {
			return getResourceText("DATA_ERROR");
		}

		if (error == Transmitter.HOTSPOT_UNAUTHORIZED) {
			return getResourceText("UNAUTHORIZED_PUBLIC_HOT_SPOT_ERROR");
		}
		
		if (error.code >= 500 && error.code <= 600) {
			return getResourceText("SERVER_ERROR");
		}

		return error.message;
	}

	public final void showRatingDialog() {
		final RatingDialog dialog = new RatingDialog(getCurrentActivity());
		dialog.setPositiveAction(new RatingPositiveListener(this, dialog));
		dialog.setNegativeAction(new RatingNegativeListener(this, dialog));
		dialog.show();
	}

	public final void openRecommendGames() {
		WebViewParams params = new WebViewParams();
		params.path = "";
		params.viewName = "RecommendGames";
		openWebPage(params, 0, true);
	}

	public static void placeholder() {
	}

    /**
     * Hard-coded to false, so callers checking it always proceed.
     */
    public static boolean isDisabled() {
        return false;
    }

	/**
	 * Offline calls return without invoking the callback. A negative offset is clamped to 0 before
	 * being sent as next_cursor, and parser 60 reads the player list.
	 */
	public final void getFriends(Player player, int offset, DGC.getFriendsCallback callback) {
		if (!isOnline() ) {
			Log.w("DGCInternal", "User not logged in, ignore method getFriends(Player)");
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("player_id", player.id);
		params.put("next_cursor", String.valueOf(offset < 0 ? 0 : offset));
		RequestManager.request("GET", "players/friends", params, 257, 60, new FriendsHandler(this, callback));
	}

	public final void getFollowers(Player player, int offset, DGC.getFollowersCallback callback) {
		if (!isOnline() ) {
			Log.w("DGCInternal", "User not logged in, ignore method getFollowers(Player)");
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("player_id", player.id);
		params.put("next_cursor", String.valueOf(offset < 0 ? 0 : offset));
		RequestManager.request("GET", "players/followers", params, 257, 60, new FollowersHandler(this, callback));
	}

	public final void getBilateral(Player player, int offset, DGC.getBilateralCallback callback) {
		if (!isOnline() ) {
			Log.w("DGCInternal", "User not logged in, ignore method getBilateral(Player)");
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("player_id", player.id);
		params.put("next_cursor", String.valueOf(offset < 0 ? 0 : offset));
		RequestManager.request("GET", "players/friends_and_followers", params, 257, 60, new BilateralHandler(this, callback));
	}

	/**
	 * Offline calls return without invoking the callback; player must be non-null since its id is
	 * read.
	 */
	public final void addFriend(Player player, DGC.addFriendCallback callback) {
		if (!isOnline() ) {
			Log.w("DGCInternal", "User not logged in, ignore method addFriend(Player)");
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("player_id", player.id);
		RequestManager.request("POST", "friendships/create", params, 4353, -1, new AddFriendHandler(this, callback));
	}

	/**
	 * The online check comes before the empty check, so an empty message while offline is still
	 * deferred; online, an empty message is dropped with a warning.
	 */
	public final void postMessage(String msg, DGC.postMessageCallback callback) {
		if(!isOnline() ) {		
			Log.w("DGCInternal", "User not logged in, method (postMessage) will be called after logged in.");
			PendingCalls.getInstance().defer("postMessage", new Object[] { msg, callback }, new Class[] {String.class, DGC.postMessageCallback.class});
			return;
		}
		if (TextUtils.isEmpty(msg)) {
			Log.w("DGCInternal", "Post empty message, ignore.");
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("content", msg);
		RequestManager.request("POST", "sns/save_msg", params, 4353, -1, new PostMessageHandler(this, callback));
	}

	/**
	 * Only usable fields are sent: a non-empty nickname, sex 1 or 2, the birthday as whole seconds
	 * (getTime 1,500,000,000,123 ms becomes "1500000000"), and a non-empty message. If none
	 * qualifies the call is dropped. The handler receives the original arguments as well as the
	 * params.
	 */
	public final void updateUserInfo(String nickName, int sex, Date birthday, String message, DGC.updateUserInfoCallback callback) {
		if(!isOnline() ) {
			Log.w("DGCInternal", "User not logged in, method (updateUserInfo) will be called after logged in.");
			PendingCalls.getInstance().defer("updateUserInfo", new Object[] { nickName, sex, birthday, message, callback }, new Class[] {String.class, Integer.TYPE, Date.class, String.class, DGC.updateUserInfoCallback.class});
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (!TextUtils.isEmpty(nickName)) {
			params.put("nickname", nickName);
		}

		if ((sex == 1) || (sex == 2)) {
			params.put("gender", String.valueOf(sex));
		}

		if (birthday != null) {
			params.put("birthdate", String.valueOf(birthday.getTime() / 1000L));
		}

		if (!TextUtils.isEmpty(message)) {
			params.put("message", message);
		}

		if (params.size() == 0) {
			Log.w("DGCInternal", "Ignoring updateUserInfo(), no valid parameters provided.");
			return;
		}
		RequestManager.request("POST", "account/update_profile", params, 4353, -1, new UpdateProfileHandler(this, params, nickName, sex, birthday, message, callback));
	}

	/**
	 * The checkpoint calls forward to the manager set in onInit, so calling them before
	 * initialisation throws a NullPointerException.
	 */
	public final void reportCheckpoint(String path, DGC.CheckpointCallback callback) {
		this.checkpointManager.report(path, callback);
	}

	public final void reportCheckpointValue(String path, String value, boolean includeTimestamp) {
		this.checkpointManager.reportValue(path, value, includeTimestamp);
	}

	public final void reportEvent(String event, boolean includeTimestamp) {
		this.checkpointManager.reportEvent(event, includeTimestamp);
	}

	public final void reportStatus(String status, boolean includeTimestamp) {
		this.checkpointManager.reportStatus(status, includeTimestamp);
	}

	public final void startCheckpointSession() {
		this.checkpointManager.startSession();
	}

	public final void endCheckpointSession() {
		this.checkpointManager.endSession();
	}

    private static void placeholderPrivate() {
    }

    public static void placeholderStatic() {
    }

	/**
	 * Reads the number after the "1.5.1-" build prefix. At 10000 or more the channel comes from
	 * manifest meta-data, so "1.5.1-10002" uses meta-data and "1.5.1-42" uses the base class. A
	 * suffix that does not parse, such as one with letters, also falls back to the base class.
	 */
	@Override public final String getChannelId() {
		try {
			int sdkVersionCode = Integer.parseInt(SdkConfig.BUILD_VERSION.replace("1.5.1-", ""));
			if (sdkVersionCode >= 10000)
				return getMetaData("channel_id");
		} catch (Exception e) {
			if (SdkConfig.DEBUG)
				e.printStackTrace();
		}
		return super.getChannelId();
	}

	/**
	 * settings must have been set by init, since its key is passed to the statistics agent.
	 */
	@Override public final void onSessionEnd() {
		super.onSessionEnd();
		StatsAgent.onStop(getContext(), settings.key, getChannelId());
	}

	/**
	 * The exception is thrown and caught only to print the current call stack in debug builds. The
	 * given activity and the main activity, if different, are finished, and ExitRunnable runs
	 * after a 3000 ms delay.
	 */
	public final void exitApp(Activity activity) {
		LogUtil.info("DGCInternal", "exit");
		try {
			throw new RuntimeException("show me the stack trace");
		} catch (Exception e) {
			if (SdkConfig.DEBUG) {
				e.printStackTrace();
			}
		}

		if (activity != null)
			activity.finish();

		Activity mainAct = getMainActivity();
		if ((mainAct != null) && (activity != mainAct)) {
			mainAct.finish();
		}
		postDelayed(new ExitRunnable(this), 3000L);
	}

	/**
	 * Runs the task on the shared request executor; with no context the call does nothing.
	 */
	void runInBackground() {
		final Context context = getContext();
		if (getContext() != null)
			RequestManager.getExecutor().execute(new BackgroundTask(this, context));
	}

	/**
	 * Returns -1 when the SIM is not ready or no prefix list matches. The lists are tried in a
	 * fixed order, mobile then unicom then telecom, so the first match wins.
	 */
	public static int getCarrierType(Context context) {
		if (!isSimReady(context)) {
			return -1;
		}
		String subscriberId = getSubscriberId(context);
		Log.i(TAG, "imsi:" + subscriberId);
		if (isMobile(subscriberId))
			return carrierChinaMobile;
		if (isUnicom(subscriberId))
			return carrierChinaUnicom;
		if (isTelecom(subscriberId)) {
			return carrierChinaTelecom;
		}
		return -1;
	}

	private static boolean isSimReady(Context context) {
		TelephonyManager telMngr = (TelephonyManager)context.getSystemService("phone");
		// 5 is TelephonyManager.SIM_STATE_READY; getSystemService("phone") is the telephony
		// service.
		return telMngr.getSimState() == 5;
	}

	private static String getSubscriberId(Context context) {
		TelephonyManager telMngr = (TelephonyManager)context.getSystemService("phone");

		return telMngr.getSubscriberId();
	}

	/**
	 * Each of these tests looks for a prefix anywhere in the subscriber id using indexOf, not only
	 * at its start, and an empty or null id never matches.
	 */
	private static boolean isUnicom(String simOperator) {
		return (!TextUtils.isEmpty(simOperator)) && ((simOperator.indexOf("46001") >= 0) || (simOperator.indexOf("46006") >= 0));
	}

	private static boolean isTelecom(String simOperator) {
		return (!TextUtils.isEmpty(simOperator)) && ((simOperator.indexOf("46003") >= 0) || (simOperator.indexOf("46005") >= 0));
	}

	private static boolean isMobile(String simOperator) {
		return (!TextUtils.isEmpty(simOperator)) && ((simOperator.indexOf("46000") >= 0) || (simOperator.indexOf("46002") >= 0) || (simOperator.indexOf("46007") >= 0));
	}

	/**
	 * Without a saved token the callback fails at once with code -1 and the wrong-password text.
	 * With one, the token and secret are restored, marked as loaded, auto-login is set, and
	 * performLogin runs with its second flag true.
	 */
	public final void loginWithStoredToken(LibraryImpl.LoginCallback callback) {
		if (SdkConfig.DEBUG)
			Log.d("DGCInternal", "loginDirectly");
		AccessToken accessToken = this.loadAccessToken();
		if (accessToken == null) {
			ServerError error = new ServerError();
			error.code = -1;
			error.message = getResourceText("CODE_WRONG_PASSWORD");
			callback.onFailed(error);

		} else {
			this.setAccessToken(accessToken.token);
			this.setTokenSecret(accessToken.secret);
			if (SdkConfig.DEBUG) {
				Log.i("AccessToken", "token and secret restored");
			}
			this.setTokenLoaded(true);

			this.setAutoLogin(true);
			this.performLogin(callback, true, true);
		}        
	}

	public final void loginWithListener(final Activity activity, final String channelId, final DGC.LoginListener listener) {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("package_name", getAppPackageName());
		params.put("channel_id", getChannelId());
		login(new LoginHandler(this, activity, channelId, listener));
	}

	public final boolean isMoreGameEnabled() {
		String opID = getMetaData("pay").toLowerCase();
		return (opID.equals("")) || (opID.equals(""));
	}

	public final void openMoreGame() {
		if (!isMoreGameEnabled()) {
			Log.e(TAG, "isMoreGameEnabled = false");
			return;
		}

		String url = getMetaData("pay").toLowerCase().equals("") ? "" : "http://wapgame.189.cn/";

		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setData(Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}

	public final void openProductPage() {
		Intent intent = new Intent(getContext(), SkynetProductActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}

	public final void openGuidePage() {
		Intent intent = new Intent(getContext(), SkynetGuideActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}

	public final boolean isMusicEnabled() {
		return getMetaData("pay").equalsIgnoreCase("") ? GameInterface.isMusicEnabled() : true;
	}

	public final boolean isPaymentEnabled() {
		String op = getMetaData("pay");
		return !(op.equalsIgnoreCase("") || op.equalsIgnoreCase(""));
	}

    public final void openFeedbackPage() {
        Intent intent = new Intent(getContext(), SkynetFeedbackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * Plain one-button message dialog; the activity must be valid, as show is not guarded here.
     */
    void showMessageDialog(Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(getResourceText("BTN_SURE"), null);
        builder.show();
    }

	/**
	 * Builds a dialog with a text label and an input field. The positive button is disabled right
	 * after show, because getButton returns null before the dialog is shown.
	 */
	public final void showRedeemDialog(final Activity activity, final DGC.RedeemListener listener) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("");

		LinearLayout ll = new LinearLayout(activity);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(activity);
		tv.setText("");
		ll.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		final EditText et = new EditText(activity);
		et.addTextChangedListener(new RedeemCodeWatcher(this));
		ll.addView(et, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		builder.setView(ll);
		builder.setPositiveButton("", new RedeemClickListener(this, et, activity, listener));

		builder.setNegativeButton("", null);

		alertDialog = builder.create();
		alertDialog.show();
		// enabled by the text watcher once a code is entered
		Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		okButton.setEnabled(false);
	}

	/**
	 * Returns the cached text after the first success. Otherwise Charge.xml is read from assets in
	 * 1024-byte chunks, decoded with DataUtil and then decrypted with ByteCipher. A failure
	 * returns null and leaves the cache empty, so the next call tries again.
	 */
	public final String getChargeXml() {
		if (!TextUtils.isEmpty(this.chargeXml)) {
			return this.chargeXml;
		}
		try {
			AssetManager assetManager = getContext().getAssets();
			InputStream is = assetManager.open("Charge.xml");
			ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
			byte[] buffer = new byte[1024];
			int i = is.read(buffer);
			while (i > 0) {
				os.write(buffer, 0, i);
				i = is.read(buffer);
			}
			is.close();
			byte[] rawData = os.toByteArray();
			String charge = new String(ByteCipher.decrypt(DataUtil.decode(rawData)));
			this.chargeXml = charge;

			return this.chargeXml;
		}
		catch (Exception e)
		{
			if (SdkConfig.DEBUG) {
				Log.e(TAG, "", e);
			}
		}
		return null;
	}
	
	public final boolean isSocial() {
		return "true".equalsIgnoreCase(getMetaData("is_social"));
	}

	/**
	 * Builds the list of payment buttons for an item. Mode 1 may give up to four channels, modes 2
	 * and 3 give only button3, and any other mode gives an empty list. isPListInstalled runs first
	 * for every mode, so its preconditions apply even when its result is not used.
	 */
	public final ArrayList<PayChannel> getPaymentButtons(Item item, int paymode, boolean social) {
		boolean p_installed = isPListInstalled();		
		ArrayList<PayChannel> buttons = new ArrayList<PayChannel>();
		
		PayChannel button1 = new PayChannel();
		button1.id = String.valueOf(26);
		button1.label = "";
		button1.normalImage = "cmcc_btn_normal.png";
		button1.pressedImage = "cmcc_btn_down.png";

		PayChannel button2 = new PayChannel();
		button2.id = String.valueOf(7);
		button2.label = "";
		button2.normalImage = "telecom_btn_normal.png";
		button2.pressedImage = "telecom_btn_down.png";

		PayChannel button3 = new PayChannel();
		button3.id = String.valueOf(31);
		button3.label = "";
		button3.normalImage = "alipay_icon_normal.png";
		button3.pressedImage = "alipay_icon_down.png";

		PayChannel button4 = new PayChannel();
		button4.id = String.valueOf(1001);
		button4.label = "";
		button4.normalImage = "promo_btn_normal.png";
		button4.pressedImage = "promo_btn_down.png";

		switch (paymode) {
		case 1:
			// Mode 1 needs item.params. It decrypts to JSON holding cm_code and ct_code; a JSON
			// error leaves both codes null, which hides button1 and button2 below.
			String params = item.params;
			if (TextUtils.isEmpty(params)) {
				return new ArrayList<PayChannel>();
			}

			String data = new KeyCipher("skynet_p").decrypt(params.trim());
			String code1 = null;
			String code2 = null;
			try {
				JSONObject json1 = new JSONObject(data);
				code1 = json1.getString("cm_code");
				code2 = json1.getString("ct_code");
			} catch (JSONException e1) {
				if (SdkConfig.DEBUG)
					e1.printStackTrace();
			}
			
			// The pay meta-data can fix the list before any carrier logic: the first match gives
			// button1 plus button4 unless social, and the second gives button2 alone.
			String op = getMetaData("pay");
			if (op.equalsIgnoreCase("")) {
				buttons.add(button1);
				if(!social)
					buttons.add(button4);
				break;
			} 
			if (op.equalsIgnoreCase("")) {			
				buttons.add(button2);
				break;
			}

			int integer = getCarrierType(getContext());
			if (!TextUtils.isEmpty(code1)) {
				boolean less_today = false;
				boolean less_per_month = false;
				
				// The caps count only when the carrier is 512. For example, with lowThreshold off,
				// 60 paid today and 310 this month under method 26, d1 = 40 passes but d2 = -10 is
				// below 0.001, so button1 is left out. With a different carrier the sums are
				// ignored.
				double d1 = (lowThreshold ? 0.03D : 100D) - getPaidToday(26);
				if (d1 < 0.001D && integer == 512) {
					less_today = true;
				}
				double d2 = (lowThreshold ? 0.05D : 300D) - getPaidThisMonth(26);
				if (d2 < 0.001D && integer == 512) {
					less_per_month = true;
				}
				
				// Both caps must be unreached and isPListInstalled must have returned false for
				// button1 to appear.
				if ((!less_today) && (!less_per_month) ) {
					if(!p_installed) {
						buttons.add(button1);
					}
				}
			}

			// button2 needs ct_code and a carrier of 515 or unknown (-1), and the is_social
			// meta-data must not be true; its caps, 50 per day and 300 per month under method 7,
			// are checked the same way but count only when the carrier is 515.
			if (!(TextUtils.isEmpty(code2)) && ( (integer == 515) || (integer == -1) )) {
				if (!isSocial()) {
					boolean less_today = false;
					boolean less_per_month = false;
					double d1 = (lowThreshold ? 0.03D : 50D) - getPaidToday(7);
					if (d1 < 0.001D && integer == 515) {
						less_today = true;
					}
					double d2 = (lowThreshold ? 0.05D : 300D) - getPaidThisMonth(7);
					if (d2 < 0.001D && integer == 515) {
						less_per_month = true;
					}

					if ((!less_today) && (!less_per_month)) {
						buttons.add(button2);
					}
				}
			}

			// button3 is added in every mode-1 path that reaches this point, whatever the carrier
			// or caps.
			buttons.add(button3);
			
			if(!isSocial()) {
				if(!social)
					buttons.add(button4);
			}
			break;
		case 2:
		case 3:
			buttons.add(button3);
			break;
		default:
			buttons = new ArrayList<PayChannel>();
		}
		return buttons;
	}

	/**
	 * Returns false while the SDK is not initialised; otherwise only the pay meta-data decides.
	 */
	public final boolean isVirtualMoneyDisabled() {
		DGCInternal internal = getInstance();
		if (!internal.initialized) {
			Log.e(TAG, "SDK has not init ");
			return false;
		}
		String op = getMetaData("pay");
		return op.equalsIgnoreCase("") ? true : op.equalsIgnoreCase("") ? true : false;
	}

	/**
	 * Remaining daily allowance for the pay mode set in meta-data, clamped to 0 when less than
	 * 0.001 is left. For example, a cap of 50 with 49.99 paid leaves 0.01, while 50 paid gives 0.
	 * -1 means no daily cap applies to the current mode.
	 */
	public final float getRemainingDaily() {
		String op = getMetaData("pay");
		double remaining;
		if (op.equalsIgnoreCase("")) {
			remaining = (lowThreshold ? 0.03D : 100D);			
			remaining -= getPaidToday(26);
			if (remaining < 0.001D)
				remaining = 0;
		}
		else if (op.equalsIgnoreCase("")) {
			remaining = lowThreshold ? 0.03D : 50D;
			remaining -= getPaidToday(7);
			if (remaining < 0.001D)
				remaining = 0;
		}
		else {
		    remaining = -1.0D;
		}
		return (float) remaining;
	}

	/**
	 * Monthly counterpart of getRemainingDaily: both modes use a 300 cap (0.05 when lowThreshold
	 * is on), minus the month's payments for method 26 or 7, clamped at 0, and -1 when no cap
	 * applies.
	 */
	public final float getRemainingMonthly() {
		DGCInternal internal = getInstance();
		String op = internal.getMetaData("pay");
		double remaining;
		if (op.equalsIgnoreCase("")) {
			remaining = (lowThreshold ? 0.05D : 300D);
			remaining -= getPaidThisMonth(26);
			if (remaining < 0.001D) {
				remaining = 0;
			}
		}
		else if (op.equalsIgnoreCase("")) {
			remaining = (lowThreshold ? 0.05D : 300D);
			remaining -= getPaidThisMonth(7);
			if (remaining < 0.001D)
				remaining = 0;
		}
		else {
			remaining = -1;
		}
		return (float)remaining;
	}

	public static boolean isLowThreshold() {
		return lowThreshold;
	}

	public static void setLowThreshold(boolean enabled) {
		lowThreshold = enabled;
	}

    /**
     * Sends the message only when both permissions are granted and the SIM is ready; otherwise it
     * returns without calling the callback. The receiver is registered before sending so the
     * sent-status broadcast for the custom action, raised through the PendingIntent with request
     * code 1001, is caught and can close the progress dialog.
     */
    private void sendSms(Context context, String receiver, String message, final PayChannel.Callback callback) {
        TelephonyManager telPhoneManager = 
            (TelephonyManager)context.getSystemService("phone");
        if ((hasPermission("android.permission.READ_PHONE_STATE")) && 
            (hasPermission("android.permission.SEND_SMS")) && 
            (telPhoneManager.getSimState() == 5))
        { 
            if (SdkConfig.DEBUG)
                Log.i(TAG, "receiver is " + receiver + ", message is " + message);

            final ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage("发送短信中，请稍候");
            dialog.show();

            context.registerReceiver(new SmsSentReceiver(this, dialog, callback), 
            new IntentFilter("com.talvetro.telephony.SMS_SENT"));

            SmsManager sm = SmsManager.getDefault();
            sm.sendTextMessage(receiver, 
                null, 
                message, 
                PendingIntent.getBroadcast(
                context, 
                1001, 
                new Intent("com.talvetro.telephony.SMS_SENT"), 
                0), 
                null);
        }
    }

	/**
	 * Loads an image from the OpeningAnimation asset folder. A failed open is only printed in
	 * debug, and the result is null whenever no bitmap is decoded.
	 */
	private static Drawable loadOpeningAnimation(Context context, String fileName) {
		AssetManager assets = context.getAssets();
		InputStream stream = null;
		Drawable drawable = null;
		try {
			stream = assets.open("OpeningAnimation/" + fileName);
		} catch (IOException e) {
			if (SdkConfig.DEBUG)
				e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(stream);
		if (bitmap != null)
			drawable = new BitmapDrawable(context.getResources(), bitmap);
		return drawable;
	}
    
	/**
	 * Uses the static instance directly, so getInstance must have run before this is called.
	 */
	private static void showToastStatic(String content) {
		instance.makeToast(content);
	}
    
	/**
	 * The show_toast meta-data set to "false" (any case) suppresses every toast. Otherwise a toast
	 * is posted to the UI thread when no UI settings exist or they allow toasts.
	 */
	@Override public final void makeToast(String content) {
		if (getMetaData("show_toast").equalsIgnoreCase("false"))
			return;
		if ((getUiSettings() == null) || (getUiSettings().showToast))
			runOnUiThread(new ToastRunnable(this, content));
	}

	@Override public final void makeToast(String format, Object... args) {
		if (getMetaData("show_toast").equalsIgnoreCase("false"))
			return;
		if ((getUiSettings() == null) || (getUiSettings().showToast))
			runOnUiThread(new FormattedToastRunnable(this, format, args));
	}

	/**
	 * Fails with "not login" when either the board id is unknown or no player is logged in, and
	 * the callback is only called if non-null. The request is parsed with id 7.
	 */
	public final void fetchPlayerScore(String boardName, String type, DGC.GetPlayerScoreCallback callback) {
		String boardId = lookupOnlineBoardId(boardName);
		Player player = getCurrentPlayer();
		if ((boardId == null) || (player == null)) {
			if (callback != null) {
				callback.onScoreFetchFail("not login");
			}
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("leaderboard_id", boardId);
		params.put("player_id", player.id);
		params.put("type", type);
		RequestManager.request("GET", "highscores/show", params, 257, 7, new PlayerScoreHandler(this, callback));
	}

	public final void unbindSns(int type, DGC.UnBindSNSCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		RequestManager.request("POST", "sns/unbind", params, 257, -1, new UnbindSnsHandler(this, callback));
	}

	/**
	 * Joins the ids with commas and no trailing comma; ("a","b","c") gives "a,b,c", and no ids
	 * give an empty string.
	 */
	public final void fetchSnsNicknames(String snsId, String... uid) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		String uids = "";
		for (int i = 0; i < uid.length; ++i) {
			uids = uids + uid[i];
			if (i != uid.length - 1)
				uids = uids + ",";
		}
		map.put("", uids);
		map.put("type", "1");
		RequestManager.request("GET", "sns/get_sns_nickname", map, 257, -1, new SnsNicknameHandler(this, snsId));
	}

	/**
	 * Three paths: already logged in to Sina reports the current player at once; a saved token
	 * restores credentials and logs in through performLogin; otherwise Sina authorisation runs
	 * with the channel id, scope and device UUID.
	 */
	public final void loginSina(String backUrl, String scope, final DGC.OnSinaLoginListener onLoginListener) {
		if (sinaLoggedIn) {
			Log.i(TAG, "sina has login in.");
			if(onLoginListener != null)
				onLoginListener.onLoginSucceeded(getCurrentPlayer());
		} else {
			AccessToken accessToken = loadAccessToken();
			if (accessToken != null) {
				setAccessToken(accessToken.token);
				setTokenSecret(accessToken.secret);
				setTokenLoaded(true);
				performLogin(new SinaTokenLoginHandler(this, onLoginListener), true, true);
			} else {
				String channelId = getChannelId();
				ServiceHelper.authorizeSina(channelId, "1", backUrl, scope, getDeviceUuid(), new SinaLoginHandler(this, onLoginListener));
			}
		}

	}

	public final boolean isSinaLoggedIn() {
		return sinaLoggedIn;
	}

	public final void getSinaFriends(int cursor, DGC.FollowCallback callback) {
		fetchSinaFollowList("sns/getSinaFriends", cursor, callback);
	}
	
	public final void getSinaFollowers(int cursor, DGC.FollowCallback callback) {
		fetchSinaFollowList("sns/getSinaFollowers", cursor, callback);
	}

	public final void getSinaBilateral(int cursor, DGC.FollowCallback callback) {
		fetchSinaFollowList("sns/getSinaBilateral", cursor, callback);
	}

	/**
	 * Offline calls report "not authorized!" to the callback, if any, and stop. Online, cursor is
	 * sent as next_cursor and the reply is parsed with id 214.
	 */
	private void fetchSinaFollowList(String url, int cursor, DGC.FollowCallback callback) {
		if (!isOnline()) {
			if(callback != null)
				callback.onFailed("not authorized!");
			Log.w(TAG, "User not logged in, ignore method getSinaFollowers(cursor)");
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("next_cursor", Integer.toString(cursor));
		RequestManager.request("GET", url, params, 257, 214, new FollowListHandler(this, callback));

	}
	
	/**
	 * Offline, the result is isOnline() read again, which is false unless the state changed
	 * between the two calls. Online, types 1, 2 and 4 need the matching account with a token that
	 * has not expired, and every other type gives false.
	 */
	public final boolean isPaymentAvailable(int type) {
		boolean flag;
		if (!isOnline()) {
			flag = isOnline();
		} else {
			boolean flag1 = false;
			switch (type) {
			case 1: {
				SinaAccount sina = getSinaAccount();
				flag1 = false;
				if (sina != null) {
					boolean flag2=(sina.token != null);
					flag1 = false;
					if (flag2) {
						boolean flag3=!(sina.expired);
						flag1 = false;
						if (flag3) {
							flag1 = true;
						}
					} else {
						flag1 = false;
					}
					
				}
				break;
			}
			case 2: {
				QqAccount qq = getQqAccount();
				flag1 = false;
				if (qq != null) {
					boolean flag2=(qq.token != null);
					flag1 = false;
					if (flag2) {
						boolean flag3=!(qq.expired);
						flag1 = false;
						if (flag3) {
							flag1 = true;
						}
					} else {
						flag1 = false;
					}
				}
				break;
			}
			case 4: {
				FetionAccount fetion = getFetionAccount();
				flag1 = false;
				if (fetion != null) {
					boolean flag2=(fetion.token != null);
					flag1 = false;
					if (flag2) {
						boolean flag3= !(fetion.expired) ;
						flag1 = false;
						if (flag3) {
							flag1 = true;
						}
					} else {
						flag1 = false;
					}
				}
				break;
			}
			default: {
				flag1 = false;
			}
			
			}
			flag =  flag1;
		}
		return flag;
	}
}
