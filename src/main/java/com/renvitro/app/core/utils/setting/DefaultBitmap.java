/*
 * Holds shared placeholder bitmaps for contacts, groups and chat images in one static SparseArray
 * keyed by the int constants. Each is decoded from a drawable resource as a plain, circle-cropped
 * or rounded bitmap. The map starts with five keys whose values are null: initAllBitmap fills
 * every key present, and getBitmap loads on demand when a value is missing. The release methods
 * recycle entries and put null back under the same key, so a later getBitmap triggers a reload.
 * Lookups go by key through getBitmap or by position through getBitmapAt, and containsBitmap tells
 * a shared placeholder apart from other bitmaps.
 */
package com.renvitro.app.core.utils.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.SparseArray;

import com.renvitro.app.core.ImuApplication;
import com.renvitro.app.core.utils.ImuLog;
import com.renvitro.app.scut.R;

/**
 * 先声明图片，然后在defaultBitmap中关联起来
 *
 */
public class DefaultBitmap {
	/**
	 * 联系人默认圆形头像
	 */
	public static final int USR_DEFAULT_AVATAR_CIRCLE = 0;
	
	/**
	 * 联系人默认方形头像
	 */
	public static final int USR_DEFAULT_AVATAR_RECTANGLE = 1;
	
	/**
	 * 联系人默认圆角头像
	 */
	public static final int USR_DEFAULT_AVATAR_ROUND = 2;
	
	/**
	 * 联系人错误圆形头像
	 */
	public static final int USR_ERROR_AVATAR_CIRCLE = 3;
	
	/**
	 * 联系人错误方形头像
	 */
	public static final int USR_ERROR_AVATAR_RECTANGLE = 4;
	
	/**
	 * 联系人错误圆角头像
	 */
	public static final int USR_ERROR_AVATAR_ROUND = 5;
	
	/**
	 * 群默认圆形头像
	 */
	public static final int GROUP_DEFAULT_AVATAR_CIRCLE = 6;
	
	/**
	 * 群默认方形头像
	 */
	public static final int GROUP_DEFAULT_AVATAR_RECTANGLE = 7;
	
	/**
	 * 群默认圆角头像
	 */
	public static final int GROUP_DEFAULT_AVATAR_ROUND = 8;
	
	/**
	 * 群错误圆形头像
	 */
	public static final int GROUP_ERROR_AVATAR_CIRCLE = 9;
	
	/**
	 * 群错误方形头像
	 */
	public static final int GROUP_ERROR_AVATAR_RECTANGLE = 10;
	
	/**
	 * 群错误圆角头像
	 */
	public static final int GROUP_ERROR_AVATAR_ROUND = 11;
	
	/**
	 * 消息默认图片
	 */
	public static final int MESSAGE_DEFAULT = 12;
	
	/**
	 * 消息错误图片
	 */
	public static final int MESSAGE_ERROR = 13;
	
	//初始化用户default和error图片
	private static Bitmap usrDefaultAvatarCircle = null;
	/**
	 * The initializer of defaultBitmap reads five of these fields while they are still null, and
	 * loading stores its results only in the map, never back in these fields.
	 */
	private static Bitmap usrDefaultAvatarRectangle = null;
	private static Bitmap usrDefaultAvatarRound = null;
	private static Bitmap usrErrorAvatarCircle = null;
	private static Bitmap usrErrorAvatarRectangle = null;
	private static Bitmap usrErrorAvatarRound = null;
	
	//初始化群组default和error图片
	private static Bitmap groupDefaultAvatarCircle = null;
	private static Bitmap groupDefaultAvatarRectangle = null;
	private static Bitmap groupDefaultAvatarRound = null;
	private static Bitmap groupErrorAvatarCircle = null;
	private static Bitmap groupErrorAvatarRectangle = null;
	private static Bitmap groupErrorAvatarRound = null;
	private static Bitmap messageDefault = null;
	private static Bitmap messageError = null;
	
	
	//关联上面的常量和Bitmap
	public static SparseArray<Bitmap> defaultBitmap = new SparseArray<Bitmap>(){
		{
			// Only these five keys exist at start, each mapped to null. Keys such as
			// USR_DEFAULT_AVATAR_ROUND have no entry, so unless another caller adds them,
			// initAllBitmap's loop does not reach their switch cases and getBitmap returns null
			// for them.
			put(USR_DEFAULT_AVATAR_CIRCLE, usrDefaultAvatarCircle);
			put(USR_DEFAULT_AVATAR_RECTANGLE, usrDefaultAvatarRectangle);
			put(GROUP_DEFAULT_AVATAR_CIRCLE, groupDefaultAvatarCircle);
			put(MESSAGE_DEFAULT, messageDefault);
			put(MESSAGE_ERROR, messageError);
		}};

	/**
	 * index is a position from 0 to size()-1 in ascending key order, not a constant. With the
	 * starting keys 0, 1, 6, 12 and 13, position 2 returns the GROUP_DEFAULT_AVATAR_CIRCLE entry.
	 */
	public static Bitmap getBitmapAt(int index){  //此index不是常量而是sparseArray中的下标值
		return defaultBitmap.get(defaultBitmap.keyAt(index), null);
	}
	public static Bitmap getBitmap(int index){
		// Runs only when the map has no keys at all. A map holding keys with null values falls
		// through to the null check below instead.
		if(defaultBitmap == null || defaultBitmap.size() == 0)
		{
			initAllBitmap(ImuApplication.sInstance);
		}
		Bitmap bmp = defaultBitmap.get(index, null);
		// A missing entry reloads every default, which first recycles each loaded one, so bitmaps
		// handed out earlier must not be drawn afterwards. A constant with no key returns null
		// without a reload.
		if(bmp == null && defaultBitmap.indexOfKey(index) >= 0)
		{
			ImuLog.e(DefaultBitmap.class.getSimpleName(), "DefaultBitmap->getBitmap() == null");
			initAllBitmap(ImuApplication.sInstance);
			bmp = defaultBitmap.get(index, null);
		}
		return bmp;
	}
	
	/**
	 * 初始化所有默认图片
	 * @param context
	 */
	public static void initAllBitmap(Context context)
	{
        ImuLog.e(DefaultBitmap.class.getSimpleName(), "初始化默认图片");
		// Replacing a value under an existing key leaves the key set and order unchanged, so the
		// loop can store into the map while walking it by position.
		for(int i=0; i<defaultBitmap.size(); ++i)
		{
			Bitmap bitmap;
			int key = defaultBitmap.keyAt(i);
			bitmap = defaultBitmap.get(key, null);
			// The old bitmap is recycled before the new decode, so each reload frees the previous
			// pixel memory first.
			if(bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
			}
            // Error variants decode the same drawable as the matching default ones, and the case
            // only picks the shape. A key with no case keeps its recycled bitmap in the map.
            switch (key)
            {
                case USR_DEFAULT_AVATAR_CIRCLE:
                    bitmap = getCircleBitmap(context, R.drawable.im_avatar_default);  //<!--  默认圆形头像获取 --!>
                    defaultBitmap.put(USR_DEFAULT_AVATAR_CIRCLE, bitmap);
                    break;
                case USR_DEFAULT_AVATAR_RECTANGLE:
                    bitmap = getRectBitmap(context, R.drawable.im_avatar_default);  //<!--  默认方形头像获取 --!>
                    defaultBitmap.put(USR_DEFAULT_AVATAR_RECTANGLE, bitmap);
                    break;
                case USR_DEFAULT_AVATAR_ROUND:
                    bitmap = getRoundBitmap(context, R.drawable.im_avatar_default);  //<!--  默认圆角头像获取 --!>
                    defaultBitmap.put(USR_DEFAULT_AVATAR_ROUND, bitmap);
                    break;
                case USR_ERROR_AVATAR_CIRCLE:
                	bitmap = getCircleBitmap(context, R.drawable.im_avatar_default);   //<!--  错误圆形头像获取 --!>
                    defaultBitmap.put(USR_ERROR_AVATAR_CIRCLE, bitmap);
                    break;


                case USR_ERROR_AVATAR_RECTANGLE:
                	bitmap = getRectBitmap(context, R.drawable.im_avatar_default);  //<!--  错误方形头像获取 --!>
                    defaultBitmap.put(USR_ERROR_AVATAR_RECTANGLE, bitmap);
                    break;
                case USR_ERROR_AVATAR_ROUND:
                	bitmap = getRoundBitmap(context, R.drawable.im_avatar_default);  //<!--  错误圆角头像获取 --!>
                    defaultBitmap.put(USR_ERROR_AVATAR_ROUND, bitmap);

                    break;
                case GROUP_DEFAULT_AVATAR_CIRCLE:
                	bitmap = getCircleBitmap(context, R.drawable.group_avatar_default);  //<!-- 默认群圆形头像获取 -->
                    defaultBitmap.put(GROUP_DEFAULT_AVATAR_CIRCLE, bitmap);
                    break;
                case GROUP_DEFAULT_AVATAR_RECTANGLE:
                	bitmap = getRectBitmap(context, R.drawable.group_avatar_default);  //<!--  默认群方形头像获取 -->
                    defaultBitmap.put(GROUP_DEFAULT_AVATAR_RECTANGLE, bitmap);
                    break;
                case GROUP_DEFAULT_AVATAR_ROUND:
                	bitmap = getRoundBitmap(context, R.drawable.group_avatar_default);  //<!-- 默认群圆角头像获取 -->
                    defaultBitmap.put(GROUP_DEFAULT_AVATAR_ROUND, bitmap);
                    break;
                case GROUP_ERROR_AVATAR_CIRCLE:
                	bitmap = getCircleBitmap(context, R.drawable.group_avatar_default);  //<!-- 错误群圆形头像获取 -->
                    defaultBitmap.put(GROUP_ERROR_AVATAR_CIRCLE, bitmap);
                    break;
                case GROUP_ERROR_AVATAR_RECTANGLE:
                	bitmap = getRectBitmap(context, R.drawable.group_avatar_default);  //<!-- 错误群方形头像获取 -->
                    defaultBitmap.put(GROUP_ERROR_AVATAR_RECTANGLE, bitmap);
                    break;
                case GROUP_ERROR_AVATAR_ROUND:
                	bitmap = getRoundBitmap(context, R.drawable.group_avatar_default);  //<!--  错误群圆角头像获取 -->
                    defaultBitmap.put(GROUP_ERROR_AVATAR_ROUND, bitmap);
                    break;
                case MESSAGE_DEFAULT:
                    bitmap = getRectBitmap(context, R.drawable.im_chat_image_loading);  //<!--  默认消息图片 -->
                    defaultBitmap.put(MESSAGE_DEFAULT, bitmap);
                    break;
                case MESSAGE_ERROR:
                    bitmap = getRectBitmap(context, R.drawable.im_chat_image_error);  //<!--  加载错误图片 -->
                    defaultBitmap.put(MESSAGE_ERROR, bitmap);
                    break;
            }
		}
	}
	
	/**
	 * 初始化制定key的图片
	 * @param key
	 * @param bitmap
	 */
	public static void initBitmapAt(int key, Bitmap bitmap)
	{
        // Swaps in the given bitmap only when the current entry is live. A missing, null or
        // already recycled entry leaves the map unchanged, and the new bitmap is not stored.
        Bitmap b = defaultBitmap.get(key);
        if (b != null && !b.isRecycled())
        {
            b.recycle();
            defaultBitmap.put(key, bitmap);
        }
	}


	/**
	 * Uses the same live-entry condition as the other overload. When it holds, the replacement is
	 * decoded from the resource the switch fixes for that key, matching what initAllBitmap loads.
	 */
	public static void initBitmapAt(int key, Context context, int drawableID){
        Bitmap b = defaultBitmap.get(key);
        if(b != null && !b.isRecycled()){
            b.recycle();
            switch (key)
            {
                case USR_DEFAULT_AVATAR_CIRCLE:
                    b = getCircleBitmap(context, R.drawable.im_avatar_default);  //<!--  默认圆形头像获取 --!>
                    defaultBitmap.put(USR_DEFAULT_AVATAR_CIRCLE, b);
                    break;
                case USR_DEFAULT_AVATAR_RECTANGLE:
                    b = getRectBitmap(context, R.drawable.im_avatar_default);  //<!--  默认方形头像获取 --!>
                    defaultBitmap.put(USR_DEFAULT_AVATAR_RECTANGLE, b);
                    break;
                case USR_DEFAULT_AVATAR_ROUND:
                    b = getRoundBitmap(context, R.drawable.im_avatar_default);  //<!--  默认圆角头像获取 --!>
                    defaultBitmap.put(USR_DEFAULT_AVATAR_ROUND, b);
                    break;
                case USR_ERROR_AVATAR_CIRCLE:
                    b = getCircleBitmap(context, R.drawable.im_avatar_default);   //<!--  错误圆形头像获取 --!>
                    defaultBitmap.put(USR_ERROR_AVATAR_CIRCLE, b);
                    break;


                case USR_ERROR_AVATAR_RECTANGLE:
                    b = getRectBitmap(context, R.drawable.im_avatar_default);  //<!--  错误方形头像获取 --!>
                    defaultBitmap.put(USR_ERROR_AVATAR_RECTANGLE, b);
                    break;
                case USR_ERROR_AVATAR_ROUND:
                    b = getRoundBitmap(context, R.drawable.im_avatar_default);  //<!--  错误圆角头像获取 --!>
                    defaultBitmap.put(USR_ERROR_AVATAR_ROUND, b);

                    break;
                case GROUP_DEFAULT_AVATAR_CIRCLE:
                    b = getCircleBitmap(context, R.drawable.group_avatar_default);  //<!-- 默认群圆形头像获取 -->
                    defaultBitmap.put(GROUP_DEFAULT_AVATAR_CIRCLE, b);
                    break;
                case GROUP_DEFAULT_AVATAR_RECTANGLE:
                    b = getRectBitmap(context, R.drawable.group_avatar_default);  //<!--  默认群方形头像获取 -->
                    defaultBitmap.put(GROUP_DEFAULT_AVATAR_RECTANGLE, b);
                    break;
                case GROUP_DEFAULT_AVATAR_ROUND:
                    b = getRoundBitmap(context, R.drawable.group_avatar_default);  //<!-- 默认群圆角头像获取 -->
                    defaultBitmap.put(GROUP_DEFAULT_AVATAR_ROUND, b);
                    break;
                case GROUP_ERROR_AVATAR_CIRCLE:
                    b = getCircleBitmap(context, R.drawable.group_avatar_default);  //<!-- 错误群圆形头像获取 -->
                    defaultBitmap.put(GROUP_ERROR_AVATAR_CIRCLE, b);
                    break;
                case GROUP_ERROR_AVATAR_RECTANGLE:
                    b = getRectBitmap(context, R.drawable.group_avatar_default);  //<!-- 错误群方形头像获取 -->
                    defaultBitmap.put(GROUP_ERROR_AVATAR_RECTANGLE, b);
                    break;
                case GROUP_ERROR_AVATAR_ROUND:
                    b = getRoundBitmap(context, R.drawable.group_avatar_default);  //<!--  错误群圆角头像获取 -->
                    defaultBitmap.put(GROUP_ERROR_AVATAR_ROUND, b);
                    break;
                case MESSAGE_DEFAULT:
                    b = getRectBitmap(context, R.drawable.im_chat_image_loading);  //<!--  默认消息图片 -->
                    defaultBitmap.put(MESSAGE_DEFAULT, b);
                    break;
                case MESSAGE_ERROR:
                    b = getRectBitmap(context, R.drawable.im_chat_image_error);  //<!--  加载错误图片 -->
                    defaultBitmap.put(MESSAGE_ERROR, b);
                    break;
            }
        }
    }


	/**
	 * 释放所有图片
	 */
	public static void releaseAllBitmap()
	{
		Log.e(DefaultBitmap.class.getSimpleName(), "销毁默认图片");
		for(int i=0;i<defaultBitmap.size(); ++i)
		{
			Bitmap b = null;
			b = defaultBitmap.get(defaultBitmap.keyAt(i), null);
			if(b != null && !b.isRecycled())
			{
				b.recycle();
				b = null;
				// The key is kept with a null value rather than removed, so isInited turns false
				// and getBitmap's null check reloads it on next use.
				defaultBitmap.put(defaultBitmap.keyAt(i), b);
			}
		}
	}
	
	/**
	 * 判断是否初始化了默认图片
	 * @return
	 */
	public static boolean isInited()
	{
		// Returns true only when every key present has a non-null value, so any released entry
		// makes it false.
		if(defaultBitmap==null || defaultBitmap.size()==0)
		{
			return false;
		}
		else {
			for(int i=0; i<defaultBitmap.size(); ++i){
				Bitmap bitmap = defaultBitmap.get(defaultBitmap.keyAt(i), null);
				if(bitmap == null)
				{
					return false;
				}
			}
			return true;
		}
	}
		
	/**
	 * index here is a key constant, unlike in getBitmapAt. The key stays in the map with a null
	 * value, so getBitmap can reload it.
	 */
	public static void releaseBitmapAt(int index)
	{
		Bitmap b = defaultBitmap.get(index, null);
		if(b != null && !b.isRecycled())
		{
			b.recycle();
			b = null;
			defaultBitmap.put(index, b);
		}
	}
	
	/**
	 * 判断是否包含Bitmap
	 * @param bitmap
	 * @return
	 */
	public static boolean containsBitmap(Bitmap bitmap)
	{
		for(int i=0; i<defaultBitmap.size(); ++i)
		{
			Bitmap b = defaultBitmap.valueAt(i);
			// Compares references, so an equal-looking bitmap decoded separately does not count. A
			// null argument matches any key whose value is still null.
			if(bitmap == b)
				return true;
		}
		return false;
	}
	
	private static Bitmap getRectBitmap(Context context, int resId)
    {
    	// Decodes the resource at its stored form with no reshaping, so this is the rectangle
    	// variant.
    	return BitmapFactory.decodeResource(context.getResources(), resId);
    }
    
    private static Bitmap getRoundBitmap(Context context, int resId)
    {
    	// Passes the decoded resource to RoundBitmap.getRoundBitmap and returns that result, which
    	// is what the callers store in the map.
    	return RoundBitmap.getRoundBitmap(BitmapFactory.decodeResource(context.getResources(), resId));
    }
    
    private static Bitmap getCircleBitmap(Context context, int resId)
    {
    	// Crops the decoded resource with CircleBitmap.getcircleBitmap, which returns a new bitmap
    	// of the same size with a circular picture and transparent corners.
    	return CircleBitmap.getcircleBitmap(BitmapFactory.decodeResource(context.getResources(), resId));
    }
    
    
}
