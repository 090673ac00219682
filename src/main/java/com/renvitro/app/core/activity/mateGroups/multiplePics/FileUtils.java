/*
 * Static helpers for picture files: they turn a Uri into a filesystem path, write a Bitmap as a
 * JPEG and empty the upload cache directory. saveBitmap prints I/O errors instead of throwing
 * them, so a caller cannot tell that a write failed.
 */
package com.renvitro.app.core.activity.mateGroups.multiplePics;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.renvitro.app.core.data.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件的工具：分享进来的 Uri 转成本地路径，压缩后的图片写入上传缓存，清空上传缓存
 */
public class FileUtils {

    /**
     * file:// 直接取路径，content:// 查询媒体库的 _data 列；查不到时返回 null
     */
    public static String getPathFromUrl(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                cursor.close();
            }
        }
        return uri.getPath();
    }

    /**
     * 以 JPEG 写入 file，目录不存在时先建立
     */
    public static void saveBitmap(Bitmap bm, File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Always encodes as JPEG at quality 90, whatever extension the file name has.
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除上传缓存目录 Constants.COMMIT_CACHE_PATH 里的文件
     */
    public static void deleteDir() {
        File[] files = new File(Constants.COMMIT_CACHE_PATH).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only plain files at the top level are removed; subfolders and the directory itself
            // remain.
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
