/*
 * Drives APK downloads through the system DownloadManager and reacts to its broadcasts. app
 * enqueues a download into this app's external Downloads folder, and registerReceiver must be
 * called first for AppStateReceiver to see completion and notification clicks. On completion the
 * receiver asks getUriForDownloadFile for the saved file and starts applicationInstallIntent on
 * it. On a notification click for the download whose id is held in Update.updateDownloadId, it
 * opens UpdateActivity with Update.versionParser serialized as JSON.
 */
package com.renvitro.app.core.utils;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.renvitro.app.core.activity.other.UpdateActivity;
import com.renvitro.app.scut.R;
import com.google.gson.Gson;

public class Download {

    /**
     * 注册广播
     *
     * @param context
     */
    public static void registerReceiver(Context context) {
        // Each call registers a new receiver instance on the given context, so repeated calls make
        // every matching broadcast be handled once per registration.
        AppStateReceiver mReceiver = new AppStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        context.registerReceiver(mReceiver, filter);
    }

    /**
     * 下载apk
     *
     * @param context
     * @param sdCardFileName
     * @param url
     * @throws Throwable
     */
    public static void app(Context context, String sdCardFileName, String url) throws Throwable {
        // Both failures here are thrown as a plain Throwable carrying a message, so callers must
        // catch Throwable.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            throw new Throwable("没有SD卡");

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        Uri resource = null;
        try {
            resource = Uri.parse(url);
        } catch (Throwable e) {
            throw new Throwable("无效的下载地址");
        }
        DownloadManager.Request request = new DownloadManager.Request(resource);
        request.setVisibleInDownloadsUi(true);
        // The file is saved in this app's own external files Downloads folder as sdCardFileName
        // plus ".apk", e.g. "update" becomes update.apk, and the same name is the title in the
        // download UI.
        request.setTitle(sdCardFileName);
        //设置存储路径
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
                sdCardFileName + ".apk");
        //版本差异
        if (Build.VERSION.SDK_INT >= 11)
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        else
            request.setShowRunningNotification(true);
        request.setMimeType("application/vnd.android.package-archive");
        // The id returned by enqueue is not kept here; the click handler below compares against
        // Update.updateDownloadId instead.
        downloadManager.enqueue(request);
    }

    /**
     * 广播类
     */
    static class AppStateReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            switch (intent.getAction()) {
                case Intent.ACTION_PACKAGE_ADDED:
                    break;
                case Intent.ACTION_PACKAGE_REMOVED:
                    break;
                case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                    //文件下载完成,执行安装事件
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    // -1 is the default given to getLongExtra, so it marks a broadcast without a
                    // download id.
                    if (downloadId == -1) return;
                    DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    // Null unless the download finished successfully, as getUriForDownloadFile
                    // checks the status.
                    Uri uri = getUriForDownloadFile(manager, downloadId);
                    if (context != null) {
                        try {
                            // If no activity can handle the install intent, a short toast is shown
                            // instead.
                            context.startActivity(applicationInstallIntent(uri));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, R.string.download_finish_notifaction, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case DownloadManager.ACTION_NOTIFICATION_CLICKED:
                    long[] referenceId = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
                    // Only the first id in the clicked batch is compared, and only the tracked
                    // update download opens UpdateActivity.
                    if (referenceId != null && referenceId[0] == Update.updateDownloadId) {
                        Intent intent1 = new Intent(context, UpdateActivity.class);
                        intent1.putExtra("parser", new Gson().toJson(Update.versionParser));
                        intent1.putExtra("downloadId", Update.updateDownloadId);
                        // NEW_TASK is required when starting an activity from a receiver's
                        // context; SINGLE_TOP reuses an UpdateActivity already on top of the
                        // stack.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(intent1);
                    }
                    break;
            }
        }
    }

    /**
     * apk安装意图
     *
     * @param uri
     * @return
     */
    public static Intent applicationInstallIntent(Uri uri) {
        // NEW_TASK lets the receiver, which has no activity context, start the installer.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }

    /**
     * 查询下载文件URI
     *
     * @param downloadManager
     * @param referenceId
     * @return
     */
    public static Uri getUriForDownloadFile(DownloadManager downloadManager, long referenceId) {
        // Returns the local URI only when a row with this id exists and its status is
        // STATUS_SUCCESSFUL; a null cursor, no row or any other status gives null, and the cursor
        // is closed in every case.
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(new DownloadManager.Query().setFilterById(referenceId));
            if (cursor == null) return null;
            if (!cursor.moveToFirst()) return null;
            int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            if (DownloadManager.STATUS_SUCCESSFUL != status) return null;
            String uri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
            return Uri.parse(uri);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
