/*
 * Shows another user's profile and the friend action that fits their current relationship.
 * onCreate reads the "userId" extra and looks up the locally stored friendship and status. It then
 * fills what it can from that record, picks which of the four action buttons is visible, and
 * requests the full details from the server. When otherInformationListener succeeds, it overwrites
 * the views and the shared userDetail field, which send() and AddFriendListener later read. The
 * add button opens a verification dialog that sends a friend request, confirm accepts a pending
 * request and sets the stored status to 1, and send opens a chat with this user.
 */
package com.renvitro.app.core.activity.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.androidpn.model.Friendship;
import com.renvitro.app.core.androidpn.utils.FriendsHelp;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.im.chat.ChatActivity;
import com.renvitro.app.core.im.common.ImNet;
import com.renvitro.app.core.im.db.NewsDB;
import com.renvitro.app.core.net.ActivitySettingNetRequest;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.parser.SuperParser;
import com.renvitro.app.core.parser.UserDetailParser;
import com.renvitro.app.core.utils.PreferencesHelper;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.renvitro.app.core.utils.TaskManager;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Date;

/**
 * 他人信息展示，异步获取他人信息，并按 Friendship 表中的好友状态显示对应按钮
 */
public class OtherPersonalData_OthersShow extends ReturnActivity implements
        View.OnClickListener {
    /**
     * Raw "userId" extra, parsed with Long.parseLong at each use. The activity requires this
     * extra: initView parses id without a null check, and a non-numeric value throws
     * NumberFormatException.
     */
    private String id = null;
    private String stuId = null;

    private MyNetworkImageView headImg;
    private TextView name, sex, userid, phone, college, faculty, major, tag,
            signature;

    /**
     * Starts as an empty parser from initVar and is replaced by the server response. send() and
     * AddFriendListener read getUserDetail() from it, so they depend on the details request having
     * succeeded first.
     */
    private UserDetailParser userDetail;

    /**
     * Stays -1 when no userId is given, which would select the add button in initView's switch.
     */
    private int friendStatus = -1;

    // add(status=-1);send(1);requested(2);confirm(3)
    private Button add, send, confirm, requested;

    Bitmap mBitmap;

    /**
     * Avatar URL with the domain added by NetImg.addDomain. It stays null when neither the cached
     * record nor the response has an avatar, and then getUserHeadPic leaves the image untouched.
     */
    private String headurl;

    /**
     * The dialog and its three views are rebuilt on every add() call, so these fields always refer
     * to the most recently shown dialog.
     */
    private Dialog dialog;
    private TextView addCancel;
    private TextView addConfirm;
    private EditText verifyString;

    /**
     * Local record for the viewed user, or null when none is stored. getData uses null to decide
     * whether to show the busy indicator.
     */
    Friendship friendship;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_personal_data_forothers);
        SetActionbarColor.setColor(this);

        // This status can be replaced in initView by friendship.getFriendStatus() when a stored
        // record exists.
        if (getIntent().getStringExtra("userId") != null) {
            id = getIntent().getStringExtra("userId");
            int status = FriendsHelp.getInstance(this).getFriendStatus(Long.parseLong(id));

            friendStatus=status;
        }

        // The order matters. initView needs id from the intent, and getData checks the friendship
        // field that initView sets.
        initVar();
        initView();
        getData();
    }

    private void initVar() {
        userDetail = new UserDetailParser();
    }

    private void initView() {
        setTitle("个人信息");

        tag = (TextView) findViewById(R.id.other_personal_data_otherstag_content_text);
        name = (TextView) findViewById(R.id.other_personal_data_others_nickname_content_text);
        sex = (TextView) findViewById(R.id.other_personal_data_others_sex_content_text);
        userid = (TextView) findViewById(R.id.other_personal_data_others_userid_content_text);
        phone = (TextView) findViewById(R.id.other_personal_data_others_phonenum_content_text);
        college = (TextView) findViewById(R.id.other_personal_data_others_collegename_content);
        faculty = (TextView) findViewById(R.id.other_personal_data_others_facultyname_content);
        major = (TextView) findViewById(R.id.other_personal_data_others_majorname_content);
        signature = (TextView) findViewById(R.id.other_personal_data_others_signature_content_text);
        headImg = (MyNetworkImageView) findViewById(R.id.other_personal_data_others_head_content_img);

        add = (Button) findViewById(R.id.other_personal_data_others_add_rel);
        send = (Button) findViewById(R.id.other_personal_data_others_send_rel);
        confirm = (Button) findViewById(R.id.other_personal_data_others_confirm_rel);
        requested = (Button) findViewById(R.id.other_personal_data_others_request_rel);

        add.setOnClickListener(this);
        confirm.setOnClickListener(this);
        send.setOnClickListener(this);

        // The cached record lets the name, id and avatar appear before the network reply arrives.
        friendship = FriendsHelp.getInstance(this).getFriendship(Long.parseLong(id));
        if (friendship != null) {
            name.setText(friendship.getName());
            userid.setText(friendship.getFriendId() + "");
            friendStatus = friendship.getFriendStatus();
            headurl = NetImg.addDomain(friendship.getAvatar());
            getUserHeadPic();

        }

        // Exactly one button is shown per known status. For example, status 2 shows only
        // requested, which has no click listener, so tapping it does nothing. Unknown values hide
        // all four buttons.
        switch (friendStatus) {
            case -1:
                send.setVisibility(View.GONE);
                confirm.setVisibility(View.GONE);
                requested.setVisibility(View.GONE);
                add.setVisibility(View.VISIBLE);
                break;
            case 1:
                send.setVisibility(View.VISIBLE);
                add.setVisibility(View.GONE);
                confirm.setVisibility(View.GONE);
                requested.setVisibility(View.GONE);
                break;
            case 2:
                send.setVisibility(View.GONE);
                add.setVisibility(View.GONE);
                confirm.setVisibility(View.GONE);
                requested.setVisibility(View.VISIBLE);
                break;
            case 3:
                send.setVisibility(View.GONE);
                add.setVisibility(View.GONE);
                requested.setVisibility(View.GONE);
                confirm.setVisibility(View.VISIBLE);
                break;
            default:
                send.setVisibility(View.GONE);
                confirm.setVisibility(View.GONE);
                requested.setVisibility(View.GONE);
                add.setVisibility(View.GONE);
                break;
        }

    }

    private void getData() {
        // The busy indicator is shown only when nothing cached is on screen.
        // otherInformationListener.onResponseFinally hides it.
        if (friendship == null) {
            inBusy();
        }
        ActivitySettingNetRequest.getOhterInformation(id, true,
                new otherInformationListener(getApplicationContext()),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        Toast.makeText(getApplication(), R.string.refresh_fail,
                                Toast.LENGTH_SHORT).show();
                        // A failed details request closes the screen, even when cached data was
                        // already shown.
                        finish();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.other_personal_data_others_add_rel:
                add();
                break;
            case R.id.other_personal_data_others_send_rel:
                send();
                break;
            case R.id.other_personal_data_others_confirm_rel:
                // Accepting needs the friendship record's own id, not the user id. Without a
                // stored record, the tap is ignored.
                Long addId= FriendsHelp.getInstance(this).getFriendshipId(Long.parseLong(id));
                if(addId != null){
                    confirm(addId);
                }
                break;
            default:
                break;
        }
    }

    private void getUserHeadPic() {

        // Skips loading when no avatar URL is known, leaving the current image in place.
        if (headurl != null) {
            headImg.setShape(MyNetworkImageView.SHAPE_CIRCLE);
            headImg.setQuality(MyNetworkImageView.QUALITY_THUMBNAIL);
            headImg.setDefaultImageResId(R.drawable.im_avatar_default);
            headImg.setImageUrl(headurl, true);
        }

    }

    private void add() {

        // Compares the logged-in IM id with the viewed id to stop users from adding themselves.
        if (Service.getInstance().getImId() != Long.parseLong(id)){
            LayoutInflater inflater = (LayoutInflater) this.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.other_personal_data_add_verify,
                    null);
            addConfirm=(TextView) layout.findViewById(R.id.other_personal_data_add_verify_button_confirm);
            addCancel=(TextView) layout.findViewById(R.id.other_personal_data_add_verify_button_cancel);
            verifyString=(EditText) layout.findViewById(R.id.other_personal_data_add_verify_edit);

            PreferencesHelper userPreferencesHelper = new PreferencesHelper(
                    getApplication(), "user_info");
            // Prefills the verification text with the current user's truename from the "user_info"
            // preferences, or leaves it empty if none is stored.
            verifyString.setText(userPreferencesHelper.getString("truename", ""));

            dialog=new Dialog(this, R.style.MyDialog);
            dialog.setContentView(layout);


            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = 0.3f;//0.0~1.0,越大越暗
            dialog.show();

            addConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edited verification text is passed as both message arguments. The dialog
                    // is dismissed right after the request is sent, without waiting for the reply.
                    ImNet.requestAddFriend(id, "1",verifyString.getText()+ "", verifyString.getText()+ "",
                            false,new AddFriendListener(getApplicationContext()), new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    outBusy();
                                    Toast.makeText(getApplicationContext(), "发送请求失败,请重试！", Toast.LENGTH_LONG).show();
                                }
                            });

                    dialog.dismiss();
                }
            });

            addCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }else {
            Toast.makeText(this, "不能添加自己！", Toast.LENGTH_LONG).show();
        }



    }

    private void send() {
        Intent in = new Intent(this, ChatActivity.class);
        in.putExtra("friendId", Long.parseLong(id));
        // The chat title uses the truename from the server response held in userDetail.
        in.putExtra("friendName", userDetail.getUserDetail().getTruename());
        startActivity(in);
    }

    private void confirm(Long  friendshipId) {
        inBusy();
        // 发送参数
        ImNet.ConfirmAdd(friendshipId, true, new ImuResponse<SuperParser> (getApplicationContext()) {
            @Override
            public void onImuResponseSuccess(SuperParser imuResponse) {
                // The local status change and message cleanup run as a TaskManager resource task,
                // while the buttons below are switched at once in this callback.
                TaskManager.getInstance(OtherPersonalData_OthersShow.this).addResourceTask(new Runnable() {
                    @Override
                    public void run() {
                        // Status 1 is the value initView maps to the send button, so reopening
                        // this screen shows send.
                        FriendsHelp.getInstance(OtherPersonalData_OthersShow.this).changeStatus(Long.parseLong(id), 1);
                        NewsDB.getInstance(OtherPersonalData_OthersShow.this).deleteTargetMsg(5, Long.parseLong(id));
                    }
                });

                // Mirrors initView's case 1, so the screen matches the new friend state without
                // reloading.
                send.setVisibility(View.VISIBLE);
                add.setVisibility(View.GONE);
                confirm.setVisibility(View.GONE);
                requested.setVisibility(View.GONE);
                outBusy();
            }
            @Override
            public void onImuResponseFail(SuperParser imuResponse) {
                // Shows the server's info message and keeps the confirm button visible so the user
                // can retry.
                Toast.makeText(getApplicationContext(), imuResponse.info, Toast.LENGTH_LONG).show();
                outBusy();
            }
            @Override
            public void onResponseFinally() {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(OtherPersonalData_OthersShow.this, "添加好友失败,请重试", Toast.LENGTH_SHORT).show();
                outBusy();
            }
        });
    }

    /**
     * Fills the views from the server's user details. Its finally callback always ends the busy
     * state started in getData.
     */
    class otherInformationListener extends
            ImuResponse<UserDetailParser> {

        public otherInformationListener(Context context) {
            super(context);
        }

        @Override
        public void onImuResponseSuccess(UserDetailParser response) {
            userDetail = response;
            // The title changes from the fixed "个人信息" to the user's truename once the response
            // arrives.
            setTitle(userDetail.getUserDetail().getTruename());
            // 名字
            if (userDetail.getUserDetail().getNickname() != null
                    && userDetail.getUserDetail().getNickname().length() > 0) {
                // For example, nickname "Sam" with truename "Li" shows "Sam-Li", while equal
                // values show the name once. A null or empty nickname falls back to the truename.
                if (userDetail.getUserDetail().getNickname()
                        .equals(userDetail.getUserDetail().getTruename())) {
                    name.setText(userDetail.getUserDetail().getNickname());
                } else {
                    name.setText(userDetail.getUserDetail().getNickname() + "-"
                            + userDetail.getUserDetail().getTruename());
                }

            } else {
                name.setText(userDetail.getUserDetail().truename);
            }
            // 性别
            if (userDetail.getUserDetail().getSex() != null) {
                // Only "1" and "2" are mapped. Any other value leaves the sex text as the layout
                // set it.
                if (userDetail.getUserDetail().getSex().equals("1")) {
                    sex.setText("男");
                } else if (userDetail.getUserDetail().getSex().equals("2")) {
                    sex.setText("女");
                }
            }
            // 学号
            userid.setText(userDetail.getUserDetail().getUsernumber());
            // 标签
            tag.setText(userDetail.getUserDetail().getLabel());
            // 电话
            phone.setText(userDetail.getUserDetail().getPhone());
            // 学院和专业
            college.setText(userDetail.getUserDetail().getSchool());
            faculty.setText(userDetail.getUserDetail().getCollege());
            major.setText(userDetail.getUserDetail().getKlass());
            // 头像地址
            if (userDetail.getUserDetail().getAvatar() != null) {
                // A null avatar keeps any URL taken from the cached friendship, so the cached
                // picture is not cleared.
                headurl = NetImg.addDomain(userDetail.getUserDetail().getAvatar());
            }
            // 个性签名
            signature.setText(userDetail.getUserDetail().getSelfhood());
            // 头像
            getUserHeadPic();
        }

        @Override
        public void onImuResponseFail(UserDetailParser response) {
            // The cached fields stay on screen, and the busy state still ends in
            // onResponseFinally.
            Toast.makeText(getApplicationContext(), response.info,
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onResponseFinally() {
            outBusy();
        }
    }

    private class AddFriendListener extends ImuResponse<SuperParser> {
        public AddFriendListener(Context context) {
            super(context);
        }

        @Override
        public void onImuResponseSuccess(SuperParser response) {
            // Records the outgoing request locally with the server-side details before leaving the
            // screen.
            FriendsHelp.getInstance(OtherPersonalData_OthersShow.this).add(new Friendship(
                            Service.getInstance().getImId(), Long.parseLong(id), userDetail.getUserDetail().getTruename(),
                            userDetail.getUserDetail().getNickname(), 2, 1,
                            userDetail.getUserDetail().getAvatar(), new Date())
            );
            outBusy();
            Toast.makeText(getApplicationContext(), "请求已发送", Toast.LENGTH_SHORT).show();
            // Returns to the previous screen instead of updating the buttons here.
            finish();
        }
        @Override
        public void onImuResponseFail(SuperParser response) {
            Toast.makeText(getApplicationContext(), response.info,
                    Toast.LENGTH_LONG).show();
        }
        @Override
        public void onResponseFinally() {
            // Ends the busy state whether the request succeeded or failed.
            outBusy();
        }
    }

}
