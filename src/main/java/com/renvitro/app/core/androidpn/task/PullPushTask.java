/*
 * Starts message delivery for the user whose id is saved in the "user_info" preferences. If that
 * id is non-empty, run registers and requests contacts through ImNet, then picks push, pull, or
 * push with pull fallback by mode. Push opens an XMPP connection. Pull posts a PullMsg on the
 * main-thread handler, which fetches offline messages every Config.PULL_TIME until the connection
 * is authenticated. mode, runInPush, imId and pullMsg are static, so every instance shares them,
 * and the latest constructor call decides the mode and the user id.
 */
package com.renvitro.app.core.androidpn.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renvitro.app.core.androidpn.client.ConnectionListenerImp;
import com.renvitro.app.core.androidpn.client.LogUtil;
import com.renvitro.app.core.androidpn.utils.Logger;
import com.renvitro.app.core.androidpn.utils.XmppTool;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.im.common.ImNet;
import com.renvitro.app.core.utils.PreferencesHelper;

/**
 * 拉取和推送数据功能的管理类
 */
public class PullPushTask implements Runnable {
    private static final String LOGTAG = LogUtil.makeLogTag(PullPushTask.class);
    /**
     * Values used by run: 0 push with pull fallback, 1 push only, 2 pull only.
     */
    public static int mode = -1;


    public static volatile boolean runInPush = true; //推送模块是否有数据（状态）
    private static String imId;
    private static PreferencesHelper userPreferencesHelper;
    private ConnectionListenerImp connectionListenerImp;
    public static PullPushTask pullPushTask;
    private Context mContext;
    /**
     * Each message cancels any pending PullMsg before posting a new one, so repeated messages do
     * not start parallel polling loops.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (pullMsg != null) {
                handler.removeCallbacks(pullMsg);
            }
            if (!imId.equals("")) {
                pullMsg = new PullMsg();
                handler.post(pullMsg);
            }
        }
    };

    public PullPushTask(Context mContext, int mode) {
        this.mContext = mContext;
        // Writes the static field, changing the mode seen by all instances.
        this.mode = mode;
        userPreferencesHelper = new PreferencesHelper(mContext, "user_info");
        imId = userPreferencesHelper.getString("id", "");
    }

    public void run() {
        if (!imId.equals("")) {//手机中存在用户信息则同步联系人
            ImNet.getInstance(mContext).register();
            ImNet.getInstance(mContext).requestContacts();
            switch (mode) {
                case 0://拉推模式
                    ConnectionListenerImp.sendConectionStatusChangeBC(mContext,1);
                    XmppTool.openConnection(mContext, getConnectionListenerImp());
                    runInPush = true;
                    // 推送连不上或登录失败时改为拉取
                    if (!XmppTool.isAuthenticated()) getConnectionListenerImp().changeMode();
                    break;
                case 1://推模式
                    ConnectionListenerImp.sendConectionStatusChangeBC(mContext, 1);
                    XmppTool.openConnection(mContext, getConnectionListenerImp());
                    runInPush = true;
                    break;
                case 2://拉模式
                    runInPush = false;
                    // An empty message triggers the handler, which starts polling on the main
                    // thread.
                    handler.obtainMessage().sendToTarget();
                    break;
            }
        }
    }

    /**
     * Created once per task and given this task's mode and handler.
     */
    public ConnectionListenerImp getConnectionListenerImp() {
        if (connectionListenerImp == null) {
            connectionListenerImp = new ConnectionListenerImp(mContext, mode, handler);
        }
        return connectionListenerImp;
    }

    /**
     * Static so the handler can remove the previously posted instance.
     */
    private static PullMsg pullMsg;

    class PullMsg implements Runnable {
        @Override
        public void run() {
            // Reposts itself only while unauthenticated and runInPush is false. Once authenticated
            // it sets runInPush and stops. If unauthenticated with runInPush already true, it
            // stops without reposting.
            if (!XmppTool.isAuthenticated()) {
                if (!runInPush) {
                    ImNet.getInstance(mContext).fetchOffLineMessage(imId);
                    handler.postDelayed(this, Config.PULL_TIME);
                    Logger.getInstance().output("\n\tthis:PullPushTask.PullMsg\n\tmode:" + mode + "\n\trunInPush:" + runInPush + "\n\tisConnect:" + XmppTool.isConnected() + "\n\tisAuthenticated:" + XmppTool.isAuthenticated());
                }
            } else {
                runInPush = true;
            }
        }
    }


}
