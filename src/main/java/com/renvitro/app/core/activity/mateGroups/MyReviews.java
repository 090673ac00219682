/*
 * Shows a paged pull-to-refresh list of comments fetched by MateGroupRequest.getMyReviews, drawn
 * by a private adapter over the shared MyReviewsParser. initVar builds the list, data object and
 * adapter, setListener wires pull-down and pull-up, and getData loads page 1. Each pull-down
 * reloads from page 1 and replaces data.comments. A pull-up appends the next page while
 * currentPage is below the pageCount from the last response. Failures show a retry view that
 * repeats the same request.
 */
package com.renvitro.app.core.activity.mateGroups;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.adapter.FluencyAdapter;
import com.renvitro.app.core.asynctask.RefreshComplete;
import com.renvitro.app.core.net.MateGroupRequest;
import com.renvitro.app.core.parser.MyReviewsParser;
import com.renvitro.app.core.utils.EmptyViewUtil;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rockerhieu.emojicon.EmojiconTextView;

public class MyReviews extends ReturnActivity implements AdapterView.OnItemClickListener {

    private static final int PAGE_SIZE = 20;
    private MyReviewsAdapter adapter;
    private PullToRefreshListView listView;
    /**
     * The same instance is passed to MyReviewsAdapter, so the adapter sees every change getData
     * makes to comments.
     */
    private MyReviewsParser data;
    private int currentPage;// 当前Lv对应的页数，默认是第1页

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的评论");
        setContentView(R.layout.my_reviews);
        initVar();
        setListener();
        // The listeners are attached before the first load, and currentPage is already 1 from
        // initVar.
        getData(true, currentPage, PAGE_SIZE);
    }

    private void initVar() {
        listView = (PullToRefreshListView) findViewById(R.id.lv);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        data = new MyReviewsParser();
        adapter = new MyReviewsAdapter(this, listView.getRefreshableView(), data);
        listView.setAdapter(adapter);
        currentPage = 1;
    }

    private void setListener() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                currentPage = 1;
                getData(true, currentPage, PAGE_SIZE);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, with currentPage 1 and pageCount 1, this shows the notice instead
                // of requesting page 2.
                if (currentPage < data.pageCount) {
                    getData(false, currentPage + 1, PAGE_SIZE);
                } else {
                    // RefreshComplete closes the pull-up indicator, because no request runs in
                    // this branch.
                    new RefreshComplete(MyReviews.this, "没有更多可显示内容", listView).execute();
                }
            }
        });
        listView.setOnItemClickListener(this);
    }

    /**
     * Mirrors the loading flow of the other list screens. A successful page is appended, or
     * replaces the list when pull_down is true. currentPage is advanced to page only on success,
     * and failures keep the current rows.
     */
    private void getData(final boolean pull_down, final int page, final int size) {

        EmptyViewUtil.addEmptyView(this, listView, R.id.loading,
            "正在加载中...", null);
        MateGroupRequest.getMyReviews(page, size, true, new Response.Listener<MyReviewsParser>() {

            @Override
            public void onResponse(MyReviewsParser response) {
                if (response.isSucceed()) {
                    if (response.comments.isEmpty()) {
                        EmptyViewUtil.changeEmptyView(listView, R.id.empty_data,
                            "暂时没有圈子消息!", null);
                    } else {
                        EmptyViewUtil.removeEmptyView(listView);
                    }

                    // Setting the page only here means a failed pull-up will retry the same next
                    // page, not skip it.
                    currentPage = page;
                    data.pageCount = response.pageCount;
                    data.code = response.code;
                    data.info = response.info;
                    // The list is cleared only once new data has arrived, so a failed refresh
                    // keeps the old rows visible.
                    if (pull_down) {
                        data.comments.clear();
                    }
                    data.comments.addAll(response.comments);
                    adapter.notifyDataSetChanged();
                } else {
                    // This covers a response that arrived but reports failure. The retry view
                    // re-runs getData with the same arguments.
                    EmptyViewUtil.changeEmptyView(listView, R.id.load_retry,
                        "轻触屏幕重新加载", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                getData(pull_down, page, size);
                            }
                        });
                }
                // Closes the pull indicator after either outcome of a received response.
                listView.onRefreshComplete();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors close the indicator, show a toast and offer the same retry view.
                listView.onRefreshComplete();
                Toast.makeText(MyReviews.this, R.string.refresh_fail, Toast.LENGTH_LONG).show();
                EmptyViewUtil.changeEmptyView(listView, R.id.load_retry,
                    "轻触屏幕重新加载", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            getData(pull_down, page, size);
                        }
                    });
            }
        });
    }

    /**
     * Reads the activity's shared MyReviewsParser on every call, so notifyDataSetChanged is all it
     * needs after getData edits comments.
     */
    private class MyReviewsAdapter extends FluencyAdapter {

        private MyReviewsParser data;
        private Context context;

        private MyReviewsAdapter(Context context, AbsListView listView, MyReviewsParser data) {
            super(listView);
            this.context = context;
            this.data = data;
        }

        public int getCount() {
            return data.comments.size();
        }

        public Object getItem(int position) {
            return data.comments.get(position);
        }

        public long getItemId(int position) {
            // Uses the position as the id; no separate key is kept.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Rows are inflated once and reused through the Holder tag. Settings that never change
            // per row, such as gimg's placeholder images, are applied only at inflation.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.my_reviews_item, null);
                holder = new Holder();
                holder.avatar = (MyNetworkImageView) convertView.findViewById(R.id.avatar);
                holder.content = (EmojiconTextView) convertView.findViewById(R.id.content);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.gimg = (MyNetworkImageView) convertView.findViewById(R.id.gimg);
                holder.gcontent = (EmojiconTextView) convertView.findViewById(R.id.gcontent);
                holder.gimg.setDefaultImageResId(R.drawable.im_chat_image_loading);
                holder.gimg.setErrorImageResId(R.drawable.im_chat_image_error);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            MyReviewsParser.Info info = data.comments.get(position);
            // The avatar settings are reapplied on each bind, so a recycled row starts from the
            // same shape and defaults.
            holder.avatar.setShape(MyNetworkImageView.SHAPE_CIRCLE);
            holder.avatar.setDefaultImageResId(R.drawable.im_avatar_default);
            holder.avatar.setErrorImageResId(R.drawable.im_avatar_default);
            holder.avatar.setIsAvatar(true);
            holder.avatar.setImageUrl(info.userAvatar, true);
            holder.content.setText(info.getReview(context));
            holder.gcontent.setText(info.getMsg(context));
            // msgImgList is a semicolon-separated string, and only its first entry is shown. For
            // example, "a.jpg;b.jpg" displays a.jpg, and an empty or null value hides the image.
            if (info.msgImgList != null && !info.msgImgList.equals("")) {
                holder.gimg.setVisibility(View.VISIBLE);
                holder.gimg.setImageUrl(info.msgImgList.split(";")[0], false);
            } else {
                holder.gimg.setVisibility(View.GONE);
            }
            holder.time.setText(info.getTime());
            return convertView;
        }
    }

    /**
     * Caches a row's child views so reused rows skip findViewById.
     */
    static class Holder {
        MyNetworkImageView avatar;
        EmojiconTextView content;
        TextView time;
        MyNetworkImageView gimg;
        EmojiconTextView gcontent;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
