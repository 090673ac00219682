package com.renvitro.app.core.mobilelearning.config;

import android.os.Environment;

/**
 * 移动学习的设置。SP_ID/APPKEY/SECRET 由课程首页或播放页从 init 表读入，
 * 在读入之前为 null，这时 AllNetRequest 用主程序 Config 的签名参数。
 */
public class CustomConfig {
	public static String SP_ID;
	public static String APPKEY;
	public static String SECRET;

	// 离线视频的目录，文件名为 url 的 hashCode
	public static String VIDEO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/scnu.mobilelearning/video/";
}
