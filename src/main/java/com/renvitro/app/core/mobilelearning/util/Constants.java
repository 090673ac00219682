/*
 * Static values shared by profile-editing screens: folder names under external storage, a
 * notification id, an intent action and activity request codes.
 */
package com.renvitro.app.core.mobilelearning.util;

import android.os.Environment;

import com.renvitro.app.core.data.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 
 * 定义个人资料修改界面使用的常量类
 */
public class Constants {
	/**
	 * Set once at class load, so it keeps that moment's timestamp; call getPhotoFileName for a
	 * fresh name.
	 */
	public static final String IMAGE_CAPTURE_NAME = getPhotoFileName();

	public static final String SDCARD_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	// 拍摄的照片保存路径
	public static final String SAVE_PATH_IN_SDCARD = "/scnu.snapshot.data/";
	// 在智慧校园建立的剪裁后头像文件
	public static final String AVATAR_SAVE_PATH_IN_SDCARD = "/scnu.avatar/";
	
	/**
	 * Absolute form of AVATAR_SAVE_PATH_IN_SDCARD, joined to the external storage root read at
	 * class load.
	 */
	public static final String AVATAR_EXACTLY_SAVE_PATH_IN_SDCARD = SDCARD_ROOT_PATH + "/scnu.avatar/";
	
	public static final int NOTIFY_ID = 2321;// 通知id，不能重复
    public static String  MATE_GROUP_ACTION = Config.IMU_ACTION_PRE + ".mategroup.enter";
	// --------------------------------request code------------------------------------------
	public static final int REQUEST_CODE_TAKE_PICTURE = 0X000000C;// 拍照
	public static final int REQUEST_CODE_CHOOSE_ALBUM_PICTURE = 0X000001C;// 选择相册图片
	public static final int REQUEST_CODE_TAILOR = 0X0000066;// 裁剪
	public static final int REQUEST_CODE_PERSONAL_DATA = 0X0000016;// 个人信息
	public static final int REQUEST_CODE_HEAD_PIC = 0X000001D;// 选择相册照片
	
	public static final int CONFIRM_SEND = 28;
	public static final int REQUEST_CODE_SENDPIC_AND_REVIEW = 0X0000031;// 发布图片与评论

	/**
	 * Builds the literal IMG, an underscore, date digits, another underscore and time digits to
	 * the second, then .jpg; two calls in the same second return the same name.
	 */
	public static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
}
