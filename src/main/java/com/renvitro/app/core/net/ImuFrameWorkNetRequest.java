/*
 * Sends login, version-check and start-up image requests, each by filling a string map and posting
 * from the callback given to a new NetRequest. Login chooses its URL when the callback runs:
 * either LANDING or the alternate login address, depending on Config.SP_ID. The version check and
 * the start-up image both send Config.SP_ID.
 */
package com.renvitro.app.core.net;

import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.parser.InitImageParser;
import com.renvitro.app.core.parser.LoginParser;
import com.renvitro.app.core.parser.VersionParser;
import com.android.volley.Response;

import java.util.HashMap;

/**************************************************************
 * 网络请求（登陆等等的使用）
 */
public class ImuFrameWorkNetRequest extends NetRequest {
    /*************基础网址设置*******************/
    public static final String INITPIC = Config.SERVER_IP + "/webapp/getInitialImage.html";

    /**
     * LANDING, DEVICE_TYPE and UPDATE are public and non-final, so other code can reassign them.
     * Login reads LANDING only inside its callback, so the value at send time is the one used.
     */
    public static String LANDING = Config.SERVER_IP + "/webapp/Login.html";//登录
    public static String DEVICE_TYPE = "android";
    public static String UPDATE = Config.SERVER_IP + "/webapp/app_version_check.html";//版本更新

    private static String UPDATE_APPNAME = "imu_android";

    private static final String CORE_APPNAME = "imucore_android";//核心更新

    public static String temp = Config.LOGIN_SERVER + "/webapp/gdedu/Login.html";

    /**
     * The password is posted as given, alongside Config.SP_ID, DEVICE_TYPE and deviceId, through
     * finishRequsetServerTime.
     */
    public static void login(final String userName, final String password, final String deviceId,
                             final boolean inMain, final Response.Listener<LoginParser> listener,
                             final Response.ErrorListener errorListener) {
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("loginName", userName);
        map.put("password", password);
        map.put("spId", Config.SP_ID);
        map.put("deviceType", DEVICE_TYPE);
        map.put("device", deviceId);

        new NetRequest().finishRequsetServerTime(map, new RequestListener() {
            public void doRequest(HashMap hashMap) {
                String url = LANDING;
                // Only SP_ID "124207" uses temp on Config.LOGIN_SERVER; every other value posts to
                // LANDING.
                if (Config.SP_ID.equals("124207")) {
                    url = temp;
                }
                NetUtil.doPostRequest(url, hashMap, inMain, listener, errorListener,
                        LoginParser.class);
            }
        });
    }


    /**
     * type is sent as decimal text and appName is always UPDATE_APPNAME. The raw listener receives
     * a VersionParser.
     */
    public static void update(final int type, final boolean inMain,
                              final Response.Listener listener,
                              final Response.ErrorListener errorListener) {
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", type + "");
        map.put("appName", UPDATE_APPNAME);
        map.put("spId", Config.SP_ID);

        new NetRequest().finishRequsetLocalTime(map, new RequestListener() {
            public void doRequest(HashMap hashMap) {
                NetUtil.doPostRequest(UPDATE, hashMap, inMain, listener, errorListener, VersionParser.class);
            }
        });
    }

    /**
     * Posts only Config.SP_ID, always with inMain false, and parses the reply as an
     * InitImageParser.
     */
    public static void getInitPicture(final Response.Listener listener, final Response.ErrorListener errorListener) {

        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("spId", Config.SP_ID);

        new NetRequest().finishRequsetLocalTime(map, new RequestListener() {

            public void doRequest(HashMap map) {
                NetUtil.doPostRequest(INITPIC, map, false, listener, errorListener, InitImageParser.class);
            }
        });
    }
}
