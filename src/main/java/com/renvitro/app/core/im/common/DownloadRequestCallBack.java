/*
 * xUtils download callback for a voice file: success and failure both drop the file's path from
 * DownloadManager, and success also sends a data-change broadcast. Start, progress and cancel do
 * nothing.
 */
package com.renvitro.app.core.im.common;

import android.content.Context;

import com.renvitro.app.core.androidpn.utils.DownloadManager;
import com.renvitro.app.core.im.chat.VoiceViewHolder;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class DownloadRequestCallBack extends RequestCallBack<File> {
	private Context mContext;
	private File voiceFile;
	private VoiceViewHolder viewHolder;

	public DownloadRequestCallBack(Context mContext, File voiceFile) {
		this.mContext = mContext;
		this.voiceFile = voiceFile;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {

	}

	@Override
	public void onSuccess(ResponseInfo<File> responseInfo) {
		DownloadManager.getInstance();
		DownloadManager.getInstance().remove(voiceFile.getPath());
		MsgManager.getInstance().sendDateChangeBroadcast(mContext);
		return;
	}

	@Override
	public void onCancelled() {

	}

	@Override
	public void onFailure(HttpException error, String msg) {
		DownloadManager.getInstance();
		// Failure only clears the entry; no broadcast is sent.
		DownloadManager.getInstance().remove(voiceFile.getPath());
	}

}
