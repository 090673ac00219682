/*
 * Holds the home-page image record: its source, deletion flag and last modification time.
 */
package com.renvitro.app.core.parser;

import java.util.Date;

/**
 * 首页图片解析
 * 
 *
 */
public class InitImageParser extends SuperParser {
	/**
	 * 首页图片
	 */
	public ImageParser image;

	public class ImageParser {
		public int isDeleted;
		public String imgSrc;
		public Date gmtModified;
	}

}
