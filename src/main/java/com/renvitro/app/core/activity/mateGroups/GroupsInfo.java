/*
 * Shows one group's details, loaded by the groupId extra of the launching intent, and lets the
 * viewer act on the group according to their relation to it. onCreate shows the busy state and
 * requests the data; infoListener copies the reply into the editable fields picUrl, quanName,
 * quanDesc, quanCategoryType and hideGroup, then initView fills the screen and picks which buttons
 * and edit rows apply. Edits to the hidden switch, tags, description or avatar change only those
 * fields and add a done menu item through showCommitItem; pressing it sends every field at once
 * through commitData. A new avatar is first uploaded by MyTask, and a commit pressed during that
 * upload is held in commitFlag until the upload ends.
 */
package com.renvitro.app.core.activity.mateGroups;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.multiphotopicker.view.MsgAddActivity;
import com.renvitro.app.core.activity.other.GetPhotoActivity;
import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.activity.other.ReturnMenuItem;
import com.renvitro.app.core.activity.setting.OtherMyQRCode;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.net.MateGroupRequest;
import com.renvitro.app.core.parser.GroupsInfoParser;
import com.renvitro.app.core.parser.SuperParser;
import com.renvitro.app.core.types.Action;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.renvitro.app.core.utils.imuuploadimage.ImuUploadImage;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.renvitro.app.core.view.TagViewGroup;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

/**
 * 圈子信息
 */
public class GroupsInfo extends ReturnActivity {
    /**
     * Group avatar; clickable only in the admin branch of initView, where a click opens the photo
     * picker.
     */
    MyNetworkImageView headIV;
    /**
     * Edit markers next to the tag and description rows, made visible only in the admin branch of
     * initView.
     */
    ImageView tagIV;
    ImageView descIV;
    TextView nameTV, idTV;
    TextView descTV;
    Button messageBtn;
    Button groupMsgBtn;
    Button deleteBtn;
    Button quitBtn;
    Button joinBtn;
    /**
     * Its image mirrors hideGroup: setbutton_confirm while the value is "1", setbutton_cancel
     * while it is "0".
     */
    ImageView hideBtn;
    /**
     * Row of member avatars rebuilt by initView, holding only as many avatars as fit its current
     * width.
     */
    LinearLayout memberHeadLL;
    LinearLayout hideLL;
    LinearLayout tagLL, descLL, memberLL, codeLL;
    TagViewGroup tagVG;
    ProgressBar pb;
    /**
     * One dialog shared by the tag editor and the description editor; each row click replaces its
     * content view before showing it.
     */
    Dialog myDialog;

    /**
     * Read from the intent extra "groupId"; sent with every request and passed on to each screen
     * this one opens.
     */
    String groupId;
    /**
     * Starts as "0", is overwritten from each server reply, is flipped only between "0" and "1" by
     * the hide switch, and is sent unchanged by commitData.
     */
    String hideGroup; // 0 可查见 1隐藏
    /**
     * Latest parsed reply, replaced on every successful load; until the first reply arrives it is
     * a freshly constructed parser, so handlers that read its lists or detail depend on data
     * having loaded.
     */
    GroupsInfoParser info;

    /**
     * 关系枚举: 非用户，管理员, 用户
     */
    public final static int RELATION_OUTSIDE = 0;
    /**
     * checkRelation returns one of these values, taken from the matching member's relationshiop
     * field, and initView branches on the same numbers.
     */
    public final static int RELATION_ADMIN = 1;
    public final static int RELATION_USER = 2;

    /**
     * Used both as the String.split pattern and as the separator appended when tags are joined
     * back; as a pattern it matches the two characters literally, so "a/;b/;" splits into "a" and
     * "b", since split drops trailing empty strings.
     */
    private String TAG_DIVISION = "/;";

    /**
     * True while the done menu item is shown, so showCommitItem adds it only once; the commit
     * success handler resets it.
     */
    private boolean itemFlag = false;
    /**
     * True from MyTask.onPreExecute until onPostExecute, i.e. while a new avatar is uploading.
     */
    private boolean headFlag = false;
    /**
     * Set when the done item is pressed during an upload, so MyTask.onPostExecute runs commitData
     * once the upload succeeds.
     */
    private boolean commitFlag = false;

    //提交数据
    private String picUrl, quanName, quanDesc, quanCategoryType;
    /**
     * Local file of the chosen avatar, set in onActivityResult and read by MyTask for the upload.
     */
    private File picFile;
    /**
     * Shows "from " followed by the from field of the group detail.
     */
    private TextView tv_from;
    /**
     * Intent extra "isHideBtn", false when absent; when true, showOrHideGroupMsgBtn keeps the
     * group message button hidden.
     */
    Boolean isHideBtn;

    /**
     * Order matters: initVar finds the views that setListener attaches handlers to, and getData
     * runs last so its reply can fill views that already exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups_info);
        SetActionbarColor.setColor(this);
        this.setTitle("圈子信息");
        // The busy state lasts until the load finishes, through infoListener.onResponseFinally or
        // the error listener in getData.
        inBusy();
        initVar();
        setListener();
        getData();
    }

    /**
     * 初始化全局变量
     */
    private void initVar() {
        nameTV = (TextView) findViewById(R.id.tv1);
        idTV = (TextView) findViewById(R.id.tv2);
        descTV = (TextView) findViewById(R.id.tv4);

        headIV = (MyNetworkImageView) findViewById(R.id.iv1);
        tagIV = (ImageView) findViewById(R.id.iv2);
        descIV = (ImageView) findViewById(R.id.iv3);

        messageBtn = (Button) findViewById(R.id.btn1);
        groupMsgBtn = (Button) findViewById(R.id.btn_msg);
        deleteBtn = (Button) findViewById(R.id.btn2);
        quitBtn = (Button) findViewById(R.id.btn3);
        joinBtn = (Button) findViewById(R.id.btn4);

        tagVG = (TagViewGroup) findViewById(R.id.tag);
        tagLL = (LinearLayout) findViewById(R.id.ll1);
        descLL = (LinearLayout) findViewById(R.id.ll2);
        memberLL = (LinearLayout) findViewById(R.id.ll3);
        codeLL = (LinearLayout) findViewById(R.id.ll4);
        memberHeadLL = (LinearLayout) findViewById(R.id.ll5);
        hideLL = (LinearLayout) findViewById(R.id.ll6);
        hideBtn = (ImageView) findViewById(R.id.group_info_hide_button);

        pb = (ProgressBar) findViewById(R.id.pb1);

        // getExtras() returns null for an intent without extras, so this screen must be started
        // with at least the groupId extra.
        groupId = getIntent().getExtras().getString("groupId");
        isHideBtn = getIntent().getExtras().getBoolean("isHideBtn", false);
        // Placeholder until the reply sets the real hidden flag.
        hideGroup = "0";
        info = new GroupsInfoParser();

        // Dialog dims the screen behind it to 30%, since dimAmount runs from 0 (no dimming) to 1
        // (fully dark).
        myDialog = new Dialog(this, R.style.MyDialog);
        Window myWindow = myDialog.getWindow();
        myWindow.getAttributes().dimAmount = 0.3f;

        tv_from = (TextView) this.findViewById(R.id.tv_from);
    }

    /**
     * 获取数据
     */
    private void getData() {

        // Success goes to infoListener, which stores the reply and calls initView; on error the
        // user sees a toast and the busy state ends. Also called again after joining or quitting
        // so the screen is rebuilt for the new relation.
        MateGroupRequest.getGroupInfo(groupId, true, new infoListener(getApplicationContext()),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Toast.makeText(GroupsInfo.this, R.string.refresh_fail, Toast.LENGTH_SHORT).show();
                        outBusy();
                    }
                });
    }

    /**
     * 根据联网获得的数据，初始化界面上控件
     */
    private void initView() {
        //头像
        headIV.setShape(MyNetworkImageView.SHAPE_CIRCLE);
        headIV.setQuality(MyNetworkImageView.QUALITY_THUMBNAIL);
        headIV.setDefaultImageResId(R.drawable.group_avatar_default);
        headIV.setErrorImageResId(R.drawable.group_avatar_default);
        headIV.setIsAvatar(true);
        // Server image paths are turned into full URLs with NetImg.addDomain before loading; the
        // default image covers a missing or failing one.
        headIV.setImageUrl(NetImg.addDomain(info.xuanyouquanDetail.quanImg), true);
        // 成员头像
        memberHeadLL.removeAllViews();
        // The first member avatar is always added from users.get(0), so the reply is expected to
        // list at least one member; this view is also measured below to size the row.
        LinearLayout headLL = (LinearLayout) View.inflate(getApplicationContext(), R.layout.activity_groups_info_member, null);
        MyNetworkImageView mheadIV = (MyNetworkImageView) headLL.findViewById(R.id.myIV);
        mheadIV.setShape(MyNetworkImageView.SHAPE_CIRCLE);
        mheadIV.setQuality(MyNetworkImageView.QUALITY_THUMBNAIL);
        mheadIV.setIsAvatar(true);
        mheadIV.setImageUrl(NetImg.addDomain(info.users.get(0).userAvatar), true);
        mheadIV.setDefaultImageResId(R.drawable.im_avatar_default);
        memberHeadLL.addView(headLL);

        // 按一个头像的宽度算出一行能放下的头像数
        headLL.measure(View.MeasureSpec.makeMeasureSpec(memberHeadLL.getWidth(), View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(memberHeadLL.getHeight(), View.MeasureSpec.UNSPECIFIED));
        // How many avatars fit in one row: for a row 1080 pixels wide and an avatar 150 wide,
        // count is 7, so indices 0 to 6 are shown if that many members exist.
        int count = memberHeadLL.getWidth() / headLL.getMeasuredWidth();
        // Starts at 1 because index 0 was added above; stops at count or at the member list size,
        // whichever is smaller.
        for (int i = 1; i < count; i++) {
            if (i < info.users.size()) {
                LinearLayout tempLL = (LinearLayout) View.inflate(this, R.layout.activity_groups_info_member, null);
                MyNetworkImageView tempIV = (MyNetworkImageView) tempLL.findViewById(R.id.myIV);
                tempIV.setShape(MyNetworkImageView.SHAPE_CIRCLE);
                tempIV.setQuality(MyNetworkImageView.QUALITY_THUMBNAIL);
                tempIV.setIsAvatar(true);
                tempIV.setImageUrl(NetImg.addDomain(info.users.get(i).userAvatar), true);
                tempIV.setDefaultImageResId(R.drawable.im_avatar_default);
                memberHeadLL.addView(tempLL);
            }
        }

        //隐藏
        if (info.isHide()) {
            hideBtn.setImageResource(R.drawable.setbutton_confirm);
        } else {
            hideBtn.setImageResource(R.drawable.setbutton_cancel);
        }

        //名称
        nameTV.setText(info.xuanyouquanDetail.quanName);
        tv_from.setText("from " + info.xuanyouquanDetail.from);
        //id
        idTV.setText(String.valueOf(groupId));

        //标签
        String[] tags = info.xuanyouquanDetail.quanCategoryType.split(TAG_DIVISION);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        tagVG.setLayout(1);
        // Cleared first so reloading after join or quit does not append the tags a second time.
        tagVG.clear();
        for (String tag : tags) {
            if (!tag.equals("")) {
                TextView tv = (TextView) inflater.inflate(R.layout.activity_groups_tag,
                        null);
                tv.setText(tag);
                tagVG.addTag(tv);
            }
        }

        descTV.setText(info.xuanyouquanDetail.quanDesc);

        // 0 is an outsider, 1 an admin, 2 a member. Outsiders see only join, and only for
        // non-official groups; admins get every edit row plus delete; members get quit. In
        // official groups quit, delete and join are all hidden, whatever the relation.
        switch (checkRelation()) {
            case 0:
                hideLL.setVisibility(View.GONE);
                codeLL.setBackgroundResource(R.drawable.white_btn_background_last);
                groupMsgBtn.setVisibility(View.GONE);
                messageBtn.setVisibility(View.GONE);
                if (info.isOfficial()) {
                    quitBtn.setVisibility(View.GONE);
                    deleteBtn.setVisibility(View.GONE);
                    joinBtn.setVisibility(View.GONE);
                } else {
                    quitBtn.setVisibility(View.GONE);
                    deleteBtn.setVisibility(View.GONE);
                    joinBtn.setVisibility(View.VISIBLE);
                }

                // Outsiders cannot edit: the hide switch, avatar, tag row and description row are
                // disabled and the edit markers hidden.
                hideBtn.setEnabled(false);
                headIV.setEnabled(false);
                tagLL.setEnabled(false);
                tagIV.setVisibility(View.GONE);
                descLL.setEnabled(false);
                descIV.setVisibility(View.GONE);
                break;
            case 1:
                hideLL.setVisibility(View.VISIBLE);
                messageBtn.setVisibility(View.VISIBLE);
                codeLL.setBackgroundResource(R.drawable.white_btn_background);
                // Message buttons show only for members and admins; the group message button
                // further depends on isHideBtn.
                showOrHideGroupMsgBtn();
                if (info.isOfficial()) {
                    quitBtn.setVisibility(View.GONE);
                    deleteBtn.setVisibility(View.GONE);
                    joinBtn.setVisibility(View.GONE);
                    // In an official group even an admin cannot flip the hidden switch, though the
                    // row is shown.
                    hideBtn.setEnabled(false);
                } else {
                    quitBtn.setVisibility(View.GONE);
                    deleteBtn.setVisibility(View.VISIBLE);
                    joinBtn.setVisibility(View.GONE);
                    hideBtn.setEnabled(true);
                }
                headIV.setEnabled(true);
                tagLL.setEnabled(true);
                tagIV.setVisibility(View.VISIBLE);
                descLL.setEnabled(true);
                descIV.setVisibility(View.VISIBLE);
                break;
            case 2:
                hideLL.setVisibility(View.GONE);
                codeLL.setBackgroundResource(R.drawable.white_btn_background_last);
                messageBtn.setVisibility(View.VISIBLE);
                showOrHideGroupMsgBtn();
                if (info.isOfficial()) {
                    quitBtn.setVisibility(View.GONE);
                    deleteBtn.setVisibility(View.GONE);
                    joinBtn.setVisibility(View.GONE);
                } else {
                    quitBtn.setVisibility(View.VISIBLE);
                    deleteBtn.setVisibility(View.GONE);
                    joinBtn.setVisibility(View.GONE);
                }

                hideBtn.setEnabled(false);
                headIV.setEnabled(false);
                tagLL.setEnabled(false);
                tagIV.setVisibility(View.GONE);
                descLL.setEnabled(false);
                descIV.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        // Only the creator can flip the switch; the flip changes hideGroup and the image locally
        // and adds the done item, and the server learns of it only when commitData runs.
        hideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info.isCreator()) {
                    if (hideGroup.equals("0")) {
                        hideBtn.setImageResource(R.drawable.setbutton_confirm);
                        hideGroup = "1";
                    } else if (hideGroup.equals("1")) {
                        hideBtn.setImageResource(R.drawable.setbutton_cancel);
                        hideGroup = "0";
                    }
                    showCommitItem();
                }

            }
        });

        // Request code 0; the chosen photo comes back through onActivityResult.
        headIV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent head = new Intent(GroupsInfo.this, GetPhotoActivity.class);
                startActivityForResult(head, 0);
            }
        });

        // Builds a working copy of the tags from quanCategoryType, the current edited value rather
        // than the server's, so unsaved earlier tag edits are kept; the shown tags and that field
        // change only when OK is pressed.
        tagLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater inflater = (LayoutInflater)
                        getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.activity_groups_info_dialog2, null);
                myDialog.setContentView(layout);

                final TagViewGroup tempTagVG = (TagViewGroup) layout.findViewById(R.id.tag);
                final EditText contextET = (EditText) layout.findViewById(R.id.et1);
                // One-element array used as a mutable flag, because the anonymous listeners below
                // can capture only final locals.
                final boolean[] changeFlag = {false};
                final ArrayList<String> tagList;

                String[] tags = quanCategoryType.split(TAG_DIVISION);
                tagList = new ArrayList<String>();
                tempTagVG.setLayout(1);
                tempTagVG.clear();
                for (String tag : tags) {
                    if (!tag.equals("")) {
                        tagList.add(tag);

                        TextView tv = (TextView) inflater.inflate(R.layout.activity_groups_tag, null);
                        tv.setText(tag);
                        tempTagVG.addTag(tv);
                        // Long press drops the tag from the working list and from the dialog;
                        // ArrayList.remove(Object) removes only the first equal entry, so
                        // duplicate tags go one per press.
                        tv.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                String temp = String.valueOf(((TextView) v).getText());
                                tagList.remove(temp);
                                tempTagVG.removeTag((TextView) v);
                                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(50);
                                changeFlag[0] = true;
                                return true;
                            }
                        });
                    }

                }
                Button addBtn = (Button) layout.findViewById(R.id.btn3);
                Button okBtn = (Button) layout.findViewById(R.id.btn2);
                Button cancelBtn = (Button) layout.findViewById(R.id.btn1);

                // On OK with changes, rebuilds the main tag view and joins the list into
                // quanCategoryType with a trailing separator, so ["a", "b"] becomes "a/;b/;";
                // without changes nothing is touched.
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        if (changeFlag[0]) {
                            tagVG.clear();
                            StringBuilder builder = new StringBuilder();
                            for (String tag : tagList) {
                                if (!tag.equals("")) {
                                    TextView tv = (TextView) View.inflate(GroupsInfo.this, R.layout.activity_groups_tag, null);
                                    tv.setText(tag);
                                    tagVG.addTag(tv);
                                    builder.append(tag).append(TAG_DIVISION);
                                }
                            }
                            quanCategoryType = builder.toString();
                            showCommitItem();
                        }
                        myDialog.dismiss();
                    }
                });

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        myDialog.dismiss();
                    }
                });

                // Empty input is ignored; any other text is added to the working list and the
                // dialog even when an equal tag already exists, as nothing checks for duplicates.
                addBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        final String tag = contextET.getText().toString();
                        if (!tag.equals("")) {
                            contextET.setText("");
                            tagList.add(tag);
                            TextView tv = (TextView) View.inflate(GroupsInfo.this, R.layout.activity_groups_tag, null);
                            tv.setText(tag);
                            tempTagVG.addTag(tv);
                            tv.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    String temp = String.valueOf(((TextView) v).getText());
                                    tagList.remove(temp);
                                    tempTagVG.removeTag((TextView) v);
                                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                    vibrator.vibrate(50);
                                    return true;
                                }
                            });
                            changeFlag[0] = true;
                        }
                    }
                });
                myDialog.show();
            }
        });

        // Description editor prefilled with the current quanDesc; OK marks a change only when the
        // new text differs from it.
        descLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = (LayoutInflater)
                        getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.activity_groups_info_dialog3, null);
                myDialog.setContentView(layout);

                final EditText contextET = (EditText) layout.findViewById(R.id.et1);
                TextView contextTV = (TextView) layout.findViewById(R.id.tv1);

                Button okBtn = (Button) layout.findViewById(R.id.btn2);
                Button cancelBtn = (Button) layout.findViewById(R.id.btn1);

                contextTV.setText("修改描述：");
                contextET.setText(quanDesc);

                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        String temp = contextET.getText().toString();
                        if (!temp.equals(quanDesc)) {
                            quanDesc = temp;
                            descTV.setText(quanDesc);
                            showCommitItem();
                        }
                        myDialog.dismiss();
                    }
                });

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        myDialog.dismiss();
                    }
                });
                myDialog.show();
            }
        });

        // Opens MsgAddActivity for this group; this screen stays open.
        messageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(GroupsInfo.this, MsgAddActivity.class);
                i.putExtra("groupId", groupId);
                startActivity(i);
            }
        });

        groupMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registers this activity with ReturnActivity, then opens the group message screen
                // with the group name as its title and finishes this one.
                ReturnActivity.addActivity(GroupsInfo.this);
                Intent i = new Intent(GroupsInfo.this, GroupsMessage.class);
                i.putExtra("groupId",groupId);
                i.putExtra("title", info.xuanyouquanDetail.quanName);
                startActivity(i);
                finish();
            }
        });

        quitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirmation dialog built in its own onCreate; it cannot be cancelled, so only
                // its two buttons close it.
                final Dialog dia = new Dialog(GroupsInfo.this, R.style.MyDialog) {
                    @Override
                    protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);
                        setCancelable(false);

                        Window myWindow = getWindow();
                        myWindow.getAttributes().dimAmount = 0.3f;

                        setContentView(R.layout.activity_groups_info_dialog);
                        TextView contextTV = (TextView) findViewById(R.id.tv1);
                        Button cancelBtn = (Button) findViewById(R.id.btn1);
                        Button okBtn = (Button) findViewById(R.id.btn2);

                        // Official groups get an extra warning in the prompt.
                        if (info.isOfficial()) {
                            contextTV.setText("退出官方圈子后将不能自由加入，确定退出“" + info.xuanyouquanDetail.quanName + "”？");
                        } else {
                            contextTV.setText("确定退出“" + info.xuanyouquanDetail.quanName + "”？");
                        }

                        okBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {

                                // On success the server's message is shown and getData reloads the
                                // group, so initView redraws the buttons for the new relation;
                                // either outcome closes the dialog.
                                MateGroupRequest.quitGroup(groupId, true,
                                        new Response.Listener<SuperParser>() {
                                            @Override
                                            public void onResponse(SuperParser response) {
                                                Toast.makeText(GroupsInfo.this,
                                                        response.getInfo(), Toast.LENGTH_LONG).show();
                                                getData();
                                                dismiss();
                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                error.printStackTrace();
                                                Toast.makeText(GroupsInfo.this, R.string.refresh_fail, Toast.LENGTH_SHORT).show();
                                                dismiss();
                                            }
                                        });
                            }
                        });

                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                dismiss();
                            }
                        });
                    }
                };
                dia.show();
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dissolve confirmation, built the same way as the quit dialog.
                final Dialog dia = new Dialog(GroupsInfo.this, R.style.MyDialog) {
                    @Override
                    protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);
                        setCancelable(false);

                        Window myWindow = getWindow();
                        myWindow.getAttributes().dimAmount = 0.3f;

                        setContentView(R.layout.activity_groups_info_dialog);
                        TextView contextTV = (TextView) findViewById(R.id.tv1);
                        Button cancelBtn = (Button) findViewById(R.id.btn1);
                        Button okBtn = (Button) findViewById(R.id.btn2);

                        contextTV.setText("确定解散“" + info.xuanyouquanDetail.quanName + "”？");

                        okBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {

                                MateGroupRequest.deleteGroup(groupId, true,
                                        new Response.Listener<SuperParser>() {
                                            @Override
                                            public void onResponse(SuperParser response) {
                                                Toast.makeText(GroupsInfo.this,
                                                        response.getInfo(), Toast.LENGTH_LONG).show();
                                                // The group no longer exists after this, so the
                                                // screen closes instead of reloading.
                                                GroupsInfo.this.finish();
                                                dismiss();
                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                error.printStackTrace();
                                                Toast.makeText(GroupsInfo.this, R.string.refresh_fail, Toast.LENGTH_SHORT).show();
                                                dismiss();
                                            }
                                        });
                            }
                        });

                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                dismiss();
                            }
                        });
                    }
                };
                dia.show();
            }
        });

        // Joins at once without a confirmation dialog; on success getData reloads so the join
        // button gives way to member buttons. Errors only show a toast.
        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MateGroupRequest.joinGroup(groupId, true,
                        new Response.Listener<SuperParser>() {
                            @Override
                            public void onResponse(SuperParser response) {
                                Toast.makeText(GroupsInfo.this, response.getInfo(), Toast.LENGTH_LONG).show();
                                getData();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                                Toast.makeText(GroupsInfo.this, R.string.refresh_fail, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });

        // Passes three parallel lists, where the same index describes the same member, plus the
        // relation flags; nothing opens while the member list is empty.
        memberLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (info.users.size() != 0) {
                    Intent intent = new Intent(GroupsInfo.this, GroupsMembers.class);
                    ArrayList<String> avatar = new ArrayList<String>();
                    ArrayList<String> name = new ArrayList<String>();
                    ArrayList<String> id = new ArrayList<String>();
                    for (int i = 0; i < info.users.size(); i++) {
                        avatar.add(info.users.get(i).userAvatar);
                        name.add(info.users.get(i).userNickname);
                        id.add(info.users.get(i).userId);
                    }
                    intent.putStringArrayListExtra("avatar", avatar);
                    intent.putStringArrayListExtra("name", name);
                    intent.putStringArrayListExtra("id", id);
                    intent.putExtra("isUnjoined", info.isUnJoined());
                    intent.putExtra("isCreator", info.isCreator());
                    intent.putExtra("isOffical", info.isOfficial());
                    intent.putExtra("groupId", groupId);
                    startActivity(intent);
                }
            }
        });
        codeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent othermyqrcode = new Intent(GroupsInfo.this, OtherMyQRCode.class);
                // When no detail has loaded yet, the QR screen still opens, showing only the group
                // id.
                if (info != null && info.xuanyouquanDetail != null) {
                    othermyqrcode.putExtra("headurl", NetImg.addDomain(info.xuanyouquanDetail.quanImg));
                    othermyqrcode.putExtra("name", info.xuanyouquanDetail.quanName);
                }
                othermyqrcode.putExtra("line1String", "圈号: " + groupId);
                othermyqrcode.putExtra("line2String", "");
                // The QR content is the full string of an action that carries this group id as its
                // "groupId" parameter.
                Action action = new Action(Action.TYPE_IMU, Action.MODULE_MATEGROUP, "search");
                action.addParam("groupId", groupId);

                othermyqrcode.putExtra("generateQRCodeUrl", action.fullString);
                othermyqrcode.putExtra("tips", "扫一扫上面的二维码，加入该圈子！");
                othermyqrcode.putExtra("headCommand", "circle");
                startActivity(othermyqrcode);
            }
        });
    }

    /**
     * 查看和用户的权限关系关系
     */
    private int checkRelation() {

        // Compares the logged-in user's id with each member's userId in list order; the first
        // match decides the relation, and when none match the result is 0, an outsider.
        String id = Service.getInstance().getCurrentLoginUserId();
        if (!id.equals("")) {
            for (GroupsInfoParser.User user : info.users) {
                if (String.valueOf(user.userId).equals(id)) {
                    return user.relationshiop;
                }
            }
        }
        return 0;
    }

    @Override
    protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
        // The request code is not checked, so any OK result carrying extras is handled as a picked
        // avatar; the extras must hold "uri" as a file URI string.
        if (pResultCode == Activity.RESULT_OK) {
            Bundle b3 = pData.getExtras();
            if (null != b3) {
                // Done item is added right away, before the upload starts.
                showCommitItem();
                URI uri = URI.create(b3.getString("uri"));
                picFile = new File(uri);

                // Two-pass decode: the first pass reads only the size, then inSampleSize doubles
                // while both halved sides stay at least 200. For 1600x1200 it goes 1, 2, 4 and
                // stops because 1200/8 = 150 < 200, so the preview is decoded at 400x300.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(uri.getPath(), options);
                options.inSampleSize = 1;
                while (options.outWidth / (options.inSampleSize * 2) >= 200 && options.outHeight / (options.inSampleSize * 2) >= 200)
                    options.inSampleSize *= 2;
                options.inJustDecodeBounds = false;
                Bitmap bmp = BitmapFactory.decodeFile(uri.getPath(), options);
                headIV.setImageBitmap(bmp);
                // The preview bitmap is only for display; MyTask uploads the original file at
                // picFile.
                new MyTask().execute();
            }
        }
    }

    /**
     * Adds the done item only when itemFlag is false. Pressed during an avatar upload it only
     * starts the busy state and sets commitFlag, leaving MyTask.onPostExecute to commit; otherwise
     * it commits at once.
     */
    private void showCommitItem() {

        if (!itemFlag) {
            addMenuItem(new ReturnMenuItem(this).show(2).setIcon(R.drawable.ic_action_done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View action) {
                    // 头像仍在上传时，等上传结束后再提交
                    if (headFlag) {
                        inBusy();
                        commitFlag = true;
                    } else {
                        commitData();
                    }
                }
            }));
        }
        itemFlag = true;
    }

    /**
     * Sends every editable field, changed or not, with the domain stripped from picUrl by
     * NetImg.delDomain; the busy state ends in Listener.onResponseFinally or in the error
     * listener.
     */
    private void commitData() {

        inBusy();
        MateGroupRequest.editGroupInfo(
                hideGroup, groupId, quanName, quanCategoryType, quanDesc, NetImg.delDomain(picUrl), true,
                new Listener(this),
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Toast.makeText(GroupsInfo.this, R.string.refresh_fail, Toast.LENGTH_SHORT).show();
                        outBusy();
                    }
                });
    }

    /**
     * Used only for members and admins; isHideBtn is fixed by the launching intent.
     */
    private void showOrHideGroupMsgBtn() {
        if (isHideBtn) {
            groupMsgBtn.setVisibility(View.GONE);
        } else {
            groupMsgBtn.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Handles the group load: a success stores the reply and rebuilds the view, a failure shows
     * the server's message, and onResponseFinally ends the busy state started in onCreate.
     */
    class infoListener extends ImuResponse<GroupsInfoParser> {
        public infoListener(Context context) {
            super(context);
        }

        @Override
        public void onImuResponseSuccess(GroupsInfoParser response) {
            // Resets every editable field from the reply, so a reload drops any unsaved edits;
            // picUrl keeps the full URL, and commitData strips the domain again.
            info = response;

            //图像
            picUrl = NetImg.addDomain(response.xuanyouquanDetail.quanImg);
            //名称
            quanName = response.xuanyouquanDetail.quanName;
            //描述
            quanDesc = response.xuanyouquanDetail.quanDesc;
            // 隐藏
            hideGroup = response.isHide() ? "1" : "0";
            // 标签
            quanCategoryType = response.xuanyouquanDetail.quanCategoryType;

            // Runs only after info and the fields are set, since initView and checkRelation read
            // them.
            initView();
        }

        @Override
        public void onImuResponseFail(GroupsInfoParser response) {
            Toast.makeText(getApplicationContext(), response.info, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onResponseFinally() {
            outBusy();
        }
    }

    /**
     * Handles the commit result: success removes the done item and resets itemFlag so the next
     * edit adds it again; failure leaves the item so the user can press it again.
     */
    class Listener extends ImuResponse<SuperParser> {
        public Listener(Context context) {
            super(context);
        }

        @Override
        public void onImuResponseSuccess(SuperParser parser) {
            Toast.makeText(getApplication(), "修改成功!", Toast.LENGTH_SHORT).show();
            clearMenuItem();
            itemFlag = false;
        }

        @Override
        public void onImuResponseFail(SuperParser parser) {
            Toast.makeText(getApplicationContext(), parser.info, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onResponseFinally() {
            outBusy();
        }
    }

    /**
     * Uploads picFile off the UI thread; onPreExecute and onPostExecute run on the UI thread
     * around it, locking the avatar and showing the progress bar meanwhile.
     */
    class MyTask extends AsyncTask<Void, Void, Void> {
        /**
         * Written by doInBackground and read by onPostExecute to choose between the failure path
         * and a waiting commit.
         */
        boolean success = false;

        @Override
        protected void onPreExecute() {
            headIV.setEnabled(false);
            pb.setVisibility(View.VISIBLE);
            headFlag = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            //图像

            try {
                // headFlag is set in onPreExecute and cleared in onPostExecute, both on the UI
                // thread, so the done item sees it for the whole task.
                String result = ImuUploadImage.uploadFile(picFile.getPath(),
                        "/webapp/images/xueyouquan/", "imuimage");

                // A null result keeps success false, so onPostExecute also takes the failure path.
                if (result != null) {
                    picUrl = result;
                    success = true;
                } else {
                    headIV.setImageUrl(NetImg.addDomain(info.xuanyouquanDetail.quanImg), true);
                }

            } catch (Exception e) {
                // Any upload exception is treated the same as a null result.
                success = false;
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Cleared first so a done press after this point commits directly.
            headFlag = false;
            // On failure the server's avatar is shown again and outBusy ends the busy state a
            // waiting commit may have started; that commit is dropped, as commitFlag is cleared
            // below.
            if (!success) {
                Toast.makeText(getApplicationContext(), "圈子头像上传失败", Toast.LENGTH_SHORT).show();
                headIV.setImageUrl(NetImg.addDomain(info.xuanyouquanDetail.quanImg), true);
                outBusy();
            } else if (commitFlag) {
                // Runs the commit held back while the upload was in progress, now that picUrl
                // holds the uploaded path.
                commitData();
            }
            headIV.setEnabled(true);
            pb.setVisibility(View.GONE);
            // Cleared on every outcome so the next upload does not commit by itself.
            commitFlag = false;
        }
    }
}
