/*
 * Describes one image and orders items so that a larger seconds value comes first.
 */
package com.renvitro.app.core.activity.mateGroups.multiplePics;

import java.io.Serializable;

/**
 * 每一张图片的信息
 */
public class ImageItem implements Serializable, Comparable<ImageItem>{
	
	public Long seconds;
	/**原图路径*/
	public String imagePath;
	
	public String thumbnailPath;
	/**当前图片是否被选中*/
	public boolean isSelected = false;
	public String imageId;
	/**倒序，比较靠后的：最近添加的，排在前面*/
	@Override
	public int compareTo(ImageItem another) {
		// With this.seconds 100 and another.seconds 200 the result is 100, so this item sorts
		// after the other.
		return (int) (another.seconds - this.seconds);
	}
}
