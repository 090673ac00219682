/*
 * Shows one group message in detail: the poster, the text, up to nine image thumbnails, praise and
 * comment counts, and a pull-to-refresh list of comments below a header view. onCreate reads the
 * intent extras and binds the views, builds the adapter over the shared comment list, starts the
 * first load and then wires the listeners. Each successful load copies the server result into the
 * long-lived data object and redraws the screen through updateUI. Praising, commenting, editing
 * and deleting each send a MateGroupRequest call, and on success either patch data in place or
 * reload it. One input bar with an emoji panel serves new comments, replies and edits, and
 * review() rebinds its send button to whichever target was chosen last.
 */
package com.renvitro.app.core.activity.mateGroups;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.gallery.LocalRequest;
import com.renvitro.app.core.activity.mateGroups.drafts.DraftsUtils;
import com.renvitro.app.core.activity.mateGroups.drafts.Msg;
import com.renvitro.app.core.activity.other.ReturnFragmentActivity;
import com.renvitro.app.core.activity.other.ReturnMenuItem;
import com.renvitro.app.core.activity.other.ViewPhotosDialog;
import com.renvitro.app.core.activity.setting.OtherPersonalData_OthersShow;
import com.renvitro.app.core.adapter.FluencyAdapter;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.im.chat.ChatActivity;
import com.renvitro.app.core.net.MateGroupRequest;
import com.renvitro.app.core.parser.MateGroupDynamicParser;
import com.renvitro.app.core.parser.MateGroupMsgDetailParser;
import com.renvitro.app.core.parser.SuperParser;
import com.renvitro.app.core.utils.DateFormatUtils;
import com.renvitro.app.core.utils.EmptyViewUtil;
import com.renvitro.app.core.utils.LinkifyUtil;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.core.volley.mediacache.MediaCacheUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 消息内容详情
 */
public class MessageDetail extends ReturnFragmentActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener , View.OnClickListener {

    /**
     * Three rows of three thumbnail slots. updateUI shows one, two or three rows depending on how
     * many image URLs the message has.
     */
    public LinearLayout msgImgLL1;
    public LinearLayout msgImgLL2;
    public LinearLayout msgImgLL3;
    /**
     * The nine thumbnail views in display order, filled in intVar. Slot i shows urls.get(i), and
     * the same index is passed to the photo viewer when a thumbnail is tapped.
     */
    List<MyNetworkImageView> msgImgs = new ArrayList<MyNetworkImageView>();
    private RelativeLayout msgDetailRl;
    private PullToRefreshListView reviewsListview;
    private ReviewAdapter adapter;
    private EmojiconTextView msgContent;
    private TextView groupMsgTime;
    private TextView reviewCount;
    private TextView praisedCount;
    private ImageButton groupReviewAdd;
    private EmojiconEditText reviewCt;
    private LinearLayout addReview;
    private Button send_rv;
    private TextView praisedUsrs;
    private LinearLayout groupReviewsLl;
    private LinearLayout header;
    private MyNetworkImageView avatar;
    private TextView usrName;
    private ImageButton review_iv;
    private ImageButton praisedIv;
    private LinearLayout rv;
    private LinearLayout pr;
    /**
     * Long-lived copy of the message detail. getData copies each response into it instead of
     * replacing it, because the adapter and the praise logic keep references to its lists.
     */
    private MateGroupMsgDetailParser data;
    /**
     * The current user's IM id and nickname. Together they build the User value that is searched
     * for in praiseUsers to decide whether this user has already praised the message.
     */
    private Long usr_id;
    private String user_name;
    private LinearLayout facaLl;
    /**
     * When true on the first successful load, updateUI opens the input bar at once. getData resets
     * it to false afterwards, so later refreshes don't reopen the bar.
     */
    private Boolean addRv;
    private Long msgId;
    private Long noticeId;
    /**
     * Target of the reply being composed: the comment id, its author's id and the author's
     * nickname. The title-bar handler saves them into a draft along with the text. All three are
     * cleared when a top-level comment is started.
     */
    private Long currentCommentId;
    private Long commentUsrId;
    private String currentUsr;
    /**
     * Image URLs of the message, split from the ';'-separated msgImgList.
     */
    private List<String> urls;
    private LinearLayout from;
    private TextView fromApp;
    /**
     * Praise type sent with both the add-praise and the delete-praise requests.
     */
    private static int PRAISE_TYPE = 1;
    /**
     * Tag values stored on praisedIv: 1 means the icon shows "not praised" and 0 means it shows
     * "praised". The praise click handler branches on this tag, not on the praise list.
     */
    private static int UN_PRAISED = 1; //未点赞
    private static int PRAISED = 0; //已点赞
    /**
     * Extras from the launching intent, forwarded to the activity opened from the "from" row.
     * courseId falls back to 0 when it can't be parsed.
     */
    private int courseId;
    private String sectionInfo;
    private String materialName;
    private String materialId;
    private String videoPointIdx;
    private String sectionId;

    /**
     * Context-menu item ids. Menu.NONE is 0, so these are 1 to 4, and onContextItemSelected
     * switches on them.
     */
    private static final int REVIEW = Menu.NONE + 1;
    private static final int DELETE = Menu.NONE + 2;
    private static final int EDIT = Menu.NONE + 3;
    private static final int COPY = Menu.NONE + 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detail);
        SetActionbarColor.setColor(this);
        // The title extra is read here and again when a draft is saved, so the launching intent is
        // expected to carry it.
        setTitle(getIntent().getExtras().getString("title"));
        addMenuItem(new ReturnMenuItem(this).show(1).setTitle("分享").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        }));
        // The order matters. intVar binds the header views and fills msgImgs, and initView then
        // configures them and attaches them to the list before getData can call updateUI on them.
        intVar();
        initView();
        getData();
        setListener();
    }

    private void share() {
        // Uses whatever data holds at the time of the tap. Before the first successful load, the
        // nickname, content and image list are still unset.
        Intent intent = new Intent(this, ShareToFriends.class);
        intent.putExtra("Bundle", new Bundle());
        intent.putExtra("msgType", 1);
        intent.putExtra("contentType", 1);
        intent.putExtra("title", data.msgUserNickname);
        intent.putExtra("contentText", data.msgUserNickname + "：" + data.msgContent);
        intent.putExtra("mediaUrl", data.msgImgList);
        startActivity(intent);
    }

    private void intVar() {
        // The user id and nickname come from the Service singleton once and are reused for every
        // praise check.
        usr_id = Service.getInstance().getImId();
        user_name = Service.getInstance().currentUserNickname;
        // The msgId extra is required and must be a Long.
        msgId = (Long) getIntent().getExtras().get("msgId");
        // The noticeId extra must be present. An empty string stands for "no notice" and becomes
        // null; any other value is cast to Long.
        noticeId = !(getIntent().getExtras().get("noticeId").equals("")) ? (Long) getIntent().getExtras().get("noticeId") : null;
        // The review extra is optional and defaults to false.
        addRv = getIntent().getExtras().containsKey("review") ? (Boolean) getIntent().getExtras().get("review") : false;
        // If courseId is missing or not a number, Integer.valueOf throws and courseId becomes 0.
        // The section and material strings are read after it, so they then stay null.
        try {
            courseId = Integer.valueOf(getIntent().getStringExtra("courseId"));
            sectionInfo = getIntent().getStringExtra("sectionInfo");
            materialName = getIntent().getStringExtra("materialName");
            materialId = getIntent().getStringExtra("materialId");
            videoPointIdx = getIntent().getStringExtra("videoPointIdx");
            sectionId = getIntent().getStringExtra("sectionId");
        } catch (Exception e) {
            courseId = 0;
        }
        currentCommentId = null;
        commentUsrId = null;
        currentUsr = "";
        msgDetailRl = (RelativeLayout) findViewById(R.id.msg_detail_rl);
        facaLl = (LinearLayout) findViewById(R.id.face_ll);
        reviewsListview = (PullToRefreshListView) findViewById(R.id.group_msg_reviews);
        // Only pulling down from the top is enabled. That pull calls getData through the listener
        // set in setListener.
        reviewsListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        addReview = (LinearLayout) findViewById(R.id.im_chat_controler_frame);
        groupReviewAdd = (ImageButton) findViewById(R.id.bg_group_review_add_face);
        reviewCt = (EmojiconEditText) findViewById(R.id.im_chat_input_et);
        send_rv = (Button) findViewById(R.id.send_rv);

        // The message header comes from a separate layout, inflated without a parent so that
        // initView can add it to the list as a non-selectable header row.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_group_msg_list, null);
        header = (LinearLayout) view.findViewById(R.id.msg_header);
        avatar = (MyNetworkImageView) view.findViewById(R.id.user_img);
        usrName = (TextView) view.findViewById(R.id.report_usr_name);
        msgContent = (EmojiconTextView) view.findViewById(R.id.group_msg_2);
        groupMsgTime = (TextView) view.findViewById(R.id.group_msg_time);
        reviewCount = (TextView) view.findViewById(R.id.group_msg_r);
        review_iv = (ImageButton) view.findViewById(R.id.group_msg_review_img);
        praisedIv = (ImageButton) view.findViewById(R.id.group_msg_p_img);
        praisedCount = (TextView) view.findViewById(R.id.group_msg_p);
        praisedUsrs = (TextView) view.findViewById(R.id.group_reviews_usrs);
        groupReviewsLl = (LinearLayout) view.findViewById(R.id.group_reviews_ll);

        from = (LinearLayout) view.findViewById(R.id.from);
        fromApp = (TextView) view.findViewById(R.id.from_app);

        msgImgLL1 = (LinearLayout) view.findViewById(R.id.group_msg_img_ll1);
        msgImgLL2 = (LinearLayout) view.findViewById(R.id.group_msg_img_ll2);
        msgImgLL3 = (LinearLayout) view.findViewById(R.id.group_msg_img_ll3);
        // Added in the same order as the three rows: slots 0-2 sit in row 1, 3-5 in row 2 and 6-8
        // in row 3.
        msgImgs.add((MyNetworkImageView) view.findViewById(R.id.group_msg_img1));
        msgImgs.add((MyNetworkImageView) view.findViewById(R.id.group_msg_img2));
        msgImgs.add((MyNetworkImageView) view.findViewById(R.id.group_msg_img3));
        msgImgs.add((MyNetworkImageView) view.findViewById(R.id.group_msg_img4));
        msgImgs.add((MyNetworkImageView) view.findViewById(R.id.group_msg_img5));
        msgImgs.add((MyNetworkImageView) view.findViewById(R.id.group_msg_img6));
        msgImgs.add((MyNetworkImageView) view.findViewById(R.id.group_msg_img7));
        msgImgs.add((MyNetworkImageView) view.findViewById(R.id.group_msg_img8));
        msgImgs.add((MyNetworkImageView) view.findViewById(R.id.group_msg_img9));

        rv = (LinearLayout) view.findViewById(R.id.rv1);
        pr = (LinearLayout) view.findViewById(R.id.pr1);
        reviewsListview.getRefreshableView().setHeaderDividersEnabled(true);
        reviewsListview.getRefreshableView().setFooterDividersEnabled(false);
        urls = new ArrayList<String>();
        // Starts empty so that constructing the adapter and the list calls in updateUI have lists
        // to work on. getData fills it.
        data = new MateGroupMsgDetailParser();
        // Shows a loading placeholder in the list's empty view until the first response arrives.
        EmptyViewUtil.addEmptyView(this, reviewsListview, R.id.loading, "正在加载中...", null);
    }


    /**
     * Requests the message detail for msgId and noticeId. It is called on start, on
     * pull-to-refresh, from the retry placeholder, and after a comment is added or edited.
     */
    private void getData() {
        EmptyViewUtil.addEmptyView(this, reviewsListview, R.id.loading, "正在加载中...", null);
        MateGroupRequest.getMsgDetail(msgId, noticeId, true, new Response.Listener<MateGroupMsgDetailParser>() {
            @Override
            public void onResponse(MateGroupMsgDetailParser parser) {
                // On success the comment and praise lists are cleared and refilled rather than
                // reassigned, because the adapter keeps a reference to data.userComments.
                if (parser.isSucceed()) {
                    data.userComments.clear();
                    data.praiseUsers.clear();
                    urls.clear();
                    data.userComments.addAll(parser.userComments);
                    data.praiseUsers.addAll(parser.praiseUsers);
                    data.msgContent = parser.msgContent;
                    data.msgImgList = parser.msgImgList;
                    data.msgTime = parser.msgTime;
                    data.msgUserAvatar = parser.msgUserAvatar;
                    data.msgUserId = parser.msgUserId;
                    data.msgUserNickname = parser.msgUserNickname;
                    data.msgFromType = parser.msgFromType;
                    data.msgActionName = parser.msgActionName;
                    data.msgExtra = parser.msgExtra;
                    data.msgFromId = parser.msgFromId;
                    data.msgFromName = parser.msgFromName;
                    // Derives the display time string and the praise-user text from the fields
                    // just copied; updateUI reads both.
                    data.setReportTimeString();
                    data.setPraiseUsers(MessageDetail.this);
                    // A null or empty image list leaves urls empty. A value such as "a;b" gives
                    // two URLs.
                    if (parser.msgImgList != null && !parser.msgImgList.equals("")) {
                        urls.addAll(Arrays.asList(parser.msgImgList.split(";")));
                    }
                    EmptyViewUtil.removeEmptyView(reviewsListview);
                    // updateUI runs while addRv still holds the intent's value, so only the first
                    // successful load can open the input bar.
                    updateUI();
                    addRv = false;
                } else {
                    // A response that isn't a success replaces the empty view with a tap-to-retry
                    // prompt that calls getData again.
                    EmptyViewUtil.changeEmptyView(reviewsListview, R.id.load_retry, "轻触屏幕重新加载", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getData();
                        }
                    });
                }
                // Ends the pull-to-refresh indicator on both success and failure.
                reviewsListview.onRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                EmptyViewUtil.changeEmptyView(reviewsListview, R.id.load_retry, "轻触屏幕重新加载", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getData();
                    }
                });
                reviewsListview.onRefreshComplete();
            }
        });
    }

    /**
     * Configures the thumbnail slots and attaches the header and the adapter. The header is added
     * only while at most one header row is present. The context-menu code assumes the first
     * comment sits at list position 2.
     */
    private void initView() {

        for (MyNetworkImageView msgImg : msgImgs) {
            msgImg.setDefaultImageResId(R.color.gray3);
            msgImg.setErrorImageResId(R.drawable.im_chat_image_error);
            msgImg.setOnClickListener(this);
        }

        // The adapter is given data.userComments itself, so later clear and addAll calls on that
        // list show up after notifyDataSetChanged.
        adapter = new ReviewAdapter(reviewsListview.getRefreshableView(), data.userComments);
        if (reviewsListview.getRefreshableView().getHeaderViewsCount() <= 1) {
            reviewsListview.getRefreshableView().addHeaderView(header, null, false);
        }
        reviewsListview.setAdapter(adapter);
    }

    /**
     * Redraws the header from data after a successful load: avatar, name, text, time, praise state
     * and names, the "from" row and the thumbnail grid. It then refreshes the comment rows.
     */
    private void updateUI() {
        // Either opens the input bar for a top-level comment on this message or hides it.
        if(addRv){
            review(msgId, null, null, null, 1);
        }else {
            addReview.setVisibility(View.GONE);
        }

        avatar.setIsAvatar(true);
        avatar.setShape(MyNetworkImageView.SHAPE_CIRCLE);
        avatar.setDefaultImageResId(R.drawable.im_avatar_default);
        avatar.setErrorImageResId(R.drawable.im_avatar_default);
        avatar.setQuality(MyNetworkImageView.QUALITY_THUMBNAIL);
        avatar.setIsAvatar(true);
        // A missing avatar path gives a null URL instead of a domain-prefixed one.
        avatar.setImageUrl(data.msgUserAvatar != null ? NetImg.addDomain(data.msgUserAvatar) : null, true);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MessageDetail.this, OtherPersonalData_OthersShow.class);
                intent.putExtra("userId", String.valueOf(data.msgUserId));
                startActivity(intent);
            }
        });
        usrName.setText(data.msgUserNickname);
        usrName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the poster's name opens a chat only when the poster is not the current
                // user.
                if (data.msgUserId != usr_id) {
                    Intent intent = new Intent();
                    intent.putExtra("friendId", data.msgUserId);
                    intent.putExtra("friendName", data.msgUserNickname);
                    intent.setClass(MessageDetail.this, ChatActivity.class);
                    startActivity(intent);
                }

            }
        });
        // Removes any line limit on the message text view so the full text shows.
        msgContent.setMaxLines(Integer.MAX_VALUE);
        if (data.msgContent != null && !data.msgContent.equals("")) {
            msgContent.setVisibility(View.VISIBLE);

            msgContent.setText(data.msgContent, TextView.BufferType.SPANNABLE);
            // 15 is Linkify.ALL: web addresses, e-mail addresses, phone numbers and map addresses
            // all become links. LinkifyUtil then adds its own web links.
            Linkify.addLinks(msgContent, 15);
            LinkifyUtil.addWebLink(this, msgContent);
        } else {
            msgContent.setVisibility(View.GONE);
        }
        groupMsgTime.setText(data.getReportTimeString());
        reviewCount.setText("评论(" + data.userComments.size() + ")");
        // The icon shows "not praised" unless the current user's User value is found in
        // praiseUsers. The tag records which state the icon shows.
        if (data.praiseUsers == null || data.praiseUsers.size() <= 0 ||
                !data.praiseUsers.contains(new MateGroupDynamicParser.Info.User(usr_id, user_name))) {
            praisedIv.setImageResource(R.drawable.bg_group_msg_praise);
            praisedIv.setTag(new Integer(UN_PRAISED));
        } else {
            praisedIv.setImageResource(R.drawable.praised);
            praisedIv.setTag(new Integer(PRAISED));
        }
        praisedCount.setText("赞(" + data.praiseUsers.size() + ")");
        praisedUsrs.setText(data.getPraiseUserString());
        praisedUsrs.setMovementMethod(LinkMovementMethod.getInstance());
        if (data.praiseUsers.size() > 0) {
            groupReviewsLl.setVisibility(View.VISIBLE);
        } else {
            groupReviewsLl.setVisibility(View.GONE);
        }
        // A null, empty or "1" source type hides the "from" row. Any other type shows the source
        // name and makes the row open that source.
        if (data.msgFromType == null || data.msgFromType.equals("") || data.msgFromType.equals("1")) {
            from.setVisibility(View.GONE);
        } else {
            from.setVisibility(View.VISIBLE);
            fromApp.setText(data.msgFromName);
            from.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resolves msgActionName to an implicit intent only if some activity can
                    // handle it.
                    Intent intent = getIntentIfAvailable(MessageDetail.this, data.msgActionName);
                    if (intent != null) {
                        intent.putExtra("id", data.msgFromId);
                        intent.putExtra("extra", data.msgExtra);
                        intent.putExtra("courseId", courseId + "");
                        intent.putExtra("userId", Service.getInstance().getImId());
                        // The session id is attached only when the resolved activity is in this
                        // app's own package, or in a package whose signature matches it. In that
                        // case the intent is also pinned to that package, so it can't resolve to
                        // another app.
                        ResolveInfo target = getPackageManager().resolveActivity(intent, 0);
                        if (target != null && target.activityInfo != null
                                && (target.activityInfo.packageName.equals(getPackageName())
                                || getPackageManager().checkSignatures(getPackageName(), target.activityInfo.packageName) == PackageManager.SIGNATURE_MATCH)) {
                            intent.setPackage(target.activityInfo.packageName);
                            intent.putExtra("sid", Service.getInstance().getSid());
                        }
                        intent.putExtra("pid", Service.getInstance().currentUserPID);
                        intent.putExtra("sectionInfo", sectionInfo);
                        intent.putExtra("materialName", materialName);
                        intent.putExtra("materialId", materialId);
                        intent.putExtra("videoPointIdx", videoPointIdx);
                        intent.putExtra("sectionId", sectionId);
                        startActivity(intent);
                    } else {
                        // When nothing handles the action, a "not installed" toast appears only if
                        // the message has no extra data; otherwise the tap does nothing.
                        if (data.msgExtra == null || data.msgExtra.equals("")) {
                            Toast.makeText(MessageDetail.this, "您未安装此应用", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }
        header.setVisibility(View.VISIBLE);

        // c is the number of visible thumbnail rows. With 2 URLs, c is 1: slots 0-1 show and slot
        // 2 hides. With 5 URLs, c is 2: slots 0-4 show and slot 5 hides. With 7 or more, c is 3
        // and at most nine images appear in the grid.
        int c = 0;
        if (urls == null || urls.size() == 0) {
            msgImgLL1.setVisibility(View.GONE);
            msgImgLL2.setVisibility(View.GONE);
            msgImgLL3.setVisibility(View.GONE);
        } else {
            if (urls.size() <= 3) {
                msgImgLL1.setVisibility(View.VISIBLE);
                msgImgLL2.setVisibility(View.GONE);
                msgImgLL3.setVisibility(View.GONE);
                c = 1;
            } else if (urls.size() <= 6) {
                msgImgLL1.setVisibility(View.VISIBLE);
                msgImgLL2.setVisibility(View.VISIBLE);
                msgImgLL3.setVisibility(View.GONE);
                c = 2;
            } else {
                msgImgLL1.setVisibility(View.VISIBLE);
                msgImgLL2.setVisibility(View.VISIBLE);
                msgImgLL3.setVisibility(View.VISIBLE);
                c = 3;
            }
        }
        // Only the 3*c slots in visible rows are set. Slots in hidden rows are left as they were.
        for (int i = 0; i < 3 * c; i++) {
            if (i < urls.size()) {
                msgImgs.get(i).setVisibility(View.VISIBLE);
                msgImgs.get(i).setImageUrl(urls.get(i), false);
            } else {
                msgImgs.get(i).setVisibility(View.GONE);
            }
        }


        // Redraws the comment rows from the refreshed data.userComments.
        adapter.notifyDataSetChanged();

    }

    /**
     * Returns a fresh intent for the action if at least one activity matches it under
     * MATCH_DEFAULT_ONLY, otherwise null.
     */
    public static Intent getIntentIfAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> resolveInfo =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo.size() > 0) {
            return intent;
        }
        return null;
    }

    /**
     * Wires the context menu, pull-to-refresh, switching between keyboard and emoji panel, praise
     * toggling, the comment button, and the title-bar handler that saves unsent text as a draft.
     */
    private void setListener() {
        // Long-pressing a list row opens the reply/copy/edit/delete menu built in
        // onCreateContextMenu.
        registerForContextMenu(reviewsListview.getRefreshableView());
        reviewsListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();
            }
        });
        // Touching the list moves focus off the input box. That fires the box's focus listener,
        // which hides the keyboard, input bar and emoji panel. Returning false leaves scrolling
        // and clicks to the list.
        reviewsListview.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                reviewsListview.requestFocus();
                return false;
            }
        });
        // The emoji button swaps between the emoji panel and the soft keyboard, so only one of
        // them is shown.
        groupReviewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (facaLl.getVisibility() == View.VISIBLE) {
                    facaLl.setVisibility(View.GONE);
                    showSoftInputFromWindow();
                } else {
                    hideSoftInputFromWindow();
                    facaLl.setVisibility(View.VISIBLE);
                }
                facaLl.invalidate();
            }
        });
        reviewCt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                facaLl.setVisibility(View.GONE);
                facaLl.invalidate();
            }
        });
        // Losing focus closes the keyboard, the input bar and the emoji panel. Gaining focus shows
        // the keyboard and keeps the emoji panel closed.
        reviewCt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    hideSoftInputFromWindow();
                    addReview.setVisibility(View.GONE);
                    addReview.invalidate();
                    facaLl.setVisibility(View.GONE);
                    facaLl.invalidate();
                } else {
                    showSoftInputFromWindow();
                    facaLl.setVisibility(View.GONE);
                    facaLl.invalidate();
                }
            }
        });
        // Praise toggle. The button is disabled until the request finishes, so a second tap can't
        // send a duplicate request, and each request path enables it again.
        pr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                praisedIv.startAnimation(AnimationUtils.loadAnimation(MessageDetail.this, R.anim.click_scale));
                pr.setEnabled(false);
                //原有状态之未点赞
                if (praisedIv.getTag().equals(new Integer(UN_PRAISED))) {
                    //实际原有状态点赞
                    if (data.praiseUsers.contains(new MateGroupDynamicParser.Info.User(usr_id, user_name))) {
                        // The icon said "not praised" but the list already contains this user, so
                        // no request is sent.
                        pr.setEnabled(true);
                        return;
                    } else {
                        // Adds a praise. On success the local list is updated through
                        // addPraiseUser, and the icon, tag, count and names are redrawn from that
                        // list, so the icon follows the list rather than the request.
                        MateGroupRequest.addPraise(msgId, PRAISE_TYPE, true, new Response.Listener<SuperParser>() {
                            @Override
                            public void onResponse(SuperParser superParser) {
                                if (superParser.isSucceed()) {
                                    MateGroupDynamicParser.Info.User user = new MateGroupDynamicParser.Info.User(usr_id, user_name);
                                    data.addPraiseUser(user, MessageDetail.this);
                                    reviewCount.setText("评论(" + data.userComments.size() + ")");
                                    if (data.praiseUsers != null && data.praiseUsers.size() > 0 && data.praiseUsers.contains(user)) {
                                        praisedIv.setImageResource(R.drawable.praised);
                                        praisedIv.setTag(new Integer(PRAISED));
                                    } else {
                                        praisedIv.setImageResource(R.drawable.bg_group_msg_praise);
                                        praisedIv.setTag(new Integer(UN_PRAISED));
                                    }
                                    praisedCount.setText("赞(" + data.praiseUsers.size() + ")");
                                    praisedUsrs.setText(data.getPraiseUserString());
                                    praisedUsrs.setMovementMethod(LinkMovementMethod.getInstance());
                                    if (data.praiseUsers.size() > 0) {
                                        groupReviewsLl.setVisibility(View.VISIBLE);
                                    } else {
                                        groupReviewsLl.setVisibility(View.GONE);
                                    }
                                }
                                // Enabled again whether or not the server reported success.
                                pr.setEnabled(true);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                pr.setEnabled(true);
                            }
                        });
                    }
                } else if (praisedIv.getTag().equals(new Integer(PRAISED))) { //图标为点赞状态
                    // Removes the praise. On success the same redraw runs after removePraiseUser.
                    MateGroupRequest.deletePraise(msgId, PRAISE_TYPE, true, new Response.Listener<SuperParser>() {
                        @Override
                        public void onResponse(SuperParser superParser) {
                            if (superParser.isSucceed()) {
                                MateGroupDynamicParser.Info.User user = new MateGroupDynamicParser.Info.User(usr_id, user_name);
                                data.removePraiseUser(user, MessageDetail.this);
                                reviewCount.setText("评论(" + data.userComments.size() + ")");
                                if (data.praiseUsers != null && data.praiseUsers.size() > 0 && data.praiseUsers.contains(user)) {
                                    praisedIv.setImageResource(R.drawable.praised);
                                    praisedIv.setTag(new Integer(PRAISED));
                                } else {
                                    praisedIv.setImageResource(R.drawable.bg_group_msg_praise);
                                    praisedIv.setTag(new Integer(UN_PRAISED));
                                }
                                praisedCount.setText("赞(" + data.praiseUsers.size() + ")");
                                praisedUsrs.setText(data.getPraiseUserString());
                                praisedUsrs.setMovementMethod(LinkMovementMethod.getInstance());
                                if (data.praiseUsers.size() > 0) {
                                    groupReviewsLl.setVisibility(View.VISIBLE);
                                } else {
                                    groupReviewsLl.setVisibility(View.GONE);
                                }
                            }
                            pr.setEnabled(true);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            pr.setEnabled(true);
                        }
                    });
                } else {
                    // The tag holds neither state value, so only a log line is written.
                    Log.v("TAG", "点赞图标tag设置错误");
                }
            }
        });
        // Comment button: closes the input bar if it is open. Otherwise it clears any reply target
        // and opens the bar for a top-level comment on the message.
        rv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                review_iv.startAnimation(AnimationUtils.loadAnimation(MessageDetail.this, R.anim.click_scale));
                if (addReview.getVisibility() == View.VISIBLE) {
                    addReview.setVisibility(View.GONE);
                    hideSoftInputFromWindow();
                    addReview.invalidate();
                } else {
                    currentCommentId = null;
                    commentUsrId = null;
                    currentUsr = "";
                    review(msgId, null, null, null, 1);
                }
            }
        });

        // titleLL is inherited from ReturnFragmentActivity. If the input bar is open with unsent
        // text, that text is stored in the drafts together with the message id, the reply target
        // and the page title before leaving.
        titleLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(addReview.getVisibility()==View.VISIBLE&&reviewCt.getText().toString()!=null&&!reviewCt.getText().toString().equals("")) {
                    Msg msg = new Msg(msgId, currentCommentId, reviewCt.getText().toString(), currentUsr, commentUsrId, getIntent().getExtras().getString("title"));
                    new DraftsUtils(MessageDetail.this).writeToDrafts(msg);
                    hideSoftInputFromWindow();
                    Toast.makeText(MessageDetail.this, "评论内容已存至草稿箱", Toast.LENGTH_LONG).show();
                }
                // The activity finishes whether or not a draft was saved.
                finish();
            }
        });
    }

    /**
     * View holder for one comment row. It is stored in the row's tag so recycled rows skip
     * findViewById.
     */
    static class Holder {
        public MyNetworkImageView reviewUsrImg;
        public TextView reviewUsrName1;
        public EmojiconTextView reviewContent;
        public TextView reviewTime;
        public TextView reviewRv;

    }

    /**
     * Lists the comments of data.userComments under the header. FluencyAdapter receives the list
     * view and supplies canLoadImage.
     */
    public class ReviewAdapter extends FluencyAdapter {

        private List<MateGroupMsgDetailParser.Reviews> reviews;

        public ReviewAdapter(AbsListView listView, List<MateGroupMsgDetailParser.Reviews> reviews) {
            super(listView);
            this.reviews = reviews;
        }

        /**
         * Every comment row reports itself as enabled, so each row can receive clicks and
         * long-presses.
         */
        public boolean areAllItemsEnabled() {
            return true;
        }

        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public int getCount() {
            return reviews.size();
        }

        @Override
        public Object getItem(int position) {
            return reviews.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so comment rows report ids of 0 or more. The
            // ListView's header wrapper reports -1 for header rows, which is what
            // onCreateContextMenu checks.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(MessageDetail.this).inflate(R.layout.activity_group_reviews, null);
                holder = new Holder();
                holder.reviewUsrImg = (MyNetworkImageView) convertView.findViewById(R.id.review_usr_img);
                holder.reviewContent = (EmojiconTextView) convertView.findViewById(R.id.review_content);
                holder.reviewRv = (TextView) convertView.findViewById(R.id.review_rv);
                holder.reviewTime = (TextView) convertView.findViewById(R.id.review_time);
                holder.reviewUsrName1 = (TextView) convertView.findViewById(R.id.review_usr_name1);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Reads data.userComments directly, which is the same list passed to the constructor.
            final MateGroupMsgDetailParser.Reviews reviews = data.userComments.get(position);
            holder.reviewUsrImg.setIsAvatar(true);
            holder.reviewUsrImg.setShape(MyNetworkImageView.SHAPE_CIRCLE);
            holder.reviewUsrImg.setDefaultImageResId(R.drawable.im_avatar_default);
            holder.reviewUsrImg.setErrorImageResId(R.drawable.im_avatar_default);
            holder.reviewUsrImg.setQuality(MyNetworkImageView.QUALITY_THUMBNAIL);
            holder.reviewUsrImg.setIsAvatar(true);
            // While canLoadImage() is false, the avatar is given an empty URL instead of the real
            // one.
            if (canLoadImage()) {
                holder.reviewUsrImg.setImageUrl(reviews.commentUserAvatar == null ? null : NetImg.addDomain(reviews.commentUserAvatar), true);
            } else {
                holder.reviewUsrImg.setImageUrl("", true);
            }
            holder.reviewUsrImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MessageDetail.this, OtherPersonalData_OthersShow.class);
                    intent.putExtra("userId", String.valueOf(reviews.commentUserId));
                    startActivity(intent);
                }
            });
            holder.reviewContent.setText(reviews.commentContent, TextView.BufferType.SPANNABLE);
            Linkify.addLinks(holder.reviewContent, 15);
            LinkifyUtil.addWebLink(MessageDetail.this, holder.reviewContent);
            // The name line comes from data.getReviewString and is made clickable by
            // LinkMovementMethod.
            holder.reviewUsrName1.setText(data.getReviewString(reviews, MessageDetail.this));
            holder.reviewUsrName1.setMovementMethod(LinkMovementMethod.getInstance());
            holder.reviewTime.setText(DateFormatUtils.getFormattedDate(reviews.commentTime));

            // Reply link on a row: closes an open input bar. Otherwise it records the comment as
            // the reply target and opens the bar with "回复 <nickname>:" as the hint.
            holder.reviewRv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (addReview.getVisibility() == View.VISIBLE) {
                        addReview.setVisibility(View.GONE);
                        hideSoftInputFromWindow();
                        addReview.invalidate();
                    } else {
                        currentCommentId = reviews.commentId;
                        commentUsrId = reviews.commentUserId;
                        currentUsr = reviews.commentUserNickname;
                        review(msgId, reviews.commentId, null, reviews.commentUserNickname, 1);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * mode：编辑模式或者回复模式，1-回复，3-修改
     * commentId:被回复的id
     */
    public void review(final Long msgId, final Long commentId, String content, String hint, final int mode) {
        // Opens the input bar with the keyboard and focus, sets the hint and starting text, then
        // rebinds the send button. Each call replaces the previous listener, so the last call
        // decides the mode and the target comment. In mode 1, a null commentId sends the comment
        // to the message itself.
        addReview.setVisibility(View.VISIBLE);
        showSoftInputFromWindow();
        reviewCt.requestFocus();
        addReview.invalidate();
        // A hint names the person being replied to. Without one, the generic prompt is shown.
        if (hint != null) {
            reviewCt.setHint("回复 " + hint + ":");
        } else {
            reviewCt.setHint("我有话说...");
        }
        // Edit mode passes the existing text in; every other call starts with an empty box.
        if (content != null) {
            reviewCt.setText(content);
        } else {
            reviewCt.setText("");
        }
        send_rv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInputFromWindow();
                // Empty or whitespace-only text is refused with a toast. The pattern matches a
                // string made only of whitespace, such as "  ".
                if (reviewCt.getText().toString().equals("") || reviewCt.getText().toString().matches("^\\s*?$")) {
                    Toast.makeText(MessageDetail.this, "评论内容不能为空", Toast.LENGTH_LONG).show();
                    send_rv.setEnabled(true);
                    return;
                }
                reviewsListview.requestFocus();
                String content = reviewCt.getText().toString();
                // Mode 1 posts a new comment or reply and reloads on success. Mode 3 edits
                // commentId and reloads on success. Any other mode sends nothing.
                if (mode == 1) {//评论
                    MateGroupRequest.addMsgReview(msgId, commentId, content, true, new Response.Listener<SuperParser>() {
                        @Override
                        public void onResponse(SuperParser superParser) {
                            Toast.makeText(MessageDetail.this, superParser.getInfo(), Toast.LENGTH_LONG).show();
                            if (superParser.isSucceed()) {
                                // Cleared so the reload doesn't reopen the input bar.
                                addRv = false;
                                getData();
                            }
                            send_rv.setEnabled(true);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Toast.makeText(MessageDetail.this, R.string.refresh_fail, Toast.LENGTH_LONG).show();
                            send_rv.setEnabled(true);
                        }
                    });
                } else if (mode == 3) {//编辑评论
                    // The edit sends the text read again from the box, which at this point equals
                    // content.
                    MateGroupRequest.editReview(commentId, reviewCt.getText().toString(), true, new Response.Listener<SuperParser>() {
                        @Override
                        public void onResponse(SuperParser superParser) {
                            Toast.makeText(MessageDetail.this, superParser.getInfo(), Toast.LENGTH_LONG).show();
                            if(superParser.isSucceed()){
                                getData();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Toast.makeText(MessageDetail.this, R.string.refresh_fail, Toast.LENGTH_LONG).show();
                            volleyError.printStackTrace();
                        }
                    });
                }
            }
        });
    }

    /**
     * Asks for confirmation, then deletes the comment on the server. On success, the comment is
     * removed from the local list by matching Reviews.equals against a Reviews built from the id,
     * and the count and rows are redrawn without a reload.
     */
    public void delete(final Long commentId) {
        new AlertDialog.Builder(this).setMessage("确定删除？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MateGroupRequest.deleteReview(commentId, true, new Response.Listener<SuperParser>() {
                            @Override
                            public void onResponse(SuperParser superParser) {
                                Toast.makeText(MessageDetail.this, superParser.getInfo(), Toast.LENGTH_LONG).show();
                                if (superParser.isSucceed()) {
                                    data.userComments.remove(new MateGroupMsgDetailParser.Reviews(commentId));
                                    reviewCount.setText("评论(" + data.userComments.size() + ")");
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                Toast.makeText(MessageDetail.this, R.string.refresh_fail, Toast.LENGTH_LONG).show();
                                volleyError.printStackTrace();
                            }
                        });
                    }
                })
                .setNegativeButton("取消", null)
                .show();

    }

    /**
     * pos is the raw list position from the context menu. Subtracting 2 skips the two header rows
     * to reach the comment's index, so position 2 is the first comment.
     */
    public void edit(final Long commentId, int pos) {
        String content = data.userComments.get(pos - 2).commentContent;
        review(msgId, commentId, content, null, 3);
    }

    /**
     * Puts the text on the clipboard through the framework's ClipboardManager and confirms with a
     * toast.
     */
    public void copy(String content) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cmb.setText(content);
        Toast.makeText(MessageDetail.this, "内容已经复制到剪贴板", Toast.LENGTH_LONG).show();
    }

    /**
     * The emoji panel callbacks edit the same input box that the keyboard types into.
     */
    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(reviewCt);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(reviewCt, emojicon);
    }

    /**
     * A thumbnail tap opens the photo viewer over all URLs of the message, starting at the tapped
     * slot. Slot i shows urls.get(i), so the index lines up with the URL list.
     */
    @Override
    public void onClick(View view) {
        if (msgImgs.contains(view)) {
            new ViewPhotosDialog(this, urls, msgImgs.indexOf(view), LocalRequest.getInstance(), MediaCacheUtil.getInstance(this), false).show();
        }

    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // Header rows report negative ids, so long-pressing them shows no menu.
        if (((AdapterView.AdapterContextMenuInfo) menuInfo).id < 0) {
            return;
        }
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, REVIEW, 0, "回复");
        menu.add(0, COPY, 0, "复制");
        menu.add(0, EDIT, 0, "编辑");
        menu.add(0, DELETE, 0, "删除");

    }

    /**
     * menuInfo.position counts the two header rows, so each case reads data.userComments at
     * position - 2. For example, position 3 is the second comment.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case REVIEW:
                // Reply targets the pressed comment and names its author in the hint.
                review(msgId, data.userComments.get(menuInfo.position - 2).commentId, null, data.userComments.get(menuInfo.position - 2).commentUserNickname, 1);
                break;
            case COPY:
                copy(data.userComments.get(menuInfo.position - 2).commentContent);
                break;
            case EDIT:
                edit(data.userComments.get(menuInfo.position - 2).commentId, menuInfo.position);
                break;
            case DELETE:
                delete(data.userComments.get(menuInfo.position - 2).commentId);
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Handled items also fall through to the superclass, and its result is returned.
        return super.onContextItemSelected(item);
    }


    /**
     * Shows a confirmation dialog that reloads the detail when the user chooses retry.
     */
    private void retry() {
        new AlertDialog.Builder(this).setMessage("是否重新获取数据")
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getData();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Hides the keyboard using the input box's window token.
     */
    public void hideSoftInputFromWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(reviewCt.getWindowToken(), 0);
    }

    /**
     * Asks the input method to show the keyboard for the comment box.
     */
    public void showSoftInputFromWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 2 is InputMethodManager.SHOW_FORCED.
        imm.showSoftInput(reviewCt, 2);
    }

}
