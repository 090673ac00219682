/*
 * Process-wide singleton that starts XmppService in MODE_MIX and then calls ImTimer.setTickAlarm.
 */
package com.renvitro.app.core.androidpn.client;

import android.content.Context;
import android.content.Intent;

import com.renvitro.app.core.androidpn.utils.ImTimer;

/**
 * 启动消息推送服务XmppService
 */
public class ServiceManager {
	private static ServiceManager serviceManager;
	private Context mContext;

	private ServiceManager(Context context) {
		// Only the application context is kept, so the singleton holds no reference to the
		// activity or service that created it. Later calls to getInstance ignore their context
		// argument.
		mContext = context.getApplicationContext();
	}

	public static synchronized ServiceManager getInstance(Context context) {
		if (serviceManager == null) {
			serviceManager = new ServiceManager(context);
		}
		return serviceManager;
	}

	/**
	 * 以拉推模式启动服务：推送连不上时改为定时拉取
	 */
	public void startService() {
		Intent intent = XmppService.getIntent(mContext);
		intent.putExtra("mode", XmppService.MODE_MIX);
		intent.putExtra("from", ServiceManager.class.getSimpleName());
		mContext.startService(intent);
		ImTimer.setTickAlarm(mContext);
	}
}
