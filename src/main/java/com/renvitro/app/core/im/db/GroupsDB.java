/*
 * Keeps each user's groups in a SQLite table named groups and converts between Group objects and
 * its rows. A static shared instance is rebuilt when the imId-based file name or the version it
 * was built with changes. Every data method opens the database, does its work and calls
 * closeDatabase in finally. After a caught failure, each method also closes the helper and clears
 * the shared instance, so the next getInstance call builds a new one. Writes update by group id
 * and insert only when no row matched, and reads rebuild Group objects through groupConstructor.
 */
package com.renvitro.app.core.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.renvitro.app.core.androidpn.model.Group;
import com.renvitro.app.core.androidpn.utils.TimeUtil;
import com.renvitro.app.core.data.Service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupsDB extends MutilThreadSQLiteOpenHelper {

	private Context mContext;
	/**
	 * Shared instance returned by getInstance; it is set to null after any caught database error
	 * so that a later call creates a fresh helper.
	 */
	private static GroupsDB groupsDB;

	/**
	 * databaseName and version record what the current shared instance was built with, and
	 * getInstance compares against them.
	 */
	private static String databaseName;
	private static int version;
	private static String TABLE_NAME = "groups";
	private final String ID = "id";
	private final String GROUP_NAME = "groupName";
	private final String GROUP_DESC = "groupDesc";
	private final String PIC = "pic";
	private final String GROUP_AMOUNT = "groupAmount";
	private final String GTM_CREATED = "gmtCreated";
	private final String GTM_MODIFIED = "gmtModified";
	private final String IS_DELETED = "isDeleted";
	private final String FREE_JOIN = "freeJoin";
	private final String VOICE = "voice";
	private final String ARG = "arg";

	/**
	 * The local _id is the autoincrement key, while id holds the group id without a unique
	 * constraint, so one row per group depends on the update-then-insert writes below. Both time
	 * columns hold text in yyyy-MM-dd HH:mm:ss form.
	 */
	public static String CREATE_TABLE_SQL = "CREATE table IF NOT EXISTS "
			+ TABLE_NAME
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, groupName TEXT, groupDesc TEXT, pic TEXT, groupAmount INTEGER, gmtCreated TEXT, gmtModified TEXT, "
			+ "isDeleted INTEGER, freeJoin INTEGER, voice INTEGER, arg TEXT)";

	private GroupsDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		databaseName = name;
		mContext = context;
	}

	// Recreates the helper when the user's database name or version changes
	private static synchronized GroupsDB getInstance(Context context, long imId,
			SQLiteDatabase.CursorFactory factory, int version) {
		// For example, an imId of 42 gives the file name 42-contactsDB.
		String name = imId + "-contactsDB";
		// The existing instance is reused only when both the name and the version match; a null
		// instance, a different user or a different version each build a new helper.
		if (null == groupsDB)
			groupsDB = new GroupsDB(context, name, factory, version);
		else if (!name.equals(databaseName))
			groupsDB = new GroupsDB(context, name, factory, version);
		else if (GroupsDB.version != version)
			groupsDB = new GroupsDB(context, name, factory, version);
		databaseName = name;
		GroupsDB.version = version;
		return groupsDB;
	}

	public static synchronized GroupsDB getInstance(Context context) {
		// This always passes Service.imId, no cursor factory and version 1.
		GroupsDB.getInstance(context, Service.imId, null, 1);
		return groupsDB;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		try {
			// All four tables go into this one database file; a SQLException closes the helper and
			// clears the shared instance.
			db.execSQL(ContactsDB.CREATE_TABLE_SQL);
			db.execSQL(GroupsDB.CREATE_TABLE_SQL);
			db.execSQL(GroupInfoDB.CREATE_TABLE_SQL);
			db.execSQL(GroupMembersDB.CREATE_TABLE_SQL);
		} catch (SQLException e) {
			e.printStackTrace();
			this.close();
			groupsDB = null;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public long updateOrInsert(Group group) {
		ContentValues cv = new ContentValues();
		cv.put(ID, group.getId());
		cv.put(GROUP_NAME, group.getGroupName());
		cv.put(GROUP_DESC, group.getGroupDesc());
		cv.put(VOICE, group.getIsVoice());
		cv.put(FREE_JOIN, group.getFreeJoin());
		cv.put(PIC, group.getGroupPic());
		cv.put(GROUP_AMOUNT, group.getGroupAmount());
		cv.put(IS_DELETED, group.getIsDeleted());
		// A null date is left out of the values, so an update keeps the stored column and an
		// insert leaves it NULL.
		if (group.getGmtCreated() != null) {
			cv.put(GTM_CREATED, TimeUtil.getStringFromTime(
					group.getGmtCreated(), "yyyy-MM-dd HH:mm:ss"));
		}
		if (group.getGmtModified() != null) {
			cv.put(GTM_MODIFIED, TimeUtil.getStringFromTime(
					group.getGmtModified(), "yyyy-MM-dd HH:mm:ss"));
		}
		try {
			this.openDatabase();
			// update returns the number of matched rows; a group with id 7 that has no row gives
			// 0, so the same values are inserted.
			int flag = this.getDatabase().update(TABLE_NAME, cv, "id = ?",
					new String[] { group.getId() + "" });
			if (flag == 0) {
				this.getDatabase().insert(TABLE_NAME, null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.close();
			groupsDB = null;
		} finally {
			this.closeDatabase();
		}
		// The group id is returned whether or not the write succeeded.
		return group.getId();
	}

	public boolean updateOrInsert(List<Group> groups) {
		try {
			this.openDatabase();
			// The whole list is written in one transaction, which is committed only if
			// setTransactionSuccessful is reached before endTransaction.
			this.getDatabase().beginTransaction();
			for (Group group : groups) {
				ContentValues cv = new ContentValues();
				cv.put(ID, group.getId());
				cv.put(GROUP_NAME, group.getGroupName());
				cv.put(GROUP_DESC, group.getGroupDesc());
				cv.put(VOICE, group.getIsVoice());
				cv.put(FREE_JOIN, group.getFreeJoin());
				cv.put(PIC, group.getGroupPic());
				cv.put(GROUP_AMOUNT, group.getGroupAmount());
				cv.put(IS_DELETED, group.getIsDeleted());
				if (group.getGmtCreated() != null) {
					cv.put(GTM_CREATED, TimeUtil.getStringFromTime(
							group.getGmtCreated(), "yyyy-MM-dd HH:mm:ss"));
				}
				if (group.getGmtModified() != null) {
					cv.put(GTM_MODIFIED, TimeUtil.getStringFromTime(
							group.getGmtModified(), "yyyy-MM-dd HH:mm:ss"));
				}
				try {
					int flag = this.getDatabase().update(TABLE_NAME, cv,
							"id = ?", new String[] { group.getId() + "" });
					if (flag == 0) {
						this.getDatabase().insert(TABLE_NAME, null, cv);
					}
				} catch (Exception e) {
					// One failing group returns false before the transaction is marked successful,
					// so the writes already made for the batch are not committed.
					e.printStackTrace();
					this.close();
					groupsDB = null;
					return false;
				}
			}
			this.getDatabase().setTransactionSuccessful();
			return true;
		} finally {
			if (this.getDatabase() != null) {
				this.getDatabase().endTransaction();
			}
			this.closeDatabase();
		}
	}

	/**
	 * Returns an empty list when the query throws.
	 */
	public List getAll() {
		ArrayList<Group> groups = new ArrayList<Group>();
		Cursor c = null;
		try {
			this.openDatabase();
			c = this.getDatabase()
					.rawQuery("SELECT * from " + TABLE_NAME, null);
			groups = groupListConstructor(c);
		} catch (Exception e) {
			e.printStackTrace();
			this.close();
			groupsDB = null;
		} finally {
			this.closeCursor(c);
			this.closeDatabase();
		}
		return groups;
	}

	public Group getGroupByID(long id) {
		Group group = null;
		Cursor c = null;
		try {
			this.openDatabase();
			// The long id is written into the SQL text instead of being passed as an argument.
			c = this.getDatabase().rawQuery(
					"SELECT * from " + TABLE_NAME + " WHERE " + ID + " = " + id,
					null);
			// Reads the first row; null is returned when there is no row or the lookup throws.
			if (c.moveToFirst())
				group = groupConstructor(c, false);
		} catch (Exception e) {
			e.printStackTrace();
			this.close();
			groupsDB = null;
		} finally {
			this.closeCursor(c);
			this.closeDatabase();
		}
		return group;
	}

	public boolean delGroup(long id) {
		try {
			this.openDatabase();
			// Every row with this id is deleted, and true is returned even when no row matched.
			this.getDatabase().execSQL(
					"delete  from " + TABLE_NAME + " WHERE " + ID + " = " + id);
		} catch (SQLException e) {
			e.printStackTrace();
			this.close();
			groupsDB = null;
			return false;
		} finally {
			this.closeDatabase();
		}
		return true;
	}

	public boolean delAll() {
		try {
			this.openDatabase();
			// Only this table is emptied; the other tables in the file are left untouched.
			this.getDatabase().execSQL("delete from " + TABLE_NAME);
		} catch (SQLException e) {
			e.printStackTrace();
			this.close();
			groupsDB = null;
			return false;
		} finally {
			this.closeDatabase();
		}
		return true;
	}

	/**
	 * Reads the cursor's current row; when move2First is true it first jumps to the first row, but
	 * both callers in this class pass false because they position the cursor themselves.
	 */
	Group groupConstructor(Cursor c, boolean move2First) {
		if (move2First)
			c.moveToFirst();
		long id = c.getLong(c.getColumnIndex(ID));
		String groupName = c.getString(c.getColumnIndex(GROUP_NAME));
		String groupDesc = c.getString(c.getColumnIndex(GROUP_DESC));
		int voice = c.getInt(c.getColumnIndex(VOICE));
		int freeJoin = c.getInt(c.getColumnIndex(FREE_JOIN));
		String pic = c.getString(c.getColumnIndex(PIC));
		int groupAmount = c.getInt(c.getColumnIndex(GROUP_AMOUNT));
		Date gmtCreated = null;
		// A NULL time column yields a null Date instead of a parse.
		if (c.getString(c.getColumnIndex(GTM_CREATED)) != null)
			gmtCreated = TimeUtil.getTimeFromString(
					c.getString(c.getColumnIndex(GTM_CREATED)),
					"yyyy-MM-dd HH:mm:ss");
		Date gmtModified = null;
		if (c.getString(c.getColumnIndex(GTM_MODIFIED)) != null)
			gmtModified = TimeUtil.getTimeFromString(
					c.getString(c.getColumnIndex(GTM_MODIFIED)),
					"yyyy-MM-dd HH:mm:ss");
		int isDeleted = c.getInt(c.getColumnIndex(IS_DELETED));
		Group group = new Group(id, groupName, groupDesc, groupAmount, pic,
				gmtCreated, gmtModified, freeJoin, voice, isDeleted);
		return group;
	}

	ArrayList<Group> groupListConstructor(Cursor c) {
		ArrayList<Group> groups = new ArrayList<Group>();
		// A fresh cursor starts before the first row, so moveToNext visits every row once and an
		// empty result gives an empty list.
		while (c.moveToNext()) {
			groups.add(groupConstructor(c, false));
		}
		return groups;
	}
}
