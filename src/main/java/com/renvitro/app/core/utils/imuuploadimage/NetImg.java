/*
 * Builds and parses image addresses of the form DOMAIN + path + an optional "!" suffix that
 * selects size or quality. addDomain and delDomain add or strip the domain, and setQuality,
 * delQuality and getQuality write, remove or read the suffix, touching only addresses that start
 * with DOMAIN.
 */
package com.renvitro.app.core.utils.imuuploadimage;

import com.renvitro.app.core.data.Config;

/**
 * 	网络图片
 *
 */
public class NetImg {
	private static final String DOMAIN = Config.IMG_DOMAIN;
	
	public static final int QUALITY_THUMBNAIL = 58;
	public static final int QUALITY_320 = 320;
	/**
	 * MAX_VALUE marks the original: setQuality writes no suffix, or the KEY suffix when one
	 * exists.
	 */
	public static final int QUALITY_ORIGINAL = Integer.MAX_VALUE;
	
	/**
	 * 	设置清晰度
	 * @param fileName
	 * @param quality
	 * @return
	 */
	public static String setQuality(String fileName, int quality) {
		if(fileName == null || fileName.equals(""))
			return null;
		if(fileName.startsWith(DOMAIN)) {
			String q = String.valueOf(quality);
			if(fileName.contains("!")) {
				if(quality == Integer.MAX_VALUE)
					q = ImuUploadImage.KEY;
				// Replaces everything from the first "!" on, e.g. DOMAIN+"a.jpg!58" with 320 gives
				// "a.jpg!320", and with QUALITY_ORIGINAL gives "a.jpg!imuimage".
				fileName = fileName.replaceFirst("!.*$", "!" + q);
			} else {
				// Without a "!", original quality leaves the name as it is, while other values
				// append one, e.g. 58 gives "a.jpg!58".
				if(quality != Integer.MAX_VALUE) {
					fileName = fileName + "!" + q;
				}
			}
		}
		return fileName;
	}
	
	/**
	 * 	去清晰度
	 * @param fileName
	 * @return
	 */
	public static String delQuality(String fileName) {
		try {
			if(fileName == null || fileName.equals(""))
				return null;
			if(fileName.startsWith(DOMAIN)) {
				if(fileName.contains("!")) {
					fileName = fileName.replaceFirst("!.*$", "");
				} else {
					fileName += "";
				}
			}
			return fileName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 
	 * @param fileName
	 * @return 只返回数字或Integer.MAX_VALUE（原图），-1表示无效的
	 */
	public static int getQuality(String fileName) {
		int q=-1;
		// A null fileName throws here, unlike the other methods, which check for null first.
		if(fileName.startsWith(DOMAIN) && fileName.contains("!")) {
			String[] arg = fileName.split("!");
			// Exactly one "!" is needed: "a!58" gives 58, a non-numeric suffix such as "imuimage"
			// stays MAX_VALUE, and "a!b!c" gives -1.
			if(arg.length == 2) {
				q=Integer.MAX_VALUE;;
				try {
					q = Integer.valueOf(arg[1]);
				} catch (NumberFormatException e) {}
				
			}
		}else{
			q=Integer.MAX_VALUE;
		}
		return q;
	}
	
	/**
	 * 	添加域名
	 * @param fileName
	 * @return
	 */
	public static String addDomain(String fileName) {
		if(fileName != null && !fileName.equals("")) {
			// Any name starting with "http" is left as it is, whatever its host; null or empty
			// becomes "".
			if(!fileName.startsWith("http")) {
				fileName = DOMAIN + fileName;
			}
		} else {
			fileName = "";
		}
		return fileName;
	}
	
	/**
	 * 	去掉域名
	 * @param fileName
	 * @return
	 */
	public static String delDomain(String fileName) {
		if(fileName != null && !fileName.equals("")) {
			if(fileName.startsWith("http://") && fileName.startsWith(DOMAIN)) {
				fileName = fileName.substring(DOMAIN.length());
			}
		} else {
			fileName = "";
		}
		return fileName;
	}
	
}
