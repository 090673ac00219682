/*
 * Holds the launch data for a child app, taken from the action's parameters. The constructor pulls
 * the known metadata keys out of the map and removes them, so only the app's own parameters stay
 * in param and are later sent as intent extras. The param map is the caller's map, not a copy, so
 * the removals also change the caller's map.
 */
package com.renvitro.app.core.types;

import java.util.HashMap;

public class AppType {
    public String name;
    public int version;
    public String loadadd;
    public String apkname;
    public String action;
    public HashMap<String, String> param;

    public boolean login;

    public AppType(String action, HashMap<String, String> param) {
        this.action = action;
        this.param = param;

        checkParam();
    }

    private void checkParam() {
        if (param.containsKey("title")) {
            name = param.get("title");
            param.remove("title");
        }

        if (param.containsKey("version")) {
            // A non-numeric value throws NumberFormatException out of the constructor, and
            // ActionManager.start's catch then shows the "action not found" tip.
            version = Integer.valueOf(param.get("version"));
            param.remove("version");
        }

        if (param.containsKey("apploadadd")) {
            loadadd = param.get("apploadadd");
            param.remove("apploadadd");
        }

        if (param.containsKey("appapkname")) {
            apkname = param.get("appapkname");
            param.remove("appapkname");
        }

        // True only for "1".
        if (param.containsKey("login")) {
            login = param.get("login").equals("1");
            param.remove("login");
        }
    }
}
