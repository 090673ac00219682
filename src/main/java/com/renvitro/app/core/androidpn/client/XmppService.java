/*
 * Keeps an XMPP push connection alive as a restartable Android service, and syncs IM state now and
 * then while Service.getInstance().isLanding() is true. onCreate and onStartCommand both submit
 * their work to one shared single-thread executor. The setup from onCreate (device id, Wi-Fi sleep
 * policy, preference helpers, reconnect) therefore finishes before start-command work reads the
 * preference helpers. onStartCommand submits a PullPushTask on first start or on a mode change.
 * Otherwise, when shouldSyncNet allows, it asks the server for the user's status, and ConnListener
 * submits a new task when the status is 2.
 */
package com.renvitro.app.core.androidpn.client;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.renvitro.app.core.androidpn.model.UserStatus;
import com.renvitro.app.core.androidpn.task.PullPushTask;
import com.renvitro.app.core.androidpn.utils.Logger;
import com.renvitro.app.core.androidpn.utils.XmppTool;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.im.common.ImNet;
import com.renvitro.app.core.im.common.ReceiverRegister;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.utils.ImuLog;
import com.renvitro.app.core.utils.PreferencesHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.scut.R;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XmppService extends Service {

	private static final String LOGTAG = LogUtil.makeLogTag(XmppService.class);

	/**
	 * Action string used by getIntent() to build an implicit intent for this service.
	 */
	public static final String SERVICE_NAME = "org.androidpn.client.XmppService";

	private SharedPreferences sharedPrefs;
	private String maxMsgTime;
	private String deviceId;
	/**
	 * -1 means no mode was passed in an intent; getMode maps it to MODE_PUSH.
	 */
	private int mode = -1;
	private PreferencesHelper loginPreferencesHelper;
	private PreferencesHelper userPreferencesHelper;
	private String imId;
	/**
	 * Read from the "from" intent extra and used only in the log output.
	 */
	private String from = "";
	/**
	 * Static flag that onStartCommand sets when it submits a PullPushTask; while it is true and
	 * the mode is unchanged, later starts do not submit another task.
	 */
	public static boolean CONNECTED = false;
	/**
	 * Time in milliseconds of the last sync that shouldSyncNet allowed; it is static, so it holds
	 * across service instances.
	 */
	public static long preTime = 0;
	public static final int MODE_MIX = 0;
	public static final int MODE_PUSH = 1;
	public static final int MODE_PULL = 2;
	/**
	 * Runs setup, start-command work and PullPushTasks one at a time in submit order; read it
	 * through getExecutorConnectService, which replaces it after shutdown.
	 */
	public static ExecutorService executorConnectService = Executors.newSingleThreadExecutor();

	private TelephonyManager telephonyManager;

	private Context mContext;

	public XmppService() {
	}

	public void onCreate() {
		Log.d(LOGTAG, "onCreate()...");
		mContext = getApplicationContext();

		// Because the executor has one thread, this setup completes before any onStartCommand
		// runnable submitted after it.
		getExecutorConnectService().submit(new Runnable() {

			@Override
			public void run() {
				telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				sharedPrefs = getSharedPreferences("global_setting", MODE_PRIVATE);

				deviceId = telephonyManager.getDeviceId();
				// The raw id is stored under DEVICE_ID before the fallback check, so that key can
				// hold a null or all-zero id while the field gets the fallback.
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString("DEVICE_ID", deviceId);
				editor.commit();
				// Fall back to a generated id when the device reports none
				if ((deviceId == null) || (deviceId.trim().length() == 0) || (deviceId.matches("0+"))) {
					// The generated id is saved once under EMULATOR_DEVICE_ID and reused later, so
					// it stays the same across restarts. For example, "000000000000000" matches
					// "0+", so a saved id is used, or "EMU" plus a time-seeded random long is made
					// and saved.
					if (sharedPrefs.contains("EMULATOR_DEVICE_ID")) {
						deviceId = sharedPrefs.getString("EMULATOR_DEVICE_ID", "");
					} else {
						deviceId = ("EMU" + new Random(System.currentTimeMillis()).nextLong());
						editor.putString("EMULATOR_DEVICE_ID", deviceId);
						editor.commit();
					}
				}

				Log.d(LOGTAG, "deviceId=" + deviceId);
				// Saves the current Wi-Fi sleep policy before forcing never-sleep, so that
				// restoreWifiDormancy in onDestroy can put it back.
				setWifiDormancy();
				loginPreferencesHelper = new PreferencesHelper(mContext, "login_info");
				userPreferencesHelper = new PreferencesHelper(mContext, "user_info");

				Logger.getInstance().output("\n\tthis:XmppService:onCreate" + "\n\tisConnect:" + XmppTool.isConnected() + "\n\tisAuthenticated:" + XmppTool.isAuthenticated() + "\n\tisConnectInternet:" + Logger.isConnectInternet(mContext));
				if (!XmppTool.isConnected()) {
					XmppTool.reStartConn(getApplicationContext());
				}
			}
		});
	}

	/**
	 * The flags given to super are replaced with Service.START_STICKY; this method returns
	 * whatever super returns.
	 */
	public int onStartCommand(final Intent intent, int flags, int startId) {
		getExecutorConnectService().submit(new Runnable() {

			@Override
			public void run() {

				String sid = loginPreferencesHelper.getString("sid", "");
				imId = userPreferencesHelper.getString("id", "");
				// Without a stored sid the runnable returns at once: no task is started and no
				// sync happens.
				if (TextUtils.isEmpty(sid)) {
					return;
				}
				// A null intent leaves mode and from at their previous values.
				if (intent != null) {
					mode = intent.getIntExtra("mode", -1);
					from = intent.getStringExtra("from");
				}
				Logger.getInstance().output("\n\n\n\tthis:XmppService:onStartCommand" + "\n\tfrom:" + from + "\n\tmode:" + mode + "\n\trunInPush:" + PullPushTask.runInPush);
				boolean syncNet = shouldSyncNet();
				// Compares the raw mode field with the mode of the running task; for example, a
				// request for MODE_PULL (2) while PullPushTask.mode is MODE_PUSH (1) submits a new
				// task.
				if (!CONNECTED || mode != PullPushTask.mode) {
					CONNECTED = true;
					// Submitted to the same executor, so it starts only after this runnable
					// returns.
					getExecutorConnectService().submit(new PullPushTask(mContext, getMode()));
				} else {

					// A true result from shouldSyncNet moves preTime to now, so it is checked
					// once per task and the result is reused below.
					if (syncNet) {
						// Connected and same mode, so the server is asked for the connection
						// status, and ConnListener decides whether to restart the task; errors are
						// only printed.
						ImNet.queryUserStatus(imId, false, new ConnListener(mContext), new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {

								error.printStackTrace();
							}
						});

					}
				}
				// The 10-second wait runs on its own thread so the executor is not blocked.
				// Offline messages are fetched only if isLanding() is still true after the wait.
				if (syncNet) {
					ImNet.getInstance(mContext).commitMark();
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(10000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							boolean isBackground = !com.renvitro.app.core.data.Service.getInstance().isLanding();
							if (!isBackground) {
								ImNet.getInstance(mContext).fetchOffLineMessage(imId);
							}
						}
					}).start();
				}
			}
		});

		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	/**
	 * If the executor was shut down or has terminated, a new single-thread executor replaces it
	 * before it is returned.
	 */
	public static ExecutorService getExecutorConnectService() {
		if (executorConnectService.isShutdown() || executorConnectService.isTerminated()) {
			executorConnectService = Executors.newSingleThreadExecutor();
		}
		return executorConnectService;
	}

	/**
	 * Releases the wake lock, restores the Wi-Fi policy and disconnects, then starts this service
	 * again with an explicit intent.
	 */
	public void onDestroy() {
		setPowerLock(false);
		restoreWifiDormancy();
		stop();
		Intent localIntent = new Intent();
		localIntent.setClass(this, XmppService.class);
		startService(localIntent);
	}

	public IBinder onBind(Intent intent) {
		ImuLog.d(LOGTAG, "onBind()...");
		return binder;
	}

	public void onRebind(Intent intent) {
		ImuLog.d(LOGTAG, "onRebind()...");
	}

	/**
	 * Returning true makes Android call onRebind, not onBind, when a client binds again.
	 */
	public boolean onUnbind(Intent intent) {
		ImuLog.d(LOGTAG, "onUnbind()...");
		return true;
	}

	public class MyBinder extends Binder {

		XmppService getService() {
			return XmppService.this;
		}
	}

	public static Intent getIntent() {
		return new Intent(SERVICE_NAME);
	}

	public static Intent getIntent(Context context) {
		return new Intent(context, XmppService.class);
	}

	public SharedPreferences getSharedPreferences() {
		return sharedPrefs;
	}

	public String getDeviceId_2() {
		return deviceId;
	}

	/**
	 * For example, mode -1 returns MODE_PUSH (1), and mode 2 returns 2.
	 */
	public int getMode() {
		return mode != -1 ? mode : MODE_PUSH;
	}

	private final IBinder binder = new MyBinder();
	PowerManager.WakeLock wakeLock;// 锁屏唤醒锁

	/**
	 * Unregisters the receivers held by ReceiverRegister, then closes the XMPP connection.
	 */
	private void stop() {
		Log.d(LOGTAG, "stop()...");
		ReceiverRegister.getInstance(mContext).unRegist();
		XmppTool.disconnect(mContext);
	}

	/**
	 * true creates and acquires a new partial wake lock stored in wakeLock; false releases the
	 * stored lock if one exists.
	 */
	public void setPowerLock(Boolean flag) {
		if (flag) {
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "XmppServiceLock");
			wakeLock.acquire();

		} else {
			if (wakeLock != null)
				wakeLock.release();
		}
	}

	/**
	 * 设置手机没有被调用，进入休眠时空闲持wifi持续在线
	 */
	private void setWifiDormancy() {
		// The current policy (0 if unset) is saved under a resource-named key before it is
		// changed, and it is only written when it is not already NEVER.
		int wifiSleepPolicy = Settings.System.getInt(getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, 0);
		SharedPreferences dormancySharedPreferences = this.getSharedPreferences(getString(R.string.wifi_sleep_policy), MODE_PRIVATE);
		SharedPreferences.Editor editor = dormancySharedPreferences.edit();
		editor.putInt(getString(R.string.wifi_sleep_policy_default), wifiSleepPolicy);
		editor.commit();
		if (Settings.System.WIFI_SLEEP_POLICY_NEVER != wifiSleepPolicy) {
			Settings.System.putInt(getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER);
		}
	}

	private void restoreWifiDormancy() {
		SharedPreferences dormancySharedPreferences = this.getSharedPreferences(getString(R.string.wifi_sleep_policy), MODE_PRIVATE);
		// If no policy was saved, WIFI_SLEEP_POLICY_DEFAULT is written.
		int wifiSleepPolicy = dormancySharedPreferences.getInt(getString(R.string.wifi_sleep_policy_default), Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
		Settings.System.putInt(getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, wifiSleepPolicy);
	}

	class ConnListener extends ImuResponse<UserStatus> {

		ConnListener(Context context) {
			super(context);
		}

		@Override
		public void onImuResponseSuccess(UserStatus response) {
			int status = response.getConn();
			boolean reallyConnect = true;
			// A conn value of 2 submits a fresh PullPushTask with the current mode and logs
			// reallyConnect as false; any other value leaves the task alone.
			if (status == 2) {
				getExecutorConnectService().submit(new PullPushTask(mContext, getMode()));
				reallyConnect = false;
			}
			Logger.getInstance().output( "\n\tthis:XmppService:onStartCommand" + "\n\tisConnect:" + XmppTool.isConnected() + "\n\tisAuthenticated:" + XmppTool.isAuthenticated() + "\n\tisConnectInternet:" + Logger.isConnectInternet(mContext)+"\n\treallyConnect:"+reallyConnect);
		}

		@Override
		public void onImuResponseFail(UserStatus response) {
			ImuLog.i("ConnListener err", response.toString());
		}

		@Override
		public void onResponseFinally() {
		}
	}
	/**
	 * Returns true only while isLanding() is true and more than Config.CHECK_BG_TIME ms have
	 * passed since preTime, and then sets preTime to now. If CHECK_BG_TIME were 60000 and preTime
	 * 100000, a call at 130000 returns false and a call at 170000 returns true.
	 */
	boolean shouldSyncNet() {
		boolean shouldSyncNet = false;
		boolean isLanding = com.renvitro.app.core.data.Service.getInstance().isLanding();
		if (isLanding) {
			long time = System.currentTimeMillis();
			if (time - preTime > Config.CHECK_BG_TIME) {
				preTime = time;
				shouldSyncNet = true;
			}
		}
		return shouldSyncNet;
	}
}
