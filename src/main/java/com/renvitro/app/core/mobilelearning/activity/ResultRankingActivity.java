/*
 * Shows the score ranking for one course, with each row giving the name, unit, score, rank and
 * avatar. The screen is set up in onPostCreate, where the course id comes from the launching
 * intent's "courseId" extra. That id and the user's IM id are sent in a billboard request, with
 * the busy state cleared in both callbacks. A successful non-empty response replaces the shared
 * billboard and refreshes the adapter, while an empty one shows the empty state and keeps the
 * previous data. Each row derives its rank from its list position and loads its avatar over the
 * network.
 */
package com.renvitro.app.core.mobilelearning.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.mobilelearning.net.AllNetRequest;
import com.renvitro.app.core.mobilelearning.parser.BillboardParser;
import com.renvitro.app.core.mobilelearning.util.ReturnActivity;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.scut.R;

/**
 * 我的课程（手机学习）成绩查询排名界面
 */
public class ResultRankingActivity extends ReturnActivity {

    /**
     * Read by the adapter on every call; only a successful, non-empty response replaces it.
     */
    private BillboardParser billboard;
    private ListViewAdapter listViewAdapter;

    private ListView listView;

    private int courseId;//课程号

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setContentView(R.layout.resultsranking);

        // Falls back to -1 when the extra is absent, and that value is still sent in the request
        // unchanged.
        courseId = getIntent().getIntExtra("courseId", -1);

        // initVar precedes initView so the adapter's first getCount finds a billboard object.
        initVar();
        initView();

        getResultsRankingData();
    }

    /**
     * 初始化变量数值
     */
    private void initVar() {
        billboard = new BillboardParser();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        this.setTitle("成绩榜");

        listView = (ListView) this.findViewById(R.id.resultsRankingListView);
        listViewAdapter = new ListViewAdapter();
        listView.setAdapter(listViewAdapter);
    }

    /**
     * 从服务端获取成绩信息
     */
    private void getResultsRankingData() {

        this.inBusy();

        // The IM id is stringified by concatenation, and BillboardParser.class sets the type the
        // listener receives.
        AllNetRequest.Billboard(""+ Service.getInstance().getImId(), courseId, new getResultsRankingDataListener(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                //请求出错
                Toast.makeText(getApplicationContext(),
                        R.string.responseErrorTips, Toast.LENGTH_SHORT).show();
                // Besides the toast, the error's stack trace is printed to the log before the busy
                // state ends.
                volleyError.printStackTrace();
                ResultRankingActivity.this.outBusy();
            }
        }, BillboardParser.class);
    }

    private class getResultsRankingDataListener implements Response.Listener<BillboardParser> {
        @Override
        public void onResponse(BillboardParser billboardParser) {
            // Unlike a failure, which only shows the server's info text, success selects between
            // the empty state and a refreshed list.
            if (billboardParser.isSucceed()) {
                //请求并成功的解析了数据
                if (billboardParser.users.size() == 0) {
                    //没有拿到数据
                    ResultRankingActivity.this.inEmpty();
                } else {
                    ResultRankingActivity.this.outEmpty();
                    // Assigned only in the non-empty branch, so after an empty response the
                    // adapter still holds the earlier billboard.
                    billboard = billboardParser;
                    listViewAdapter.notifyDataSetChanged();
                }
            } else {
                //请求出错
                Toast.makeText(getApplicationContext(),
                        billboardParser.info, Toast.LENGTH_SHORT).show();
            }

            // Runs on every response path, success or reported failure.
            ResultRankingActivity.this.outBusy();
        }
    }


    private class ListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count is always the current billboard's user list size.
            return billboard.users.size();
        }

        @Override
        public Object getItem(int i) {
            return billboard.users.get(i);
        }

        @Override
        public long getItemId(int i) {
            // All rows share id 0.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;

            if (view == null) {
                view = View.inflate(getApplicationContext(), R.layout.resultsrankinglistviewitem, null);

                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) view.findViewById(R.id.resultsRankingListViewItemName);
                viewHolder.className = (TextView) view.findViewById(R.id.resultsRankingListViewItemClassName);
                viewHolder.score = (TextView) view.findViewById(R.id.resultsRankingListViewItemScore);
                viewHolder.rank = (TextView) view.findViewById(R.id.resultsRankingListViewItemRank);
                viewHolder.headImg = (MyNetworkImageView) view.findViewById(R.id.resultsRankingListViewItemHeadImg);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // The user is fetched once and reused for every field of the row.
            BillboardParser.User user = billboard.users.get(i);

            viewHolder.name.setText(user.getUname());
            viewHolder.className.setText(user.getUnit());
            viewHolder.score.setText(user.getScore() + "");
            // Rank comes from position, not from a server field: index 0 shows "第1名" and index 4
            // shows "第5名", so it follows the order the server returned.
            viewHolder.rank.setText("第" + (i + 1) + "名");

            // A recycled row keeps its old image view, so a user with no photo gets
            // setImageUrl(null) rather than keeping the URL set for an earlier user.
            if (user.getUphoto() != null) {
                //网络请求设置图片
                viewHolder.headImg.setDefaultImageResId(R.drawable.im_avatar_default);//默认图片
                viewHolder.headImg.setShape(MyNetworkImageView.SHAPE_CIRCLE);
                viewHolder.headImg.setQuality(Integer.MAX_VALUE);
                // The stored photo path is turned into a full URL by NetImg.addDomain before
                // loading.
                viewHolder.headImg.setImageUrl(NetImg.addDomain(user.getUphoto()), true);
            } else {
                viewHolder.headImg.setImageUrl(null, true);
            }

            return view;
        }

        /**
         * Caches a row's views in the row's tag so getView does not repeat findViewById for
         * recycled rows.
         */
        private class ViewHolder {
            private TextView name;
            private TextView className;
            private TextView score;
            private TextView rank;
            private MyNetworkImageView headImg;
        }
    }
}
