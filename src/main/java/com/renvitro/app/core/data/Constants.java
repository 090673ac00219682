/*
 * Derives storage folders, broadcast action names and activity class names when the class first
 * loads. Folder paths sit under the external storage root as it was at that moment, and action
 * names under Config.IMU_ACTION_PRE as it stood then. The Config fields they read are not final,
 * so these values are fixed at load time rather than inlined as constants.
 */
package com.renvitro.app.core.data;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 全局常量：存储目录、数据库标志值、广播 action、界面类名。
 */
public class Constants {
    /** 存储根目录 */
    public static final String RENVITRO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/renvitro";
    /** 应用目录（下载的安装包、文档） */
    public static final String APP_PATH = RENVITRO_PATH + "/" + Config.FLAVOR;
    /** 崩溃日志 *.log */
    public static final String CRASH_LOG_PATH = APP_PATH + "/crash";
    /**
     * Every folder here is APP_PATH plus a fixed suffix, e.g. photos go to
     * <external>/renvitro/<FLAVOR>/photo; nothing in this class creates the folders.
     */
    public static final String PHOTO_SAVE_PATH = APP_PATH + "/photo";
    public static final String WEB_CACHE_PATH = APP_PATH + "/webcache";
    public static final String ATTACHMENT_PATH = APP_PATH + "/attachment";
    /** 欢迎页图片 */
    public static final String INIT_PIC_PATH = APP_PATH + "/init";
    /** 发表前压缩的图片 */
    public static final String COMMIT_CACHE_PATH = APP_PATH + "/commit";
    public static final String AVATAR_EXACTLY_SAVE_PATH = APP_PATH + "/avatar";
    public static final String IM_EXACTLY_SAVE_PHOTO = APP_PATH + "/im/photo";
    public static final String FRIEND_HEAD_EXACTLY_SAVE_PATH = APP_PATH + "/im/head";
    public static final String IM_VOICE_PATH = APP_PATH + "/im/voice";
    public static final String LOG_EXACTLY_SAVE_PATH_IN_SDCARD = APP_PATH + "/log";

    /** 数据库中的布尔值 */
    public static final Short TRUE = 1;
    public static final Short FALSE = 0;
    /** isDeleted 未删除 */
    public static final Integer NOT_DELETE = 0;

    /** 课表 SharedPreferences 名前缀 */
    public static final String TIMETABLEINFO = "timetableinfo";

    /**
     * Each action is the prefix plus an im.* suffix; a receiver must filter on the same string, as
     * NewsFragment does for NOTIFY_MSG_CHANGED_ACTION.
     */
    public static final String NOTIFY_MSG_CHANGED_ACTION = Config.IMU_ACTION_PRE + ".im.msgChanged";
    public static final String VOICE_STATUS_CHANGED_ACTION = Config.IMU_ACTION_PRE + ".im.voiceStatusChanged";
    public static final String CHAT_SP_ACTION = Config.IMU_ACTION_PRE + ".im.chat";
    /** XMPP 连接状态变化（调试） */
    public static final String CONNECTION_STATUS_CHANGED_ACTION = Config.IMU_ACTION_PRE + ".im.connectionStatusChanged";

    public static final String CHAT_ACTIVITY = "com.renvitro.app.core.im.chat.ChatActivity";
    public static final String SERVICE_CONTENTS_ACTIVITY = "com.renvitro.app.core.im.serviceAccounts.ServiceContentsActivity";
    public static final String OTHER_PERSONAL_DATA_OTHERS_SHOW = "com.renvitro.app.core.activity.setting.OtherPersonalData_OthersShow";

    /** 以当前时间命名的照片文件名 */
    public static String getPhotoFileName() {
        // A new formatter is built per call because SimpleDateFormat is not thread-safe. Names
        // have one-second resolution, so two calls in the same second return the same name.
        return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
    }
}
