/*
 * Runs an Action inside the current Activity. start first applies the "login" parameter, then
 * dispatches on type. Web actions open in BrowserActivity, and unknown types go to the system as
 * an ACTION_VIEW of actionString. imu actions for the native or partner modules are treated as
 * separate apps: the code checks whether each one is installed and current, then opens, updates or
 * installs it. Other imu modules become an intent action string with the parameters attached as
 * extras. A single shared instance is rebound to the caller's activity on each getInstance call.
 */
package com.renvitro.app.core.types;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.renvitro.app.core.activity.LoginActivity;
import com.renvitro.app.core.activity.other.BrowserActivity;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.utils.Download;
import com.renvitro.app.core.utils.ImuLog;
import com.renvitro.app.scut.R;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ActionManager {
	public final static int INSTALLED = 0;
	public final static int NEED_UPDATE = 2;
	public final static int NOT_INSTALL = 4;

	private Activity activity;

	private static ActionManager actionManager;

	/**
	 * Prefix for the intent actions that sendAction builds.
	 */
	private final String ACTION_HEAD = "com." + Config.FLAVOR;

	private ActionManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Rebinds the activity on every call, so dialogs, toasts and finish() always act on the latest
	 * caller.
	 */
	public static ActionManager getInstance(Activity activity) {
		if (actionManager == null) {
			actionManager = new ActionManager(activity);
		}
		actionManager.setActivity(activity);
		return actionManager;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void start(Action action) {
		ImuLog.e("ActionManager", "action: " + action.fullString);
		try {
			// checkLogin returns false after it has started LoginActivity, and then the action is
			// not run.
			if (checkLogin(action)) {
				switch (action.type) {
				case Action.TYPE_WEB:
					ImuLog.e("ActionManager", "type: web");
					startWeb(action);
					break;
				case Action.TYPE_IMU:
					ImuLog.e("ActionManager", "type: imu");
					startImu(action);
					break;
				// Any scheme other than http or imu ends up here, for example an https or tel
				// link, and is passed to the system as it stands.
				case Action.TYPE_UNKOWN:
					Uri uri = Uri.parse(action.actionString);
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
					try {
						activity.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
						Toast.makeText(activity, activity.getString(R.string.tip_action_not_found),
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
				// The Activity is closed only after the action has been started.
				checkFinish(action);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, activity.getString(R.string.tip_action_not_found), Toast.LENGTH_SHORT).show();
		}
	}

	private void startWeb(Action action) {
		// Already inside the browser, so the page loads in place and no new screen is stacked.
		if (activity instanceof BrowserActivity) {
			((BrowserActivity) activity).loadUrl(action.actionString);
		} else {
			Intent intent = new Intent(Config.IMU_ACTION_PRE + ".activity.other.BrowserActivity");
			intent.putExtra("url", action.actionString);
			activity.startActivity(intent);
		}
	}

	private void startImu(Action action) {
		switch (action.module) {
		case Action.MODULE_NATIVE:
		case Action.MODULE_PARTNER:
			ImuLog.e("ActionManager", "module: app(partner/native)");
			// The first segment after the module is used as the intent action for the child app,
			// and the parameters carry its metadata.
			AppType appType = new AppType(action.act.get(0), action.param);
			startApp(appType);
			return;
		default:
			sendAction(action);
		}
	}

	public void startApp(AppType appType) {
		switch (getAppStatus(appType)) {
		case INSTALLED:
			ImuLog.e("ActionManager", "status: installed");
			openApp(appType);
			break;
		case NEED_UPDATE:
			ImuLog.e("ActionManager", "status: need update");
			updateApp(appType);
			break;
		case NOT_INSTALL:
			ImuLog.e("ActionManager", "status: not installed");
			installApp(appType);
			break;
		}
	}

	private int getAppStatus(AppType appType) {
		// A version of 0, meaning no "version" parameter, skips every package check and counts as
		// installed.
		if (appType.version != 0) {
			if (appType.apkname == null) {
				return NOT_INSTALL;
			}
			PackageInfo pInfo;
			try {
				pInfo = activity.getPackageManager().getPackageInfo(appType.apkname, PackageManager.GET_UNINSTALLED_PACKAGES);
			} catch (PackageManager.NameNotFoundException ex) {
				return NOT_INSTALL;
			}
			// For example, a requested version of 5 against an installed versionCode of 3 asks for
			// an update. An equal or newer installed version counts as installed.
			if (appType.version > pInfo.versionCode) {
				return NEED_UPDATE;
			}
		}

		return INSTALLED;
	}

	private void openApp(AppType appType) {
		// Extras are the parameters left after AppType has removed its metadata keys, plus the
		// current user's identifiers from Service.
		Intent intent = new Intent(appType.action);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Set<String> keys = appType.param.keySet();
		for (String i : keys) {
			intent.putExtra(i, appType.param.get(i));
		}
		intent.putExtra("userId", Service.getInstance().getImId());
		intent.putExtra("sid", Service.getInstance().getSid());
		intent.putExtra("pid", Service.getInstance().currentUserPID);

		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();

			// Fall back to the package's launch activity
			Intent tintent = activity.getPackageManager().getLaunchIntentForPackage(appType.apkname);
			tintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Set<String> tkeys = appType.param.keySet();
			for (String i : tkeys) {
				tintent.putExtra(i, appType.param.get(i));
			}
			tintent.putExtra("userId", Service.getInstance().getImId());
			tintent.putExtra("sid", Service.getInstance().getSid());
			tintent.putExtra("pid", Service.getInstance().currentUserPID);
			try {
				activity.startActivity(tintent);
				return;
			} catch (ActivityNotFoundException e1) {
				e.printStackTrace();
				Toast.makeText(activity, R.string.tip_activity_not_found, Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// Reached only when one of the two launches succeeded. It reports an analytics event with
		// the app name and its installed versionCode, or -1 when the package cannot be found.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("name", appType.name);
		try {
			map.put("version", activity.getPackageManager().getPackageInfo(appType.apkname, PackageManager.GET_UNINSTALLED_PACKAGES).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			map.put("version", -1);
		}
		MobclickAgent.onEventValue(activity, "child_app", map, 0);
	}

	private void installApp(final AppType appType) {
		new AlertDialog.Builder(activity)
				.setMessage(R.string.this_app_need_to_install).setNegativeButton(R.string.install_next_time, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.install_now, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							Download.app(activity, appType.name, appType.loadadd);
						} catch (Throwable e) {
							Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(activity, R.string.downloading, Toast.LENGTH_SHORT).show();

					}
				}).create().show();
	}

	private void updateApp(final AppType appType) {
		new AlertDialog.Builder(activity)
				.setMessage(R.string.you_need_to_update).setNegativeButton(R.string.update_next_time, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Declining an update still opens the installed older version.
						openApp(appType);
					}
				}).setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							Download.app(activity, appType.name, appType.loadadd);
						} catch (Throwable e) {
							LogUtils.e(e.getMessage());
							Toast.makeText(activity, R.string.no_sdcard_tip, Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(activity, R.string.download_update, Toast.LENGTH_SHORT).show();
					}
				}).create().show();
	}

	private boolean checkLogin(Action action) {
		// The key is removed before dispatch, so it is never sent on as an extra.
		if (action.param.containsKey("login")) {
			String login = action.param.get("login");
			action.param.remove("login");
			// Only "1" requires a login. Other values are removed and ignored.
			if (login.equals("1")) {
				if (!Service.getInstance().isLanding()) {
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
					return false;
				}
			}
		}
		return true;
	}

	private boolean checkFinish(Action action) {
		if (action.param.containsKey("finish")) {
			String finish = action.param.get("finish");
			action.param.remove("finish");
			if (finish.equals("1")) {
				activity.finish();
				return true;
			}
		}
		return false;
	}

	private void sendAction(Action action) {
		// Reads index 1, so an imu action must contain a module segment.
		ImuLog.e("ActionManager", action.actionList.get(1));
		Intent intent = new Intent();
		StringBuilder sb = new StringBuilder(ACTION_HEAD);
		Iterator<?> it = action.actionList.iterator();

		// Every actionList entry is appended, so ["imu", "trade", "pay"] gives
		// "com.<FLAVOR>.imu.trade.pay".
		while (it.hasNext()) {
			String key = it.next().toString();
			sb.append(".").append(key);
		}

		ImuLog.e("ActionManager", "action: " + sb.toString());

		intent.setAction(sb.toString());

		Iterator<?> ita = action.param.keySet().iterator();

		while (ita.hasNext()) {

			String key = ita.next().toString();

			intent.putExtra(key, action.param.get(key));
		}

		try {
			// The module constant is the request code, so onActivityResult can tell which module
			// replied.
			activity.startActivityForResult(intent, action.module);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(activity, activity.getString(R.string.tip_action_not_found), Toast.LENGTH_SHORT).show();
		}

		// Removes "finish" from the parameters, so the later checkFinish call in start finds no
		// key.
		if (checkFinish(action)) {
			activity.finish();
		}

	}
}
