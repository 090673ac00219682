/*
 * Keeps message status marks in a SQLite table, one row per message id and status pair, in a
 * database whose name comes from Service.imId. The public getInstance hands out one shared helper
 * and builds a new one when the name or version changes. Each operation opens the database, works,
 * and closes it in finally. On an exception the helper closes itself and clears the shared
 * instance, so the next getInstance call builds a fresh one.
 */
package com.renvitro.app.core.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.im.common.ImNet;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息状态标记
 */
public class MsgMarkDB extends MutilThreadSQLiteOpenHelper {

    /**
     * The shared helper. It is replaced when the name or version differs and set to null after a
     * failed operation.
     */
    private static MsgMarkDB msgMarkDB;
    /**
     * These hold the name and version the current instance was built with, and are compared on
     * every getInstance call.
     */
    private static String databaseName;
    private static int version;
    private static String TABLE_NAME = "msgMark";
    private static final String ID = "id";
    private static final String STATUS = "msgStatus";
    private static final String ARG = "arg";
    private static final String ARG2 = "arg2";

    /**
     * The id column is not unique, so one message can have several rows, one for each status.
     */
    public static String CREATE_TABLE_SQL = "CREATE table IF NOT EXISTS " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + ID + " TEXT, " + STATUS + " INTEGER, " + ARG + " TEXT, " + ARG2 + " TEXT)";
    private Context mContext;

    private MsgMarkDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    /**
     * Description:生成单列MsgMarkDB实例
     */
    private static MsgMarkDB getInstance(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // A new helper is built on the first call, or when the name differs (a different
        // Service.imId) or the version differs; otherwise the existing one is returned.
        if (msgMarkDB == null) {
            msgMarkDB = new MsgMarkDB(context, name, factory, version);
        } else if (!name.equals(databaseName)) {
            msgMarkDB = new MsgMarkDB(context, name, factory, version);
        } else if (MsgMarkDB.version != version) {
            msgMarkDB = new MsgMarkDB(context, name, factory, version);
        }
        databaseName = name;
        MsgMarkDB.version = version;
        return msgMarkDB;
    }

    public static MsgMarkDB getInstance(Context context) {
        // The version is fixed at 2, so the file name is what usually selects the instance.
        String DATABASE_NAME = Service.imId + "-messagesDB";
        return MsgMarkDB.getInstance(context, DATABASE_NAME, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            // The MsgSettingDB table is created in the same database file.
            sqLiteDatabase.execSQL(MsgSettingDB.CREATE_TABLE_SQL);
            sqLiteDatabase.execSQL(CREATE_TABLE_SQL);
            // Runs only when the file is first created.
            ImNet.getInstance(mContext).fetchWelcomMessage();
        } catch (SQLException e) {
            e.printStackTrace();
            // Clearing the shared instance forces getInstance to build a new helper.
            close();
            msgMarkDB = null;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {
        // Upgrades change no schema; they only fetch the welcome message again.
        ImNet.getInstance(mContext).fetchWelcomMessage();
    }

    /**
     * @param msgStatus 消息状态
     */
    public void insertOrUpdate(String msgId, int msgStatus) {
        int flag = 0;
        ContentValues cv = new ContentValues();
        cv.put(ID, msgId);
        cv.put(STATUS, msgStatus);
        try {
            openDatabase();
            // The update matches both id and status and writes the same values, so it only tests
            // whether the row exists. Example: ("a",1) inserts a row; ("a",1) again updates it and
            // adds nothing; ("a",2) inserts a second row.
            flag = getDatabase().update(TABLE_NAME, cv, ID + " = ? AND " + STATUS + " = ?", new String[]{msgId, msgStatus + ""});
            if (flag == 0)
                getDatabase().insert(TABLE_NAME, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
            close();
            msgMarkDB = null;
        } finally {
            closeDatabase();
        }
    }

    /**
     * @param msgStatus 消息状态
     */
    public void insertOrUpdate(List<String> msgIds, int msgStatus) {
        try {
            openDatabase();
            // The whole batch is one transaction. Any exception skips setTransactionSuccessful, so
            // endTransaction rolls back every row in the batch.
            getDatabase().beginTransaction();
            for (String msgId : msgIds) {
                int flag = 0;
                ContentValues cv = new ContentValues();
                cv.put(ID, msgId);
                cv.put(STATUS, msgStatus);
                flag = getDatabase().update(TABLE_NAME, cv, ID + " = ? AND " + STATUS + " = ?", new String[]{msgId, msgStatus + ""});
                if (flag == 0)
                    getDatabase().insert(TABLE_NAME, null, cv);
            }
            getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            close();
            msgMarkDB = null;
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * @param msgStatus 消息状态
     */
    public List<String> getIds(int msgStatus) {
        List<String> ids = new ArrayList<String>();
        Cursor c = null;
        try {
            openDatabase();
            // The status is an int and is placed straight into the SQL.
            c = getDatabase().rawQuery("SELECT * from " + TABLE_NAME + " WHERE " + STATUS + " = " + msgStatus, null);
            while (c.moveToNext()) {
                // Rows with a null id are skipped.
                if (c.getString(c.getColumnIndex(ID)) != null)
                    ids.add(c.getString(c.getColumnIndex(ID)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            close();
            msgMarkDB = null;
            // On failure the ids gathered so far are returned, and the finally block still closes
            // the cursor and database.
            return ids;
        } finally {
            closeCursor(c);
            closeDatabase();
        }

        return ids;
    }

    /**
     * @param msgStatus 消息状态
     */
    public boolean del(List<String> msgIds, int msgStatus) {
        try {
            openDatabase();
            getDatabase().beginTransaction();
            for (String id : msgIds) {
                // Removes only rows with this id and status. The method returns false when the
                // delete failed.
                getDatabase().execSQL("delete  from " + TABLE_NAME + " WHERE " + ID + " = ? AND " + STATUS + " = " + msgStatus, new Object[]{id});
            }
            getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            close();
            msgMarkDB = null;
            return false;
        } finally {
            endTransaction();
            closeDatabase();
        }
        // Reached only after the transaction was marked successful.
        return true;
    }
}
