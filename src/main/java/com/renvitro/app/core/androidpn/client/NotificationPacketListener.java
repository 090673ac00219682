/*
 * Treats every incoming packet only as a signal and fetches the offline messages for the stored
 * user.
 */
package com.renvitro.app.core.androidpn.client;

import android.content.Context;

import com.renvitro.app.core.im.common.ImNet;
import com.renvitro.app.core.utils.PreferencesHelper;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 推送的消息包只作提醒：收到后去服务端拉取离线消息
 */
public class NotificationPacketListener implements PacketListener {
	private Context mContext;

	public NotificationPacketListener(Context context) {
		mContext = context;
	}

	@Override
	public void processPacket(Packet packet) {
		// The packet itself is ignored. The user ID comes from the "user_info" preferences, and an
		// empty string is passed when no "id" is stored.
		ImNet.getInstance(mContext).fetchOffLineMessage(new PreferencesHelper(mContext, "user_info").getString("id", ""));
	}
}
