/*
 * Creates and versions the SQLite schema for one table, Init, in which each row pairs a spId with
 * an appKey and an appSecret.
 */
package com.renvitro.app.core.ContentProvider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 初始化数据库：表 Init 保存各学校（spId）的 appKey、appSecret。
 */
public class MyDatabaseHelper extends SQLiteOpenHelper {

	public static final String CREATE_INIT = "create table Init ("
			+ "id integer primary key autoincrement, "
			+ "spId text, "
			+ "appKey text, "
			+ "appSecret text)";

	public MyDatabaseHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_INIT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version increase drops the table and builds it again empty, so every stored key pair
		// is lost and has to be written again.
		db.execSQL("drop table if exists Init");
		onCreate(db);
	}
}
