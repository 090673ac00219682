/*
 * A Volley request that decodes the response body with Gson into the class passed in and hands the
 * result to the listener. It sends a sid cookie header when Service reports isLanding with a
 * non-empty sid. Each request gets a 5-second timeout with no retries. Charset handling is forced
 * toward UTF-8 when the header lacks it. Encoding and JSON errors become a ParseError for the
 * error listener.
 */
package com.renvitro.app.core.net;

import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.utils.ImuLog;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/** GSON请求。 */
public class GsonRequest<T> extends Request<T> {

    /** 默认的请求超时参数 */
    public static final int TIMEOUT_MS = 5000;

    /** 默认重试次数 */
    public static final int MAX_RETRIES = 0;

    /** 默认重试率 */
    public static final float BACKOFF_MULT = 1f;

    /** 设定JSON编码 */
    protected static final String TYPE_UTF8_CHARSET = "charset=UTF-8";

    /** GSON */
    private final Gson mGson;

    /** 返回目标类型 */
    private final Class<T> mClass;

    /** 请求回调 */
    private final Response.Listener<T> mListener;

    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mClass = clazz;
        this.mListener = listener;
        // A new Gson is built per request. Date fields in replies must match "yyyy-MM-dd
        // HH:mm:ss", or parsing throws JsonSyntaxException, which is reported as a ParseError.
        mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        String sid = Service.getInstance().getSid();
        Map<String, String> headers = null;
        // When true, the map holds only the Cookie header "sid=<sid>", replacing whatever
        // super.getHeaders() would return. Otherwise, the base headers are used.
        if (Service.getInstance().isLanding() && sid != null && !sid.isEmpty()) {
            headers = new HashMap<String, String>();
            headers.put("Cookie", "sid=" + sid);
        } else {
            headers = super.getHeaders();
        }
        return headers;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        // A new policy is returned on every call: 5000 ms, 0 retries and a multiplier of 1, so one
        // slow response fails the request with no second attempt.
        return new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, BACKOFF_MULT);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // 修复服务器未将编码写入Header
            String contentType = response.headers.get("Content-Type");
            // A missing header becomes ";charset=UTF-8", and "application/json" becomes
            // "application/json;charset=UTF-8", so parseCharset yields UTF-8. The contains check
            // is case-sensitive, so "utf-8" also gets the suffix.
            if (contentType == null) {
                contentType = ";" + TYPE_UTF8_CHARSET;
                response.headers.put("Content-Type", contentType);
            } else if (!contentType.contains("UTF-8")) {
                contentType += ";" + TYPE_UTF8_CHARSET;
                response.headers.put("Content-Type", contentType);
            }

            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            ImuLog.v("返回的JSON", json);
            // The parsed object is returned with cache metadata taken from the response headers.
            return Response.success(mGson.fromJson(json, mClass),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Runs the success listener with the parsed object; errors never reach this method.
        mListener.onResponse(response);
    }
}
