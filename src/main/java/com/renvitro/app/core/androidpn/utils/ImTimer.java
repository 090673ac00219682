/*
 * Schedules a repeating wake-up broadcast with the system AlarmManager and, on each delivery, asks
 * ServiceManager to start the push service. setTickAlarm builds a PendingIntent for TICK_ACTION,
 * limited to this app's package, and keeps it in a static field. cancelTickAlarm cancels that same
 * PendingIntent, rebuilding it from the same action, package and request code when the field is
 * null. BackgroundReceiver is the reaction side: it logs the push and connection state and then
 * starts the service.
 */
package com.renvitro.app.core.androidpn.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvitro.app.core.androidpn.client.ServiceManager;
import com.renvitro.app.core.androidpn.task.PullPushTask;
import com.renvitro.app.core.data.Config;

public class ImTimer {

    public static final String TICK_ACTION = Config.IMU_ACTION_PRE + ".tickreceiver.action";
    private static PendingIntent tickPendIntent;

    /**
     * The first broadcast fires at once, because the trigger time is the current wall-clock time.
     * After that it repeats every Config.CHECK_BG_TIME plus 10000 ms, waking the device because
     * RTC_WAKEUP is used.
     */
    public static void setTickAlarm(Context mContext) {
        // 获取系统定时器实例
        AlarmManager alarmMgr = (AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE);

        // 获取广播接收器实例
        Intent intent = new Intent(TICK_ACTION);
        // Limiting the intent to this package means the broadcast only reaches receivers inside
        // this app.
        intent.setPackage(mContext.getPackageName());
        // Request code 0 must stay equal to the one in cancelTickAlarm, because
        // AlarmManager.cancel only matches a PendingIntent with the same request code and intent.
        int requestCode = 0;
        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent, so calling this again
        // replaces the schedule rather than adding a second alarm.
        tickPendIntent = PendingIntent.getBroadcast(mContext, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // 当前的系统时间
        long triggerAtTime = System.currentTimeMillis();

        // 设置定时器
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime,
                Config.CHECK_BG_TIME + 10000, tickPendIntent);
    }


    public static void cancelTickAlarm(Context ctx) {
        // If the static field is null (e.g. after a process restart), the same PendingIntent is
        // built again from the same request code and action so the alarm can still be cancelled.
        if (ctx != null) {
            if (tickPendIntent == null) {
                Intent intent = new Intent(TICK_ACTION);
                intent.setPackage(ctx.getPackageName());
                tickPendIntent = PendingIntent.getBroadcast(ctx, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            AlarmManager am = (AlarmManager) ctx
                    .getSystemService(Context.ALARM_SERVICE);

            am.cancel(tickPendIntent);
        }
    }

    public static class BackgroundReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Logger.getInstance() resets the shared logger name to "Logger", so file output after
            // this call goes to the file named for that tag.
            Logger.getInstance().output("\n\tthis:backgroundReceiver:onReceive\n\trunInPush:" + PullPushTask.runInPush + "\n\tisConnect:" + XmppTool.isConnected() + "\n\tisAuthenticated:" + XmppTool.isAuthenticated());
            ServiceManager serviceManager = ServiceManager.getInstance(context);
            // The service is started on every tick, not only when the connection flags printed
            // above show a problem.
            serviceManager.startService();
        }
    }

}
