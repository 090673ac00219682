/*
 * Runs the chat screen for one conversation, either with a friend (chatType 1) or a group
 * (chatType 7). It loads the newest page of messages from the local database and reverses it into
 * oldest-first order in allMsgs. An inner adapter draws the rows through ViewFactory. Scrolling to
 * the top header loads older pages through the handler and keeps the scroll position steady.
 * filledData rebuilds the image address list and the voice index from allMsgs. Broadcast
 * receivers, registered in onResume and removed in onPause, merge incoming messages, close the
 * screen when the contact or group is gone, and chain playback of unheard voice messages.
 */
package com.renvitro.app.core.im.chat;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renvitro.app.core.activity.LoginActivity;
import com.renvitro.app.core.activity.other.ReturnFragmentActivity;
import com.renvitro.app.core.activity.other.ReturnMenuItem;
import com.renvitro.app.core.activity.setting.OtherPersonalData_OthersShow;
import com.renvitro.app.core.adapter.FluencyAdapter;
import com.renvitro.app.core.androidpn.model.Friendship;
import com.renvitro.app.core.androidpn.model.Group;
import com.renvitro.app.core.androidpn.model.Msg;
import com.renvitro.app.core.androidpn.model.MsgJson;
import com.renvitro.app.core.androidpn.utils.FriendsHelp;
import com.renvitro.app.core.androidpn.utils.GroupsHelp;
import com.renvitro.app.core.androidpn.utils.TimeUtil;
import com.renvitro.app.core.androidpn.utils.VoiceChatUtil;
import com.renvitro.app.core.data.Constants;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.im.common.ChatControlerCallBack;
import com.renvitro.app.core.im.common.MsgManager;
import com.renvitro.app.core.im.common.ResizeLayout;
import com.renvitro.app.core.im.contact.myGroups.GroupInfoActivity;
import com.renvitro.app.core.im.db.MessagesDB;
import com.renvitro.app.core.im.db.NewsDB;
import com.renvitro.app.core.utils.ImuJson;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.utils.xUtilsTool;
import com.renvitro.app.scut.R;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the callback target for the input controller (data changes and voice button amplitude),
 * the emoji picker and the list scroll events.
 */
public class ChatActivity extends ReturnFragmentActivity implements
        ChatControlerCallBack,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        AbsListView.OnScrollListener {
    public final static String TAG = ChatActivity.class.getName();

    private BroadcastReceiver msgUpdateReceiver = null;
    private BroadcastReceiver voiceStatusReceiver = null;
    private IntentFilter msgUpdateIntentFilter = null;
    private IntentFilter voiceStatusIntentFilter = null;

    /**
     * Intent extra keys, read in onCreate and written by SPReceiver; when CHAT_TYPE is absent,
     * onCreate falls back to 1 (one-to-one chat).
     */
    public static final String MY_ID = "myId";
    public static final String MY_NAME = "myName";
    public static final String FRIEND_ID = "friendId";
    public static final String FRIEND_NAME = "friendName";
    public static final String CHAT_TYPE = "chatType";

    public static final int ON_PRESSED_VOICE_BUTTON = 2;
    public static final int ON_RELEASED_VOICE_BUTTON = 3;
    /**
     * Emoji panel fragment. It is hidden when the text input gains focus, on a touch inside the
     * chat list, and on the first back press.
     */
    private Fragment biaoqingView;

    private int keyboardHeight = 0;//软键盘高度
    private int fullListviewHeight = 0;
    private int realListviewHeight = 0;
    private ChatAdapter viewAdapter;
    private ListView chatListView;
    private ImageView voiceDialog;
    private ResizeLayout rootView;
    private EditText inputMessage;
    private long friendId;// 好友id
    private int chatType;// 聊天类型
    private List<Msg> allMsgs;
    private String nickName;
    private long myID;
    private String myName;
    /**
     * Stays at -1 until the first onScroll call; a value of 0 seen when scrolling goes idle means
     * the header row is at the top, and that triggers refresh.
     */
    private int visibleLastIndex = -1;//记录第一个可见的item的索引
    private int visibleItemCount;
    /**
     * Number of older pages loaded so far; refresh increments it before handler case 4 queries the
     * database.
     */
    private int requestPage = 0;
    /**
     * Scroll anchor saved by refresh: the adapter position of the first visible row and its pixel
     * offset from the list top, used to restore the view after older rows are prepended.
     */
    int top, position;//记录位置
    /**
     * Derived from allMsgs by filledData: image URLs in list order, voice messages in list order,
     * and a map from each voice file's local path to its index in voiceMsgList.
     */
    private List<String> pictureAdresses;
    private Map<String, Integer> voiceMsgMap;
    private List<Msg> voiceMsgList;
    private ProgressBar loadingView;

    /**
     * Header row at the top of the list that holds the loading spinner shown while an older page
     * loads.
     */
    private LinearLayout moredataLL;


    /**
     * The order is required: check and initView must run before the header is added, because
     * initView creates moredataLL, and initRecentContact must come after initView, which creates
     * the lists it fills.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_message);
        SetActionbarColor.setColor(this);
        friendId = getIntent().getLongExtra(FRIEND_ID, -1);
        chatType = getIntent().getIntExtra(CHAT_TYPE, 1);
        nickName = getIntent().getStringExtra(FRIEND_NAME);
        myID = getIntent().getLongExtra(MY_ID, -1);
        myName = getIntent().getStringExtra(MY_NAME);
        check();
        initView();
        // The header is added before setAdapter so the list wraps the adapter with header support
        // from the start.
        chatListView.addHeaderView(moredataLL);
        viewAdapter = new ChatAdapter(this, chatListView);
        chatListView.setAdapter(viewAdapter);
        chatListView.setOnScrollListener(this);
        initRecentContact();
        // Moves the list toward the end on open so the newest messages are visible.
        chatListView.setSelectionFromTop(allMsgs.size() - 1, chatListView.getTop());
    }

    /**
     * Redirects to login when no session exists or when a supplied myId does not match the
     * session, and opens the contact's profile when a one-to-one partner is not a friend. In each
     * case the new screen is started on top without finishing this one. It then picks the title:
     * the passed name when present, otherwise for a friend the nickname, then the friend name,
     * then the id, and for a group the stored group name.
     */
    private void check() {
        if (!Service.getInstance().isLanding()) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        // A myId of -1 means the extra was not supplied, so the session comparison is skipped.
        if (myID != -1 && myID != Service.getInstance().getImId()) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        if (chatType == 1) {
            if (!FriendsHelp.getInstance(this).isFriend(friendId)) {
                Intent intent = new Intent(this, OtherPersonalData_OthersShow.class);
                intent.putExtra("userId", "" + friendId);
                startActivity(intent);
            }
            // Blank text and the literal text "null" both count as a missing name, so the title
            // falls back to the stored friendship data.
            if (nickName == null || nickName.equals("") || nickName.equals("null")) {
                Friendship friendship = FriendsHelp.getInstance(this).getFriendship(friendId);
                if (friendship != null) {
                    if (friendship.getNickName() != null && !friendship.getNickName().equals("")) {
                        setTitle(friendship.getNickName());
                    } else if (friendship.getFriendName() != null && !friendship.getFriendName().equals("")) {
                        setTitle(friendship.getFriendName());
                    } else {
                        setTitle(friendship.getFriendId() + "");
                    }
                }
            } else {
                setTitle(nickName);
            }
        }
        if (chatType == 7) {
            if (nickName == null || nickName.equals("") || nickName.equals("null")) {
                Group group = GroupsHelp.getInstance(this).getGroup(friendId);
                if (group != null) {
                    setTitle(group.getName());
                }
            } else {
                setTitle(nickName);
            }
        }
    }

    private void initView() {
        rootView = (ResizeLayout) findViewById(R.id.im_chat_root);
        rootView.setOnResizeListener(resizeListener);
        chatListView = (ListView) findViewById(R.id.im_chat_message_lv);
        voiceDialog = (ImageView) findViewById(R.id.im_chat_voice_dialog_iv);
        inputMessage = (EditText) findViewById(R.id.im_chat_input_et);

        //表情
        biaoqingView = getSupportFragmentManager()
                .findFragmentById(R.id.im_chat_controler_fl)
                .getFragmentManager()
                .findFragmentById(R.id.im_chat_emojicons);
        // The header is inflated without a parent and its spinner stays hidden until refresh shows
        // it.
        moredataLL = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.im_moredata, null);
        loadingView=(ProgressBar)moredataLL.findViewById(R.id.im_chat_loading);
        loadingView.setVisibility(View.GONE);
        chatListView.setDivider(null);


        inputMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    biaoqingView.getView().setVisibility(View.GONE);
                }
            }
        });
        // Group chats get a group-info button and every other type gets the friend-profile button.
        if (chatType == 7) {
            showGroupInfoBtn();
        } else {
            showFriendInfoBtn();
        }
        // Created here, not at declaration, so any code that touches these lists must run after
        // initView.
        allMsgs = new ArrayList<>();
        pictureAdresses = new ArrayList<>();
        voiceMsgMap = new HashMap<>();
        voiceMsgList = new ArrayList<>();
    }

    /**
     * Reloads allMsgs from scratch with the first page (arguments 0, 0) from the chat or
     * group-chat table, chosen by chatType. The page is reversed so the oldest message comes first
     * and the newest sits at the bottom of the list, and then the derived image and voice lists
     * are rebuilt. When friendId is -1 the list is left empty.
     */
    public void initRecentContact() {
        allMsgs.clear();
        if (friendId != -1) {
            switch (chatType) {
                case 1:
                    allMsgs.addAll(MessagesDB.getInstanceChat(this).getChatByID(
                            friendId, 0, 0));
                    break;
                case 7:
                    allMsgs.addAll(MessagesDB.getInstanceGroupChat(this).getChatByID(
                            friendId, 0, 0));
                    break;
                default:
                    allMsgs.addAll(MessagesDB.getInstanceChat(this).getChatByID(
                            friendId, 0, 0));
                    break;
            }
            Collections.reverse(allMsgs);
            filledData(allMsgs);
        }
    }

    /**
     * Clears the three derived collections and refills them in list order. Callers pass the whole
     * allMsgs so that voice indices match positions in voiceMsgList.
     */
    void filledData(List<Msg> msgList) {
        pictureAdresses.clear();
        voiceMsgMap.clear();
        voiceMsgList.clear();
        for (Msg msg : msgList) {
            filledData(msg);
        }
    }

    /**
     * Content type 2 (image) parses the JSON body and stores its media URL, adding the domain only
     * for messages not sent by the current user. Content type 5 (voice) appends the message and
     * maps its local file path to its new index; for example, the third voice message seen maps to
     * 2. Other content types add nothing.
     */
    void filledData(Msg msg) {
        switch (msg.getContentType()) {
            case 2:
                MsgJson msgJson = ImuJson.fromJson(msg.getContent(), MsgJson.class);
                String url = msgJson.getMediaUrl();
                if (msg.getFromId() != Service.imId) {
                    url = NetImg.addDomain(url);
                }
                pictureAdresses.add(url);
                break;
            case 5:
                File file = VoiceChatUtil.getInstance(this).getVoiceFileLocal(msg);
                voiceMsgList.add(msg);
                voiceMsgMap.put(file.getPath(), voiceMsgList.size() - 1);
                break;
        }
    }

    private void showGroupInfoBtn() {
        addMenuItem(new ReturnMenuItem(this).show(2).setIcon(R.drawable.im_group_info_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ChatActivity.this, GroupInfoActivity.class);
                        intent.putExtra("friendId", "" + friendId);
                        startActivity(intent);
                    }
                }));
    }

    private void showFriendInfoBtn() {
        addMenuItem(new ReturnMenuItem(this).show(2).setIcon(R.drawable.im_friend_info_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ChatActivity.this, OtherPersonalData_OthersShow.class);
                        intent.putExtra("userId", "" + friendId);
                        startActivity(intent);
                    }
                }));
    }

    /**
     * Marks the conversation read in the message table and in the news table only while the id
     * still belongs to a friend or a group. The data-change broadcast is sent for any id other
     * than -1.
     */
    private void setAllReaded() {
        if (friendId != -1) {
            if (FriendsHelp.getInstance(this).containFriend(friendId) || GroupsHelp.getInstance(this).contain(friendId)) {
                switch (chatType) {
                    case 1:
                        MessagesDB.getInstanceChat(this).setAllReaded(friendId);
                        break;
                    case 7:
                        MessagesDB.getInstanceGroupChat(this).setAllReaded(friendId);
                        break;
                    default:
                        MessagesDB.getInstanceChat(this).setAllReaded(friendId);
                        break;
                }
                NewsDB.getInstance(this).setReadedFlag(chatType, friendId);
            }
            MsgManager.getInstance().sendDateChangeBroadcast(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Receivers are removed before pausing so broadcasts are not handled while the screen is
        // in the background; onResume registers them again.
        unregisterReceiver();
        setAllReaded();
        VoiceChatUtil.getInstance(this).stopPlaying();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the id is no longer a friend or a joined group, the screen closes without a
        // transition animation; receivers are still registered so the next onPause has something
        // to remove.
        if (!FriendsHelp.getInstance(this).isFriend(friendId) && !GroupsHelp.getInstance(this).contain(friendId)) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            setAllReaded();
        }
        registerReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater();
        // Adds a single "copy text" item; any selection copies the text the row holder stored in
        // TextViewHolder.copyText.
        menu.add(0, 0, 0, "复制文字");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        copyText(TextViewHolder.copyText);
        // The shared static text is reset after copying so a later menu does not reuse it.
        TextViewHolder.copyText = "";
        return true;
    }

    private void copyText(String message) {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cm.setText(message);
    }

    /**
     * On ACTION_DOWN inside the chat list, it hides the soft keyboard and the emoji panel before
     * normal dispatch. Other actions take the same path as the default Activity dispatch: the
     * window first, then onTouchEvent if the window did not consume the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null && v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                if (biaoqingView != null) {
                    biaoqingView.getView().setVisibility(View.GONE);
                }
            }
            ret = super.dispatchTouchEvent(ev);
        } else {
            ret = getWindow().superDispatchTouchEvent(ev) ? true : onTouchEvent(ev);
        }
        return ret;
    }

    /**
     * Tests whether the touch falls strictly inside the chat list's bounds in window coordinates;
     * edge pixels do not count. For example, a list at top 200 with height 800 matches y values
     * from 201 to 999.
     */
    public boolean isShouldHideInput(MotionEvent event) {
        View[] chatViews = {chatListView};
        for (int i = 0; i < chatViews.length; i++) {
            if (chatViews[i] != null) {
                int[] pointLocation = {0, 0};
                chatViews[i].getLocationInWindow(pointLocation);
                int left = pointLocation[0];
                int top = pointLocation[1];
                int bottom = top + chatViews[i].getHeight();
                int right = left + chatViews[i].getWidth();
                if (event.getX() > left && event.getX() < right
                        && event.getY() > top && event.getY() < bottom) {
                    // 点击聊天列表时隐藏输入法
                    return true;
                }
            }
        }
        return false;
    }

    public Long getFriendId() {
        return friendId;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (visibleLastIndex == 0) {
                refresh();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        visibleLastIndex = firstVisibleItem;
    }

    /**
     * Saves the first visible row's position and top offset, shows the spinner, and queues handler
     * case 4, so the database query runs on a later pass of the message loop after the spinner
     * change.
     */
    private void refresh() {
        requestPage++;
        View v = chatListView.getChildAt(0);
        top = (v == null) ? 0 : v.getTop();
        position = chatListView.getFirstVisiblePosition();
        loadingView.setVisibility(View.VISIBLE);
        handler.obtainMessage(4).sendToTarget();
    }

    /**
     * Queues handler case 3, which scrolls to the first row after the header.
     */
    private void selectFirst() {
        handler.obtainMessage(3).sendToTarget();
    }

    /**
     * Returns the extra pixels to add to the saved offset so the row the user was looking at stays
     * put after older rows are inserted. It is called right after notifyDataSetChanged, so the
     * children are still the old views. When firstVisiblePos is 0, child 0 is the header, so child
     * 1 is the old first message row. If the message now at position is less than two minutes
     * newer than the one before it, its time label will no longer show, so the label's height and
     * margins are counted; the header's height and its spinner's margins are always added.
     * Example: a 40 px label with margins 5 and 5 and a gap of 1 minute adds 50 px.
     */
    private int getOffsetY(int firstVisiblePos, int position) {
        int y = 0;
        if(position>0){
            View firstVisibleView=null;
            if(firstVisiblePos==0){
                firstVisibleView=chatListView.getChildAt(1);
            }else{
                firstVisibleView=chatListView.getChildAt(0);
            }
            Msg msg=allMsgs.get(position);
            Msg previousMsg=allMsgs.get(position-1);
            long space=(msg.getGmtCreated().getTime()-previousMsg.getGmtCreated().getTime())/1000/60;
            if(space<2){
                View timeView=firstVisibleView.findViewById(R.id.im_chat_time);
                if(timeView!=null&&timeView.getVisibility()==View.VISIBLE){
                    LinearLayout.LayoutParams param=(LinearLayout.LayoutParams)timeView.getLayoutParams();
                    y+=timeView.getHeight()+param.topMargin+param.bottomMargin;
                }
            }
            if(moredataLL!=null) {
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) moredataLL.findViewById(R.id.im_chat_loading).getLayoutParams();
                y +=moredataLL.getHeight()+param.topMargin+param.bottomMargin;
            }
        }
        return y;
    }

    /**
     * Adapter over allMsgs, with one row per message and the header kept outside its indices.
     */
    private class ChatAdapter extends FluencyAdapter {
        private Context mContext;

        private ChatAdapter(Context context, ListView lv) {
            super(lv);
            mContext = context;
            // Pauses bitmap loading during flings and keeps it running during slow scrolls.
            lv.setOnScrollListener(new PauseOnScrollListener(xUtilsTool.getDefaultBitmapUtils(context), false, true));
        }

        @Override
        public int getCount() {
            return allMsgs.size();
        }

        @Override
        public Object getItem(int i) {
            return allMsgs.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * The view type is the message content type, so recycling relies on content types staying
         * within 0..7, the range allowed by getViewTypeCount.
         */
        @Override
        public int getItemViewType(int position) {
            return allMsgs.get(position).getContentType();
        }

        @Override
        public int getViewTypeCount() {
            return 8;
        }

        /**
         * The first message always shows a time label, and later rows show one only when at least
         * two whole minutes have passed since the previous message. The minutes are truncated:
         * gaps of 119 s and 1 s both count as 1 and show no label, while a 5-minute gap shows one.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            Msg msg = allMsgs.get(position);
            if (position < 1) {
                return ViewFactory.getInstance(mContext).setTime(TimeUtil.getDescriptionTime(msg.getGmtCreated())).setPictureAdresses(pictureAdresses).create(view, msg, canLoadImage());
            }
            long space = (msg.getGmtCreated().getTime() - allMsgs.get(position - 1).getGmtCreated().getTime()) / 1000 / 60;
            if (space < 2) {
                return ViewFactory.getInstance(mContext).setPictureAdresses(pictureAdresses).create(view, msg, canLoadImage());
            }
            return ViewFactory.getInstance(mContext).setTime(TimeUtil.getDescriptionTime(msg.getGmtCreated())).setPictureAdresses(pictureAdresses).create(view, msg, canLoadImage());
        }
    }

    /**
     * Only appends to allMsgs. It does not update the derived lists or notify the adapter, so the
     * caller must do both.
     */
    public void addMsg(Msg msg) {
        allMsgs.add(msg);
    }

    public void showSoftInputFromWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Shows the keyboard only while something has focus and the input method is active.
        if (getCurrentFocus() != null && imm.isActive() && inputMessage != null) {
            imm.showSoftInput(inputMessage, InputMethodManager.SHOW_FORCED);
        }
    }

    public void hideSoftInputFromWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(),
                    0);
        }
    }

    /**
     * Sizes the emoji panel to the stored keyboardHeight so that opening it takes the same space
     * as the keyboard did.
     */
    private void setbiaoqingViewHeight(int height) {
        ViewGroup.LayoutParams biaoqingParams = biaoqingView.getView().getLayoutParams();
        biaoqingParams.height = keyboardHeight;
        biaoqingView.getView().setLayoutParams(biaoqingParams);
    }

    /**
     * Runs on the thread that created the activity, which is the main thread. It handles what
     * codes 1 (show the voice level image for arg1), 2 (hide it), 3 (scroll to the first row after
     * the header) and 4 (load and prepend the next older page).
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    int voiceRspl = msg.arg1;
                    voiceDialog.setVisibility(View.VISIBLE);
                    // Maps the level to one of five images, using bounds that exclude the
                    // threshold: above 35 gives image 5, above 30 gives 4, above 20 gives 3, above
                    // 10 gives 2, and anything else gives 1. For example, 32 shows image 4.
                    if (voiceRspl > 35) {
                        voiceDialog.setBackgroundResource(R.drawable.im_chat_voice_dialog_5);
                        voiceDialog.setAlpha((float) 0.7);
                    } else if (voiceRspl > 30) {
                        voiceDialog.setBackgroundResource(R.drawable.im_chat_voice_dialog_4);
                        voiceDialog.setAlpha((float) 0.7);
                    } else if (voiceRspl > 20) {
                        voiceDialog.setBackgroundResource(R.drawable.im_chat_voice_dialog_3);
                        voiceDialog.setAlpha((float) 0.7);
                    } else if (voiceRspl > 10) {
                        voiceDialog.setBackgroundResource(R.drawable.im_chat_voice_dialog_2);
                        voiceDialog.setAlpha((float) 0.7);
                    } else {
                        voiceDialog.setBackgroundResource(R.drawable.im_chat_voice_dialog_1);
                        voiceDialog.setAlpha((float) 0.7);
                    }
                    break;
                case 2:
                    voiceDialog.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    // Records the offset of the first message row, which skips the headers, before
                    // jumping to it.
                    View v = chatListView.getChildAt(chatListView.getHeaderViewsCount());
                    top = (v == null) ? 0 : v.getTop();
                    chatListView.setSelectionAfterHeaderView();
                    break;
                case 4:
                    // Disables the list so touches cannot scroll it while the page is fetched and
                    // the position restored.
                    chatListView.setEnabled(false);
                    List<Msg> tempList = null;
                    switch (chatType) {
                        case 1:
                            // The third argument is allMsgs.size() - requestPage * 15. For
                            // example, 20 messages in memory with requestPage 1 gives 20 - 15 = 5.
                            tempList = MessagesDB.getInstanceChat(
                                    ChatActivity.this).getChatByID(friendId,
                                    requestPage,
                                    allMsgs.size() - requestPage * 15);
                            break;
                        case 7:
                            tempList = MessagesDB.getInstanceGroupChat(
                                    ChatActivity.this).getChatByID(friendId,
                                    requestPage,
                                    allMsgs.size() - requestPage * 15);
                            break;
                        default:
                            tempList = MessagesDB.getInstanceChat(
                                    ChatActivity.this).getChatByID(friendId,
                                    requestPage,
                                    allMsgs.size() - requestPage * 15);
                            break;
                    }
                    if (tempList != null) {
                        // The page is reversed into oldest-first order and put at the front.
                        // Derived data is rebuilt from the whole list so voice indices stay
                        // aligned after the shift.
                        Collections.reverse(tempList);
                        allMsgs.addAll(0, tempList);
                        filledData(allMsgs);
                        viewAdapter.notifyDataSetChanged();
                        // The old anchor row moves down by the number of inserted rows, plus the
                        // header count. For example, with anchor position 0, 15 new rows and 1
                        // header, it ends at 16 (allMsgs index 15). The offset adds getOffsetY for
                        // that message index.
                        chatListView.setSelectionFromTop(position + tempList.size() + chatListView.getHeaderViewsCount(), top + getOffsetY(visibleLastIndex, position + tempList.size()));
                    }
                    loadingView.setVisibility(View.GONE);
                    chatListView.setEnabled(true);
                    break;
            }
        }
    };

    /**
     * A zero old size is the first layout and is ignored. A shrinking height means the keyboard
     * opened: the difference becomes keyboardHeight (1800 to 1100 gives 700), the emoji panel is
     * resized to it, and the scroll to the last row is posted so it runs after the relayout.
     */
    private ResizeLayout.OnResizeListener resizeListener = new ResizeLayout.OnResizeListener() {
        @Override
        public void OnResize(int w, int h, int oldw, int oldh) {
            if (oldw == 0 || oldh == 0) {
            } else if (h < oldh) {//软键盘升起
                reCountListHeight();
                keyboardHeight = oldh - h;
                setbiaoqingViewHeight(keyboardHeight);
                chatListView.post(new Runnable() {
                    @Override
                    public void run() {
                        chatListView.smoothScrollToPositionFromTop(viewAdapter.getCount() - 1, 0);
                    }
                });
            } else {
                reCountListHeight();
            }
        }
    };

    private void reCountListHeight() {
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open emoji panel and only leaves the screen when the panel is
        // already hidden.
        if (biaoqingView.getView().getVisibility() == View.VISIBLE) {
            biaoqingView.getView().setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDataChange(Msg msg) {
        viewAdapter.notifyDataSetChanged();
    }

    /**
     * Turns a raw amplitude into a level: integer division by 600, then 20·log10 when the result
     * is above 1. For example, 60000 gives 100, which gives 40 and image 5; 1000 gives 1, so the
     * level stays 0 and image 1 shows.
     */
    @Override
    public void onPressedVoiceButton(int maxAmplitude) {
        int db = 0;
        int weight = 600;
        int base = 1;
        maxAmplitude = maxAmplitude / weight;
        if (maxAmplitude > base) {
            db = (int) (20 * Math.log10(maxAmplitude));
        }
        Message message = handler.obtainMessage();
        message.what = 1;
        message.arg1 = db;
        message.sendToTarget();//message放入主线程队列中
    }

    /**
     * Queues handler code 2 to hide the voice level image once recording ends.
     */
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

    /**
     * Receivers and filters are created once and reused, and both are registered on every onResume
     * to match the removal in onPause.
     */
    void registerReceiver() {
        if (msgUpdateReceiver == null) {
            msgUpdateReceiver = new MsgUpdateReceiver();
        }
        if (voiceStatusReceiver == null) {
            voiceStatusReceiver = new VoicePlayStatusReceiver();
        }
        registerReceiver(msgUpdateReceiver, getMsgUpdateIntentFilter());
        registerReceiver(voiceStatusReceiver, getVoiceStatusIntentFilter());
    }

    void unregisterReceiver() {
        if (msgUpdateReceiver != null) {
            unregisterReceiver(msgUpdateReceiver);
        }
        if (voiceStatusReceiver != null) {
            unregisterReceiver(voiceStatusReceiver);
        }
    }

    private IntentFilter getMsgUpdateIntentFilter() {
        if (msgUpdateIntentFilter == null) {
            msgUpdateIntentFilter = new IntentFilter();
            msgUpdateIntentFilter.addAction(Constants.NOTIFY_MSG_CHANGED_ACTION);
        }
        return msgUpdateIntentFilter;
    }

    private IntentFilter getVoiceStatusIntentFilter() {
        if (voiceStatusIntentFilter == null) {
            voiceStatusIntentFilter = new IntentFilter();
            voiceStatusIntentFilter.addAction(Constants.VOICE_STATUS_CHANGED_ACTION);
        }
        return voiceStatusIntentFilter;
    }

    /**
     * Static receiver that opens this screen on CHAT_SP_ACTION, copying the friend id, name and
     * myId extras. FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a non-activity
     * context. No chat type is passed, so onCreate uses its default.
     */
    public static class SPReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constants.CHAT_SP_ACTION)) {
                Intent chatIntent = new Intent(context, ChatActivity.class);
                chatIntent.putExtra(FRIEND_ID, intent.getLongExtra(FRIEND_ID, -1));
                chatIntent.putExtra(FRIEND_NAME, intent.getStringExtra(FRIEND_NAME));
                chatIntent.putExtra(MY_ID, intent.getStringExtra(MY_ID));
                chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(chatIntent);
            }
        }
    }

    /**
     * A single message (count 1) is routed by message type. Type 1 matches when it is from or to
     * this friend, and type 7 when its group is this one; either replaces an equal message in
     * place or appends it, then indexes its media. Type 5 closes the screen if the friend is gone,
     * and type 8 closes it if this user was removed from the group. Any other count reloads the
     * first page. The list is redrawn after every broadcast.
     */
    class MsgUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Msg msg = (Msg) intent.getSerializableExtra("MSG");
            int count = intent.getIntExtra("count", -1);
            if (msg != null) {
                if (count == 1) {
                    switch (msg.getMessageType()) {
                        case 1://chat
                            if (msg.getFromId() == getFriendId() || msg.getToId() == getFriendId()) {
                                // Equality comes from Msg.equals, so an updated copy of a message
                                // already on screen keeps its position and does not appear twice.
                                if (allMsgs.contains(msg)) {
                                    int index = allMsgs.indexOf(msg);
                                    allMsgs.remove(index);
                                    allMsgs.add(index, msg);
                                } else {
                                    allMsgs.add(msg);
                                }
                                filledData(msg);
                            }
                            break;
                        case 7://groupChat
                            if (msg.getGroupId() == getFriendId()) {
                                if (allMsgs.contains(msg)) {
                                    int index = allMsgs.indexOf(msg);
                                    allMsgs.remove(index);
                                    allMsgs.add(index, msg);
                                } else {
                                    allMsgs.add(msg);
                                }
                                filledData(msg);
                            }
                            break;
                        case 5:
                            if (!FriendsHelp.getInstance(ChatActivity.this).isFriend(friendId)) {
                                Toast.makeText(getApplicationContext(), "抱歉，对方已把你删除", Toast.LENGTH_LONG).show();
                                finish();
                            }
                            break;
                        case 8:
                            if (!GroupsHelp.getInstance(getApplicationContext()).contain(msg.getGroupId())) {
                                Toast.makeText(getApplicationContext(), "抱歉，你被移出该群", Toast.LENGTH_LONG).show();
                                finish();
                            }
                            break;
                    }
                } else {
                    initRecentContact();
                }
                // Scrolls to the bottom only when the broadcast message is now the last item, so
                // an update to an older message does not move the view.
                if (allMsgs.indexOf(msg) == allMsgs.size() - 1) {
                    chatListView.post(new Runnable() {
                        @Override
                        public void run() {
                            chatListView.setSelectionFromTop(viewAdapter.getCount() - 1, 0);
                        }
                    });
                }
            }
            viewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * When playback of a local voice file reports status 5, the matching message is marked
     * listened and saved. Playback then starts on the next later voice message that has not been
     * heard. Starting the next one returns before the redraw; otherwise the list is redrawn to
     * show the new listened state.
     */
    class VoicePlayStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String voiceurl = intent.getStringExtra("playedSource");
            int status = intent.getIntExtra("playStatus", -1);
            if (voiceurl != null && !voiceurl.equals("")) {
                if (status == 5) {
                    if (voiceMsgMap.containsKey(voiceurl)) {
                        int index = voiceMsgMap.get(voiceurl);
                        Msg msg = voiceMsgList.get(index);
                        if (msg != null && !msg.isListened()) {
                            msg.setListened(true);
                            MessagesDB.getInstance(
                                    ChatActivity.this, msg).saveMsg(msg);
                            // The search starts after the finished message so only later voice
                            // messages are chained.
                            index++;
                            // 自动播放下一条未听的语音
                            for (int i = index; i < voiceMsgList.size(); i++) {
                                msg = voiceMsgList.get(i);
                                if (!msg.isListened()) {
                                    VoiceChatUtil.getInstance(ChatActivity.this).startPlaying(VoiceChatUtil.getInstance(ChatActivity.this).getVoiceFileLocal(msg).getPath());
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            if (viewAdapter != null) {
                viewAdapter.notifyDataSetChanged();
            }
        }
    }

}
