/*
 * Shows the signed-in user's course scores as a list. onCreate runs initVar, initView and
 * queryResults in that order. A score request is sent for the user's IM id, and the busy state is
 * cleared in both the success and the error callback. On a successful response the listener swaps
 * in the new parser and notifies the adapter, which reads scores.scoreList directly on every call.
 * An empty result switches the screen to its empty state instead.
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
import com.renvitro.app.core.mobilelearning.parser.MyScoreParser;
import com.renvitro.app.core.mobilelearning.util.ReturnActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.scut.R;

import java.text.SimpleDateFormat;

/**
 * 手机学习中的成绩查询Activity
 */
public class QueryResultsActivity extends ReturnActivity {

    /**
     * Shared by the response listener and the adapter; the adapter reads it on every call, so a
     * replacement only reaches the screen after notifyDataSetChanged.
     */
    private MyScoreParser scores;
    private ListViewAdapter listViewAdapter;

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.queryresults);

        // initVar must come first so the adapter created in initView has a scores object to read,
        // and the request goes out last so its listener can always notify an existing adapter.
        initVar();
        initView();

        queryResults();
    }

    /**
     * 初始化变量数值
     */
    private void initVar() {
        scores = new MyScoreParser();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        this.setTitle("成绩查询");

        listView = (ListView) this.findViewById(R.id.queryResultsListView);

        listViewAdapter = new ListViewAdapter();
        listView.setAdapter(listViewAdapter);
    }

    /**
     * 从服务端查询成绩
     */
    private void queryResults() {
        // Paired with outBusy in both the error callback and the end of
        // QueryResultsListener.onResponse.
        this.inBusy();

        // The numeric IM id is turned into a string by concatenation, and MyScoreParser.class
        // names the type the response is parsed into and handed to QueryResultsListener.
        AllNetRequest.MyScore(""+ Service.getInstance().getImId(), new QueryResultsListener(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                //请求出错
                Toast.makeText(getApplicationContext(),
                        R.string.responseErrorTips, Toast.LENGTH_SHORT).show();
                QueryResultsActivity.this.outBusy();
            }
        }, MyScoreParser.class);
    }

    private class QueryResultsListener implements Response.Listener<MyScoreParser> {
        @Override
        public void onResponse(MyScoreParser myScoreParser) {
            if (myScoreParser.isSucceed()) {
                //返回并成功的解析了数据
                scores = myScoreParser;

                // scores has already been replaced here, but an empty list only switches to the
                // empty state without notifying the adapter.
                if (scores.scoreList.size() == 0) {
                    //没有拿到数据
                    QueryResultsActivity.this.inEmpty();
                } else {
                    QueryResultsActivity.this.outEmpty();
                    listViewAdapter.notifyDataSetChanged();
                }
            } else {
                //请求出错
                Toast.makeText(getApplicationContext(),
                        myScoreParser.info, Toast.LENGTH_SHORT).show();
            }

            // Runs after both the success and the server-reported failure branch, so the busy
            // state ends either way.
            QueryResultsActivity.this.outBusy();
        }
    }

    private class ListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return scores.scoreList.size();
        }

        @Override
        public Object getItem(int i) {
            return scores.scoreList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so the list has no distinct item ids.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;

            // Row recycling: a holder is built only when a new row is inflated and is then carried
            // in the view's tag for reuse.
            if (view == null) {
                view = View.inflate(getApplicationContext(), R.layout.queryresultsitem, null);

                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) view.findViewById(R.id.queryResultsItemTitle);
                viewHolder.date = (TextView) view.findViewById(R.id.queryResultsItemDate);
                viewHolder.result = (TextView) view.findViewById(R.id.queryResultsItemResult);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.title.setText(scores.scoreList.get(i).getCourseName());
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
            // getTime's value is shown as year-month-day joined by hyphens; a new formatter is
            // built for each bound row.
            viewHolder.date.setText(dateformat.format(scores.scoreList.get(i).getTime()));
            viewHolder.result.setText(String.valueOf(scores.scoreList.get(i).getScore()));

            return view;
        }
    }

    private class ViewHolder {
        private TextView title;
        private TextView date;
        private TextView result;
    }
}
