/*
 * Uploads local images to an UpYun bucket and returns the stored path relative to the bucket, or
 * null when the write fails. Bucket and account are chosen by Config.online, and every method
 * works through one lazily created UpYun instance from getUpYunInstance. The three uploadFile
 * variants store under dirRoot plus a yyyyMMdd folder and append "!"+key when a key is given.
 * gmkerl and crop store directly under dirRoot and pass image-processing parameters along with the
 * file.
 */
package com.renvitro.app.core.utils.imuuploadimage;

import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.utils.ImuLog;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ImuUploadImage {
	private final static String BUCKET_NAME = Config.online ? "imgonline"
			: "imutest";
	private static final String USER_NAME = Config.online ?"YOUR_UPYUN_OPERATOR_ONLINE"
			:"YOUR_UPYUN_OPERATOR_DEV";
	private static final String USER_PWD = Config.online ? "YOUR_UPYUN_PASSWORD_ONLINE"
			: "YOUR_UPYUN_PASSWORD_DEV";
	private final static String URL = "http://" + BUCKET_NAME + ".b0.upaiyun.com";

	private static UpYun upyunInstance;
	/**
	 * Used as the "!" suffix on uploaded paths; NetImg.setQuality also writes it as the suffix for
	 * original quality.
	 */
	public static final String KEY = "imuimage";// 代表控制图片的质量
	/*上传路径*/
	public final static String START_DIR_ROOT = "/web/images/start/";//启动页  apn广告 广告页
	public final static String APPICO_DIR_ROOT = "/web/images/appico/";//应用广场图标 
	public final static String SP_DIR_ROOT = "/web/images/sp/";//体验校园的banner图
	//其它
	public final static String APN_DIR_ROOT = "/webapp/images/apn/";//校园广场及其它图片（学校图标、应用图标、student banner...）
	public final static String USER_DIR_ROOT = "/webapp/images/user/";//用户头像
	public final static String XUEYOUQUAN_DIR_ROOT = "/webapp/images/xueyouquan/";

	/**
	 * 获取 UpYun 对象实例
	 * */
	public static synchronized UpYun getUpYunInstance() {
		if (upyunInstance == null) {
			upyunInstance = new UpYun(BUCKET_NAME, USER_NAME,USER_PWD);	
		}
		return upyunInstance;
	}

	/**
	 * 直接上传
	 * @param picUrl 要上传的文件
	 * @param dirRoot  上传到服务器的路径
	 * @param key 图片质量标识，为null时不设置
	 * @return 又拍云上图片的相对路径（key不为null时追加"!"+key），失败返回null
	 * */
	public static String uploadFile(String picUrl,String dirRoot,String key) throws IOException {
		UpYun upyun = getUpYunInstance();
		String fileName = "";
		String tmpExt = "";
		String dateStr = "";
		String url = null;

		boolean result;

		// The extension keeps its dot, e.g. "/sdcard/a.jpg" gives ".jpg"; a path with no dot makes
		// lastIndexOf return -1 and substring throw.
		tmpExt = picUrl.substring(picUrl.lastIndexOf("."));
		DateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Random random = new Random();
		dateStr = sdf.format(new Date());

		// Millis and a 0–999 random number are joined without a separator, e.g. millis 123456 and
		// random 42 give "12345642.jpg" inside the date folder.
		fileName = dirRoot+dateStr+"/"+System.currentTimeMillis()
				+ random.nextInt(1000) + tmpExt;
		File file = new File(picUrl);

		// The shared instance keeps MD5 and secret as its own state, so setting them and writing
		// under one lock keeps a concurrent upload from writing with another file's settings.
		synchronized (upyun) {
			// 开启 MD5 校验
			upyun.setContentMD5(UpYun.md5(file));
			if(key !=null){
				upyun.setFileSecret(key);
			}
			result = upyun.writeFile(fileName, file, true);
		}
		// 记录文件路径
		if (result) {
			// E.g. dirRoot USER_DIR_ROOT with key KEY returns "/webapp/images/user/" + date +
			// "/12345642.jpg!imuimage".
			url = fileName;
			if(key != null) url = url + "!" + key;
		}
		ImuLog.d("UploadURL", "url --> " + url);
		return url;
	}
	
	/**
	 * 直接上传（带进度回调），扩展名取倒数第二个"."之后的部分
	 * @param picUrl 要上传的文件
	 * @param dirRoot  上传到服务器的路径
	 * @param key 图片质量标识，为null时不设置
	 * @param listener 上传进度监听
	 * @return 又拍云上图片的相对路径（key不为null时追加"!"+key），失败返回null
	 * */
	public static String uploadFile(String picUrl,String dirRoot,String key,UploadListener listener) throws IOException {
		UpYun upyun = getUpYunInstance();
		String fileName = "";
		String tmpExt = "";
		String dateStr = "";
		String url = null;

		boolean result;
		// The extension is taken from before the last dot: "a.jpg.tmp" gives tmp "a.jpg" and
		// extension ".jpg"; with only one dot tmp has none and substring throws.
		String tmp = picUrl.substring(0, picUrl.lastIndexOf("."));
		tmpExt = tmp.substring(tmp.lastIndexOf("."));
		DateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Random random = new Random();
		dateStr = sdf.format(new Date());

		// 按年月日及一个随机数合成的文件名来保存
		fileName = dirRoot+dateStr+"/"+System.currentTimeMillis()
				+ random.nextInt(1000) + tmpExt;
		File file = new File(picUrl);

		synchronized (upyun) {
			// 开启 MD5 校验
			upyun.setContentMD5(UpYun.md5(file));
			if(key !=null){
				upyun.setFileSecret(key);
			}
			result = upyun.writeFile(fileName, file, true,null,listener);
		}
		// 记录文件路径
		if (result) {
			url = fileName;
			if(key != null) url = url + "!" + key;
		}
		ImuLog.d("UploadURL", "url --> " + url);

		return url;
	}

	/**
	 * upload a picture file.
	 * @param file : the picture file
	 * @param dirRoot: where the file is saved in the server.
	 * @return upload result
	 * */
	public static String  uploadFile(File file,String dirRoot,String key) {
		String url = null;
		// Any exception here, such as a file name without a dot or a failed MD5, is printed and
		// turns into a null return.
		try {
			UpYun upyun = getUpYunInstance();
			String fileName = "";
			String tmpExt = "";
			String dateStr = "";
			boolean result;

			String picName = file.getName();
			tmpExt = picName.substring(picName.lastIndexOf("."));

			DateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			Random random = new Random();
			dateStr = sdf.format(new Date());

			// 按年月日及一个随机数合成的文件名来保存
			fileName = dirRoot+dateStr+"/"+System.currentTimeMillis()
					+ random.nextInt(1000) + tmpExt;

			synchronized (upyun) {
				// MD5 is set only when a key is given, while setFileSecret runs on every call,
				// also with a null key.
				if(key !=null){
					upyun.setContentMD5(UpYun.md5(file));
				}
				upyun.setFileSecret(key);
				// 上传文件，并自动创建目录
				result = upyun.writeFile(fileName, file, true);
			}
			// 记录文件路径
			if (result) {
				url = fileName;
				if(key != null) url = url + "!" + key;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
	/*-----------------------------------------------------------------------------------------*/
	public static String gmkerl(File file,String dirRoot,Integer w,Integer h) throws IOException{
		String filePath = "";
		String tmpExt = "";
		String url = null;
		boolean result;

		String picName = file.getName();
		tmpExt = picName.substring(picName.lastIndexOf("."));

		// The path has no date folder: dirRoot + millis + 0–999 random + "samll" + extension, e.g.
		// "12345642samll.jpg".
		Random random = new Random();

		// 按时间及一个随机数合成的文件名来保存
		filePath = dirRoot
				+ System.currentTimeMillis()+random.nextInt(1000) + "samll"+tmpExt;

		UpYun upyun = getUpYunInstance();
		Map<String,String> params = new HashMap<String,String>();
		// Sends the fix-both type with size "w x h", e.g. w=100, h=80 gives "100x80", plus quality
		// 95, unsharp and the "small" thumbnail setting.
		params.put(UpYun.PARAMS.KEY_X_GMKERL_TYPE.getValue(),UpYun.PARAMS.VALUE_FIX_BOTH.getValue());
		params.put(UpYun.PARAMS.KEY_X_GMKERL_VALUE.getValue(),w+"x"+h);
		params.put(UpYun.PARAMS.KEY_X_GMKERL_QUALITY.getValue(),"95");
		params.put(UpYun.PARAMS.KEY_X_GMKERL_UNSHARP.getValue(),"true");
		params.put(UpYun.PARAMS.KEY_X_GMKERL_THUMBNAIL.getValue(),"small");
		result = upyun.writeFile(filePath, file, true, params);
		if(result) url = filePath; 
		return url;
	}
	/*-----------------------------------------------------------------------------------------*/
	public static String crop(File file,String dirRoot,Integer x,Integer y,Integer w,Integer h) throws IOException{
		String filePath = "";
		String tmpExt = "";
		String url = null;
		boolean result;

		String picName = file.getName();
		tmpExt = picName.substring(picName.lastIndexOf("."));

		// Same naming as gmkerl without the "samll" part, e.g. "12345642.jpg" straight under
		// dirRoot.
		Random random = new Random();

		// 按时间及一个随机数合成的文件名来保存
		filePath = dirRoot
				+ System.currentTimeMillis()+random.nextInt(1000) + tmpExt;

		UpYun upyun = getUpYunInstance();
		Map<String,String> params = new HashMap<String,String>();
		// The crop box is sent as "x,y,w,h", e.g. 10,20,200,150 gives "10,20,200,150".
		params.put(UpYun.PARAMS.KEY_X_GMKERL_CROP.getValue(),x+","+y+","+w+","+h);
		result = upyun.writeFile(filePath, file, true, params);
		if(result) url = filePath; 
		return url;
	}
	
	
}
