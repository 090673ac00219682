package com.renvitro.app.core.activity.mateGroups.multiplePics;

/**
 * 旧的单个相册图片表格。它的界面已由 gallery.AlbumPageActivity 代替，那里的缩略图由
 * MediaCacheUtil.Cache 管理；这里没有再持有位图，发表前的释放因此无事可做。
 */
public class ImageGridActivity {

    public static void clearBitmap() {
    }
}
