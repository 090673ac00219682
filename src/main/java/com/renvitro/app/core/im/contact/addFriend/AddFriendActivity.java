/*
 * Lets the user search for other users, and lists the local friend requests with their states so a
 * pending one can be accepted in place. onResume reloads the list from FriendsHelp in reverse
 * order. The inner adapter reads the activity's friendList field on every call, so the list
 * refreshes by replacing that field and calling notifyDataSetChanged. A search goes through ImNet:
 * exactly one hit opens that user's profile, and any other count opens SearchResultActivity.
 * Accepting a request calls ImNet.ConfirmAdd, updates the row, NewsDB and FriendsHelp, then
 * redraws the list through the handler. A touch inside the list hides the soft keyboard.
 */
package com.renvitro.app.core.im.contact.addFriend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.activity.setting.OtherPersonalData_OthersShow;
import com.renvitro.app.core.androidpn.model.Friendship;
import com.renvitro.app.core.androidpn.model.UserSearchResult;
import com.renvitro.app.core.androidpn.utils.FriendsHelp;
import com.renvitro.app.core.androidpn.utils.TimeUtil;
import com.renvitro.app.core.im.common.ImNet;
import com.renvitro.app.core.im.db.NewsDB;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.parser.SuperParser;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.scut.R;

import java.util.Collections;
import java.util.List;

/**
 * 发起好友申请的活动
 */
public class AddFriendActivity extends ReturnActivity implements View.OnClickListener {


    private EditText searchBarTxt;
    private ImageView searchBtn;
    private Long friendId;
    private ListView listView;
    /**
     * Backs both the rows and the item clicks. onResume replaces it outright, so code must read
     * the field each time instead of keeping its own reference.
     */
    private List<Friendship> friendList;
    private int pageNo = 0;
    AddFriendAdapter addFriendAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_searchuser);
        SetActionbarColor.setColor(this);
        setTitle("新朋友");
        initView();
    }


    private void initView() {
        searchBarTxt = (EditText) findViewById(R.id.im_searchuser_txt);
        searchBtn = (ImageView) findViewById(R.id.im_searchuser_search);
        listView = (ListView) findViewById(R.id.im_searchuser_lv);
        // Loaded here in FriendsHelp's order, but onResume runs after onCreate and reloads and
        // reverses it, so the first display already uses the reversed order.
        friendList = FriendsHelp.getInstance(this).getFriendsIgnoreSp();
        addFriendAdapter = new AddFriendAdapter(this);
        listView.setAdapter(addFriendAdapter);
        searchBtn.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes friendList directly. This lines up with the rows because
                // getView reads the same list at the same position.
                Intent intent = new Intent(AddFriendActivity.this, OtherPersonalData_OthersShow.class);
                intent.putExtra("userId", friendList.get(position).getFriendId() + "");
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        // Reloads on every return to this screen so changes made elsewhere show up. Reversing
        // flips FriendsHelp's order, so [A, B, C] is shown as C, B, A. The adapter only draws the
        // new list after notifyDataSetChanged.
        friendList = FriendsHelp.getInstance(this).getFriendsIgnoreSp();
        Collections.reverse(friendList);
        addFriendAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_searchuser_search:
                //搜索
                if (searchBarTxt.getText() != null && !searchBarTxt.getText().toString().equals("")) {
                    // Only a non-empty query is sent, asking for page 1 with 20 results. Replies
                    // go to FriendSearchListener and network errors to the inline listener, and
                    // both paths end the busy state with outBusy.
                    ImNet.friendSearch(searchBarTxt.getText().toString(), 1, 20, true, new FriendSearchListener(getApplicationContext()), new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            outBusy();
                            System.out.println("erro:");
                            Toast.makeText(getApplicationContext(), "搜索失败,请重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // The busy state starts here, after the request is queued. The callbacks above
                    // end it.
                    inBusy();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles the parsed search reply. Its success and fail callbacks each end the busy state that
     * onClick started, because onResponseFinally does nothing here.
     */
    private class FriendSearchListener extends ImuResponse<UserSearchResult> {

        public FriendSearchListener(Context context) {
            super(context);
        }

        @Override
        public void onImuResponseSuccess(UserSearchResult userSearchResult) {
            if (userSearchResult != null && userSearchResult.getUsers() != null) {
                // Exactly one user skips the list screen. Any other count, zero included, goes to
                // SearchResultActivity with the whole result as a serializable extra, and that
                // screen shows its empty message when nothing is left after filtering.
                if (userSearchResult.getUsers().size() == 1) {
                    //查找结果只有一条，直接跳转到此用户的信息展示页面
                    Intent intent = new Intent(AddFriendActivity.this, OtherPersonalData_OthersShow.class);
                    intent.putExtra("userId", "" + userSearchResult.getUsers().get(0).getUserId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(AddFriendActivity.this, SearchResultActivity.class);
                    intent.putExtra("resultList", userSearchResult);
                    startActivity(intent);
                }
            }
            // Runs even when the result or its user list is null, so the busy state ends without
            // any navigation.
            outBusy();

        }

        @Override
        public void onImuResponseFail(UserSearchResult superParser) {
            // Shows the message text carried in the server's reply.
            Toast.makeText(getApplicationContext(), superParser.info, Toast.LENGTH_LONG).show();
            outBusy();
        }

        @Override
        public void onResponseFinally() {

        }
    }


    /**
     * A message with what 0 is posted after a request is accepted, to redraw the rows. The
     * no-argument constructor ties the handler to the looper of the thread that builds the
     * activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //添加好友成功,刷新数据
                    if (addFriendAdapter != null) addFriendAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Binds friendList rows to the im_common_item layout, with a status button on each row. It
     * reads the activity's field directly, so a reassignment there is seen on the next refresh.
     */
    public class AddFriendAdapter extends BaseAdapter {
        Context mContext;
        /**
         * Row of the request being accepted. The button's click handler sets it, and
         * ConfirmAddListener's success callback reads it back.
         */
        int index;

        /**
         * Set only when the context is a ReturnActivity. The accept button's handler calls inBusy
         * and outBusy through it, and this activity passes itself.
         */
        ReturnActivity returnActivity;

        public AddFriendAdapter(Context context) {
            mContext = context;
            if (context instanceof ReturnActivity) {
                returnActivity = (ReturnActivity) context;
            }
        }

        /**
         * Handles the reply to accepting one request. It keeps that row's ViewHolder so the row's
         * button can be changed directly.
         */
        private class ConfirmAddListener extends ImuResponse<SuperParser> {

            ViewHolder viewHolder;

            public ConfirmAddListener(Context context, ViewHolder viewHolder) {
                super(context);
                this.viewHolder = viewHolder;
            }

            /**
             * On success the Friendship at index is set to status 1, NewsDB.deleteTargetMsg is
             * called with its friend id, and it is added to FriendsHelp. Message 0 is then posted
             * so getView redraws the row labelled 已添加.
             */
            @Override
            public void onImuResponseSuccess(SuperParser superParser) {
                //修改本地好友请求状态为 已添加
                friendList.get(index).setFriendStatus(1);
                NewsDB.getInstance(mContext).deleteTargetMsg(5, friendList.get(index).getFriendId());
                FriendsHelp.getInstance(mContext).add(friendList.get(index));
                // Clears the add button's background at once, before the posted refresh binds the
                // row again.
                viewHolder.showStatus.setBackgroundResource(android.R.color.transparent);
                handler.obtainMessage(0).sendToTarget();
                Toast.makeText(mContext.getApplicationContext(), "添加好友成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onImuResponseFail(SuperParser superParser) {
                Toast.makeText(mContext.getApplicationContext(), superParser.info, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponseFinally() {
                outBusy();
            }
        }

        @Override
        public int getCount() {
            return friendList.size();
        }

        @Override
        public Object getItem(int position) {
            return friendList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View _convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Final so the accept handler below acts on this exact Friendship even after the row
            // view is recycled for another item.
            final Friendship addFriendStatus = friendList.get(position);

            if (_convertView == null) {
                viewHolder = new ViewHolder();
                _convertView = LayoutInflater.from(mContext).inflate(R.layout.im_common_item, null);
                viewHolder.head = (MyNetworkImageView) _convertView.findViewById(R.id.im_common_head);
                viewHolder.title = (TextView) _convertView.findViewById(R.id.im_common_title);
                viewHolder.content = (TextView) _convertView.findViewById(R.id.im_common_content);
                viewHolder.noReadedCount = (TextView) _convertView.findViewById(R.id.im_common_count);
                viewHolder.time = (TextView) _convertView.findViewById(R.id.im_common_time);
                viewHolder.dot = (FrameLayout) _convertView.findViewById(R.id.im_common_dot);
                viewHolder.showStatus = (Button) _convertView.findViewById(R.id.im_show_status);
                _convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) _convertView.getTag();
            }
            // Every field is set on each bind, because a recycled row still holds the values of
            // the item it showed before.
            viewHolder.head.setShape(MyNetworkImageView.SHAPE_CIRCLE);
            viewHolder.head.setDefaultImageResId(R.drawable.im_avatar_default);
            viewHolder.head.setErrorImageResId(R.drawable.im_avatar_default);
            viewHolder.head.setImageUrl(NetImg.addDomain(addFriendStatus.getAvatar()), true);
            viewHolder.title.setText(addFriendStatus.getFriendName());
            viewHolder.content.setVisibility(View.GONE);
            // A missing creation time clears the text, so a recycled row does not keep another
            // request's time.
            if (addFriendStatus.getGmtCreated() != null) {
                viewHolder.time.setText(TimeUtil.getStringFromTime(addFriendStatus.getGmtCreated(), "yyyy年MM月dd日 HH:mm"));
            } else {
                viewHolder.time.setText("");
            }
            viewHolder.dot.setVisibility(View.GONE);

            // Statuses 1 and 2 show a fixed label, 3 shows an add button, and any other value
            // hides the button.
            switch (addFriendStatus.getFriendStatus()) {
                case 1:
                    viewHolder.showStatus.setText("已添加");
                    viewHolder.showStatus.setBackgroundResource(android.R.color.transparent);
                    // Turning clickable off stops a listener left from an earlier status 3 bind of
                    // this recycled button from firing.
                    viewHolder.showStatus.setClickable(false);
                    viewHolder.showStatus.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    viewHolder.showStatus.setText("已请求");
                    viewHolder.showStatus.setBackgroundResource(android.R.color.transparent);
                    viewHolder.showStatus.setClickable(false);
                    viewHolder.showStatus.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    viewHolder.showStatus.setText("");
                    viewHolder.showStatus.setBackgroundResource(R.drawable.im_add_friend_btn);
                    viewHolder.showStatus.setClickable(true);
                    viewHolder.showStatus.setVisibility(View.VISIBLE);

                    // A new listener is attached on each bind so it refers to this row's
                    // Friendship and ViewHolder.
                    viewHolder.showStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Finds the row by the Friendship's equality within the current list,
                            // not by the bound position.
                            index = friendList.indexOf(addFriendStatus);
                            returnActivity.inBusy();
                            // Accepts by the request's own id, not the friend id.
                            // ConfirmAddListener ends the busy state when a reply arrives, and the
                            // inline listener ends it on a network error.
                            ImNet.ConfirmAdd(addFriendStatus.getId(), true, new ConfirmAddListener(mContext, viewHolder),
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {
                                            returnActivity.outBusy();
                                            Toast.makeText(mContext, "添加好友失败,请重试", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    });
                    break;
                default:
                    viewHolder.showStatus.setVisibility(View.GONE);
                    break;
            }

            return _convertView;
        }

        /**
         * Caches a row's child views in its tag, so findViewById runs only when a row is first
         * inflated.
         */
        final class ViewHolder {
            MyNetworkImageView head;
            TextView title;
            TextView content;
            FrameLayout dot;
            Button showStatus;
            TextView noReadedCount;
            TextView time;
        }

    }


    //点击列表区域时隐藏输入法
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so the keyboard hides once at the start of a gesture. The
        // event is then dispatched as usual, so taps on rows still reach the list.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions take the framework's usual path: the window's views first, then this
        // activity's onTouchEvent if none of them handled the event.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Tests the touch point against each view's rectangle in window coordinates, and listView is
     * the only view checked. The bounds are exclusive: with the list at left 0, top 200, width
     * 1080 and height 1500, bottom is 1700, so a touch at y 1700 returns false and one at y 1699
     * returns true.
     */
    public boolean isShouldHideInput(MotionEvent ev) {
        View[] Views={listView};
        for(int i=0;i<Views.length;i++){
        if (Views[i] != null) {
            int[] leftTop = {0, 0};
            //获取控件当前的location位置
            Views[i].getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + Views[i].getHeight();
            int right = left + Views[i].getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                // 点击的是该控件区域
                return true;
            }
        }
       }
        return false;
    }
}
