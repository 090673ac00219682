/*
 * Plays a video full screen from the address in the intent extra "url", choosing the player by the
 * address's extension. An address ending ".mp4" goes to the VideoView. One ending ".swf" is
 * embedded as Flash in an HTML page loaded by the WebView, and any other ending leaves both views
 * untouched. When the download manager reports a finished download for that address, the saved
 * local file is used instead of the network address; for Flash it is first copied to a sibling
 * file ending ".swf". initVideoView and initWebView each hide the other view and make the progress
 * bar disappear once playback or the page is ready.
 */
package com.renvitro.app.core.mobilelearning.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.renvitro.app.core.mobilelearning.util.download.DownloadInfo;
import com.renvitro.app.core.mobilelearning.util.download.DownloadService;
import com.renvitro.app.scut.R;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * 视频播放
 */
public class FullScreenVideoActivity extends Activity {
	private VideoView videoView;
	private WebView webView;
	private ProgressBar progressBar;
	private String url = "";
	/**
	 * Start offset in milliseconds handed to VideoView.seekTo; -1, the default when the extra is
	 * absent, means play from the beginning.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videointerface);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		videoView = (VideoView) findViewById(R.id.videoview);
		webView = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		url = getIntent().getStringExtra("url");
	    position = getIntent().getIntExtra("position", -1);
		// An absent or empty address closes the activity before any view is configured.
		if (url == null || url.equals("")) {
			finish();
		} else {
			DownloadInfo downloadInfo = DownloadService
					.getDownloadManager(getApplicationContext()).getDownloadInfo(
							url);
			// checkVideoType returns 1 for mp4, 2 for swf and 0 otherwise, so the default branch
			// plays nothing.
			switch (checkVideoType(url)) {
			case 1:
				initVideoView();
				// Only a download whose state value equals SUCCESS counts as local; partial or
				// failed downloads fall back to streaming from the address.
				if (downloadInfo != null
						&& downloadInfo.getState().value() == HttpHandler.State.SUCCESS
								.value()) {
					videoView.setVideoPath(downloadInfo.getFileSavePath());

				} else {
					videoView.setVideoURI(Uri.parse(url));
				}
				// The seek is requested before start so playback resumes at the passed offset.
				if(position != -1){
					videoView.seekTo(position);
				}
				videoView.setMediaController(new MediaController(this));
				videoView.start();

				break;
			case 2:
				initWebView();
				if (downloadInfo != null
						&& downloadInfo.getState().value() == HttpHandler.State.SUCCESS
								.value()) {

					File targetFile = createSWFFile(downloadInfo
							.getFileSavePath());
					// If the copy fails, createSWFFile returns null and the page embeds the remote
					// address instead.
					String targetPath = targetFile != null ? Uri.fromFile(
							targetFile).toString() : url;

					// The path is HTML-escaped because it is placed inside the single-quoted src
					// attribute of the template.
					webView.loadDataWithBaseURL(null, swfHtmlCode.replace(
							"@VIDEO@", TextUtils.htmlEncode(targetPath)), "text/html", "UTF-8", null);
				} else {
					webView.loadDataWithBaseURL(null, swfHtmlCode.replace(
							"@VIDEO@", TextUtils.htmlEncode(url)), "text/html", "UTF-8", null);

				}
				break;
			default:
				break;
			}

		}

	}
	

	// 初始化控件必须调用
	private void initVideoView() {
		webView.setVisibility(View.GONE);
		// VideoView keeps one listener of each kind, so the error and prepared listeners set here
		// are replaced by the second pair below; only the completion listener, which closes the
		// activity when the video ends, stays in effect.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				finish();
				return false;
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
			}
		});

		// 替换上面的监听器，出错时只隐藏进度条
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				progressBar.setVisibility(View.GONE);
				// Returning false leaves the error unhandled, so VideoView goes on with its own
				// error handling after the bar is hidden.
				return false;
			}
		});

		// With the bar hidden both on prepare and on error, it goes away whether or not playback
		// can start.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				progressBar.setVisibility(View.GONE);
				
			}
		});

	

	}

	@SuppressWarnings("deprecation")
	private void initWebView() {
		videoView.setVisibility(View.GONE);
		// Starting at 25 percent zoom, together with the wide viewport and overview mode, lets the
		// page's 100%-sized embed be seen whole.
		webView.setInitialScale(25);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setUseWideViewPort(true);
		// 让webview支持可以显示屏幕缩放
		settings.setLoadWithOverviewMode(true);
		settings.setAllowFileAccess(true);
		settings.setDatabaseEnabled(false);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(true);

		settings.setAppCacheMaxSize(1024 * 1024 * 5);// 设置缓冲大小，5M
		settings.setAppCacheEnabled(true);
		// This later call turns the built-in zoom controls back off, overriding the true set a few
		// lines above.
		settings.setBuiltInZoomControls(false);
		settings.setPluginState(WebSettings.PluginState.ON);// 此处是重点,解决黑屏，支持flash播放
		settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

		/* WebView设置 end */
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);

			}

		});

	}

	 String swfHtmlCode = "<!DOCTYPE html>\n"
			+ "<html>\n"
			+ "<body>\n"
			+ " <embed style='width:100%; height:100%' src='@VIDEO@'  "
			+ " autoplay='true'  " + " quality='high' bgcolor='#000000'  "
			+ " name='VideoPlayer' align='middle' "
			+ " allowScriptAccess='*' allowFullScreen='true' "
			+ " type='application/x-shockwave-flash'  "
			+ " pluginspage='http://www.macromedia.com/go/getflashplayer' />\n"
			+ "</body>\n" + "</html>";

	 /**
	  * Takes everything from the last dot, so "a/b.c/clip.mp4" gives ".mp4" and returns 1; the
	  * match is exact and case-sensitive, so ".MP4" returns 0.
	  */
	 private int checkVideoType(String targetString) {
		String format = targetString
				.substring(targetString.lastIndexOf("."));
		if (format.equals(".mp4")) {
			return 1;
		} else if (format.equals(".swf")) {
			return 2;
		} else {
			return 0;
		}

	}

	 
	/**
	 * Copies the file at oldPath to oldPath + ".swf" by reading it whole into one byte array sized
	 * by its length, then writing that array. Any exception yields null, and both files are closed
	 * in every case.
	 */
	private File createSWFFile(String oldPath) {
		File result = new File(oldPath + ".swf");
		RandomAccessFile oldFile = null;
		RandomAccessFile newFile = null;
		try {
			oldFile = new RandomAccessFile(oldPath, "rw");
			oldFile.seek(0);
			newFile = new RandomAccessFile(result, "rw");
			int len = (int) oldFile.length();
			byte[] b = new byte[len];
			oldFile.readFully(b);
			newFile.write(b);
			
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		} finally {
			closeQuietly(oldFile);
			closeQuietly(newFile);
		}

		return result;

	}

	/**
	 * Closes a possibly null file, printing rather than throwing any close error so that both
	 * closes in createSWFFile run.
	 */
	private void closeQuietly(RandomAccessFile file) {
		if (file == null) {
			return;
		}
		try {
			file.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
