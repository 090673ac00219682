/*
 * Issues the coin-account trade calls. Each static method builds its parameter map, lets
 * NetRequest add the app fields, timestamp and clientSign, then posts the map to one endpoint
 * through NetUtil.doPostRequest with a parser class for the reply. getAccount, getCombos and
 * getTradeDetail sign with local time, so the post is issued on the caller's thread before the
 * method returns. order, pay and recharge sign with server time, so the post is issued later from
 * requestThread's background thread. inMain is passed through to doPostRequest unchanged.
 */
package com.renvitro.app.core.net;

import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.parser.AccountParser;
import com.renvitro.app.core.parser.ComboParser;
import com.renvitro.app.core.parser.OrderParser;
import com.renvitro.app.core.parser.PayParser;
import com.renvitro.app.core.parser.RechargeParser;
import com.renvitro.app.core.parser.TradeDetailParser;
import com.android.volley.Response;

import java.util.HashMap;

public class TradeNetRequest extends NetRequest {

    /**
     * Endpoints are built by appending paths to Config.SERVER_IP when the class is initialized.
     */
    public static String Account = Config.SERVER_IP
            + "/webapp/trade/User_coin.html";
    public static String TradeDetail = Config.SERVER_IP
            + "/webapp/trade/User_coin_list.html";
    public static String COMBO = Config.SERVER_IP
            + "/webapp/trade/Ucoin_config.html";

    public static String Order = Config.SERVER_IP
            + "/webapp/trade/Order.html";

    public static String Pay = Config.SERVER_IP
            + "/webapp/trade/Pay.html";

    public static String Recharge = Config.SERVER_IP
            + "/webapp/trade/ChargeCoin.html";

    /**
     * 获取用户币账户信息
     */
    public static void getAccount(final boolean inMain, final Response.Listener<AccountParser> listener,
                                  final Response.ErrorListener errorListener) {

        // With a null map, only appKey, ver, spId, timestamp and clientSign are sent.
        new NetRequest().finishRequsetLocalTime(null,
                new RequestListener() {

                    @Override
                    public void doRequest(HashMap paramsMap) {
                        NetUtil.doPostRequest(Account, paramsMap, inMain, listener,
                                errorListener, AccountParser.class);
                    }
                });
    }

    /**
     * 获取用户币套餐列表
     */
    public static void getCombos(final boolean inMain, final Response.Listener<ComboParser> listener,
                                 final Response.ErrorListener errorListener) {
        new NetRequest().finishRequsetLocalTime(null,
                new RequestListener() {

                    @Override
                    public void doRequest(HashMap paramsMap) {
                        NetUtil.doPostRequest(COMBO, paramsMap, inMain, listener,
                                errorListener, ComboParser.class);
                    }
                });
    }

    /**
     * 获取用户币交易、消费明细
     *
     * @param detailType
     * @param tradeType
     * @param pageNo
     * @param pageSize
     * @param inMain
     * @param listener
     * @param errorListener
     */
    public static void getTradeDetail(int detailType, int tradeType, int pageNo, int pageSize,
                                      final boolean inMain, final Response.Listener<TradeDetailParser> listener, final Response.ErrorListener errorListener) {

        // Numbers become decimal text, e.g. pageNo 2 gives "2", since the map and getSign work on
        // strings.
        HashMap<String, String> params = new HashMap<>();
        params.put("detailType", detailType + "");
        params.put("tradeType", tradeType + "");
        params.put("pageNo", pageNo + "");
        params.put("pageSize", pageSize + "");
        // The map passed here is the same one that reaches doRequest, by then holding the common
        // fields and the signature.
        new NetRequest().finishRequsetLocalTime(params,
                new RequestListener() {

                    @Override
                    public void doRequest(HashMap paramsMap) {
                        NetUtil.doPostRequest(TradeDetail, paramsMap, inMain, listener,
                                errorListener, TradeDetailParser.class);
                    }
                });
    }

    /**
     * 交易--下单
     *
     * @param destId        商品，付款对象
     * @param attr
     * @param title
     * @param note
     * @param price
     * @param orderType
     * @param itemCount
     * @param sum
     * @param inMain
     * @param listener
     * @param errorListener
     */
    public static void order(String destId, String attr, String title, String note, long price, int orderType,
                             int itemCount, long sum, final boolean inMain, final Response.Listener listener, final Response.ErrorListener errorListener) {

        HashMap<String, String> params = new HashMap<>();
        params.put("destId", destId);
        params.put("title", title);
        // Long amounts are sent as plain decimal text, e.g. price 1500 gives "1500".
        params.put("price", price + "");
        params.put("orderType", orderType + "");
        params.put("itemCount", itemCount + "");
        params.put("sum", sum + "");
        // An empty or null note or attr is left out entirely, so it is neither sent nor part of
        // the signature.
        if (note != null && !note.equals(""))
            params.put("note", note);
        if (attr != null && !attr.equals(""))
            params.put("attr", attr);
        // The server time is fetched first, so the post happens only after that extra round trip.
        // If the fetch fails, local time is used.
        new NetRequest().finishRequsetServerTime(params,
                new RequestListener() {

                    @Override
                    public void doRequest(HashMap paramsMap) {
                        // The listener is raw, while the reply is parsed with OrderParser.
                        NetUtil.doPostRequest(Order, paramsMap, inMain, listener,
                                errorListener, OrderParser.class);
                    }
                });
    }

    /**
     * 交易--用户币支付
     *
     * @param password
     * @param orderId
     * @param inMain
     * @param listener
     * @param errorListener
     */
    public static void pay(String password, String orderId,
                           final boolean inMain, final Response.Listener<PayParser> listener, final Response.ErrorListener errorListener) {

        HashMap<String, String> params = new HashMap<>();
        // The password is one of the map's values, so it is also appended into the string that
        // getSign hashes.
        params.put("password", password);
        params.put("orderId", orderId);
        new NetRequest().finishRequsetServerTime(params,
                new RequestListener() {

                    @Override
                    public void doRequest(HashMap paramsMap) {
                        // This runs on requestThread, not on the thread that called pay.
                        NetUtil.doPostRequest(Pay, paramsMap, inMain, listener,
                                errorListener, PayParser.class);
                    }
                });
    }

    /**
     * 用户币充值
     *
     * @param charge        充值总额
     * @param count
     * @param inMain
     * @param listener
     * @param errorListener
     */
    public static void recharge(long charge, int count,
                                final boolean inMain, final Response.Listener listener, final Response.ErrorListener errorListener) {

        HashMap<String, String> params = new HashMap<>();
        params.put("charge", charge + "");
        params.put("count", count + "");
        // Signed with server time, like order and pay, so the callback arrives on a background
        // thread.
        new NetRequest().finishRequsetServerTime(params,
                new RequestListener() {

                    @Override
                    public void doRequest(HashMap paramsMap) {
                        // The reply is parsed with RechargeParser, though the listener type is
                        // raw.
                        NetUtil.doPostRequest(Recharge, paramsMap, inMain, listener,
                                errorListener, RechargeParser.class);
                    }
                });
    }

}
