/*
 * Builds and sends the app's order, profile, password, feedback, pay-password, registration,
 * activity and init requests. Each static method puts its fields into a string map, hands that map
 * to a new NetRequest through finishRequsetLocalTime or finishRequsetServerTime, and sends the
 * actual request from inside the RequestListener it passes along. The network call therefore
 * starts only when NetRequest invokes doRequest. NetUtil.doPostRequest or doGetRequest then parses
 * the reply into the given parser class for the caller's listener, with inMain passed straight
 * through. Activity calls build a GET query on Config.ACTIVITY_SERVER, while the rest post to
 * Config.SERVER_IP.
 */
package com.renvitro.app.core.net;

import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.parser.ActivityListMap;
import com.renvitro.app.core.parser.InitParser;
import com.renvitro.app.core.parser.ProxySignParser;
import com.renvitro.app.core.parser.SignInParser;
import com.renvitro.app.core.parser.SuperParser;
import com.renvitro.app.core.parser.UserDetailParser;
import com.renvitro.app.core.parser.UserOrderListParser;
import com.renvitro.app.core.utils.DESEncrypt;
import com.renvitro.app.core.utils.MD5;
import com.android.volley.Response;

import java.util.HashMap;

public class ActivitySettingNetRequest extends NetRequest {

    /**
     * The endpoint strings are concatenated once, when the class loads, so a later change to
     * Config.SERVER_IP does not reach them.
     */
    private static String OtherOrder = Config.SERVER_IP + "/webapp/trade/User_order_list.html";//获取订单列表
    private static String OtherInformation = Config.SERVER_IP + "/user/User_detail.html";//获取个人信息
    private static String OtherPersonalInformation = Config.SERVER_IP + "/user/User_detail_modify.html";//修改个人信息
    private static String OtherPersonalPasswordModify = Config.SERVER_IP + "/user/User_password_modify.html";//修改密码
    private static String OtherFeedback = Config.SERVER_IP + "/feedback/Feedback_add.html"; //反馈意见

    /**
     * Used both by postOtherPersonalPayPasswordModify and by postOtherPersonalRegisterPayAccount;
     * the two requests differ only in whether an oldPw field is sent.
     */
    private static String OtherPersonalPayPasswordModify = Config.SERVER_IP
            + "/webapp/trade/Setpw.html"; //修改交易密码

    private static String GDEPersonalRegister = Config.SERVER_IP
            + "/webapp/gdedu/Registered.html";//广东教育资源注册

    private static final String initUrl = Config.SERVER_IP + "/webapp/appInitial.html";

    /**
     * Paging values are posted as decimal text, so pageNo 2 and pageSize 20 go out as "2" and
     * "20". The reply is parsed into a UserOrderListParser.
     */
    public static void getOtherOrder(final int pageNo, final int pageSize, final boolean inMain,
                                     final Response.Listener<UserOrderListParser> listener, final Response.ErrorListener errorListener) {

        final HashMap<String, String> map = new HashMap<String, String>();
        String pageN = "" + pageNo;
        String pageS = "" + pageSize;

        map.put("pageNo", pageN);
        map.put("pageSize", pageS);

        // The post is sent with the map that NetRequest passes back to doRequest, not with the
        // local map directly; if the callback never runs, nothing is sent.
        new NetRequest().finishRequsetLocalTime(map, new RequestListener() {
            public void doRequest(HashMap hashMap) {
                NetUtil.doPostRequest(OtherOrder, hashMap, inMain, listener, errorListener,
                        UserOrderListParser.class);
            }
        });
    }


    /**
     * Posts only userId and receives the profile as a UserDetailParser.
     */
    public static void getOhterInformation(final String userId, final boolean inMain, final Response.Listener<UserDetailParser> listener, final Response.ErrorListener erroeListener) {

        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);

        new NetRequest().finishRequsetLocalTime(params, new RequestListener() {
            public void doRequest(HashMap hashMap) {
                NetUtil.doPostRequest(OtherInformation, hashMap, inMain, listener, erroeListener, UserDetailParser.class);
            }
        });

    }


    /**
     * The five fields are sent as given, with phonenum under the key "phone". Unlike the two read
     * calls above, this one goes through finishRequsetServerTime.
     */
    public static void postOtherPersonalInformation(
            final String avatar,
            final String nickName, final String label,
            final String selfhood, final String phonenum,
            final boolean inMain,
            final Response.Listener<SuperParser> listener,
            final Response.ErrorListener erroeListener) {

        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("avatar", avatar);
        params.put("nickName", nickName);
        params.put("label", label);
        params.put("selfhood", selfhood);
        params.put("phone", phonenum);

        new NetRequest().finishRequsetServerTime(params, new RequestListener() {
            public void doRequest(HashMap hashMap) {
                NetUtil.doPostRequest(OtherPersonalInformation, hashMap, inMain, listener, erroeListener,
                        SuperParser.class);
            }
        });

    }


    public static void postOtherPersonalPasswordModify(
            final String oldPassword,
            final String newPassword,
            final boolean inMain,
            final Response.Listener<SuperParser> listener,
            final Response.ErrorListener erroeListener) {

        final HashMap<String, String> params = new HashMap<String, String>();
        // Both passwords are DES-encrypted with the same key before they enter the map, so only
        // the encrypted text is posted.
        params.put("oldPassword", DESEncrypt.encrypt(oldPassword, "YOUR_DES_KEY"));
        params.put("newPassword", DESEncrypt.encrypt(newPassword, "YOUR_DES_KEY"));


        new NetRequest().finishRequsetServerTime(params, new RequestListener() {
            public void doRequest(HashMap hashMap) {
                NetUtil.doPostRequest(OtherPersonalPasswordModify, hashMap, inMain, listener, erroeListener,
                        SuperParser.class);
            }
        });

    }


    /**
     * The subject is sent under the key "title", together with content and contact; a SuperParser
     * carries the outcome.
     */
    public static void postOtherFeedback(
            final String subject,
            final String content, final String contact,
            final boolean inMain,
            final Response.Listener<SuperParser> listener,
            final Response.ErrorListener erroeListener) {

        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("title", subject);
        params.put("content", content);
        params.put("contact", contact);


        new NetRequest().finishRequsetServerTime(params, new RequestListener() {
            public void doRequest(HashMap hashMap) {
                NetUtil.doPostRequest(OtherFeedback, hashMap, inMain, listener, erroeListener,
                        SuperParser.class);
            }
        });

    }


    public static void postOtherPersonalPayPasswordModify(
            final String oldPassword,
            final String newPassword,
            final boolean inMain,
            final Response.Listener<SuperParser> listener,
            final Response.ErrorListener erroeListener) {

        final HashMap<String, String> params = new HashMap<String, String>();
        // The pay passwords are sent as MD5 strings from getMD5ofStr, lowercased so the digest
        // always has a single letter case.
        params.put("oldPw", new MD5().getMD5ofStr(oldPassword).toLowerCase());
        params.put("newPw", new MD5().getMD5ofStr(newPassword).toLowerCase());


        new NetRequest().finishRequsetServerTime(params, new RequestListener() {
            public void doRequest(HashMap hashMap) {
                NetUtil.doPostRequest(OtherPersonalPayPasswordModify, hashMap, inMain, listener, erroeListener,
                        SuperParser.class);
            }
        });

    }


    /**
     * Posts only newPw, hashed the same way as in the modify call, to the same Setpw endpoint,
     * with no oldPw field.
     */
    public static void postOtherPersonalRegisterPayAccount(
            final String newPassword,
            final boolean inMain,
            final Response.Listener<SuperParser> listener,
            final Response.ErrorListener erroeListener) {

        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("newPw", new MD5().getMD5ofStr(newPassword).toLowerCase());

        new NetRequest().finishRequsetServerTime(params, new RequestListener() {
            public void doRequest(HashMap hashMap) {
                NetUtil.doPostRequest(OtherPersonalPayPasswordModify, hashMap, inMain, listener, erroeListener,
                        SuperParser.class);
            }
        });

    }


    /**
     * The password is sent as given, together with Config.SP_ID and a fixed viCode. There is no
     * inMain parameter: the callback always passes false.
     */
    public static void postGDERegisterInformation(
            final String name,
            final String pwd, final String telphone,
            final String company, final String duty,
            final Response.Listener<SuperParser> listener,
            final Response.ErrorListener erroeListener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("userName", name);
        params.put("password", pwd);
        params.put("spId", Config.SP_ID);
        params.put("phone", telphone);
        params.put("position", duty);
        params.put("school", company);
        params.put("viCode", "123");

        new NetRequest().finishRequsetServerTime(params, new RequestListener() {
            public void doRequest(HashMap hashMap) {
                NetUtil.doPostRequest(GDEPersonalRegister, hashMap, false, listener, erroeListener,
                        SuperParser.class);
            }
        });
    }


    /**
     * userId is appended as is to the query string, so "u1" gives
     * .../myActivityList.html?userId=u1. The reply is parsed into an ActivityListMap.
     */
    public static void getMyActivityList(final String userId, final boolean inMain, final Response.Listener<ActivityListMap> listener,
                                         final Response.ErrorListener errorListener) {
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);

        new NetRequest().finishRequsetLocalTime(map, new RequestListener() {
            public void doRequest(HashMap hashMap) {
                NetUtil.doGetRequest(Config.ACTIVITY_SERVER + "/webapp/myActivityList.html?userId=" + userId, map, inMain, listener, errorListener,
                        ActivityListMap.class);
            }
        });
    }

    /**
     * Same request shape as getMyActivityList, but sent to activityList.html.
     */
    public static void getAddActivityList(final String userId, final boolean inMain, final Response.Listener<ActivityListMap> listener,
                                          final Response.ErrorListener errorListener) {
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);

        new NetRequest().finishRequsetLocalTime(map, new RequestListener() {
            public void doRequest(HashMap hashMap) {
                NetUtil.doGetRequest(Config.ACTIVITY_SERVER + "/webapp/activityList.html?userId=" + userId, map, inMain, listener, errorListener,
                        ActivityListMap.class);
            }
        });
    }

    /**
     * activityId and workerId both go into the query string. workerId is not declared final, but
     * it is never reassigned, so the anonymous class can still capture it.
     */
    public static void getSignList(final String activityId, String workerId, final boolean inMain, final Response.Listener<SignInParser> listener,
                                   final Response.ErrorListener errorListener) {
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", activityId);
        new NetRequest().finishRequsetLocalTime(map, new RequestListener() {
            public void doRequest(HashMap hashMap) {
                NetUtil.doGetRequest(Config.ACTIVITY_SERVER + "/webapp/waitingEnsureSignList.html?activityId=" + activityId + "&workerId=" + workerId, map, inMain, listener, errorListener,
                        SignInParser.class);
            }
        });
    }

    /**
     * Sends the userActivityId in the query string and reports the result through a SuperParser.
     */
    public static void SureSign(String userActivityId, final boolean inMain, final Response.Listener<SuperParser> listener,
                                final Response.ErrorListener errorListener) {
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("userActivityId", userActivityId);
        new NetRequest().finishRequsetLocalTime(map, new RequestListener() {
            public void doRequest(HashMap hashMap) {
                NetUtil.doGetRequest(Config.ACTIVITY_SERVER + "/webapp/ensureSign.html?userActivityId=" + userActivityId, map, inMain, listener, errorListener,
                        SuperParser.class);
            }
        });
    }


    /**
     * Paging ints are concatenated as decimal text, so activityId "7" with pageNo 1 and pageSize
     * 10 gives userlist.html?activityId=7&pageNo=1&pageSize=10.
     */
    public static void ProxyList(final String activityId, int pageNo, int pageSize, final boolean inMain, final Response.Listener<ProxySignParser> listener,
                                 final Response.ErrorListener errorListener) {
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("userActivityId", activityId);
        new NetRequest().finishRequsetLocalTime(map, new RequestListener() {
            public void doRequest(HashMap hashMap) {
                NetUtil.doGetRequest(Config.ACTIVITY_SERVER + "/webapp/userlist.html?activityId=" + activityId + "&pageNo=" + pageNo + "&pageSize=" + pageSize, map, inMain, listener, errorListener,
                        ProxySignParser.class);
            }
        });
    }

    /**
     * The long userActivityId is appended as decimal digits, followed by workerId and userId in
     * the same query.
     */
    public static void ApplySignIn(final long userActivityId, String workerId, String userId, final boolean inMain, final Response.Listener<SuperParser> listener,
                                   final Response.ErrorListener errorListener) {
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("userActivityId", userId);
        new NetRequest().finishRequsetLocalTime(map, new RequestListener() {
            public void doRequest(HashMap hashMap) {
                NetUtil.doGetRequest(Config.ACTIVITY_SERVER + "/webapp/applySign.html?userActivityId=" + userActivityId + "&workerId=" + workerId + "&userId=" + userId, map, inMain, listener, errorListener,
                        SuperParser.class);
            }
        });
    }

    public static void getInit(final String spId, final boolean inMain, final Response.Listener<InitParser> listener, final Response.ErrorListener errorListener) {
        // A ParamsMap is accepted where finishRequsetLocalTime expects a HashMap, so ParamsMap
        // must be a HashMap subtype.
        final ParamsMap hashMap = new ParamsMap();
        hashMap.put("spId", spId);
        new NetRequest().finishRequsetLocalTime(hashMap, new RequestListener() {
            @Override
            public void doRequest(HashMap map) {
                NetUtil.doPostRequest(initUrl, map, inMain, listener, errorListener, InitParser.class);
            }
        });
    }
}
