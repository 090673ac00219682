/*
 * Holds the alert settings for one conversation, identified by its id and type. Sound, vibration
 * and notification-bar display default to on, and the blacklist flag defaults to off. The flag
 * setters return this, so calls can be chained. Changes live only in memory until commit hands the
 * object to MsgSettingDB.insertOrUpdate. Two settings compare equal when their id and type match,
 * whatever their flags.
 */
package com.renvitro.app.core.androidpn.model;

import android.content.Context;

import com.renvitro.app.core.im.db.MsgSettingDB;

public class MsgSetting {
    /**
     * 对应会话的id
     */
    long id;
    /**
     * 会话类型
     * 1 - 私聊
     * 7 - 群组聊天
     */
    int type;
    /** 是否声音提醒 */
    boolean voice = true;
    /** 是否震动提醒 */
    boolean vibrate = true;
    /** 是否通知栏显示*/
    boolean notification = true;
    /** 是否在黑名单中 */
    boolean inBlacklist = false;
    /**
     * Only id and type are set; the four flags keep their field defaults.
     */
    public MsgSetting(long id, int type){
        this.id = id;
        this.type = type;
    };
    /**
     * The blacklist flag keeps its default of false here.
     */
    public MsgSetting(long id, int type, boolean voice, boolean vibrate, boolean notification){
        this.id = id;
        this.type = type;
        this.voice = voice;
        this.vibrate = vibrate;
        this.notification = notification;
    }
    public MsgSetting(long id, int type, boolean voice, boolean vibrate, boolean notification, boolean inBlacklist){
        this.id = id;
        this.type = type;
        this.voice = voice;
        this.vibrate = vibrate;
        this.notification = notification;
        this.inBlacklist = inBlacklist;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isVoice() {
        return voice;
    }

    public MsgSetting setVoice(boolean voice) {
        this.voice = voice;
        return this;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public MsgSetting setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    public boolean isNotification() {
        return notification;
    }

    public MsgSetting setNotification(boolean notification) {
        this.notification = notification;
        return this;
    }

    public boolean isInBlacklist() {
        return inBlacklist;
    }

    public MsgSetting setInBlacklist(boolean inBlacklist) {
        this.inBlacklist = inBlacklist;
        return this;
    }

    //提交设置
    public void commit(Context mContext){
        // Setters change only this object, so call commit after them to persist the values.
        MsgSettingDB.getInstance(mContext).insertOrUpdate(this);
    }

    @Override
    public boolean equals(Object o) {
        // Example: settings (5, 1, voice on) and (5, 1, voice off) are equal. A non-MsgSetting
        // argument falls back to identity comparison.
        if (o instanceof MsgSetting) {
            MsgSetting msgSetting = (MsgSetting) o;
            return this.id == msgSetting.getId() && this.type == msgSetting.getType();
        } else
            return super.equals(o);
    }
}
