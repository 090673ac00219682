/*
 * Groups images under one bucket name with their count; sorting buckets puts the largest count
 * first.
 */
package com.renvitro.app.core.activity.mateGroups.multiplePics;

import java.util.List;

/**
 * 封装每个图片文件泡泡中的图片信息
 */
public class ImageBucket implements Comparable<ImageBucket>{
	public int count = 0;
	
	public String bucketName;
	
	public List<ImageItem> imageList;

	/**图片数多的泡泡排在前面*/
	@Override
	public int compareTo(ImageBucket des) {
		// Comparing a bucket of 3 against one of 7 gives 4, so the 7-image bucket sorts first.
		return des.count - count;
	}
}
