// Stand-in campus server (test scope, never ships): mobile learning.
package com.renvitro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Courses (lcourses, lcourseUsers, materials) and their tree of entities: level 1 chapter, 2 section, 3 knowledge
 * point (pid = parent id, entitySort = number inside the parent); courseRes are a point's videos. Reading a point's
 * detail is watching it: it goes (again) to the end of the user's learningLogs, which give the trail (newest first)
 * and "continue learning" (the last one of the course and material). favourites are per user and point.
 * The app's paths are AllNetRequest's; every call needs the session user.
 */
final class LearningApi extends Api {
    private static final String LEARNING = SERVER + "/mobilelearning/";
    /** Config.DEFAULT_IMG_DOMAIN's path: the picture of a course without one. */
    static final String DEFAULT_IMG = "/default-img";

    @Override
    void register(Dispatcher d) {
        d.signed(LEARNING + "Course_list.html", this::courses);
        d.signed(LEARNING + "Course_index.html", this::index);
        d.signed(LEARNING + "Continue_study.html", this::continueStudy);
        d.signed(LEARNING + "Chapter_list.html", c -> ok("points", children(c.required("pid"), c)));
        d.signed(LEARNING + "Section_list.html", c -> ok("points", children(c.required("chapterId"), c)));
        d.signed(LEARNING + "Point_list.html", this::points);
        d.signed(LEARNING + "Section_res.html", this::sectionRes);
        d.signed(LEARNING + "Point_detail.html", this::pointDetail);
        d.signed(LEARNING + "Favourite_add.html", this::addFavourite);
        d.signed(LEARNING + "Favourite_delete.html", this::removeFavourite);
        d.signed(LEARNING + "Favourite_list.html", this::favourites);
        d.signed(LEARNING + "Learning_path.html", this::learningPath);
        d.signed(LEARNING + "Point_problem.html", this::questions);
        d.signed(LEARNING + "Course_group_quan.html", this::groups);
        d.signed(LEARNING + "My_score.html", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject s : store.where("myScores", "userId", c.userId())) list.add(copy(s));
            return ok("scoreList", list);
        });
        d.signed(LEARNING + "Score_billboard.html", c -> ok("users", billboard(c, false)));
        d.signed(LEARNING + "Prominent_billboard.html", c -> ok("users", billboard(c, true)));
        d.signed(LEARNING + "Test_type.html", c -> ok("testType", store.list("testTypes").deepCopy()));
        d.signed(LEARNING + "Test_info.html", this::tests);
        d.signed(LEARNING + "User_info_edit.html", this::editUser);
        d.open(DEFAULT_IMG + "/course_default.png", c -> Reply.bytes("image/png", png()));
        d.fallback(this::video);
    }

    // ---- courses ----

    private JsonObject course(Call c) {
        String id = c.required("courseId");
        JsonObject course = store.find("lcourses", "id", id);
        if (course == null) throw new Call.Fail(2, "课程不存在");
        boolean joined = false;
        for (JsonObject u : store.where("lcourseUsers", "courseId", id)) joined |= c.userId().equals(Store.text(u.get("userId")));
        if (!joined) throw new Call.Fail(2, "未选修该课程");
        return course;
    }

    private Object courses(Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject u : store.where("lcourseUsers", "userId", c.userId())) {
            JsonObject course = store.find("lcourses", "id", Store.text(u.get("courseId")));
            if (course == null) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[] {"id", "courseName", "courseWeek", "courseTime", "courseWhere", "quanId", "totalEntity",
                    "tId", "tName", "tImgURL"}) o.add(k, course.get(k));
            String id = Store.text(course.get("id"));
            o.addProperty("totalEntity", points(id).size());
            o.addProperty("learnProgress", progress(c.userId(), id));
            o.addProperty("coursePic", image(c, Store.text(course.get("coursePic"))));
            int msgs = 0, comments = 0;
            for (JsonObject m : store.where("quanMsgs", "quanId", Store.text(course.get("quanId")))) {
                msgs++;
                comments += store.where("comments", "msgId", Store.text(m.get("msgId"))).size();
            }
            o.addProperty("quanMsgNumber", msgs);
            o.addProperty("quanCommentNumber", comments);
            list.add(o);
        }
        return ok("courses", list);
    }

    private Object index(Call c) {
        JsonObject course = course(c);
        String id = Store.text(course.get("id"));
        JsonObject vo = new JsonObject();
        vo.addProperty("id", id);
        vo.add("courseName", course.get("courseName"));
        vo.addProperty("totalEntity", points(id).size());
        vo.addProperty("learnProgress", String.valueOf(progress(c.userId(), id)));
        vo.addProperty("coursePic", image(c, Store.text(course.get("coursePic"))));
        vo.addProperty("quanId", Store.text(course.get("quanId")));
        JsonObject info = new JsonObject();
        info.addProperty("courseId", course.get("id").getAsInt());
        for (String k : new String[] {"courseName", "courseAddress", "coursePeriod", "courseYear", "studentAmount"}) info.add(k, course.get(k));
        info.add("courseWeek", course.get("courseWeekDays"));
        JsonArray materials = new JsonArray();
        JsonObject current = null;
        for (JsonObject m : store.where("materials", "courseId", id)) {
            JsonObject o = new JsonObject();
            o.add("id", m.get("id"));
            o.add("name", m.get("name"));
            materials.add(o);
            if (current == null || (m.has("current") && m.get("current").getAsBoolean())) current = o;
        }
        JsonArray teachers = new JsonArray();
        JsonObject t = new JsonObject();
        t.addProperty("id", Store.text(course.get("tId")));
        t.add("name", course.get("tName"));
        t.add("imgUrl", course.get("tImgURL"));
        teachers.add(t);
        return ok("courseVO", vo, "courseInfo", info, "materialList", materials, "currentMaterial", current, "teacherInfo", teachers);
    }

    private Object continueStudy(Call c) {
        String courseId = Store.text(course(c).get("id"));
        String material = c.param("materialId", "");
        List<JsonObject> logs = store.where("learningLogs", "userId", c.userId());
        for (int i = logs.size() - 1; i >= 0; i--) {
            JsonObject log = logs.get(i);
            if (!courseId.equals(Store.text(log.get("courseId"))) || !material.equals(Store.text(log.get("materialId")))) continue;
            JsonObject where = place(store.find("entities", "id", Store.text(log.get("pointId"))));
            JsonObject out = ok();
            for (String k : new String[] {"pointId", "chapterIdx", "sectionIdx", "videoPointIdx", "sectionId", "sectionTitle"}) out.add(k, where.get(k));
            return out;
        }
        return ok("videoPointIdx", 0);
    }

    // ---- chapters, sections, points ----

    /** Entities under pid ("0" = the chapters of courseId and materialId), in their order. */
    private List<JsonObject> children(String pid, Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : store.where("entities", "pid", pid)) {
            if (!pid.equals("0") || (Store.text(e.get("courseId")).equals(c.param("courseId", ""))
                    && Store.text(e.get("materialId")).equals(c.param("materialId", "")))) out.add(entity(e));
        }
        out.sort(Comparator.comparingInt(e -> e.get("entitySort").getAsInt()));
        return out;
    }

    private static JsonObject entity(JsonObject e) {
        JsonObject o = copy(e);
        o.remove("materialId");
        if (!o.has("isDeleted")) o.addProperty("isDeleted", 0);
        return o;
    }

    private Object points(Call c) {
        String uid = c.userId();
        List<JsonObject> list = children(c.required("sectionId"), c);
        for (JsonObject p : list) {
            String id = Store.text(p.get("id"));
            p.addProperty("isLearned", log(uid, id) == null ? 0 : 1);
            p.addProperty("isFavourite", favourite(uid, id) == null ? 0 : 1);
        }
        return ok("points", list);
    }

    /** The level-3 entities (knowledge points) of a course. */
    private List<JsonObject> points(String courseId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : store.where("entities", "courseId", courseId)) if (e.get("entityLevel").getAsInt() == 3) out.add(e);
        return out;
    }

    /** Where a point is: pointId, its section and chapter (ids, numbers, title) and videoPointIdx (1-based place in the section). */
    private JsonObject place(JsonObject point) {
        JsonObject section = store.find("entities", "id", Store.text(point.get("pid")));
        JsonObject chapter = store.find("entities", "id", Store.text(section.get("pid")));
        List<JsonObject> siblings = store.where("entities", "pid", Store.text(section.get("id")));
        int idx = 1;
        for (JsonObject s : siblings) if (s.get("entitySort").getAsInt() < point.get("entitySort").getAsInt()) idx++;
        JsonObject o = new JsonObject();
        o.add("pointId", point.get("id"));
        o.add("pointName", point.get("name"));
        o.add("courseId", point.get("courseId"));
        o.add("chapterId", chapter.get("id"));
        o.add("chapterIdx", chapter.get("entitySort"));
        o.add("sectionId", section.get("id"));
        o.add("sectionIdx", section.get("entitySort"));
        o.add("sectionTitle", section.get("name"));
        o.addProperty("videoPointIdx", idx);
        return o;
    }

    private JsonObject point(Call c) {
        JsonObject p = store.find("entities", "id", c.required("pointId"));
        if (p == null || p.get("entityLevel").getAsInt() != 3) throw new Call.Fail(2, "知识点不存在");
        return p;
    }

    /** A resource as the app reads it: resUrl made absolute (this server serves it). */
    private static JsonObject resource(Call c, JsonObject r) {
        JsonObject o = copy(r);
        String url = Store.text(r.get("resUrl"));
        if (url.startsWith("/")) o.addProperty("resUrl", c.baseUrl() + url);
        return o;
    }

    /** Watching a point: its detail, videos, the next point and the user's favourite; the point goes on the trail. */
    private Object pointDetail(Call c) {
        String uid = c.userId();
        JsonObject p = point(c);
        String id = Store.text(p.get("id"));
        JsonArray res = new JsonArray();
        List<JsonObject> rs = store.where("courseRes", "courseEntityId", id);
        rs.sort(Comparator.comparingInt(r -> r.get("resSort").getAsInt()));
        for (JsonObject r : rs) res.add(resource(c, r));
        int next = 0;
        int sort = p.get("entitySort").getAsInt();
        for (JsonObject s : store.where("entities", "pid", Store.text(p.get("pid")))) {
            int n = s.get("entitySort").getAsInt();
            if (n > sort && (next == 0 || n < store.find("entities", "id", next).get("entitySort").getAsInt())) next = s.get("id").getAsInt();
        }
        JsonObject log = log(uid, id);
        if (log != null) store.remove("learningLogs", log);
        else {
            log = new JsonObject();
            log.addProperty("id", String.valueOf(store.nextId("learningLogs", "id")));
            log.addProperty("userId", uid);
            log.addProperty("courseId", Store.text(p.get("courseId")));
            log.addProperty("materialId", Store.text(p.get("materialId")));
            log.addProperty("pointId", id);
            log.addProperty("gmtCreated", now());
        }
        log.addProperty("gmtModified", now());
        store.list("learningLogs").add(log);
        JsonObject fav = favourite(uid, id);
        return ok("point", entity(p), "courseResList", res, "nextPointId", next, "favouriteId", fav == null ? null : Store.text(fav.get("id")));
    }

    private Object sectionRes(Call c) {
        JsonObject section = store.find("entities", "id", c.required("sectionId"));
        if (section == null) throw new Call.Fail(2, "章节不存在");
        JsonObject course = store.find("lcourses", "id", Store.text(section.get("courseId")));
        JsonObject material = store.find("materials", "id", Store.text(section.get("materialId")));
        JsonArray list = new JsonArray();
        for (JsonObject p : children(Store.text(section.get("id")), c)) {
            JsonObject where = place(store.find("entities", "id", Store.text(p.get("id"))));
            for (JsonObject r : store.where("courseRes", "courseEntityId", Store.text(p.get("id")))) {
                JsonObject o = resource(c, r);
                for (String k : new String[] {"chapterIdx", "sectionIdx", "sectionId", "sectionTitle", "videoPointIdx"}) o.add(k, where.get(k));
                o.add("courseName", course.get("courseName"));
                o.add("materialNamer", material.get("name"));
                list.add(o);
            }
        }
        return ok("courseResList", list);
    }

    // ---- favourites and trail ----

    private JsonObject favourite(String uid, String pointId) {
        for (JsonObject f : store.where("favourites", "userId", uid)) if (pointId.equals(Store.text(f.get("pointId")))) return f;
        return null;
    }

    private JsonObject log(String uid, String pointId) {
        for (JsonObject l : store.where("learningLogs", "userId", uid)) if (pointId.equals(Store.text(l.get("pointId")))) return l;
        return null;
    }

    private Object addFavourite(Call c) {
        String uid = c.userId();
        JsonObject p = point(c);
        JsonObject f = favourite(uid, Store.text(p.get("id")));
        if (f == null) {
            f = new JsonObject();
            f.addProperty("id", String.valueOf(store.nextId("favourites", "id")));
            f.addProperty("userId", uid);
            f.addProperty("courseId", Store.text(p.get("courseId")));
            f.addProperty("pointId", Store.text(p.get("id")));
            f.addProperty("gmtCreated", now());
            store.list("favourites").add(f);
        }
        f.addProperty("favouriteDesc", c.param("remark", ""));
        return ok("favouriteId", Store.text(f.get("id")));
    }

    private Object removeFavourite(Call c) {
        String uid = c.userId();
        for (JsonObject f : store.where("favourites", "id", c.required("favouriteId"))) {
            if (uid.equals(Store.text(f.get("userId")))) {
                store.remove("favourites", f);
                return ok();
            }
        }
        return fail(2, "收藏不存在");
    }

    /** Records of the user in the course, newest first, cut to page pageNo (1-based) of pageSize. */
    private static List<JsonObject> page(List<JsonObject> all, Call c) {
        List<JsonObject> newest = new ArrayList<>(all);
        java.util.Collections.reverse(newest);
        int size = Math.max(1, c.intParam("pageSize", 10));
        int from = (Math.max(1, c.intParam("pageNo", 1)) - 1) * size;
        return from >= newest.size() ? new ArrayList<>() : newest.subList(from, Math.min(newest.size(), from + size));
    }

    private List<JsonObject> ofCourse(String collection, String uid, String courseId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : store.where(collection, "userId", uid)) if (courseId.equals(Store.text(o.get("courseId")))) out.add(o);
        return out;
    }

    private Object favourites(Call c) {
        String uid = c.userId();
        String courseId = Store.text(course(c).get("id"));
        List<JsonObject> all = ofCourse("favourites", uid, courseId);
        JsonArray list = new JsonArray();
        for (JsonObject f : page(all, c)) {
            JsonObject o = place(store.find("entities", "id", Store.text(f.get("pointId"))));
            for (String k : new String[] {"id", "userId", "gmtCreated", "favouriteDesc"}) o.add(k, f.get(k));
            list.add(o);
        }
        return ok("favouritePointVOList", list, "pointFavouriteNumber", all.size(), "pointTotalNumber", points(courseId).size());
    }

    private int progress(String uid, String courseId) {
        int total = points(courseId).size();
        return total == 0 ? 0 : ofCourse("learningLogs", uid, courseId).size() * 100 / total;
    }

    private Object learningPath(Call c) {
        String uid = c.userId();
        String courseId = Store.text(course(c).get("id"));
        List<JsonObject> all = ofCourse("learningLogs", uid, courseId);
        JsonArray list = new JsonArray();
        for (JsonObject l : page(all, c)) {
            JsonObject o = place(store.find("entities", "id", Store.text(l.get("pointId"))));
            for (String k : new String[] {"pointId", "sectionId", "courseId"}) o.addProperty(k, Store.text(o.get(k)));
            for (String k : new String[] {"id", "userId", "gmtCreated", "gmtModified"}) o.add(k, l.get(k));
            o.addProperty("isDeleted", 0);
            list.add(o);
        }
        return ok("learningLogList", list, "pointTotalNumber", points(courseId).size(), "pointNumber", all.size(),
                "learningProgress", progress(uid, courseId));
    }

    // ---- questions, groups, scores, tests ----

    /** Questions on a point: circle messages published from it (msgFromType "2", msgFromId = point id), newest first. */
    private Object questions(Call c) {
        c.requireUser();
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject m : store.where("quanMsgs", "msgFromId", c.required("pointId"))) {
            if ("2".equals(Store.text(m.get("msgFromType"))) && !"1".equals(Store.text(m.get("isDeleted")))) all.add(m);
        }
        all.sort(Comparator.comparing(m -> Store.text(m.get("msgTime"))));
        JsonArray list = new JsonArray();
        for (JsonObject m : page(all, c)) {
            JsonObject msg = new JsonObject();
            msg.add("id", m.get("msgId"));
            msg.add("quanId", m.get("quanId"));
            msg.add("content", m.get("msgContent"));
            msg.addProperty("count", store.where("comments", "msgId", Store.text(m.get("msgId"))).size());
            msg.add("gmtCreated", m.get("msgTime"));
            msg.add("gmtModified", m.get("msgTime"));
            msg.addProperty("imgList", Store.text(m.get("msgImgList")) == null ? "" : Store.text(m.get("msgImgList")));
            JsonObject u = store.user(Store.text(m.get("userId")));
            JsonObject o = new JsonObject();
            o.add("quanMsg", msg);
            o.add("avatar", u == null ? null : u.get("avatar"));
            o.add("userNickName", u == null ? null : u.get("nickName"));
            list.add(o);
        }
        return ok("quanMsgList", list);
    }

    /** The course's groups: still open ("无限期" or ending later than now) or ended. */
    private Object groups(Call c) {
        String courseId = Store.text(course(c).get("id"));
        JsonArray open = new JsonArray(), ended = new JsonArray();
        for (JsonObject g : store.where("lcourseGroups", "courseId", courseId)) {
            JsonObject q = store.find("quans", "quanId", Store.text(g.get("quanId")));
            if (q == null) continue;
            String id = Store.text(q.get("quanId"));
            JsonObject vo = new JsonObject();
            vo.add("id", q.get("quanId"));
            vo.add("name", q.get("quanName"));
            vo.add("quanDesc", q.get("quanDesc"));
            vo.addProperty("imgPath", image(c, Store.text(q.get("quanImg"))));
            vo.add("type", q.get("quanType"));
            vo.add("hide", q.get("quanHide"));
            vo.add("gmtCreated", q.get("gmtCreated"));
            vo.add("categoryType", q.get("quanCategoryType"));
            int comments = 0;
            List<JsonObject> msgs = store.where("quanMsgs", "quanId", id);
            for (JsonObject m : msgs) comments += store.where("comments", "msgId", Store.text(m.get("msgId"))).size();
            vo.addProperty("quanMsgNumber", msgs.size());
            vo.addProperty("quanCommentNumber", comments);
            vo.addProperty("count", store.where("quanUsers", "quanId", id).size());
            JsonObject o = new JsonObject();
            o.add("xueyouquanVo", vo);
            String end = Store.text(g.get("failureDate"));
            o.addProperty("failureDate", end);
            (end.equals("无限期") || end.compareTo(now()) > 0 ? open : ended).add(o);
        }
        return ok("processGroupQuan", open, "failureGroupQuan", ended);
    }

    /** The course's students ranked: by best test score, or (prominent) by points learned. */
    private JsonArray billboard(Call c, boolean prominent) {
        String courseId = Store.text(course(c).get("id"));
        Map<JsonObject, Double> value = new LinkedHashMap<>();
        Map<JsonObject, String> time = new LinkedHashMap<>();
        for (JsonObject cu : store.where("lcourseUsers", "courseId", courseId)) {
            String uid = Store.text(cu.get("userId"));
            JsonObject o = new JsonObject();
            JsonObject u = store.user(uid);
            o.addProperty("uid", Long.parseLong(uid));
            o.add("uname", u.get("truename"));
            o.add("unit", u.get("klass"));
            o.add("uphoto", u.get("avatar"));
            double v = -1;
            String t = null;
            for (JsonObject x : ofCourse(prominent ? "learningLogs" : "tests", uid, courseId)) {
                if (prominent) {
                    v = v < 0 ? 1 : v + 1;
                    t = Store.text(x.get("gmtModified"));
                } else if (x.get("studBfz").getAsDouble() > v) {
                    v = x.get("studBfz").getAsDouble();
                    t = Store.text(x.get("testDate"));
                }
            }
            if (v < 0) continue;
            value.put(o, v);
            time.put(o, t);
        }
        List<JsonObject> ranked = new ArrayList<>(value.keySet());
        ranked.sort((a, b) -> Double.compare(value.get(b), value.get(a)));
        JsonArray out = new JsonArray();
        for (JsonObject o : ranked) {
            if (prominent) o.addProperty("count", value.get(o).intValue());
            else o.addProperty("score", value.get(o));
            o.addProperty("time", time.get(o));
            out.add(o);
        }
        return out;
    }

    private Object tests(Call c) {
        String uid = c.userId();
        String courseId = Store.text(course(c).get("id"));
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject t : ofCourse("tests", uid, courseId)) if (Store.text(t.get("typeId")).equals(c.required("typeId"))) all.add(t);
        JsonArray list = new JsonArray();
        for (JsonObject t : page(all, c)) list.add(copy(t));
        int size = Math.max(1, c.intParam("pageSize", 10));
        return ok("test", list, "totalCount", all.size(), "totalPage", (all.size() + size - 1) / size);
    }

    /** Saves the user's nickname, phone, label and selfhood; an empty avatar keeps the one stored. */
    private Object editUser(Call c) {
        JsonObject u = c.requireUser();
        String nick = c.param("nickName", "").trim();
        if (nick.isEmpty()) return fail(2, "昵称不能为空");
        u.addProperty("nickName", nick);
        for (String k : new String[] {"phone", "label", "selfhood", "avatar"}) {
            String v = c.param(k, "");
            if (!v.isEmpty()) u.addProperty(k, v);
        }
        return ok();
    }

    // ---- files ----

    /** A picture path as an absolute URL in the image store (seedImages are served there). */
    private static String image(Call c, String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : c.baseUrl() + SpineApi.IMAGE_BUCKETS[0] + path;
    }

    /** GET of a resource's resUrl: a small generated MP4 (ftyp box, then an mdat of bytes made from the path). */
    private Object video(Call c) {
        if (!c.method.equals("GET") && !c.method.equals("HEAD")) return null;
        for (JsonElement e : store.list("courseRes")) {
            if (!c.path.equals(Store.text(e.getAsJsonObject().get("resUrl")))) continue;
            byte[] seed = c.path.getBytes(StandardCharsets.UTF_8);
            byte[] v = new byte[32 + 24 * 1024];
            byte[] head = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
            System.arraycopy(head, 0, v, 0, head.length);
            int mdat = v.length - 24;
            byte[] box = {(byte) (mdat >>> 24), (byte) (mdat >>> 16), (byte) (mdat >>> 8), (byte) mdat, 'm', 'd', 'a', 't'};
            System.arraycopy(box, 0, v, 24, 8);
            for (int i = 32; i < v.length; i++) v[i] = (byte) (seed[i % seed.length] ^ i);
            return Reply.bytes("video/mp4", v);
        }
        return null;
    }

    private static byte[] png() throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x1565c0));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
