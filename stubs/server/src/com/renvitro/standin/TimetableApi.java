// Stand-in campus server (test scope, never ships): timetable /webapp/timetable/*, school term.
package com.renvitro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * "terms" (the one marked current is this term), "courses" (one timetable slot per course, with the
 * course's own fields) and "userCourses" {userId, courseId}: a user's timetable is the courses of a
 * term that have a userCourses record for them.
 */
final class TimetableApi extends Api {
    private static final String TIMETABLE = SERVER + "/webapp/timetable/";
    private static final String[] SLOT = {"id", "courseId", "courseName", "dayOfWeek", "whichSection", "courseLength",
            "startWeek", "endWeek", "weekType", "address", "timetableDesc", "teacherName", "schoolYear", "schoolTerm", "color"};
    private static final String[] COURSE = {"spId", "schoolId", "schoolYear", "schoolTerm", "collegeId", "campusId", "isDeleted",
            "quanId", "courseCode", "courseName", "courseDesc", "courseCategoryId", "courseNatureId", "isShareCourse"};

    @Override
    void register(Dispatcher d) {
        d.signed(SERVER + "/webapp/learning/SchoolTerm.html", c -> {
            JsonObject term = copy(currentTerm(c));
            term.remove("current");
            return ok("schoolTerm", term);
        });
        d.signed(TIMETABLE + "User_kebiao.html", c -> {
            JsonObject term = currentTerm(c);
            return ok("timetableList", timetable(c.userId(), c.param("schoolYear", Store.text(term.get("schoolYear"))),
                    c.param("schoolTerm", Store.text(term.get("term")))));
        });
        d.signed(TIMETABLE + "User_xq_kebiao.html", c -> {
            JsonObject u = store.find("users", "usernumber", c.required("usernumber"));
            if (u == null) return fail(-4, "用户不存在");
            return ok("timetableList", timetable(Store.text(u.get("id")), c.required("xn"), c.required("xq")));
        });
        d.signed(TIMETABLE + "Course_search.html", this::search);
        d.signed(TIMETABLE + "User_kebiao_detail.html", c -> {
            JsonObject course = course(c);
            JsonObject info = new JsonObject();
            info.add("id", course.get("courseId"));
            for (String f : COURSE) if (course.has(f)) info.add(f, course.get(f));
            return ok("course", info, "courseTimetable", slot(course, c.userId()),
                    "total", store.where("userCourses", "courseId", Store.text(course.get("courseId"))).size());
        });
        d.signed(TIMETABLE + "User_kebiao_add.html", c -> {
            JsonObject course = course(c);
            if (mine(c.userId(), course) != null) return fail(2, "已添加该课程");
            JsonObject uc = new JsonObject();
            uc.addProperty("userId", c.userId());
            uc.add("courseId", course.get("courseId"));
            store.list("userCourses").add(uc);
            return ok();
        });
        d.signed(TIMETABLE + "User_kebiao_delete.html", c -> {
            JsonObject uc = mine(c.userId(), course(c));
            if (uc == null) return fail(2, "未添加该课程");
            store.remove("userCourses", uc);
            return ok();
        });
        d.signed(TIMETABLE + "User_kebiao_student.html", c -> {
            List<JsonObject> members = store.where("userCourses", "courseId", Store.text(course(c).get("courseId")));
            int size = Math.max(1, c.intParam("pageSize", 15));
            int from = Math.max(0, (c.intParam("pageNo", 1) - 1) * size);
            JsonArray users = new JsonArray();
            for (JsonObject m : members.subList(Math.min(from, members.size()), Math.min(from + size, members.size()))) {
                JsonObject u = store.user(Store.text(m.get("userId")));
                if (u != null) users.add(classmate(u));
            }
            return ok("userList", users);
        });
    }

    /** The current term of the school (spId, else the school's). */
    private JsonObject currentTerm(Call c) {
        String spId = c.param("spId", Store.text(store.object("school").get("spId")));
        for (JsonObject t : store.where("terms", "spId", spId)) {
            if (t.has("current") && t.get("current").getAsBoolean()) return t;
        }
        throw new Call.Fail(2, "暂无学期信息");
    }

    private JsonArray timetable(String userId, String year, String term) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.list("courses")) {
            JsonObject course = e.getAsJsonObject();
            if (year.equals(Store.text(course.get("schoolYear"))) && term.equals(Store.text(course.get("schoolTerm")))
                    && mine(userId, course) != null) out.add(slot(course, userId));
        }
        return out;
    }

    /** Courses of the current term whose name and teacher contain the given texts and that take the given day and section. */
    private Object search(Call c) {
        JsonObject term = currentTerm(c);
        String name = c.param("courseName", ""), teacher = c.param("teacher", "");
        int day = c.intParam("weekDay", 0), section = c.intParam("section", 0);
        JsonArray out = new JsonArray();
        for (JsonElement e : store.list("courses")) {
            JsonObject course = e.getAsJsonObject();
            int first = course.get("whichSection").getAsInt(), last = first + course.get("courseLength").getAsInt() - 1;
            if (Store.text(term.get("schoolYear")).equals(Store.text(course.get("schoolYear")))
                    && Store.text(term.get("term")).equals(Store.text(course.get("schoolTerm")))
                    && Store.text(course.get("courseName")).contains(name) && Store.text(course.get("teacherName")).contains(teacher)
                    && (day == 0 || day == course.get("dayOfWeek").getAsInt()) && (section == 0 || (first <= section && section <= last))) {
                out.add(slot(course, c.userId()));
            }
        }
        return ok("timetableList", out);
    }

    private JsonObject course(Call c) {
        JsonObject course = store.find("courses", "courseId", c.required("courseId"));
        if (course == null) throw new Call.Fail(2, "课程不存在");
        return course;
    }

    private JsonObject mine(String userId, JsonObject course) {
        for (JsonObject uc : store.where("userCourses", "userId", userId)) {
            if (Store.text(uc.get("courseId")).equals(Store.text(course.get("courseId")))) return uc;
        }
        return null;
    }

    private JsonObject slot(JsonObject course, String userId) {
        JsonObject s = new JsonObject();
        for (String f : SLOT) if (course.has(f)) s.add(f, course.get(f));
        s.addProperty("isMine", mine(userId, course) == null ? 0 : 1);
        return s;
    }

    private JsonObject classmate(JsonObject u) {
        JsonObject m = new JsonObject();
        m.add("id", u.get("id"));
        m.add("spId", store.object("school").get("spId"));
        for (String f : new String[] {"college", "grade", "major", "userType", "truename", "avatar", "klass"}) m.add(f, u.get(f));
        m.add("username", u.get("usernumber"));
        m.add("nickname", u.get("nickName"));
        m.addProperty("isDeleted", 0);
        return m;
    }
}
