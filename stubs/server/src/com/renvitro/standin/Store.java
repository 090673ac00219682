// Stand-in campus server (test scope, never ships): in-memory store loaded from stubs/server/seed.json.
package com.renvitro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collections are JSON arrays of objects under top-level names of the seed ("users", "quans", ...);
 * single records are objects ("version", "initImage", ...). Handlers run one at a time (the
 * dispatcher locks the store), so nothing here needs its own locking. Uploaded files are kept apart,
 * by path.
 */
public final class Store {
    private final List<String> seeds = new ArrayList<>();
    private JsonObject data;
    private final Map<String, byte[]> files = new LinkedHashMap<>();

    /** seedFile and, beside it, each area's seed-*.json (collections are joined, records merged). */
    Store(Path seedFile) throws IOException {
        seeds.add(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
        try (java.util.stream.Stream<Path> more = Files.list(seedFile.toAbsolutePath().getParent())) {
            for (Path f : (Iterable<Path>) more.sorted()::iterator) {
                String n = f.getFileName().toString();
                if (n.startsWith("seed-") && n.endsWith(".json")) seeds.add(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
            }
        }
        reset();
    }

    /** Finds seed.json: property "imu.seed", else stubs/server/seed.json under the working dir or a parent of it. */
    static Path seedFile() {
        String p = System.getProperty("imu.seed");
        if (p != null) return Paths.get(p);
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            Path f = d.resolve("stubs/server/seed.json");
            if (Files.isRegularFile(f)) return f;
        }
        throw new IllegalStateException("stubs/server/seed.json not found (set -Dimu.seed)");
    }

    public synchronized void reset() {
        data = new JsonObject();
        for (String seed : seeds) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(seed).getAsJsonObject().entrySet()) {
                JsonElement old = data.get(e.getKey());
                if (old != null && old.isJsonArray() && e.getValue().isJsonArray()) old.getAsJsonArray().addAll(e.getValue().getAsJsonArray());
                else if (old != null && old.isJsonObject() && e.getValue().isJsonObject())
                    for (Map.Entry<String, JsonElement> f : e.getValue().getAsJsonObject().entrySet()) old.getAsJsonObject().add(f.getKey(), f.getValue());
                else data.add(e.getKey(), e.getValue());
            }
        }
        files.clear();
    }

    public JsonObject data() {
        return data;
    }

    /** The collection called name (made empty when missing). */
    public JsonArray list(String name) {
        if (!data.has(name) || !data.get(name).isJsonArray()) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    /** The single record called name (made empty when missing). */
    public JsonObject object(String name) {
        if (!data.has(name) || !data.get(name).isJsonObject()) data.add(name, new JsonObject());
        return data.getAsJsonObject(name);
    }

    /** Records of the collection whose field equals value, compared as text. */
    public List<JsonObject> where(String name, String field, Object value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(name)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && text(o.get(field)).equals(String.valueOf(value))) out.add(o);
        }
        return out;
    }

    public JsonObject find(String name, String field, Object value) {
        List<JsonObject> l = where(name, field, value);
        return l.isEmpty() ? null : l.get(0);
    }

    public boolean remove(String name, JsonObject record) {
        return list(name).remove(record);
    }

    /** Next id for the collection: one more than any id handed out or present in field idField. */
    public long nextId(String name, String idField) {
        JsonObject ids = object("_ids");
        long max = ids.has(name) ? ids.get(name).getAsLong() : 0;
        for (JsonElement e : list(name)) {
            JsonElement id = e.getAsJsonObject().get(idField);
            if (id != null && !id.isJsonNull()) {
                try {
                    max = Math.max(max, Long.parseLong(text(id)));
                } catch (NumberFormatException ignored) {
                    // non-numeric ids do not count
                }
            }
        }
        ids.addProperty(name, max + 1);
        return max + 1;
    }

    public JsonObject user(Object id) {
        return find("users", "id", id);
    }

    /** A user by login name: username, usernumber or phone. */
    public JsonObject userByLogin(String login) {
        for (String f : new String[] {"username", "usernumber", "phone"}) {
            JsonObject u = find("users", f, login);
            if (u != null) return u;
        }
        return null;
    }

    public void putFile(String path, byte[] content) {
        files.put(path, content);
    }

    public byte[] file(String path) {
        return files.get(path);
    }

    public Map<String, byte[]> files() {
        return files;
    }

    static String text(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
