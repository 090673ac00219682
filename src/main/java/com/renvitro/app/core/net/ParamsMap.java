/*
 * A HashMap of string parameters whose put2 overloads turn Long, Integer, Float and Double into
 * their toString text and return the map for chaining. For example, new ParamsMap().put2("pageNo",
 * 1).put2("id", 5L) holds "1" and "5".
 */
package com.renvitro.app.core.net;

import java.util.HashMap;

public class ParamsMap extends HashMap<String, String> {

    public ParamsMap put2(String key, String value) {
        put(key, value);
        return this;
    }

    public ParamsMap put2(String key, Long value) {
        // A null number is stored as a null value rather than being skipped.
        if (value == null) {
            put(key, null);
        } else {
            put(key, Long.toString(value));
        }
        return this;
    }

    public ParamsMap put2(String key, Integer value) {
        if (value == null) {
            put(key, null);
        } else {
            put(key, Integer.toString(value));
        }
        return this;
    }

    public ParamsMap put2(String key, Float value) {
        if (value == null) {
            put(key, null);
        } else {
            put(key, Float.toString(value));
        }
        return this;
    }

    public ParamsMap put2(String key, Double value) {
        if (value == null) {
            put(key, null);
        } else {
            put(key, Double.toString(value));
        }
        return this;
    }
}
