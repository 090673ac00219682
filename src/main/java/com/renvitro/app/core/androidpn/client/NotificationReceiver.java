/*
 * Receives show-notification broadcasts, unpacks their extras and hands them to a new Notifier;
 * any other action is only logged.
 */
package com.renvitro.app.core.androidpn.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class NotificationReceiver extends BroadcastReceiver {

	private static final String LOGTAG = LogUtil
			.makeLogTag(NotificationReceiver.class);

	public NotificationReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(LOGTAG, "NotificationReceiver.onReceive()...");

		String action = intent.getAction();
		Log.d(LOGTAG, "action=" + action);

		if (Constants.ACTION_SHOW_NOTIFICATION.equals(action)) {

			// Defaults to -1 when missing, and Notifier then uses -1 both as the id extra and in
			// the notification id hash.
			long notificationId = intent.getLongExtra(
					Constants.NOTIFICATION_IMID, -1);
			String notificationApiKey = intent
					.getStringExtra(Constants.NOTIFICATION_API_KEY);
			String notificationTitle = intent
					.getStringExtra(Constants.NOTIFICATION_TITLE);
			String notificationMessage = intent
					.getStringExtra(Constants.NOTIFICATION_MESSAGE);
			String notificationUri = intent
					.getStringExtra(Constants.NOTIFICATION_URI);
			
			int type = intent
					.getIntExtra(Constants.NOTIFICATION_CONTENT_TYPE, -1);
			
			int soundType=intent.getIntExtra(Constants.NOTIFICATION_SOUND_TYPE, -1);		
			int vibrateType=intent.getIntExtra(Constants.NOTIFICATION_VIBRATE_TYPE, -1);

			Notifier notifier = new Notifier(context);
			
			// Turns the int flags into three-state Booleans: null follows the global setting, true
			// forces the effect on, false forces it off; -1 and any value other than 0 or 1 give
			// null.
			Boolean bSound = null;
			switch (soundType) {
			case -1:// 默认，跟随全局的配置
				break;
			case 0:// 打开提示音
				bSound = true;
				break;
			case 1:// 关闭提示音
				bSound = false;
				break;
			}			
			Boolean bVibrate = null;
			switch (vibrateType) {
			case -1:// 默认，跟随全局的配置
				break;
			case 0:// 打开振动
				bVibrate = true;
				break;
			case 1:// 关闭振动
				bVibrate = false;
				break;
			}	
			// type is passed unchanged; -1 or an unknown code makes Notifier build an empty
			// intent.
			notifier.notify(notificationId, notificationApiKey,
					notificationTitle, notificationMessage, notificationUri,
					type,bSound,bVibrate);
		}
	}
}
