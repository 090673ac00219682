/*
 * Logs the user out and ends the process when a shutdown broadcast names a different spId than
 * this app's configured one. register() creates one shared static receiver and listens for the
 * shutdown action; only senders holding the signature permission can reach it. unregister() drops
 * that same instance, which onReceive also does before exiting, so the static field must be set
 * when register() runs.
 */
package com.renvitro.app.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renvitro.app.core.activity.setting.ProfileFragment;
import com.renvitro.app.core.data.Config;

public class ShutdownReceiver extends BroadcastReceiver{
	/**
	 * Shared by register and unregister; null means no registration is currently held.
	 */
	private static BroadcastReceiver shutdownReceiver=null;
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("spId")) { // a broadcast carrying another spId logs out and exits this app
			String spid=intent.getStringExtra("spId");
			if (!Config.SP_ID.equals(spid)) {
				ProfileFragment.Logout(context);
				unregister(context);
				System.exit(0);
			}
		}
		
		
	}
	
	public static void register(Context mContext){
		if (mContext!=null) {
			if (shutdownReceiver==null) {
				shutdownReceiver=new ShutdownReceiver();
			}
			IntentFilter filter=new IntentFilter();
			filter.addAction("com.renvitro.imu.shutdown");
			// Only an app signed alike (one holding this signature permission) may send it.
			mContext.registerReceiver(shutdownReceiver, filter, "com.renvitro.imu.permission.SHUTDOWN", null);
		}
	}
	
	public static void unregister(Context mContext){
		if (mContext!=null && shutdownReceiver!=null) {
			mContext.unregisterReceiver(shutdownReceiver);
			shutdownReceiver=null;
		}
	}

}
