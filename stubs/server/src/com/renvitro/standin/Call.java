// Stand-in campus server (test scope, never ships): one request, its parameters and its session user.
package com.renvitro.standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Call {
    public final String method;
    /** The request path without the query. */
    public final String path;
    /** Query and form (application/x-www-form-urlencoded) parameters; a repeated name keeps the last value. */
    public final Map<String, String> params = new LinkedHashMap<>();
    public final byte[] body;
    /** The session id from the "Cookie: sid=" header, and its user (null when not logged in). */
    public final String sid;
    public final JsonObject user;
    final HttpExchange exchange;

    Call(HttpExchange ex, Store store) throws IOException {
        exchange = ex;
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getRawPath();
        body = ex.getRequestBody().readAllBytes();
        parse(ex.getRequestURI().getRawQuery());
        String type = header("Content-Type");
        if (method.equals("POST") && type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8));
        }
        sid = cookie("sid");
        JsonObject session = sid == null ? null : store.find("sessions", "sid", sid);
        user = session == null ? null : store.user(Store.text(session.get("userId")));
    }

    private void parse(String query) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                // not form text: left out
            }
        }
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    private String cookie(String name) {
        String all = header("Cookie");
        if (all == null) return null;
        for (String part : all.split(";")) {
            String p = part.trim();
            if (p.startsWith(name + "=")) return p.substring(name.length() + 1);
        }
        return null;
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String def) {
        String v = params.get(name);
        return v == null || v.isEmpty() || v.equals("null") ? def : v;
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public long longParam(String name, long def) {
        try {
            return Long.parseLong(param(name, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A parameter that must be there: otherwise the reply is code 2 "缺少参数 name". */
    public String required(String name) {
        String v = param(name, null);
        if (v == null) throw new Fail(2, "缺少参数 " + name);
        return v;
    }

    /** The logged-in user; otherwise the reply is code -1 "未登录". */
    public JsonObject requireUser() {
        if (user == null) throw new Fail(-1, "未登录");
        return user;
    }

    public String userId() {
        return Store.text(requireUser().get("id"));
    }

    /** "http://host:port" as the client reached this server. */
    public String baseUrl() {
        return "http://" + exchange.getLocalAddress().getAddress().getHostAddress() + ":" + exchange.getLocalAddress().getPort();
    }

    /** Thrown by a handler to answer {"code":code,"info":info}. */
    public static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        public Fail(int code, String info) {
            super(info);
            this.code = code;
        }
    }
}
