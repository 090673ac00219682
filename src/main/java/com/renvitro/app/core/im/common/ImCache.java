/*
 * Tears down IM state: clears the friend cache, disconnects XMPP, stops the connection executor if
 * it exists, resets XmppService and PullPushTask statics, and cancels the heartbeat alarm.
 */
package com.renvitro.app.core.im.common;

import android.content.Context;

import com.renvitro.app.core.androidpn.client.XmppService;
import com.renvitro.app.core.androidpn.task.PullPushTask;
import com.renvitro.app.core.androidpn.utils.FriendsHelp;
import com.renvitro.app.core.androidpn.utils.ImTimer;
import com.renvitro.app.core.androidpn.utils.XmppTool;

/**
 * 清除缓存类
 */
public class ImCache {
	
	public static void release(Context mContext){
		//清除好友列表缓存
		FriendsHelp.recycle();
		// 释放xmpp协议
		XmppTool.disconnect(mContext);
		if (XmppService.executorConnectService != null) {
			XmppService.executorConnectService.shutdownNow();
		}
		// 重置service的静态常量
		XmppService.CONNECTED = false;
		XmppService.preTime = 0;
		// 重置mode
		PullPushTask.mode = -1;
		// 关闭alarm保活心跳机制
		ImTimer.cancelTickAlarm(mContext);
	}
}
