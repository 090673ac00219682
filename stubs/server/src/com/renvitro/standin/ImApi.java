// Stand-in campus server (test scope, never ships): IM push server /cloud-imu-push/*, friends, service accounts, classmates; rings the doorbell with ring(userId).
package com.renvitro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * "messages": one record per receiver {id, messageType, fromId, fromName, toId, groupId, title, contentType,
 * content, gmtCreated, spId, reSend, owner (receiver), msgStatus 1 new / 2 received / 3 opened}; a group message
 * keeps one id for all its receivers. List.html lists the caller's new ones; Mark.html moves them on.
 * "friendships" {id, userId (owner), friendId, friendStatus 1 friends / 2 asked / 3 to confirm, friendType 1 (a person;
 * 2-4 are the kinds of service account, as the message types), ...}: one per side.
 * "groups" and "groupRelations" {groupId, userId, groupRole 1 holder / 2 admin / 3 member, isDeleted, isVoice}.
 * "imUsers" {userId}: registered for push (Register.html at login, Unregister.html at logout); only they are rung.
 * Friend and group changes reach the others as messages: type 5 (content text = their friendship) and
 * type 8 (contentType 7 = the group, 8 = {"groupRelations":[...]}).
 */
final class ImApi extends Api {
    private static final String MSG = PUSH + "/webapp/msg/";
    private static final String GROUP = PUSH + "/webapp/group/";
    private static final String FRIEND = SERVER + "/webapp/friend/";
    private static final String[] INTERNAL = {"owner", "msgStatus"};

    @Override
    void register(Dispatcher d) {
        d.signed(PUSH + "/webapp/user/Register.html", c -> {
            String id = userParam(c);
            if (store.find("imUsers", "userId", id) == null) store.list("imUsers").add(tree(Map.of("userId", id)));
            return ok();
        });
        d.signed(PUSH + "/webapp/user/Unregister.html", c -> {
            store.remove("imUsers", store.find("imUsers", "userId", userParam(c)));
            return ok();
        });
        d.signed(PUSH + "/webapp/user/Online.html", c -> ok("conn", store.find("imUsers", "userId", c.userId()) != null ? -1 : 2));
        d.signed(MSG + "Chat.html", this::chat);
        d.signed(MSG + "GroupChat.html", this::groupChat);
        d.signed(MSG + "List.html", c -> ok("msg", page(mine(c.userId(), 1), c)));
        d.signed(MSG + "List_last.html", c -> {
            List<JsonObject> all = mine(c.userId(), 0);
            return ok("msg", out(all.subList(Math.max(0, all.size() - c.intParam("pageSize", 50)), all.size())));
        });
        d.signed(MSG + "Mark.html", c -> {
            int status = c.intParam("msgStatus", 2);
            List<String> ids = Arrays.asList(c.required("ids").split(","));
            for (JsonObject m : store.where("messages", "owner", c.userId())) {
                if (ids.contains(Store.text(m.get("id"))) && m.get("msgStatus").getAsInt() < status) m.addProperty("msgStatus", status);
            }
            return ok();
        });
        d.signed(MSG + "WelcomeMsg.html", this::welcome);
        d.signed(FRIEND + "List.html", c -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject f : store.where("friendships", "userId", c.userId())) mine.add(copy(f));
            JsonObject list = new JsonObject();
            list.addProperty("pageNo", c.intParam("pageNo", 1));
            list.addProperty("pageSize", c.intParam("pageSize", 50));
            list.addProperty("totalCount", mine.size());
            list.add("list", page(mine, c));
            return ok("friendList", list);
        });
        d.signed(FRIEND + "Add.html", this::addFriend);
        d.signed(FRIEND + "Confirm.html", c -> {
            JsonObject f = ownFriendship(c);
            if (f.get("friendStatus").getAsInt() != 3) return fail(2, "没有待确认的好友请求");
            f.addProperty("friendStatus", 1);
            JsonObject other = friendship(Store.text(f.get("friendId")), c.userId(), 1);
            send(friendMsg(c, other), Store.text(f.get("friendId")));
            return ok();
        });
        d.signed(FRIEND + "Del.html", c -> {
            JsonObject f = ownFriendship(c);
            String friendId = Store.text(f.get("friendId"));
            store.remove("friendships", f);
            JsonObject other = store.find("friendships", "id", friendshipId(friendId, c.userId()));
            if (other != null) {
                store.remove("friendships", other);
                other.addProperty("friendStatus", 4);
                send(friendMsg(c, other), friendId);
            }
            return ok();
        });
        d.signed(SERVER + "/user/User_search.html", c -> {
            String q = c.required("search").toLowerCase();
            List<JsonObject> hits = new ArrayList<>();
            for (JsonElement e : store.list("users")) {
                JsonObject u = e.getAsJsonObject();
                for (String f : new String[] {"username", "usernumber", "truename", "nickName", "phone"}) {
                    String v = Store.text(u.get(f));
                    if (v != null && v.toLowerCase().contains(q)) {
                        hits.add(brief(u));
                        break;
                    }
                }
            }
            return ok("users", page(hits, c));
        });
        d.signed(SERVER + "/sp/Sp_list.html", c -> {
            JsonArray sp = new JsonArray();
            for (JsonElement e : store.list("serviceAccounts")) {
                JsonObject s = new JsonObject();
                for (String f : new String[] {"spId", "spName", "spShortName", "spLogo"}) s.add(f, e.getAsJsonObject().get(f));
                sp.add(s);
            }
            return ok("sp", sp);
        });
        d.signed(SERVER + "/user/User_classmate.html", this::classmates);
        d.signed(GROUP + "AddGroup.html", this::addGroup);
        d.signed(GROUP + "Query.html", c -> {
            JsonObject g = group(c.required("id"));
            return ok("group", copy(g), "relations", relations(g));
        });
        d.signed(GROUP + "List.html", c -> {
            JsonArray groups = new JsonArray();
            for (JsonObject r : store.where("groupRelations", "userId", c.userId())) {
                JsonObject g = store.find("groups", "id", Store.text(r.get("groupId")));
                if (r.get("isDeleted").getAsInt() != 0 || g == null || g.get("isDeleted").getAsInt() != 0) continue;
                g = copy(g);
                g.add("isVoice", r.has("isVoice") ? r.get("isVoice") : tree(1));
                groups.add(g);
            }
            return ok("group", groups);
        });
        d.signed(GROUP + "AddMem.html", c -> {
            JsonObject g = group(c.required("groupId"));
            role(g, c.userId(), 3);
            join(c, g, ids(c), 3);
            return ok();
        });
        d.signed(GROUP + "Join.html", c -> {
            JsonObject g = group(c.required("groupId"));
            if (member(g, c.userId()) != null) return fail(2, "你已在该群中");
            if (g.get("freeJoin").getAsInt() != 1) return fail(3, "该群不允许自由加入");
            join(c, g, List.of(c.userId()), 3);
            return ok();
        });
        d.signed(GROUP + "Kickoff.html", c -> {
            JsonObject g = group(c.required("groupId"));
            int mine = role(g, c.userId(), 2);
            for (String id : ids(c)) {
                JsonObject r = member(g, id);
                if (r != null && r.get("groupRole").getAsInt() > mine) leave(c, g, r, true);
            }
            return ok();
        });
        d.signed(GROUP + "Tui.html", c -> {
            JsonObject g = group(c.required("groupId"));
            JsonObject r = member(g, c.userId());
            if (r == null) return fail(2, "你不在该群中");
            if (r.get("groupRole").getAsInt() == 1) return fail(3, "群主不能退群，请解散该群");
            leave(c, g, r, false);
            return ok();
        });
        d.signed(GROUP + "Dismiss.html", c -> {
            JsonObject g = group(c.required("groupId"));
            role(g, c.userId(), 1);
            g.addProperty("isDeleted", 1);
            for (JsonObject r : relations(g)) {
                store.find("groupRelations", "id", Store.text(r.get("id"))).addProperty("isDeleted", 1);
                if (!Store.text(r.get("userId")).equals(c.userId())) send(system(c, g, 7, g), Store.text(r.get("userId")));
            }
            return ok();
        });
        d.signed(GROUP + "SetAdmin.html", c -> {
            JsonObject g = group(c.required("groupId"));
            role(g, c.userId(), 1);
            List<String> admins = ids(c);
            List<JsonObject> changed = new ArrayList<>();
            for (JsonObject r : relations(g)) {
                int now = r.get("groupRole").getAsInt();
                int want = now == 1 ? 1 : admins.contains(Store.text(r.get("userId"))) ? 2 : 3;
                if (now != want) {
                    store.find("groupRelations", "id", Store.text(r.get("id"))).addProperty("groupRole", want);
                    r.addProperty("groupRole", want);
                    changed.add(r);
                }
            }
            tell(c, g, changed);
            return ok();
        });
        d.signed(GROUP + "EditGroup.html", c -> {
            JsonObject g = group(c.required("groupId"));
            role(g, c.userId(), 2);
            setGroup(g, c);
            for (JsonObject r : relations(g)) {
                if (!Store.text(r.get("userId")).equals(c.userId())) send(system(c, g, 7, g), Store.text(r.get("userId")));
            }
            return ok();
        });
        d.signed(GROUP + "SetVoice.html", c -> {
            JsonObject r = member(group(c.required("groupId")), c.userId());
            if (r == null) return fail(2, "你不在该群中");
            store.find("groupRelations", "id", Store.text(r.get("id"))).addProperty("isVoice", c.intParam("voice", 1));
            return ok();
        });
    }

    // ---- messages

    private Object chat(Call c) {
        String me = sender(c);
        String to = c.required("toId");
        boolean sp = store.find("serviceAccounts", "userId", to) != null;
        JsonObject f = store.find("friendships", "id", friendshipId(me, to));
        if (!sp && (f == null || f.get("friendStatus").getAsInt() != 1)) return fail(3, "对方不是你的好友");
        JsonObject m = message(c, sp ? 3 : 1, me);
        m.addProperty("toId", Long.parseLong(to));
        String id = send(m, to);
        return ok("msgId", id, "msgTime", Store.text(m.get("gmtCreated")), "conn", conn(me));
    }

    private Object groupChat(Call c) {
        String me = sender(c);
        JsonObject g = group(c.required("groupId"));
        if (member(g, me) == null) return fail(3, "你不是该群成员");
        JsonObject m = message(c, 7, me);
        m.addProperty("groupId", g.get("id").getAsLong());
        m.addProperty("id", String.valueOf(store.nextId("messages", "id")));
        for (JsonObject r : relations(g)) {
            String to = Store.text(r.get("userId"));
            if (to.equals(me)) continue;
            m.addProperty("toId", Long.parseLong(to));
            send(copy(m), to);
        }
        return ok("msgId", Store.text(m.get("id")), "msgTime", Store.text(m.get("gmtCreated")), "conn", conn(me));
    }

    /** The session user, who must be the fromId the client names. */
    private String sender(Call c) {
        String me = c.userId();
        if (!me.equals(c.param("fromId", me))) throw new Call.Fail(2, "发送者与登录用户不符");
        return me;
    }

    private JsonObject message(Call c, int type, String from) {
        String content = c.required("content");
        JsonObject m = new JsonObject();
        m.addProperty("messageType", type);
        m.addProperty("fromId", Long.parseLong(from));
        m.addProperty("fromName", c.param("fromName", name(store.user(from))));
        m.addProperty("toId", 0);
        m.addProperty("groupId", 0);
        m.addProperty("title", c.param("title", ""));
        m.addProperty("contentType", c.intParam("contentType", 1));
        m.addProperty("content", content);
        m.addProperty("gmtCreated", now());
        m.addProperty("spId", c.param("spId", "0"));
        m.addProperty("reSend", 0);
        return m;
    }

    /** Stores the message for the receiver (a new id unless it has one) and rings the receiver's bell. */
    private String send(JsonObject m, String to) {
        if (!m.has("id")) m.addProperty("id", String.valueOf(store.nextId("messages", "id")));
        m.addProperty("owner", to);
        m.addProperty("msgStatus", 1);
        store.list("messages").add(m);
        if (store.find("imUsers", "userId", to) != null) ring(to);
        return Store.text(m.get("id"));
    }

    /** The user's messages with this status (0 = any), oldest first. */
    private List<JsonObject> mine(String userId, int status) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : store.where("messages", "owner", userId)) {
            if (status == 0 || m.get("msgStatus").getAsInt() == status) out.add(m);
        }
        out.sort((a, b) -> Long.compare(a.get("id").getAsLong(), b.get("id").getAsLong()));
        return out;
    }

    private static JsonArray out(List<JsonObject> msgs) {
        JsonArray a = new JsonArray();
        for (JsonObject m : msgs) {
            JsonObject o = copy(m);
            for (String f : INTERNAL) o.remove(f);
            a.add(o);
        }
        return a;
    }

    /** The page pageNo (from 1) of pageSize records, without the store's own fields. */
    private static JsonArray page(List<JsonObject> all, Call c) {
        int size = Math.max(1, c.intParam("pageSize", 50));
        int from = Math.max(0, c.intParam("pageNo", 1) - 1) * size;
        return out(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
    }

    private int conn(String userId) {
        return store.find("imUsers", "userId", userId) != null ? -1 : 2;
    }

    /** The seed's welcome notice of the school's service account, with an id of its own per user. */
    private Object welcome(Call c) {
        JsonObject w = store.object("welcomeMsg");
        JsonObject m = new JsonObject();
        m.addProperty("id", "welcome" + c.userId());
        for (String f : new String[] {"messageType", "fromId", "fromName", "title", "contentType", "spId"}) m.add(f, w.get(f));
        m.addProperty("toId", Long.parseLong(c.userId()));
        m.addProperty("groupId", 0);
        m.addProperty("content", GSON.toJson(Map.of("text", Store.text(w.get("text")))));
        m.addProperty("gmtCreated", now());
        m.addProperty("reSend", 0);
        return ok("msg", m);
    }

    // ---- friends

    private Object addFriend(Call c) {
        String me = c.userId();
        String to = c.required("friendId");
        if (me.equals(to)) return fail(2, "不能添加自己");
        if (store.user(to) == null) return fail(-4, "用户不存在");
        JsonObject mine = friendship(me, to, 2);
        if (mine.get("friendStatus").getAsInt() == 1) return fail(3, "你们已经是好友");
        JsonObject theirs = friendship(to, me, 3);
        JsonObject m = friendMsg(c, theirs);
        m.addProperty("title", c.param("title", name(store.user(me)) + "请求添加你为好友"));
        send(m, to);
        return ok();
    }

    /** The owner's friendship with friendId, made or moved to status (a friendship stays 1 once made). */
    private JsonObject friendship(String owner, String friendId, int status) {
        JsonObject f = store.find("friendships", "id", friendshipId(owner, friendId));
        if (f == null) {
            JsonObject u = store.user(friendId);
            f = new JsonObject();
            f.addProperty("id", store.nextId("friendships", "id"));
            f.addProperty("userId", Long.parseLong(owner));
            f.addProperty("friendId", Long.parseLong(friendId));
            f.addProperty("friendName", Store.text(u.get("truename")));
            f.addProperty("nickName", Store.text(u.get("nickName")));
            f.addProperty("friendType", 1);
            f.addProperty("avatar", Store.text(u.get("avatar")));
            f.addProperty("gmtCreated", now());
            f.addProperty("friendStatus", status);
            store.list("friendships").add(f);
        } else if (f.get("friendStatus").getAsInt() != 1) {
            f.addProperty("friendStatus", status);
        }
        return f;
    }

    /** Id of owner's friendship with friendId, or "" when there is none. */
    private String friendshipId(String owner, String friendId) {
        for (JsonObject f : store.where("friendships", "userId", owner)) {
            if (Store.text(f.get("friendId")).equals(friendId)) return Store.text(f.get("id"));
        }
        return "";
    }

    private JsonObject ownFriendship(Call c) {
        JsonObject f = store.find("friendships", "id", c.required("id"));
        if (f == null || !Store.text(f.get("userId")).equals(c.userId())) throw new Call.Fail(2, "好友关系不存在");
        return f;
    }

    /** A type-5 message to the owner of friendship f, from the caller: its text is f as the owner sees it. */
    private JsonObject friendMsg(Call c, JsonObject f) {
        JsonObject m = new JsonObject();
        m.addProperty("messageType", 5);
        m.addProperty("fromId", Long.parseLong(c.userId()));
        m.addProperty("fromName", name(c.user));
        m.addProperty("toId", f.get("userId").getAsLong());
        m.addProperty("groupId", 0);
        m.addProperty("title", name(c.user) + (f.get("friendStatus").getAsInt() == 1 ? "已成为你的好友" : ""));
        m.addProperty("contentType", 1);
        m.addProperty("content", GSON.toJson(Map.of("text", f.toString())));
        m.addProperty("gmtCreated", now());
        m.addProperty("spId", c.param("spId", "0"));
        m.addProperty("reSend", 0);
        return m;
    }

    private static String name(JsonObject u) {
        String nick = u == null ? null : Store.text(u.get("nickName"));
        return nick != null && !nick.isEmpty() ? nick : u == null ? "" : Store.text(u.get("truename"));
    }

    private static int userType(JsonObject u) {
        return u.has("userType") ? u.get("userType").getAsInt() : 1;
    }

    /** userId as sent (Unregister comes after the app has dropped its session), else the session user. */
    private static String userParam(Call c) {
        String id = c.param("userId", null);
        return id != null ? id : c.userId();
    }

    private static JsonObject brief(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.get("id").getAsLong());
        o.addProperty("userNickname", name(u));
        o.addProperty("userAvatar", Store.text(u.get("avatar")));
        o.addProperty("userNumber", Store.text(u.get("usernumber")));
        return o;
    }

    /** Students: their class; teachers: every class of their college. */
    private Object classmates(Call c) {
        JsonObject me = c.requireUser();
        boolean teacher = userType(me) == 2;
        Map<String, JsonArray> units = new LinkedHashMap<>();
        for (JsonElement e : store.list("users")) {
            JsonObject u = e.getAsJsonObject();
            String klass = Store.text(u.get("klass"));
            if (klass == null || klass.isEmpty() || userType(u) != 1) continue;
            if (teacher ? !Store.text(u.get("college")).equals(Store.text(me.get("college"))) : !klass.equals(Store.text(me.get("klass")))) continue;
            units.computeIfAbsent(klass, k -> new JsonArray()).add(brief(u));
        }
        JsonArray classmate = new JsonArray();
        for (Map.Entry<String, JsonArray> e : units.entrySet()) {
            classmate.add(tree(Map.of("unitName", e.getKey(), "users", e.getValue())));
        }
        return ok("classmate", classmate);
    }

    // ---- groups

    private Object addGroup(Call c) {
        JsonObject g = new JsonObject();
        g.addProperty("id", store.nextId("groups", "id"));
        g.addProperty("gmtCreated", now());
        g.addProperty("isVoice", 1);
        g.addProperty("isDeleted", 0);
        g.addProperty("groupName", c.required("groupName"));
        setGroup(g, c);
        store.list("groups").add(g);
        addRelation(g, c.userId(), 1);
        join(c, g, ids(c), 3);
        return ok("groupId", g.get("id").getAsLong());
    }

    private void setGroup(JsonObject g, Call c) {
        for (String f : new String[] {"groupName", "groupDesc", "groupPic"}) {
            if (c.param(f) != null) g.addProperty(f, c.param(f));
        }
        g.addProperty("groupAmount", c.intParam("groupAmount", g.has("groupAmount") ? g.get("groupAmount").getAsInt() : 100));
        g.addProperty("freeJoin", c.intParam("freeJoin", g.has("freeJoin") ? g.get("freeJoin").getAsInt() : 1));
        g.addProperty("gmtModified", now());
    }

    private JsonObject group(String id) {
        JsonObject g = store.find("groups", "id", id);
        if (g == null) throw new Call.Fail(2, "群不存在");
        return g;
    }

    /** Copies of the group's current members. */
    private List<JsonObject> relations(JsonObject g) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : store.where("groupRelations", "groupId", Store.text(g.get("id")))) {
            if (r.get("isDeleted").getAsInt() == 0) out.add(copy(r));
        }
        return out;
    }

    private JsonObject member(JsonObject g, String userId) {
        for (JsonObject r : relations(g)) {
            if (Store.text(r.get("userId")).equals(userId)) return r;
        }
        return null;
    }

    /** The caller's role in the group, which must be at most (as high as) needed: 1 holder, 2 admin, 3 member. */
    private int role(JsonObject g, String userId, int needed) {
        JsonObject r = member(g, userId);
        if (r == null || r.get("groupRole").getAsInt() > needed) throw new Call.Fail(3, "没有权限");
        return r.get("groupRole").getAsInt();
    }

    private JsonObject addRelation(JsonObject g, String userId, int role) {
        JsonObject u = store.user(userId);
        if (u == null) throw new Call.Fail(-4, "用户不存在");
        JsonObject r = new JsonObject();
        r.addProperty("id", store.nextId("groupRelations", "id"));
        r.addProperty("userId", Long.parseLong(userId));
        r.addProperty("groupNick", name(u));
        r.addProperty("groupRole", role);
        r.addProperty("groupId", g.get("id").getAsLong());
        r.addProperty("avatar", Store.text(u.get("avatar")));
        r.addProperty("isDeleted", 0);
        store.list("groupRelations").add(r);
        return copy(r);
    }

    /** Adds the users not yet in the group; the new members get the group, everyone the new relations. */
    private void join(Call c, JsonObject g, List<String> userIds, int role) {
        List<String> fresh = new ArrayList<>();
        for (String id : userIds) {
            if (member(g, id) == null && !fresh.contains(id)) fresh.add(id);
        }
        if (relations(g).size() + fresh.size() > g.get("groupAmount").getAsInt()) throw new Call.Fail(4, "群成员已满");
        List<JsonObject> added = new ArrayList<>();
        for (String id : fresh) added.add(addRelation(g, id, role));
        for (JsonObject r : added) send(system(c, g, 7, g), Store.text(r.get("userId")));
        tell(c, g, added);
    }

    private void leave(Call c, JsonObject g, JsonObject r, boolean kicked) {
        store.find("groupRelations", "id", Store.text(r.get("id"))).addProperty("isDeleted", 1);
        r.addProperty("isDeleted", 1);
        if (kicked) {
            JsonObject gone = copy(g);
            gone.addProperty("isDeleted", 1);
            send(system(c, g, 7, gone), Store.text(r.get("userId")));
        }
        tell(c, g, List.of(r));
    }

    /** Tells the members (but the caller) about changed relations. */
    private void tell(Call c, JsonObject g, List<JsonObject> changed) {
        if (changed.isEmpty()) return;
        JsonObject content = new JsonObject();
        JsonArray list = new JsonArray();
        changed.forEach(list::add);
        content.add("groupRelations", list);
        for (JsonObject r : relations(g)) {
            if (!Store.text(r.get("userId")).equals(c.userId())) send(system(c, g, 8, content), Store.text(r.get("userId")));
        }
    }

    /** A type-8 system message: contentType 7 carries a group, 8 a relation list. */
    private JsonObject system(Call c, JsonObject g, int contentType, JsonObject content) {
        JsonObject m = new JsonObject();
        m.addProperty("messageType", 8);
        m.addProperty("fromId", Long.parseLong(c.userId()));
        m.addProperty("fromName", name(c.user));
        m.addProperty("toId", 0);
        m.addProperty("groupId", g.get("id").getAsLong());
        m.addProperty("title", Store.text(g.get("groupName")));
        m.addProperty("contentType", contentType);
        m.addProperty("content", content.toString());
        m.addProperty("gmtCreated", now());
        m.addProperty("spId", c.param("spId", "0"));
        m.addProperty("reSend", 0);
        return m;
    }

    private static List<String> ids(Call c) {
        List<String> out = new ArrayList<>();
        for (String s : c.param("userIds", "").split(",")) {
            if (!s.trim().isEmpty()) out.add(s.trim());
        }
        return out;
    }
}
