package com.renvitro.app.core.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.renvitro.app.core.androidpn.model.Msg;
import com.renvitro.app.core.androidpn.utils.TimeUtil;
import com.renvitro.app.core.data.Constants;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.im.common.ImNet;
import com.renvitro.app.core.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天消息数据库
 * 
 * 数据库版本为第2版
 */
public class MessagesDB extends MutilThreadSQLiteOpenHelper {

	/**
	 * The helper last handed out. Each chat kind has its own helper on the same file (helpers), and
	 * chatType only picks the table suffix.
	 */
	public static MessagesDB messagesDB;
	private static final java.util.Map<String, MessagesDB> helpers = new java.util.HashMap<String, MessagesDB>();
	private static String databaseName;
	private static int version;
	/**
	 * Fixed per helper, so a caller on another thread cannot switch this helper's table family.
	 */
	private String chatType;
	private static String SINGLE_CHAT = "_singlechat";
	private static String GROUP_CHAT = "_groupchat";
	/** 广场聊天数据库 */
	private static String QUAN_CHAT = "_quanchat";
	private static PreferencesHelper userPreferencesHelper;

	private final String ID = "id";
	private final String Message_TYPE = "messageType";
	private final String FROME_NAME = "fromName";
	private final String FROM_ID = "fromId";
	private final String TO_ID = "toId";
	private final String GROUP_ID = "groupId";
	private final String TITLE = "title";
	private final String CONTENT_TYPE = "contentType";
	private final String CONTENT = "content";
	private final String GMT_CREATED = "gmtCreated";
	private final String STATUS = "status";
	private final String READED = "readed";
	private final String LISTENED = "arg"; // 语音消息标识是否被点击

	private final String ARG2 = "arg2";

	private Context mContext;

	private MessagesDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		databaseName = name;
		mContext = context;
	}

	/**
	 * Description:生成单列MessagesDB实例
	 */
	private static synchronized MessagesDB getInstance(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, String isGroup) {
		// The helpers are built again when the name or version differs from the previous call, or
		// after a failure cleared messagesDB.
		if (messagesDB == null || !name.equals(databaseName) || MessagesDB.version != version) {
			helpers.clear();
		}
		messagesDB = helpers.get(isGroup);
		if (messagesDB == null) {
			messagesDB = new MessagesDB(context, name, factory, version);
			messagesDB.chatType = isGroup;
			helpers.put(isGroup, messagesDB);
		}
		databaseName = name;
		MessagesDB.version = version;
		return messagesDB;
	}

	/**
	 * Type 7 maps to group tables and 6 to square tables. Type 1 and any other type map to
	 * single-chat tables.
	 */
	public static MessagesDB getInstance(Context context, Msg msg) {
		MessagesDB service_db = null;
		switch (msg.getMessageType()) {
			case 1:
				service_db = MessagesDB.getInstanceChat(context);
				break;
			case 7:
				service_db = MessagesDB.getInstanceGroupChat(context);
				break;
			case 6:
				service_db = MessagesDB.getInstanceQuanChat(context);
				break;
			default:
				service_db = MessagesDB.getInstanceChat(context);
				break;
		}
		return service_db;
	}

	public static MessagesDB getInstanceChat(Context context) {
		// All three kinds share one file per user, e.g. imId 1234 gives "1234-messagesDB".
		String DATABASE_NAME = getImId(context) + "-messagesDB";
		return getInstance(context, DATABASE_NAME, null, 2, SINGLE_CHAT);
	}

	public static MessagesDB getInstanceGroupChat(Context context) {
		String DATABASE_NAME = getImId(context) + "-messagesDB";
		return getInstance(context, DATABASE_NAME, null, 2, GROUP_CHAT);
	}

	public static MessagesDB getInstanceQuanChat(Context context) {
		String DATABASE_NAME = getImId(context) + "-messagesDB";
		return getInstance(context, DATABASE_NAME, null, 2, QUAN_CHAT);
	}

	private static String getImId(Context context) {
		String imId = "";
		// -1 means no id is held in memory, so the stored "id" from "user_info" is used. The
		// result is empty if that is also absent.
		if (Service.imId != -1L) {
			imId = Service.imId + "";
		} else {
			if (userPreferencesHelper == null) {
				userPreferencesHelper = new PreferencesHelper(context, "user_info");
			}
			imId = userPreferencesHelper.getString("id", "");
		}
		return imId;
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		try {
			// The settings and mark tables live in this same file, so they are created here too.
			// Per-conversation tables are made later by initTable.
			sqLiteDatabase.execSQL(MsgSettingDB.CREATE_TABLE_SQL);
			sqLiteDatabase.execSQL(MsgMarkDB.CREATE_TABLE_SQL);
			ImNet.getInstance(mContext).fetchWelcomMessage();
		} catch (SQLException e) {
			e.printStackTrace();
			// On failure the helper is closed and the singleton cleared, so the next getInstance
			// builds a fresh one. Every catch below follows this pattern.
			close();
			messagesDB = null;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {
		// A version change adds no schema here; only the welcome message is fetched again.
		ImNet.getInstance(mContext).fetchWelcomMessage();
	}

	/**
	 * 保存一条消息到数据库
	 * 
	 * @param msg
	 */
	public long saveMsg(Msg msg) {
		// Returns msg's _id when an existing row was updated. Otherwise it returns the new row id
		// from insert, or 0 if an exception was thrown.
		long targetID = getTargetID(msg); // 先获取会话的目标
		long result = 0;
		try {
			// 初始化表
			initTable(targetID);
			// 准备ContentValues
			ContentValues cv = new ContentValues();
			cv.put(ID, msg.getId().trim());
			cv.put(Message_TYPE, msg.getMessageType());
			cv.put(FROME_NAME, msg.getFromName());
			cv.put(FROM_ID, msg.getFromId());
			cv.put(TO_ID, msg.getToId());
			cv.put(GROUP_ID, msg.getGroupId());
			cv.put(TITLE, msg.getTitle());
			cv.put(CONTENT_TYPE, msg.getContentType());
			cv.put(CONTENT, msg.getContent());
			if (msg.getGmtCreated() != null)
				cv.put(GMT_CREATED, TimeUtil.getStringFromTime(msg.getGmtCreated(), "yyyy-MM-dd HH:mm:ss"));
			if (msg.isStatus()) {
				cv.put(STATUS, Constants.TRUE);
			} else {
				cv.put(STATUS, Constants.FALSE);
			}
			if (msg.isReaded()) {
				cv.put(READED, Constants.TRUE);
			} else {
				cv.put(READED, Constants.FALSE);
			}
			if (msg.isListened()) {
				cv.put(LISTENED, Constants.TRUE);
			} else {
				cv.put(LISTENED, Constants.FALSE);
			}

			// 如果是自己发出的消息状态默认修改为已读
			if (msg.getFromId() == Service.imId) {
				cv.put(READED, Constants.TRUE);
				cv.put(LISTENED, Constants.TRUE);
			}
			openDatabase();
			// 根据_id来修改信息, 有的话直接返回_id, 如果没有, 则插入一条新的信息
			int flag = getDatabase().update("_" + targetID + chatType, cv, "_id = ?", new String[] { msg.get_id() + "" });
			if (flag > 0) {
				return msg.get_id();
			}
			result = getDatabase().insert("_" + targetID + chatType, "null", cv);
		} catch (Exception e) {
			e.printStackTrace();
			close();
			messagesDB = null;
		} finally {
			closeDatabase();
		}
		return result;
	}

	/**
	 * 发送失败时, 设置消息状态
	 * 
	 * @param msg
	 */
	public void recordFailureMsg(Msg msg) {
		long targetID = getTargetID(msg);
		// Table name is "_" + target + suffix, e.g. target 1234 in single chat gives
		// "_1234_singlechat".
		String UPDATE_ID_SQL = "UPDATE _" + targetID + chatType + " SET status = " + Constants.FALSE + " WHERE _id = " + msg.get_id();
		try {
			openDatabase();
			getDatabase().execSQL(UPDATE_ID_SQL);
		} catch (SQLException e) {
			e.printStackTrace();
			close();
			messagesDB = null;
		} finally {
			closeDatabase();
		}
	}

	/**
	 * 更新某条数据的id status time
	 * 
	 * @param msg
	 * @param id
	 */
	public void updateIdTimeStatus(Msg msg, String id, String time) {
		long targetID = getTargetID(msg);
		// Replaces the id and gmtCreated of the row with this local _id and sets status to TRUE.
		// The new id is trimmed as in saveMsg.
		String UPDATE_ID_SQL = "UPDATE _" + targetID + chatType + " SET id = ?, gmtCreated = ?, status = " + Constants.TRUE + " WHERE _id = " + msg.get_id();
		try {
			openDatabase();
			getDatabase().execSQL(UPDATE_ID_SQL, new Object[] { id.trim(), time });
		} catch (SQLException e) {
			e.printStackTrace();
			close();
			messagesDB = null;
		} finally {
			closeDatabase();
		}
	}

	/**
	 * 获取广场聊天消息 requestPage>0为加载更多
	 */
	public List<Msg> getQuanMsgs(int requestPage, int offset) {
		List<Msg> msgs = new ArrayList<Msg>();
		// Page 2 with offset 3 skips 33 rows and reads the next 15, newest first by _id.
		int startColunm = requestPage * 15 + offset;

		// Square messages always go to the table with the fixed target 6.
		initTable(6L);
		Cursor c = null;

		openDatabase();

		try {
			c = getDatabase().rawQuery("SELECT * from _6" + chatType + " ORDER BY " + "_id DESC LIMIT " + startColunm + ", 15", null);
			msgs = msgListConstructor(c);
		} catch (Exception e) {
			close();
			messagesDB = null;
		} finally {
			closeCursor(c);
			closeDatabase();
		}
		return msgs;
	}

	/**
	 * 根据目标id来获取会话内容 requestPage>0为加载更多
	 */
	public List<Msg> getChatByID(long targetID, int requestPage, int offset) {
		List<Msg> msgs = new ArrayList<Msg>();
		int startColunm = requestPage * 15 + offset;

		initTable(targetID);
		Cursor c = null;
		openDatabase();
		try {
			// Only message types 1 and 7 are returned from this table.
			c = getDatabase().rawQuery("SELECT * from _" + targetID + chatType + " WHERE messageType IN (1,7) " + "ORDER BY " + "_id DESC LIMIT " + startColunm + ", 15", null);
			msgs = msgListConstructor(c);
		} catch (Exception e) {
			close();
			messagesDB = null;
		} finally {
			closeCursor(c);
			closeDatabase();
		}

		return msgs;
	}

	/**
	 * 根据目标id来获取服务号, 群组通知, 系统消息内容 requestPage>0为加载更多
	 */
	public List<Msg> getServiceContentByID(long targetID, int requestPage) {
		List<Msg> msgs = new ArrayList<Msg>();
		// Pages are 30 rows with no offset, e.g. page 2 skips 60 rows.
		int startColunm = requestPage * 30;

		initTable(targetID);
		Cursor c = null;
		try {
			openDatabase();
			c = getDatabase().rawQuery("SELECT * from _" + targetID + chatType + " WHERE messageType = 2 OR messageType = 3 OR messageType = 4 ORDER BY " + "_id DESC LIMIT " + startColunm + ",30", null);
			msgs = msgListConstructor(c);
		} catch (Exception e) {
			close();
			messagesDB = null;
		} finally {
			closeCursor(c);
			closeDatabase();
		}
		return msgs;
	}

	/**
	 * 获取指定会话的最后一条消息
	 *
	 * @param targetID
	 * @return
	 */
	public Msg getLastMsgById(long targetID) {
		// Returns -1 if the max lookup threw, and then no query is run and null is returned.
		long id = getMaxMsgId(targetID);
		Msg msg = null;
		initTable(targetID);
		Cursor c = null;
		if (id >= 0) {
			try {
				openDatabase();
				// Matches on the id column, not the local _id.
				c = getDatabase().rawQuery("SELECT * from _" + targetID + chatType + " WHERE id = " + id, null);
				msg = msgConstructor(c, true);
			} catch (Exception e) {
				e.printStackTrace();
				close();
				messagesDB = null;
			} finally {
				closeCursor(c);
				closeDatabase();
			}
		}
		return msg;
	}

	/**
	 * 获取指定会话的最新一条消息的ID
	 *
	 * @param targetID
	 * @return
	 */
	public long getMaxMsgId(long targetID) {
		String sql = "SELECT MAX(id) FROM _" + targetID + chatType;
		long id = -1L;
		Cursor c = null;
		try {
			openDatabase();
			c = getDatabase().rawQuery(sql, null);
			c.moveToFirst();
			id = c.getLong(0);
		} catch (Exception e) {
			e.printStackTrace();
			close();
			messagesDB = null;

		} finally {
			closeCursor(c);
			closeDatabase();
		}
		return id;
	}

	/**
	 * 数据库内是否存在这条目
	 *
	 * @param msg
	 * @return
	 */
	public boolean containId(Msg msg) {
		long targetID = getTargetID(msg);
		initTable(targetID);

		String sql = "SELECT COUNT(*) FROM _" + targetID + chatType + " WHERE id = ?";
		int count = 0;
		Cursor c = null;
		try {
			openDatabase();
			// Compared with the trimmed id, the same form saveMsg stores.
			c = getDatabase().rawQuery(sql, new String[] { msg.getId().trim() });
			c.moveToFirst();
			count = c.getInt(c.getColumnIndex("COUNT(*)"));
		} catch (Exception e) {
			e.printStackTrace();
			close();
			messagesDB = null;
		} finally {
			closeCursor(c);
			closeDatabase();
		}
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 删除对应目标的聊天内容
	 */

	public void deleMsgHistory(int messageType, long targetID) {
		try {
			if (chatType.equals(SINGLE_CHAT)) {

			}
			openDatabase();
			// Removes only rows of the given messageType from the current table.
			getDatabase().execSQL("DELETE FROM _" + targetID + chatType + " WHERE messageType = " + messageType);
		} catch (SQLException e) {
			e.printStackTrace();
			close();
			messagesDB = null;
		} finally {
			closeDatabase();
		}
	}

	/**
	 * 设置已读标志
	 */
	public boolean setReadedFlag(long targetID, Msg msg) {
		int flag = 0;
		ContentValues cv = new ContentValues();
		cv.put(READED, Constants.TRUE);
		try {
			openDatabase();
			// Matched by id, not _id. Returns true only when at least one row changed.
			flag = getDatabase().update("_" + targetID + chatType, cv, "id = ?", new String[] { msg.getId().trim() + "" });
		} catch (Exception e) {
			e.printStackTrace();
			close();
			messagesDB = null;
		} finally {
			closeDatabase();
		}
		if (flag != 0)
			return true;
		return false;
	}

	/**
	 * 全部设为已读
	 */
	public boolean setAllReaded(long targetID) {
		// Rows above the highest read _id are marked read, e.g. if rows up to 40 are read, rows 41
		// and up are updated. Unread rows below that _id stay as they are.
		String searchSql = "SELECT MAX(_id) FROM _" + targetID + chatType + " WHERE readed = " + Constants.TRUE;
		Cursor c = null;
		try {
			openDatabase();
			c = getDatabase().rawQuery(searchSql, null);
			c.moveToFirst();
			long _id = c.getLong(0);

			// 0 is treated as no read row, so every row is marked read.
			if (_id == 0) {
				getDatabase().execSQL("UPDATE _" + targetID + chatType + " SET readed = " + Constants.TRUE);
			} else {
				ContentValues cv = new ContentValues();
				cv.put(READED, Constants.TRUE);
				getDatabase().update("_" + targetID + chatType, cv, "_id > " + _id, new String[] {});
			}
		} catch (Exception e) {
			e.printStackTrace();
			close();
			messagesDB = null;
			// Returns true even when the update failed.
			return true;
		} finally {
			closeCursor(c);
			closeDatabase();
		}
		return true;
	}

	/**
	 * 获取所有未读消息的ID
	 * 
	 * @param targetID
	 * @return
	 */
	public List<String> getAllNoReadIds(long targetID) {
		String searchSql = "SELECT id FROM _" + targetID + chatType + " WHERE readed = " + Constants.FALSE;
		List<String> ids = new ArrayList<String>();
		Cursor c = null;
		try {
			openDatabase();
			c = getDatabase().rawQuery(searchSql, null);
			while (c.moveToNext()) {
				// Rows with a null id are skipped.
				if (c.getString(c.getColumnIndex(ID)) != null)
					ids.add(c.getString(c.getColumnIndex(ID)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			close();
			messagesDB = null;
			return ids;
		} finally {
			closeCursor(c);
			closeDatabase();
		}

		return ids;
	}

	/**
	 * 获取对应目标会话未阅读的数量
	 */
	public int getCountNoReadedByID(long targetID) {
		// The unread count is the number of rows after the highest read _id, e.g. read up to 40
		// with rows 41–45 gives 5. Unread rows below that _id are not counted.
		String searchSql = "SELECT MAX(_id) FROM _" + targetID + chatType + " WHERE readed = " + Constants.TRUE;
		int count = 0;
		Cursor c = null;
		long _id = 0;
		try {
			openDatabase();
			c = getDatabase().rawQuery(searchSql, null);
			c.moveToFirst();
			_id = c.getLong(0);
		} catch (Exception e) {
			e.printStackTrace();
			messagesDB = null;
		} finally {
			closeCursor(c);
			closeDatabase();
		}

		// If the first query failed, _id stays 0 and every row is counted.
		String sql = "SELECT COUNT(*) FROM _" + targetID + chatType + " WHERE _id > " + _id;
		count = 0;
		Cursor cc = null;
		try {
			openDatabase();
			cc = getDatabase().rawQuery(sql, null);
			cc.moveToFirst();
			count = cc.getInt(0);
		} catch (Exception e) {
			e.printStackTrace();
			close();
			messagesDB = null;
		} finally {
			closeCursor(cc);
			closeDatabase();
		}
		return count;
	}

	/**
	 * 以下为工具方法
	 */

	/**
	 * 根据消息类型得到消息的目标id: 广场消息为广场id, 群组消息为群组id,
	 * 其他消息为会话对方的用户id
	 */
	long getTargetID(Msg msg) {
		// Type 6 maps to the fixed target 6 and type 7 to the group id. Any other type maps to the
		// other party: toId for the current user's own messages, fromId otherwise.
		long targetID;
		switch (msg.getMessageType()) {
			case 6:// 广场id
				targetID = 6L;
				break;
			case 7:// 对应的群组id
				targetID = msg.getGroupId();
				break;
			default:// 对应的用户id
				targetID = msg.getFromId() == Service.imId ? msg.getToId() : msg.getFromId();
				break;
		}
		return targetID;
	}

	/**
	 * 构建消息集合
	 */
	ArrayList<Msg> msgListConstructor(Cursor c) {
		ArrayList<Msg> newDatas = new ArrayList<Msg>();
		while (c.moveToNext()) {
			newDatas.add(msgConstructor(c, false));
		}
		return newDatas;
	}

	private Msg msgConstructor(Cursor c, boolean open) {
		// With open true the cursor comes from a single-row query and is moved to its first row.
		// The list path is already positioned by moveToNext.
		if (open)
			c.moveToFirst();
		long _id = c.getLong(c.getColumnIndex("_id"));
		String id = c.getString(c.getColumnIndex(ID));
		int messageType = c.getInt(c.getColumnIndex(Message_TYPE));
		String fromName = c.getString(c.getColumnIndex(FROME_NAME));
		long fromId = c.getLong(c.getColumnIndex(FROM_ID));
		long toId = c.getLong(c.getColumnIndex(TO_ID));
		long groupId = c.getLong(c.getColumnIndex(GROUP_ID));
		int contentType = c.getInt(c.getColumnIndex(CONTENT_TYPE));
		String title = c.getString(c.getColumnIndex(TITLE));
		String content = c.getString(c.getColumnIndex(CONTENT));
		Date gmtCreated = null;
		if (c.getString(c.getColumnIndex(GMT_CREATED)) != null)
			gmtCreated = TimeUtil.getTimeFromString(c.getString(c.getColumnIndex(GMT_CREATED)), "yyyy-MM-dd HH:mm:ss");
		boolean status = false;
		// Each flag accepts either Constants.TRUE or the text "true". The listened column is
		// declared TEXT.
		if (c.getInt(c.getColumnIndex(STATUS)) == Constants.TRUE || c.getString(c.getColumnIndex(STATUS)).equals("true"))
			status = true;
		boolean readed = false;
		if (c.getInt(c.getColumnIndex(READED)) == Constants.TRUE || c.getString(c.getColumnIndex(READED)).equals("true"))
			readed = true;
		boolean listened = false;
		if (c.getInt(c.getColumnIndex(LISTENED)) == Constants.TRUE || c.getString(c.getColumnIndex(LISTENED)).equals("true"))
			listened = true;

		return new Msg(_id, id, messageType, fromName, fromId, toId, groupId, title, contentType, content, gmtCreated, status, readed, listened);
	}

	private void initTable(long targetID) {
		openDatabase();
		// One table per conversation and chat kind. IF NOT EXISTS makes repeated calls harmless,
		// and the listened flag is stored in the column named "arg".
		getDatabase().execSQL("CREATE table IF NOT EXISTS _" + targetID + chatType + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + ID + " TEXT, " + Message_TYPE + " INTEGER, " + FROME_NAME + " TEXT, " + FROM_ID + " INTEGER, " + TO_ID + " INTEGER, " + GROUP_ID + " INTEGER, " + TITLE + " TEXT, " + CONTENT_TYPE + " INTEGER, " + CONTENT + " TEXT, " + GMT_CREATED + " TEXT, " + STATUS + " INTEGER, " + READED + " INTEGER, " + LISTENED + " TEXT ," + ARG2 + " TEXT)");
		closeDatabase();
	}
}
