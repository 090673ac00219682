// Stand-in campus server (test scope, never ships): the XMPP doorbell on Debian's prosody (stubs/xmpp).
package com.renvitro.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The app's XMPP link is only a doorbell: it logs in (user = device serial or user id, password = sid,
 * service name "Smack") and pulls its messages over HTTP whenever any message arrives. The server creates
 * those accounts (prosodyctl register, which also resets a password) and rings by sending a chat message
 * from its own account "standin" to user@host and user@host/Smack. Until start() succeeds every call is a no-op.
 * Settings: port (imu.xmpp.port, as the app's Config), imu.xmpp.host ("smack", the service name the app sends), imu.xmpp.dir.
 */
public final class Xmpp {
    public final int port;
    public final String host;
    private final Path dir;
    private final Path xmppStubs;
    private final String adminPassword = UUID.randomUUID().toString();
    private final ExecutorService bell = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "standin-xmpp-bell");
        t.setDaemon(true);
        return t;
    });
    private volatile boolean started;

    Xmpp(Path projectRoot, int port) {
        this.port = port;
        this.host = System.getProperty("imu.xmpp.host", "smack");
        this.dir = Path.of(System.getProperty("imu.xmpp.dir", "/tmp/imu-xmpp-" + port));
        this.xmppStubs = projectRoot.resolve("stubs/xmpp");
    }

    /** Starts prosody through stubs/xmpp/start.sh (idempotent) and creates the server's own account. */
    public synchronized boolean start() {
        if (started) return true;
        try {
            started = run(List.of("bash", xmppStubs.resolve("start.sh").toString())) && register("standin", adminPassword);
        } catch (Exception e) {
            System.err.println("[standin] prosody did not start: " + e);
        }
        return started;
    }

    public boolean started() {
        return started;
    }

    /** Stops the prosody start() used (its data dir's pidfile). */
    public synchronized void stop() {
        if (!started) return;
        try {
            Path pid = dir.resolve("prosody.pid");
            if (Files.exists(pid)) run(List.of("kill", Files.readString(pid).trim()));
        } catch (Exception ignored) {
            // already gone
        }
        started = false;
    }

    /** Creates the account user@host with this password, or sets the password of an existing one. */
    public boolean register(String user, String password) {
        if (!started && !user.equals("standin")) return false;
        try {
            return run(List.of("prosodyctl", "--config", xmppStubs.resolve("prosody.cfg.lua").toString(),
                    "register", user, host, password));
        } catch (Exception e) {
            System.err.println("[standin] xmpp register " + user + ": " + e);
            return false;
        }
    }

    /** Rings each user's bell (in the background); the Future ends when all were sent. */
    public Future<?> ring(Collection<String> users) {
        List<String> to = new ArrayList<>(users);
        return bell.submit(() -> {
            if (!started || to.isEmpty()) return null;
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress("127.0.0.1", port), 3000);
                s.setSoTimeout(5000);
                OutputStream out = s.getOutputStream();
                InputStream in = s.getInputStream();
                String open = "<?xml version='1.0'?><stream:stream to='" + host
                        + "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>";
                send(out, open);
                await(in, "</stream:features>");
                String plain = "\0standin\0" + adminPassword;
                send(out, "<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>"
                        + Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8)) + "</auth>");
                if (!await(in, "<success", "<failure").contains("<success")) throw new IOException("standin login refused");
                send(out, open);
                await(in, "</stream:features>");
                send(out, "<iq type='set' id='bind'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>bell</resource></bind></iq>");
                await(in, "</iq>");
                StringBuilder msgs = new StringBuilder();
                for (String u : to) {
                    for (String jid : new String[] {u + "@" + host, u + "@" + host + "/Smack"}) {
                        msgs.append("<message type='chat' to='").append(jid).append("'><body>new</body></message>");
                    }
                }
                send(out, msgs + "<iq type='get' id='done'><ping xmlns='urn:xmpp:ping'/></iq>");
                await(in, "id='done'");
                send(out, "</stream:stream>");
            }
            return null;
        });
    }

    private static void send(OutputStream out, String xml) throws IOException {
        out.write(xml.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** Reads until one of the marks shows up; returns what was read. */
    private static String await(InputStream in, String... marks) throws IOException {
        StringBuilder sb = new StringBuilder();
        byte[] buf = new byte[4096];
        while (true) {
            for (String m : marks) if (sb.indexOf(m) >= 0) return sb.toString();
            int n = in.read(buf);
            if (n < 0) throw new IOException("xmpp stream closed: " + sb);
            sb.append(new String(buf, 0, n, StandardCharsets.UTF_8));
        }
    }

    private boolean run(List<String> cmd) throws IOException, InterruptedException {
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        Map<String, String> env = pb.environment();
        env.put("IMU_XMPP_PORT", String.valueOf(port));
        env.put("IMU_XMPP_HOST", host);
        env.put("IMU_XMPP_DIR", dir.toString());
        Process p = pb.start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!p.waitFor(20, TimeUnit.SECONDS)) {
            p.destroy();
            return false;
        }
        if (p.exitValue() != 0) System.err.println("[standin] " + String.join(" ", cmd) + ": " + out.trim());
        return p.exitValue() == 0;
    }
}
