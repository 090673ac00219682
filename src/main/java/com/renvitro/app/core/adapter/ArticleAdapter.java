/*
 * Turns a list of article maps into list rows, using the keys titleImage, title, wtime and
 * indexImage. The caller supplies two special views. The footer, when non-null and not GONE, adds
 * one extra row after the data. The header is reused as row 0 when the first article has both a
 * title image and an index image, and its ImageViewWithZoom is sized from the loaded bitmap. The
 * shared callback calls notifyDataSetChanged when that image is ready, which rebinds row 0 with
 * its real size. All other rows inflate details_item, look up their views lazily and load the
 * title image through ImageLoader with the shared options.
 */
package com.renvitro.app.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvitro.app.core.view.ImageViewWithZoom;
import com.renvitro.app.scut.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class ArticleAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<Map<String, Object>> mList;
    private static final String TAG = ArticleAdapter.class.getName();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private View headerView;
    private View footerView;
    /**
     * Shows a stub while loading and ic_empty for an empty URI or a failure, and caches in memory
     * and on disc. It is static, so every ArticleAdapter instance shares it.
     */
    public static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.photo_loading_bg)
            .showImageForEmptyUri(R.drawable.ic_empty)
            .showImageOnFail(R.drawable.ic_empty)
            .cacheInMemory()
            .cacheOnDisc()
            .build();

    /**
     * Rebinding through notifyDataSetChanged makes getView run again for row 0, which re-reads
     * getBitmapSize and applies the loaded image's dimensions.
     */
    private ImageViewWithZoom.Callback callback = new ImageViewWithZoom.Callback(){

        @Override
        public void imageReady() {
            notifyDataSetChanged();
        }
    };
    public ArticleAdapter(Context context, List<Map<String, Object>> mList, View headerView, View footerView) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.mList = mList;
        this.headerView = headerView;
        this.footerView = footerView;
    }

    /**
     * A header that is null or GONE is treated as not shown.
     */
    private boolean isShowHeaderView() {
        return headerView != null && headerView.getVisibility() != View.GONE;
    }

    private boolean isShowFooterView() {
        return footerView != null && footerView.getVisibility() != View.GONE;
    }

    /**
     * The footer adds exactly one row and the header adds none, because it replaces row 0.
     * Example: 5 articles with a visible footer give 6 rows, and with the footer GONE they give 5.
     */
    public int getCount() {
        return mList.size() + (isShowFooterView() ? 1 : 0);
    }

    /**
     * Returns the position as an Integer, not the article map.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // This check must come before any mList access, because position mList.size() has no map
        // and get would throw.
        if (isShowFooterView() && position == mList.size()) {
            footerView.setVisibility(View.VISIBLE);
            return footerView;
        }
        // The screen width fixes the header image width. The cast requires the context to be an
        // Activity, otherwise it throws ClassCastException.
        int width = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
        // Each map must hold a String titleImage and non-null title and wtime, because all three
        // are dereferenced below.
        String title_image = (String) mList.get(position).get("titleImage");
        String name = mList.get(position).get("title").toString();
        String time = mList.get(position).get("wtime").toString();
        Object indexImage = mList.get(position).get("indexImage");
        View returnView;
        // The header is used only for row 0 when both images are non-empty. Example: titleImage
        // "a.jpg" with indexImage "" falls through to an ordinary details_item row.
        if (position == 0 && !title_image.equals("") && indexImage != null && !indexImage.toString().equals("")) {
            this.headerView.setVisibility(View.VISIBLE);
            //header view
            TextView textView = (TextView) headerView.findViewById(R.id.txt_name);
            textView.setText(name);
            ImageViewWithZoom imageView = (ImageViewWithZoom) this.headerView.findViewById(R.id.img_home_page_head);
            imageView.setUrl(indexImage.toString(), width, 0);
            ImageView imgTitleImage = (ImageView) this.headerView.findViewById(R.id.img_home_page_head);
            // The size is read at bind time. When the image becomes ready, the callback triggers a
            // rebind, which reads the size again and replaces these layout params.
            Point point = imageView.getBitmapSize();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(point.x, point.y);
            imageView.setLayoutParams(params);
            imageView.setCallback(callback);
            returnView = this.headerView;
        } else {
            if (isShowFooterView() && position == mList.size()) {
                footerView.setVisibility(View.VISIBLE);
                returnView = footerView;
            } else {
                ViewHolder viewHolder = null;
                // A recycled view may be the header or footer, which carry no ViewHolder tag. In
                // that case a fresh details_item is inflated rather than casting the wrong tag.
                if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                    convertView = mInflater.inflate(R.layout.details_item, null);
                    viewHolder = new ViewHolder(convertView);
                    convertView.setTag(viewHolder);
                }
                viewHolder = (ViewHolder) convertView.getTag();
                // The title image is hidden explicitly when empty, so a recycled row does not keep
                // the previous article's picture visible.
                if (!title_image.equalsIgnoreCase("")) {
                    viewHolder.getImg_title_image().setVisibility(View.VISIBLE);
                    imageLoader.displayImage(title_image, viewHolder.getImg_title_image(), options);
                } else {
                    viewHolder.getImg_title_image().setVisibility(View.GONE);
                }
                convertView.invalidate();
                viewHolder.getTxt_name().setText(name);
                viewHolder.getTxt_time().setText(time);
                returnView = convertView;
            }
        }
        return returnView;
    }

    /**
     * Each getter looks its view up with findViewById on first use and caches it, so later binds
     * of the same row skip the lookup.
     */
    public static class ViewHolder {
        private View parent;
        private ImageView img_title_image;
        private View viewLine;
        private LinearLayout item_id;
        private LinearLayout item;
        private TextView txt_name;
        private TextView txt_time;

        public ViewHolder(View parent) {
            this.parent = parent;
        }

        public View getViewLine() {
            if (viewLine == null) {
                viewLine = parent.findViewById(R.id.view_line);
            }
            return viewLine;
        }

        public ImageView getImg_title_image() {
            if (img_title_image == null) {
                img_title_image = (ImageView) parent.findViewById(R.id.img_title_image);
            }
            return img_title_image;
        }

        public LinearLayout getItem() {
            if (item == null) {
                item = (LinearLayout) parent.findViewById(R.id.item);
            }
            return item;
        }

        public TextView getTxt_name() {
            if (txt_name == null) {
                txt_name = (TextView) parent.findViewById(R.id.txt_name);
            }
            return txt_name;
        }

        public TextView getTxt_time() {
            if (txt_time == null) {
                txt_time = (TextView) parent.findViewById(R.id.txt_time);
            }
            return txt_time;
        }
    }
}
