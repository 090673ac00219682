/*
 * Keeps one app-wide object that registers and unregisters a NotificationReceiver for the show,
 * clicked and cleared notification actions. regist and unRegist only post messages to a
 * main-thread Handler, which does the actual work there. The context from the first getInstance
 * call is kept and used for both.
 */
package com.renvitro.app.core.im.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renvitro.app.core.androidpn.client.NotificationReceiver;

public class ReceiverRegister {
	private static ReceiverRegister receiverRegister;
	private BroadcastReceiver notificationReceiver;
	Boolean isRegisted=false;
	Context mContext;
	private ReceiverRegister(Context context){
		mContext=context;
	}
	public static ReceiverRegister getInstance(Context mContext){
		if(receiverRegister==null){
			receiverRegister=new ReceiverRegister(mContext);
		}
		return receiverRegister;
	}
	
	// 在主线程中注册和注销接收器
	Handler handler=new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 1:
					// isRegisted stops a second regist call from registering the receiver again.
					if(!isRegisted){
						registerNotificationReceiver(mContext);
						isRegisted=true;
					}
					break;
				case 2:
					unregisterNotificationReceiver();
					isRegisted=false;
					break;
			}
		}
	};
	public void regist(){
		handler.obtainMessage(1).sendToTarget();
	}
	
	public void unRegist(){
		handler.obtainMessage(2).sendToTarget();
	}
	
	private void registerNotificationReceiver(Context context) {
		if (context != null) {
			if (notificationReceiver == null) {
				notificationReceiver = new NotificationReceiver();
			}
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.renvitro.app.scut.im.showNotification");
			filter.addAction("com.renvitro.app.scut.im.notificationClicked");
			filter.addAction("com.renvitro.app.scut.im.notificationCleared");
			context.registerReceiver(notificationReceiver, filter);
		}
	}
	private void unregisterNotificationReceiver() {
		// Unregistering with no receiver does nothing; the receiver is dropped so the next
		// registration creates a new one.
		if (notificationReceiver != null) {
			mContext.unregisterReceiver(notificationReceiver);
			notificationReceiver=null;
		}
	}
}
