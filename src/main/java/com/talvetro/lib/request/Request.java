/*
 * Collects parameters and a callback, then start sends them through RequestManager with parser id
 * -1, so the answer arrives as raw text. An inner listener parses that text into a bean of
 * resultType. It then forwards success or failure to the callback.
 */
package com.talvetro.lib.request;

import com.talvetro.gc.property.Property;
import com.talvetro.lib.internal.RequestManager;
import com.talvetro.lib.internal.ResponseListener;
import com.talvetro.lib.internal.ServerError;
import com.talvetro.lib.internal.Transmitter;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** A prepared API call whose JSON answer is handed to the callback as a bean of the given type. */
public class Request {
    private final String method;
    private final String url;
    private final int flags;
    private final Class<? extends Property> resultType;
    private final HashMap<String, Object> params = new HashMap<String, Object>();
    private ResponseListener callback;

    public Request(String method, String url, int flags, Class<? extends Property> resultType) {
        this.method = method;
        this.url = url;
        this.flags = flags;
        this.resultType = resultType;
    }

    public void addParam(String key, Object value) {
        params.put(key, value);
    }

    public void setCallback(ResponseListener callback) {
        this.callback = callback;
    }

    public void start() {
        // Parser id -1 makes Transmitter return the body string, and the cast to String below
        // relies on that.
        RequestManager.request(method, url, params, flags, -1, new ResponseListener() {
            @Override public void onSuccess(Object result) {
                Object bean;
                try {
                    // A body that is not a JSON object is reported as PARSE_ERROR through this
                    // listener's own onFailed, so the callback sees it as an ordinary failure.
                    bean = Property.fromJson(new JSONObject((String) result), resultType);
                } catch (JSONException e) {
                    onFailed(Transmitter.PARSE_ERROR);
                    return;
                }
                // The callback field is read only when the answer arrives; if it is null then, the
                // result is dropped without notice.
                if (callback != null)
                    callback.onSuccess(bean);
            }

            @Override public void onFailed(ServerError error) {
                if (callback != null)
                    callback.onFailed(error);
            }
        });
    }
}
