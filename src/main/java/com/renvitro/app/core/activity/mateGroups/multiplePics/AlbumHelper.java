/*
 * Reads device images from the MediaStore and groups them by bucket into a list that a
 * process-wide singleton caches. init must supply a ContentResolver before the first
 * getImagesBucketList call. A rebuild first maps image ids to thumbnail paths, then walks the
 * image table once and creates a bucket when its first image appears. Finally it sorts each
 * bucket's images and then the buckets, using the types' own ordering.
 */
package com.renvitro.app.core.activity.mateGroups.multiplePics;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 从媒体库读出本机图片，按相册（bucket）分组；结果留着，refresh 为 true 时重新读
 */
public class AlbumHelper {

    private static AlbumHelper instance;

    private ContentResolver cr;
    private List<ImageBucket> bucketList;

    private AlbumHelper() {
    }

    public static AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        // Only the first context's resolver is kept; later calls do nothing.
        if (cr == null) {
            cr = context.getContentResolver();
        }
    }

    /**
     * 图片多的相册在前，相册里最近的图片在前；每个相册至少有一张图片
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        // Without refresh, the earlier list object is returned as it is, even if the media store
        // has changed since then.
        if (bucketList != null && !refresh) {
            return bucketList;
        }
        HashMap<String, String> thumbnails = new HashMap<String, String>();
        Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The map is keyed by image id so that each image row can look up its thumbnail;
                // an image without one gets a null thumbnailPath.
                thumbnails.put(cursor.getString(0), cursor.getString(1));
            }
            cursor.close();
        }

        HashMap<String, ImageBucket> buckets = new HashMap<String, ImageBucket>();
        cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DATE_ADDED},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(3);
                // Rows without a file path are skipped, so they neither create a bucket nor raise
                // a count.
                if (path == null) {
                    continue;
                }
                ImageBucket bucket = buckets.get(cursor.getString(1));
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = cursor.getString(2);
                    bucket.imageList = new ArrayList<ImageItem>();
                    buckets.put(cursor.getString(1), bucket);
                }
                ImageItem item = new ImageItem();
                item.imageId = cursor.getString(0);
                item.imagePath = path;
                item.thumbnailPath = thumbnails.get(item.imageId);
                item.seconds = cursor.getLong(4);
                bucket.imageList.add(item);
                // Each added image raises the bucket's count by one; for example, three rows
                // spread over two bucket ids give two buckets holding 2 and 1 images.
                bucket.count++;
            }
            cursor.close();
        }

        // The new list replaces the cache; HashMap order is arbitrary, so the sorts below set the
        // final order.
        bucketList = new ArrayList<ImageBucket>(buckets.values());
        for (ImageBucket bucket : bucketList) {
            Collections.sort(bucket.imageList);
        }
        Collections.sort(bucketList);
        return bucketList;
    }
}
