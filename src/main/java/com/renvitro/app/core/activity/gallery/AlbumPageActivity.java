/*
 * Shows a grid of local images passed in through the intent's "imagelist" extra and lets the user
 * tick up to nine of them, keeping the chosen paths in the shared static list Bimp.drr. onCreate
 * builds the "n/9完成" menu button, then initView decodes the tick bitmaps, sizes cells to a third
 * of the screen width and builds one AlbumPageTexture per item. The inner adapter checks Bimp.drr
 * each time a cell is bound, so the tick shown comes from that list rather than from the textures.
 * Tapping a cell opens a photo viewer over imgList at that position, and the menu button returns
 * RESULT_OK.
 */
package com.renvitro.app.core.activity.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.mateGroups.multiplePics.Bimp;
import com.renvitro.app.core.activity.mateGroups.multiplePics.ImageItem;
import com.renvitro.app.core.activity.other.ButtonMenuItem;
import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.activity.other.ViewPhotosDialog;
import com.renvitro.app.core.adapter.FluencyAdapter;
import com.renvitro.app.core.utils.setting.DefaultBitmap;
import com.renvitro.app.core.view.LocalImageView;
import com.renvitro.app.core.volley.mediacache.MediaCacheUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumPageActivity extends ReturnActivity
        implements AdapterView.OnItemClickListener {

    private GridView gridView;
    private AlbumPageAdapter adapter;

    private LocalRequest localRequest;
    private MediaCacheUtil.Cache cache;

    private int width;

    private List<AlbumPageTexture> dataList;
    private List<String> imgList;
    private List<ImageItem> imageItems;

    private AlbumPageSurfaceView surfaceView;

    private ButtonMenuItem menuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_gallery_albumpage);
        initVar();
        // initVar must run first because it creates menuItem; before it, addMenuItem would receive
        // null.
        addMenuItem(menuItem);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void initVar() {
        setTitle("选择照片");
        menuItem = new ButtonMenuItem(this);
        // Shows the count already in Bimp.drr, e.g. three earlier picks give "3/9完成".
        menuItem.setTitle(Bimp.drr.size()+"/9完成");
        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No data is put in the result; the caller reads the picks from Bimp.drr.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Static, so the tick icons are shared by every instance and decoded again in initView only
     * when null or recycled.
     */
    private static Bitmap selected;
    private static Bitmap unselected;

    public void initView() {
        if (selected == null || selected.isRecycled())
            selected = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.selected);
        if (unselected == null || unselected.isRecycled())
            unselected = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.notselected);
        gridView = (GridView) findViewById(R.id.gallery);

        localRequest = LocalRequest.getInstance();
        cache = MediaCacheUtil.Cache.getInstance();
        // The extra must be present: a null list would throw at the loop below.
        imageItems = (List<ImageItem>) getIntent().getSerializableExtra("imagelist");
        imgList = new ArrayList<String>();
        dataList = new ArrayList<AlbumPageTexture>();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screen_width = dm.widthPixels;
        int screen_height = dm.heightPixels;

        // Four 5px gaps are taken from the width before dividing, e.g. a 1080px screen gives (1080
        // - 20) / 3 = 353.
        width = (screen_width - 20) / 3;

        // Textures are placed in three columns with a 5px gap
        AlbumPageTexture texture;
        int x = 5, y = 5;
        int i = 0;
        for (ImageItem item : imageItems) {
            texture = new AlbumPageTexture(x, y, width,
                    width, screen_width, screen_height,
                    -1, null, true, item.imagePath, null, this);

            texture.defaultBitmap = DefaultBitmap.MESSAGE_DEFAULT;
            texture.errorBitmap = DefaultBitmap.MESSAGE_ERROR;
            // Marks textures already chosen in an earlier visit; a null path is never marked.
            if (texture.url != null && Bimp.drr.contains(texture.url)) texture.isSelected = true;

            dataList.add(texture);
            i++;

            // With width 353 on 1080px, x goes 5, 363, 721; the next step gives 1079, and 353 +
            // 1079 >= 1080 wraps to x = 5 and moves y down by 358, so each row holds three
            // textures.
            x += width + 5;
            if (width + x >= screen_width) {
                x = 5;
                y = y + width + 5;
            }

            // imgList stays index-aligned with dataList, so a grid position is also the viewer's
            // index.
            imgList.add(texture.url);
        }

        adapter = new AlbumPageAdapter(this, gridView, cache);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws every cell so ticks match any change to Bimp.drr made while another screen was
        // in front.
        adapter.notifyDataSetChanged();
    }

    public class AlbumPageAdapter extends FluencyAdapter {
        private Context context;
        private MediaCacheUtil.Cache cache;

        /**
         * The grid goes to FluencyAdapter, whose canLoadImage decides in getView whether to load
         * the real image.
         */
        public AlbumPageAdapter(Context context, AbsListView absListView, MediaCacheUtil.Cache cache) {
            super(absListView);
            this.context = context;
            this.cache = cache;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids since dataList is never reordered here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            long time = System.currentTimeMillis();
            final Holder holder;
            // A new cell is inflated and its views looked up once, then kept in the tag for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.activity_gallery_albumpage_item, null);
                holder = new Holder();
                holder.frameLayout = (FrameLayout) convertView.findViewById(R.id.tag);
                holder.imageView = (LocalImageView) convertView.findViewById(R.id.img);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.select = (ImageView) convertView.findViewById(R.id.select);
                // The tick icon is a fifth of the cell side, e.g. 353 * 2 / 10 = 70px, pinned to
                // the top right corner.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width * 2 / 10, width * 2 / 10);
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                holder.select.setLayoutParams(params);
                holder.background = convertView.findViewById(R.id.view);

                // Forces a square cell of the size the loop above used.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width,width);
                convertView.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                holder.frameLayout.setLayoutParams(rlParams);
                holder.name.setVisibility(View.GONE);
                convertView.setTag(holder);
            }else holder = (Holder) convertView.getTag();

            // Selection look is set on every bind because a recycled cell still shows the previous
            // item's overlay and icon.
            final AlbumPageTexture texture = dataList.get(position);
            if (Bimp.drr.contains(texture.url)){
                // Alpha 128 of 255 draws a half-transparent overlay on a selected cell; 0 hides
                // it.
                holder.background.getBackground().setAlpha(128);
                holder.select.setImageBitmap(selected);
            }else{
                holder.background.getBackground().setAlpha(0);
                holder.select.setImageBitmap(unselected);
            }

            final Holder holder1 = holder;
            // The listener is replaced on each bind so it always acts on this position's texture,
            // not the one the recycled cell held before.
            holder.select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Bimp.drr.contains(texture.url)) {
                        Bimp.drr.remove(texture.url);
                        holder1.background.getBackground().setAlpha(0);
                        holder1.select.setImageBitmap(unselected);
                    }else {
                        // At nine picks a toast refuses the add and nothing changes.
                        if (Bimp.drr.size() >= 9) {
                            Toast.makeText(AlbumPageActivity.this, "最多选择9张图片", Toast.LENGTH_SHORT).show();
                        }else {
                            Bimp.drr.add(texture.url);
                            holder1.background.getBackground().setAlpha(128);
                            holder1.select.setImageBitmap(selected);
                        }
                    }
                    // Refreshed after every tap, including a refused one, so the count always
                    // matches Bimp.drr.
                    menuItem.setTitle(Bimp.drr.size()+"/9完成");
                }
            });

            // Images are requested at the cell size; when loading is held back, the default
            // placeholder is shown instead.
            if (canLoadImage())
                holder.imageView.setImageUrl(texture.url, cache, localRequest, width, width);
            else holder.imageView.setImageBitmap(DefaultBitmap.getBitmap(DefaultBitmap.MESSAGE_DEFAULT));

            // Logs the position, cell width and milliseconds spent binding this cell.
            Log.e("tag", "getView" + position + " w-->" + width + " " + (System.currentTimeMillis() - time));
            return convertView;
        }
    }

    /**
     * Caches a cell's child views so getView skips findViewById on reused cells.
     */
    public static class Holder {
        public View background;
        public FrameLayout frameLayout;
        public LocalImageView imageView;
        public TextView name;
        public ImageView select;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the viewer on the full path list starting at the tapped position.
        new ViewPhotosDialog(this, imgList, position, localRequest, cache, false).show();
    }

}
