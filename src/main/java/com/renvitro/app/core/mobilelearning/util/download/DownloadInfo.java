/*
 * Holds one offline download's settings, progress and state. The fields are package-private, so
 * only DownloadManager and its callback change them, while other code reads them through the
 * getters.
 */
package com.renvitro.app.core.mobilelearning.util.download;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * 一条离线缓存（下载）记录，由 DownloadManager 保存在 download 表里。
 */
public class DownloadInfo {

	/**
	 * Stays 0 until DownloadManager first saves the record; save relies on that value to choose
	 * insert over update.
	 */
	long id; // 表里的行号
	long resId; // ResInfoHelp 里的素材 id
	String downloadUrl;
	String fileName;
	String fileSavePath;
	long progress;
	long fileLength;
	boolean autoResume;
	boolean autoRename;
	HttpHandler.State state;
	HttpHandler<File> handler; // 正在下载或暂停前的任务，不保存

	public long getResId() {
		return resId;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public long getFileLength() {
		return fileLength;
	}

	public long getProgress() {
		return progress;
	}

	public HttpHandler.State getState() {
		return state;
	}

	public HttpHandler<File> getHandler() {
		return handler;
	}
}
