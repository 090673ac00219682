/*
 * Keeps the in-memory list of download records and mirrors it into SQLite. The constructor loads
 * every saved row; start, pause and remove change a record and write it back, and a
 * ManagerCallBack attached to each HttpUtils task records progress and state as the library
 * reports them, then passes each event on to the screen's callback. Progress from onLoading stays
 * in memory until a state change or backupDownloadInfoList writes it, so the stored progress can
 * be behind the file on disk.
 */
package com.renvitro.app.core.mobilelearning.util.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 离线缓存的下载管理。用 HttpUtils 下载到指定文件，下载列表存在 downloads.db 的 download 表里，
 * 重新创建时读回；进程结束时还没下完的记为已暂停，可以继续下载。
 */
public class DownloadManager {

	/**
	 * Order is the load order by id followed by later additions; the int-index methods address
	 * positions in this list.
	 */
	private final List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
	private final SQLiteDatabase db;
	private final HttpUtils http = new HttpUtils();

	DownloadManager(Context appContext) {
		db = new DBHelper(appContext).getWritableDatabase();
		// Ordering by id keeps list positions in creation order across restarts.
		Cursor cursor = db.query("download", null, null, null, null, null, "id");
		while (cursor.moveToNext()) {
			DownloadInfo info = new DownloadInfo();
			info.id = cursor.getLong(cursor.getColumnIndex("id"));
			info.resId = cursor.getLong(cursor.getColumnIndex("resId"));
			info.downloadUrl = cursor.getString(cursor.getColumnIndex("url"));
			info.fileName = cursor.getString(cursor.getColumnIndex("name"));
			info.fileSavePath = cursor.getString(cursor.getColumnIndex("path"));
			info.progress = cursor.getLong(cursor.getColumnIndex("progress"));
			info.fileLength = cursor.getLong(cursor.getColumnIndex("fileLength"));
			info.autoResume = cursor.getInt(cursor.getColumnIndex("autoResume")) == 1;
			info.autoRename = cursor.getInt(cursor.getColumnIndex("autoRename")) == 1;
			// valueOf throws IllegalArgumentException if the stored text is not the name of a
			// State constant.
			info.state = HttpHandler.State.valueOf(cursor.getString(cursor.getColumnIndex("state")));
			// Tasks that were waiting or running belonged to an earlier process and have no
			// handler now, so they come back as CANCELLED, which resumeAll and resumeDownload can
			// restart.
			if (info.state != HttpHandler.State.SUCCESS && info.state != HttpHandler.State.FAILURE) {
				info.state = HttpHandler.State.CANCELLED;
			}
			downloadInfoList.add(info);
		}
		cursor.close();
	}

	public int getDownloadInfoListCount() {
		return downloadInfoList.size();
	}

	/**
	 * An index outside the list throws IndexOutOfBoundsException; resumeDownload and pauseDownload
	 * index the list the same way.
	 */
	public DownloadInfo getDownloadInfo(int index) {
		return downloadInfoList.get(index);
	}

	/**
	 * 没有这个地址的下载时返回 null
	 */
	public DownloadInfo getDownloadInfo(String url) {
		for (DownloadInfo info : downloadInfoList) {
			// Returns the first record with this address; a null url never matches.
			if (info.downloadUrl.equals(url)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Returns the manager's own list rather than a copy, so a caller's changes to it affect the
	 * manager.
	 */
	public List<DownloadInfo> getDownloadInfoList() {
		return downloadInfoList;
	}

	public void addNewDownload(String url, String fileName, String target, long resId, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callback) throws DbException {
		DownloadInfo info = new DownloadInfo();
		info.downloadUrl = url;
		info.fileName = fileName;
		info.fileSavePath = target;
		info.resId = resId;
		info.autoResume = autoResume;
		info.autoRename = autoRename;
		// The record is listed before start runs; because its id is still 0, start's save inserts
		// it and assigns its row id.
		downloadInfoList.add(info);
		start(info, callback);
	}

	public void resumeDownload(int index, RequestCallBack<File> callback) throws DbException {
		start(downloadInfoList.get(index), callback);
	}

	public void pauseDownload(int index) throws DbException {
		pause(downloadInfoList.get(index));
	}

	public void pauseDownloadAll() throws DbException {
		for (DownloadInfo info : downloadInfoList) {
			if (info.state == HttpHandler.State.WAITING || info.state == HttpHandler.State.STARTED
					|| info.state == HttpHandler.State.LOADING) {
				// Only active downloads are paused; records in SUCCESS, CANCELLED or FAILURE are
				// left as they are.
				pause(info);
			}
		}
	}

	/**
	 * 继续所有暂停和失败的下载
	 */
	public void resumeAll() throws DbException {
		for (DownloadInfo info : downloadInfoList) {
			if (info.state == HttpHandler.State.CANCELLED || info.state == HttpHandler.State.FAILURE) {
				// With a null callback, ManagerCallBack only records progress and state until
				// setBaseCallBack attaches a screen callback.
				start(info, null);
			}
		}
	}

	/**
	 * 停止下载，删除记录和已下载的文件
	 */
	public void removeDownload(DownloadInfo info) throws DbException {
		if (info.handler != null) {
			info.handler.cancel();
		}
		downloadInfoList.remove(info);
		try {
			db.delete("download", "id=?", new String[] { "" + info.id });
		} catch (SQLException e) {
			throw new DbException(e);
		}
		// Deletes the file at the stored path, which after a successful autoRename download is the
		// renamed path recorded in onSuccess.
		new File(info.fileSavePath).delete();
	}

	/**
	 * 保存所有下载的进度和状态
	 */
	public void backupDownloadInfoList() throws DbException {
		for (DownloadInfo info : downloadInfoList) {
			save(info);
		}
	}

	private void start(DownloadInfo info, RequestCallBack<File> callback) throws DbException {
		// Parent directories are created first so the library can write the target file.
		new File(info.fileSavePath).getParentFile().mkdirs();
		// WAITING lasts until the library calls onStart, which moves the record to STARTED.
		info.state = HttpHandler.State.WAITING;
		info.handler = http.download(info.downloadUrl, info.fileSavePath, info.autoResume, info.autoRename,
				new ManagerCallBack(info, callback));
		// Saved after the handler is set; for a new record this is the insert that gives it its
		// id.
		save(info);
	}

	private void pause(DownloadInfo info) throws DbException {
		if (info.handler != null) {
			info.handler.cancel();
		}
		// State and row are updated right away, without waiting for onCancelled.
		info.state = HttpHandler.State.CANCELLED;
		save(info);
	}

	/**
	 * Writes every column except id. An id of 0 means there is no row yet, so insertOrThrow adds
	 * one and its autoincrement id, which starts at 1, is stored; otherwise the existing row is
	 * updated. SQLException is wrapped in DbException for callers.
	 */
	private void save(DownloadInfo info) throws DbException {
		ContentValues cv = new ContentValues();
		cv.put("resId", info.resId);
		cv.put("url", info.downloadUrl);
		cv.put("name", info.fileName);
		cv.put("path", info.fileSavePath);
		cv.put("progress", info.progress);
		cv.put("fileLength", info.fileLength);
		cv.put("autoResume", info.autoResume ? 1 : 0);
		cv.put("autoRename", info.autoRename ? 1 : 0);
		cv.put("state", info.state.name());
		try {
			if (info.id == 0) {
				info.id = db.insertOrThrow("download", null, cv);
			} else {
				db.update("download", cv, "id=?", new String[] { "" + info.id });
			}
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/**
	 * 记下下载的进度和状态，再转给界面的回调（可由 setBaseCallBack 换成列表行的回调）
	 */
	public class ManagerCallBack extends RequestCallBack<File> {
		private final DownloadInfo downloadInfo;
		/**
		 * Not final: setBaseCallBack can swap the screen callback while the download runs.
		 */
		private RequestCallBack<File> baseCallBack;

		private ManagerCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
			this.downloadInfo = downloadInfo;
			this.baseCallBack = baseCallBack;
		}

		public RequestCallBack<File> getBaseCallBack() {
			return baseCallBack;
		}

		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		@Override
		public void setUserTag(Object userTag) {
			// Each forward checks for null because resumeAll starts tasks without a screen
			// callback.
			if (baseCallBack != null) {
				baseCallBack.setUserTag(userTag);
			}
		}

		@Override
		public void onStart() {
			changeState(HttpHandler.State.STARTED);
			if (baseCallBack != null) {
				baseCallBack.onStart();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Updates memory only and does not call save, so frequent progress events cause no
			// database writes.
			downloadInfo.state = HttpHandler.State.LOADING;
			downloadInfo.fileLength = total;
			downloadInfo.progress = current;
			if (baseCallBack != null) {
				baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			downloadInfo.fileSavePath = responseInfo.result.getAbsolutePath(); // autoRename 时文件名可能已改
			// Length and progress are both set to the real file size, so a finished record shows
			// full progress, e.g. 1048576 of 1048576.
			downloadInfo.fileLength = downloadInfo.progress = responseInfo.result.length();
			changeState(HttpHandler.State.SUCCESS);
			if (baseCallBack != null) {
				baseCallBack.onSuccess(responseInfo);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			changeState(HttpHandler.State.FAILURE);
			if (baseCallBack != null) {
				baseCallBack.onFailure(error, msg);
			}
		}

		@Override
		public void onCancelled() {
			changeState(HttpHandler.State.CANCELLED);
			if (baseCallBack != null) {
				baseCallBack.onCancelled();
			}
		}

		/**
		 * The callback overrides don't pass on DbException, so a failed write is logged and the
		 * in-memory state stays changed.
		 */
		private void changeState(HttpHandler.State state) {
			downloadInfo.state = state;
			try {
				save(downloadInfo);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/**
	 * Creates the download table once; autoincrement keeps ids of deleted rows from being reused.
	 */
	private static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			super(context, "downloads.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table if not exists download(id integer primary key autoincrement, resId integer,"
					+ " url text not null, name text, path text not null, progress integer, fileLength integer,"
					+ " autoResume integer, autoRename integer, state text not null)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
