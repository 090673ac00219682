package com.renvitro.app.core.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a GsonRequest with the given parameters: form-encoded body for POST, query string for GET.
 * inMain picks the queue whose responses are delivered on the main thread. A parameter whose value
 * is null is sent as "null", the text NetRequest.getSign signs for it.
 */
@SuppressWarnings("unchecked")
public class NetUtil {

    public static <T> void doPostRequest(String url, final HashMap<String, String> params, boolean inMain,
                                         Response.Listener<? super T> listener, Response.ErrorListener errorListener,
                                         Class<T> clazz) {
        RequestManager.getRequestQueue(inMain).add(new GsonRequest<T>(Request.Method.POST, url, clazz, (Response.Listener<T>) listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return nullsAsSigned(params);
            }
        });
    }

    public static <T> void doGetRequest(String url, HashMap<String, String> params, boolean inMain,
                                        Response.Listener<? super T> listener, Response.ErrorListener errorListener,
                                        Class<T> clazz) {
        StringBuilder sb = new StringBuilder(url);
        char sep = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> entry : nullsAsSigned(params).entrySet()) {
                sb.append(sep).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                sep = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        RequestManager.getRequestQueue(inMain).add(new GsonRequest<T>(Request.Method.GET, sb.toString(), clazz, (Response.Listener<T>) listener, errorListener));
    }

    private static Map<String, String> nullsAsSigned(Map<String, String> params) {
        Map<String, String> result = new HashMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // every signed key is sent as it was signed
                result.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return result;
    }
}
