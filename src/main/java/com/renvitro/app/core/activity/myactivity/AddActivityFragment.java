/*
 * Lists activities for the current user and opens ActivityContentActivity in sign-up mode (type 1)
 * for a tapped row. getData's callbacks store the reply in mList and post what 1 (data), 2 (empty)
 * or 3 (error) to handler. The handler redraws the adapter, swaps the empty view and ends the
 * pull-to-refresh. Pulling down reloads, and so does tapping the retry view after an error.
 */
package com.renvitro.app.core.activity.myactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.net.ActivitySettingNetRequest;
import com.renvitro.app.core.parser.ActivityListMap;
import com.renvitro.app.core.parser.ActivityListParser;
import com.renvitro.app.core.utils.EmptyViewUtil;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddActivityFragment extends Fragment {
    /**
     * A successful response replaces this field outright; the adapter and the item click both read
     * the field, so they see the latest list.
     */
    private List<ActivityListParser> mList;

    private PullToRefreshListView mlv;
    private AddActivityAdapter mAdapter;
    private Context mContext;
    private ProgressBar pb1;
    Handler handler=null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored here because onCreateView inflates with it, and the adapter and getData use it
        // too.
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = View.inflate(mContext, R.layout.fragment_addactivity, null);

        // Recreated with each view, so a new view starts empty until getData's reply arrives.
        mList = new ArrayList<ActivityListParser>();
        mAdapter = new AddActivityAdapter();

        pb1=(ProgressBar) view.findViewById(R.id.pb1);
        mlv=(PullToRefreshListView) view.findViewById(R.id.lv_activity);
        setListener();
        mlv.setAdapter(mAdapter);
        mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(
                        mContext,
                        ActivityContentActivity.class);
                Bundle bundle=new Bundle();
                // 列表带有下拉刷新头部，位置需减一
                bundle.putSerializable("content", (Serializable) mList.get(position-1));
                intent.putExtras(bundle);
                intent.putExtra("type", 1);
                startActivity(intent);
            }

        });

        // Built before the first getData call, since the request callbacks post to it.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        mAdapter.notifyDataSetChanged();
                        pb1.setVisibility(View.GONE);
                        EmptyViewUtil.removeEmptyView(mlv);
                        mlv.onRefreshComplete();
                        break;
                    // what 2: the reply had no list and mList was cleared, so the adapter shows no
                    // rows and the empty view shows the no-data text.
                    case 2:
                        pb1.setVisibility(View.GONE);
                        EmptyViewUtil.changeEmptyView(mlv, R.id.empty_data, "暂时没有相应活动!",null);
                        mAdapter.notifyDataSetChanged();
                        mlv.onRefreshComplete();
                        break;
                    // what 3: network error; the empty view becomes a retry prompt whose click
                    // calls getData again, which shows the loading view afresh.
                    case 3:
                        pb1.setVisibility(View.GONE);
                        mlv.onRefreshComplete();
                        EmptyViewUtil.changeEmptyView(mlv, R.id.load_retry, "轻触屏幕重新加载",new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                getData();
                            }
                        });
                        break;
                }
            }
        };
        getData();

        return view;
    }

    private void getData() {
        // Shows the spinner and a loading empty view before the request; the matching handler case
        // hides or replaces them when the reply arrives.
        pb1.setVisibility(View.VISIBLE);
        EmptyViewUtil.addEmptyView(mContext, mlv, R.id.loading, "正在加载中...", null);
        EmptyViewUtil.setIVNULL(mlv, R.id.loading);

        ActivitySettingNetRequest.getAddActivityList(Service
                        .getInstance().getCurrentLoginUserId(), false,
                new Response.Listener<ActivityListMap>() {
                    @Override
                    public void onResponse(ActivityListMap superParser) {
                        // A null list counts as no data (what 2); otherwise the old list is
                        // cleared and the field points at the new one.
                        if(superParser.getActivityList()!=null)
                        {
                            mList.clear();
                            mList=superParser.getActivityList();
                            Message msg=new Message();
                            msg.what=1;
                            handler.sendMessage(msg);

                        }
                        else
                        {
                            mList.clear();
                            Message msg=new Message();
                            msg.what=2;
                            handler.sendMessage(msg);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // An error keeps whatever mList held; only the empty view changes, to the
                        // retry prompt.
                        Message msg=new Message();
                        msg.what=3;
                        handler.sendMessage(msg);
                    }
                });
    }

    private void setListener() {
        // Registers the inner ListView, not the pull-to-refresh wrapper, to raise context menus
        // for its rows.
        registerForContextMenu(mlv.getRefreshableView());

        mlv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so scrolling and pulling still work
                // after focus is requested.
                mlv.requestFocus();
                return false;
            }

        });

        mlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();
                System.gc();
            }

            // Pull-up has no action; only pull-down reloads.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

    }
    private class ViewHolder{
        private MyNetworkImageView iv_avatar;
        private Button bt_submit;
        private TextView tv_content;
    }
    private class AddActivityAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the ViewHolder tag. Text, avatar and button are set on
            // every call, so a reused row never keeps another activity's content or button state.
            ViewHolder viewHolder;
            if(convertView==null)
            {
                viewHolder=new ViewHolder();
                convertView=View.inflate(mContext, R.layout.item_addactivityfragment, null);
                viewHolder.bt_submit=(Button) convertView.findViewById(R.id.bt_submit);
                viewHolder.tv_content=(TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.iv_avatar=(MyNetworkImageView) convertView.findViewById(R.id.iv_avatar);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder=(ViewHolder) convertView.getTag();
            }

            viewHolder.tv_content.setText(mList.get(position).getActivity().getName());
            viewHolder.iv_avatar.setShape(MyNetworkImageView.SHAPE_CIRCLE);
            viewHolder.iv_avatar.setImageUrl(mList.get(position)
                    .getActivity().getImg_url(), false);
            // Same rule as sign-up mode in ActivityContentActivity: a user-activity record means
            // already signed up, shown with the gray button.
            if(mList.get(position).getUserActivity()!=null)
            {
                viewHolder.bt_submit.setText("已报名");
                viewHolder.bt_submit.setBackgroundResource(R.drawable.gray_btn_background);
            }else
            {
                viewHolder.bt_submit.setText("报名");
                viewHolder.bt_submit.setBackgroundResource(R.drawable.blue_btn_background);
            }
            return convertView;
        }
    }

}
