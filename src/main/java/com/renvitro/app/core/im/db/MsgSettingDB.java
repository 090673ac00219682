package com.renvitro.app.core.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import com.renvitro.app.core.androidpn.model.MsgSetting;
import com.renvitro.app.core.androidpn.utils.TimeUtil;
import com.renvitro.app.core.data.Constants;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.im.common.ImNet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores per-conversation message settings for the current account. onCreate also creates
 * MsgMarkDB's table, so both tables live in the same database file.
 */
public class MsgSettingDB extends MutilThreadSQLiteOpenHelper {
    private static MsgSettingDB msgSettingDB;
    private static String databaseName;
    private static int version;
    private static String TABLE_NAME = "msgSetting";
    public static String CREATE_TABLE_SQL = "CREATE table IF NOT EXISTS "+TABLE_NAME+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, type INTEGER, voice INTEGER, vibrate INTEGER, notification INTEGER, inBlacklist INTEGER, gmtCreated TEXT, gmtModified TEXT, arg INTEGER, arg2 INTEGER)";
    private final String ID = "id";
    private final String TYPE = "type";
    private final String VOICE = "voice";
    private final String VIBRATE = "vibrate";
    private final String NOTIFICATION = "notification";
    private final String IN_BLACKLIST = "inBlacklist";
    private final String GTM_CREATED = "gmtCreated";
    private final String GTM_MODIFIED = "gmtModified";
    private final String ARG = "arg";
    private final String ARG2 = "arg2";

    private Context mContext;

    private MsgSettingDB(Context context, String database, CursorFactory cf,
                             int version) {
        super(context, database, cf, version);
        mContext = context;
    }

    /**
     * A single shared helper is kept. A new helper is built whenever the database name or version
     * differs from the previous call, so each account and schema version gets its own helper.
     */
    private static MsgSettingDB getInstance(Context context, String database, CursorFactory cf,
                                                int version) {
        if (msgSettingDB == null) {
            msgSettingDB = new MsgSettingDB(context, database, cf, version);
        } else if (!database.equals(MsgSettingDB.databaseName)) {
            msgSettingDB = new MsgSettingDB(context, database, cf, version);
        } else if (MsgSettingDB.version != version) {
            msgSettingDB = new MsgSettingDB(context, database, cf, version);
        }
        // The name and version are recorded after the comparison, so the next call is checked
        // against this one.
        MsgSettingDB.databaseName = database;
        MsgSettingDB.version = version;
        return msgSettingDB;
    }

    public static MsgSettingDB getInstance(Context context) {
        // The file name follows the current imId. For example, imId 42 gives "42-messagesDB", so
        // switching account switches file.
        return MsgSettingDB.getInstance(context, Service.imId + "-messagesDB", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_TABLE_SQL);
            // Runs in the same onCreate because the mark table has no helper of its own creating
            // it in this file.
            db.execSQL(MsgMarkDB.CREATE_TABLE_SQL);
            // The welcome message is fetched only when the file is first created or upgraded, not
            // on every open.
            ImNet.getInstance(mContext).fetchWelcomMessage();
        } catch (SQLException e) {
            e.printStackTrace();
            // Clearing the shared instance makes the next getInstance build a fresh helper after a
            // failure.
            this.close();
            msgSettingDB = null;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ImNet.getInstance(mContext).fetchWelcomMessage();
    }

    /**
     * Matching is on id and type, so a setting with the same id but a different type gets its own
     * row. Returns the setting's id whether or not the write succeeded.
     */
    public long insertOrUpdate(MsgSetting msgSetting) {
        ContentValues cv = new ContentValues();
        cv.put(ID, msgSetting.getId());
        cv.put(TYPE, msgSetting.getType());
        cv.put(VOICE, msgSetting.isVoice());
        cv.put(VIBRATE, msgSetting.isVibrate());
        cv.put(NOTIFICATION, msgSetting.isNotification());
        cv.put(IN_BLACKLIST, msgSetting.isInBlacklist());

        try {
            this.openDatabase();
            int flag = this.getDatabase().update(TABLE_NAME, cv, ID + " = ? AND " + TYPE + " = ?",
                    new String[]{msgSetting.getId() + "", msgSetting.getType() + ""});
            // update returns the number of rows changed, and 0 means no row has this id and type yet.
            // gmtCreated is only set on insert, so updates keep the first creation time.
            if (flag == 0) {
                cv.put(GTM_CREATED, TimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
                this.getDatabase().insert(TABLE_NAME, null, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.close();
            msgSettingDB = null;
        } finally {
            this.closeDatabase();
        }
        return msgSetting.getId();
    }

    public List<MsgSetting> getAll(){
        List<MsgSetting> msgSettings = new ArrayList<MsgSetting>();
        Cursor c = null;
        try {
            this.openDatabase();
            c = this.getDatabase().rawQuery("SELECT * from " + TABLE_NAME, null);
            msgSettings = settingListConstructor(c);
        } catch (Exception e) {
            e.printStackTrace();
            this.close();
            msgSettingDB = null;
        } finally {
            this.closeCursor(c);
            this.closeDatabase();
        }
        return msgSettings;
    }

    /**
     * Deletes only rows matching both id and type. Returns true even when no row matched.
     */
    public boolean del(long id, int type){
        try {
            this.openDatabase();
            this.getDatabase().execSQL("delete " + " from " + TABLE_NAME + " WHERE " + ID + " = " + id + " AND " + TYPE + " = " + type);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            this.close();
            msgSettingDB = null;
            return false;
        } finally {
            this.closeDatabase();
        }
    }

    public boolean del(MsgSetting msgSetting){
        return del(msgSetting.getId(), msgSetting.getType());
    }

    /**
     * 构造消息设置
     *
     * @param c
     *            cursor
     * @param moveTo0
     *            游标是否要移到第一个
     * @return 消息设置
     */
    MsgSetting settingConstructor(Cursor c, boolean moveTo0) {
        // Pass true for a fresh cursor. Pass false when the caller is already stepping through
        // rows.
        if (moveTo0)
            c.moveToFirst();
        long id = c.getLong(c.getColumnIndex(ID));
        int type = c.getInt(c.getColumnIndex(TYPE));
        boolean voice = false;
        // Any stored value other than Constants.FALSE counts as enabled.
        if (c.getInt(c.getColumnIndex(VOICE)) != Constants.FALSE)
            voice = true;
        boolean vibrate = false;
        if (c.getInt(c.getColumnIndex(VIBRATE)) != Constants.FALSE)
            vibrate = true;
        boolean notification = false;
        if (c.getInt(c.getColumnIndex(NOTIFICATION)) != Constants.FALSE)
            notification = true;
        boolean inBlacklist = false;
        if (c.getInt(c.getColumnIndex(IN_BLACKLIST)) != Constants.FALSE)
            inBlacklist = true;
        return new MsgSetting(id, type, voice, vibrate, notification, inBlacklist);
    }

    /**
     * 构造消息设置列表
     *
     * @param c
     *            cursor
     * @return 消息设置列表
     */
    ArrayList<MsgSetting> settingListConstructor(Cursor c) {
        ArrayList<MsgSetting> msgSettings = new ArrayList<MsgSetting>();
        // The cursor starts before the first row, so an empty result gives an empty list.
        while (c.moveToNext()) {
            msgSettings.add(settingConstructor(c, false));
        }
        return msgSettings;
    }
}
