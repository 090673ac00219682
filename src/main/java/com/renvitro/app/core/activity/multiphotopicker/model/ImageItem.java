/*
 * Serializable record for one local image: id, thumbnail and source paths, and whether it is
 * currently selected.
 */
package com.renvitro.app.core.activity.multiphotopicker.model;

import java.io.Serializable;

/**
 * 每一张本地图片的信息
 */
public class ImageItem implements Serializable {

	
	private static final long serialVersionUID = -7188270558443739436L;

	public String imageId;
	/**缩略图路径*/
	public String thumbnailPath;
	/**原图路径*/
	public String sourcePath;
	/**当前图片是否被选中*/
	public boolean isSelected = false;
}
