/*
 * Keeps per-conversation message settings and three global switches (voice, notification, vibrate)
 * in a process-wide singleton. The constructor loads every setting from MsgSettingDB into an
 * in-memory list and reads the switches from the "global_setting" preferences, each defaulting to
 * true. Later reads are served from memory. add and remove write the database first and then
 * update the list under its lock, and each setter commits the preference before updating its
 * cached field.
 */
package com.renvitro.app.core.androidpn.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvitro.app.core.androidpn.model.Msg;
import com.renvitro.app.core.androidpn.model.MsgSetting;
import com.renvitro.app.core.im.db.MsgSettingDB;
import com.renvitro.app.core.utils.PreferencesHelper;

import java.util.List;

public class MsgSettingHelp {

    private Context mContext;
    private static MsgSettingHelp msgSettingHelp;
    private static PreferencesHelper userPreferencesHelper;
    /**
     * Read once from the "user_info" preferences when the singleton is built, with an empty string
     * when no id is stored.
     */
    private static String imId;//登陆用户的IMId
    private List<MsgSetting> msgSettings;

    private boolean globalVoice;
    private boolean globalNotification;
    private boolean globalVibrate;

    private MsgSettingHelp(Context mContext) {
        this.mContext = mContext;
        userPreferencesHelper = new PreferencesHelper(mContext, "user_info");
        imId = userPreferencesHelper.getString("id", "");
        msgSettings = MsgSettingDB.getInstance(mContext).getAll();
        globalNotification = mContext.getSharedPreferences("global_setting", Context.MODE_PRIVATE).getBoolean("SETTINGS_NOTIFICATION_ENABLED", true);
        globalVoice = mContext.getSharedPreferences("global_setting", Context.MODE_PRIVATE).getBoolean("SETTINGS_VOICE_ENABLED", true);
        globalVibrate = mContext.getSharedPreferences("global_setting", Context.MODE_PRIVATE).getBoolean("SETTINGS_VIBRATE_ENABLED", true);
    }

    /**
     * The first context passed in is kept for the object's lifetime; contexts passed on later
     * calls are ignored.
     */
    public static MsgSettingHelp getInstance(Context mContext) {
        if (msgSettingHelp == null)
            msgSettingHelp = new MsgSettingHelp(mContext);
        return msgSettingHelp;
    }

    /**
     * The database is written before the cache. The loop runs backwards so removals do not shift
     * unvisited items. For example, with [A(1,2), B(1,2), C(3,2)], adding D(1,2) removes B and
     * then A, leaving [C, D].
     */
    public void add(MsgSetting msgSetting) {
        MsgSettingDB.getInstance(mContext).insertOrUpdate(msgSetting);
        synchronized (msgSettings) {
            // Any entry with the same id and type is replaced by the new one.
            // getSetting returns the first match.
            for (int i = msgSettings.size() - 1; i >= 0; i--) {
                MsgSetting old = msgSettings.get(i);
                if (old.getId() == msgSetting.getId() && old.getType() == msgSetting.getType()) msgSettings.remove(i);
            }
            msgSettings.add(msgSetting);
        }
    }

    /**
     * The list is scanned without taking its lock. When nothing matches, a new default setting is
     * returned but not stored, so changes to it persist only if it is passed to add.
     */
    public MsgSetting getSetting(long id, int type) {
        for (MsgSetting msgSetting : msgSettings) {
            if (msgSetting.getId() == id && msgSetting.getType() == type) return msgSetting;
        }
        return new MsgSetting(id, type);
    }

    public MsgSetting getSetting(Msg msg) {
        return getSetting(msg.getUniId(),msg.getMessageType());
    }

    /**
     * The id is trimmed before parsing; text that is not a number throws NumberFormatException.
     */
    public MsgSetting getSetting(String id, int type) {
        return getSetting(Long.parseLong(id.trim()), type);
    }

    public boolean isGlobalVoice() {
        return globalVoice;
    }

    /**
     * commit writes synchronously, and the cached field changes only after the write.
     */
    public void setGlobalVoice(boolean globalVoice) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences("global_setting", Context.MODE_PRIVATE).edit();
        editor.putBoolean("SETTINGS_VOICE_ENABLED", globalVoice);
        editor.commit();
        this.globalVoice = globalVoice;
    }

    public boolean isGlobalNotification() {
        return globalNotification;
    }

    public void setGlobalNotification(boolean globalNotification) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences("global_setting", Context.MODE_PRIVATE).edit();
        editor.putBoolean("SETTINGS_NOTIFICATION_ENABLED", globalNotification);
        editor.commit();
        this.globalNotification = globalNotification;
    }

    public boolean isGlobalVibrate() {
        return globalVibrate;
    }

    public void setGlobalVibrate(boolean globalVibrate) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences("global_setting", Context.MODE_PRIVATE).edit();
        editor.putBoolean("SETTINGS_VIBRATE_ENABLED", globalVibrate);
        editor.commit();
        this.globalVibrate = globalVibrate;
    }

    /**
     * Membership is tested with MsgSetting's equals. The database row is deleted by id and type
     * only when the list contains the setting, and false is returned when it is absent.
     */
    public boolean remove(MsgSetting msgSetting) {
        boolean flag = false;
        if (msgSettings.contains(msgSetting)) {
            MsgSettingDB.getInstance(mContext).del(msgSetting.getId(), msgSetting.getType());
            synchronized (msgSettings) {
                flag = msgSettings.remove(msgSetting);
            }
        }
        return flag;
    }

}
