/*
 * Keeps, for each group, the user ids of its holder, admins and ordinary members as
 * comma-separated text in one row keyed by groupId, inside a per-account SQLite database named
 * from the IM id. It works with GroupsDB, which holds the group record, and GroupMembersDB, which
 * holds per-user member records: updateOrInsert writes to all three, getInfoByID reads the id
 * lists back and resolves them through GroupMembersDB, and the delete paths remove a member record
 * once its user id no longer appears in any group row. One shared instance lives in a static
 * field. It is rebuilt when the database name or version changes and is set to null after any
 * caught failure, so the next getInstance call builds a fresh helper.
 */
package com.renvitro.app.core.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.renvitro.app.core.androidpn.model.Group;
import com.renvitro.app.core.androidpn.model.GroupInfo;
import com.renvitro.app.core.androidpn.model.GroupMember;
import com.renvitro.app.core.data.Service;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoDB extends MutilThreadSQLiteOpenHelper {
	private static String databaseName;
	/**
	 * Holds the IM id most recently passed to getInstance.
	 */
	public static long imId;
	private static int version;

	/**
	 * Shared instance; when it is null, the next getInstance call creates a new helper.
	 */
	public static GroupInfoDB groupInfoDB;
	public Context mContext;

	/** 群信息表Table name */
	private static String TABLE_NAME = "groupInfo";

	/** 群信息表Column names */
	/** 群Id */
	private final String GROUP_ID = "groupId";
	/** 群主 */
	private final String GROUP_HOLDER = "groupHolder";
	/** 群管理员 */
	private final String GROUP_ADMINS = "groupAdmins";
	/** 群成员 */
	private final String GROUP_MEMBERS = "groupMembers";

	/** 预留字段 */
	private final String ARG = "arg";

	/**
	 * Public so that GroupMembersDB.onCreate can create this table too. Each role column holds
	 * user ids such as "7,8". groupId has no unique constraint; updateOrInsert keeps one row per
	 * group by trying an update before it inserts.
	 */
	public static String CREATE_TABLE_SQL = "CREATE table IF NOT EXISTS "
			+ TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "groupId INTEGER, " + "groupHolder TEXT, " + "groupAdmins TEXT, "
			+ "groupMembers TEXT, " + "arg TEXT" + ")";

	private GroupInfoDB(Context context, String name,
			SQLiteDatabase.CursorFactory cursorFactory, int version) {
		super(context, name, cursorFactory, version);

		mContext = context;
		databaseName = name;
	}

	/**
	 * The database name is imId + "-contactsDB", so imId 42 gives "42-contactsDB", the same name
	 * GroupMembersDB builds. A new helper replaces the current one when there is none, when the
	 * name differs from the last one, or when the version differs. Otherwise the existing helper
	 * is returned. The name and version are stored afterwards so that the next call compares
	 * against them.
	 */
	private static synchronized GroupInfoDB getInstance(Context context, long imId,
			SQLiteDatabase.CursorFactory cursorFactory, int version) {
		String databaseName = imId + "-contactsDB";
		GroupInfoDB.imId = imId;
		if (groupInfoDB == null) {
			groupInfoDB = new GroupInfoDB(context, databaseName, cursorFactory,
					version);
		} else if (!databaseName.equals(GroupInfoDB.databaseName)) {
			groupInfoDB = new GroupInfoDB(context, databaseName, cursorFactory,
					version);
		} else if (GroupInfoDB.version != version) {
			groupInfoDB = new GroupInfoDB(context, databaseName, cursorFactory,
					version);
		}
		GroupInfoDB.databaseName = databaseName;
		GroupInfoDB.version = version;
		return groupInfoDB;
	}

	/**
	 * Always uses Service.imId, no cursor factory and version 1.
	 */
	public static synchronized GroupInfoDB getInstance(Context context) {
		getInstance(context, Service.imId, null, 1);
		return groupInfoDB;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL(ContactsDB.CREATE_TABLE_SQL);
			db.execSQL(GroupsDB.CREATE_TABLE_SQL);
			db.execSQL(CREATE_TABLE_SQL);
			db.execSQL(GroupMembersDB.CREATE_TABLE_SQL);
		} catch (SQLException e) {
			e.printStackTrace();
			this.close();
			groupInfoDB = null;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 更新或插入这个群信息
	 */
	public boolean updateOrInsert(GroupInfo groupInfo) {
		// Sorts the relations into three id lists by role (1 holder, 2 admin, 3 member) and
		// ignores any other role. For example, holder 7, admin 8 and members 9 and 10 give "7",
		// "8" and "9,10". Member records are saved through GroupMembersDB and the group through
		// GroupsDB before this table's row is written. A null relations list leaves all three
		// columns "".
		String holderIds = "";
		String adminIds = "";
		String memberIds = "";
		if (groupInfo.getRelations() != null) {
			for (GroupMember groupMember : groupInfo.getRelations()) {
				switch (groupMember.getGroupRole()) {
				case 1:
					holderIds += groupMember.getUserId() + ",";
					break;
				case 2:
					adminIds += groupMember.getUserId() + ",";
					break;
				case 3:
					memberIds += groupMember.getUserId() + ",";
					break;
				default:
					break;
				}
			}
			// Saves every relation's member record in one batch, whatever its role.
			GroupMembersDB.getInstance(mContext).updateOrInsert(
					groupInfo.getRelations());
		}

		// Drops the trailing comma, so "9,10," becomes "9,10"; a list with no ids stays "".
		if (holderIds.length() > 1)
			holderIds = holderIds.substring(0, holderIds.length() - 1);
		if (adminIds.length() > 1)
			adminIds = adminIds.substring(0, adminIds.length() - 1);
		if (memberIds.length() > 1)
			memberIds = memberIds.substring(0, memberIds.length() - 1);

		// groupInfo.getGroup() must not be null; it is also the source of GROUP_ID below.
		GroupsDB.getInstance(mContext).updateOrInsert(groupInfo.getGroup());

		ContentValues cv = new ContentValues();
		cv.put(GROUP_ID, groupInfo.getGroup().getId());
		cv.put(GROUP_HOLDER, holderIds);
		cv.put(GROUP_ADMINS, adminIds);
		cv.put(GROUP_MEMBERS, memberIds);
		try {
			openDatabase();
			// Updates the group's existing row. Only when no row matched (flag 0) does it insert
			// one. Any exception returns false.
			int flag = getDatabase().update(TABLE_NAME, cv, GROUP_ID + " = ?",
					new String[] { groupInfo.getGroup().getId() + "" });
			if (flag == 0)
				getWritableDatabase().insert(TABLE_NAME, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
			this.close();
			groupInfoDB = null;
			return false;
		} finally {
			closeDatabase();
		}
		return true;
	}

	/**
	 * 通过群ID查找对应群信息
	 */
	public GroupInfo getInfoByID(long id) {
		// Fills a GroupInfo from this row, from GroupsDB and from GroupMembersDB. The member table
		// stores neither role nor group id, so each resolved member is given the role of the list
		// it came from and this group's id. The result lists the holder first, then admins, then
		// members. On an exception, the partly filled GroupInfo is returned.
		GroupInfo groupInfo = new GroupInfo();
		ArrayList<GroupMember> groupMembers = new ArrayList<GroupMember>();
		Cursor c = null;
		String holderIds = "", adminIds = "", memberIds = "";
		try {
			openDatabase();
			String sql = "SELECT * from " + TABLE_NAME + " WHERE " + GROUP_ID
					+ " = " + id;
			c = getDatabase().rawQuery(sql, null);
			// When no row exists for the group, all three id lists stay "".
			if (c.moveToFirst()) {
				holderIds = c.getString(c.getColumnIndex(GROUP_HOLDER));
				adminIds = c.getString(c.getColumnIndex(GROUP_ADMINS));
				memberIds = c.getString(c.getColumnIndex(GROUP_MEMBERS));
			}

			GroupMembersDB gmDB = GroupMembersDB.getInstance(mContext);
			GroupsDB gDB = GroupsDB.getInstance(mContext);

			Group group = gDB.getGroupByID(id);

			List<GroupMember> gms = gmDB.getMembersByID(holderIds);
			for (GroupMember groupMember : gms) {
				groupMember.setGroupRole(1);
				groupMember.setGroupId(id);
				groupMembers.add(groupMember);
			}

			gms = gmDB.getMembersByID(adminIds);
			for (GroupMember groupMember : gms) {
				groupMember.setGroupRole(2);
				groupMember.setGroupId(id);
				groupMembers.add(groupMember);
			}

			gms = gmDB.getMembersByID(memberIds);
			for (GroupMember groupMember : gms) {
				groupMember.setGroupRole(3);
				groupMember.setGroupId(id);
				groupMembers.add(groupMember);
			}

			groupInfo.setGroup(group);
			groupInfo.setRelations(groupMembers);
		} catch (Exception e) {
			this.close();
			groupInfoDB = null;
			return groupInfo;
		} finally {
			this.closeCursor(c);
			this.closeDatabase();
		}

		return groupInfo;
	}

	/**
	 * Chooses the column from the member's current role. For a role outside 1 to 3, no column is
	 * touched, but the member record is still saved. The id is appended to the column text, so ""
	 * becomes "9" and "7,8" becomes "7,8,9". Nothing is appended when the group has no row, when
	 * the column is null, or when the column text already contains the id.
	 */
	public boolean addMember(long groupId, GroupMember groupMember) {
		Cursor c = null;
		try {
			openDatabase();
			String field = "";
			switch (groupMember.getGroupRole()) {
			case 1:
				field = GROUP_HOLDER;
				break;
			case 2:
				field = GROUP_ADMINS;
				break;
			case 3:
				field = GROUP_MEMBERS;
				break;
			}
			if (field != null && !field.equals("")) {
				String sql = "SELECT " + field + " from " + TABLE_NAME
						+ " WHERE " + GROUP_ID + " = " + groupId;
				c = getDatabase().rawQuery(sql, null);
				if (c.moveToFirst()) {
					String temp = c.getString(c.getColumnIndex(field));
					if (temp != null && !temp.contains(groupMember.getUserId() + "")) {
						if (temp.equals(""))
							temp += groupMember.getUserId();
						else {
							temp += ",";
							temp += groupMember.getUserId();
						}

						getDatabase().execSQL(
								"UPDATE " + TABLE_NAME + " SET " + field
										+ " = '" + temp + "' WHERE " + GROUP_ID
										+ " = " + groupId);
					}
				}
			}

			// Saves the member's own record whether or not the column changed.
			GroupMembersDB.getInstance(mContext).updateOrInsert(groupMember);
		} catch (Exception e) {
			e.printStackTrace();
			this.close();
			groupInfoDB = null;
			return false;
		} finally {
			this.closeCursor(c);
			this.closeDatabase();
		}
		return true;
	}

	/**
	 * Moves the user id from the column of the member's current role to the column of the new
	 * role, both within this group's row. It changes neither groupMember's own role field nor its
	 * GroupMembersDB record. It returns true at once when the role is unchanged. Only SQLException
	 * is caught here.
	 */
	public boolean setRole(long groupId, GroupMember groupMember, int role) {
		if (groupMember.getGroupRole() != role) {
			Cursor c = null;
			try {
				openDatabase();
				String temp = "";
				String field = "";
				switch (groupMember.getGroupRole()) {
				case 1:
					field = GROUP_HOLDER;
					break;
				case 2:
					field = GROUP_ADMINS;
					break;
				case 3:
					field = GROUP_MEMBERS;
					break;
				}
				if (field != null && !field.equals("")) {
					String sql = "SELECT " + field + " from " + TABLE_NAME
							+ " WHERE " + GROUP_ID + " = " + groupId;
					c = getDatabase().rawQuery(sql, null);
					if (c.moveToFirst()) {
						temp = c.getString(c.getColumnIndex(field));
					}
				}

				if (temp != null && !temp.equals("")) {
					// Three passes remove the id: "id," covers a first or middle entry, ",id"
					// covers the last entry, and the bare id covers a sole entry. Removing 8 from
					// "7,8,9" gives "7,9", from "7,8" gives "7", and from "8" gives "".
					temp = temp.replaceAll(groupMember.getUserId() + ",", "");
					temp = temp.replaceAll("," + groupMember.getUserId(), "");
					temp = temp.replaceAll(groupMember.getUserId()+"", "");
					getDatabase()
							.execSQL(
									"UPDATE " + TABLE_NAME + " SET " + field
											+ " = '" + temp + "' WHERE "
											+ GROUP_ID + " = " + groupId);
				}

				// Reuses field and temp to append the id to the new role's column, the same way
				// addMember does.
				switch (role) {
				case 1:
					field = GROUP_HOLDER;
					break;
				case 2:
					field = GROUP_ADMINS;
					break;
				case 3:
					field = GROUP_MEMBERS;
					break;
				}

				if (field != null && !field.equals("")) {
					String sql = "SELECT " + field + " from " + TABLE_NAME
							+ " WHERE " + GROUP_ID + " = " + groupId;
					c = getDatabase().rawQuery(sql, null);
					if (c.moveToFirst()) {
						temp = c.getString(c.getColumnIndex(field));
						if (temp.equals(""))
							temp += groupMember.getUserId();
						else {
							temp += ",";
							temp += groupMember.getUserId();
						}

						getDatabase().execSQL(
								"UPDATE " + TABLE_NAME + " SET " + field
										+ " = '" + temp + "' WHERE " + GROUP_ID
										+ " = " + groupId);
					}
				}
			} catch (SQLException e) {
				this.close();
				groupInfoDB = null;
				return false;
			} finally {
				this.closeCursor(c);
				this.closeDatabase();
			}
		}
		return true;
	}

	/**
	 * Removes the id from the column of the member's role in this group, using the same three
	 * passes as setRole. Member records are shared across groups, so the record is deleted only
	 * when no group row's text still contains the id.
	 */
	public boolean delMember(long groupId, GroupMember groupMember) {
		Cursor c = null;
		try {
			openDatabase();
			String temp = "";
			String field = "";
			switch (groupMember.getGroupRole()) {
			case 1:
				field = GROUP_HOLDER;
				break;
			case 2:
				field = GROUP_ADMINS;
				break;
			case 3:
				field = GROUP_MEMBERS;
				break;
			}
			if (field != null && !field.equals("")) {
				String sql = "SELECT " + field + " from " + TABLE_NAME
						+ " WHERE " + GROUP_ID + " = " + groupId;
				c = getDatabase().rawQuery(sql, null);
				if (c.moveToFirst()) {
					temp = c.getString(c.getColumnIndex(field));
				}
			}
			if (temp != null && !temp.equals("")) {
				temp = temp.replaceAll(groupMember.getUserId() + ",", "");
				temp = temp.replaceAll("," + groupMember.getUserId(), "");
				temp = temp.replaceAll(groupMember.getUserId()+"", "");
				getDatabase().execSQL(
						"UPDATE " + TABLE_NAME + " SET " + field + " = '"
								+ temp + "' WHERE " + GROUP_ID + " = "
								+ groupId);
			}
			GroupMembersDB gmDB = GroupMembersDB.getInstance(mContext);

			// Counts every group row, not only this one, whose holder, admin or member text
			// contains the id.
			String sql = "SELECT COUNT(*) FROM "
					+ TABLE_NAME
					+ " WHERE (groupHolder LIKE '%"+groupMember.getUserId()+"%')"
					+ " OR (groupAdmins LIKE '%"+groupMember.getUserId()+"%')"
					+ " OR (groupMembers LIKE '%"+groupMember.getUserId()+"%')";
			c = getDatabase().rawQuery(sql, null);
			c.moveToFirst();
			int count = c.getInt(0);
			if (count <= 0)
				gmDB.delMembers(groupMember.getUserId()+"");
		} catch (Exception e) {
			this.close();
			groupInfoDB = null;
			return false;
		} finally {
			this.closeCursor(c);
			this.closeDatabase();
		}
		return true;
	}

	/**
	 * 通过群ID删除对应群信息
	 */
	public boolean delInfoByID(long id) {
		Cursor c = null;
		try {
			openDatabase();
			String sql = "SELECT * from " + TABLE_NAME + " WHERE " + GROUP_ID
					+ " = " + id;
			c = getDatabase().rawQuery(sql, null);
			String holderIds = "", adminIds = "", memberIds = "";
			if (c.moveToFirst()) {
				holderIds = c.getString(c.getColumnIndex(GROUP_HOLDER));
				adminIds = c.getString(c.getColumnIndex(GROUP_ADMINS));
				memberIds = c.getString(c.getColumnIndex(GROUP_MEMBERS));
			}

			GroupsDB gDB = GroupsDB.getInstance(mContext);
			gDB.delGroup(id);

			GroupMembersDB gmDB = GroupMembersDB.getInstance(mContext);
			// Joins the three lists before splitting, so "7", "8" and "9,10" give the ids 7, 8, 9
			// and 10.
			String[] gmIds = (holderIds + "," + adminIds + "," + memberIds)
					.split(",");
			for (int i = 0; i < gmIds.length; i++) {
				sql = "SELECT COUNT(*) FROM "
						+ TABLE_NAME
						+ " WHERE (groupHolder LIKE '%"+gmIds[i]+"%')"
						+ " OR (groupAdmins LIKE '%"+gmIds[i]+"%')"
						+ " OR (groupMembers LIKE '%"+gmIds[i]+"%')";
				c = getDatabase().rawQuery(sql, null);
				c.moveToFirst();
				int count = c.getInt(0);
				if (count == 1)
					gmDB.delMembers(gmIds[i]);
			}

			sql = "delete  from " + TABLE_NAME + " WHERE " + GROUP_ID + " = "
					+ id;
			getDatabase().execSQL(sql);
		} catch (Exception e) {
			this.close();
			groupInfoDB = null;
			return false;
		} finally {
			this.closeCursor(c);
			this.closeDatabase();
		}

		return true;
	}
}
