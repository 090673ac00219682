package com.renvitro.app.core.activity.other.photoview;

/**
 * 给 ImageView 加缩放拖动的附着器。本项目只把它声明为字段，缩放由 TouchImageView 完成。
 */
public class PhotoViewAttacher {
}
