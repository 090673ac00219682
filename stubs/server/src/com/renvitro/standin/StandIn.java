// Stand-in campus server (test scope, never ships): starts the HTTP server on loopback with every area's endpoints.
package com.renvitro.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.concurrent.Executors;

/**
 * The app's campus server, IM push server, upload store (UpYun) and the other hosts it names, all on one
 * loopback port, over an in-memory store loaded from stubs/server/seed.json.
 * Run: java com.renvitro.standin.StandIn [port] (default 18080; prosody on imu.xmpp.port, default 5222, as Config).
 */
public final class StandIn {
    private final HttpServer http;
    private final Store store;
    private final Xmpp xmpp;

    private StandIn(int port, int xmppPort) throws IOException {
        Path seed = Store.seedFile();
        store = new Store(seed);
        Path root = seed.toAbsolutePath().getParent().getParent().getParent();
        xmpp = new Xmpp(root, xmppPort);
        Dispatcher d = new Dispatcher(store);
        for (Api a : new Api[] {new SpineApi(), new FeaturesApi(), new CampusApi(), new CirclesApi(),
                new TimetableApi(), new ImApi(), new LearningApi()}) {
            a.server = this;
            a.store = store;
            a.register(d);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", d);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        reset();
        http.start();
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port); prosody is not started (see xmpp().start()). */
    public static StandIn start(int port, int xmppPort) throws IOException {
        return new StandIn(port, xmppPort);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:port": the app's Config bootstrap host (System property "imu.server"). */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public Store store() {
        return store;
    }

    public Xmpp xmpp() {
        return xmpp;
    }

    /** Back to the seed: store and uploaded files (the served welcome image and package come back too). */
    public void reset() {
        synchronized (store) {
            store.reset();
            SpineApi.seedFiles(store);
        }
    }

    public void stop() {
        http.stop(0);
        xmpp.stop();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        System.setProperty("imu.standin.log", System.getProperty("imu.standin.log", "true"));
        StandIn s = start(port, Integer.getInteger("imu.xmpp.port", 5222));
        boolean bell = s.xmpp().start();
        System.out.println("stand-in server on " + s.url() + (bell ? ", prosody on 127.0.0.1:" + s.xmpp().port
                + " (host " + s.xmpp().host + ")" : ", no prosody"));
        Thread.currentThread().join();
    }
}
