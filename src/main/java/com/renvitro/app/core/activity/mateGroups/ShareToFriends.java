/*
 * Sends shared content to the friends chosen on the AddMembers selection screen. initVar reads
 * five intent extras and closes the screen if any is missing. When startNetRequest runs, it builds
 * one chat message per selected friend through ChatControler and sends each, then finishes.
 */
package com.renvitro.app.core.activity.mateGroups;

import android.os.Bundle;

import com.renvitro.app.core.androidpn.model.Friendship;
import com.renvitro.app.core.androidpn.model.Msg;
import com.renvitro.app.core.im.common.ChatControler;

public class ShareToFriends extends AddMembers {
    private Msg msg;
    int msgType;
    int contentType;
    String title;
    String contentText;
    String mediaUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("分享给好友");
        initVar();
    }

    private void initVar() {
        msgType = getIntent().getIntExtra("msgType", -1);
        contentType = getIntent().getIntExtra("contentType", -1);
        title = getIntent().getStringExtra("title");
        contentText = getIntent().getStringExtra("contentText");
        mediaUrl = getIntent().getStringExtra("mediaUrl");
        // -1 is the fallback used when an int extra is absent, so any missing extra ends the
        // activity.
        if (msgType == -1 || contentType == -1 || title == null || contentText == null || mediaUrl == null) {
            finish();
        }
    }

    @Override
    public void startNetRequest() {

        // setEnable(false) is called on the inherited menu item before anything is sent.
        menuItem.setEnable(false);
        for (Friendship friendship : addedMembers) {
            // The msg field is overwritten for each friend, and every message is built from the
            // same five values.
            msg = ChatControler.getMsg(friendship.getFriendId(), msgType, contentType, title, contentText, mediaUrl);
            ChatControler.sendMsg(this, msg);
        }
        finish();
    }
}
