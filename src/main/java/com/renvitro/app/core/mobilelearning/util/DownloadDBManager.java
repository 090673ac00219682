/*
 * Persists DownloadTask objects in one SQLite table named cache, keyed by task id. Each row stores
 * the core fields as columns plus the task's class name and a Gson JSON copy of the whole object,
 * so query can rebuild the right subclass with its extra fields and then overwrite the core fields
 * from the columns. Every write runs in its own transaction, and errors are printed rather than
 * thrown. The database opens in the constructor and stays open until closeDB.
 */
package com.renvitro.app.core.mobilelearning.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvitro.app.core.mobilelearning.type.DownloadTask;
import com.google.gson.Gson;

import java.util.ArrayList;

public class DownloadDBManager {

    private SQLiteDatabase db;

    public DownloadDBManager(Context mContext) {
        DBHelper helper = new DBHelper(mContext);
        // Opening writable runs DBHelper.onCreate on first use, creating the table.
        db = helper.getWritableDatabase();

        // 启用 WAL 模式
        if (db != null) {
            // Write-ahead logging lets reads proceed while a write transaction is open.
            db.enableWriteAheadLogging();
        }
    }

    /**
     * 添加一条数据
     *
     * @param cache
     */
    public void add(DownloadTask cache) {
        // A row with this id already present makes insert return -1 instead of throwing, so the
        // stored row stays unchanged; update replaces it.
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("id", cache.id);
            cv.put("url", cache.url);
            cv.put("state", cache.state.get());
            cv.put("progress", cache.progress);
            cv.put("size", cache.size);
            cv.put("fileSize", cache.fileSize);
            cv.put("path", cache.path);
            // The runtime class name lets query rebuild a VideoDownloadTask rather than a plain
            // DownloadTask.
            cv.put("class", cache.getClass().getName());
            cv.put("extra", new Gson().toJson(cache));
            db.insert("cache", null, cv);

            cv.put("path", cache.path);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * 更新数据
     *
     * @param cache
     */
    public void update(DownloadTask cache) {
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("id", cache.id);
            cv.put("url", cache.url);
            cv.put("state", cache.state.get());
            cv.put("progress", cache.progress);
            cv.put("size", cache.size);
            cv.put("fileSize", cache.fileSize);
            cv.put("path", cache.path);
            cv.put("class", cache.getClass().getName());
            cv.put("extra", new Gson().toJson(cache));
            String whereClause = "id=?";
            String[] whereArgs = {"" + cache.id};
            // Zero changed rows means the id is new, so the same values are inserted, giving
            // insert-or-replace in one transaction.
            int result = db.update("cache", cv, whereClause, whereArgs);
            if (result == 0) {
                db.insert("cache", null, cv);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 删除数据
     */
    public void delete(DownloadTask cache) {
        db.beginTransaction();
        try {
            String whereClause = "id=?";
            String[] whereArgs = {"" + cache.id};
            db.delete("cache", whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 查询所有数据
     *
     * @return
     */
    public ArrayList<DownloadTask> query() {
        ArrayList<DownloadTask> result = new ArrayList<DownloadTask>();
        // If any row fails to parse, the loop stops and the tasks read before it are still
        // returned.
        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.query("cache", null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    String extraString = cursor.getString(cursor.getColumnIndex("extra"));
                    String classString = cursor.getString(cursor.getColumnIndex("class"));
                    @SuppressWarnings("rawtypes")
                    Class taskClass = Class.forName(classString);

                    // Gson fills subclass fields from the JSON; the lines after it then take the
                    // core fields from their columns, which win over the JSON copy.
                    DownloadTask task = (DownloadTask) new Gson().fromJson(extraString, taskClass);
                    task.id = cursor.getInt(cursor.getColumnIndex("id"));
                    task.url = cursor.getString(cursor.getColumnIndex("url"));
                    task.state.set(cursor.getInt(cursor.getColumnIndex("state")));
                    task.progress = cursor.getInt(cursor.getColumnIndex("progress"));
                    task.size = cursor.getLong(cursor.getColumnIndex("size"));
                    task.fileSize = cursor.getLong(cursor.getColumnIndex("fileSize"));
                    task.path = cursor.getString(cursor.getColumnIndex("path"));
                    result.add(task);
                } while (cursor.moveToNext());
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }
        return result;
    }

    /**
     * Returns an open cursor over all rows outside any transaction; the caller must close it.
     */
    public Cursor queryCursor() {
        return db.rawQuery("SELECT * FROM cache", null);
    }

    /**
     * 关闭数据库
     */
    public void closeDB() {
        // After this, every other method fails because db is closed.
        db.close();
    }

    private class DBHelper extends SQLiteOpenHelper {
        private static final int DATABASE_VERSION = 1;
        private static final String DATABASE_NAME = "download.db";

        public DBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // id is the primary key, so at most one row per task id; extra holds the JSON copy.
            db.execSQL("create table if not exists cache(id integer primary key not null ," +
                    "url varchar(100) not null ," +
                    "state integer not null ," +
                    "progress integer ," +
                    "size integer ," +
                    "fileSize integer ," +
                    "path varchar(100) not null ," +
                    "class varchar(100) not null ," +
                    "extra varchar(65532) );");
        }

        /**
         * Does nothing, so raising DATABASE_VERSION would keep the old table unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

}
