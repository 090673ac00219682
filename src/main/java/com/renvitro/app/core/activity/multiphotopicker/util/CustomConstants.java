/*
 * Shared picker constants: the selection cap, a preferences key and an application name string.
 */
package com.renvitro.app.core.activity.multiphotopicker.util;

public class CustomConstants {
	/** 最多只能选9张图片 */
	public final static int MAX_IMAGE_SIZE = 9;
	/** 保存临时文件路径 */
	public static final String PREF_TEMP_IMAGES = "pref_temp_images";
	public static final String APPLICATION_NAME = "myApp";
	
}
