/*
 * Abstract base that keeps one process-wide instance, set by the latest constructor. Subclasses
 * supply hosts, version, token storage, toasts and update handling; this class holds the app
 * context, credentials, session token and player. initLibrary must run first, since it sets the
 * credentials and the context that preferences, metadata and sign-in use, and it may replay a
 * stored token through performLogin. Sign-in posts on RequestManager's pool, then handles the
 * answer on the main thread, filling token, player and linked accounts before any callback. The
 * instance also serves as Authorizer, header provider and error handler for every request.
 */
package com.talvetro.lib.internal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.talvetro.crypto.cipher.impl.DeviceCipher;
import com.talvetro.gamecenter.resource.Ads;
import com.talvetro.gamecenter.resource.FetionAccount;
import com.talvetro.gamecenter.resource.LoginResult;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.QqAccount;
import com.talvetro.gamecenter.resource.SinaAccount;
import com.talvetro.gamecenter.resource.UpdateInfo;
import com.talvetro.gc.property.Property;
import com.talvetro.lib.auth.token.AccessToken;
import com.talvetro.oauth.core.ConsumerCredentials;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/** The SDK's core: app context, credentials, session, preferences and sign-in. */
public abstract class LibraryImpl implements RequestManager.Authorizer, RequestManager.HeaderProvider,
        RequestManager.ErrorHandler {
    private static final String TAG = "LibraryImpl";
    /**
     * Overwritten by each constructor, so getLibrary returns the newest instance, or null before
     * any exists; RequestManager reads it for every request.
     */
    private static LibraryImpl library;
    /** Set once any request got an answer from the server in this process. */
    static volatile boolean serverReached;

    /**
     * performLogin calls this on the main thread, because RequestManager posts listener results
     * there.
     */
    public interface LoginCallback {
        void onSucceeded(Player player);

        void onFailed(ServerError error);
    }

    public static class UiSettings {
        public boolean showToast = true;
    }

    /**
     * getCipher creates this on first use; a subclass may set it before then, and getCipher keeps
     * that object.
     */
    protected DeviceCipher deviceCipher;
    private Context context;
    private Activity currentActivity;
    private Activity mainActivity;
    private ConsumerCredentials credentials;
    private LoginCallback sessionCallback;
    /**
     * Volatile, so a token written by sign-in is visible to whichever thread builds the next
     * signed request.
     */
    private volatile String accessToken;
    private volatile String tokenSecret;
    private boolean tokenLoaded;
    private boolean autoLogin;
    /**
     * Starts false; only a successful sign-in sets it true, and enterOfflineMode clears it.
     */
    private volatile boolean online;
    private Player currentPlayer;
    private SinaAccount sinaAccount;
    private QqAccount qqAccount;
    private FetionAccount fetionAccount;
    private final UiSettings uiSettings = new UiSettings();

    public LibraryImpl(Context context) {
        // Keeps the application context rather than the passed component; a null context leaves
        // the field unset until initLibrary fills it.
        if (context != null)
            this.context = context.getApplicationContext();
        library = this;
    }

    public static LibraryImpl getLibrary() {
        return library;
    }

    public final void initLibrary(Activity activity, ConsumerCredentials credentials, LoginCallback sessionCallback,
            boolean allowSync) {
        context = activity.getApplicationContext();
        currentActivity = activity;
        mainActivity = activity;
        this.credentials = credentials;
        this.sessionCallback = sessionCallback;
        // Types are registered and onInit runs before any stored token is replayed, so the
        // subclass is set up when sign-in starts.
        registerTypes();
        onInit(context);
        // With allowSync false, loadAccessToken is never called; with no saved token, no sign-in
        // starts here.
        AccessToken saved = allowSync ? loadAccessToken() : null;
        if (saved != null) {
            setAccessToken(saved.token);
            setTokenSecret(saved.secret);
            setTokenLoaded(true);
            // Passes sessionCallback as the direct callback with notifySession false, so it hears
            // the outcome once, failures included.
            performLogin(sessionCallback, true, false);
        }
    }

    protected void registerTypes() {
        // Adds each resource bean class to Property's set; an override that skips super leaves
        // these out.
        Property.registerSubclass(Player.getPropertyClass());
        Property.registerSubclass(LoginResult.getPropertyClass());
        Property.registerSubclass(UpdateInfo.getPropertyClass());
        Property.registerSubclass(SinaAccount.getPropertyClass());
        Property.registerSubclass(QqAccount.getPropertyClass());
        Property.registerSubclass(FetionAccount.getPropertyClass());
        Property.registerSubclass(Ads.getPropertyClass());
    }

    protected abstract void onInit(Context context);

    protected abstract String getApiHost();

    protected abstract String getAuthHost();

    protected abstract String getResourceHost();

    protected abstract String getSdkVersion();

    protected abstract long getAdsTimestamp();

    protected abstract AccessToken loadAccessToken();

    protected abstract void onUpdateAvailable(UpdateInfo info);

    protected abstract void onUpdateRequired(UpdateInfo info);

    public abstract String getResourceVersion();

    public abstract void saveAccessToken(String token, String secret);

    public abstract void makeToast(String text);

    public abstract void makeToast(String format, Object... args);

    public String getChannelId() {
        return getMetaData("channel_id");
    }

    public void onSessionEnd() {
        Log.i(TAG, "session end");
    }

    public final void notifyUpdate(UpdateInfo info) {
        // Forced updates go to onUpdateRequired and all others to onUpdateAvailable; info must not
        // be null.
        if (info.forced)
            onUpdateRequired(info);
        else
            onUpdateAvailable(info);
    }

    public Context getContext() {
        return context;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public String getAppPackageName() {
        return context.getPackageName();
    }

    /** The application's meta-data value as text, "" when unset. */
    public String getMetaData(String key) {
        try {
            Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            Object value = data != null ? data.get(key) : null;
            // String.valueOf turns typed meta-data into text, so a boolean true becomes "true",
            // which isLoginIconsHidden compares against.
            return value != null ? String.valueOf(value) : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private SharedPreferences prefs() {
        // Looked up on each call, so context must be set; every preference helper below shares
        // this one dgc_prefs file.
        return context.getSharedPreferences("dgc_prefs", Context.MODE_PRIVATE);
    }

    public String getPreference(String key) {
        return prefs().getString(key, null);
    }

    public void setPreference(String key, String value) {
        // commit writes to storage on the calling thread before it returns.
        prefs().edit().putString(key, value).commit();
    }

    public void removePreference(String key) {
        prefs().edit().remove(key).commit();
    }

    public long getLongPreference(String key) {
        // A missing key reads as -1 here, while getIntValue below falls back to 0.
        return prefs().getLong(key, -1L);
    }

    public void setLongPreference(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }

    public int getIntValue(String key) {
        return prefs().getInt(key, 0);
    }

    public void setIntValue(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public String getStringValue(String key) {
        // The String value methods are aliases of the preference methods, using the same keys in
        // the same file.
        return getPreference(key);
    }

    public void setStringValue(String key, String value) {
        setPreference(key, value);
    }

    public void removeValue(String key) {
        removePreference(key);
    }

    public DeviceCipher getCipher() {
        // Built on first use with the stored context, then reused.
        if (deviceCipher == null)
            deviceCipher = new DeviceCipher(context);
        return deviceCipher;
    }

    /** A random id made once and kept in the preferences. */
    public synchronized String getDeviceUuid() {
        String uuid = getPreference("device_uuid");
        // The method is synchronized so two threads on this instance cannot each make and save a
        // different id; removing device_uuid makes the next call create a new one.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            setPreference("device_uuid", uuid);
        }
        return uuid;
    }

    public String getDeviceIdPrefix() {
        return "android-";
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public boolean hasPermission(String permission) {
        // checkCallingOrSelfPermission also counts this app's own grants, not only those of an IPC
        // caller.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isOnline() {
        return online;
    }

    public void enterOfflineMode() {
        online = false;
    }

    /** True until the server has answered a request in this process. */
    public boolean shouldCheckDomain() {
        return !serverReached;
    }

    @Override public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public void setTokenSecret(String secret) {
        tokenSecret = secret;
    }

    public void setTokenLoaded(boolean loaded) {
        tokenLoaded = loaded;
    }

    public void setAutoLogin(boolean auto) {
        autoLogin = auto;
    }

    @Override public String getUserAgent() {
        // The subclass's SDK version goes after DGC/, then the package name in parentheses;
        // RequestManager sends it only on requests with flag 256.
        return "DGC/" + getSdkVersion() + " (" + getAppPackageName() + ")";
    }

    @Override public void onServerError(ServerError error) {
        // Only logs; RequestManager gives each request this object as its error handler.
        Log.w(TAG, "request failed: " + error);
    }

    /** Signs in at the auth host: with the saved token when asked and present, else as the device's guest. */
    public void performLogin(final LoginCallback callback, boolean useSavedToken, final boolean notifySession) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The consumer key and secret and the persistent device id go with every sign-in, so
        // credentials must already be set by initLibrary.
        params.put("consumer_key", credentials.key);
        params.put("consumer_secret", credentials.secret);
        params.put("device_id", getDeviceUuid());
        // With useSavedToken false, or no token in memory yet, only the consumer pair and the
        // device id are sent.
        if (useSavedToken && accessToken != null) {
            params.put("access_token", accessToken);
            params.put("token_secret", tokenSecret);
        }
        Log.i(TAG, "sign in (token loaded " + tokenLoaded + ", auto " + autoLogin + ")");
        // Flags 4352 are 4096 plus 256: params travel in a form body with the SDK User-Agent, and
        // with flag 1 off the token goes only as the explicit params above.
        RequestManager.request("POST", getAuthHost() + "signin", params, 4352, -1, new ResponseListener() {
            // Runs on the main thread; the result is cast to String before parsing.
            @Override public void onSuccess(Object result) {
                JSONObject json;
                LoginResult login;
                try {
                    json = new JSONObject((String) result);
                    login = Property.fromJson(json, LoginResult.class);
                    // An account key that is absent or not an object gives null for that account,
                    // but a malformed account object fails the whole sign-in as a parse error.
                    sinaAccount = account(json, "sina", SinaAccount.class);
                    qqAccount = account(json, "qq", QqAccount.class);
                    fetionAccount = account(json, "fetion", FetionAccount.class);
                } catch (JSONException e) {
                    // This calls the anonymous listener's own onFailed, so the direct callback
                    // gets the parse error and sessionCallback does not.
                    onFailed(Transmitter.PARSE_ERROR);
                    return;
                }
                // Token, saved copy, player and online flag are all updated before any callback,
                // so callbacks can read getCurrentPlayer and isOnline.
                setAccessToken(login.accessToken);
                setTokenSecret(login.tokenSecret);
                saveAccessToken(login.accessToken, login.tokenSecret);
                currentPlayer = login.player;
                online = true;
                if (callback != null)
                    callback.onSucceeded(currentPlayer);
                // The identity check prevents a second notice when the caller passed
                // sessionCallback itself with notifySession true.
                if (notifySession && sessionCallback != null && callback != sessionCallback)
                    sessionCallback.onSucceeded(currentPlayer);
            }

            @Override public void onFailed(ServerError error) {
                // Failures reach only the direct callback, never sessionCallback.
                if (callback != null)
                    callback.onFailed(error);
            }
        });
    }

    private static <T extends Property> T account(JSONObject json, String key, Class<T> type) throws JSONException {
        // optJSONObject gives null both for an absent key and for a value that is not an object.
        JSONObject o = json.optJSONObject(key);
        return o != null ? Property.fromJson(o, type) : null;
    }

    public Player getCurrentPlayer() {
        return currentPlayer;
    }

    public Player getUserInfo() {
        // Reads the same field as getCurrentPlayer.
        return currentPlayer;
    }

    public void setCurrentPlayer(Player player) {
        currentPlayer = player;
    }

    public SinaAccount getSinaAccount() {
        return sinaAccount;
    }

    public QqAccount getQqAccount() {
        return qqAccount;
    }

    public FetionAccount getFetionAccount() {
        return fetionAccount;
    }

    public UiSettings getUiSettings() {
        // Returns the one instance owned by this library, so changes to showToast persist.
        return uiSettings;
    }

    /** Size text of the pending update; the update check does not report one. */
    public String getUpdateSize() {
        return "unknown";
    }

    public String getAppId() {
        // Reads the consumer key, so like getAppKey it needs initLibrary to have run.
        return credentials.key;
    }

    public String getAppKey() {
        return credentials.secret;
    }

    public boolean isLoginIconsHidden() {
        // Only the exact text true hides the icons; any other value, or unset meta-data, leaves
        // them shown.
        return "true".equals(getMetaData("hide_login_icons"));
    }

    public void executeTask(Runnable task) {
        // Shares RequestManager's pool, so these tasks run on the same daemon threads as network
        // sends.
        RequestManager.getExecutor().execute(task);
    }

    public void runOnUiThread(Runnable task) {
        // Runs inline when already on the main thread, so the task finishes before this returns;
        // from any other thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper())
            task.run();
        else
            RequestManager.mainHandler().post(task);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        // Always queues, even when called from the main thread.
        RequestManager.mainHandler().postDelayed(task, delayMillis);
    }
}
