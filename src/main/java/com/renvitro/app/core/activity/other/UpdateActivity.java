/*
 * Shows an update dialog built from a version description passed as JSON in the launching intent,
 * and downloads the new APK through the system DownloadManager. onCreate reads the extras and
 * prepares the download request in initVar, which may finish the activity; only if it has not does
 * onCreate fill the texts and wire the buttons. One background task fetches the file size for
 * display. A second task, started from the confirm button, enqueues the download and polls its
 * status every 200 ms, pushing progress and speed to the views. Forced updates hide the
 * background-run button, consume the back key without closing, and make the cancel button exit the
 * app.
 */
package com.renvitro.app.core.activity.other;

import android.app.Activity;
import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.parser.VersionParser;
import com.renvitro.app.core.utils.ApkInformation;
import com.renvitro.app.core.utils.ExitAppUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.concurrent.Executors;

public class UpdateActivity extends Activity {

	VersionParser versionParser;

	LinearLayout readyLL;
	LinearLayout downloadLL;

	TextView titleTV;
	TextView contextTV;
	TextView sizeTV;
	TextView downloadSpeedTV;
	TextView downloadSizeTV;
	TextView downloadFileSizeTV;
	Button cancelBtn;
	Button okBtn;
	Button downloadBtn;
	ProgressBar progressBar;

	DownloadManager downloadManager;
	DownloadManager.Request request;
	/**
	 * Zero means no download id was passed in; initView fills the texts only in that case. The
	 * value is overwritten when DownloadListenerTask enqueues the request.
	 */
	long downloadId;
	/**
	 * Content length from getFileSize, or -1 when it is unknown or the lookup threw.
	 */
	long fileSize;

	boolean isDownloading;

	/**
	 * Set only after a successful download; onSaveInstanceState then drops the saved values.
	 */
	boolean isFinish;
	boolean isForcing;
	String appName = "";

	DownloadListenerTask downloadListenerTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);

		initVar(savedInstanceState);
		// initVar finishes the activity when the intent lacks extras or the "parser" key.
		// Returning here keeps initView and setListener from touching the null versionParser.
		if (isFinishing()) {
			return;
		}
		initView();
		setListener();
	}

	private void initVar(Bundle savedInstanceState) {

		readyLL = (LinearLayout) findViewById(R.id.ll1);
		downloadLL = (LinearLayout) findViewById(R.id.ll2);
		titleTV = (TextView) findViewById(R.id.tv1);
		contextTV = (TextView) findViewById(R.id.tv2);
		sizeTV = (TextView) findViewById(R.id.tv3);
		downloadSpeedTV = (TextView) findViewById(R.id.tv4);
		downloadSizeTV = (TextView) findViewById(R.id.tv5);
		downloadFileSizeTV = (TextView) findViewById(R.id.tv6);
		cancelBtn = (Button) findViewById(R.id.btn1);
		okBtn = (Button) findViewById(R.id.btn2);
		downloadBtn = (Button) findViewById(R.id.btn3);
		progressBar = (ProgressBar) findViewById(R.id.pb);

		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().containsKey("parser")) {
				versionParser = new Gson().fromJson(getIntent().getStringExtra(
						"parser"), VersionParser.class);
			} else {
				finish();
				return;
			}
			// Defaults to 0 when the extra is absent.
			downloadId = getIntent().getLongExtra("downloadId", 0);

			request = new DownloadManager.Request(Uri.parse(versionParser.downloadUrl.trim()));

			appName = UpdateActivity.this.getResources().getString(R.string.app_name);
			// The destination is set only when external storage is mounted; otherwise
			// DownloadManager chooses its own default location.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// Builds Downloads/<Config.FLAVOR>/<app name>_<versionName>.apk, the same path
				// okBtn deletes before a new download.
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
						Config.FLAVOR
								+ File.separator
								+ appName + "_"
								+ versionParser.versionName
								+ ".apk");
			}
			request.setTitle(appName);
			request.setDescription(appName
					+ versionParser.versionName);
			// The value 1 keeps the notification visible while downloading and after completion.
			request.setNotificationVisibility(1);
			request.setMimeType("application/vnd.android.package-archive");
		} else {
			finish();
			return;
		}
		// Starts the size lookup early so the dialog can show the size before the user confirms.
		getSizeData();

		isForcing = checkForcing();
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		isDownloading = false;
		isFinish = false;

	}

	private void getSizeData() {

		new AsyncTask<Void, Void, Long>() {
			@Override
			protected Long doInBackground(Void... params) {

				// Also stored in the field, so DownloadListenerTask repeats the lookup only if
				// this one failed.
				fileSize = getFileSize(versionParser.downloadUrl);

				return fileSize;
			}

			@Override
			protected void onPostExecute(Long result) {

				// Shows megabytes with two decimals; for example, 5,242,880 bytes gives 5.00M, and
				// the progress bar max becomes 5120 KB. With an unknown size the max stays 1 until
				// DownloadListenerTask looks the size up again.
				if (result != -1) {
					DecimalFormat df = new DecimalFormat("0.00");

					sizeTV.setText("安装包大小："
							+ df.format((float) result / 1024 / 1024) + "M");
					downloadFileSizeTV.setText("/"
							+ df.format((float) result / 1024 / 1024) + "M");
					progressBar.setMax((int) (fileSize / 1024));
				} else {
					progressBar.setMax(1);
				}
			}

		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	private void initView() {

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1f;
		lp.dimAmount = 0.1f;

		if (downloadId == 0) {
			if (isForcing) {
				// A forced update cannot be dismissed by touching outside the dialog.
				this.setFinishOnTouchOutside(false);
				titleTV.setText("重要更新："
						+ versionParser.versionName);
				cancelBtn.setText("退出应用");
			} else {
				this.setFinishOnTouchOutside(true);
				titleTV.setText("发现新版本："
						+ versionParser.versionName);
				cancelBtn.setText("下次再说");
			}

			contextTV.setText(versionParser.introduce);
		}
	}

	private void setListener() {

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Deletes any earlier file at the request's destination path before a new download
				// starts.
				File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
						+ File.separator + Config.FLAVOR + File.separator + appName + "_"
						+ versionParser.versionName + ".apk");
				if (file.exists()) {
					file.delete();
				}

				isDownloading = true;
				// Constructing the task enqueues the request at once, so each click starts a new
				// download.
				downloadListenerTask = new DownloadListenerTask();
				downloadListenerTask
						.executeOnExecutor(Executors.newCachedThreadPool());
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// For a forced update, cancel also calls ExitAppUtils before finishing.
				if (isForcing) {
					ExitAppUtils.getInstance().exit();
					finish();
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * 强制更新：must 有值，或当前版本在 banList 中
	 * （负数项表示禁用所有不高于其绝对值的版本）
	 */
	private boolean checkForcing() {

		// Any non-empty must string forces the update. For example, with banList [7, -5], version
		// 7 matches exactly, versions 5 and below match the negative entry, and version 6 matches
		// neither.
		if (versionParser.must != null && versionParser.must.length() > 0) {
			return true;
		} else {

			int currVersion = ApkInformation.getVerCode(this.getApplicationContext());
			for (Integer banVersion : versionParser.banList) {
				if (currVersion == banVersion) {
					return true;
				}
				if (banVersion < 0) {
					if (currVersion <= -banVersion) {
						return true;
					}
				}
			}
			return false;

		}
	}

	private Long getFileSize(String url) {

		// -1 is kept when opening the connection throws. getContentLength also returns -1 when the
		// server gives no length.
		long f = -1;

		try {
			URLConnection uc = new URL(url.trim()).openConnection();
			f = uc.getContentLength();

		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return f;
	}

	private class DownloadListenerTask extends AsyncTask<Void, Integer, Integer> {

		/**
		 * Poll interval in milliseconds.
		 */
		private final long spanTime = 200;
		private DownloadManager.Query query;
		public boolean runFlag;
		private Cursor c;
		private long oldTime;
		private int oldFileSize;

		public DownloadListenerTask() {
			// Runs on the UI thread when the task is built and replaces downloadId, so the query
			// follows this new download.
			downloadId = downloadManager.enqueue(request);
			query = new DownloadManager.Query().setFilterById(downloadId);
			runFlag = true;
			oldTime = 0;
			oldFileSize = 0;
		}

		@Override
		protected void onPreExecute() {

			readyLL.setVisibility(View.GONE);
			downloadLL.setVisibility(View.VISIBLE);
			// Non-forced updates get a button that only finishes the activity; DownloadManager
			// keeps the download itself running.
			if (!isForcing) {
				downloadBtn.setVisibility(View.VISIBLE);
				downloadBtn.setText("后台运行");
				downloadBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						finish();
					}
				});
			} else {
				downloadBtn.setVisibility(View.GONE);
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {

			// Retries the size lookup if the first attempt failed. If the size is still unknown,
			// the enqueued download is removed and the task reports -1.
			if (fileSize == -1) {
				fileSize = getFileSize(versionParser.downloadUrl);
			}

			if (fileSize == -1) {
				downloadManager.remove(downloadId);
				return -1;
			}

			progressBar.setMax((int) (fileSize / 1024));

			while (runFlag) {
				// Closes the previous cursor before each new query, so only one cursor is open at
				// a time.
				if (c != null) {
					c.close();
				}
				c = downloadManager.query(query);

				if (c.moveToFirst()) {
					// progress[0] carries the status and progress[1] the bytes downloaded so far.
					Integer[] progress = new Integer[] { 0, 0 };

					int status = c.getInt(c
							.getColumnIndex(DownloadManager.COLUMN_STATUS));

					progress[0] = status;
					progress[1] = c.getInt(c
							.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

					// Success returns 1 and failure returns -1, which ends the loop; any other
					// status is published to the UI.
					switch (status) {
					case DownloadManager.STATUS_SUCCESSFUL:
						return 1;
					case DownloadManager.STATUS_FAILED:
						return -1;
					default:
						break;
					}
					publishProgress(progress);
				}

				try {
					Thread.sleep(spanTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return 0;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

			switch (progress[0]) {
			case DownloadManager.STATUS_PENDING:
				oldTime = 0;
				downloadSpeedTV.setText("等待中");
				break;

			case DownloadManager.STATUS_PAUSED:
				oldTime = 0;
				downloadSpeedTV.setText("已暂停");
				break;

			case DownloadManager.STATUS_RUNNING:
				// Speed is measured from the first running update. If no new bytes arrive, the
				// display is left unchanged for up to 2 seconds before it is recalculated.
				if (oldTime == 0) {
					oldTime = System.currentTimeMillis();
					oldFileSize = progress[1];
				}

				if (progress[1] == oldFileSize
						&& System.currentTimeMillis() - oldTime <= 2 * 1000) {
					break;
				}

				// Converts bytes per millisecond to KB/s. For example, 512,000 bytes in 1000 ms
				// gives 500 KB/S, and 2,097,152 bytes in 1000 ms gives 2048, shown as 2.00MB/S.
				float speed = (progress[1] - oldFileSize) * 1000L
						/ ((System.currentTimeMillis() - oldTime) * 1024L);

				if (speed > 1024) {
					DecimalFormat df = new DecimalFormat("0.00");
					downloadSpeedTV.setText(df.format(speed / 1024) + "MB/S");
				} else {
					DecimalFormat df = new DecimalFormat("0");
					downloadSpeedTV.setText(df.format(speed) + "KB/S");
				}

				oldTime = System.currentTimeMillis();
				oldFileSize = progress[1];
				break;

			default:
				break;
			}

			// Progress is in KB, matching the max set from fileSize / 1024.
			progressBar.setProgress((progress[1] / 1024));
			DecimalFormat df = new DecimalFormat("0.00");
			downloadSizeTV
					.setText(df.format((float) (progress[1]) / 1024 / 1024)
							+ "M");
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (c != null) {
				c.close();
			}
			switch (result) {
			// On failure the button is relabelled to retry. A click builds a new task, which
			// enqueues a fresh download.
			case -1:
				downloadSpeedTV.setText("下载失败");
				downloadLL.setVisibility(View.VISIBLE);
				downloadBtn.setVisibility(View.VISIBLE);
				downloadBtn.setText("重新下载");
				downloadBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						isDownloading = true;
						downloadListenerTask = new DownloadListenerTask();
						downloadListenerTask
								.executeOnExecutor(Executors.newCachedThreadPool());
					}
				});
				break;

			case 1:
				// Fills the bar before finishing the activity.
				progressBar.setProgress(progressBar.getMax());
				isFinish = true;
				UpdateActivity.this.finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is always consumed; it closes the dialog only for updates that are not
		// forced.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isForcing) {
				finish();
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle saveInstanceStatus) {

		// After a finished download, the parser and id keys are removed; otherwise both are saved
		// under the same keys the intent uses.
		if (saveInstanceStatus == null && isFinish) {
			return;
		} else {
			if (isFinish) {
				if (saveInstanceStatus.containsKey("parser")) {
					saveInstanceStatus.remove("parser");
				}

				if (saveInstanceStatus.containsKey("downloadId")) {
					saveInstanceStatus.remove("downloadId");
				}
			} else {
				saveInstanceStatus.putString("parser",
						new Gson().toJson(versionParser));
				saveInstanceStatus.putLong("downloadId", downloadId);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
