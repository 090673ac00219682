/*
 * Builds and posts a system notification for an incoming push, gated by flags in the global
 * settings file. notify() checks the master switch, may show a toast, converts emoji in the
 * message, combines the per-message sound and vibrate overrides with the global flags, picks a
 * target activity from the content type, and posts through NotificationManager. isSingle and
 * notifyId are fields set and read within a single notify call.
 */
package com.renvitro.app.core.androidpn.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.renvitro.app.core.activity.setting.OtherPersonalData_OthersShow;
import com.renvitro.app.core.androidpn.utils.XmppTool;
import com.renvitro.app.core.im.chat.ChatActivity;
import com.renvitro.app.core.im.serviceAccounts.ServiceContentsActivity;
import com.renvitro.app.core.utils.ImuLog;
import com.renvitro.app.scut.R;
import com.google.gson.Gson;
import com.rockerhieu.emojicon.EmojiconHandler;

import java.util.Arrays;
import java.util.Random;

public class Notifier {

	private static final String LOGTAG = LogUtil.makeLogTag(Notifier.class);

	int notifyId;

	boolean isSingle;

	private Context context;

	private SharedPreferences sharedPrefs;

	private NotificationManager notificationManager;
	
	Gson gson;

	/**
	 * One generator shared by every instance, seeded with the current time; it supplies request
	 * codes for non-single pending intents.
	 */
	private static final Random random = new Random(System.currentTimeMillis());

	public Notifier(Context context) {
		this.context = context;
		this.sharedPrefs = context.getSharedPreferences(
				Constants.PREFERENCE_GLOBAL_SETTING, Context.MODE_PRIVATE);
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		gson = XmppTool.getGson();
	}

	public void notify(long notificationId, String notificationApiKey,
			String notificationTitle, String notificationMessage,
			String notificationUri,int type, Boolean sound,Boolean vibrate) {
		ImuLog.d(LOGTAG, "notify()...");
		ImuLog.d(LOGTAG, "notificationId=" + notificationId);
		ImuLog.d(LOGTAG, "notificationApiKey=" + notificationApiKey);
		ImuLog.d(LOGTAG, "notificationTitle=" + notificationTitle);
		ImuLog.d(LOGTAG, "notificationMessage=" + notificationMessage);
		ImuLog.d(LOGTAG, "notificationUri=" + notificationUri);
		
		String m=notificationMessage;

		if (isNotificationEnabled()) {

			if (isNotificationToastEnabled()) {
				// The toast shows the raw message; the notification and its intent use the
				// emoji-converted text.
				Toast.makeText(context, m, Toast.LENGTH_LONG).show();
			}


			@SuppressWarnings("deprecation")
			Notification notification = new Notification();
			notification.icon = R.drawable.ic_launcher;
			
			m=EmojiconHandler.emojToText(context, m);
			
			notification.tickerText = m;

			notification.defaults = Notification.DEFAULT_LIGHTS;
			
			/** 声音控制 */
			if (isNotificationSoundEnabled()) {
				if(sound!=null){
					if(sound){
						notification.defaults |= Notification.DEFAULT_SOUND;
					}
				}else{
					notification.defaults |= Notification.DEFAULT_SOUND;
				}
				
			}
			
			/** 震动控制 */
			if (isNotificationVibrateEnabled()) {
				// With global vibration on, true uses the custom pattern (durations in
				// milliseconds, alternating off and on), null uses the default vibration and false
				// uses none.
				if(vibrate!=null){
					if(vibrate){
						notification.vibrate = new long[] { 800, 220, 400, 200 };
					}
				}else{
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				}
			
			}

			

			// Auto cancel the notification when clicked.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.when = System.currentTimeMillis();

			Intent intent=null;

			switch (type) {
			case 1:
				intent = new Intent(context, ChatActivity.class);
				intent.putExtra("friendId", notificationId);
				intent.putExtra("chatType", 1);
				// isSingle decides which notifications replace each other: chat types 1 and 7 and
				// unknown types are not single; service and profile types are.
				isSingle=false;
				break;
			case 2:
				intent = new Intent(context, ServiceContentsActivity.class);
				intent.putExtra("friendId", notificationId);
				intent.putExtra("chatType", 2);
				intent.putExtra("friendName", "IMU");
				isSingle=true;
				break;
			case 3:// 校园服务号
				intent = new Intent(context, ServiceContentsActivity.class);
				intent.putExtra("friendId", notificationId);
				intent.putExtra("chatType", 3);
				intent.putExtra("friendName", "校园服务号");
				isSingle=true;
				break;
			case 4:// 第三方服务号
				intent = new Intent(context, ServiceContentsActivity.class);
				intent.putExtra("friendId", notificationId);
				intent.putExtra("chatType", 4);
				intent.putExtra("friendName", "第三方服务号");
				isSingle=true;
				break;
			case 5:// 个人信息
				intent = new Intent(context, OtherPersonalData_OthersShow.class);
				intent.putExtra("userId", notificationId + "");
				isSingle=true;
				break;
			case 7:// 群聊消息
				intent = new Intent(context, ChatActivity.class);
				intent.putExtra("friendId", notificationId);
				intent.putExtra("chatType", 7);
				isSingle=false;
				break;
			default:
				intent = new Intent();
				isSingle=false;
				break;
			}
			
			// 按类型区分通知id，避免不同类型的通知互相覆盖
			notifyId=Arrays.hashCode(new long[] { notificationId, type });
			
			intent.putExtra(Constants.NOTIFICATION_IMID, notificationId);
			intent.putExtra(Constants.NOTIFICATION_API_KEY, notificationApiKey);
			intent.putExtra(Constants.NOTIFICATION_TITLE, notificationTitle);
			intent.putExtra(Constants.NOTIFICATION_MESSAGE, m);
			intent.putExtra(Constants.NOTIFICATION_URI, notificationUri);

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// 加上随机数
			PendingIntent contentIntent = PendingIntent
					.getActivity(context,isSingle?0:random.nextInt(), intent,
							PendingIntent.FLAG_UPDATE_CURRENT);

			notification.setLatestEventInfo(context, notificationTitle,
					m, contentIntent);
			
			notification.contentIntent = contentIntent;

			// 单一类型的通知共用同一个id
			notificationManager.notify(isSingle?-1:notifyId, notification);


		} else {
			Log.w(LOGTAG, "Notificaitons disabled.");
		}
	}

	private int getNotificationIcon() {
		return sharedPrefs.getInt(Constants.NOTIFICATION_ICON, 0);
	}

	/**
	 * Without a stored value, notifications, sound and vibration default to on and the toast to
	 * off.
	 */
	private boolean isNotificationEnabled() {
		return sharedPrefs.getBoolean(Constants.SETTINGS_NOTIFICATION_ENABLED,
				true);
	}

	private boolean isNotificationSoundEnabled() {
		return sharedPrefs.getBoolean(Constants.SETTINGS_VOICE_ENABLED,
				true);
	}

	private boolean isNotificationVibrateEnabled() {
		return sharedPrefs.getBoolean(Constants.SETTINGS_VIBRATE_ENABLED,
				true);
	}

	private boolean isNotificationToastEnabled() {
		return sharedPrefs.getBoolean(Constants.SETTINGS_TOAST_ENABLED, false);
	}
}
