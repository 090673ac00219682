/*
 * Composes and publishes a post to a group: text with emoji plus up to nine images. onCreate calls
 * initData, which gathers the starting content from a saved preference snapshot, a system share
 * intent, a draft, or the in-app share action, and merges the collected paths from Bimp.drr into
 * the static mDataList that backs the image grid. Sending first checks the user's membership
 * through getInfo and offers to join when needed. It then hands the image paths to MyTask, which
 * compresses, uploads and submits the post in the background and reports progress as
 * notifications. Leaving with unsent content stores it as a draft and as a preferences snapshot.
 */
package com.renvitro.app.core.activity.multiphotopicker.view;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.gallery.LocalRequest;
import com.renvitro.app.core.activity.mateGroups.drafts.DraftsInfo;
import com.renvitro.app.core.activity.mateGroups.drafts.DraftsUtils;
import com.renvitro.app.core.activity.mateGroups.drafts.Msg;
import com.renvitro.app.core.activity.mateGroups.multiplePics.Bimp;
import com.renvitro.app.core.activity.mateGroups.multiplePics.FileUtils;
import com.renvitro.app.core.activity.multiphotopicker.adapter.ImagePublishAdapter;
import com.renvitro.app.core.activity.multiphotopicker.model.ImageItem;
import com.renvitro.app.core.activity.other.ReturnFragmentActivity;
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
import com.renvitro.app.core.utils.SetActionbarColor;
import com.renvitro.app.core.utils.imuuploadimage.UploadFile;
import com.renvitro.app.core.utils.imuuploadimage.UploadListener;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.core.volley.mediacache.MediaCacheUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * This is an activity of sending message<br/>
 * Including sending text,expression or pictures<br/>
 */

public class MsgAddActivity extends ReturnFragmentActivity implements EmojiconsFragment.OnEmojiconBackspaceClickedListener, EmojiconGridFragment.OnEmojiconClickedListener {

    /**
     * Static list of selected images that backs the grid adapter; because it is static it keeps
     * its contents across instances of this activity until it is reassigned. getTempFromPref swaps
     * in a restored list, so initData must call it before the adapter is built around this
     * reference.
     */
    public static List<ImageItem> mDataList = new ArrayList<>();//图片
    /**
     * Intent action that switches the screen to in-app share mode: the group spinner is hidden,
     * the group is fixed by the "quanId" extra, and the source fields below are read from the
     * extras.
     */
    public static final String SHARE_ACTION = Config.IMU_ACTION_PRE + ".mategroup.publish";//intent.action
    /**
     * Request code for the camera intent; onActivityResult tells it apart from GET_PHOTO.
     */
    private static final int TAKE_PICTURE = 0x000000;
    private static final int GET_PHOTO = 1;
    /**
     * Target group id, read by getInfo, check, the join request and MyTask. It is static, so it
     * survives between instances, but initData always assigns it again.
     */
    private static String groupId;//圈子id

    private ImagePublishAdapter mAdapter;//图片适配器
    private GridView mGridView;//gridview
    private EmojiconEditText contentET;//文字、表情
    private FrameLayout prg_layout;//提交进度信息
    /**
     * Set by takePhoto before the camera starts and read back in onActivityResult, because the
     * camera writes to this file instead of returning a path.
     */
    private String path = "";//拍照图片的本地路径

    private Gson mGson;//数据序列化工具
    private Spinner s1;//圈子
    private ImageButton ib;//表情按钮
    private ScrollView sv;//内容
    private RelativeLayout rl1;//圈子（布局）
    private TextView tv1;//圈子（文字说明）
    private TextView activity_selectimg_send;//发表
    private String groupName;//圈子名字
    private LinearLayout emojiLl;//表情布局

    /**
     * Null until getInfo gets a successful response; the send handler requests the info again
     * while it is still null.
     */
    private GroupsInfoParser infoParser;//圈子的具体信息，用于判断用户是否能分享到该圈子

    /**
     * The draft being edited, when the screen was opened with a "draft" extra; its key lets the
     * title handler overwrite that draft instead of adding a new one.
     */
    private DraftsInfo info;
    private boolean isFromDrafts;

    /**
     * The same object is handed to the spinner adapter, and getGroupList refills its quans in
     * place so the adapter sees the new groups after notifyDataSetChanged.
     */
    private MateGroupParser groupList;
    private SpinnerGroupListAdapter groupListAdapter;
    private LocalRequest localRequest;
    private MediaCacheUtil.Cache cache;

    /**
     * These fields are filled only in share-action mode and stay null otherwise; MyTask
     * substitutes defaults for nulls, and title also appears in every progress notification.
     */
    private String pks;
    private String extra;
    private String from;
    private String id;
    private String fromType;
    private String title;
    private String content;
    private ArrayList<String> imgList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_publish);
        SetActionbarColor.setColor(this);
        setTitle("发表话题");
        // mGson must exist before initData, because getTempFromPref inside it deserializes with
        // it.
        mGson = new Gson();
        initData();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current text and images so that the next initData can restore them through
        // getTempFromPref.
        saveTempToPref();

    }

    /**
     * Save current msg to Sharedpreferences<br/>
     */

    private void saveTempToPref() {
        SharedPreferences sp = getSharedPreferences("myApp", Context.MODE_PRIVATE);
        // Serializes the image list and the text together as one SaveMSG JSON string under a
        // single key; commit writes synchronously, so the snapshot is stored before this returns.
        String prefStr = mGson.toJson(new SaveMSG(mDataList, contentET.getText().toString()));
        sp.edit().putString("pref_temp_images", prefStr).commit();

    }

    /**
     * Get msg from Sharedpreferences<br/>
     */

    private void getTempFromPref() {
        String prefStr = getSharedPreferences("myApp", Context.MODE_PRIVATE).getString("pref_temp_images", null);
        // A missing or empty key leaves mDataList and the text field untouched.
        if (!TextUtils.isEmpty(prefStr)) {
            SaveMSG temp = mGson.fromJson(prefStr, new TypeToken<SaveMSG>() {
            }.getType());
            // Replaces the static list reference with the deserialized list, so any adapter built
            // earlier would still hold the old list.
            mDataList = temp.imageItems;
            contentET.setText(temp.content);
        }
    }

    /**
     * Remove msg from SharedPreferences<br/>
     */

    private void removeTempFromPref() {
        SharedPreferences sp = getSharedPreferences("myApp", Context.MODE_PRIVATE);
        sp.edit().remove("pref_temp_images").commit();
    }

    /**
     * Init method<br/>
     */

    private void initData() {
        contentET = (EmojiconEditText) findViewById(R.id.mategroups_selectimg_edit);
        // Runs after contentET is looked up, because it sets that field's text, and before the
        // adapter is created, because it replaces mDataList.
        getTempFromPref();
        prg_layout = (FrameLayout) findViewById(R.id.pgr_layout);
        mGridView = (GridView) findViewById(R.id.gridview);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));//设置点击图片时禁止图片变灰
        registerForContextMenu(mGridView);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));//设置GradView点击不变灰色
        mAdapter = new ImagePublishAdapter(this, mDataList);

        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //单击图片或添加图片按钮事件
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The position equal to the image count is the cell after the last image and acts
                // as the add button; any other position opens the zoom viewer on the whole list at
                // that index.
                if (position == getDataSize()) {
                    // 点击“添加图片”按钮
                    new PopupWindows(MsgAddActivity.this, mGridView);
                } else {
                    Intent intent = new Intent(MsgAddActivity.this,
                            ImageZoomActivity.class);
                    intent.putExtra("image_list", (Serializable) mDataList);
                    intent.putExtra("current_img_position", position);
                    startActivity(intent);
                }
            }
        });


        localRequest = LocalRequest.getInstance();
        cache = MediaCacheUtil.Cache.getInstance();
        infoParser = null;
        isFromDrafts = false;
        activity_selectimg_send = (TextView) findViewById(R.id.mategroups_selectimg_send);
        try {
            // A missing "groupId" key gives null. When the intent has no extras at all,
            // getExtras() returns null, the call throws, and the catch assigns a fixed id instead.
            groupId = getIntent().getExtras().containsKey("groupId") ? getIntent().getExtras().getString("groupId") : null;
        } catch (Exception e1) {
            groupId = "9217";
        }
        // Each getInfo call disables the send button until the membership answer arrives; later
        // branches call it again when they change groupId.
        getInfo();
        emojiLl = (LinearLayout) findViewById(R.id.emoji);
        ib = (ImageButton) findViewById(R.id.add_emoji);
        sv = (ScrollView) findViewById(R.id.sv);
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        tv1 = (TextView) findViewById(R.id.tag);
        s1 = (Spinner) findViewById(R.id.spinner1);
        // System share intents carry either images (one or several URIs) or plain text; only in
        // this mode is the group chosen from a spinner.
        if (getIntent().getAction() != null && (getIntent().getAction().equals(Intent.ACTION_SEND) || getIntent().getAction().equals(Intent.ACTION_SEND_MULTIPLE))) {
            String type = getIntent().getType();
            if (type.startsWith("image/")) {
                ArrayList<Uri> imageUris = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (imageUris != null && imageUris.size() > 0) {
                    int size = imageUris.size();
                    // At most nine images are accepted; for example, twelve shared URIs keep the
                    // first nine.
                    if (size > 9) size = 9;
                    for (int i = 0; i < size; i++) {
                        Bimp.drr.add(FileUtils.getPathFromUrl(this, imageUris.get(i)));
                    }
                } else if (getIntent().getParcelableExtra(Intent.EXTRA_STREAM) != null) {
                    Bimp.drr.add(FileUtils.getPathFromUrl(this, (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM)));
                } else if (getIntent().getClipData() != null && getIntent().getClipData().getItemCount() > 0) {
                    int size = getIntent().getClipData().getItemCount();
                    if (size > 9) size = 9;
                    for (int i = 0; i < size; i++) {
                        Bimp.drr.add(FileUtils.getPathFromUrl(this, getIntent().getClipData().getItemAt(i).getUri()));
                    }
                }
            } else if (type.equals("text/plain")) {
                contentET.setText(getIntent().getStringExtra(Intent.EXTRA_TEXT));
            }
            // The spinner starts with an empty group list, which getGroupList fills once the
            // server answers.
            groupList = new MateGroupParser();
            groupListAdapter = new SpinnerGroupListAdapter(this, groupList);
            s1.setAdapter(groupListAdapter);
            getGroupList();
        }


        if (getIntent().hasExtra("draft")) {
            isFromDrafts = true;
            info = (DraftsInfo) getIntent().getSerializableExtra("draft");
            // Drafts store image paths joined by ";", the format GetPicString produces; for
            // example, "a.jpg;b.jpg" becomes two entries.
            if (info.msg.imgList != null && !info.msg.imgList.equals("")) {
                String[] imgList = info.msg.imgList.split(";");
                for (String str : imgList) {
                    Bimp.drr.add(str);
                }
            }
            contentET.setText(info.msg.content);

            // The draft's group id and name override whatever the intent supplied.
            groupId = info.msg.quanId;
            groupName = info.msg.quanName;
        }

        if (getIntent().getAction() != null && getIntent().getAction().equals(SHARE_ACTION)) {
            groupList = new MateGroupParser();
            groupListAdapter = new SpinnerGroupListAdapter(this, groupList);
            s1.setAdapter(groupListAdapter);
            // In share mode the group is fixed by the caller, so the spinner is hidden while its
            // adapter stays attached.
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


            // Replaces groupId with the caller's group, and getInfo then rechecks membership for
            // that group.
            groupId = getIntent().getStringExtra("quanId");

            int size;
            if (imgList == null) size = 0;
            else size = imgList.size();
            if (size > 0) {
                // Capped at nine paths, the same limit as the other image sources.
                if (size > 9) size = 9;
                for (int i = 0; i < size; i++) {
                    Bimp.drr.add(imgList.get(i));
                }
            }

            getInfo();
        }
        // Merges every staged path into mDataList, skipping paths already present by sourcePath,
        // so restored snapshot images are not duplicated. For example, a list holding a.jpg and
        // staged paths a.jpg and b.jpg adds only b.jpg. The path list is rebuilt on each pass, so
        // repeats within Bimp.drr are caught too. Bimp.clear then empties the static staging list
        // for the next use.
        for (String p : Bimp.drr) if (!GetList(mDataList).contains(p)) { ImageItem item = new ImageItem(); item.sourcePath = p; mDataList.add(item); }
        Bimp.clear();

        /**
         * Send message<br/>
         */
        activity_selectimg_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no membership info yet, the tap only requests it, and the user must tap
                // again. A non-member gets a join dialog; after a successful join the relationship
                // is set to 2 and performClick reruns this handler with the updated info.
                if (infoParser == null) getInfo();
                else if (infoParser.isUnJoined()) {
                    new AlertDialog.Builder(MsgAddActivity.this).setMessage("你不是该圈子成员，是否立即加入？").setPositiveButton("立即加入", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MateGroupRequest.joinGroup(groupId, true, new Response.Listener<SuperParser>() {
                                @Override
                                public void onResponse(SuperParser superParser) {
                                    Toast.makeText(MsgAddActivity.this, superParser.getInfo(), Toast.LENGTH_LONG).show();
                                    if (superParser.isSucceed()) {
                                        infoParser.userRelationshiop = 2;
                                        activity_selectimg_send.performClick();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    volleyError.printStackTrace();
                                    Toast.makeText(MsgAddActivity.this, R.string.refresh_fail, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }).setNegativeButton("取消", null).show();
                } else {

                    if (check()) {
                        // Disabled so a second tap cannot start another upload; only the failure
                        // paths in MyTask enable it again.
                        activity_selectimg_send.setEnabled(false);

                        // This Msg is what gets written to drafts if uploading or submitting
                        // fails.
                        Msg msg = new Msg(groupId, GetPicString(mDataList), contentET.getText().toString(), groupName);

                        // Builds a local preview of the new post (current user, current time, zero
                        // comments, id -1) and returns it as the activity result before the upload
                        // has finished.
                        MateGroupDynamicParser.Info info = new MateGroupDynamicParser.Info();
                        info.msgImgList = GetPicString(mDataList);
                        info.setImgList();
                        info.msgContent = contentET.getText().toString();
                        info.userAvatar = new PreferencesHelper(getApplicationContext(), "login_info").getString("avatar", "");
                        info.userId = Long.parseLong(Service.getInstance().getCurrentLoginUserId());
                        info.userNickname = Service.getInstance().currentUserNickname;
                        info.msgCommentCount = 0;
                        info.msgTime = (new Date());
                        info.msgId = -1L;
                        Intent intent = new Intent();
                        intent.putExtra("msg", info);

                        setResult(RESULT_OK, intent);


                        // GetList builds a new list of paths, so the background task works on a
                        // snapshot that later changes to mDataList do not touch.
                        new MyTask(msg, getApplicationContext()).executeOnExecutor(Executors.newCachedThreadPool(), GetList(mDataList));

                        localRequest.stop();
                    }
                }

            }
        });
        sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the content hide both the keyboard and the emoji panel; returning
                // false lets the view still scroll or deliver the touch.
                hideSoftInputFromWindow();
                emojiLl.setVisibility(View.GONE);
                emojiLl.invalidate();
                return false;
            }
        });
        mGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same as the scroll view: returning false keeps grid item clicks working after
                // the panels are hidden.
                hideSoftInputFromWindow();
                emojiLl.setVisibility(View.GONE);
                emojiLl.invalidate();
                return false;
            }
        });
        contentET.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                contentET.requestFocus();
                emojiLl.setVisibility(View.GONE);
                emojiLl.invalidate();
            }
        });
        ib.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the emoji panel and hides the keyboard when opening it, so both never
                // cover the screen together.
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
        s1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Also fires for the selection set by getGroupList, so choosing a group, by the
                // user or programmatically, updates groupId and rechecks membership.
                groupId = String.valueOf(((MateGroupParser.Info) s1.getSelectedItem()).quanId);
                getInfo();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        /*1.不输入内容直接按返回，不做提示。
        2.输入内容后按返回，自动保存草稿。*/
        titleLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty text and no images clear the stored snapshot. Otherwise the content goes
                // to drafts, overwriting the opened draft by its key when editing one, and the
                // snapshot is saved as well.
                if (contentET.getText().toString().equals("")
                        && mDataList.size() <= 0) {
                    removeTempFromPref();

                } else {
                    Msg msg = new Msg(groupId, GetPicString(mDataList), contentET
                            .getText().toString(), groupName);
                    if (isFromDrafts) {

                        new DraftsUtils(MsgAddActivity.this)
                                .writeToDrafts(new DraftsInfo(info.key, msg));
                    } else {

                        new DraftsUtils(MsgAddActivity.this)
                                .writeToDrafts(msg);
                    }
                    saveTempToPref();
                    mDataList = null;
                    Toast.makeText(MsgAddActivity.this, "内容已存到草稿箱",
                            Toast.LENGTH_LONG).show();
                }
                MsgAddActivity.this.finish();

                System.gc();
                FileUtils.deleteDir();
                LocalRequest.getInstance().stop();

            }
        });

    }

    @Override
    protected void onResume() {

        super.onResume();
        // onActivityResult runs before onResume, so this refresh also shows a photo the camera
        // branch appended without notifying the adapter.
        notifyDataChanged();
    }

    private int getDataSize() {
        // Null-safe count used to locate the add-button cell in the grid.
        return mDataList == null ? 0 : mDataList.size();
    }

    private int getAvailableSize() {
        // Remaining slots out of nine, floored at zero: seven images leave 2, eleven leave 0. The
        // gallery picker receives it as can_add_image_size.
        int availSize = 9 - mDataList.size();
        if (availSize <= 0) {
            availSize = 0;
        }
        return availSize;
    }


    public String getString(String s) {
        String path = null;
        if (s == null) {
            path = "";
        } else {
            for (int i = s.length() - 1; i > 0; i--) {
                s.charAt(i);
            }
        }
        return path;
    }

    public void takePhoto() {
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // 定义Uri
        File vFile = new File(Environment.getExternalStorageDirectory()
                + "/myimage/", String.valueOf(System.currentTimeMillis())
                + ".jpg");

        if (!vFile.exists()) {
            File vDirPath = vFile.getParentFile();
            vDirPath.mkdirs();
        } else {
            // An existing file with the same name is deleted so the camera writes a fresh image.
            if (vFile.exists()) {
                vFile.delete();
            }
        }
        // Recorded before the camera starts, because the result intent does not report where the
        // image was saved.
        path = vFile.getPath();
        Uri cameraUri = Uri.fromFile(vFile);

        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);

        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
                // A photo is added only while fewer than nine images are selected and the camera
                // reported success; an empty recorded path is ignored.
                if (mDataList.size() < 9 && resultCode == RESULT_OK) {
                    if (TextUtils.isEmpty(path)) {
                        break;
                    }
                    ImageItem item = new ImageItem();
                    item.sourcePath = path;
                    mDataList.add(item);
                }
                break;
            case GET_PHOTO:
                // result code 2 is returned by the image picker
                if (resultCode == 2) {
                    @SuppressWarnings("unchecked")
                    List<ImageItem> incomingDataList = (List<ImageItem>) data.getSerializableExtra("image_list");
                    if (incomingDataList != null) {
                        // Picked images are appended to the current list and the grid is refreshed
                        // at once.
                        mDataList.addAll(incomingDataList);
                        notifyDataChanged();
                    }
                }
                break;
            default:
                break;
        }
    }



    private void notifyDataChanged() {
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Checks the user's relationship with the selected group; on failure a tap on send asks again<br/>
     */
    public void getInfo() {
        // The button shows a verifying label and stays disabled until the server answers. Success,
        // failure and network error all enable it again, but only a successful response replaces
        // infoParser and groupName.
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
     * Loads the list of groups that can be shared to<br/>
     */
    private void getGroupList() {
        // Shows a loading label and hides the spinner while the list is fetched. When the request
        // fails or errors, the label becomes tappable and calls this method again.
        rl1.setVisibility(View.VISIBLE);
        tv1.setVisibility(View.VISIBLE);
        tv1.setText("正在获取圈子列表");
        s1.setVisibility(View.GONE);
        tv1.setOnClickListener(null);
        MateGroupRequest.getGroupList(true, new Response.Listener<MateGroupParser>() {
            @Override
            public void onResponse(MateGroupParser mateGroupParser) {
                if (mateGroupParser.isSucceed()) {
                    s1.setVisibility(View.VISIBLE);
                    tv1.setText("分享至：");
                    // The groups are copied into the shared groupList in place, keeping its order,
                    // so an index found in the response also fits the adapter.
                    groupList.quans.clear();
                    for (MateGroupParser.Info info : mateGroupParser.quans) {
                        groupList.quans.add(info);
                    }
                    groupListAdapter.notifyDataSetChanged();
                    // When a group is already chosen and is in the list, it is preselected and the
                    // spinner locked; for example, a groupId at index 3 selects item 3. An index
                    // of -1 leaves the spinner free.
                    if (groupId != null) {
                        int i = mateGroupParser.indexOf(Long.parseLong(groupId));
                        if (i != -1) {
                            s1.setSelection(i);
                            s1.setEnabled(false);
                        }
                    }
                } else {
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

    private boolean check() {
        boolean ok = false;
        // Text is trimmed, so whitespace-only input fails; images are optional. A toast explains
        // the first rule that fails, and a group id is required as well.
        if (contentET.getText().toString().trim().equals("")) {
            Toast.makeText(this, "说点什么吧", Toast.LENGTH_LONG).show();
        } else if (groupId == null) {
            Toast.makeText(this, "请选择要分享的圈子", Toast.LENGTH_LONG).show();
        } else ok = true;
        return ok;
    }

    /**
     * Full-screen popup anchored to the bottom, with camera, gallery and cancel buttons. The
     * constructor also shows it, so creating it is enough. The gallery button passes the remaining
     * slot count and expects its result under GET_PHOTO.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(Context mContext, View parent) {

            View view = View
                    .inflate(mContext, R.layout.item_popupwindow, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in_2));

            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button bt1 = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    takePhoto();
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(MsgAddActivity.this, ImageBucketChooseActivity.class);
                    intent.putExtra("can_add_image_size", getAvailableSize());
                    startActivityForResult(intent, GET_PHOTO);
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

    public void hideSoftInputFromWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the text field's window token, so the keyboard is hidden for the window that holds
        // it.
        imm.hideSoftInputFromWindow(contentET.getWindowToken(), 0);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Both emoji callbacks edit contentET, so emoji go into the same text that is sent and
        // saved.
        EmojiconsFragment.backspace(contentET);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(contentET, emojicon);
    }

    /**
     * Shape of the preferences snapshot. Gson uses the field names as JSON keys, so renaming them
     * would stop older snapshots from being restored.
     */
    public class SaveMSG {
        List<ImageItem> imageItems;
        String content;

        public SaveMSG(List<ImageItem> imageItems, String content) {
            this.imageItems = imageItems;
            this.content = content;
        }
    }

    private String GetPicString(List<ImageItem> list) {
        // Joins the source paths with ";" and strips the final separator: [a, b] gives "a;b", and
        // an empty list gives "". The draft import in initData splits this format back apart.
        StringBuilder sb = new StringBuilder();
        for (ImageItem item : list)
            sb.append(item.sourcePath).append(";");
        return sb.toString().replaceFirst(";$", "");
    }

    private List<String> GetList(List<ImageItem> list) {
        // Extracts source paths in list order, always into a new list.
        List<String> temp = new ArrayList<>();
        for (ImageItem item : list) {
            temp.add(item.sourcePath);
        }
        return temp;
    }

    /**
     * In this class we deal with uploading and submitting data in the background<br/>
     */
    private class MyTask extends AsyncTask<List<String>, String, Void> {

        NotificationManager manager;
        ArrayList<String> resultUrl = new ArrayList<>();

        Msg msg;
        Context context;
        String quanId;
        String text;
        Intent intent;

        /**
         * The group id, trimmed text and notification intent are captured here on the main thread,
         * so later edits on screen do not change this submission. The intent carries the group id
         * and name with every notification.
         */
        public MyTask(Msg msg, Context context) {

            this.msg = msg;
            this.context = context;
            this.quanId = groupId;
            this.text = contentET.getText().toString().trim();
            manager = (NotificationManager) MsgAddActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);//在Activity里获取过来
            intent = new Intent(Config.IMU_ACTION_PRE + ".mategroup.enter");
            intent.putExtra("groupId", groupId);
            intent.putExtra("title", groupName);


        }

        @Override
        protected void onPreExecute() {
            // Shows the progress overlay before background work starts; every exit path hides it
            // again.
            prg_layout.setVisibility(View.VISIBLE);

        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(List<String>... paths) {


            try {
                publishProgress("发表主题:" + (title == null ? "" : title), "正在发表...", "-1", "false", "false");
                // Two passes: the first compresses each image into a cache file and records its
                // size to get a total, and the second uploads each file and maps uploaded bytes
                // onto a single percentage across all files.
                if (paths[0] != null && !paths[0].isEmpty()) {
                    long totalSize = 0;
                    float[] sizes = new float[paths[0].size()];

                    for (int i = 0; i < paths[0].size(); i++) {
                        String path = paths[0].get(i);
                        Bitmap bm = null;
                        try {
                            bm = BitmapUtils.compressBitmap(path, null, -1.0F);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The cache name is the list index, "_", and the file name without its
                        // extension, so same-named images from different folders do not collide;
                        // "/x/pic.png" at index 1 becomes "1_pic".
                        String newStr = i + "_" + path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                        FileUtils.saveBitmap(bm, new File(Constants.COMMIT_CACHE_PATH, newStr + ".JPEG.cache"));
                        if (!bm.isRecycled()) {
                            bm.recycle();
                        }
                        FileInputStream fis = new FileInputStream(Constants.COMMIT_CACHE_PATH + File.separator + newStr + ".JPEG.cache");
                        // available() on the freshly opened cache file serves as its size, both
                        // for the total and for each file's share.
                        totalSize += fis.available();
                        sizes[i] = fis.available();
                        fis.close();
                    }

                    final long finalTotalSize = totalSize;
                    long currentTotalSize = 0;

                    for (int i = 0; i < paths[0].size(); i++) {
                        // The starting percent comes from the bytes of earlier files only. With
                        // files of 300 and 100 units, the second starts at 75, and 50 units
                        // uploaded report 75 + 12.5, cast to 87.
                        final float prePercent = 100.0F * currentTotalSize / finalTotalSize;
                        currentTotalSize += sizes[i];
                        String newStr = i + "_" + paths[0].get(i).substring(paths[0].get(i).lastIndexOf("/") + 1, paths[0].get(i).lastIndexOf("."));
                        String path = new UploadFile(
                                Constants.COMMIT_CACHE_PATH + File.separator + newStr + ".JPEG.cache", "/webapp/images/xueyouquan/", "imuimage", new UploadListener() {
                            @Override
                            public void updateProgress(long current) {
                                int first = (int) (prePercent + 100.0F * current / finalTotalSize);
                                publishProgress(("发表主题:" + (title == null ? "" : title)), "正在发表...", String.valueOf(first), "false", "false");
                            }
                        }
                        ).run();
                        // A null result means the upload failed; throwing aborts the whole post
                        // and goes to the catch below, which saves the message as a draft.
                        if (path == null) {
                            throw new Exception(Constants.COMMIT_CACHE_PATH + File.separator + newStr + ".JPEG.cache 上传失败");
                        }
                        resultUrl.add(path);
                    }
                }


                // Joins the uploaded URLs with ";" and drops the trailing separator; with no
                // images the string stays empty.
                StringBuilder sb = new StringBuilder("");
                if (!resultUrl.isEmpty()) {
                    for (String url : resultUrl) {
                        sb.append(url);
                        sb.append(";");
                    }
                }
                if (sb.length() != 0)
                    sb.deleteCharAt(sb.length() - 1);
                // Null share fields are sent as empty strings, except fromType, which defaults to
                // "1". A network error updates the notification, saves the draft, hides the
                // overlay and enables send again.
                MateGroupRequest.addMessage(quanId, text, sb.toString(), id == null ? "" : id, fromType == null ? "1" : fromType,
                        pks == null ? "" : pks, extra == null ? "" : extra, from == null ? "" : from, true, new Listener(getApplicationContext()), new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        publishProgress("发表主题:" + (title == null ? "" : title), "无法获取信息，请检查网络设置", "-1", "false", "true");
                        new DraftsUtils(context).writeToDrafts(msg);
                        prg_layout.setVisibility(View.GONE);
                        activity_selectimg_send.setEnabled(true);
                        FileUtils.deleteDir();
                    }
                });


            } catch (Exception e) {
                publishProgress("发表主题" + (title == null ? "" : title), "发表失败", "-1", "false", "true");
                new DraftsUtils(context).writeToDrafts(msg);
                // The catch runs on the background thread, so view changes are posted to the UI
                // thread here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        prg_layout.setVisibility(View.GONE);
                        activity_selectimg_send.setEnabled(true);
                    }
                });
                FileUtils.deleteDir();
                e.printStackTrace();
                LocalRequest.getInstance().stop();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Values arrive as strings: title, message, progress (-1 or a percent), sound flag and
            // vibrate flag, parsed here before the notification is sent.
            boolean sound = Boolean.parseBoolean(values[3]);
            boolean vibrate = Boolean.parseBoolean(values[4]);
            NotificationUtil.sendNotification(context, values[0], values[1], Integer.parseInt(values[2]), intent, sound, vibrate);
        }

        private class Listener extends ImuResponse<SuperParser> {


            public Listener(Context context) {
                super(context);
            }

            @Override
            public void onImuResponseSuccess(SuperParser superParser) {

                // On success the cache files and the snapshot are cleared, the image list is
                // replaced with an empty one, and the screen closes.
                publishProgress(("发表主题:" + (title == null ? "" : title)), "发表成功", "-1", "false", "false");

                FileUtils.deleteDir();
                removeTempFromPref();
                mDataList = new ArrayList<>();
                System.gc();
                prg_layout.setVisibility(View.GONE);
                MsgAddActivity.this.finish();
            }

            @Override
            public void onImuResponseFail(SuperParser superParser) {
                // A server-side rejection shows the server's message, keeps the post as a draft
                // and enables send again for another try.
                publishProgress(("发表主题:" + (title == null ? "" : title)), superParser.getInfo(), "-1", "false", "true");
                new DraftsUtils(MyTask.this.context).writeToDrafts(MyTask.this.msg);
                prg_layout.setVisibility(View.GONE);
                activity_selectimg_send.setEnabled(true);
                FileUtils.deleteDir();
            }

            @Override
            public void onResponseFinally() {
                // Runs after either outcome of the submit request.
                LocalRequest.getInstance().stop();
            }
        }
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
        System.gc();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same rule as the title handler: empty text and no images clear the snapshot; otherwise
        // the snapshot is saved and a toast reports that the content was stored as a draft.
        if (contentET.getText().toString().equals("") && mDataList.size() <= 0) {
            removeTempFromPref();
        } else {
            saveTempToPref();
            mDataList = null;
            Toast.makeText(MsgAddActivity.this, "内容已存到草稿箱",
                    Toast.LENGTH_LONG).show();
        }
        finish();

        System.gc();
        FileUtils.deleteDir();
        LocalRequest.getInstance().stop();
    }


}
