/*
 * Shows a custom-layout notification that reuses one static Notification object and one fixed ID.
 * sendNotification takes the object from getInstance(context), which creates it with the notify
 * layout on first use. It then fills in time, title, text, alert options, progress and the launch
 * intent, and posts it. Because the ID never changes, each post replaces the one before.
 */
package com.renvitro.app.core.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.renvitro.app.scut.R;

public class NotificationUtil {
	/**
	 * Every notify call uses this ID, so this class shows at most one notification at a time.
	 */
	public static final int ID = 234534563;

	private static Notification notification;

	public static void sendNotification(Context context, String title, String text, int precent, Intent intent, boolean voiceNotice, boolean shockNotice) {
		Notification notice = getInstance(context);
		notice.when = System.currentTimeMillis();
		notice.icon = R.drawable.ic_launcher;
		notice.tickerText = text;
		// flags and defaults are reassigned on every call, so sound or vibration set by an
		// earlier call does not stay on the shared object.
		notice.flags = Notification.FLAG_ONLY_ALERT_ONCE;
		// FLAG_ONLY_ALERT_ONCE stops sound and vibration from repeating when an already showing
		// notification is updated, as happens with repeated progress updates. FLAG_AUTO_CANCEL
		// removes the notification when it is tapped.
		notice.flags |= Notification.FLAG_AUTO_CANCEL;
		notice.defaults = 0;

		if (voiceNotice) {
			notice.defaults |= Notification.DEFAULT_SOUND;
		}
		if (shockNotice) {
			notice.defaults |= Notification.DEFAULT_VIBRATE;
		}
		// 这里是设置通知的PendingIntent对象，已有的PendingIntent换上这次intent的extras
		// 去启动activity
		notice.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notice.contentView.setTextViewText(R.id.time, DateFormatUtils.getDate());
		notice.contentView.setTextViewText(R.id.title, title);
		notice.contentView.setTextViewText(R.id.content, text);

		// -1 hides the progress bar; any other value is drawn out of 100, so 40 fills 40 of 100.
		if (precent == -1) {
			notice.contentView.setViewVisibility(R.id.progress, View.GONE);
		} else {
			notice.contentView.setViewVisibility(R.id.progress, View.VISIBLE);
			notice.contentView.setProgressBar(R.id.progress, 100, precent, false);
		}

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(ID, notice);
	}

	/**
	 * 获得Notification对象
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            标题
	 * @param text
	 *            内容
	 * @param voiceNotice
	 *            是否响铃
	 * @param shockNotice
	 *            是否震动
	 */
	public static Notification getInstance(Context context, String title, String text, boolean voiceNotice, boolean shockNotice) {
		// Unlike the one-argument getInstance, this overload rewrites ticker, flags, event info
		// and contentView on the shared object on every call. That changes what a later
		// sendNotification starts from.
		if (notification == null) {
			notification = new Notification();
		}
		notification.when = System.currentTimeMillis();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = text;
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		notification.setLatestEventInfo(context, title, text, null);

		if (voiceNotice) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		if (shockNotice) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}

		notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notify);

		return notification;
	}

	public static Notification getInstance(Context context) {
		// The layout and flags are set only when the object is first created; later calls return
		// it as earlier calls left it.
		if (notification == null) {
			notification = new Notification();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notify);
		}
		return notification;
	}
}
