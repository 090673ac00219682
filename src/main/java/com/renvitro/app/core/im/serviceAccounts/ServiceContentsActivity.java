/*
 * Shows one service account's message history as a list and keeps it current. onResume marks the
 * account's messages read, reloads the newest page from MessagesDB into msgList (the same list
 * object the ServiceContentsAdapter renders), moves a tapped "more" entry to the top, and
 * registers a receiver for message-changed broadcasts; onPause unregisters it and marks read
 * again. Voice amplitude callbacks become decibel levels posted to a Handler that swaps the
 * recording indicator image. Touches inside the content frame hide the soft keyboard and emoji
 * panel, and the emoji callbacks edit the input field.
 */
package com.renvitro.app.core.im.serviceAccounts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.renvitro.app.core.activity.LoginActivity;
import com.renvitro.app.core.activity.other.ReturnFragmentActivity;
import com.renvitro.app.core.activity.setting.OtherPersonalData_OthersShow;
import com.renvitro.app.core.androidpn.model.Friendship;
import com.renvitro.app.core.androidpn.model.Msg;
import com.renvitro.app.core.androidpn.utils.FriendsHelp;
import com.renvitro.app.core.data.Constants;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.im.common.ChatControlerCallBack;
import com.renvitro.app.core.im.common.MsgManager;
import com.renvitro.app.core.im.db.MessagesDB;
import com.renvitro.app.core.im.db.MsgMarkDB;
import com.renvitro.app.core.im.db.NewsDB;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.renvitro.app.scut.R;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 服务号消息界面
 */
public class ServiceContentsActivity extends ReturnFragmentActivity implements ChatControlerCallBack, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    private FrameLayout serviceView;
    private ListView serviceContents;
    private ImageView voiceDialog;

    private EditText inputMessage;
    private Fragment emojicons;

    private long serviceID;
    private long myID;
    private String serviceName;
    private int serviceType;

    /**
     * Static, so it is shared by every instance. onCreate sets it true, and the first database
     * load clears it.
     */
    public static boolean isFirst;

    /**
     * Stays 0: every load clears msgList and reads the newest page again.
     */
    private int requestPage = 0;
    //点击“查看更多”时记录的条目位置，返回后将该条目移到最前
    public static int mTag = 0;

    /**
     * Built in onCreate around msgList itself, so changes made to msgList here show once
     * notifyDataSetChanged is called.
     */
    ServiceContentsAdapter contentsAdapter;

    //消息数据库
    private MessagesDB messagesDB;

    private BroadcastReceiver msgUpdateReceiver = null;
    private IntentFilter msgUpdateIntentFilter = null;
    /**
     * Shared with the adapter by reference; it must be changed in place (clear/addAll/add), never
     * reassigned, or the adapter would keep rendering the old list.
     */
    List<Msg> msgList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_service_contents);
        SetActionbarColor.setActionbar(this);

        initViews();
        // Reset on each creation so a position left from an earlier screen is not applied to this
        // account's list.
        mTag = 0;
        isFirst = true;

        if (getIntent() != null) {
            serviceID = getIntent().getLongExtra("friendId", -1);
            serviceType = getIntent().getIntExtra("chatType", -1);
            serviceName = getIntent().getStringExtra("friendName");
            myID = getIntent().getLongExtra("myId", -1);
        }
        //没有传入服务号ID，直接结束
        if (serviceID == -1) {
            // finish() only schedules closing, so the rest of onCreate below still runs with
            // serviceID of -1.
            this.finish();
        }

        //如果传过来是空，就从数据库中查
        if (serviceName == null || serviceName.equals("") || serviceName.equalsIgnoreCase("null")) {
            serviceName = FriendsHelp.getInstance(this).getNameById(serviceID);
        }
        setTitle(serviceName);

        contentsAdapter = new ServiceContentsAdapter(this, msgList);
        serviceContents.setAdapter(contentsAdapter);

    }

    /**
     * Redirects to login when not logged in or when the passed myId is set and differs from the
     * current IM id, opens the profile screen when the account is not a friend, and picks the
     * title as nickname, then friend name, then the numeric ID.
     */
    private void check() {
        if (!Service.getInstance().isLanding()) {
            this.startActivity(new Intent(this, LoginActivity.class));
        }
        if (myID != -1 && myID != Service.getInstance().getImId()) {
            this.startActivity(new Intent(this, LoginActivity.class));
        }
        if (!FriendsHelp.getInstance(this).isFriend(serviceID)) {
            Intent intent = new Intent(this, OtherPersonalData_OthersShow.class);
            intent.putExtra("userId", "" + serviceID);
            this.startActivity(intent);
        }
        // Unlike onCreate, this test for "null" is case-sensitive.
        if (serviceName == null || serviceName.equals("") || serviceName.equals("null")) {
            Friendship friendship = FriendsHelp.getInstance(this).getFriendship(serviceID);
            if (friendship != null) {
                //设置标题
                if (friendship.getNickName() != null && !friendship.getNickName().equals("")) {
                    setTitle(friendship.getNickName());
                } else if (friendship.getFriendName() != null && !friendship.getFriendName().equals("")) {
                    setTitle(friendship.getFriendName());
                } else {
                    setTitle(friendship.getFriendId() + "");
                }
            }
        } else {
            setTitle(serviceName);
        }
    }

    private void initViews() {
        serviceView = (FrameLayout) findViewById(R.id.im_service_fl);
        serviceContents = (ListView) findViewById(R.id.im_service_contents_lv);

        voiceDialog = (ImageView) findViewById(R.id.im_service_voice_dialog_iv);


        inputMessage = (EditText) findViewById(R.id.im_chat_input_et);

        emojicons = getSupportFragmentManager().findFragmentById(R.id.im_chat_emojicons);

        serviceContents.setDivider(null);

    }

    /**
     * Clears msgList in place and fills it with the loaded page, reversed on every load.
     */
    private List<Msg> initDataFromDB(long serviceID) {
        messagesDB = MessagesDB.getInstanceChat(this);
        msgList.clear();
        msgList.addAll(messagesDB.getServiceContentByID(serviceID, requestPage));
        // Reverses the order in which the database returned the page before display.
        Collections.reverse(msgList);
        if (isFirst) {
            isFirst = false;
        }
        return msgList;
    }

    //改为已读
    void mark() {
        List<String> ids = MessagesDB.getInstanceChat(this).getAllNoReadIds(serviceID);     // 查询该服务号所有未读消息的ID
        MsgMarkDB.getInstance(this).insertOrUpdate(ids, 3);
        MessagesDB.getInstanceChat(this).setAllReaded(serviceID);
        // Also clears the read flag in the news list for this account type and ID, then broadcasts
        // so other screens refresh their counts.
        NewsDB.getInstance(this).setReadedFlag(serviceType, serviceID);
        //广播数据变化
        MsgManager.getInstance().sendDateChangeBroadcast(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration at the end of onResume, so the receiver only runs while this
        // screen is in the foreground.
        this.unregisterReceiver(msgUpdateReceiver);
        if (serviceID != -1) {
            mark();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!FriendsHelp.getInstance(this).isFriend(serviceID)) {
        }
        mark();//置为已读
        // Mark first, then load, so the reloaded rows already carry the read state.
        initDataFromDB(serviceID);

        //如果有过跳到单个公众账号主页的动作
        if (mTag != 0 && msgList != null) {
            msgList.add(0, msgList.get(mTag));
            msgList.remove(mTag + 1);
        }

        if (contentsAdapter != null) {
            contentsAdapter.notifyDataSetChanged();
            // Cleared after use so the move happens only on the first resume after the "more" tap.
            mTag = 0;
        }

        // Created once and reused, since the same instance must be passed to both registerReceiver
        // and unregisterReceiver.
        if (msgUpdateReceiver == null) {
            msgUpdateReceiver = new MsgUpdateReceiver();
        }
        this.registerReceiver(msgUpdateReceiver, getMsgUpdateIntentFilter());
    }


    /**
     * 点击EditText以外的区域将会把软键盘隐藏掉
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked for hiding; other actions go to the window first and fall
        // back to onTouchEvent if it does not consume them.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v != null && isShouldHideInput(ev)) {// 点击EditText以外的区域
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) { // 隐藏软键盘
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                if (emojicons != null) {
                    // Hides the emoji fragment's view along with the keyboard.
                    emojicons.getView().setVisibility(8);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * 判断触摸点是否落在消息内容区域内
     */
    public boolean isShouldHideInput(MotionEvent event) {
        View[] views = {serviceView};
        for (int i = 0; i < views.length; i++) {
            if (views[i] != null) {
                int[] leftTop = {0, 0};     //获得控件在窗口中的位置
                views[i].getLocationInWindow(leftTop);
                int left = leftTop[0];
                int top = leftTop[1];
                int bottom = top + views[i].getHeight();
                int right = left + views[i].getWidth();
                //touch事件是否在几个view的内部
                if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                    return true; //需要隐藏软键盘
                }
            }
        }

        return false;
    }

    @Override
    public void onDataChange(Msg msg) {

    }

    /**
     * Built on first use and reused on every resume; it matches only
     * Constants.NOTIFY_MSG_CHANGED_ACTION.
     */
    private IntentFilter getMsgUpdateIntentFilter() {
        if (msgUpdateIntentFilter == null) {
            msgUpdateIntentFilter = new IntentFilter();
            msgUpdateIntentFilter.addAction(Constants.NOTIFY_MSG_CHANGED_ACTION);
        }
        return msgUpdateIntentFilter;
    }


    /**
     * Reads the message under "MSG" and a "count" extra (default -1). Skips messages already in
     * msgList, appends a single new message only when it came from this service account, and for
     * any other count reloads the page from the database. The adapter is refreshed in every case.
     */
    class MsgUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Msg msg = (Msg) intent.getSerializableExtra("MSG");
            int count = intent.getIntExtra("count", -1);
            if (msg != null && !msgList.contains(msg)) {
                if (count == 1) {
                    if (msg.getFromId() == serviceID) {
                        msgList.add(msg);
                    }
                } else {
                    initDataFromDB(serviceID);
                }
            }

            if (contentsAdapter != null) {
                contentsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Created on the thread that builds the activity, normally the main thread, so the voice
     * callbacks can reach the ImageView through it. what 1 shows the indicator at a level chosen
     * from arg1; what 2 hides it but keeps its layout space.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    int db = msg.arg1;
                    voiceDialog.setVisibility(View.VISIBLE);
                    // Thresholds are exclusive: 40 dB gives the third image, 41 gives the fourth,
                    // and anything at or below 10 gives the first.
                    if (db > 60) {
                        voiceDialog.setImageResource(R.drawable.im_chat_voice_dialog_5);
                    } else if (db > 40) {
                        voiceDialog.setImageResource(R.drawable.im_chat_voice_dialog_4);
                    } else if (db > 20) {
                        voiceDialog.setImageResource(R.drawable.im_chat_voice_dialog_3);
                    } else if (db > 10) {
                        voiceDialog.setImageResource(R.drawable.im_chat_voice_dialog_2);
                    } else {
                        voiceDialog.setImageResource(R.drawable.im_chat_voice_dialog_1);
                    }
                    break;
                case 2:
                    voiceDialog.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    public void onPressedVoiceButton(int maxAmplitude) {
        maxAmplitude = maxAmplitude / 600;
        int db = 0;
        if (maxAmplitude > 1) {
            db = (int) (20 * Math.log10(maxAmplitude));
        }
        Message message = handler.obtainMessage();
        message.what = 1;
        message.arg1 = db;
        message.sendToTarget();
    }

    @Override
    public void onReleasedVoiceButton() {
        Message message = handler.obtainMessage();
        message.what = 2;
        message.sendToTarget();
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(inputMessage);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(inputMessage, emojicon);
    }
}
