/*
 * Keys for intent extras passed between picker screens: remaining selectable count, the image
 * list, the tapped image's position and the bucket name.
 */
package com.renvitro.app.core.activity.multiphotopicker.util;

public class IntentConstants {
	/** 剩余可选图片数量 */
	public static final String EXTRA_CAN_ADD_IMAGE_SIZE = "can_add_image_size";
	/** 当前所选图片集合(正常状态下的，相当于每个泡泡中的小图) */
	public static final String EXTRA_IMAGE_LIST = "image_list";
	/** 用户点击的泡泡中的大图 对应*/
	public static final String EXTRA_CURRENT_IMG_POSITION = "current_img_position";
	/** 显示的图片所在的泡泡名 (文件夹名)*/
	public static final String EXTRA_BUCKET_NAME = "buck_name";
}
