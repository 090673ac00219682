/*
 * Composes a post for a group: text with emoji plus up to nine pictures, sent to a chosen or fixed
 * group. Init reads the launching intent (images or text shared from other apps, a saved draft, or
 * the in-app SHARE_ACTION) and fills the static picture list Bimp.drr, which the grid adapter, the
 * context menu, the camera result and the send path all read and change. Before sending, getInfo
 * checks the user's membership of groupId, and a non-member is offered a join. On send, MyTask
 * compresses and uploads each picture while updating a notification, then posts the message, and
 * writes it back to drafts on failure. Leaving through the title bar saves unsent content as a
 * draft, while the back key discards it.
 */
package com.renvitro.app.core.activity.mateGroups.multiplePics;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.gallery.AlbumSetActivity;
import com.renvitro.app.core.activity.gallery.LocalRequest;
import com.renvitro.app.core.activity.gallery.Request;
import com.renvitro.app.core.activity.mateGroups.drafts.DraftsInfo;
import com.renvitro.app.core.activity.mateGroups.drafts.DraftsUtils;
import com.renvitro.app.core.activity.mateGroups.drafts.Msg;
import com.renvitro.app.core.activity.other.ReturnFragmentActivity;
import com.renvitro.app.core.activity.other.ViewPhotosDialog;
import com.renvitro.app.core.adapter.SpinnerGroupListAdapter;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.data.Constants;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.net.MateGroupRequest;
import com.renvitro.app.core.parser.GroupsInfoParser;
import com.renvitro.app.core.parser.MateGroupDynamicParser;
import com.renvitro.app.core.parser.MateGroupParser;
import com.renvitro.app.core.parser.SuperParser;
import com.renvitro.app.core.utils.BitmapUtils;
import com.renvitro.app.core.utils.NotificationUtil;
import com.renvitro.app.core.utils.PreferencesHelper;
import com.renvitro.app.core.utils.imuuploadimage.UploadFile;
import com.renvitro.app.core.utils.imuuploadimage.UploadListener;
import com.renvitro.app.core.utils.setting.DefaultBitmap;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.core.volley.mediacache.MediaCacheUtil;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

public class MsgAddActivity_Before extends ReturnFragmentActivity implements
        EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        EmojiconGridFragment.OnEmojiconClickedListener {
    /**
     * Static, so one value is shared by every instance of this screen. Init resets it from the
     * "groupId" extra, and the draft, SHARE_ACTION, spinner selection and send click can each
     * replace it afterwards.
     */
    private static String groupId;
    private GridAdapter adapter;
    private TextView activity_selectimg_send;
    private GridView noScrollgridview;
    /**
     * Request code 0, passed by photo and matched in onActivityResult to add the captured file.
     */
    private static final int TAKE_PICTURE = 0x000000;
    private String path = "";// 存储拍照后的照片位置
    private MateGroupParser groupList;
    private SpinnerGroupListAdapter groupListAdapter;
    private RelativeLayout rl1;
    private TextView tv1;
    private Spinner s1;
    /**
     * Null means membership for groupId is not known yet, so the send click asks getInfo again
     * instead of sending.
     */
    private GroupsInfoParser infoParser;
    /**
     * Set only when launched with a "draft" extra; its key is passed back with the new content
     * when the title bar saves again.
     */
    private DraftsInfo info;
    private boolean isFromDrafts;
    private String groupName;
    private LocalRequest localRequest;
    private MediaCacheUtil.Cache cache;
    //表情部分
    private EmojiconEditText contentET;
    private LinearLayout emojiLl;
    private ImageButton ib;
    private ScrollView sv;
    //分享
    private String from, id, title, content, pks, extra, fromType;
    private ArrayList<String> imgList;
    //标签
    public static final String IMG_LIST = "imgList";
    public static final String SHARE_ACTION = Config.IMU_ACTION_PRE + ".mategroup.publish";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mategroups_selectimg);
        Init();
        setTitle("发表话题");
    }


    /**
     * Blocks the send button with a status label while group info for the current groupId is
     * fetched. Only a successful response stores the parser and group name. A failed response or
     * network error re-enables the button but leaves infoParser as it was, so a null value stays
     * null and the next send click queries again.
     */
    public void getInfo() {
        activity_selectimg_send.setText("正在验证身份");
        activity_selectimg_send.setEnabled(false);
        MateGroupRequest.getGroupInfo(groupId, true, new Response.Listener<GroupsInfoParser>() {
            @Override
            public void onResponse(GroupsInfoParser response) {
                if (response.isSucceed()) {
                    infoParser = response;
                    groupName = infoParser.xuanyouquanDetail.quanName;
                    activity_selectimg_send.setText("发表");
                    activity_selectimg_send.setEnabled(true);
                } else {
                    activity_selectimg_send.setText("发表");
                    activity_selectimg_send.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                activity_selectimg_send.setText("发表");
                activity_selectimg_send.setEnabled(true);
            }
        });
    }

    /**
     * Wires the screen and collects the starting pictures and text from the intent; the send
     * button must be looked up before getInfo, which changes its label.
     */
    public void Init() {
        localRequest = LocalRequest.getInstance();
        cache = MediaCacheUtil.Cache.getInstance();
        infoParser = null;
        isFromDrafts = false;
        activity_selectimg_send = (TextView) findViewById(R.id.mategroups_selectimg_send);
        groupId = getIntent().getExtras().containsKey("groupId") ? getIntent().getExtras().getString("groupId") : null;
        getInfo();
        emojiLl = (LinearLayout) findViewById(R.id.emoji);
        ib = (ImageButton) findViewById(R.id.add_emoji);
        sv = (ScrollView) findViewById(R.id.sv);
        contentET = (EmojiconEditText) findViewById(R.id.mategroups_selectimg_edit);
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        tv1 = (TextView) findViewById(R.id.tag);
        s1 = (Spinner) findViewById(R.id.spinner1);
        noScrollgridview = (GridView) findViewById(R.id.mategroups_noScrollgridview);
        // Enables the long-press menu built in onCreateContextMenu, which lets a picture be
        // removed.
        registerForContextMenu(noScrollgridview);
        // A transparent selector, so tapped tiles show no highlight.
        noScrollgridview.setSelector(new ColorDrawable(0));

        // Images shared by another app are read from the EXTRA_STREAM list first, then a single
        // EXTRA_STREAM, then ClipData; shared plain text fills the editor instead.
        if (getIntent().getAction() != null) {
            if (getIntent().getAction().equals(Intent.ACTION_SEND) || getIntent().getAction().equals(Intent.ACTION_SEND_MULTIPLE)) {
                String type = getIntent().getType();
                if (type.startsWith("image/")) {
                    ArrayList<Uri> multiImgList = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    if (multiImgList != null && multiImgList.size() > 0) {
                        int size = multiImgList.size();
                        // Caps the shared set at nine. For example, 12 shared images resolve only
                        // the first 9, and any that resolve inside the app's data directory are
                        // dropped, so fewer than 9 may be added.
                        size = size > 9 ? 9 : size;
                        for (int i = 0; i < size; i++) {
                            String imgPath = FileUtils.getPathFromUrl(this, multiImgList.get(i));
                            if (!isInAppDataDir(imgPath)) {
                                Bimp.drr.add(imgPath);
                            }
                        }
                    } else {
                        if (getIntent().getParcelableExtra(Intent.EXTRA_STREAM) != null) {
                            String imgPath = FileUtils.getPathFromUrl(this, (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
                            if (!isInAppDataDir(imgPath)) {
                                Bimp.drr.add(imgPath);
                            }
                        } else if (getIntent().getClipData() != null && getIntent().getClipData().getItemCount() > 0) {
                            int size = getIntent().getClipData().getItemCount();
                            size = size > 9 ? 9 : size;
                            for (int i = 0; i < size; i++) {

                                String imgPath = FileUtils.getPathFromUrl(this, (getIntent().getClipData().getItemAt(i).getUri()));
                                if (!isInAppDataDir(imgPath)) {
                                    Bimp.drr.add(imgPath);
                                }
                            }
                        }
                    }
                } else if (type.equals("text/plain")) {
                    contentET.setText(getIntent().getStringExtra(Intent.EXTRA_TEXT));
                }
                // A share from outside carries no group, so the spinner is filled from the server
                // and its selection supplies groupId.
                groupList = new MateGroupParser();
                groupListAdapter = new SpinnerGroupListAdapter(this, groupList);
                s1.setAdapter(groupListAdapter);
                getGroupList();
            }
        }
        // A draft stores its pictures as one semicolon-separated string. Each piece is appended to
        // Bimp.drr after any shared paths, with no cap or directory check, and the draft's group
        // overrides the intent's groupId.
        if (getIntent().hasExtra("draft")) {
            isFromDrafts = true;
            info = (DraftsInfo) getIntent().getSerializableExtra("draft");
            if (info.msg.imgList != null && !info.msg.imgList.equals("")) {
                String[] imgList = info.msg.imgList.split(";");
                for (String str : imgList) {
                    Bimp.drr.add(str);
                }
            }
            contentET.setText(info.msg.content);
            groupId = info.msg.quanId;
            groupName = info.msg.quanName;
        }

        // In-app share: the group arrives in "quanId" and the spinner stays hidden. getInfo runs a
        // second time because the call earlier in Init used the previous groupId.
        if (getIntent().getAction() != null && getIntent().getAction().equals(SHARE_ACTION)) {
            groupList = new MateGroupParser();
            groupListAdapter = new SpinnerGroupListAdapter(this, groupList);
            s1.setAdapter(groupListAdapter);
            s1.setVisibility(View.GONE);
            from = getIntent().getStringExtra("from");
            id = getIntent().getStringExtra("id");
            fromType = getIntent().getStringExtra("fromType");
            imgList = getIntent().getStringArrayListExtra("imgList");
            content = getIntent().getStringExtra("content");
            pks = getIntent().getStringExtra("actionName");
            extra = getIntent().getStringExtra("extra");
            title = getIntent().getStringExtra(Intent.EXTRA_SUBJECT);
            setTitle(title);
            contentET.setText(content);
            groupId=getIntent().getStringExtra("quanId");
            // A missing "imgList" counts as empty; otherwise at most 9 paths are taken, and
            // app-data paths are skipped just as for external shares.
            int size = imgList == null ? 0 : imgList.size();
            if (size > 0) {
                size = size > 9 ? 9 : size;
                for (int i = 0; i < size; i++) {
                    if (!isInAppDataDir(imgList.get(i))) {
                        Bimp.drr.add(imgList.get(i));
                    }
                }
            }
            getInfo();
        }
        // The adapter reads Bimp.drr live, so later additions show after a refresh. A tap on the
        // position equal to the list size is the trailing add tile and opens PicDialog; any other
        // tap opens the viewer at that index.
        adapter = new GridAdapter(this, localRequest, cache);
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (position == Bimp.drr.size()) {
                    new PicDialog(MsgAddActivity_Before.this).show();
                } else {
                    new ViewPhotosDialog(MsgAddActivity_Before.this, Bimp.drr, position
                            , LocalRequest.getInstance(), MediaCacheUtil.Cache.getInstance(), true).show();
                }
            }
        });
        // Send flow: confirm membership, resolve the group, validate, then hand the pictures to
        // MyTask.
        activity_selectimg_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Membership is still unknown, so this tap only re-queries; the user taps again
                // once the label returns.
                if (infoParser == null) {
                    getInfo();
                } else {
                    // Non-members are asked to join first. After a successful join the
                    // relationship field is set to 2 and performClick runs this handler again, so
                    // the post continues without another tap.
                    if (infoParser.isUnJoined()) {
                        new AlertDialog.Builder(MsgAddActivity_Before.this).setMessage("你不是该圈子成员，是否立即加入？")
                                .setPositiveButton("立即加入", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MateGroupRequest.joinGroup(groupId, true, new Response.Listener<SuperParser>() {
                                            @Override
                                            public void onResponse(SuperParser superParser) {
                                                Toast.makeText(MsgAddActivity_Before.this, superParser.getInfo(), Toast.LENGTH_LONG).show();
                                                if (superParser.isSucceed()) {
                                                    infoParser.userRelationshiop = 2;
                                                    activity_selectimg_send.performClick();
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError volleyError) {
                                                volleyError.printStackTrace();
                                                Toast.makeText(MsgAddActivity_Before.this, R.string.refresh_fail, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }).setNegativeButton("取消", null).show();

                    } else {
                        // A fixed groupId wins. Otherwise the spinner's selected group is used if
                        // the list has entries; if not, id stays null and check() rejects the
                        // send.
                        String id = null;
                        if (groupId == null) {
                            if (!groupList.quans.isEmpty()) {
                                id = String.valueOf(((MateGroupParser.Info) s1.getSelectedItem()).quanId);
                            }
                        } else {
                            id = groupId;
                        }
                        groupId = id;
                        // The button is disabled to block a second send. Msg takes its image list
                        // before Bimp.clear, and the paths are copied into temp because clearing
                        // empties the shared list that MyTask later reads.
                        if (check()) {
                            activity_selectimg_send.setEnabled(false);
                            Msg msg = new Msg(groupId, Bimp.getImgList(), contentET.getText().toString(), groupName);
                            ImageGridActivity.clearBitmap();
                            List<String> temp = new ArrayList<String>();
                            temp.addAll(Bimp.drr);
                            Bimp.clear();

                            // Builds a local copy of the new post as the activity result, with
                            // comment count 0 and msgId -1L because no server values exist yet.
                            MateGroupDynamicParser.Info info = new MateGroupDynamicParser.Info();
                            // The paths are joined between semicolons and the replaceFirst calls
                            // strip one from each end. For example, paths a and b give ";a;b;" and
                            // then "a;b"; no paths give ";", which becomes "".
                            StringBuilder imgListSb = new StringBuilder(";");
                            for (String str : temp) {
                                imgListSb.append(str).append(";");
                            }
                            info.msgImgList = imgListSb.toString()
                                    .replaceFirst(";$", "").replaceFirst("^;", "");
                            info.setImgList();
                            info.msgContent = contentET.getText().toString();
                            info.userAvatar = new PreferencesHelper(getApplicationContext(), "login_info")
                                    .getString("avatar", "");
                            info.userId = Long.parseLong(Service.getInstance().getCurrentLoginUserId());
                            info.userNickname = Service.getInstance().currentUserNickname;
                            info.msgCommentCount = 0;
                            info.msgTime = new Date();
                            info.msgId = -1L;
                            Intent intent = new Intent();
                            intent.putExtra("msg", info);
                            MsgAddActivity_Before.this.setResult(RESULT_OK, intent);
                            // Runs on a new cached pool rather than AsyncTask's default serial
                            // executor, with temp as the single parameter. The activity is not
                            // finished here; Listener finishes it once the post succeeds.
                            new MyTask(msg, getApplicationContext()).executeOnExecutor(Executors.newCachedThreadPool(), temp);
                            localRequest.stop();
                        }
                    }
                }
            }
        });

        // Touching the scroll area hides the keyboard and the emoji panel; returning false lets
        // the touch still scroll.
        sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInputFromWindow();
                emojiLl.setVisibility(View.GONE);
                emojiLl.invalidate();
                return false;
            }
        });
        // Same dismissal for touches on the picture grid; returning false keeps item clicks and
        // long presses working.
        noScrollgridview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInputFromWindow();
                emojiLl.setVisibility(View.GONE);
                emojiLl.invalidate();
                return false;
            }
        });
        // Tapping the editor closes the emoji panel so only the keyboard shows.
        contentET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentET.requestFocus();
                emojiLl.setVisibility(View.GONE);
                emojiLl.invalidate();
            }
        });
        // Toggles the emoji panel, hiding the keyboard first so the two never show together.
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emojiLl.getVisibility() == View.GONE) {
                    hideSoftInputFromWindow();
                    emojiLl.setVisibility(View.VISIBLE);
                    emojiLl.invalidate();
                } else {
                    emojiLl.setVisibility(View.GONE);
                    emojiLl.invalidate();
                }
            }
        });

        // Each selection, including the one the Spinner reports when its items first appear,
        // switches groupId and re-checks membership for that group.
        s1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                groupId = String.valueOf(((MateGroupParser.Info) s1.getSelectedItem()).quanId);
                getInfo();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The title bar saves before leaving: non-empty text or any picture is written as a draft,
        // reusing the draft key when editing one. The shared picture state, Bimp.max, FileUtils'
        // directory and the image loader are then reset, unlike the back key, which discards
        // without saving.
        titleLL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!contentET.getText().toString().equals("")
                        || !Bimp.drr.isEmpty()) {
                    Msg msg = new Msg(groupId, Bimp.getImgList(), contentET.getText().toString(), groupName);
                    if (isFromDrafts) {
                        new DraftsUtils(MsgAddActivity_Before.this).writeToDrafts(new DraftsInfo(info.key, msg));
                    } else {
                        new DraftsUtils(
                                MsgAddActivity_Before.this).writeToDrafts(
                                msg);
                    }
                    Toast.makeText(
                            MsgAddActivity_Before.this, "内容已存到草稿箱",
                            Toast.LENGTH_LONG).show();
                }
                finish();
                Bimp.drr.clear();
                Bimp.max = 0;
                System.gc();
                FileUtils.deleteDir();
                LocalRequest.getInstance().stop();
            }
        });
    }

    /**
     * 获得圈子列表
     */
    private void getGroupList() {
        // Shows a loading label and hides the spinner; clearing the label's listener means taps
        // during the request do nothing.
        rl1.setVisibility(View.VISIBLE);
        tv1.setVisibility(View.VISIBLE);
        tv1.setText("正在获取圈子列表");
        s1.setVisibility(View.GONE);
        tv1.setOnClickListener(null);
        MateGroupRequest.getGroupList(true, new Response.Listener<MateGroupParser>() {
            @Override
            public void onResponse(MateGroupParser mateGroupParser) {
                // Groups are copied into the same groupList object the adapter holds, so
                // notifyDataSetChanged is enough to show them.
                if (mateGroupParser.isSucceed()) {
                    s1.setVisibility(View.VISIBLE);
                    tv1.setText("分享至：");
                    groupList.quans.clear();
                    for (MateGroupParser.Info i : mateGroupParser.quans) {
                        groupList.quans.add(i);
                    }
                    groupListAdapter.notifyDataSetChanged();
                    // When the group is already fixed and found in the list, it is selected and
                    // the spinner locked; an index of -1 leaves the spinner free.
                    if (groupId != null) {
                        int index = mateGroupParser.indexOf(Long.parseLong(groupId));
                        if (index != -1) {
                            s1.setSelection(index);
                            s1.setEnabled(false);
                        }
                    }
                } else {
                    // Failure turns the label into a retry button that calls this method again.
                    tv1.setText("重新获取圈子列表");
                    tv1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getGroupList();
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                tv1.setText("重新获取圈子列表");
                tv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getGroupList();
                    }
                });
            }
        });
    }


    /**
     * Uses the editor's window token, since the keyboard belongs to that window.
     */
    public void hideSoftInputFromWindow() {
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(contentET.getWindowToken(), 0);
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing. With dataDir "/data/data/pkg",
     * "/data/data/pkg/files/a.jpg" is inside, but "/data/data/pkg2/a.jpg" is not, thanks to the
     * appended separator. A path that cannot be resolved counts as inside and is skipped; null
     * returns false, so callers add it.
     */
    private boolean isInAppDataDir(String filePath) {
        if (filePath == null) {
            return false;
        }
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Item id 1 is the remove entry. info.id comes from getItemId, which is the position, so
        // the picture at the long-pressed index is removed and the grid redrawn.
        switch (menuItem.getItemId()) {
            case 1:
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
                int id = (int) info.id;
                Bimp.drr.remove(id);
                adapter.notifyDataSetChanged();
                return super.onContextItemSelected(menuItem);

            default:
                return super.onContextItemSelected(menuItem);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The trailing add tile has an id equal to the list size, so it gets no menu; only picture
        // tiles offer removal.
        if (info.id != Bimp.drr.size()) {
            menu.add(0, 1, 0, "移除");
            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    /**
     * Forwards the emoji keyboard's backspace to the editor.
     */
    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(contentET);
    }

    /**
     * Inserts the chosen emoji into the editor.
     */
    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(contentET, emojicon);
    }

    public String getString(String s) {
        String path = null;
        if (s == null) {
            return "";
        }
        for (int i = s.length() - 1; i > 0; i--) {
            s.charAt(i);
        }
        return path;
    }

    /**
     * Shows one tile per path in Bimp.drr plus a trailing add tile. Thumbnails come from the media
     * cache or are queued on LocalRequest, and the handler redraws the grid when one arrives.
     */
    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int selectedPosition = -1;
        private boolean shape;
        private LocalRequest localRequest;
        private MediaCacheUtil.Cache cache;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context context, LocalRequest localRequest, MediaCacheUtil.Cache cache) {
            inflater = LayoutInflater.from(context);
            this.localRequest = localRequest;
            this.cache = cache;
        }

        /**
         * Posts message 1 through the handler, so notifyDataSetChanged runs on the main thread
         * that created this adapter.
         */
        public void update() {
            handler.sendEmptyMessage(1);
        }

        @Override
        public int getCount() {
            // One extra tile for adding. For example, 3 pictures give 4 tiles, with the add tile
            // at position 3.
            return (Bimp.drr.size() + 1);
        }

        @Override
        public Object getItem(int arg0) {
            return Bimp.drr.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The position doubles as the id, which onContextItemSelected uses as the index to
            // remove.
            return arg0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mategroups_item_published_grida, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The add tile is hidden at position 9, that is when nine pictures are present, which
            // keeps the limit of nine.
            if (position == Bimp.drr.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(MsgAddActivity_Before.this.getResources(), R.drawable.icon_addpic_unfocused));
                if (position == 9) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                // A cached bitmap is shown at once. Otherwise a placeholder is shown and a load
                // request is queued, and either outcome posts a redraw.
                final boolean hasBitmap = cache.hasBitmap(Bimp.drr.get(position));
                if (hasBitmap) {
                    holder.image.setImageBitmap(cache.getLocalBitmap(Bimp.drr.get(position)));
                } else {
                    holder.image.setImageBitmap(DefaultBitmap.getBitmap(DefaultBitmap.MESSAGE_DEFAULT));
                    localRequest.addRequest(new Request(cache, Bimp.drr.get(position), new Request.Response() {
                        @Override
                        public void success() {

                        }

                        @Override
                        public void fail() {

                        }

                        @Override
                        public void success(Bitmap bitmap) {
                            handler.sendEmptyMessage(1);
                        }

                        @Override
                        public void fail(Bitmap bitmap) {
                            // On failure the returned bitmap is stored under the path, so the next
                            // getView finds it in the cache and does not queue the path again.
                            cache.putMediaCache(Bimp.drr.get(position), bitmap, false);
                            handler.sendEmptyMessage(1);
                        }
                    }));
                }
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        /**
         * Message 1 redraws the grid through the activity's adapter field, 2 enables the send
         * button and 3 disables it.
         */
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                    case 2:
                        activity_selectimg_send.setEnabled(true);
                        break;
                    case 3:
                        activity_selectimg_send.setEnabled(false);
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * Disables sending, then a worker thread raises Bimp.max one step at a time until it
         * equals the list size, posting a redraw each step. With max 0 and 3 pictures, it posts
         * three step redraws, one final redraw, and then re-enables sending.
         */
        public void loading() {
            handler.sendEmptyMessage(3);
            new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        if (Bimp.max == Bimp.drr.size()) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            handler.sendEmptyMessage(2);
                            break;
                        } else {
                            Bimp.max += 1;
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * The photo file is named from the current time in milliseconds under
     * AVATAR_EXACTLY_SAVE_PATH, and its parent directory is created if missing. path is stored for
     * onActivityResult, and EXTRA_OUTPUT tells the camera to write there.
     */
    public void photo() {
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(Constants.AVATAR_EXACTLY_SAVE_PATH, String.valueOf(System.currentTimeMillis()) + ".jpg");
        File fileParent = file.getParentFile();
        if (!fileParent.exists()) {
            fileParent.mkdirs();
        }
        path = file.getPath();
        Uri imageUri = Uri.fromFile(file);

        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
                // A photo is added only if fewer than nine are present and the camera reported
                // success; otherwise the path is ignored. The grid shows it after onResume calls
                // adapter.update.
                if (Bimp.drr.size() < 9 && resultCode == RESULT_OK) {
                    Bimp.drr.add(path);
                }
                break;
        }
    }

    /**
     * Bottom dialog with three choices: take a photo, open the album browser, or cancel.
     */
    public class PicDialog extends Dialog {
        Context context;

        public PicDialog(Context context) {
            super(context, R.style.MyDialogWithAnim);
            this.context = context;
        }

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_photo);
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = 1.0f;
            lp.dimAmount = 0.5f;
            Button bt1 = (Button) findViewById(R.id.btn1);
            Button bt2 = (Button) findViewById(R.id.btn2);
            Button bt3 = (Button) findViewById(R.id.btn3);
            bt1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    photo();
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The album screen is started without a result request, so this activity
                    // receives no result from it.
                    Intent intent = new Intent(MsgAddActivity_Before.this,
                            AlbumSetActivity.class);
                    startActivity(intent);
                    dismiss();
                }
            });

            bt3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }


    /**
     * The back key discards the post without a draft: it clears the picture list, resets Bimp.max,
     * stops the loader and finishes, returning true so the default back handling does not also
     * run.
     */
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    Bimp.drr.clear();
                    Bimp.max = 0;
                    LocalRequest.getInstance().stop();
                    finish();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Refreshes the grid on return, so pictures added by the camera or the album screen appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        adapter.update();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Text is required even when pictures are attached. Whitespace-only text fails first, then a
     * null group; each failure shows its own toast and returns false.
     */
    private boolean check() {
        if (contentET.getText().toString().trim().equals("")) {
            Toast.makeText(this, "说点什么吧", Toast.LENGTH_LONG).show();
        } else {
            if (groupId == null) {
                Toast.makeText(this, "请选择要分享的圈子", Toast.LENGTH_LONG).show();
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Publishes in the background; its single parameter is the list of picture paths. The
     * constructor captures groupId and the trimmed text, so later changes to the static groupId do
     * not affect this post. intent is the notification's tap target, which opens the group.
     */
    private class MyTask extends AsyncTask<List<String>, String, Void> {
        ArrayList<String> resultUrl = new ArrayList<>();
        Msg msg;
        Context context;
        NotificationManager manager;
        String quanId;
        String text;
        Intent intent;

        public MyTask(Msg msg, Context context) {
            this.msg = msg;
            this.context = context;
            this.quanId = groupId;
            this.text = contentET.getText().toString().trim();
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            intent = new Intent(Config.IMU_ACTION_PRE + ".mategroup.enter");
            intent.putExtra("groupId", groupId);
            intent.putExtra("title", groupName);
        }

        @Override
        protected void onPreExecute() {

        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(List<String>... params) {
            try {
                // The five progress strings are title, text, progress number, sound flag and
                // vibrate flag, in the order onProgressUpdate parses them.
                publishProgress("发表主题:" + (title == null ? "" : title), "正在发表...", "-1", "false", "false");
                // First pass: each picture is compressed and saved to COMMIT_CACHE_PATH as
                // "<index>_<name>.JPEG.cache", and its size is recorded. For example, index 1 and
                // "/sd/DCIM/a.b.jpg" give "1_a.b"; the index keeps same-named files from different
                // folders apart.
                if (params[0] != null && !params[0].isEmpty()) {
                    long totalSize = 0;
                    float[] dataSizeArray = new float[params[0].size()];
                    for (int i = 0; i < params[0].size(); i++) {
                        String str = params[0].get(i);
                        Bitmap bm = null;
                        try {
                            // If compression throws, bm stays null and the next use of it throws,
                            // which sends control to the outer catch and its draft-saving path.
                            bm = BitmapUtils.compressBitmap(str, null, -1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        String newStr = i + "_" + str.substring(str.lastIndexOf("/") + 1, str.lastIndexOf("."));
                        FileUtils.saveBitmap(bm, new File(Constants.COMMIT_CACHE_PATH, newStr + ".JPEG.cache"));
                        if (!bm.isRecycled()) {
                            bm.recycle();
                        }
                        FileInputStream fis = new FileInputStream(Constants.COMMIT_CACHE_PATH + File.separator + newStr + ".JPEG.cache");
                        totalSize += fis.available();
                        dataSizeArray[i] = fis.available();
                        fis.close();
                    }
                    final long finalTotalSize = totalSize;
                    long currentTotalSize = 0;
                    for (int i = 0; i < params[0].size(); i++) {
                        // prePercent is the share of bytes already uploaded, and each callback
                        // adds the current file's part. With sizes 300 and 100 (total 400), the
                        // second file starts at 75, and currentProgress 50 gives (int)(75 +
                        // 100*50/400) = 87.
                        final float prePercent = (100f * currentTotalSize) / finalTotalSize;
                        currentTotalSize += dataSizeArray[i];
                        String newStr = i + "_" + params[0].get(i).substring(params[0].get(i).lastIndexOf("/") + 1, params[0].get(i).lastIndexOf("."));
                        UploadFile uploadFile = new UploadFile(Constants.COMMIT_CACHE_PATH + File.separator + newStr + ".JPEG.cache", "/webapp/images/xueyouquan/", "imuimage", new UploadListener() {
                            @Override
                            public void updateProgress(long currentProgress) {
                                int first = (int) (prePercent + 100f * currentProgress / finalTotalSize);
                                publishProgress("发表主题:" + (title == null ? "" : title), "正在发表...", String.valueOf(first), "false", "false");
                            }
                        });
                        String result = uploadFile.run();
                        if (result != null) {
                            resultUrl.add(result);
                        } else {
                            // A null upload result aborts the whole post through the catch below;
                            // URLs already uploaded are discarded.
                            throw new Exception(Constants.COMMIT_CACHE_PATH + File.separator + newStr + ".JPEG.cache" + " 上传失败");
                        }

                    }
                }
                // Joins the uploaded URLs with ";" and removes the trailing separator; with no
                // pictures the list is "".
                StringBuilder imgList = new StringBuilder("");
                if (!resultUrl.isEmpty()) {
                    for (String str : resultUrl) {
                        imgList.append(str).append(";");
                    }
                }
                if (imgList.length() != 0) {
                    imgList.deleteCharAt(imgList.length() - 1);
                }
                // addMessage answers asynchronously: success and server failure go to Listener,
                // network errors to the callback below, which also saves the draft.
                MateGroupRequest.addMessage(quanId, text, imgList.toString(),
                        id == null ? "" : id, fromType == null ? "1" : fromType, pks == null ? "" : pks, extra == null ? "" : extra,
                        from == null ? "" : from, true, new Listener(getApplicationContext()), new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                publishProgress("发表主题:" + (title == null ? "" : title), "无法获取信息，请检查网络设置", "-1", "false", "true");
                                new DraftsUtils(context).writeToDrafts(msg);
                                FileUtils.deleteDir();
                            }
                        }
                );
            } catch (Exception e) {
                publishProgress("发表主题" + (title == null ? "" : title), "发表失败", "-1", "false", "true");
                new DraftsUtils(context).writeToDrafts(msg);
                FileUtils.deleteDir();
                e.printStackTrace();
                LocalRequest.getInstance().stop();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // values[3] and values[4] are parsed as the sound and vibrate flags, and values[2]
            // must be an integer string.
            boolean sound = Boolean.parseBoolean(values[3]);
            boolean vibrate = Boolean.parseBoolean(values[4]);
            NotificationUtil.sendNotification(context, values[0], values[1], Integer.parseInt(values[2]), intent,sound,vibrate);
        }

        /**
         * Success finishes the compose screen, and a server failure saves the draft with the
         * server's message. Either way the temporary files are deleted and the loader stopped.
         */
        private class Listener extends ImuResponse<SuperParser> {

            public Listener(Context context) {
                super(context);
            }

            @Override
            public void onImuResponseSuccess(SuperParser response) {
                publishProgress("发表主题:" + (title == null ? "" : title), "发表成功", "-1", "false", "false");
                FileUtils.deleteDir();
                MsgAddActivity_Before.this.finish();
            }

            @Override
            public void onImuResponseFail(SuperParser response) {
                publishProgress("发表主题:" + (title == null ? "" : title), response.getInfo(), "-1", "false", "true");
                new DraftsUtils(MyTask.this.context).writeToDrafts(MyTask.this.msg);
                FileUtils.deleteDir();
            }

            @Override
            public void onResponseFinally() {
                LocalRequest.getInstance().stop();
            }
        }
    }
}
