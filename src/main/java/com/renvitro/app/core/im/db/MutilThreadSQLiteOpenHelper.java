/*
 * Shares one writable database between threads by counting users, with every counting method
 * locked on this helper. For example two openDatabase calls give a count of 2; the first
 * closeDatabase leaves the database open at 1 and the second closes it.
 */
package com.renvitro.app.core.im.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 多线程共用一个数据库连接：openDatabase与closeDatabase成对调用并计数，
 * 最后一个使用者关闭时才真正关闭数据库。
 */
public abstract class MutilThreadSQLiteOpenHelper extends SQLiteOpenHelper {
	private int openCount = 0;
	private SQLiteDatabase database;

	public MutilThreadSQLiteOpenHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void openDatabase() {
		if (database == null || !database.isOpen()) {
			database = getWritableDatabase();
		}
		openCount++;
	}

	/**
	 * 当前打开的数据库，未打开时为null
	 */
	public synchronized SQLiteDatabase getDatabase() {
		return database != null && database.isOpen() ? database : null;
	}

	public synchronized void closeDatabase() {
		// A closeDatabase with the count already at zero changes nothing, so an extra close cannot
		// drive the count negative.
		if (openCount > 0 && --openCount == 0 && database != null) {
			database.close();
			database = null;
		}
	}

	/**
	 * 结束当前事务（未标记成功则回滚）
	 */
	public synchronized void endTransaction() {
		if (database != null && database.isOpen() && database.inTransaction()) {
			database.endTransaction();
		}
	}

	public void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	@Override
	public synchronized void close() {
		super.close();
		database = null;
		openCount = 0;
	}
}
