/*
 * Records AMR voice clips from the microphone, plays local voice files through one shared
 * MediaPlayer, and finds or downloads the voice files of chat messages under a per-user, per-chat
 * directory. getInstance hands out one shared instance and swaps the single static status
 * callback. Each record, stop, play and completion step notifies that callback and also sends a
 * broadcast carrying the current source path and one of the ON_* status codes.
 * currentPlayingSource holds the path being recorded or played and is reset to empty when that
 * activity ends, so receivers can tell which file a status belongs to. The download helpers name
 * the local file after the last path segment of the media URL and register running downloads with
 * DownloadManager, keyed by the target path.
 */
package com.renvitro.app.core.androidpn.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.renvitro.app.core.androidpn.model.Msg;
import com.renvitro.app.core.androidpn.model.MsgJson;
import com.renvitro.app.core.data.Constants;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.im.common.DownloadRequestCallBack;
import com.renvitro.app.core.im.common.ImNet;
import com.renvitro.app.core.utils.ImuJson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VoiceChatUtil {

	/**
	 * Status codes sent in the PLAY_STATUS extra of the status broadcast; receivers compare
	 * against these values.
	 */
	public static final int	ON_PLAY_START	= 0;
	public static final int	ON_PLAY_STOP	= 1;
	public static final int	ON_PLAY_PAUSE	= 2;
	public static final int	ON_RECORD_START	= 3;
	public static final int	ON_RECORD_STOP	= 4;
	public static final int	ON_PLAY_COMPLETE= 5;
	
	/**
	 * Extra keys of the status broadcast: the source path and the status code.
	 */
	public static final String PLAYED_SOURCE = "playedSource";	
	public static final String PLAY_STATUS = "playStatus";	

	/**
	 * The instance and the callback are static, so every caller shares one recorder, one player
	 * state and one listener.
	 */
	public static VoiceChatUtil voiceChatUtil;
	public static IStatusChangedCallback callback;
	/**
	 * Static, so startPlaying can always find and stop the previous player before creating a new
	 * one.
	 */
	public static MediaPlayer mPlayer = null;
	/**
	 * Overwritten by each getSavePath call.
	 */
	private static File destDir = null;

	public MediaRecorder mediaRecorder = null;
	private String saveFilePath = null;

	private Context mContext = null;
	private HttpUtils httpUtils;

	/**
	 * 当前正在播放或录音的文件路径
	 */
	private String currentPlayingSource = "";

	private VoiceChatUtil(Context context) {
		mContext = context;
		httpUtils = new HttpUtils();
	}

	/**
	 * Also sets the static callback, which getInstance then sets again.
	 */
	private VoiceChatUtil(Context context, IStatusChangedCallback iCallback) {
		mContext = context;
		callback = iCallback;
		httpUtils = new HttpUtils();
	}

	/**
	 * The instance is built with the first context passed in, and later contexts are ignored. When
	 * an instance already exists, the previous callback is told that play and record stopped
	 * before iCallback replaces it.
	 */
	public static VoiceChatUtil getInstance(Context context, IStatusChangedCallback iCallback) {
		if (voiceChatUtil == null) {
			voiceChatUtil = new VoiceChatUtil(context, iCallback);
		}
		else {
			if (callback != null) {
				callback.onPlayStop();
				callback.onRecordStop();
			}
		}

		callback = iCallback;

		return voiceChatUtil;
	}

	/**
	 * Clears the callback, so from here on only broadcasts report status. Unlike the other
	 * overload, this one does not notify the old callback first.
	 */
	public static VoiceChatUtil getInstance(Context context) {
		if (voiceChatUtil == null) {
			voiceChatUtil = new VoiceChatUtil(context);
		}

		callback = null;

		return voiceChatUtil;
	}

	/**
	 * Does nothing while a recorder exists, so a second call during recording is ignored. The
	 * source is set before the output format, the format before the encoder, and all of them
	 * before prepare and start, as MediaRecorder requires.
	 */
	public void record(String savePath) {
		if (mediaRecorder == null) {
			try {
				mediaRecorder = new MediaRecorder();
				mediaRecorder.setAudioChannels(1);
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				// Narrow-band AMR: mono at 8000 Hz and 12200 bit/s, the highest AMR-NB rate.
				mediaRecorder.setAudioSamplingRate(8000);
				mediaRecorder.setAudioEncodingBitRate(12200);
				// saveFilePath stays set after recording ends, so getRecordFilePath still returns
				// the finished file.
				saveFilePath = savePath + File.separator + getVoiceChatFileName();
				mediaRecorder.setOutputFile(saveFilePath);
				mediaRecorder.prepare();

				mediaRecorder.start();

				if (callback != null) {
					callback.onRecordStart();
				}

				currentPlayingSource = saveFilePath;
				sendStatusChangeBroadcast(getCurrentPlayingSource(), ON_RECORD_START);
			}
			catch (Exception e) {
				e.printStackTrace();
				currentPlayingSource = "";
				if (mediaRecorder != null) {
					mediaRecorder.release();
					mediaRecorder = null;
				}
			}
		}
	}

	/**
	 * Reports the stop before clearing currentPlayingSource, so the broadcast still carries the
	 * recorded path. If nothing is recording, the callback and broadcast still fire, with an empty
	 * path.
	 */
	public void stopRecord() {
		if (callback != null) {
			callback.onRecordStop();
		}

		sendStatusChangeBroadcast(getCurrentPlayingSource(), ON_RECORD_STOP);
		currentPlayingSource = "";

		if (mediaRecorder != null) {
			try {
				// stop throws when no valid audio was captured, for example right after start; the
				// exception is only printed, and the recorder is still reset and released.
				mediaRecorder.stop();
				Thread.sleep(500); 
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
		}

	}

	/**
	 * stopPlaying sends ON_PLAY_STOP for the old source before currentPlayingSource switches to
	 * the new one, so at most one clip plays at a time.
	 */
	public void startPlaying(String sourcePath) {
		stopPlaying();
		
		currentPlayingSource = sourcePath;
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(sourcePath);
			mPlayer.prepare();
			mPlayer.start();

			if (callback != null) {
				callback.onPlayStart();
			}

			sendStatusChangeBroadcast(getCurrentPlayingSource(), ON_PLAY_START);
			
			// At the natural end, the broadcast reports ON_PLAY_COMPLETE instead of ON_PLAY_STOP,
			// while the callback receives onPlayStop in both cases.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					mPlayer.release();
					if (callback != null) {
						callback.onPlayStop();
					}
					sendStatusChangeBroadcast(getCurrentPlayingSource(), ON_PLAY_COMPLETE);
					currentPlayingSource = "";
				}
			});

		}
		catch (Exception e) {
			// A failure to set up or start reports ON_PLAY_STOP for the source that was about to
			// play; the callback is not notified on this path.
			if (mPlayer != null) {
				mPlayer.release();
			}

			sendStatusChangeBroadcast(getCurrentPlayingSource(), ON_PLAY_STOP);
			currentPlayingSource = "";
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when no player exists, so repeated calls send at most one stop status.
	 */
	public void stopPlaying() {
		if (mPlayer != null) {
			mPlayer.release();
			if (callback != null) {
				callback.onPlayStop();
			}
			
			sendStatusChangeBroadcast(getCurrentPlayingSource(), ON_PLAY_STOP);
			currentPlayingSource = "";
			mPlayer = null;
		}
	}

	public interface IStatusChangedCallback {

		void onRecordStart();

		void onRecordStop();

		void onPlayStart();

		void onPlayStop();

		void onPlayPause();
	}

	/**
	 * 从服务器下载文件到本地语音目录
	 * 
	 * @return 下载成功返回本地文件，否则返回null
	 * @throws Exception
	 */
	public File getFileFromServer(String path, int messageType, String targetId) throws Exception {
		// Downloads synchronously on the calling thread, so Android requires a worker thread. A
		// path ending in /v/a.amr is stored as a.amr in the directory for messageType and
		// targetId. Any status other than 200 returns null without creating a file, and the
		// connection is disconnected in every case.
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			// The substring keeps the leading slash, so it joins directly onto the directory path.
			File file = new File(getSavePath(mContext, messageType, targetId) + path.substring(path.lastIndexOf('/'), path.length()));
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int len;
					while ((len = bis.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
				}
				finally {
					if (fos != null) {
						fos.close();
					}
					bis.close();
					is.close();
				}
				return file;
			}
			else {
				return null;
			}
		}
		finally {
			conn.disconnect();
		}
	}

	/**
	 * Returns false when no player exists or the player has been released, because isPlaying then
	 * throws and the exception is swallowed.
	 */
	public boolean isPlaying() {
		boolean isPlaying = false;
		try {
			isPlaying = mPlayer.isPlaying();
		}
		catch (Exception e) {

		}
		return isPlaying;
	}

	public String getRecordFilePath() {
		return saveFilePath;
	}

	/**
	 * Builds and creates IM_VOICE_PATH/<own IM id>/<singlechat or groupchat>/<targetId>.
	 * messageType 7 selects singlechat, and every other value selects groupchat.
	 */
	public static String getSavePath(Context context, int messageType, String targetId) {
		String typePath = "";
		switch (messageType) {
		case 7:
			typePath = "singlechat";
			break;

		default:
			typePath = "groupchat";
			break;
		}

		destDir = new File(Constants.IM_VOICE_PATH
			+ "/" + Service.getInstance().getImId()
			+ "/" + typePath
			+ "/" + targetId);

		if (!destDir.exists()) {
			destDir.mkdirs();
		}

		return destDir.getPath();
	}

	public String getCurrentPlayingSource() {
		return currentPlayingSource;
	}

	private String getVoiceChatFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted Audio is literal text, so names look like Audio_yyyyMMdd_HHmmss.amr, at
		// one-second resolution.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'Audio'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".amr";
	}

	/**
	 * For type 7 the directory is keyed by the message's group id. For other types it is keyed by
	 * the other party: the recipient when this user sent the message, and the sender otherwise.
	 */
	public String getVoicePathLocal(Msg msg) {
		String localPath = "";
		switch (msg.getMessageType()) {
		case 7:
			localPath = getSavePath(mContext, msg.getMessageType(), "" + msg.getGroupId());
			break;

		default:
			if (msg.getFromId() == Service.getInstance().getImId()) {
				localPath = getSavePath(mContext, msg.getMessageType(), "" + msg.getToId());
			}
			else {
				localPath = getSavePath(mContext, msg.getMessageType(), "" + msg.getFromId());
			}
			break;
		}

		return localPath;
	}

	/**
	 * Only computes where the voice file would be; it neither checks that the file exists nor
	 * downloads it. A null media URL throws at substring.
	 */
	public File getVoiceFileLocal(Msg msg) {
		String localPath = getVoicePathLocal(msg);

		File destFile = new File(localPath);
		MsgJson msgJson = ImuJson.fromJson(msg.getContent(), MsgJson.class);

		String url = msgJson.getMediaUrl();
		return new File(destFile + url.substring(url.lastIndexOf("/")));
	}

	/**
	 * 如果有必要就下载语音文件
	 * 
	 * @param msg
	 * 
	 * @return 如果语音文件已经存在，返回语音文件，否则返回null
	 */
	public synchronized File downloadVoiceMaybe(Msg msg) {
		// synchronized, so two threads asking for the same message cannot both pass the
		// DownloadManager check and start duplicate downloads. While the file is missing, this
		// returns null and callers have to ask again later.
		MsgJson msgJson = ImuJson.fromJson(msg.getContent(), MsgJson.class);

		String url = msgJson.getMediaUrl();

		if (url != null) {
			String localPath = getVoicePathLocal(msg);
			if (url != null) {
				File voiceFile = new File(localPath + url.substring(url.lastIndexOf("/")));
				if (voiceFile.exists()) {
					return voiceFile;
				}

				if (!DownloadManager.getInstance().contains(voiceFile.getPath())) {
					HttpHandler<File> httpHandler = httpUtils.download(ImNet.addFileDomain(url),
						voiceFile.getPath(),
						true,
						false,
						new DownloadRequestCallBack(mContext, voiceFile));
					DownloadManager.getInstance().add(voiceFile.getPath(), httpHandler);
				}
			}
		}
		return null;
	}
	
	/**
	 * Each status change goes out with action VOICE_STATUS_CHANGED_ACTION, so a receiver can
	 * compare PLAYED_SOURCE with its own file path to decide whether the status applies to it.
	 */
	public void sendStatusChangeBroadcast (String soucePath, int playStatus)
	{
		Intent chatChangedIntent = new Intent();
		chatChangedIntent.setAction(Constants.VOICE_STATUS_CHANGED_ACTION);
		chatChangedIntent.putExtra(PLAYED_SOURCE, soucePath);
		chatChangedIntent.putExtra(PLAY_STATUS, playStatus);
		mContext.sendBroadcast(chatChangedIntent);
	}
}
