/*
 * Grid adapter for the images chosen on the publish page. While fewer than
 * CustomConstants.MAX_IMAGE_SIZE are chosen, it adds a trailing "add" cell. Images are shown
 * through LocalImage, and the thumbnail path is preferred.
 */
package com.renvitro.app.core.activity.multiphotopicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.multiphotopicker.model.ImageItem;
import com.renvitro.app.core.activity.multiphotopicker.util.CustomConstants;
import com.renvitro.app.core.activity.multiphotopicker.util.LocalImage;

import java.util.List;

/**
 * 发表话题页的图片表格：已选的图片，不满 9 张时最后一格是“添加图片”
 */
public class ImagePublishAdapter extends BaseAdapter {

    private List<ImageItem> mDataList;
    private LayoutInflater inflater;

    public ImagePublishAdapter(Context context, List<ImageItem> dataList) {
        this.mDataList = dataList;
        inflater = LayoutInflater.from(context);
    }

    private int getDataSize() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public int getCount() {
        int size = getDataSize();
        // For example, with 3 chosen and a higher limit there are 4 cells and position 3 is the
        // add cell; once the limit is reached, no add cell appears.
        return size < CustomConstants.MAX_IMAGE_SIZE ? size + 1 : size;
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no item behind it, so callers get null for that position.
        return position < getDataSize() ? mDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mategroups_item_published_grida, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
        if (position == getDataSize()) {
            // Clearing the tag makes any pending LocalImage result for this recycled view fail its
            // path check, so that result cannot replace the add icon.
            image.setTag(null);
            image.setImageResource(R.drawable.icon_addpic_unfocused);
        } else {
            ImageItem item = mDataList.get(position);
            LocalImage.show(image, item.thumbnailPath != null ? item.thumbnailPath : item.sourcePath);
        }
        return convertView;
    }
}
