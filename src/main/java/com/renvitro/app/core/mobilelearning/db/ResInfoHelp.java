/*
 * Stores each SectionRes as Gson JSON in one SQLite row keyed by its id, so an offline entry can
 * be rebuilt later from just that id. One shared helper, created lazily from the application
 * context, serves every caller: save writes with replace, getSectionResById reads the row back or
 * yields null, and deleteById drops the row.
 */
package com.renvitro.app.core.mobilelearning.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renvitro.app.core.mobilelearning.parser.SectionRes;

/**
 * 离线缓存的素材信息（SectionRes），以素材 id 为主键存在 resinfo.db，离线缓存列表用 id 查出课程和章节名。
 */
public class ResInfoHelp extends SQLiteOpenHelper {

	private static ResInfoHelp instance;
	/**
	 * The same date pattern is used by both toJson in save and fromJson in getSectionResById, so
	 * dates written by save parse back unchanged.
	 */
	private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	private ResInfoHelp(Context context) {
		super(context, "resinfo.db", null, 1);
	}

	public static synchronized ResInfoHelp getInstance(Context context) {
		if (instance == null) {
			// Holding the application context keeps an Activity passed in by a caller from being
			// retained by the static instance.
			instance = new ResInfoHelp(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists section_res(id integer primary key not null, json text not null)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 同一 id 再存一次会覆盖，返回素材 id
	 */
	public long save(SectionRes res) {
		ContentValues cv = new ContentValues();
		cv.put("id", res.id);
		cv.put("json", gson.toJson(res));
		getWritableDatabase().insertWithOnConflict("section_res", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		return res.id;
	}

	public SectionRes getSectionResById(long id) {
		Cursor cursor = getReadableDatabase().query("section_res", new String[] { "json" }, "id=?",
				new String[] { "" + id }, null, null, null);
		try {
			// No row for the id yields null; the finally block closes the cursor on both paths,
			// including when Gson fails to parse the stored text.
			return cursor.moveToFirst() ? gson.fromJson(cursor.getString(0), SectionRes.class) : null;
		} finally {
			cursor.close();
		}
	}

	public void deleteById(long id) {
		getWritableDatabase().delete("section_res", "id=?", new String[] { "" + id });
	}
}
