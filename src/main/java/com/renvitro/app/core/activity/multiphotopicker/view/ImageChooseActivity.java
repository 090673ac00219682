/*
 * Second step of the picker: a three-column grid of one album's images, where taps toggle
 * selection up to the quota. selectedList and each item's isSelected flag change together, and
 * updateFinish refreshes the menu button after every change. The button returns selectedList with
 * result code 2, which the album page forwards.
 */
package com.renvitro.app.core.activity.multiphotopicker.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.multiphotopicker.model.ImageItem;
import com.renvitro.app.core.activity.multiphotopicker.util.CustomConstants;
import com.renvitro.app.core.activity.multiphotopicker.util.IntentConstants;
import com.renvitro.app.core.activity.multiphotopicker.util.LocalImage;
import com.renvitro.app.core.activity.other.ButtonMenuItem;
import com.renvitro.app.core.activity.other.ReturnActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 在一个相册里选图，最多选 can_add_image_size 张；“完成”以结果码 2 返回所选的 image_list
 */
public class ImageChooseActivity extends ReturnActivity {

    private List<ImageItem> mDataList;
    /**
     * Keeps the tap order, so the returned list is in the order the user picked; it is declared as
     * an ArrayList so it can go into the result Intent as Serializable.
     */
    private ArrayList<ImageItem> selectedList = new ArrayList<ImageItem>();
    private int availableSize;
    private ButtonMenuItem finishItem;
    private BaseAdapter adapter;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataList = (List<ImageItem>) getIntent().getSerializableExtra(IntentConstants.EXTRA_IMAGE_LIST);
        // A missing extra yields an empty grid rather than a null list inside the adapter.
        if (mDataList == null) {
            mDataList = new ArrayList<ImageItem>();
        }
        availableSize = getIntent().getIntExtra(IntentConstants.EXTRA_CAN_ADD_IMAGE_SIZE, CustomConstants.MAX_IMAGE_SIZE);
        setTitle(getIntent().getStringExtra(IntentConstants.EXTRA_BUCKET_NAME));

        finishItem = new ButtonMenuItem(this);
        finishItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(IntentConstants.EXTRA_IMAGE_LIST, selectedList);
                setResult(2, data);
                finish();
            }
        });
        addMenuItem(finishItem);
        // Runs once before any tap, so the button starts as "完成(0/n)" and disabled.
        updateFinish();

        GridView gridView = new GridView(this);
        gridView.setNumColumns(3);
        gridView.setHorizontalSpacing(5);
        gridView.setVerticalSpacing(5);
        adapter = new BaseAdapter() {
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
                    // Screen width minus the two 5px gaps, split three ways; for example, 1080 px
                    // gives square cells of 356 px.
                    int width = (getResources().getDisplayMetrics().widthPixels - 10) / 3;
                    FrameLayout cell = new FrameLayout(ImageChooseActivity.this);
                    // AbsListView params give the cell its square size inside the GridView.
                    cell.setLayoutParams(new AbsListView.LayoutParams(width, width));
                    ImageView image = new ImageView(ImageChooseActivity.this);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cell.addView(image, new FrameLayout.LayoutParams(width, width));
                    ImageView check = new ImageView(ImageChooseActivity.this);
                    cell.addView(check, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.TOP | android.view.Gravity.RIGHT));
                    convertView = cell;
                }
                ImageItem item = mDataList.get(position);
                FrameLayout cell = (FrameLayout) convertView;
                LocalImage.show((ImageView) cell.getChildAt(0), item.thumbnailPath != null ? item.thumbnailPath : item.sourcePath);
                ((ImageView) cell.getChildAt(1)).setImageResource(item.isSelected ? R.drawable.selected : R.drawable.notselected);
                return convertView;
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageItem item = mDataList.get(position);
                // Tapping a selected image always deselects it, even at the limit; a new pick
                // beyond availableSize is refused with a toast, e.g. the 10th pick when
                // availableSize is 9.
                if (item.isSelected) {
                    item.isSelected = false;
                    selectedList.remove(item);
                } else if (selectedList.size() >= availableSize) {
                    Toast.makeText(ImageChooseActivity.this, "最多选择" + availableSize + "张图片", Toast.LENGTH_SHORT).show();
                } else {
                    item.isSelected = true;
                    selectedList.add(item);
                }
                // Redraws every cell so that the check marks match the flags.
                adapter.notifyDataSetChanged();
                updateFinish();
            }
        });
        setContentView(gridView);
    }

    private void updateFinish() {
        finishItem.setTitle("完成(" + selectedList.size() + "/" + availableSize + ")");
        // There is nothing to return while the selection is empty, so the button is disabled then.
        finishItem.setEnable(!selectedList.isEmpty());
    }
}
