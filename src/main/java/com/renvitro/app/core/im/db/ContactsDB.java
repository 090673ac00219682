/*
 * SQLite store for the friend list, kept in a "contacts" table in a database file named after
 * Service.imId. getInstance hands out one shared helper and builds a new one when the requested
 * name or version differs from the last call; onCreate also creates the GroupsDB, GroupInfoDB and
 * GroupMembersDB tables in the same file. Each public operation wraps its work in
 * openDatabase/closeDatabase, and on an exception prints it, closes the helper and clears the
 * static instance so the next getInstance call builds a fresh one. Writes upsert by friendId:
 * update first, insert only when no row matched.
 */
package com.renvitro.app.core.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.renvitro.app.core.androidpn.model.Friendship;
import com.renvitro.app.core.androidpn.utils.TimeUtil;
import com.renvitro.app.core.data.Service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactsDB  extends MutilThreadSQLiteOpenHelper{
	
	private final static String ID = "id";
	private final static String USER_ID = "userId";
	private final static String FRIEND_ID = "friendId";
	private final static String FRIEND_NAME = "friendName";
	private final static String NICK_NAME = "nickName";
	private final static String FRIEND_STATUS = "friendStatus";
	private final static String FRIEND_TYPE = "friendType";
	private final static String AVATAR = "avatar";
	private final static String SORT_LETTERS = "sortLetters";
	private final static String GMT_CREATED = "gmtCreated";
	/**
	 * Name of the arg column; the table SQL spells it out literally, and no write here fills it.
	 */
	private final String ARG = "arg";
	
	/**
	 * Name and version from the last getInstance call, compared to decide whether the cached
	 * helper still matches.
	 */
	private static String databaseName;
	
	private static int version;
	
	/**
	 * Shared helper; reset to null after any failed operation.
	 */
	private static ContactsDB contactsDB;
	
	private static String TABLE_NAME = "contacts";
	
	private ContactsDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	
	/**
	 * A new helper is built when none exists, the name differs or the version differs; e.g. imId
	 * changing from 1001 to 1002 turns "1001-contactsDB" into "1002-contactsDB" and forces a new
	 * instance.
	 */
	private static ContactsDB  getInstance(Context context,String name,SQLiteDatabase.CursorFactory factory,int version)
	{
		if (contactsDB==null) {
			contactsDB=new ContactsDB(context, name, factory, version);
		}else if (!name.equals(databaseName)) {
			contactsDB=new ContactsDB(context, name, factory, version);
		}else if (ContactsDB.version!=version) {
			contactsDB=new ContactsDB(context, name, factory, version);
		}
		databaseName=name;
		ContactsDB.version=version;
		return contactsDB;
	}
	

	public static ContactsDB getInstance(Context context)
	{
		// Database file is the current imId followed by "-contactsDB", at version 1 with the
		// default cursor factory.
		return getInstance(context, Service.imId+"-contactsDB", null, 1);
	}
	
	/**
	 * _id is the row key; the id column holds the friendship's own id. friendId has no unique
	 * constraint, so one row per friend is kept only by the update-then-insert in the write
	 * methods.
	 */
	public static String CREATE_TABLE_SQL = 
			"CREATE table IF NOT EXISTS " 
			+ TABLE_NAME 
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT"
			+ ", " + ID + " INTEGER, "
			+  USER_ID + " INTEGER, "
			+  FRIEND_ID + " INTEGER, "
			+  FRIEND_NAME + " TEXT, "
			+  NICK_NAME + " TEXT, "
			+  FRIEND_STATUS+ " INTEGER, "
			+  FRIEND_TYPE + " INTEGER, "
			+  AVATAR + " TEXT, "
			+  SORT_LETTERS + " TEXT, "
			+  GMT_CREATED + " TEXT, "
			+  "arg TEXT)";
	
	/** 第一次打开数据时创建表 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// The group tables share this database file; if any statement fails the helper is
			// closed and the instance cleared.
			db.execSQL(CREATE_TABLE_SQL);
			db.execSQL(GroupsDB.CREATE_TABLE_SQL);
			db.execSQL(GroupInfoDB.CREATE_TABLE_SQL);
			db.execSQL(GroupMembersDB.CREATE_TABLE_SQL);
		} catch (SQLException e) {
			e.printStackTrace();
			close();
			contactsDB=null;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * 保存好友信息
	 * 
	 * */
	public boolean insertFriend(Friendship friendship) {
		
		// gmtCreated is added only when present, so an update for a friendship without a time
		// leaves the stored time unchanged.
		ContentValues v = new ContentValues();
		v.put(ID, friendship.getId());
		v.put(USER_ID, friendship.getUserId());
		v.put(FRIEND_ID, friendship.getFriendId());
		v.put(FRIEND_NAME, friendship.getFriendName());
		v.put(FRIEND_STATUS, friendship.getFriendStatus());
		v.put(FRIEND_TYPE, friendship.getFriendType());
		v.put(AVATAR, friendship.getAvatar());
		v.put(NICK_NAME, friendship.getNickName());
		v.put(SORT_LETTERS, friendship.getSortLetters());
		//时间字段
		if(friendship.getGmtCreated()!=null)
		{
			v.put(GMT_CREATED, TimeUtil.getStringFromTime(friendship.getGmtCreated(), "yyyy-MM-dd HH:mm:ss"));
		}
		try {
			openDatabase();
			// Overwrites every column of any row with this friendId and returns how many rows
			// changed.
			int i = getDatabase().update(TABLE_NAME, v, FRIEND_ID + " = ?",
					new String[]{friendship.getFriendId()+""});
			//若返回值为0,则没有此字段，执行插入操作
			if(i == 0) {
				// Example: the first save of friend 42 finds 0 rows and inserts; a second save
				// updates that row.
				getDatabase().insert(TABLE_NAME, null, v);
			}
		} catch (Exception e) {
			e.printStackTrace();
			close();
			contactsDB=null;
			return false;
		}finally{
			// Runs after the catch as well, so the database is released on both success and
			// failure.
			closeDatabase();
		}
		return true;
	}
	
	/**
	 * 批量保存好友信息
	 * 
	 * */
	public boolean insertFriendList(List<Friendship> friendships) {
		ContentValues v;
		try {
			openDatabase();
			// The whole list is written in one transaction; an exception skips
			// setTransactionSuccessful, so the batch is never marked successful and the method
			// returns false. An empty list writes nothing and returns true.
			getDatabase().beginTransaction();
			for (Friendship friendship : friendships) {
				v = new ContentValues();
				v.put(ID, friendship.getId());
				v.put(USER_ID, friendship.getUserId());
				v.put(FRIEND_ID, friendship.getFriendId());
				v.put(FRIEND_NAME, friendship.getFriendName());
				v.put(FRIEND_STATUS, friendship.getFriendStatus());
				v.put(FRIEND_TYPE, friendship.getFriendType());
				v.put(AVATAR, friendship.getAvatar());
				v.put(NICK_NAME, friendship.getNickName());
				v.put(SORT_LETTERS, friendship.getSortLetters());
				//时间字段
				if(friendship.getGmtCreated()!=null)
				{
					v.put(GMT_CREATED, TimeUtil.getStringFromTime(friendship.getGmtCreated(), "yyyy-MM-dd HH:mm:ss"));
				}
				int i = getDatabase().update(TABLE_NAME, v, FRIEND_ID + " = ?",
						new String[]{friendship.getFriendId()+""});
				//若返回值为0,则没有此字段，执行插入操作
				if(i == 0) {
					getDatabase().insert(TABLE_NAME, null, v);
				}
			}
			getDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			close();
			contactsDB=null;
			return false;
		}finally{
			endTransaction();
			closeDatabase();
		}
		return true;
	}
	
	/**
	 * 更新好友状态
	 * */
	public boolean  updateFriendshipStatus(Long friendId,int status)
	{
		// Returns true only when at least one row with that friendId was updated; no such friend,
		// a null friendId (its toString throws inside the try) or any other failure gives false.
		int i=0;
		ContentValues v = new ContentValues();
		v.put(FRIEND_STATUS, status);
		try {
			openDatabase();
			i = getDatabase().update(TABLE_NAME, v, FRIEND_ID + " = ?",
					new String[] { friendId.toString() });
		} catch (Exception e) {
			e.printStackTrace();
			close();
			contactsDB=null;
		}finally{
			closeDatabase();
		}
		if(i != 0) {
			return true;
		}
		return false;
	}
	
	
	
	
	/**
	 * 返回所有好友信息
	 * 
	 * */
	public List<Friendship> getAll() {
		Cursor c = null;
		// Starts empty, so an exception before the list is built returns an empty list.
		ArrayList<Friendship> friendships = new ArrayList<Friendship>();
		try {
			openDatabase();
			c = getDatabase().rawQuery("SELECT * from " + TABLE_NAME, null);
			friendships = friendshipListConstructor(c);
		} catch (Exception e) {
			e.printStackTrace();
			close();
			contactsDB=null;
		} finally {
			closeCursor(c);
			closeDatabase();
		}
		return friendships;
	}
	
	
	/**
	 * 返回所有已确认好友关系的  好友
	 */
	public List<Friendship> getConfirmedFriend()
	{
		return getFriendByType(1);
	}

	/**
	 * 返回所有需要本用户确认的  好友
	 */
	public List<Friendship> getRequestedFriend()
	{
		return getFriendByType(2);
	}
	/**
	 * 返回所有本用户向他人发出与确认关系的 好友
	 */
	public List<Friendship> getToBedFriend()
	{
		return getFriendByType(3);
	}
	
	/**
	 * 删除某个好友信息
	 * */
	public void deleteTargetFriend(long targetID) {
		try {
			openDatabase();
			// Deletes every row with that friendId; an id with no rows deletes nothing and raises
			// no error.
			getDatabase().execSQL(
					"delete  from " + TABLE_NAME + " WHERE "+FRIEND_ID+" = " + targetID);
		} catch (SQLException e) {
			e.printStackTrace();
			close();
			contactsDB=null;
		}finally{
			closeDatabase();
		}
	}
	/**
	 * 删除某类型好友信息
	 * */
	public void deleteTargetType(int friendType) {
		try {
			openDatabase();
			// Removes by the friendType column, whereas getFriendByType filters on friendStatus.
			getDatabase().execSQL(
					"delete  from " + TABLE_NAME + " WHERE "+FRIEND_TYPE+" = " + friendType);
		} catch (SQLException e) {
			e.printStackTrace();
			close();
			contactsDB=null;
		}finally{
			closeDatabase();
		}
	}
	
	/**
	 * 清空所有数据
	 */
	public void deleteAll(){
		try {
			openDatabase();
			// Clears only the contacts table; the group tables in the same file are untouched.
			getDatabase().execSQL(
					"DELETE FROM " + TABLE_NAME);
		} catch (SQLException e) {
			e.printStackTrace();
			close();
			contactsDB=null;
		}finally{
			closeDatabase();
		}
	}
	
	
	/**
	 * 根据好友状态，返回好友信息
	 */
	private List<Friendship> getFriendByType(int type)
	{
		Cursor c = null;
		ArrayList<Friendship> friendships = new ArrayList<Friendship>();
		try {
			openDatabase();
			// The parameter is matched against friendStatus and bound as a string, e.g. 2 becomes
			// "2".
			c = getDatabase().rawQuery("SELECT * from " + TABLE_NAME + " WHERE "+FRIEND_STATUS+" = ?" , new String[] {type+""});
			friendships = friendshipListConstructor(c);
		} catch (Exception e) {
			e.printStackTrace();
			close();
			contactsDB=null;
		} finally {
			closeCursor(c);
			closeDatabase();
		}
		return friendships;
	}
	
	
	
	/**
	 * 返回一条Friendship信息
	 * 
	 * */

	Friendship friendshipConstructor(Cursor cursor,boolean moveToFirst) {
		// Single-row callers pass true; friendshipListConstructor passes false because moveToNext
		// has already positioned the cursor.
		if (moveToFirst) {
			cursor.moveToFirst();
		}
		long id = cursor.getLong(cursor.getColumnIndex(ID));
		long userId = cursor.getLong(cursor.getColumnIndex(USER_ID));
		long friendId = cursor.getLong(cursor.getColumnIndex(FRIEND_ID));
		String friendName = cursor.getString(cursor.getColumnIndex(FRIEND_NAME));
		int friendStatus = cursor.getInt(cursor.getColumnIndex(FRIEND_STATUS));
		int friendType = cursor.getInt(cursor.getColumnIndex(FRIEND_TYPE));
		String nickName = cursor.getString(cursor.getColumnIndex(NICK_NAME));
		String avatar = cursor.getString(cursor.getColumnIndex(AVATAR));
		String sortLetters = cursor.getString(cursor.getColumnIndex(SORT_LETTERS));
		Date gmtCreated = null;
		// A NULL gmtCreated column, as left by a save without a time, yields a null date.
		if(cursor.getString(cursor.getColumnIndex(GMT_CREATED))!=null)
		{
			gmtCreated = TimeUtil.getTimeFromString(cursor.getString(cursor.getColumnIndex(GMT_CREATED)), "yyyy-MM-dd HH:mm:ss");
		}
		return new Friendship(id, Long.valueOf(userId), friendId, friendName, friendStatus, friendType, nickName, avatar, sortLetters, gmtCreated);
	}
	
	/**
	 * 返回List<Friendship>信息
	 * 
	 * */
	ArrayList<Friendship> friendshipListConstructor(Cursor cursor) {
		ArrayList<Friendship> friendships = new ArrayList<Friendship>();
		// On a fresh cursor the first moveToNext lands on row one, so each row is read once; an
		// empty result gives an empty list.
		while (cursor.moveToNext()) {
			friendships.add(friendshipConstructor(cursor,false));
		}
		return friendships;
	}
	
}
