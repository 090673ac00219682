// Stand-in campus server (test scope, never ships): scores (ncApp UserXNsbypid/UserCJ/Theoverview/Courseinfo), portal news (ncApp Article), schoolmates and the calendar PDF.
package com.renvitro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

final class CampusApi extends Api {
    /** Where the app shows images of the seed (Config.IMG_DOMAIN's path, online). */
    private static final String IMAGES = "/upyun/imgonline";
    static final String PDF_PATH = SERVER + "/webapp/file/calendar.pdf";
    private static final byte[] PDF = pdf("Calendar 2014-2015");

    @Override
    void register(Dispatcher d) {
        d.open("/ncApp/UserXNsbypid_1_03.html", this::scoreTerms);
        d.open("/ncApp/UserCJ_1_02.html", this::scoreList);
        d.open("/ncApp/Theoverview_1_03.html", this::overview);
        d.open("/ncApp/Courseinfo_1_03.html", this::courseInfo);
        d.open("/ncApp/Article_1_03.html", this::articles);
        d.open("/ncApp/ArticleDetail_1_03.html", this::articleDetail);
        d.signed(SERVER + "/discover/Nearby_person.html", this::nearby);
        d.signed(SERVER + "/discover/Fellow_townsman.html", this::townsmen);
        d.open(PDF_PATH, this::pdfFile);
    }

    /** The score host's answer to a bad sign: ret and code -2. */
    private static JsonObject badSign() {
        JsonObject o = fail(-2, "签名错误");
        o.addProperty("ret", -2);
        return o;
    }

    /** IEasy.getScoreSign: md5("school" + timestamp + ver + "SECRET1"). */
    private static boolean scoreSignOk(Call c) {
        return Crypto.md5("school" + c.param("timestamp", "") + c.param("ver", "") + "SECRET1").equalsIgnoreCase(c.param("sign", ""));
    }

    /** The scores of the student with this pid, optionally of one term. */
    private List<JsonObject> scores(String pid, String xn, String xq) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : store.where("scores", "pid", pid)) {
            if (xn != null && !xn.equals(Store.text(s.get("xn")))) continue;
            if (xq != null && !xq.equals(Store.text(s.get("xq")))) continue;
            out.add(s);
        }
        return out;
    }

    private Object scoreTerms(Call c) {
        if (!scoreSignOk(c)) return badSign();
        List<JsonObject> mine = scores(c.required("pid"), null, null);
        JsonArray list = new JsonArray();
        for (JsonElement e : store.list("scoreTerms")) {
            JsonObject t = e.getAsJsonObject();
            for (JsonObject s : mine) {
                if (Store.text(s.get("xn")).equals(Store.text(t.get("xn"))) && Store.text(s.get("xq")).equals(Store.text(t.get("xq")))) {
                    list.add(copy(t));
                    break;
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("ret", 1);
        o.add("list", list);
        return o;
    }

    private static JsonObject courseRow(JsonObject s) {
        JsonObject r = new JsonObject();
        for (String k : new String[] {"course_id", "course_name", "teacher_name", "gradle"}) r.add(k, s.get(k));
        return r;
    }

    private Object scoreList(Call c) {
        if (!scoreSignOk(c)) return badSign();
        String course = c.param("xkkh", null);
        JsonArray list = new JsonArray();
        for (JsonObject s : scores(c.required("pid"), c.required("xn"), c.required("xq"))) {
            if (course == null || course.equals(Store.text(s.get("course_id")))) list.add(courseRow(s));
        }
        JsonObject o = new JsonObject();
        o.addProperty("ret", 1);
        o.add("list", list);
        return o;
    }

    /** Credit-weighted grade point of the courses (0 without credits). */
    private static float gpa(List<JsonObject> courses) {
        double points = 0, credits = 0;
        for (JsonObject s : courses) {
            double xf = Double.parseDouble(Store.text(s.get("xf")));
            points += s.get("jd").getAsDouble() * xf;
            credits += xf;
        }
        return credits == 0 ? 0f : (float) (points / credits);
    }

    private static boolean failed(JsonObject s) {
        try {
            return Double.parseDouble(Store.text(s.get("gradle"))) < 60;
        } catch (NumberFormatException e) {
            return !"通过".equals(Store.text(s.get("gradle")));
        }
    }

    private Object overview(Call c) {
        if (!scoreSignOk(c)) return badSign();
        String pid = c.required("pid");
        JsonObject u = store.find("users", "pid", pid);
        if (u == null) return fail(-4, "用户不存在");
        List<JsonObject> all = scores(pid, null, null);
        JsonArray division = new JsonArray();
        int hanged = 0;
        for (JsonObject s : all) {
            division.add(courseRow(s));
            if (failed(s)) hanged++;
        }
        return ok("number", Store.text(u.get("usernumber")), "name", Store.text(u.get("truename")),
                "avatar", c.baseUrl() + IMAGES + Store.text(u.get("avatar")), "allGrade_point", gpa(all),
                "xqGrade_point", gpa(scores(pid, c.required("xn"), c.required("xq"))), "hanged_division", hanged, "division", division);
    }

    private Object courseInfo(Call c) {
        if (!scoreSignOk(c)) return badSign();
        String course = c.required("xkkh");
        for (JsonObject s : scores(c.required("pid"), null, null)) {
            if (!course.equals(Store.text(s.get("course_id")))) continue;
            JsonObject o = ok();
            o.add("xkkh", s.get("course_id"));
            o.add("kcmc", s.get("course_name"));
            o.add("cj", s.get("gradle"));
            for (String k : new String[] {"xn", "xq", "kcxz", "xf", "bz", "pscj", "qmcj", "sxcj", "bkcj", "cxcj", "cxbj", "jd"}) o.add(k, s.get(k));
            return o;
        }
        return fail(0, "没有该课程的成绩");
    }

    /** ArticleNetRequest's sign: md5(appkey + timestamp + ver + "SECRET1" + the values in the order given). */
    private static boolean articleSignOk(Call c, String... names) {
        StringBuilder sb = new StringBuilder(c.param("appkey", "") + c.param("timestamp", "") + c.param("ver", "") + "SECRET1");
        for (String n : names) sb.append(c.param(n, ""));
        return Crypto.md5(sb.toString()).equalsIgnoreCase(c.param("sign", ""));
    }

    private String image(Call c, JsonElement path) {
        String p = Store.text(path);
        return p == null || p.isEmpty() ? "" : c.baseUrl() + IMAGES + p;
    }

    private Object articles(Call c) {
        if (!articleSignOk(c, "subject", "pageNo", "pageSize")) return badSign();
        String subject = c.required("subject");
        int size = Math.max(1, c.intParam("pageSize", 10));
        int from = (Math.max(1, c.intParam("pageNo", 1)) - 1) * size;
        JsonArray list = new JsonArray();
        JsonObject o = new JsonObject();
        o.addProperty("ret", 1);
        if (subject.equals("more")) {
            JsonArray more = store.list("articleMore");
            for (int i = from; i < more.size() && i < from + size; i++) list.add(copy(more.get(i).getAsJsonObject()));
            o.add("list", list);
            return o;
        }
        List<JsonObject> all = store.where("articles", "subject", subject);
        all.sort(Comparator.comparing((JsonObject a) -> Store.text(a.get("wtime"))).reversed());
        for (int i = from; i < all.size() && i < from + size; i++) {
            JsonObject a = all.get(i);
            JsonObject r = new JsonObject();
            for (String k : new String[] {"articleId", "visitCount", "title", "wtime"}) r.add(k, a.get(k));
            r.addProperty("titleImage", image(c, a.get("titleImage")));
            list.add(r);
        }
        JsonArray index = new JsonArray();
        for (JsonElement e : store.list("indexImages")) index.add(image(c, e));
        o.add("list", list);
        o.add("indexImages", index);
        return o;
    }

    private Object articleDetail(Call c) {
        if (!articleSignOk(c, "articleId")) return badSign();
        JsonObject a = store.find("articles", "articleId", c.required("articleId"));
        JsonObject o = new JsonObject();
        if (a == null) {
            o.addProperty("ret", 0);
            return o;
        }
        a.addProperty("visitCount", a.get("visitCount").getAsInt() + 1);
        JsonObject r = new JsonObject();
        for (String k : new String[] {"visitCount", "title", "wtime", "content"}) r.add(k, a.get(k));
        r.addProperty("titleImage", image(c, a.get("titleImage")));
        o.addProperty("ret", 1);
        o.add("list", r);
        return o;
    }

    /** Metres between two points (haversine on a 6371 km sphere). */
    static int distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
    }

    private static int sex(JsonObject u) {
        try {
            return Integer.parseInt(Store.text(u.get("sex")));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Users nearest the position sent first; the caller's own position is kept for the others. */
    private Object nearby(Call c) {
        JsonObject me = c.requireUser();
        double lat = Double.parseDouble(c.required("latitude")), lon = Double.parseDouble(c.required("longitude"));
        me.addProperty("latitude", lat);
        me.addProperty("longitude", lon);
        List<JsonObject> users = new ArrayList<>();
        for (JsonElement e : store.list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u == me || !u.has("latitude") || !u.has("longitude")) continue;
            JsonObject r = new JsonObject();
            r.addProperty("userId", Long.parseLong(Store.text(u.get("id"))));
            r.add("userNickname", u.get("nickName"));
            r.add("userAvatar", u.get("avatar"));
            r.add("userSelfhood", u.get("selfhood"));
            r.addProperty("userSex", sex(u));
            r.add("latitude", u.get("latitude"));
            r.add("longitude", u.get("longitude"));
            r.addProperty("distance", distance(lat, lon, u.get("latitude").getAsDouble(), u.get("longitude").getAsDouble()));
            users.add(r);
        }
        users.sort(Comparator.comparingInt(r -> r.get("distance").getAsInt()));
        return ok("users", users);
    }

    /** type 1: the same home town; type 2: the same middle school. */
    private Object townsmen(Call c) {
        JsonObject me = c.requireUser();
        String field = c.intParam("type", 1) == 2 ? "middleSchool" : "hometown";
        String mine = Store.text(me.get(field));
        JsonArray users = new JsonArray();
        if (mine != null && !mine.isEmpty()) {
            for (JsonObject u : store.where("users", field, mine)) {
                if (u == me) continue;
                JsonObject r = new JsonObject();
                r.addProperty("userId", Long.parseLong(Store.text(u.get("id"))));
                r.add("userNickname", u.get("nickName"));
                r.add("userAvatar", u.get("avatar"));
                r.addProperty("userTheSame", mine);
                r.addProperty("userSex", sex(u));
                users.add(r);
            }
        }
        return ok("users", users);
    }

    /** The calendar PDF; a "Range: bytes=from-to" request gets 206 and those bytes (to clamped to the end). */
    private Object pdfFile(Call c) {
        String range = c.header("Range");
        if (range == null || !range.startsWith("bytes=")) return Reply.bytes("application/pdf", PDF);
        String[] fromTo = range.substring(6).split("-", -1);
        int from = Integer.parseInt(fromTo[0].trim());
        int to = fromTo[1].trim().isEmpty() ? PDF.length - 1 : Math.min(PDF.length - 1, Integer.parseInt(fromTo[1].trim()));
        if (from >= PDF.length || from > to) return Reply.status(416);
        return new Reply(206, "application/pdf", Arrays.copyOfRange(PDF, from, to + 1));
    }

    /** A one-page PDF showing text, with a correct cross-reference table. */
    static byte[] pdf(String text) {
        String stream = "BT /F1 24 Tf 72 720 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
