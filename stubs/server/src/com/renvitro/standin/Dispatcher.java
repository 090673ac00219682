// Stand-in campus server (test scope, never ships): routes each request to the handler an area registered.
package com.renvitro.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Exact paths first; signed paths answer -2 "签名错误" unless clientSign matches. A path nobody
 * registered goes to the fallbacks in order (the upload store); the first non-null answer wins.
 * Handlers run one at a time under the store's lock.
 */
public final class Dispatcher implements HttpHandler {
    public interface Handler {
        /** A JsonObject (sent as JSON), a Reply, or any object Gson can write. */
        Object handle(Call c) throws Exception;
    }

    static final boolean LOG = Boolean.getBoolean("imu.standin.log");
    private static final Gson GSON = new Gson();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> signedPaths = new HashSet<>();
    private final List<Handler> fallbacks = new ArrayList<>();
    private final Store store;
    private final boolean checkSign = !"false".equals(System.getProperty("imu.signCheck"));

    Dispatcher(Store store) {
        this.store = store;
    }

    /** An app API path: the app signs its parameters (NetRequest.getSign). */
    public void signed(String path, Handler h) {
        open(path, h);
        signedPaths.add(path);
    }

    /** A path with no signature (pages, files, hosts outside the campus server). */
    public void open(String path, Handler h) {
        if (routes.put(path, h) != null) throw new IllegalStateException("path registered twice: " + path);
    }

    public void fallback(Handler h) {
        fallbacks.add(h);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Object out;
        try {
            synchronized (store) {
                Call c = new Call(ex, store);
                if (LOG) System.err.println("[standin] " + c.method + " " + ex.getRequestURI() + " " + c.params);
                out = route(c);
            }
        } catch (Call.Fail f) {
            out = Api.fail(f.code, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            out = new Reply(500, "application/json; charset=UTF-8", Api.fail(-5, "网络繁忙").toString().getBytes(StandardCharsets.UTF_8));
        }
        Reply r = out instanceof Reply ? (Reply) out : new Reply(200, "application/json; charset=UTF-8",
                (out instanceof JsonElement ? out.toString() : GSON.toJson(out)).getBytes(StandardCharsets.UTF_8));
        if (LOG && !(out instanceof Reply)) System.err.println("[standin]   -> " + new String(r.body, StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", r.type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(r.status, head || r.body.length == 0 ? -1 : r.body.length);
        if (!head && r.body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(r.body);
            }
        }
        ex.close();
    }

    private Object route(Call c) throws Exception {
        Handler h = routes.get(c.path);
        if (h != null) {
            if (checkSign && signedPaths.contains(c.path) && !Crypto.signOk(c.params)) return Api.fail(-2, "签名错误");
            Object out = h.handle(c);
            return out == null ? Api.ok() : out;
        }
        for (Handler f : fallbacks) {
            Object out = f.handle(c);
            if (out != null) return out;
        }
        return Reply.status(404);
    }
}
