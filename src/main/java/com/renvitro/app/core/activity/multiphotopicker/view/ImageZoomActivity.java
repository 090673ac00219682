/*
 * Pager over the full-size images in the publish page's chosen list; it starts at the position it
 * is given and offers a delete action. A delete removes the current index from both the local list
 * and the static MsgAddActivity.mDataList, clamps the position and rebuilds the pages. Removing
 * the last remaining image closes the page.
 */
package com.renvitro.app.core.activity.multiphotopicker.view;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvitro.app.core.activity.multiphotopicker.model.ImageItem;
import com.renvitro.app.core.activity.multiphotopicker.util.IntentConstants;
import com.renvitro.app.core.activity.multiphotopicker.util.LocalImage;
import com.renvitro.app.core.activity.other.ButtonMenuItem;
import com.renvitro.app.core.activity.other.ReturnActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 发表页里点一张已选图片：左右翻看大图，“删除”把当前这张从发表页的 MsgAddActivity.mDataList 里去掉
 */
public class ImageZoomActivity extends ReturnActivity {

    private List<ImageItem> mDataList;
    /**
     * Index of the page on screen; onPageSelected updates it, and both delete and the title read
     * it.
     */
    private int currentPosition;
    private ViewPager pager;
    private PagerAdapter adapter;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataList = (List<ImageItem>) getIntent().getSerializableExtra(IntentConstants.EXTRA_IMAGE_LIST);
        if (mDataList == null) {
            mDataList = new ArrayList<ImageItem>();
        }
        currentPosition = getIntent().getIntExtra(IntentConstants.EXTRA_CURRENT_IMG_POSITION, 0);

        ButtonMenuItem deleteItem = new ButtonMenuItem(this);
        deleteItem.setTitle("删除");
        deleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when the index lies past the end of the list.
                if (currentPosition >= mDataList.size()) {
                    return;
                }
                mDataList.remove(currentPosition);
                // 传进来的是发表页列表的副本，次序相同
                if (MsgAddActivity.mDataList != null && currentPosition < MsgAddActivity.mDataList.size()) {
                    MsgAddActivity.mDataList.remove(currentPosition);
                }
                if (mDataList.isEmpty()) {
                    finish();
                    return;
                }
                // For example, with 3 images and the last one (index 2) showing, a delete leaves 2
                // images, the index becomes 1 and the title reads 2/2.
                if (currentPosition >= mDataList.size()) {
                    currentPosition = mDataList.size() - 1;
                }
                // notifyDataSetChanged together with POSITION_NONE makes the pager drop and
                // rebuild every page, so no page keeps showing a removed image.
                adapter.notifyDataSetChanged();
                pager.setCurrentItem(currentPosition);
                updateTitle();
            }
        });
        addMenuItem(deleteItem);

        pager = new ViewPager(this);
        adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mDataList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImageZoomActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Uses sourcePath, the full image, whereas the grids prefer thumbnails.
                LocalImage.show(image, mDataList.get(position).sourcePath);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // 删除后重建所有页
                return POSITION_NONE;
            }
        };
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updateTitle();
            }
        });
        setContentView(pager);
        // Runs after the adapter is attached, so the pager can move to the starting position.
        pager.setCurrentItem(currentPosition);
        updateTitle();
    }

    private void updateTitle() {
        // The title is one-based, e.g. index 0 of 4 shows 1/4.
        setTitle((currentPosition + 1) + "/" + mDataList.size());
    }
}
