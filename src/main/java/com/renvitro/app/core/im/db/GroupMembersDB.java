/*
 * Keeps one record per user id (relation id, user id, group nickname, avatar) in the groupMembers
 * table of the same per-account database that GroupInfoDB uses. The record holds no group id or
 * role; GroupInfoDB keeps those as id lists and applies them again when it reads. Writes are
 * update-then-insert keyed on userId, so a user who is in several groups has one shared record,
 * and the last write wins. A shared static instance is rebuilt when the database name or version
 * changes and is cleared after caught failures. Reads turn cursor rows into objects through
 * groupListConstructor and groupMemberConstructor.
 */
package com.renvitro.app.core.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.renvitro.app.core.androidpn.model.GroupMember;
import com.renvitro.app.core.data.Service;

import java.util.ArrayList;
import java.util.List;

public class GroupMembersDB extends MutilThreadSQLiteOpenHelper {
	private static String databaseName;
	private static int version;

	public static GroupMembersDB groupMembersDB;

	/** 群成员表Table name */
	private static String TABLE_NAME = "groupMembers";

	/** 群成员表Column names */
	/** 群成员关系表id (不是userId) */
	private final String ID = "id";
	/** 群成员用户Id */
	private final String USER_ID = "userId";
	/** 群昵称 */
	private final String GROUP_NICK = "groupNick";
	/** 头像 */
	private final String AVATAR = "avatar";

	/** 预留字段 */
	private final String ARG = "arg";

	/**
	 * userId has no unique constraint; the update-then-insert in updateOrInsert keeps one row per
	 * user.
	 */
	public static String CREATE_TABLE_SQL = "CREATE table IF NOT EXISTS "
			+ TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "id INTEGER, " + "userId INTEGER, " + "groupNick TEXT, "
			+ "avatar TEXT, " + "arg TEXT)";

	private GroupMembersDB(Context context, String name,
			SQLiteDatabase.CursorFactory cursorFactory, int version) {
		super(context, name, cursorFactory, version);
		databaseName = name;
	}

	/**
	 * Uses the same naming as GroupInfoDB, so imId 42 opens "42-contactsDB". It replaces the
	 * helper under the same conditions: none yet, a new name, or a new version.
	 */
	private static synchronized GroupMembersDB getInstance(Context context, long imId,
			SQLiteDatabase.CursorFactory cursorFactory, int version) {
		String databaseName = imId + "-contactsDB";
		if (groupMembersDB == null) {
			groupMembersDB = new GroupMembersDB(context, databaseName,
					cursorFactory, version);
		} else if (!databaseName.equals(GroupMembersDB.databaseName)) {
			groupMembersDB = new GroupMembersDB(context, databaseName,
					cursorFactory, version);
		} else if (GroupMembersDB.version != version) {
			groupMembersDB = new GroupMembersDB(context, databaseName,
					cursorFactory, version);
		}
		GroupMembersDB.databaseName = databaseName;
		GroupMembersDB.version = version;
		return groupMembersDB;
	}

	public static synchronized GroupMembersDB getInstance(Context context) {
		getInstance(context, Service.imId, null, 1);
		return groupMembersDB;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL(ContactsDB.CREATE_TABLE_SQL);
			db.execSQL(GroupsDB.CREATE_TABLE_SQL);
			db.execSQL(GroupInfoDB.CREATE_TABLE_SQL);
			db.execSQL(CREATE_TABLE_SQL);
		} catch (SQLException e) {
			e.printStackTrace();
			this.close();
			groupMembersDB = null;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 更新或插入群成员关系表
	 */
	public long updateOrInsert(GroupMember groupMember) {
		ContentValues cv = new ContentValues();
		cv.put(ID, groupMember.getId());
		cv.put(USER_ID, groupMember.getUserId());
		cv.put(GROUP_NICK, groupMember.getGroupNick());
		cv.put(AVATAR, groupMember.getAvatar());
		try {
			openDatabase();
			int flag = getDatabase().update(TABLE_NAME, cv,
					USER_ID + " = ?", new String[] { groupMember.getUserId() + "" });
			if (flag == 0)
				getDatabase().insert(TABLE_NAME, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
			this.close();
			groupMembersDB = null;
		} finally {
			this.closeDatabase();
		}
		return groupMember.getUserId();
	}

	/**
	 * 更新或插入群成员关系列表
	 */
	public boolean updateOrInsert(List<GroupMember> groupMembers) {
		try {
			openDatabase();
			int flag = 0;
			getDatabase().beginTransaction();
			for (GroupMember groupMember : groupMembers) {
				ContentValues cv = new ContentValues();
				cv.put(ID, groupMember.getId());
				cv.put(USER_ID, groupMember.getUserId());
				cv.put(GROUP_NICK, groupMember.getGroupNick());
				cv.put(AVATAR, groupMember.getAvatar());
				try {
					flag = getDatabase().update(TABLE_NAME, cv,
							USER_ID + " = ?", new String[] { groupMember.getUserId() + "" });
					if (flag == 0)
						getDatabase().insert(TABLE_NAME, null, cv);
				} catch (Exception e) {
					e.printStackTrace();
					this.close();
					groupMembersDB = null;
					return false;
				}
			}
			getDatabase().setTransactionSuccessful();
		}  finally {
			this.endTransaction();
			this.closeDatabase();
		}
		return true;
	}

	/**
	 * 通过ID查找对应群成员关系
	 */
	public GroupMember getMemberByID(long userId) {
		GroupMember groupMember = null;
		Cursor c = null;
		try {
			openDatabase();
			String sql = "SELECT * from " + TABLE_NAME + " WHERE " + USER_ID
					+ " = " + userId;
			// Joins to this user id as written; no row or an exception leaves the result null.
			c = getDatabase().rawQuery(sql, null);
			// Reads the first row; null is returned when there is no row or the lookup throws.
			if (c.moveToFirst())
				groupMember = groupMemberConstructor(c, false);
		} catch (Exception e) {
			e.printStackTrace();
			this.close();
			groupMembersDB = null;
			return groupMember;
		} finally {
			this.closeCursor(c);
			this.closeDatabase();
		}
		return groupMember;
	}

	/**
	 * 通过ID查找对应群成员关系
	 */
	public List<GroupMember> getMembersByID(String userIds) {
		ArrayList<GroupMember> groupMembers = new ArrayList<GroupMember>();
		Cursor c = null;
		// Builds the filter from the id text: "7,8,9" gives " WHERE userId in( 7,8,9)". The ids go
		// into the SQL as written, so userIds must be numbers separated by commas. On failure, an
		// empty list is returned.
		String[] members = userIds.split(",");
		String _sql = " WHERE " + USER_ID + " in( ";
		for (int i = 0; i < members.length; i++) {
			_sql += members[i] + ",";
		}
		// Cuts the comma left after the last id before the closing bracket is added.
		_sql = _sql.substring(0, _sql.length() - 1);
		_sql += ")";

		try {
			openDatabase();
			String sql = "SELECT * from " + TABLE_NAME + _sql;
			c = getDatabase().rawQuery(sql, null);
			groupMembers = groupListConstructor(c);
		} catch (Exception e) {
			e.printStackTrace();
			this.close();
			groupMembersDB = null;
			return groupMembers;
		} finally {
			this.closeCursor(c);
			this.closeDatabase();
		}
		return groupMembers;
	}

	/**
	 * 查找所有群成员关系
	 */
	public List getAll() {
		ArrayList<GroupMember> groupMembers = new ArrayList<GroupMember>();
		Cursor c = null;
		try {
			openDatabase();
			String sql = "SELECT * from " + TABLE_NAME;
			c = getDatabase().rawQuery(sql, null);
			groupMembers = groupListConstructor(c);
		} catch (Exception e) {
			e.printStackTrace();
			this.close();
			groupMembersDB = null;
			return groupMembers;
		} finally {
			this.closeCursor(c);
			this.closeDatabase();
		}
		return groupMembers;
	}

	/**
	 * Deletes every row with this user id. The text is placed into the SQL as written, so it must
	 * be a number.
	 */
	public boolean delMembers(String userId) {
		try {
			openDatabase();
			String sql = "delete  from " + TABLE_NAME + " WHERE " + USER_ID
					+ " = " + userId;
			getDatabase().execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			this.close();
			groupMembersDB = null;
			return false;
		} finally {
			this.closeDatabase();
		}

		return true;
	}

	/**
	 * 从Cursor中构造一个群成员对象
	 */
	GroupMember groupMemberConstructor(Cursor c, boolean move2First) {
		if (move2First) {
			c.moveToFirst();
		}
		long id = c.getLong(c.getColumnIndex(ID));
		long userId = c.getLong(c.getColumnIndex(USER_ID));
		String groupNick = c.getString(c.getColumnIndex(GROUP_NICK));
		String avatar = c.getString(c.getColumnIndex(AVATAR));

		GroupMember groupMember = new GroupMember(id, userId, groupNick, avatar);

		return groupMember;
	}

	/**
	 * 从Cursor中构造N个群成员对象列表
	 */
	ArrayList<GroupMember> groupListConstructor(Cursor c) {
		// rawQuery cursors start before the first row, so moveToNext visits every row. A query
		// with no rows gives an empty list.
		ArrayList<GroupMember> result = new ArrayList<GroupMember>();
		while (c.moveToNext()) {
			GroupMember groupMember = groupMemberConstructor(c, false);
			result.add(groupMember);
		}
		return result;
	}
}
