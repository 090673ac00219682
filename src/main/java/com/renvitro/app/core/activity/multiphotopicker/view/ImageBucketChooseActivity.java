/*
 * First step of the multi-image picker: it lists the albums, opens ImageChooseActivity for the
 * tapped one and passes that album's images and the remaining quota along. When the chooser
 * finishes with result code 2, this page forwards the same Intent and closes, so both pages go
 * away together. Any other result keeps the album list open.
 */
package com.renvitro.app.core.activity.multiphotopicker.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvitro.app.core.activity.mateGroups.multiplePics.AlbumHelper;
import com.renvitro.app.core.activity.multiphotopicker.model.ImageBucket;
import com.renvitro.app.core.activity.multiphotopicker.model.ImageItem;
import com.renvitro.app.core.activity.multiphotopicker.util.CustomConstants;
import com.renvitro.app.core.activity.multiphotopicker.util.IntentConstants;
import com.renvitro.app.core.activity.multiphotopicker.util.LocalImage;
import com.renvitro.app.core.activity.other.ReturnActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择相册：列出本机的相册，点一个进入 ImageChooseActivity 选图；
 * 选好后以结果码 2 和 image_list 返回给发表页
 */
public class ImageBucketChooseActivity extends ReturnActivity {

    /**
     * Picker-model copies of the albums in AlbumHelper's order; a list position is the album index
     * used on taps.
     */
    private List<ImageBucket> mDataList = new ArrayList<ImageBucket>();
    /**
     * How many more images may be chosen; it is passed unchanged to the chooser and defaults to
     * MAX_IMAGE_SIZE when the caller sends none.
     */
    private int availableSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("相册");
        availableSize = getIntent().getIntExtra(IntentConstants.EXTRA_CAN_ADD_IMAGE_SIZE, CustomConstants.MAX_IMAGE_SIZE);

        AlbumHelper helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        // refresh is true, so the media store is read again each time this page is created; each
        // album is copied into the picker's own model, with imagePath going to sourcePath.
        for (com.renvitro.app.core.activity.mateGroups.multiplePics.ImageBucket album : helper.getImagesBucketList(true)) {
            ImageBucket bucket = new ImageBucket();
            bucket.bucketName = album.bucketName;
            bucket.count = album.count;
            bucket.imageList = new ArrayList<ImageItem>();
            for (com.renvitro.app.core.activity.mateGroups.multiplePics.ImageItem image : album.imageList) {
                ImageItem item = new ImageItem();
                item.imageId = image.imageId;
                item.thumbnailPath = image.thumbnailPath;
                item.sourcePath = image.imagePath;
                bucket.imageList.add(item);
            }
            mDataList.add(bucket);
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new BucketAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Afterwards only the tapped album has selected set.
                for (ImageBucket bucket : mDataList) {
                    bucket.selected = false;
                }
                ImageBucket bucket = mDataList.get(position);
                bucket.selected = true;
                Intent intent = new Intent(ImageBucketChooseActivity.this, ImageChooseActivity.class);
                // The list is an ArrayList built above, so it can travel as a Serializable extra.
                intent.putExtra(IntentConstants.EXTRA_IMAGE_LIST, (Serializable) bucket.imageList);
                intent.putExtra(IntentConstants.EXTRA_BUCKET_NAME, bucket.bucketName);
                intent.putExtra(IntentConstants.EXTRA_CAN_ADD_IMAGE_SIZE, availableSize);
                // Request code 0 is never checked afterwards; onActivityResult looks only at the
                // result code.
                startActivityForResult(intent, 0);
            }
        });
        setContentView(listView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2: 图片已选好，原样交给发表页
        if (resultCode == 2) {
            setResult(2, data);
            finish();
        }
    }

    private class BucketAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The 64dp cover size in pixels; the row padding is an eighth of it (8dp) and the
                // name's left padding a quarter of it (16dp).
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
                LinearLayout row = new LinearLayout(ImageBucketChooseActivity.this);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(size / 8, size / 8, size / 8, size / 8);
                ImageView image = new ImageView(ImageBucketChooseActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(image, new LinearLayout.LayoutParams(size, size));
                TextView name = new TextView(ImageBucketChooseActivity.this);
                name.setPadding(size / 4, 0, 0, 0);
                name.setTextSize(16);
                row.addView(name);
                convertView = row;
            }
            ImageBucket bucket = mDataList.get(position);
            // The first image serves as the cover; AlbumHelper only creates a bucket while adding
            // an image to it, so index 0 exists.
            ImageItem cover = bucket.imageList.get(0);
            LinearLayout row = (LinearLayout) convertView;
            LocalImage.show((ImageView) row.getChildAt(0), cover.thumbnailPath != null ? cover.thumbnailPath : cover.sourcePath);
            ((TextView) row.getChildAt(1)).setText(bucket.bucketName + "(" + bucket.count + ")");
            return convertView;
        }
    }
}
