/*
 * One named bucket of local images with its count and a selected flag; it defines no ordering.
 */
package com.renvitro.app.core.activity.multiphotopicker.model;

import java.util.List;

/**
 * 封装每个本地图片文件泡泡中的图片信息
 */
public class ImageBucket {
	public int count = 0;
	
	public String bucketName;
	
	public List<ImageItem> imageList;
	
	public boolean selected = false;
}
