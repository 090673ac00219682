/*
 * Shows a pull-to-refresh list of pending sign-in entries for the activity id passed in the
 * intent, a QR code built from a fixed prefix plus the logged-in user id, and a per-row button
 * that confirms one entry. The network callbacks do not update views themselves; they post
 * numbered messages to one Handler, which refreshes the list and swaps the empty views. The list
 * reloads on pull-down, on a retry tap, and every TIME ms from a self-rescheduling runnable that
 * onDestroy ends through the stop flag. A confirmed row is removed locally once the server's reply
 * text matches.
 */
package com.renvitro.app.core.activity.myactivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.activity.setting.com.zxing.encoding.EncodingHandler;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.net.ActivitySettingNetRequest;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.parser.SignContentParser;
import com.renvitro.app.core.parser.SignInParser;
import com.renvitro.app.core.parser.SuperParser;
import com.renvitro.app.core.utils.EmptyViewUtil;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.WriterException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SignInActivity extends ReturnActivity {
    private PullToRefreshListView lv_activity;//活动列表快
    /**
     * Rows shown by the adapter. On success getData replaces the whole reference rather than
     * filling it, and MyAdapter reads this field on every call, so it sees the new list after
     * notifyDataSetChanged.
     */
    private List<SignContentParser> parserList;
    /**
     * Created in onCreate before the first post; the runnable and all network callbacks send
     * through it, so none of them may run before onCreate has set it.
     */
    Handler handler = null;
    /**
     * Fixed prefix of the QR code content; onCreate appends the current login user id to it.
     */
    String codeStr = "imu://im/search/$userActivityId=1&workerId=";
    private ImageView iv_Q;
    /**
     * Per instance. onCreate clears it and onDestroy sets it, and the
     * polling runnable stops rescheduling once it is true.
     */
    private boolean stop = false;
    private MyAdapter myAdapter;

    //刷新时间间隔
    private int TIME = 5000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetActionbarColor.setColor(this);
        setTitle("签到活动列表");
        // Reset here so that this instance's poll loop repeats.
        stop = false;
        parserList = new ArrayList<SignContentParser>();
        setContentView(R.layout.activity_signinactivity);
        lv_activity = (PullToRefreshListView) findViewById(R.id.lv_activity);

        iv_Q = (ImageView) findViewById(R.id.iv_Q);

        try {
            // Builds a QR bitmap of size 350 from the prefix and user id; on WriterException the
            // image view is left empty and the rest of the screen still loads.
            Bitmap QRCodeBitmap = EncodingHandler.createQRCode(
                    codeStr + Service.getInstance().getCurrentLoginUserId(), 350);
            iv_Q.setImageBitmap(QRCodeBitmap);
        } catch (WriterException e1) {
            e1.printStackTrace();
        }

        myAdapter = new MyAdapter();
        lv_activity.setAdapter(myAdapter);
        // Message codes: 1 is list loaded, 2 is confirm succeeded with the confirmed id in obj, 3
        // is confirm failed, 4 is empty result, and 6 is load error; any other code is ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        myAdapter.notifyDataSetChanged();
                        EmptyViewUtil.removeEmptyView(lv_activity);
                        lv_activity.onRefreshComplete();
                        break;
                    case 2:
                        // Removes the row whose user-activity id was confirmed, if still listed.
                        for (int i = 0; i < parserList.size(); i++) {
                            // Ids are compared as strings, matching how signId is built from
                            // getId() + ""; for example, id 42 becomes "42". Only the first
                            // matching row is removed.
                            if ((parserList.get(i).getUserActivity().getId() + "").equals(msg.obj)) {
                                parserList.remove(i);
                                break;
                            }
                        }
                        Toast.makeText(SignInActivity.this, "确认成功", Toast.LENGTH_SHORT).show();
                        myAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        Toast.makeText(SignInActivity.this, "确认失败", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        EmptyViewUtil.changeEmptyView(lv_activity, R.id.empty_data, "暂时没有信息!", null);
                        myAdapter.notifyDataSetChanged();
                        break;
                    case 6:
                        lv_activity.onRefreshComplete();
                        // The retry view reloads through getData when tapped.
                        EmptyViewUtil.changeEmptyView(lv_activity, R.id.load_retry, "轻触屏幕重新加载", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getData();
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        };
        // The first load runs at once, and the first timed poll follows TIME ms later.
        setListener();
        getData();
        //启动定时器
        handler.postDelayed(runnable, TIME);
        iv_Q.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * Posts itself again before loading, so the next run is already queued even if getData throws.
     * Once stop is true it neither reposts nor loads, which ends the loop.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (!stop) {
                    handler.postDelayed(this, TIME);
                    getData();
                }
            } catch (Exception e) {
                e.printStackTrace();

                System.out.println("exception...");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A run that is already queued still executes, but it sees stop and does nothing further.
        stop = true;
    }

    private void getData() {
        // Shows the loading empty view on every call, including each timed poll.
        EmptyViewUtil.addEmptyView(this, lv_activity, R.id.loading, "", null);
        EmptyViewUtil.setIVNULL(lv_activity, R.id.loading);

        ActivitySettingNetRequest.getSignList(getIntent().getStringExtra("activityId"), Service.getInstance().getCurrentLoginUserId(), false, new Response.Listener<SignInParser>() {
            @Override
            public void onResponse(SignInParser superParser) {
                // sendMessage only queues code 4, so when this runs on the handler's thread the
                // list is cleared before the handler redraws.
                if (superParser == null) {
                    Message msg = new Message();
                    msg.what = 4;
                    handler.sendMessage(msg);
                    parserList.clear();
                } else {
                    parserList.clear();
                    // The old list is cleared and then replaced by the parser's list, not copied
                    // into.
                    parserList = superParser.getWaitingList();
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Message msg = new Message();
                msg.what = 6;
                handler.sendMessage(msg);
            }
        });

    }


    /**
     * Confirms one entry by its user-activity id. The listener keeps the id so that a success can
     * remove that row; network errors are only logged and show no toast.
     */
    private void Ensure(String id) {
        FeedbackSignListener listener = new FeedbackSignListener(SignInActivity.this);
        listener.signId = id;
        ActivitySettingNetRequest.SureSign(id, false, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
    }

    private void setListener() {
        registerForContextMenu(lv_activity.getRefreshableView());
        lv_activity.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returns false so the list still handles the touch after taking focus.
                lv_activity.requestFocus();
                return false;
            }
        });
        lv_activity.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads through the same path as the timer.
                getData();
                System.gc();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
    }

    /**
     * Reply handler for Ensure; signId must be set before the request completes, and Ensure sets
     * it right after construction.
     */
    class FeedbackSignListener extends ImuResponse<SuperParser> {
        String signId;

        public FeedbackSignListener(Context context) {
            super(context);
        }

        @Override
        public void onImuResponseSuccess(SuperParser t) {
            // Success depends on the server's info text equalling this exact string. Any other
            // text sends code 3.
            if (t.getInfo().equals("已确认~")) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = signId;
                handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onImuResponseFail(SuperParser t) {

        }

        @Override
        public void onResponseFinally() {

        }
    }


    /**
     * Binds parserList rows. getItem and getItemId both return the position rather than the row
     * object.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return parserList.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // A row is inflated only when no recycled view is passed in; a recycled view
                // reuses the holder stored in its tag.
                convertView = View.inflate(SignInActivity.this, R.layout.item_signinactivity, null);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_school = (TextView) convertView.findViewById(R.id.tv_school);
                viewHolder.tv_sure = (TextView) convertView.findViewById(R.id.tv_sure);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_school.setText(parserList.get(position).getSchool());
            viewHolder.tv_name.setText(parserList.get(position).getUserName() +
                    (parserList.get(position).getSignName() != null ? "/" + parserList.get(position).getSignName() : ""));
            // The listener is replaced on every bind, so a recycled row confirms the entry at its
            // current position, read from parserList at click time.
            viewHolder.tv_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Ensure(parserList.get(position).getUserActivity().getId() + "");
                }
            });
            return convertView;
        }
    }

    private class ViewHolder {
        TextView tv_name;
        TextView tv_school;
        TextView tv_sure;
    }
}
