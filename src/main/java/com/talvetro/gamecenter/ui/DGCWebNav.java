/*
 * Shows a bundled page in a WebView and exposes a Bridge to it as dgc. onCreate builds the start
 * JSON through DGCInternal and merges the intent's mode, social and offline extras into its result
 * object; each page request becomes a parameter map, is run by DGCInternal.requestWithParams, and
 * is answered by a call back into the page on the UI thread.
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvetro.gc.DGCInternal;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The SDK's web pages. The page reads its start JSON with dgc.getInitJson() and sends requests with
 * dgc.request(jsonParams, callbackName); the answer comes back as callbackName(data, error), one of them null.
 */
public class DGCWebNav extends Activity {
    static final String PAGE = "file:///android_asset/dgc/web/index.html";
    String initJson;
    WebView webView;
    final Bridge bridge = new Bridge();

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        Intent intent = getIntent();
        initJson = DGCInternal.getInstance().buildInitJson(intent.getStringExtra("initView"));
        try {
            JSONObject json = new JSONObject(initJson);
            // Absent extras default to mode 0, social false and offline false; if the JSON lacks a
            // result object or does not parse, the page gets the unmerged JSON.
            json.getJSONObject("result").put("mode", intent.getIntExtra("mode", 0))
                    .put("social", intent.getBooleanExtra("social", false))
                    .put("offline", intent.getBooleanExtra("offline", false));
            initJson = json.toString();
        } catch (Exception e) {
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Registered before loadUrl so the page can reach dgc as soon as it runs; only
        // @JavascriptInterface methods are exposed.
        webView.addJavascriptInterface(bridge, "dgc");
        setContentView(webView);
        webView.loadUrl(PAGE);
    }

    @Override public void onBackPressed() {
        if (webView.canGoBack())
            webView.goBack();
        else
            finish();
    }

    void answer(String callbackName, String data, String error) {
        // Both values pass through JSONObject.quote, so data {"a":1} reaches the page as the
        // string "{\"a\":1}", not an object, and null stays a bare null.
        final String script = callbackName + "(" + (data == null ? "null" : JSONObject.quote(data)) + ","
                + (error == null ? "null" : JSONObject.quote(error)) + ")";
        // Bridge calls arrive on a WebView background thread, while evaluateJavascript must run on
        // the UI thread, so the script is posted there.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    final class Bridge {
        @JavascriptInterface public String getInitJson() {
            return initJson;
        }

        /** jsonParams: {"method","url","needAuth","userAgent","needEncode","params":{...}}. */
        @JavascriptInterface public void request(String jsonParams, final String callbackName) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            try {
                JSONObject p = new JSONObject(jsonParams);
                // Defaults for absent keys: method GET, url empty, needAuth and needEncode false,
                // userAgent true, params an empty object.
                map.put("method", p.optString("method", "GET"));
                map.put("needAuth", p.optBoolean("needAuth"));
                map.put("url", p.optString("url"));
                map.put("userAgent", p.optBoolean("userAgent", true));
                map.put("needEncode", p.optBoolean("needEncode"));
                JSONObject params = p.optJSONObject("params");
                map.put("params", params != null ? params : new JSONObject());
            } catch (Exception e) {
                // Malformed jsonParams gets an immediate error answer with the exception message,
                // and no request is sent.
                answer(callbackName, null, e.getMessage());
                return;
            }
            DGCInternal.getInstance().requestWithParams(map, new DGCInternal.RequestCallback() {
                @Override public void onSuccess(String jsonData) {
                    answer(callbackName, jsonData, null);
                }

                @Override public void onError(String info) {
                    answer(callbackName, null, info);
                }
            });
        }
    }
}
