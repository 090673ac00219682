package com.renvitro.app.testing;

import com.renvitro.standin.StandIn;
import com.renvitro.standin.Store;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * The stand-in server of this test JVM, started once on a free loopback port before any app class loads:
 * System properties "imu.server" (read by Config) and "imu.xmpp.port" point at it. ImuTestRunner keeps
 * this class, the stand-in and Gson outside Robolectric's sandbox, so a test sees the same server and
 * store as the runner that resets it before each test.
 */
public final class TestServer {
    private static StandIn server;

    private TestServer() {
    }

    public static synchronized StandIn get() {
        if (server == null) {
            try {
                int xmppPort;
                try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                    xmppPort = s.getLocalPort();
                }
                server = StandIn.start(0, xmppPort);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("imu.server", server.url());
            System.setProperty("imu.xmpp.port", String.valueOf(server.xmpp().port));
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        }
        return server;
    }

    /** The server's data (reset to stubs/server/seed.json before each test). */
    public static Store store() {
        return get().store();
    }

    /** Starts prosody for this JVM (on "imu.xmpp.port"); logins made after this get an XMPP account. */
    public static boolean startXmpp() {
        return get().xmpp().start();
    }
}
