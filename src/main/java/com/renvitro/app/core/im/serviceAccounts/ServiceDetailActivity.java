/*
 * Shows the public profile of one service account, whose ID comes in the "userId" extra. onCreate
 * binds the views and requests the details through ImNet; success fills the text fields and the
 * round avatar, failure shows a toast, and onResponseFinally always clears the busy state. A
 * request error or a missing ID closes the screen. The message button opens
 * ServiceContentsActivity for this account, passing its ID and the shown name.
 */
package com.renvitro.app.core.im.serviceAccounts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.androidpn.model.ServiceDetail;
import com.renvitro.app.core.im.common.ImNet;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.utils.ImuLog;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.scut.R;

public class ServiceDetailActivity extends ReturnActivity implements View.OnClickListener {

    TextView name, longName, phone, address, mail, web, content;
    Button add, cancle, msg;
    Bitmap mBitmap;
    String id;
    MyNetworkImageView avatar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_service_detail);
        SetActionbarColor.setColor(this);
        // Kept as a string; onClick parses it with Long.parseLong, which throws
        // NumberFormatException when it is not numeric.
        id = getIntent().getStringExtra("userId");
        initView();
        getData();
    }

    void initView(){
        setTitle("服务号信息");
        avatar = (MyNetworkImageView) findViewById(R.id.im_service_detail_avatar);
        name = (TextView) findViewById(R.id.im_service_detail_name);
        longName = (TextView) findViewById(R.id.im_service_detail_long_name);
        phone = (TextView) findViewById(R.id.im_service_detail_phone);
        address = (TextView) findViewById(R.id.im_service_detail_address);
        mail = (TextView) findViewById(R.id.im_service_detail_mail);
        web = (TextView) findViewById(R.id.im_service_detail_web);
        content = (TextView) findViewById(R.id.im_service_detail_content);
        msg = (Button) findViewById(R.id.im_service_detail_msg);
        msg.setOnClickListener(this);
    }

    private void getData(){
        if (id != null){
            // The busy state is cleared in onResponseFinally on a response, and in the error
            // listener on a request error.
            inBusy();
            ImNet.getServiceInformation(id, true,
                    new ServiceDetailListener(getApplicationContext()),
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            Toast.makeText(getApplication(), R.string.refresh_fail, Toast.LENGTH_SHORT).show();
                            outBusy();
                            // Closes the screen after a request error, so the user never sees
                            // empty fields.
                            finish();
                        }
                    });
        } else {
            finish();
        }
    }

    class ServiceDetailListener extends ImuResponse<ServiceDetail> {

        public ServiceDetailListener(Context mContext) {
            super(mContext);
        }

        @Override
        public void onImuResponseSuccess(ServiceDetail serviceDetail) {
            // All fields come from getUserDetail(); a null user detail would throw here.
            name.setText(serviceDetail.getUserDetail().getNickName());
            longName.setText(serviceDetail.getUserDetail().getTruename());
            phone.setText(serviceDetail.getUserDetail().getPhone());
            address.setText(serviceDetail.getUserDetail().getSpAddress());
            mail.setText(serviceDetail.getUserDetail().getEmail());
            web.setText(serviceDetail.getUserDetail().getSpUrl());
            content.setText(serviceDetail.getUserDetail().getSpDesc());

            // Only a non-null avatar path is given a domain; a null path leaves the image view as
            // it was.
            if (serviceDetail.getUserDetail().getAvatar() != null) {
                getUserHeadPic(NetImg.addDomain(serviceDetail.getUserDetail().getAvatar()));
            }
        }

        @Override
        public void onImuResponseFail(ServiceDetail serviceDetail) {
            Toast.makeText(getApplicationContext(), serviceDetail.info, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onResponseFinally() {
            outBusy();
        }
    }

    /**
     * Loads the URL as a round image, or shows the default avatar when the URL is null or empty.
     */
    private void getUserHeadPic(String headurl) {
        if (headurl != null && !headurl.equals("")) {

            System.out.println(headurl);
            ImuLog.e("com.scnu.headurl",headurl);
            avatar.setShape(MyNetworkImageView.SHAPE_CIRCLE);
            avatar.setImageUrl(headurl, true);
        } else {
            avatar.setImageResource(R.drawable.im_avatar_default);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.im_service_detail_msg:
                Intent intent = new Intent(this, ServiceContentsActivity.class);
                // The ID is sent as a long because ServiceContentsActivity reads it with
                // getLongExtra and finishes when it gets -1.
                intent.putExtra("friendId", Long.parseLong(id));
                // Prefers the short name, then the long name; if both are empty no name is sent
                // and ServiceContentsActivity looks the name up itself.
                if (name.getText() != null && !name.getText().equals("")){
                    intent.putExtra("friendName", name.getText());
                } else if (longName.getText() != null && !longName.getText().equals("")){
                    intent.putExtra("friendName", longName.getText());
                }
                this.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 关注服务号 listener
     */
    private class AddFriendListener implements Response.Listener<String> {
        @Override
        public void onResponse(String s) {
            Toast.makeText(ServiceDetailActivity.this, "成功关注", Toast.LENGTH_SHORT).show();
            add.setVisibility(View.GONE);
            cancle.setVisibility(View.VISIBLE);
            outBusy();
        }
    }
}
