/*
 * Signs request parameters and hands them to a callback. Both finish methods add appKey, ver and
 * spId to the map. The local-time one stamps System.currentTimeMillis and signs on the caller's
 * thread. The server-time one starts requestThread, which fetches the time with getTimestamp,
 * falls back to local milliseconds when that returns null, then signs and calls back on that new
 * thread. getSign builds the signature from the map's values in key order, followed by the app
 * secret.
 */
package com.renvitro.app.core.net;

import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.utils.ImuLog;
import com.renvitro.app.core.utils.MD5;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/*
 * 所有与网络协议相关的方法需要继承该类
 * 基础：提供签名校验，服务器端时间请求，本地时间请求等功能
 *
 * */
public class NetRequest {

    /**
     * Endpoint whose JSON reply holds the server time under the key "time".
     */
    public static String Time = Config.SERVER_IP + "/webapp/time.html";

    public interface RequestListener {
        /**
         * Receives the finished map, which already holds timestamp and clientSign.
         */
        void doRequest(HashMap paramsMap);
    }

    /**
     * 向服务器请求时间后再签名并回调
     */
    public void finishRequsetServerTime(HashMap paramsMap, RequestListener rl) {

        // A null map is replaced with a new one; a given map is changed in place and is the same
        // object the listener receives.
        if (paramsMap == null) paramsMap = new HashMap<String, String>();
        paramsMap.put("appKey", Config.APP_KEY);
        paramsMap.put("ver", Config.APP_VER);
        paramsMap.put("spId", Config.SP_ID);
        // Returns at once; the listener runs later on the new thread.
        new requestThread(paramsMap, rl).start();
    }

    /**
     * 使用本地时间签名并直接回调
     */
    public void finishRequsetLocalTime(HashMap paramsMap, RequestListener rl) {

        if (paramsMap == null) paramsMap = new HashMap<String, String>();
        paramsMap.put("appKey", Config.APP_KEY);
        paramsMap.put("ver", Config.APP_VER);
        paramsMap.put("spId", Config.SP_ID);
        // clientSign is set after timestamp so the timestamp is covered by the signature, and
        // after getSign so the sign does not cover itself.
        paramsMap.put("timestamp", String.valueOf(System.currentTimeMillis()));
        paramsMap.put("clientSign", getSign(paramsMap));
        rl.doRequest(paramsMap);
    }

    /**
     * 请求服务器时间
     */
    public static String getTimestamp() {

        ImuLog.d("Server Timestamp", "Waiting...");
        HttpPost httpPost = new HttpPost(Time);
        DefaultHttpClient httpClient = new DefaultHttpClient();

        try {
            HttpResponse httpResponse = httpClient.execute(httpPost);

            // Any status other than 200 falls through to return null, as does any exception.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String timeJson = EntityUtils.toString(httpResponse.getEntity());
                ImuLog.d("Server Timestamp", timeJson);
                JSONObject jsonObject = new JSONObject(timeJson);
                return jsonObject.getString("time");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each call makes its own client, so its connections are closed here whether or not
            // the request succeeded.
            httpClient.getConnectionManager().shutdown();
        }

        return null;
    }

    /**
     * 获取signture时使用的协议
     */
    public static String getSign(HashMap<String, String> paramsMap) {

        StringBuilder sb = new StringBuilder();

        Collection<String> keyset = paramsMap.keySet();
        List<String> list = new ArrayList<String>(keyset);
        // Keys are sorted so the signature does not depend on HashMap order, and only values are
        // appended: {b=2, a=1} gives "12" followed by the secret, then its lowercase MD5. A null
        // value appends the text "null".
        Collections.sort(list);

        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            sb.append(paramsMap.get(it.next()));
        }

        sb.append(Config.APP_SECRET);

        String sign = null;
        try {
            sign = MD5.getMD5(sb.toString().getBytes("utf-8")).toLowerCase();
        } catch (UnsupportedEncodingException e) {
            // This fallback encodes with the platform default charset.
            sign = MD5.getMD5(sb.toString().getBytes()).toLowerCase();
        }

        return sign;
    }

    /**
     * 获取signture时使用的协议
     */
    public static String getSign(List<NameValuePair> params) {

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // With duplicate names, the last pair's value wins.
        for (NameValuePair pair : params) {
            paramsMap.put(pair.getName(), pair.getValue());
        }

        return getSign(paramsMap);
    }

    /**
     * 执行服务器端时间请求time请求
     */
    public class requestThread extends Thread {

        RequestListener rl;
        HashMap map;

        requestThread(HashMap map, RequestListener rl) {
            this.map = map;
            this.rl = rl;
        }

        @Override
        public void run() {
            String time = getTimestamp();
            // If the server time cannot be fetched, local milliseconds are used so the request
            // still goes out.
            if (time == null) time = String.valueOf(System.currentTimeMillis());
            map.put("timestamp", time);
            map.put("clientSign", getSign(map));
            rl.doRequest(map);
        }
    }
}
