// Stand-in campus server (test scope, never ships): base of the per-area endpoint classes.
package com.renvitro.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * One subclass per area registers its own paths in register().
 * Replies: ok() / ok("field", value, ...) give {"code":1,"info":"成功",...}; throw Call.Fail or return
 * fail(code, info) for the rest (-1 未登录, -2 签名错误, -3 SP错误, -4 用户不存在, -5 网络繁忙, positive = plain failure).
 */
public abstract class Api {
    /** The campus server's context path: Config.SERVER_IP = DOMAIN_PORT + SERVER. */
    protected static final String SERVER = "/cloud-imu-server";
    /** The IM push server's context path: Config.IM_PUSH_SERVER = IM_PUSH_DOMAIN_PORT + PUSH. */
    protected static final String PUSH = "/cloud-imu-push";
    protected static final Gson GSON = new Gson();

    protected StandIn server;
    protected Store store;

    abstract void register(Dispatcher d);

    public static JsonObject ok() {
        return fail(1, "成功");
    }

    /** {"code":1,"info":"成功"} plus name/value pairs; values may be JsonElements, strings, numbers or any Gson-writable object. */
    public static JsonObject ok(Object... nameValues) {
        JsonObject o = ok();
        for (int i = 0; i + 1 < nameValues.length; i += 2) o.add((String) nameValues[i], tree(nameValues[i + 1]));
        return o;
    }

    public static JsonObject fail(int code, String info) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("info", info);
        return o;
    }

    public static JsonElement tree(Object value) {
        return value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value);
    }

    /** Now as the app's Gson date format "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * Rings the XMPP doorbell of the user (ImApi calls it after storing a message for them): every account
     * the user's sessions log in with, i.e. the device serial of each login and the user id.
     * Accounts are made at login (SpineApi.login); nothing happens while prosody is not started.
     */
    protected Future<?> ring(String userId) {
        Set<String> accounts = new LinkedHashSet<>();
        accounts.add(userId);
        for (JsonObject s : store.where("sessions", "userId", userId)) {
            String device = Store.text(s.get("device"));
            if (device != null && !device.isEmpty()) accounts.add(device);
        }
        return server.xmpp().ring(accounts);
    }

    /** Copy of a record (so a reply never shares objects with the store). */
    public static JsonObject copy(JsonObject o) {
        return o == null ? null : o.deepCopy();
    }
}
