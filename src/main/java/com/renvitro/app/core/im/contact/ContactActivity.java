/*
 * Shows the user's confirmed friends sorted by pinyin, below four fixed header rows that open the
 * new-friend, service-account, class and group-chat screens. The handler reloads confirmedList
 * from FriendsHelp and re-sorts it on every resume and every message-changed broadcast; the
 * adapter shows that same list instance, so it is refilled in place. Typing in the search box
 * builds a separate filtered list and hands it to the adapter, and the side bar jumps to a
 * letter's first row. Long-pressing a friend deletes them on the server and then from local
 * storage. Because the list has header rows, every list position is shifted by the header count
 * before indexing friend data.
 */
package com.renvitro.app.core.im.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.activity.setting.OtherPersonalData_OthersShow;
import com.renvitro.app.core.androidpn.model.Friendship;
import com.renvitro.app.core.androidpn.utils.FriendsHelp;
import com.renvitro.app.core.data.Constants;
import com.renvitro.app.core.im.common.ImNet;
import com.renvitro.app.core.im.contact.addFriend.AddFriendActivity;
import com.renvitro.app.core.im.contact.addServiceAccount.AddServiceAccountActivity;
import com.renvitro.app.core.im.contact.myClass.MyClassActivity;
import com.renvitro.app.core.im.contact.myGroups.AddGroupActivity;
import com.renvitro.app.core.im.db.MessagesDB;
import com.renvitro.app.core.im.db.NewsDB;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.parser.SuperParser;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.scut.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通讯录
 */
public class ContactActivity extends ReturnActivity implements AdapterView.OnItemClickListener {

    private static final int PAGE_SIZE = 50;

    public static Integer flay = 1;

    /**
     * Shared friend store that the handler's reload and the search filter both read; a deleted
     * friend is also removed from it.
     */
    private FriendsHelp friendsHelp = FriendsHelp.getInstance(this);
    private CharacterParser characterParser;

    /**
     * Backing list passed to SortAdapter. It is cleared and refilled rather than replaced, so the
     * adapter keeps seeing the current contents. Deletion removes entries from it directly.
     */
    private List<Friendship> confirmedList = new ArrayList<Friendship>();
    private SortAdapter adapter;
    private ListView sortListView;

    FrameLayout contactView;

    private ClearEditText mClearEditText;

    private PinyinComparator pinyinComparator;

    /**
     * Non-null exactly while registered; onPause and the register calls use this to keep a single
     * registration.
     */
    private BroadcastReceiver msgUpdateReceiver = null;
    private IntentFilter msgUpdateIntentFilter = null;

    private SideBar sideBar;
    private TextView dialog;
    LinearLayout addFriend,addService,myClass,myGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_contact);

        SetActionbarColor.setColor(this);

        setTitle("通讯录");

        initObjects();
        initViews();//进入界面时，进行好友列表的请求
        ImNet.getInstance(this).requestFriendList();
    }

    @Override
    protected void onResume() {
        handler.obtainMessage(2).sendToTarget();
        super.onResume();
        if (msgUpdateReceiver == null) {
            msgUpdateReceiver = new MsgUpdateReceiver(this);
            registerReceiver(msgUpdateReceiver, getMsgUpdateIntentFilter());
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The reference is cleared even if unregistering throws, so a later pause never
            // unregisters the same receiver twice. onResume registers it again.
            if (msgUpdateReceiver != null)
                unregisterReceiver(msgUpdateReceiver);
        } finally {
            msgUpdateReceiver = null;
        }
    }

    /**
     * What 0 means: only redraw after an in-place change such as a deletion. What 2 means: reload
     * all confirmed friends from FriendsHelp, sort them with pinyinComparator and redraw. The
     * handler is created with the activity, so both run on the main thread and are safe to post
     * from the broadcast receiver and the network callbacks.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    confirmedList.clear();
                    confirmedList.addAll(friendsHelp.getConfirmedFriends());
                    Collections.sort(confirmedList, pinyinComparator);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    // 初始化拼音解析、排序器并注册消息广播
    private void initObjects() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        // Registering here means broadcasts are handled from creation onward. The first onResume
        // then finds the field set and skips a second registration.
        if (msgUpdateReceiver == null) {
            msgUpdateReceiver = new MsgUpdateReceiver(this);
            registerReceiver(msgUpdateReceiver, getMsgUpdateIntentFilter());
        }

    }

    private void initViews() {
        sortListView = (ListView) findViewById(R.id.contact_lv);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        contactView = (FrameLayout) findViewById(R.id.im_contact_fl);
        sideBar.setTextView(dialog);
        // The four header rows are added before setAdapter is called, which older Android versions
        // require for addHeaderView.
        addFixedButton();
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position+sortListView.getHeaderViewsCount());
                }

            }
        });
        sortListView.setOnItemClickListener(this);

        registerForContextMenu(sortListView);
        adapter = new SortAdapter(this, confirmedList);
        sortListView.setAdapter(adapter);

        // This replaces the listener that registerForContextMenu installed, so the list's menu
        // shows only this single delete item with id 0, and only on a friend's row.
        sortListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){

            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                // The menu info position counts header rows, and addFixedButton adds four of them.
                // So rows 0 to 3 get no menu, and row 4 is the first friend.
                if (((AdapterView.AdapterContextMenuInfo) contextMenuInfo).position >= sortListView.getHeaderViewsCount())
                    contextMenu.add(0, 0, 0, "删除");
            }
        });

        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        //根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString(), friendsHelp.getConfirmedFriends());
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * 添加特殊的item按钮
     */
    void addFixedButton() {
        addFriend = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.im_contact_item, null);
        ((ImageView) addFriend.findViewById(R.id.im_head_img)).setImageResource(R.drawable.im_add_friend);
        ((TextView) addFriend.findViewById(R.id.im_name_tv)).setText("新朋友");
        ((TextView) addFriend.findViewById(R.id.im_catalog_tv)).setVisibility(View.GONE);
        addFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ContactActivity.this, AddFriendActivity.class));
            }
        });
        sortListView.addHeaderView(addFriend);

        addService = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.im_contact_item,null);
        ((ImageView)addService.findViewById(R.id.im_head_img)).setImageResource(R.drawable.im_add_service);
        ((TextView)addService.findViewById(R.id.im_name_tv)).setText("服务号");
        ((TextView)addService.findViewById(R.id.im_catalog_tv)).setVisibility(View.GONE);
        addService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ContactActivity.this,AddServiceAccountActivity.class));
            }
        });
        sortListView.addHeaderView(addService);

        myClass = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.im_contact_item,null);
        ((ImageView)myClass.findViewById(R.id.im_head_img)).setImageResource(R.drawable.im_my_class);
        ((TextView)myClass.findViewById(R.id.im_name_tv)).setText("班级");
        ((TextView)myClass.findViewById(R.id.im_catalog_tv)).setVisibility(View.GONE);
        myClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ContactActivity.this, MyClassActivity.class));
            }
        });
        sortListView.addHeaderView(myClass);

        myGroup = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.im_contact_item,null);
        ((ImageView)myGroup.findViewById(R.id.im_head_img)).setImageResource(R.drawable.im_my_group);
        ((TextView)myGroup.findViewById(R.id.im_name_tv)).setText("群聊");
        ((TextView)myGroup.findViewById(R.id.im_catalog_tv)).setVisibility(View.GONE);
        myGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ContactActivity.this, AddGroupActivity.class));
            }
        });
        sortListView.addHeaderView(myGroup);
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr, List<Friendship> friendList) {
        // A name matches if it contains the input as typed, or if its getSelling form starts with
        // the input, ignoring case. For example, if getSelling returns "zhangsan", typing "ZH"
        // becomes "zh" and matches. Empty input passes every friend through FriendsHelp.filledData
        // instead. Either result is sorted and given to the adapter as a new list; confirmedList
        // is left unchanged.
        List<Friendship> filterDateList = new ArrayList<Friendship>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = FriendsHelp.getInstance(this).filledData(friendList);
        } else {
            filterDateList.clear();
            for (Friendship sortModel : friendList) {
                String name = sortModel.getFriendName();
                if (name.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(name).toLowerCase()
                        .startsWith(filterStr.toString().toLowerCase())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }

    /*IM信息改变广播接收者*/
    class MsgUpdateReceiver extends BroadcastReceiver {

        Context mContext;

        MsgUpdateReceiver(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any message-changed broadcast triggers a full reload and sort on the main thread,
            // not just a redraw.
            handler.obtainMessage(2).sendToTarget();
        }
    }

    /**
     * Built once and reused by every registration, with the single action
     * Constants.NOTIFY_MSG_CHANGED_ACTION.
     */
    private IntentFilter getMsgUpdateIntentFilter() {
        if (msgUpdateIntentFilter == null) {
            msgUpdateIntentFilter = new IntentFilter();
            msgUpdateIntentFilter.addAction(Constants.NOTIFY_MSG_CHANGED_ACTION);
        }
        return msgUpdateIntentFilter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        Intent intent = new Intent(ContactActivity.this, OtherPersonalData_OthersShow.class);
        // The clicked list position includes the header rows, so the header count is subtracted to
        // get the adapter index. The friend id is passed as a string by concatenating it with "".
        intent.putExtra("userId", ""+((Friendship) adapter.getItem(position - sortListView.getHeaderViewsCount())).getFriendId());
        startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        getMenuInflater().inflate(R.menu.im_msg_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is a list row that includes headers. Subtracting the header count gives
        // the index into confirmedList; the same friend object is handed to the listener so
        // success can remove exactly that entry. inBusy is entered before the request, and both
        // the error listener and the response listener call outBusy. Returning true marks the
        // selection as handled.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        inBusy();
        ImNet.deleFriend(confirmedList.get(position - sortListView.getHeaderViewsCount()).getId(), true,
                new DeleFriendListener(this, confirmedList.get(position - sortListView.getHeaderViewsCount())),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(getApplicationContext(), "删除好友失败，请重试!", Toast.LENGTH_SHORT).show();
                        outBusy();
                    }
                });
        return true;
    }

    /**
     * Receives the server's reply to a delete request and holds the friend being deleted.
     */
    private class DeleFriendListener extends ImuResponse<SuperParser> {
        private Context context;

        Friendship friendship;

        private DeleFriendListener(Context context, Friendship friendship) {
            super(context);
            this.context = context;
            this.friendship = friendship;
        }

        @Override
        public void onImuResponseSuccess(SuperParser s) {
            NewsDB.getInstance(ContactActivity.this).deleteTargetMsg(1, friendship.getFriendId());
            friendsHelp.del(friendship);
            MessagesDB.getInstanceChat(context).deleMsgHistory(1, friendship.getFriendId());
            confirmedList.remove(friendship);
            outBusy();
            handler.obtainMessage(0).sendToTarget();
        }

        @Override
        public void onImuResponseFail(SuperParser superParser) {

        }

        @Override
        public void onResponseFinally() {

            outBusy();
        }
    }

    //判断是否要隐藏输入法
    public boolean isShouldHideInput(MotionEvent event) {
        View[] Views = {contactView};
        for (int i = 0; i < Views.length; i++) {
            if (Views[i] != null) {
                int[] leftTop = {0, 0};
                //获取布局当前在窗口中的位置
                Views[i].getLocationInWindow(leftTop);
                int left = leftTop[0];
                int top = leftTop[1];
                int bottom = top + Views[i].getHeight();
                int right = left + Views[i].getWidth();
                if (event.getX() > left && event.getX() < right
                        && event.getY() > top && event.getY() < bottom) {
                    // 点击落在该布局内，需要隐藏键盘
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isDispatchTouchEvent = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            //判断输入法是否隐藏
            if (isShouldHideInput(ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // There may be no focused view. The keyboard is hidden through the focused view's
                // window token, so nothing is done when it is missing.
                if (imm != null && v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            isDispatchTouchEvent = true;
        } else {
            isDispatchTouchEvent = onTouchEvent(ev);
        }
        return isDispatchTouchEvent;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
