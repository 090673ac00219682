package com.renvitro.app.core.types;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Action {

	public String actionString;
	public String fullString;
	/**
	 * action
	 */
	public ArrayList<String> actionList = new ArrayList<String>();
	/**
	 * param
	 */
	public HashMap<String, String> param = new HashMap<String, String>();

	/**
	 * web
	 */
	public static final int TYPE_WEB = 1001;
	/**
	 * imu
	 */
	public static final int TYPE_IMU = 1002;
	/**
	 * type unknown
	 */
	public static final int TYPE_UNKOWN = 1000;

	// web
	public static final String FLAG_TYPE_WEB = "http";
	// imu
	public static final String FLAG_MODULE_IM = "im";
	/**
	 * "im" is only compared with the segment after the scheme, so it names a module, not a type.
	 */
	public static final String FLAG_TYPE_IMU = "imu";

	public int type = TYPE_UNKOWN;

	/**
	 * component
	 */
	// native
	public static final int MODULE_NATIVE = 2001;
	// partner
	public static final int MODULE_PARTNER = 2002;
	// mategroup
	public static final int MODULE_MATEGROUP = 2003;
	// im
	public static final int MODULE_IM = 2004;
	// trade
	public static final int MODULE_TRADE = 2005;
	// unknown
	public static final int MODULE_UNKOWN = 2000;

	// native
	public static final String FLAG_MODULE_NATIVE = "native";
	// partner
	public static final String FLAG_MODULE_PARTNER = "partner";
	// mategroup
	public static final String FLAG_MODULE_MATEGROUP = "mategroup";
	// trade
	public static final String FLAG_MODULE_TRADE = "trade";

	public int module = MODULE_UNKOWN;

	/**
	 * act holds only the segments after the type flag and, for imu, after the module flag;
	 * actionList also holds those flags.
	 */
	public ArrayList<String> act = new ArrayList<String>();

	/**
	 * Parses a URL-encoded action string of the form "scheme://a/b$key=value#key=value".
	 */
	public Action(String full) {
		// The whole string is decoded before splitting, so an encoded $ or # inside a value
		// becomes a real separator below.
		try {
			full = URLDecoder.decode(full, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}

		fullString = full;

		String[] split = full.split("\\$|#");
		actionString = split[0];
		String[] tempAction = split[0].split("://");

		actionList.add(tempAction[0]);
		if (tempAction.length > 1) {
			tempAction = tempAction[1].split("/");

			for (String i : tempAction) {
				// Empty segments are skipped, so a doubled or trailing slash adds no empty
				// entries.
				if (!i.equals("")) {
					actionList.add(i);
				}
			}
		}

		if (split.length > 1) {
			for (int i = 1; i < split.length; i++) {
				int index = split[i].indexOf("=");
				String[] tparam = split[i].split("=");
				// A piece without '=', or with nothing after it such as "flag=", is dropped. The
				// value is everything after the first '=', so "url=a=b" stores "a=b".
				if (tparam.length > 1) {
					param.put(tparam[0],
							split[i].substring(index + 1, split[i].length()));
				}
			}
		}
		// Runs only after actionList and param are filled, because analyze reads actionList.
		analyze();
	}

	public Action(int type, int module, String... action) {
		this.type = type;
		this.module = module;
		for (String i : action) {
			this.act.add(i);
		}
		// Builds the strings, so an Action made from parts has a usable fullString right away.
		pack();
	}

	/**
	 * Analyze
	 */
	private void analyze() {
		String temp = actionList.get(0);

		// Only an exact "http" match counts; "https" or any other scheme stays TYPE_UNKOWN.
		if (temp.equals(FLAG_TYPE_WEB)) {
			type = TYPE_WEB;
			act.addAll(actionList.subList(1, actionList.size()));
		} else if (temp.equals(FLAG_TYPE_IMU)) {
			type = TYPE_IMU;
			String temp1 = actionList.get(1);

			if (temp1.equals(FLAG_MODULE_NATIVE)) {
				module = MODULE_NATIVE;
			} else if (temp1.equals(FLAG_MODULE_PARTNER)) {
				module = MODULE_PARTNER;
			} else if (temp1.equals(FLAG_MODULE_MATEGROUP)) {
				module = MODULE_MATEGROUP;
			} else if (temp1.equals(FLAG_MODULE_IM)) {
				module = MODULE_IM;
			} else if (temp1.equals(FLAG_MODULE_TRADE)) {
				module = MODULE_TRADE;
			} else {
				module = MODULE_UNKOWN;
			}

			// Starts at 2 to skip the scheme and the module. For ["imu", "partner", "app1"], act
			// becomes ["app1"].
			for (int i = 2; i < actionList.size(); i++) {
				temp1 = actionList.get(i);
				act.add(temp1);
			}
		} else {
			type = TYPE_UNKOWN;
		}

		return;
	}

	public void addParam(String key, String value) {
		param.put(key, value);
		// The strings are rebuilt after each change, so fullString always includes the new
		// parameter.
		pack();
	}

	public void setParam(HashMap<String, String> param) {
		this.param = param;
		pack();
	}

	/**
	 * Rebuilds actionList, actionString and fullString from type, module, act and param.
	 */
	public void pack() {
		StringBuilder sb = new StringBuilder();

		actionList.clear();

		switch (type) {
		case TYPE_WEB:
			sb.append(FLAG_TYPE_WEB);
			actionList.add(FLAG_TYPE_WEB);

			sb.append(":").append("/");

			for (String i : act) {
				sb.append("/").append(i);
				actionList.add(i);
			}
			break;
		case TYPE_IMU:
			sb.append(FLAG_TYPE_IMU);
			actionList.add(FLAG_TYPE_IMU);

			sb.append("://");
			switch (module) {
			case MODULE_IM:
				sb.append(FLAG_MODULE_IM);
				actionList.add(FLAG_MODULE_IM);
				break;
			case MODULE_NATIVE:
				sb.append(FLAG_MODULE_NATIVE);
				actionList.add(FLAG_MODULE_NATIVE);
				break;
			case MODULE_PARTNER:
				sb.append(FLAG_MODULE_PARTNER);
				actionList.add(FLAG_MODULE_PARTNER);
				break;
			case MODULE_TRADE:
				sb.append(FLAG_MODULE_TRADE);
				actionList.add(FLAG_MODULE_TRADE);
				break;
			case MODULE_MATEGROUP:
				sb.append(FLAG_MODULE_MATEGROUP);
				actionList.add(FLAG_MODULE_MATEGROUP);
				break;
			default:
				break;
			}

			for (String i : act) {
				sb.append("/").append(i);
				actionList.add(i);
			}
			break;
		default:
			break;
		}
		// Captured before the parameters are added, so actionString is the path only and
		// fullString is the path plus parameters.
		actionString = sb.toString();
		if (param.size() != 0) {
			sb.append("$");
			// The first key follows "$" and the rest follow "#", matching the parser's split. The
			// order comes from HashMap iteration, not from insertion order.
			Iterator<?> it = param.keySet().iterator();

			String key = it.next().toString();

			sb.append(key).append("=").append(param.get(key));

			while (it.hasNext()) {
				key = it.next().toString();
				sb.append("#").append(key).append("=").append(param.get(key));
			}
		}
		fullString = sb.toString();
	}

	public boolean isUnknownType() {
		return type == TYPE_UNKOWN;
	}

	public boolean isUnknownModule() {
		return module == MODULE_UNKOWN;
	}
}
