// Stand-in campus server (test scope, never ships): mate circles /xueyouquan/*.
package com.renvitro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * "quans" (circles; creatorId, quanType 1 = official, quanHide, isDeleted), "quanUsers" {quanId, userId,
 * relationshiop 1 admin / 2 member}, "quanMsgs" (topics), "comments" {commentId, msgId, userId, commentCommentId},
 * "praises" {msgId, userId, praiseType} and "notices" (a comment, reply or praise for the author of the topic or
 * comment, read through Xueyouquan_notice.html). Pictures are upload-store paths; replies give them as full
 * URLs of the bucket that holds them.
 */
final class CirclesApi extends Api {
    private static final String CIRCLES = SERVER + "/xueyouquan/";
    private static final String[] FROM = {"msgFromId", "msgFromType", "msgFromName", "msgActionName", "msgExtra"};

    @Override
    void register(Dispatcher d) {
        d.signed(CIRCLES + "Xueyouquan_add.html", this::create);
        d.signed(CIRCLES + "User_quans.html", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject m : store.where("quanUsers", "userId", c.userId())) {
                JsonObject q = live(Store.text(m.get("quanId")));
                if (q != null) out.add(summary(q, "type"));
            }
            return ok("quans", out);
        });
        d.signed(CIRCLES + "Xueyouquan_msg_add.html", this::publish);
        d.signed(CIRCLES + "Xueyouquan_dynamic.html", c -> {
            List<JsonObject> msgs = topics("quanId", Store.text(quan(c).get("quanId")));
            JsonArray out = new JsonArray();
            int size = Math.max(1, c.intParam("pageSize", 20));
            for (JsonObject m : page(msgs, c.intParam("pageNo", 1), size)) out.add(topic(c, m));
            return ok("pageCount", (msgs.size() + size - 1) / size, "quanMsgs", out);
        });
        d.signed(CIRCLES + "Xueyouquan_msg_detail.html", this::detail);
        d.signed(CIRCLES + "Xueyouquan_msg_comment_add.html", this::comment);
        d.signed(CIRCLES + "Xueyouquan_notice.html", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject n : store.where("notices", "userId", c.userId())) {
                if (Store.text(n.get("readStatus")).equals(c.param("readStatus", "0"))) out.add(copy(n));
            }
            return ok("notices", out);
        });
        d.signed(CIRCLES + "Xueyouquan_edit.html", c -> {
            JsonObject q = quan(c);
            admin(c, q);
            if (c.param("hide") != null) q.addProperty("quanHide", c.intParam("hide", 0));
            for (String[] f : new String[][] {{"name", "quanName"}, {"desc", "quanDesc"}, {"imgPath", "quanImg"}, {"categoryType", "quanCategoryType"}}) {
                if (c.param(f[0]) != null) q.addProperty(f[1], c.param(f[0]));
            }
            return ok("info", "修改成功");
        });
        d.signed(CIRCLES + "Xueyouquan_delete.html", c -> {
            JsonObject q = quan(c);
            admin(c, q);
            if (official(q)) return fail(2, "官方圈子不能解散");
            q.addProperty("isDeleted", 1);
            return ok("info", "圈子已解散");
        });
        d.signed(CIRCLES + "Xueyouquan_detail.html", this::info);
        d.signed(CIRCLES + "Xueyouquan_msg_edit.html", c -> {
            JsonObject cm = ownComment(c);
            cm.addProperty("commentContent", text(c, "content"));
            return ok("info", "修改成功");
        });
        d.signed(CIRCLES + "Xueyouquan_msg_delete.html", c -> {
            if (c.param("commentId", null) != null) {
                ownComment(c).addProperty("isDeleted", 1);
                return ok("info", "评论已删除");
            }
            JsonObject m = msg(c);
            JsonObject q = live(Store.text(m.get("quanId")));
            if (!c.userId().equals(Store.text(m.get("userId"))) && (q == null || !admin(q, c.userId()))) return fail(2, "只能删除自己的话题");
            m.addProperty("isDeleted", 1);
            return ok("info", "话题已删除");
        });
        d.signed(CIRCLES + "User_join_quan.html", c -> {
            JsonObject q = quan(c);
            if (member(q, c.userId()) != null) return fail(2, "你已经是该圈子成员");
            if (official(q)) return fail(2, "官方圈子不能自由加入");
            join(q, c.userId());
            return ok("info", "加入成功");
        });
        d.signed(CIRCLES + "User_quit_quan.html", c -> {
            JsonObject q = quan(c);
            JsonObject m = member(q, c.userId());
            if (m == null) return fail(2, "你不是该圈子成员");
            if (admin(q, c.userId())) return fail(2, "创建者不能退出圈子，可以解散圈子");
            store.remove("quanUsers", m);
            return ok("info", "已退出圈子");
        });
        d.signed(CIRCLES + "User_praise_add.html", c -> {
            JsonObject m = msg(c);
            if (praise(m, c.userId()) != null) return fail(2, "已经赞过了");
            JsonObject p = new JsonObject();
            p.add("msgId", m.get("msgId"));
            p.addProperty("userId", c.userId());
            p.addProperty("praiseType", c.intParam("praiseType", 0));
            store.list("praises").add(p);
            notice(Store.text(m.get("userId")), c.userId(), m, "赞了你的话题");
            return ok("info", "点赞成功");
        });
        d.signed(CIRCLES + "User_praise_delete.html", c -> {
            JsonObject p = praise(msg(c), c.userId());
            if (p == null) return fail(2, "还没有赞过");
            store.remove("praises", p);
            return ok("info", "已取消赞");
        });
        d.signed(CIRCLES + "Users_join_quan.html", c -> {
            JsonObject q = quan(c);
            if (member(q, c.userId()) == null) return fail(2, "你不是该圈子成员");
            if (official(q)) return fail(2, "官方圈子不能添加成员");
            for (String uid : c.required("uids").split(",")) {
                if (store.user(uid.trim()) == null) return fail(-4, "用户不存在");
                if (member(q, uid.trim()) == null) join(q, uid.trim());
            }
            return ok("info", "添加成功");
        });
        d.signed(CIRCLES + "Users_quit_quan.html", c -> {
            JsonObject q = quan(c);
            admin(c, q);
            for (String uid : c.required("uids").split(",")) {
                JsonObject m = member(q, uid.trim());
                if (m == null || uid.trim().equals(c.userId())) return fail(2, "不能移除该成员");
                store.remove("quanUsers", m);
            }
            return ok("info", "已移除");
        });
        d.signed(CIRCLES + "Xueyouquan_recommend.html", this::recommend);
        d.signed(CIRCLES + "Xueyouquan_search.html", c -> {
            String key = c.param("quanName", c.param("quanId", ""));
            JsonArray out = new JsonArray();
            for (JsonElement e : store.list("quans")) {
                JsonObject q = live(Store.text(e.getAsJsonObject().get("quanId")));
                if (q != null && !hidden(q) && (Store.text(q.get("quanId")).equals(key) || Store.text(q.get("quanName")).contains(key))) {
                    out.add(summary(q, "type"));
                }
            }
            return ok("quans", out);
        });
        d.signed(CIRCLES + "Quan_msg_list.html", c -> {
            List<JsonObject> msgs = topics("userId", c.userId());
            int size = Math.max(1, c.intParam("pageSize", 20));
            JsonArray out = new JsonArray();
            for (JsonObject m : page(msgs, c.intParam("pageNo", 1), size)) {
                JsonObject q = store.find("quans", "quanId", Store.text(m.get("quanId")));
                JsonObject o = author(m.get("userId"), "user");
                o.add("msgId", m.get("msgId"));
                o.add("quanId", q.get("quanId"));
                o.add("quanPic", q.get("quanImg"));
                o.add("quanName", q.get("quanName"));
                o.addProperty("quanIsDeleted", Store.text(q.get("isDeleted")).equals("1") ? 1 : 0);
                o.add("msgContent", m.get("msgContent"));
                o.addProperty("msgImgList", urls(c, Store.text(m.get("msgImgList"))));
                o.add("msgTime", m.get("msgTime"));
                out.add(o);
            }
            return ok("pageCount", (msgs.size() + size - 1) / size, "quanMsgs", out);
        });
        d.signed(CIRCLES + "Comment_correlation.html", this::myComments);
        d.signed(CIRCLES + "Images_upload.html", c -> {
            c.requireUser();
            if (c.body.length == 0 || "application/x-www-form-urlencoded".equals(c.header("Content-Type"))) return fail(2, "没有图片");
            String path = "/webapp/images/xueyouquan/" + now().substring(0, 10).replace("-", "") + "/" + store.nextId("uploads", "id") + ".jpg";
            store.putFile(SpineApi.IMAGE_BUCKETS[0] + path, c.body);
            return ok("imgPath", path);
        });
    }

    // ---- circles

    private Object create(Call c) {
        String name = text(c, "name");
        for (JsonObject o : store.where("quans", "quanName", name)) if (!gone(o)) return fail(2, "圈名已存在");
        JsonObject q = new JsonObject();
        q.addProperty("quanId", store.nextId("quans", "quanId"));
        q.addProperty("quanName", name);
        q.addProperty("quanImg", c.param("imgPath", ""));
        q.addProperty("quanDesc", c.param("desc", ""));
        q.addProperty("from", Store.text(c.requireUser().get("school")));
        q.addProperty("quanType", 0);
        q.addProperty("quanHide", c.intParam("hide", 0));
        q.addProperty("quanCategoryType", c.param("categoryType", ""));
        q.addProperty("creatorId", c.userId());
        q.addProperty("gmtCreated", now());
        q.addProperty("isDeleted", 0);
        store.list("quans").add(q);
        JsonObject m = join(q, c.userId());
        m.addProperty("relationshiop", 1);
        return ok("quanId", q.get("quanId"));
    }

    private Object info(Call c) {
        JsonObject q = quan(c);
        JsonObject detail = new JsonObject();
        for (String f : new String[] {"quanImg", "quanName", "quanDesc", "from", "quanType", "quanHide", "quanCategoryType"}) detail.add(f, q.get(f));
        JsonArray users = new JsonArray();
        int relation = 3;
        for (JsonObject m : store.where("quanUsers", "quanId", Store.text(q.get("quanId")))) {
            String uid = Store.text(m.get("userId"));
            JsonObject u = author(uid, "user");
            u.addProperty("userId", uid);
            u.add("relationshiop", m.get("relationshiop"));
            users.add(u);
            if (c.user != null && uid.equals(c.userId())) relation = admin(q, uid) ? 1 : 2;
        }
        return ok("xuanyouquanDetail", detail, "userRelationshiop", relation, "users", users);
    }

    private Object recommend(Call c) {
        int type = c.intParam("type", 1);
        List<JsonObject> quans = new ArrayList<>();
        for (JsonElement e : store.list("quans")) {
            JsonObject q = live(Store.text(e.getAsJsonObject().get("quanId")));
            if (q != null && !hidden(q)) quans.add(summary(q, "quanType"));
        }
        for (JsonObject q : quans) {
            String id = Store.text(q.get("quanId"));
            q.addProperty("count", type == 3 ? topics("quanId", id).size() : store.where("quanUsers", "quanId", id).size());
        }
        quans.sort(type == 1 ? Comparator.comparing((JsonObject q) -> String.valueOf(Store.text(q.get("msgTime")))).reversed()
                : Comparator.comparing((JsonObject q) -> q.get("count").getAsInt()).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject q : page(quans, c.intParam("pageNo", 1), Math.max(1, c.intParam("pageSize", 20)))) out.add(q);
        return ok("quans", out);
    }

    /** {quanId, quanName, quanImg, from, msgContent, msgTime} of the latest topic, and the official flag under typeField. */
    private JsonObject summary(JsonObject q, String typeField) {
        JsonObject o = new JsonObject();
        for (String f : new String[] {"quanId", "quanName", "quanImg", "from"}) o.add(f, q.get(f));
        o.add(typeField, q.get("quanType"));
        List<JsonObject> msgs = topics("quanId", Store.text(q.get("quanId")));
        if (!msgs.isEmpty()) {
            o.add("msgContent", msgs.get(0).get("msgContent"));
            o.add("msgTime", msgs.get(0).get("msgTime"));
        }
        return o;
    }

    private JsonObject quan(Call c) {
        JsonObject q = live(c.required("quanId"));
        if (q == null) throw new Call.Fail(2, "圈子不存在");
        return q;
    }

    private JsonObject live(String quanId) {
        JsonObject q = store.find("quans", "quanId", quanId);
        return q == null || "1".equals(Store.text(q.get("isDeleted"))) ? null : q;
    }

    private JsonObject member(JsonObject q, String userId) {
        for (JsonObject m : store.where("quanUsers", "quanId", Store.text(q.get("quanId")))) {
            if (userId.equals(Store.text(m.get("userId")))) return m;
        }
        return null;
    }

    private JsonObject join(JsonObject q, String userId) {
        JsonObject m = new JsonObject();
        m.add("quanId", q.get("quanId"));
        m.addProperty("userId", userId);
        m.addProperty("relationshiop", 2);
        store.list("quanUsers").add(m);
        return m;
    }

    private boolean admin(JsonObject q, String userId) {
        JsonObject m = member(q, userId);
        return userId.equals(Store.text(q.get("creatorId"))) || (m != null && "1".equals(Store.text(m.get("relationshiop"))));
    }

    private void admin(Call c, JsonObject q) {
        if (!admin(q, c.userId())) throw new Call.Fail(2, "只有圈子创建者可以操作");
    }

    private static boolean official(JsonObject q) {
        return "1".equals(Store.text(q.get("quanType")));
    }

    private static boolean hidden(JsonObject q) {
        return "1".equals(Store.text(q.get("quanHide")));
    }

    // ---- topics, comments, praise

    private Object publish(Call c) {
        JsonObject q = quan(c);
        if (member(q, c.userId()) == null) return fail(2, "你不是该圈子成员");
        String content = c.param("content", "").trim(), imgs = c.param("imgList", "");
        if (content.isEmpty() && imgs.isEmpty()) return fail(2, "内容不能为空");
        JsonObject m = new JsonObject();
        m.addProperty("msgId", store.nextId("quanMsgs", "msgId"));
        m.add("quanId", q.get("quanId"));
        m.addProperty("userId", c.userId());
        m.addProperty("msgContent", content);
        m.addProperty("msgImgList", imgs);
        m.addProperty("msgTime", now());
        m.addProperty("msgFromId", c.param("fromId", ""));
        m.addProperty("msgFromType", c.param("fromType", "1"));
        m.addProperty("msgFromName", c.param("fromName", ""));
        m.addProperty("msgActionName", c.param("actionName", ""));
        m.addProperty("msgExtra", c.param("extra", ""));
        m.addProperty("courserId", "");
        JsonObject point = "1".equals(c.param("fromType", "1")) ? null : store.find("entities", "id", c.param("fromId", "-"));
        if (point != null) { // a question on a learning point: the point's course, section and material
            JsonObject material = store.find("materials", "id", Store.text(point.get("materialId")));
            m.addProperty("courserId", Store.text(point.get("courseId")));
            m.add("sectionId", point.get("pid"));
            m.add("videoPointIdx", point.get("entitySort"));
            m.add("materialId", point.get("materialId"));
            if (material != null) m.add("materialName", material.get("name"));
        }
        m.addProperty("isDeleted", 0);
        store.list("quanMsgs").add(m);
        return ok("info", "发表成功");
    }

    private Object detail(Call c) {
        JsonObject m = msg(c);
        JsonObject out = author(m.get("userId"), "msgUser");
        out.addProperty("msgUserId", Long.parseLong(Store.text(m.get("userId"))));
        out.add("msgContent", m.get("msgContent"));
        out.addProperty("msgImgList", urls(c, Store.text(m.get("msgImgList"))));
        out.add("msgTime", m.get("msgTime"));
        for (String f : FROM) out.add(f, m.get(f));
        JsonArray comments = new JsonArray();
        List<String> ids = new ArrayList<>();
        for (JsonObject cm : comments(m)) ids.add(Store.text(cm.get("commentId")));
        for (JsonObject cm : comments(m)) {
            JsonObject o = author(cm.get("userId"), "commentUser");
            o.add("commentId", cm.get("commentId"));
            o.addProperty("commentUserId", Long.parseLong(Store.text(cm.get("userId"))));
            o.add("commentContent", cm.get("commentContent"));
            o.add("commentTime", cm.get("commentTime"));
            o.addProperty("commentCommentId", ids.contains(Store.text(cm.get("commentCommentId"))) ? cm.get("commentCommentId").getAsLong() : 0);
            comments.add(o);
        }
        out.add("userComments", comments);
        out.add("praiseUsers", praiseUsers(m));
        if (c.user != null && c.param("noticeId", null) != null) {
            for (JsonObject n : store.where("notices", "noticeId", c.param("noticeId"))) {
                if (c.userId().equals(Store.text(n.get("userId")))) n.addProperty("readStatus", 1);
            }
        }
        JsonObject o = ok();
        for (String k : out.keySet()) o.add(k, out.get(k));
        return o;
    }

    private Object comment(Call c) {
        JsonObject m = msg(c);
        String content = text(c, "content");
        JsonObject target = null;
        if (c.param("commentId", null) != null) {
            target = store.find("comments", "commentId", c.param("commentId"));
            if (target == null || !Store.text(target.get("msgId")).equals(Store.text(m.get("msgId")))) return fail(2, "评论不存在");
        }
        JsonObject cm = new JsonObject();
        cm.addProperty("commentId", store.nextId("comments", "commentId"));
        cm.add("msgId", m.get("msgId"));
        cm.addProperty("userId", c.userId());
        cm.addProperty("commentContent", content);
        cm.addProperty("commentTime", now());
        cm.addProperty("commentCommentId", target == null ? 0 : target.get("commentId").getAsLong());
        cm.addProperty("isDeleted", 0);
        store.list("comments").add(cm);
        notice(Store.text(m.get("userId")), c.userId(), m, "评论了你的话题：" + content);
        if (target != null) notice(Store.text(target.get("userId")), c.userId(), m, "回复了你的评论：" + content);
        return ok("info", "评论成功");
    }

    /** The user's comments and the comments on the user's topics or answering the user's comments, newest first. */
    private Object myComments(Call c) {
        String me = c.userId();
        List<JsonObject> related = new ArrayList<>();
        for (JsonElement e : store.list("comments")) {
            JsonObject cm = e.getAsJsonObject();
            JsonObject m = store.find("quanMsgs", "msgId", Store.text(cm.get("msgId")));
            if (gone(cm) || m == null || gone(m)) continue;
            JsonObject target = store.find("comments", "commentId", Store.text(cm.get("commentCommentId")));
            String to = Store.text((target != null ? target : m).get("userId"));
            if (me.equals(Store.text(cm.get("userId"))) || me.equals(to)) related.add(cm);
        }
        related.sort(Comparator.comparing((JsonObject cm) -> Store.text(cm.get("commentTime"))).thenComparing(cm -> cm.get("commentId").getAsLong()).reversed());
        int size = Math.max(1, c.intParam("pageSize", 20));
        JsonArray out = new JsonArray();
        for (JsonObject cm : page(related, c.intParam("pageNo", 1), size)) {
            JsonObject m = store.find("quanMsgs", "msgId", Store.text(cm.get("msgId")));
            JsonObject target = store.find("comments", "commentId", Store.text(cm.get("commentCommentId")));
            // who wrote it (user*), and whom it answers (commentUser*): "我回复X" / "X回复我"
            JsonObject o = author(cm.get("userId"), "user");
            JsonObject to = author((target != null ? target : m).get("userId"), "commentUser");
            for (String k : to.keySet()) o.add(k, to.get(k));
            o.addProperty("userId", Long.parseLong(Store.text(cm.get("userId"))));
            o.addProperty("commentUserId", Long.parseLong(Store.text(cm.get("userId"))));
            o.add("msgTime", m.get("msgTime"));
            o.add("msgContent", m.get("msgContent"));
            o.addProperty("msgImgList", urls(c, Store.text(m.get("msgImgList"))));
            o.add("commentId", cm.get("commentId"));
            o.add("commentContent", cm.get("commentContent"));
            o.addProperty("commentCommentId", Store.text(cm.get("commentCommentId")));
            o.add("commentTime", cm.get("commentTime"));
            out.add(o);
        }
        return ok("pageCount", (related.size() + size - 1) / size, "comments", out);
    }

    private JsonObject topic(Call c, JsonObject m) {
        JsonObject o = author(m.get("userId"), "user");
        o.add("msgId", m.get("msgId"));
        o.addProperty("userId", Long.parseLong(Store.text(m.get("userId"))));
        o.add("msgContent", m.get("msgContent"));
        o.addProperty("msgImgList", urls(c, Store.text(m.get("msgImgList"))));
        o.add("msgTime", m.get("msgTime"));
        for (String f : FROM) o.add(f, m.get(f));
        for (String f : new String[] {"courserId", "sectionId", "videoPointIdx", "materialId", "materialName"}) if (m.has(f)) o.add(f, m.get(f));
        o.addProperty("msgCommentCount", comments(m).size());
        o.add("praiseUsers", praiseUsers(m));
        return o;
    }

    /** Topics (not deleted) whose field equals value, newest first. */
    private List<JsonObject> topics(String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : store.where("quanMsgs", field, value)) {
            if (!gone(m)) out.add(m);
        }
        out.sort(Comparator.comparing((JsonObject m) -> Store.text(m.get("msgTime"))).thenComparing(m -> m.get("msgId").getAsLong()).reversed());
        return out;
    }

    private List<JsonObject> comments(JsonObject m) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject cm : store.where("comments", "msgId", Store.text(m.get("msgId")))) if (!gone(cm)) out.add(cm);
        out.sort(Comparator.comparing((JsonObject cm) -> Store.text(cm.get("commentTime"))).thenComparing(cm -> cm.get("commentId").getAsLong()));
        return out;
    }

    private JsonArray praiseUsers(JsonObject m) {
        JsonArray out = new JsonArray();
        for (JsonObject p : store.where("praises", "msgId", Store.text(m.get("msgId")))) {
            JsonObject u = author(p.get("userId"), "praiseUser");
            u.remove("praiseUserAvatar");
            u.addProperty("praiseUserId", Long.parseLong(Store.text(p.get("userId"))));
            out.add(u);
        }
        return out;
    }

    private JsonObject praise(JsonObject m, String userId) {
        for (JsonObject p : store.where("praises", "msgId", Store.text(m.get("msgId")))) {
            if (userId.equals(Store.text(p.get("userId")))) return p;
        }
        return null;
    }

    private JsonObject msg(Call c) {
        JsonObject m = store.find("quanMsgs", "msgId", c.required("msgId"));
        if (m == null || gone(m) || live(Store.text(m.get("quanId"))) == null) throw new Call.Fail(2, "话题不存在");
        return m;
    }

    private JsonObject ownComment(Call c) {
        JsonObject cm = store.find("comments", "commentId", c.required("commentId"));
        if (cm == null || gone(cm)) throw new Call.Fail(2, "评论不存在");
        if (!c.userId().equals(Store.text(cm.get("userId")))) throw new Call.Fail(2, "只能操作自己的评论");
        return cm;
    }

    /** A notice for userId about topic m, unless the user acted on their own. */
    private void notice(String userId, String fromId, JsonObject m, String content) {
        if (userId.equals(fromId)) return;
        JsonObject n = author(fromId, "fromUser");
        n.addProperty("noticeId", store.nextId("notices", "noticeId"));
        n.addProperty("userId", userId);
        n.addProperty("fromUserId", Long.parseLong(fromId));
        n.add("noticeMsgId", m.get("msgId"));
        n.addProperty("noticeContent", content);
        n.addProperty("noticeTime", now());
        n.addProperty("isImage", Store.text(m.get("msgImgList")).isEmpty() ? 0 : 1);
        n.add("noticeMsgContent", m.get("msgContent"));
        n.addProperty("readStatus", 0);
        store.list("notices").add(n);
    }

    // ---- helpers

    /** {prefixNickname, prefixAvatar} of a user (nickname, else real name). */
    private JsonObject author(Object userId, String prefix) {
        JsonObject u = store.user(userId instanceof JsonElement ? Store.text((JsonElement) userId) : userId);
        if (u == null) throw new Call.Fail(-4, "用户不存在");
        JsonObject o = new JsonObject();
        String nick = Store.text(u.get("nickName"));
        o.addProperty(prefix + "Nickname", nick == null || nick.isEmpty() ? Store.text(u.get("truename")) : nick);
        o.add(prefix + "Avatar", u.get("avatar"));
        return o;
    }

    /** Stored upload paths "a;b" as the URLs that serve them: the image bucket holding the file (the first one otherwise). */
    private String urls(Call c, String paths) {
        StringBuilder sb = new StringBuilder();
        if (paths == null || paths.isEmpty()) return "";
        for (String p : paths.split(";")) {
            if (p.isEmpty()) continue;
            String bucket = SpineApi.IMAGE_BUCKETS[0];
            String file = p.contains("!") ? p.substring(0, p.indexOf('!')) : p;
            for (String b : SpineApi.IMAGE_BUCKETS) if (store.file(bucket + file) == null) bucket = b;
            if (sb.length() > 0) sb.append(';');
            sb.append(p.startsWith("http") ? p : c.baseUrl() + bucket + p);
        }
        return sb.toString();
    }

    private static String text(Call c, String name) {
        String v = c.param(name, "").trim();
        if (v.isEmpty()) throw new Call.Fail(2, "内容不能为空");
        return v;
    }

    private static boolean gone(JsonObject o) {
        return "1".equals(Store.text(o.get("isDeleted")));
    }

    private static <T> List<T> page(List<T> all, int pageNo, int size) {
        int from = Math.max(0, (pageNo - 1) * size);
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }
}
