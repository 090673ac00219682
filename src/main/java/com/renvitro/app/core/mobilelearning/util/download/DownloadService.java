/*
 * Keeps one DownloadManager for the process and starts this unbound service the first time the
 * manager is requested, so a running service exists while downloads continue outside the screens.
 * When the service is destroyed, every record's progress and state is written to the database.
 */
package com.renvitro.app.core.mobilelearning.util.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

/**
 * 持有全局唯一的 DownloadManager；第一次取用时启动本服务，让下载在离开界面后继续，服务结束时保存下载列表。
 */
public class DownloadService extends Service {

	private static DownloadManager DOWNLOAD_MANAGER;

	public static DownloadManager getDownloadManager(Context context) {
		if (DOWNLOAD_MANAGER == null) {
			Context appContext = context.getApplicationContext();
			DOWNLOAD_MANAGER = new DownloadManager(appContext);
			appContext.startService(new Intent(appContext, DownloadService.class));
		}
		return DOWNLOAD_MANAGER;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (DOWNLOAD_MANAGER != null) {
			try {
				DOWNLOAD_MANAGER.backupDownloadInfoList();
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		super.onDestroy();
	}
}
