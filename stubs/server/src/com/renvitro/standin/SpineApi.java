// Stand-in campus server (test scope, never ships): start-up, login, update, pages, uploads.
package com.renvitro.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class SpineApi extends Api {
    /** Where the served update package lives (version.downloadUrl in the seed is this path). */
    static final String APK = "/download/imu_android.apk";
    /** Config.WELCOME_IMG_DOMAIN's path, and Config.IMG_DOMAIN's (online or not). */
    static final String WELCOME = "/welcome-img";
    static final String[] IMAGE_BUCKETS = {"/upyun/imgonline", "/upyun/imutest"};

    @Override
    void register(Dispatcher d) {
        d.signed(SERVER + "/webapp/appInitial.html", this::appInitial);
        d.open(SERVER + "/webapp/time.html", c -> ok("time", String.valueOf(System.currentTimeMillis())));
        d.signed(SERVER + "/webapp/getInitialImage.html", c -> ok("image", copy(store.object("initImage"))));
        d.signed(SERVER + "/webapp/Login.html", this::login);
        d.signed(SERVER + "/webapp/gdedu/Login.html", this::login);
        d.signed(SERVER + "/webapp/app_version_check.html", this::version);
        d.signed(SERVER + "/webapp/gdedu/Registered.html", c -> {
            createUser(c.required("userName"), c.required("password"), c.required("phone"), c.param("school", ""), c.param("position", ""));
            return ok("info", "注册成功");
        });
        d.open(SERVER + "/webapp/register/register.html", this::registerPage);
        d.open(SERVER + "/webapp/index.html", c -> page(c, "校园", "homeLinks"));
        d.open(SERVER + "/webapp/find.html", c -> page(c, "发现", "discoverLinks"));
        d.open(SERVER + "/webapp/gdedu/index.html", c -> page(c, "校园", "homeLinks"));
        d.open(SERVER + "/webapp/gdedu/find.html", c -> page(c, "发现", "discoverLinks"));
        d.open(SERVER + "/webapp/about.html", c -> page(c, "学校主页", "aboutLinks"));
        d.fallback(this::files);
    }

    private Object appInitial(Call c) {
        JsonObject init = copy(store.object("init"));
        String host = c.baseUrl().substring("http://".length());
        String address = host.substring(0, host.lastIndexOf(':'));
        String port = host.substring(host.lastIndexOf(':') + 1);
        init.addProperty("spId", c.param("spId", ""));
        init.addProperty("imuserverAddress", address);
        init.addProperty("imuserverPort", port);
        init.addProperty("imupushAddress", address);
        init.addProperty("imupushPort", port);
        JsonObject out = ok();
        for (String k : init.keySet()) out.add(k, init.get(k));
        return out;
    }

    /** loginName = username, student number or phone; password = DES text of the password (Crypto.DES_KEY). */
    private Object login(Call c) {
        JsonObject u = store.userByLogin(c.required("loginName"));
        if (u == null) return fail(-4, "用户不存在");
        String password = Crypto.desDecrypt(c.param("password"), Crypto.DES_KEY);
        if (password == null || !password.equals(Store.text(u.get("password")))) return fail(2, "用户名或密码错误");
        String userId = Store.text(u.get("id"));
        String device = c.param("device", "");
        JsonObject session = null;
        for (JsonObject s : store.where("sessions", "userId", userId)) {
            if (device.equals(Store.text(s.get("device")))) session = s;
        }
        if (session == null) {
            session = new JsonObject();
            session.addProperty("sid", UUID.randomUUID().toString().replace("-", ""));
            session.addProperty("userId", userId);
            session.addProperty("device", device);
            session.addProperty("deviceType", c.param("deviceType", ""));
            session.addProperty("gmtCreated", now());
            store.list("sessions").add(session);
        }
        session.addProperty("gmtLogin", now());
        String sid = Store.text(session.get("sid"));
        if (!device.isEmpty()) server.xmpp().register(device, sid);
        server.xmpp().register(userId, sid);
        return ok("sid", sid, "user", publicUser(u));
    }

    /** A user record as replies show it: no password. */
    static JsonObject publicUser(JsonObject u) {
        JsonObject o = copy(u);
        o.remove("password");
        o.remove("payPassword");
        return o;
    }

    private Object version(Call c) {
        JsonObject v = copy(store.object("version"));
        String url = Store.text(v.get("downloadUrl"));
        if (url != null && url.startsWith("/")) v.addProperty("downloadUrl", c.baseUrl() + url);
        JsonObject out = ok();
        for (String k : v.keySet()) out.add(k, v.get(k));
        return out;
    }

    private JsonObject createUser(String name, String password, String phone, String school, String position) {
        if (store.userByLogin(phone) != null || store.userByLogin(name) != null) throw new Call.Fail(2, "该用户已注册");
        JsonObject u = new JsonObject();
        u.addProperty("id", String.valueOf(store.nextId("users", "id")));
        u.addProperty("username", name);
        u.addProperty("password", password);
        u.addProperty("truename", name);
        u.addProperty("nickName", name);
        u.addProperty("phone", phone);
        u.addProperty("school", school);
        u.addProperty("position", position);
        u.addProperty("status", "1");
        u.addProperty("gmtCreated", now());
        store.list("users").add(u);
        return u;
    }

    /** REGISTER_URL, opened in the in-app browser: a form, and the POST that creates the account. */
    private Object registerPage(Call c) {
        String msg = "";
        if (c.method.equals("POST")) {
            try {
                createUser(c.required("userName"), c.required("password"), c.required("phone"), c.param("school", ""), "");
                return Reply.html(html("注册", "<p id=\"result\">注册成功，请返回登录</p>"));
            } catch (Call.Fail f) {
                msg = "<p id=\"result\">" + esc(f.getMessage()) + "</p>";
            }
        }
        return Reply.html(html("注册", msg + "<form method=\"post\" action=\"" + SERVER + "/webapp/register/register.html\">"
                + "<p>用户名 <input name=\"userName\"></p><p>手机号 <input name=\"phone\"></p>"
                + "<p>密码 <input type=\"password\" name=\"password\"></p><p>学校 <input name=\"school\"></p>"
                + "<p><input type=\"submit\" value=\"注册\"></p></form>"));
    }

    /** MAIN_PAGE / DISCOVER_PAGE / the school's about page: the school's name, the user when the Cookie sid is known, and a link to each sub-app. */
    private Object page(Call c, String title, String links) {
        StringBuilder sb = new StringBuilder();
        JsonObject school = store.object("school");
        sb.append("<h1>").append(esc(Store.text(school.get("name")))).append("</h1>");
        if (c.user != null) sb.append("<p id=\"user\">欢迎，").append(esc(Store.text(c.user.get("truename")))).append("</p>");
        sb.append("<ul>");
        for (JsonElement e : store.list(links)) {
            JsonObject l = e.getAsJsonObject();
            String href = Store.text(l.get("href")).replace("{server}", c.baseUrl() + SERVER).replace("{host}", c.baseUrl());
            sb.append("<li><a href=\"").append(esc(href)).append("\">").append(esc(Store.text(l.get("title")))).append("</a></li>");
        }
        return Reply.html(html(title, sb.append("</ul>").toString()));
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The upload store (UpYun stand-in): PUT (or a POST of raw bytes) of any unregistered path stores the body,
     * checked against a Content-MD5 header when sent; GET serves it back, a "!quality" suffix ignored.
     * The app writes to Config.UPYUN_API + "/" + bucket + key and shows IMG_DOMAIN / UPLOAD_FILE_DOMAIN + key,
     * i.e. /upyun/<bucket>/<key> both ways. Crash logs, avatars, pictures and voice all land here.
     */
    private Object files(Call c) throws IOException {
        String type = c.header("Content-Type");
        boolean raw = type == null || !(type.startsWith("application/x-www-form-urlencoded") || type.startsWith("multipart/"));
        if (c.method.equals("PUT") || (c.method.equals("POST") && raw && c.body.length > 0)) {
            String md5 = c.header("Content-MD5");
            if (md5 != null && !md5.equalsIgnoreCase(md5Hex(c.body))) return Reply.status(406);
            store.putFile(java.net.URLDecoder.decode(c.path, StandardCharsets.UTF_8), c.body);
            return Reply.status(200);
        }
        if (!c.method.equals("GET") && !c.method.equals("HEAD")) return null;
        String p = java.net.URLDecoder.decode(c.path, StandardCharsets.UTF_8);
        byte[] f = store.file(p);
        if (f == null && p.contains("!")) f = store.file(p = p.substring(0, p.indexOf('!')));
        return f == null ? null : Reply.bytes(contentType(p), f);
    }

    private static String md5Hex(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : java.security.MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (p.endsWith(".pdf")) return "application/pdf";
        if (p.endsWith(".amr")) return "audio/amr";
        if (p.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    /**
     * Files the seed names: the welcome image (Config.WELCOME_IMG_DOMAIN + "/" + initImage.imgSrc), the update
     * package, and for each path of "seedImages" (avatars, circle pictures... as the app stores them, shown
     * through Config.IMG_DOMAIN) a small JPEG of its own colour in both image buckets; "seedFiles" adds any
     * other file as {path, base64}.
     */
    static void seedFiles(Store store) {
        String src = Store.text(store.object("initImage").get("imgSrc"));
        if (src != null) store.putFile(WELCOME + "/" + src, jpeg(90, 160, new Color(0x2e7d32), true));
        store.putFile(APK, apk());
        int i = 0;
        for (JsonElement e : store.list("seedImages")) {
            byte[] img = jpeg(64, 64, Color.getHSBColor((i++ * 0.17f) % 1f, 0.6f, 0.85f), false);
            for (String bucket : IMAGE_BUCKETS) store.putFile(bucket + e.getAsString(), img);
        }
        for (JsonElement e : store.list("seedFiles")) {
            JsonObject f = e.getAsJsonObject();
            store.putFile(Store.text(f.get("path")), Base64.getDecoder().decode(Store.text(f.get("base64"))));
        }
    }

    private static byte[] jpeg(int w, int h, Color color, boolean mark) {
        try {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(color);
            g.fillRect(0, 0, w, h);
            if (mark) {
                g.setColor(Color.WHITE);
                g.fillRect(w / 4, h / 3, w / 2, h / 6);
            }
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A stand-in package: a zip holding a text AndroidManifest (enough for the download and install steps). */
    private static byte[] apk() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(out)) {
                z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                z.write("<manifest package=\"com.renvitro.app.scut\" android:versionCode=\"2\"/>".getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
