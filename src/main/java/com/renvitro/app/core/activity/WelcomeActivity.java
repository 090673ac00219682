/*
 * Runs the splash screen at launch: it shows the stored welcome picture full screen, then opens
 * ImuMainActivity after a two-second delay. While it waits it offers network settings when no
 * network is available, installs the crash handler, uploads earlier crash logs in the background
 * and starts the push message service. It also asks the server for a newer welcome picture, which
 * a worker thread downloads and stores for later launches. firstFlag, kept across recreation, lets
 * only the first resume schedule the main screen; any later resume finishes the activity.
 */
package com.renvitro.app.core.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.renvitro.app.core.androidpn.client.ServiceManager;
import com.renvitro.app.core.androidpn.utils.ImTimer;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.data.Constants;
import com.renvitro.app.core.net.BitmapUtil;
import com.renvitro.app.core.net.ImuFrameWorkNetRequest;
import com.renvitro.app.core.parser.InitImageParser;
import com.renvitro.app.core.utils.CrashHandler;
import com.renvitro.app.core.utils.ImuUploadFile;
import com.renvitro.app.core.utils.LocalPreference;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * 欢迎页
 */
public class WelcomeActivity extends Activity {

	private Bitmap bitmap;
	private ImageView iv_welcome;
	/**
	 * Delay in milliseconds before the main screen opens.
	 */
	private final long DELAY_TIME=2000;
	/**
	 * Holds the server's modified time of the picture to download; it is set before the download
	 * thread starts, so that thread sees the value.
	 */
	private long nowTime;
	private String initImgUrl;
	boolean netSataus;
	/**
	 * True until the first onResume; saved under "firstFlsg", the same key onCreate reads back.
	 */
	boolean firstFlag = true;

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 取消标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 取消状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The window feature and fullscreen flags above must be set before the content view, which
		// is why they come first.
		setContentView(R.layout.welcome);
		getInitPic();

		//系统回收
		if(savedInstanceState!=null){
			//第一次
			firstFlag = savedInstanceState.getBoolean("firstFlsg",firstFlag);
		}
		
		//检查网络
		checkNetWorkStatus();

		//设置crash,上传crash文件
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.setCustomCrashHanler(getApplicationContext());
		// Crash logs upload on a background thread so the splash screen is not held up.
		new crashTask().execute();
		initIM();

	}

	
	@Override
	protected void onResume() {
		// The first resume schedules the main screen; any later one, such as coming back from it,
		// closes the splash so it is not shown again.
		if(firstFlag){
			firstFlag = false;
			//定时到首页
			startMain();
		}else{
			finish();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	//系统回收
	@Override
	protected void onSaveInstanceState(Bundle saveInstanceState) {
		if(saveInstanceState==null){
			saveInstanceState = new Bundle();
		}
		super.onSaveInstanceState(saveInstanceState);
		saveInstanceState.putBoolean("firstFlsg", firstFlag);
	}
	
	
	/**
	 * 检查网络
	 * 
	 */
	private boolean checkNetWorkStatus() {
		netSataus = false;
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		cwjManager.getActiveNetworkInfo();
		// The active network's availability decides; having no active network counts as offline.
		if (cwjManager.getActiveNetworkInfo() != null) {
			netSataus = cwjManager.getActiveNetworkInfo().isAvailable();
		}

		// 未检测到网络，显示设置网络界面
		if (!netSataus) {
			// The dialog is built on this activity: a system-alert window needs a permission the app does not hold.
			Dialog dialog = new AlertDialog.Builder(WelcomeActivity.this)
					.setTitle("没有可用的网络").setMessage("是否对网络进行设置？")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent mIntent;
							// Above API level 10 the Wi-Fi settings action is used; older devices
							// open the wireless settings screen by explicit component.
							if (Build.VERSION.SDK_INT > 10) {
								mIntent = new Intent(
										Settings.ACTION_WIFI_SETTINGS);
							} else {
								mIntent = new Intent();
								ComponentName component = new ComponentName("com.android.settings",
										"com.android.settings.WirelessSettings");
								mIntent.setComponent(component);
								mIntent.setAction("android.intent.action.VIEW");
							}
							startActivityForResult(mIntent, 0);
						}
					})
					// 点击否则关闭对话框
					.setNeutralButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					})// 取消时不产生动作
					.create();// 创建对话框
			dialog.show();
		}
		return netSataus;
	}

	
	/**
	 * 开子线程，进行崩溃日志上传，用于BUG跟踪
	 * 
	 */
	private class crashTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			// listFiles returns null when the folder is missing, which the check below handles.
			File file = new File(Constants.CRASH_LOG_PATH + File.separator);
			Calendar newTime = Calendar.getInstance();
			String year = String.valueOf(newTime.get(Calendar.YEAR));
			// Calendar months start at 0, hence the +1; the parts are not zero-padded, so March
			// gives "3".
			String month = String.valueOf(newTime.get(Calendar.MONTH) + 1);
			String day = String.valueOf(newTime.get(Calendar.DAY_OF_MONTH));
			File[] files = file.listFiles(new FilenameFilter() {
				public boolean isLog(String name) {
					return name.toLowerCase().endsWith(".log");
				}

				@Override
				public boolean accept(File dir, String filename) {
					return isLog(filename);
				}
			});
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					if (files[i] != null) {
						// A file is deleted only when the upload returns a result, so failed
						// uploads are tried again on the next launch.
						String result = ImuUploadFile.uploadFileWithFileName(files[i],"/webapp/file/logs/" + year + "-" + month + "/" + day + "/");
						if (result != null) {
							Log.e("com.scnu.application.uploadfile.result", result);
							files[i].delete();
						}
					}
				}
			}
			return null;
		}
	}

	
	/**
	 * 启动首页
	 * 
	 */
	private void startMain() {
		// The Handler is bound to the main thread's looper, so the intent starts on the UI thread
		// after DELAY_TIME.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent(WelcomeActivity.this, ImuMainActivity.class);
				startActivity(intent);
			}
		}, DELAY_TIME);
	}

	
	/**
	 * Builds a JSON object with the Wi-Fi MAC and a device id that falls back from the telephony
	 * id to the MAC, then to ANDROID_ID; any exception, such as a missing permission, gives null.
	 */
	public static String getDeviceInfo(Context context) {
		try {
			JSONObject json = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiinfo = wifiMgr.getConnectionInfo();
			String mac = wifiinfo.getMacAddress();
			json.put("mac", mac);
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}
			if (TextUtils.isEmpty(device_id)) {
				device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * getInitPic:初始化图片操作.
	 */
	private void getInitPic() {
		iv_welcome = (ImageView) findViewById(R.id.imageView_welcome);
		// 初始化本地图片
		String photoPath = Constants.INIT_PIC_PATH + File.separator + Config.SP_ID + ".jpg";
		File photoFile = new File(photoPath);
		if (photoFile.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
			if (bitmap != null) {
				iv_welcome.setImageBitmap(bitmap);
			}
		} else {
			// With no file on disk, the saved modification time is cleared so it does not describe
			// a picture that is gone.
			LocalPreference.deleteInitPicTime(this.getApplicationContext());
		}
		iv_welcome.setVisibility(View.VISIBLE);
		// 检查更新初始化图片
		ImuFrameWorkNetRequest.getInitPicture(new InitPicListener(),
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(getApplicationContext(), "网络不稳定，请检查网络!", Toast.LENGTH_SHORT).show();
						return;
					}
				});
	}

	public class InitPicListener implements Response.Listener<InitImageParser> {
		@Override
		public void onResponse(InitImageParser response) {
			// A picture is fetched only when the server returns a live record with a non-blank
			// source and a modified time newer than the saved one.
			if (response.image != null && response.image.imgSrc != null && !response.image.imgSrc.trim().equals("") && response.image.isDeleted == 0) {
				long lastTime = LocalPreference.getInitPicTime(WelcomeActivity.this);
				nowTime = response.image.gmtModified.getTime();
				if (nowTime > lastTime) {
					initImgUrl = Config.WELCOME_IMG_DOMAIN + File.separator + response.image.imgSrc.trim();
					new Thread(saveFileRunnable).start();
				}
			} else {
				// Otherwise the server has no valid picture, so the local copy and its time are
				// removed and later launches stop showing it.
				String photoPath = Constants.INIT_PIC_PATH + File.separator + Config.SP_ID + ".jpg";
				File photoFile = new File(photoPath);
				if (photoFile.exists()) {
					photoFile.delete();
					LocalPreference.deleteInitPicTime(getApplicationContext());
				}
			}

			return;
		}
	}
	
	private Runnable saveFileRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				File photoFile = new File(Constants.INIT_PIC_PATH);
				if (!photoFile.exists()) {
					// mkdir creates only the last folder level.
					photoFile.mkdir();
				}
				String saveFilePath = Constants.INIT_PIC_PATH + File.separator + Config.SP_ID + ".jpg";
				byte[] data = BitmapUtil.getImage(initImgUrl);
				if (data != null) {
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				} else {
					// The toast is posted with runOnUiThread because this code runs on a worker
					// thread.
					runOnUiThread(new Runnable() { public void run() { Toast.makeText(WelcomeActivity.this, "Image error!", Toast.LENGTH_LONG).show(); } });
				}

				BitmapUtil.saveFile(bitmap, saveFilePath);

				// Saving nowTime marks this version as stored, so the same picture is not fetched
				// again on the next launch.
				LocalPreference.saveInitPicTime(getApplicationContext(),nowTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 初始化消息中心
	 *
	 */
	private void initIM(){
		// Starts the push service and sets its tick alarm, with this activity as the context.
		ServiceManager serviceManager = ServiceManager.getInstance(WelcomeActivity.this);
		serviceManager.startService();
		ImTimer.setTickAlarm(WelcomeActivity.this);
	}
}
