// Stand-in campus server (test scope, never ships): trade, profile and settings, friends' profiles, activities (SIA), schoolmates.
package com.renvitro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * "wallets" {userId, coin, money, payPassword (md5), gmtCreated, gmtModified}: opened by Setpw.html with newPw alone;
 * nothing puts coins in but a test's own call on the store (recharge creates an unpaid "charges" record only).
 * "orders" {id, userId, destId, orderTitle, orderNote, attributes, price, itemCount, money, moneyType 0 = U,
 * orderType, orderStatus "1" paid / "2" unpaid / "3" cancelled}; paying moves the order's coins out of the wallet
 * and writes "coinDetails" {tradeType 1 in / 2 out, amount, refId = order id}.
 * Activities (SIA, Config.ACTIVITY_SERVER): "activities", and "userActivities" {id, activityId, userId, state
 * 0 待审核 / 1 报名成功 / 2 已签到 / 3 管理 (organiser) / 4 确认签到中, userType 1 member / 2 organiser, workerId, signName}.
 */
final class FeaturesApi extends Api {
    private static final String TRADE = SERVER + "/webapp/trade/";
    private static final String SIA = "/SIA-activity-manage/webapp/";

    @Override
    void register(Dispatcher d) {
        d.signed(SERVER + "/user/User_detail.html", this::detail);
        d.signed(SERVER + "/user/User_detail_modify.html", c -> {
            JsonObject u = c.requireUser();
            String nick = c.required("nickName");
            if (nick.trim().isEmpty() || nick.length() > 8) return fail(2, "昵称不能为空，且不超过8个字");
            u.addProperty("nickName", nick);
            for (String f : new String[] {"avatar", "label", "selfhood", "phone"}) {
                if (c.param(f) != null && !(f.equals("avatar") && c.param(f).isEmpty())) u.addProperty(f, c.param(f));
            }
            return ok();
        });
        d.signed(SERVER + "/user/User_password_modify.html", c -> {
            JsonObject u = c.requireUser();
            String old = Crypto.desDecrypt(c.required("oldPassword"), Crypto.DES_KEY);
            String neu = Crypto.desDecrypt(c.required("newPassword"), Crypto.DES_KEY);
            if (old == null || !old.equals(Store.text(u.get("password")))) return fail(2, "原密码错误");
            if (neu == null || neu.length() < 6) return fail(2, "新密码不合法");
            u.addProperty("password", neu);
            return ok();
        });
        d.signed(SERVER + "/feedback/Feedback_add.html", c -> {
            JsonObject f = record("feedback", c.userId());
            for (String k : new String[] {"title", "content", "contact"}) f.addProperty(k, c.required(k));
            return ok();
        });
        d.signed(TRADE + "Setpw.html", this::setPassword);
        d.signed(TRADE + "User_coin.html", c -> {
            JsonObject w = wallet(c.userId());
            if (w == null) {
                JsonObject none = fail(3, Store.text(store.object("initCoin").get("desc")));
                none.add("initCoin", copy(store.object("initCoin")));
                return none;
            }
            JsonObject coin = new JsonObject();
            for (String k : new String[] {"gmtCreated", "gmtModified", "userId", "coin", "money"}) coin.add(k, w.get(k));
            return ok("coin", coin, "initCoin", copy(store.object("initCoin")));
        });
        d.signed(TRADE + "User_coin_list.html", c -> {
            List<JsonObject> all = new ArrayList<>();
            int type = c.intParam("tradeType", 0);
            for (JsonObject t : store.where("coinDetails", "userId", c.userId())) {
                if (type == 0 || t.get("tradeType").getAsInt() == type) all.add(t);
            }
            JsonObject page = page(all, c);
            return ok("coinDetailList", page);
        });
        d.signed(TRADE + "Ucoin_config.html", c -> ok("promote", copy(store.object("ucoinConfig"))));
        d.signed(TRADE + "ChargeCoin.html", c -> {
            if (wallet(c.userId()) == null) return fail(3, "尚未开通钱包");
            long charge = c.longParam("charge", 0);
            int count = c.intParam("count", 0);
            if (charge <= 0 || count <= 0) return fail(2, "充值金额错误");
            JsonObject ch = record("charges", c.userId());
            ch.addProperty("charge", charge);
            ch.addProperty("count", count);
            ch.addProperty("status", "unpaid");
            return ok("payUrl", c.baseUrl() + TRADE + "ChargePay.html?chargeId=" + Store.text(ch.get("id")));
        });
        d.open(TRADE + "ChargePay.html", this::chargePage);
        d.signed(TRADE + "Order.html", c -> {
            String userId = c.userId();
            long price = c.longParam("price", 0);
            int itemCount = c.intParam("itemCount", 0);
            if (price <= 0 || itemCount <= 0) return fail(2, "价格或数量错误");
            if (c.longParam("sum", -1) != price * itemCount) return fail(2, "订单金额错误");
            JsonObject o = record("orders", userId);
            o.addProperty("destId", c.required("destId"));
            o.addProperty("orderTitle", c.required("title"));
            o.addProperty("orderNote", c.param("note", ""));
            o.addProperty("attributes", c.param("attr", ""));
            o.addProperty("price", String.valueOf(price));
            o.addProperty("itemCount", String.valueOf(itemCount));
            o.addProperty("money", price * itemCount);
            o.addProperty("moneyType", 0);
            o.addProperty("orderType", c.intParam("orderType", 1));
            o.addProperty("orderStatus", "2");
            o.addProperty("isDeleted", "0");
            return ok("order", Store.text(o.get("id")));
        });
        d.signed(TRADE + "Pay.html", this::pay);
        d.signed(TRADE + "User_order_list.html", c -> {
            JsonObject page = page(store.where("orders", "userId", c.userId()), c);
            for (String k : new String[] {"pageNo", "pageSize", "totalCount"}) page.addProperty(k, page.get(k).getAsString());
            return ok("orders", page);
        });

        d.open(SIA + "myActivityList.html", c -> activityList(first(c, "userId"), true));
        d.open(SIA + "activityList.html", c -> activityList(first(c, "userId"), false));
        d.open(SIA + "signUp.html", this::signUp);
        d.open(SIA + "applySign.html", this::applySign);
        d.open(SIA + "waitingEnsureSignList.html", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject ua : store.where("userActivities", "activityId", first(c, "activityId"))) {
                if (state(ua) == 4 && first(c, "workerId").equals(Store.text(ua.get("workerId")))) list.add(signItem(ua));
            }
            return ok("waitingList", list);
        });
        d.open(SIA + "ensureSign.html", c -> {
            JsonObject ua = store.find("userActivities", "id", first(c, "userActivityId"));
            if (ua == null || state(ua) != 4) return fail(2, "没有待确认的签到");
            ua.addProperty("state", 2);
            return fail(1, "已确认~");
        });
        d.open(SIA + "userlist.html", c -> {
            List<JsonObject> members = new ArrayList<>();
            for (JsonObject ua : store.where("userActivities", "activityId", first(c, "activityId"))) {
                if (ua.get("userType").getAsInt() == 1) members.add(ua);
            }
            int size = Math.max(1, parse(first(c, "pageSize"), 10));
            int from = Math.max(0, (parse(first(c, "pageNo"), 1) - 1) * size);
            JsonArray list = new JsonArray();
            for (JsonObject ua : members.subList(Math.min(from, members.size()), Math.min(from + size, members.size()))) list.add(signItem(ua));
            return ok("userList", list);
        });
    }

    /** A user's profile, or a service account's (ImNet.getServiceInformation asks the same path). */
    private Object detail(Call c) {
        c.requireUser();
        String id = c.required("userId");
        JsonObject u = store.user(id);
        if (u == null) u = store.find("serviceAccounts", "userId", id);
        if (u == null) return fail(-4, "用户不存在");
        return ok("userDetail", SpineApi.publicUser(u));
    }

    /** Setpw.html: newPw alone opens the wallet; oldPw and newPw change the pay password (3 no wallet, 4 wrong old one). */
    private Object setPassword(Call c) {
        String userId = c.userId();
        String newPw = c.required("newPw");
        JsonObject w = wallet(userId);
        if (c.param("oldPw") == null) {
            if (w != null) return fail(2, "钱包已开通");
            w = new JsonObject();
            w.addProperty("userId", userId);
            w.addProperty("coin", 0L);
            w.addProperty("money", 0L);
            w.addProperty("payPassword", newPw);
            w.addProperty("gmtCreated", now());
            w.addProperty("gmtModified", now());
            store.list("wallets").add(w);
            return ok();
        }
        if (w == null) return fail(3, "支付账户尚未开通");
        if (!c.param("oldPw").equalsIgnoreCase(Store.text(w.get("payPassword")))) return fail(4, "旧密码错误");
        w.addProperty("payPassword", newPw);
        w.addProperty("gmtModified", now());
        return ok();
    }

    /** Pay.html: the order must be the user's and unpaid, the pay password right and the coins enough. */
    private Object pay(Call c) {
        String userId = c.userId();
        JsonObject o = store.find("orders", "id", c.required("orderId"));
        if (o == null || !userId.equals(Store.text(o.get("userId")))) return fail(2, "订单不存在");
        if (!"2".equals(Store.text(o.get("orderStatus")))) return fail(2, "订单不是待支付状态");
        JsonObject w = wallet(userId);
        if (w == null) return fail(3, "尚未开通钱包");
        if (!c.required("password").equalsIgnoreCase(Store.text(w.get("payPassword")))) return fail(4, "支付密码错误");
        long money = o.get("money").getAsLong();
        long coin = w.get("coin").getAsLong();
        if (coin < money) return fail(5, "余额不足");
        w.addProperty("coin", coin - money);
        w.addProperty("gmtModified", now());
        o.addProperty("orderStatus", "1");
        o.addProperty("gmtModified", now());
        JsonObject t = record("coinDetails", userId);
        t.addProperty("tradeTitle", Store.text(o.get("orderTitle")));
        t.addProperty("tradeNote", "订单支付");
        t.addProperty("amount", money);
        t.addProperty("tradeType", 2);
        t.add("refId", o.get("id"));
        t.addProperty("isDeleted", 0);
        t.addProperty("detailType", 1);
        return ok("orderId", Store.text(o.get("id")));
    }

    /** The recharge's pay page: there is no payment channel here, so the charge stays unpaid. */
    private Object chargePage(Call c) {
        JsonObject ch = store.find("charges", "id", c.param("chargeId", ""));
        if (ch == null) return Reply.html(SpineApi.html("充值", "<p id=\"status\">充值单不存在</p>"));
        return Reply.html(SpineApi.html("充值", "<p>充值单 " + SpineApi.esc(Store.text(ch.get("id"))) + "：" + ch.get("charge") + " × "
                + ch.get("count") + "</p><p id=\"status\">未支付：暂无可用的支付渠道</p>"));
    }

    private Object activityList(String userId, boolean mine) {
        JsonArray list = new JsonArray();
        for (JsonElement e : store.list("activities")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject ua = null;
            for (JsonObject r : store.where("userActivities", "activityId", Store.text(a.get("id")))) {
                if (Store.text(r.get("userId")).equals(userId)) ua = r;
            }
            if (mine && ua == null) continue;
            JsonObject item = new JsonObject();
            item.add("activity", copy(a));
            item.add("userActivity", ua == null ? null : copy(ua));
            list.add(item);
        }
        return ok("activityList", list);
    }

    /** signUp.html?activityId=&userId=: a member's record, enrolled (state 1). */
    private Object signUp(Call c) {
        String activityId = first(c, "activityId");
        String userId = first(c, "userId");
        if (store.find("activities", "id", activityId) == null || store.user(userId) == null) return fail(2, "活动或用户不存在");
        for (JsonObject r : store.where("userActivities", "activityId", activityId)) {
            if (userId.equals(Store.text(r.get("userId")))) return fail(2, "已报名");
        }
        JsonObject ua = record("userActivities", userId);
        ua.addProperty("activityId", Long.parseLong(activityId));
        ua.addProperty("state", 1);
        ua.addProperty("userType", 1);
        ua.addProperty("gmtCreate", ua.remove("gmtCreated").getAsString());
        return fail(1, "报名成功");
    }

    /**
     * applySign.html?userActivityId=&workerId=&userId=: the enrolled record (the user's own, or a fellow member's when
     * signing for them) waits for the organiser whose code was scanned (workerId) to confirm it. A refused proxy
     * sign-in answers code 1 with the reason (its caller reads a refusal from an info text without "请等待").
     */
    private Object applySign(Call c) {
        JsonObject ua = store.find("userActivities", "id", first(c, "userActivityId"));
        String userId = first(c, "userId");
        int refused = ua != null && !userId.equals(Store.text(ua.get("userId"))) ? 1 : 2;
        if (ua == null || state(ua) != 1) return fail(refused, "当前状态不能签到");
        String activityId = Store.text(ua.get("activityId"));
        JsonObject worker = null;
        JsonObject self = null;
        for (JsonObject r : store.where("userActivities", "activityId", activityId)) {
            if (state(r) == 3 && first(c, "workerId").equals(Store.text(r.get("userId")))) worker = r;
            if (userId.equals(Store.text(r.get("userId")))) self = r;
        }
        if (worker == null) return fail(refused, "二维码不是本活动的签到码");
        if (self == null) return fail(refused, "不是本活动成员，不能代签");
        ua.addProperty("state", 4);
        ua.addProperty("workerId", first(c, "workerId"));
        if (!userId.equals(Store.text(ua.get("userId")))) ua.addProperty("signName", Store.text(store.user(userId).get("truename")));
        return fail(1, "签到申请已提交，请等待组织者确认");
    }

    private JsonObject signItem(JsonObject ua) {
        JsonObject u = store.user(Store.text(ua.get("userId")));
        JsonObject item = new JsonObject();
        if (ua.has("signName")) item.add("signName", ua.get("signName"));
        item.addProperty("userName", Store.text(u.get("truename")));
        item.addProperty("school", Store.text(u.get("school")));
        item.add("userActivity", copy(ua));
        item.add("userActivityId", copy(ua));
        return item;
    }

    private JsonObject wallet(String userId) {
        return store.find("wallets", "userId", userId);
    }

    /** A new record of the collection with the next id, the user and the time, already stored. */
    private JsonObject record(String name, String userId) {
        JsonObject r = new JsonObject();
        r.addProperty("id", store.nextId(name, "id"));
        r.addProperty("userId", userId);
        r.addProperty("gmtCreated", now());
        r.addProperty("gmtModified", now());
        store.list(name).add(r);
        return r;
    }

    /** Newest first, one page of pageNo/pageSize: {pageNo, pageSize, totalCount, list}. */
    private static JsonObject page(List<JsonObject> all, Call c) {
        List<JsonObject> rows = new ArrayList<>(all);
        Collections.reverse(rows);
        int size = Math.max(1, c.intParam("pageSize", 10));
        int no = Math.max(1, c.intParam("pageNo", 1));
        int from = Math.min((no - 1) * size, rows.size());
        JsonArray list = new JsonArray();
        for (JsonObject r : rows.subList(from, Math.min(from + size, rows.size()))) {
            JsonObject o = copy(r);
            o.remove("payPassword");
            list.add(o);
        }
        JsonObject page = new JsonObject();
        page.addProperty("pageNo", no);
        page.addProperty("pageSize", size);
        page.addProperty("totalCount", rows.size());
        page.add("list", list);
        return page;
    }

    private static int state(JsonObject ua) {
        return ua.get("state").getAsInt();
    }

    /** The first value of a query parameter, as a servlet's getParameter gives it (the app repeats some names). */
    private static String first(Call c, String name) {
        String q = c.exchange.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                if (pair.startsWith(name + "=")) return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        throw new Call.Fail(2, "缺少参数 " + name);
    }

    private static int parse(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
