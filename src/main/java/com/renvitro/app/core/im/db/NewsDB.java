package com.renvitro.app.core.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import com.renvitro.app.core.androidpn.model.Msg;
import com.renvitro.app.core.androidpn.utils.TimeUtil;
import com.renvitro.app.core.androidpn.utils.XmppTool;
import com.renvitro.app.core.data.Constants;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.im.common.MsgManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds the latest messages for the current account. insertOrReplace removes the target's earlier
 * rows before saving, so each conversation or notification type normally keeps only its newest
 * row.
 */
public class NewsDB extends MutilThreadSQLiteOpenHelper {
    public static NewsDB newsDB;
    private static String databaseName;
    private static int version;
    private static String TABLE_NAME = "news";
    private final String ID = "id";
    private final String Message_TYPE = "messageType";
    //发送者名字
    private final String FROME_NAME = "fromName";
    private final String FROM_ID = "fromId";
    private final String TO_ID = "toId";
    //群聊的时候需要用
    private final String GROUP_ID = "groupId";
    private final String TITLE = "title";
    //内容的type
    private final String CONTENT_TYPE = "contentType";
    private final String CONTENT = "content";
    private final String GMT_CREATED = "gmtCreated";
    //队列里的消息还没发出
    private final String STATUS = "status";
    //消息是否已读
    private final String READED = "readed";
    private final String ARG = "arg";
    private final String ARG2 = "arg2";

    private static String CREATE_TABLE_SQL = "CREATE table IF NOT EXISTS "+TABLE_NAME+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, messageType INTEGER, fromName TEXT, fromId INTEGER, toId INTEGER, groupId INTEGER, title TEXT, contentType INTEGER, content TEXT, gmtCreated TEXT, status INTEGER, readed INTEGER, arg TEXT, arg2 TEXT)";
    private Context mContext;

    private static String INSERT_SQL = "";
    private static String UPDATE_ID_SQL = "";
    private static String SEARCH_MAX_MSGID_SQL = "";

    private NewsDB(Context context, String database, CursorFactory cf,
                   int version) {
        super(context, database, cf, version);
        mContext = context;
    }

    private static NewsDB getInstance(Context context, String database, CursorFactory cf,
                                      int version) {
        // The suffix is added here. For example, imId 42 gives the file "42-newsDB".
        database = database+"-newsDB";
        if (newsDB == null) {
            newsDB = new NewsDB(context, database, cf, version);
        } else if (!database.equals(NewsDB.databaseName)) {
            newsDB = new NewsDB(context, database, cf, version);
        } else if (NewsDB.version != version) {
            newsDB = new NewsDB(context, database, cf, version);
        }
        NewsDB.databaseName = database;
        NewsDB.version = version;
        return newsDB;
    }

    public static NewsDB getInstance(Context context) {
        return NewsDB.getInstance(context, Service.imId+"", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_TABLE_SQL);
        } catch (SQLException e) {
            this.close();
            newsDB = null;
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    Gson gson;
    public boolean insertOrReplace(Msg msg) {
        gson = XmppTool.getGson();
        try {
            this.openDatabase();
            // Delete first so the new row replaces, rather than adds to, the rows already stored
            // for the same target. The content saved is the display text from MsgManager, not the
            // raw message content.
            this.getDatabase().execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + targetConstructor(msg));
            return saveMsg(msg, MsgManager.getInstance().getDisplayContent(mContext,msg)) > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            this.close();
            newsDB = null;
            return false;
        } finally {
            this.closeDatabase();
        }
    }

    private String createInsertSql(Msg msg, String MsgContent) {
        String gmtCreated = null;
        if (msg.getGmtCreated() != null){
            gmtCreated = TimeUtil.getStringFromTime(msg.getGmtCreated(), "yyyy-MM-dd HH:mm:ss");
        }
        // status and readed go in as the text 'true'/'false' here. That is why msgConstructor also
        // accepts the string "true".
        INSERT_SQL =  ("INSERT INTO " + TABLE_NAME + "(" +
                ID+", "+
                Message_TYPE+", "+
                FROME_NAME + ", "+
                FROM_ID + ", "+
                TO_ID + ", "+
                GROUP_ID + ", "+
                TITLE + ", " +
                CONTENT_TYPE + ", "+
                CONTENT + ", " +
                GMT_CREATED + ", " +
                STATUS + ", " +
                READED+
                ") VALUES ( " +
                "'"+msg.getId()+ "', "+
                "'"+msg.getMessageType()+ "', "+
                "'"+msg.getFromName()+ "', "+
                "'"+msg.getFromId()+ "', "+
                "'"+msg.getToId()+ "', "+
                "'"+msg.getGroupId()+ "', "+
                "'"+msg.getTitle()+ "', "+
                "'"+msg.getContentType()+ "', "+
                "'"+ MsgContent + "', " +
                "'" + gmtCreated + "', " +
                "'"+msg.isStatus()+ "', " +
                "'"+msg.isReaded()+ "')");
        return INSERT_SQL;
    }

    public long saveMsg(Msg msg, String MsgContent) {
        long id = 0;
        try {
            ContentValues cv = new ContentValues();
            // A null id throws inside the try, so nothing is inserted and the shared instance is
            // reset.
            cv.put(ID, msg.getId().trim());
            cv.put(Message_TYPE, msg.getMessageType());
            cv.put(FROME_NAME, msg.getFromName());
            cv.put(FROM_ID, msg.getFromId());
            cv.put(TO_ID, msg.getToId());
            cv.put(GROUP_ID, msg.getGroupId());
            cv.put(TITLE, msg.getTitle());
            cv.put(CONTENT_TYPE, msg.getContentType());
            cv.put(CONTENT, MsgContent);
            // Without a creation time the column stays NULL, and msgConstructor then yields a null
            // Date.
            if (msg.getGmtCreated() != null) {
                cv.put(GMT_CREATED, TimeUtil.getStringFromTime(msg.getGmtCreated(), "yyyy-MM-dd HH:mm:ss"));
            }
            // Booleans are stored as Constants.TRUE/FALSE integers so the count and update queries
            // can compare them numerically.
            if (msg.isStatus())
                cv.put(STATUS, Constants.TRUE);
            else
                cv.put(STATUS, Constants.FALSE);
            if (msg.isReaded())
                cv.put(READED, Constants.TRUE);
            else
                cv.put(READED, Constants.FALSE);
            this.openDatabase();
            // The null-column argument is only consulted when cv is empty, which cannot happen
            // here.
            id = this.getDatabase().insert(TABLE_NAME, "null", cv);
        } catch (Exception e) {
            e.printStackTrace();
            this.close();
            newsDB = null;
        } finally {
            this.closeDatabase();
        }
        // Returns 0 if an exception was thrown before the insert, otherwise insert's row id or -1.
        return id;
    }

    /**
     * Applies the server-assigned id and time and marks the row as sent. The row is matched by
     * target, not by the old id, so every row for that conversation is changed.
     */
    public void updateIdTimeStatus(Msg msg, String messageId, String gmtCreated) {
        UPDATE_ID_SQL = "UPDATE " + TABLE_NAME +
                " SET "+
                ID+" = ?, "+
                GMT_CREATED+" = ?, "+
                STATUS+" = "+ Constants.TRUE +
                " WHERE " + targetConstructor(msg);
        try {
            this.openDatabase();
            // Values are bound as parameters, and String.valueOf turns a null into the text
            // "null".
            this.getDatabase().execSQL(UPDATE_ID_SQL, new Object[]{String.valueOf(messageId), String.valueOf(gmtCreated)});
        } catch (SQLException e) {
            e.printStackTrace();
            this.close();
            newsDB = null;
        }finally {
        this.closeDatabase();
    }
    }

    /**
     * 获取最新IMU通知
     * @return
     */
    public Msg getLastNotificationIMU() {
        return getLastNotificationByType(2);
    }

    /**
     * 获取最新校园公共通知
     * @return
     */
    public Msg getLastNotificationSchool() {
        return getLastNotificationByType(3);
    }

    /**
     * 获取最新赛评通知
     * @return
     */
    public Msg getLastNotificationSP() {
        return getLastNotificationByType(4);
    }

    /**
     * 获取最新动态通知
     * @return
     */
    public Msg getLastNotificationQuan() {
        return getLastNotificationByType(6);
    }

    /****************************************** 聊天消息方法 ****************************************/

    /**
     * 获取用户聊天
     * @param pageIndex 页码(每页30条)
     * @return
     */
    public ArrayList<Msg> getFriendChats(int pageIndex){
        ArrayList<Msg> rList = null;
        int start = pageIndex*30;
        Cursor c = null;
        try {
            this.openDatabase();
            // Chat rows are message types 1, 5 and 7, newest insertion first, 30 per page. rList
            // stays null if the query fails, unlike getAll, which returns an empty list.
            c = this.getDatabase().rawQuery("SELECT * from " + TABLE_NAME + " WHERE (" + Message_TYPE + " = 1) OR (" + Message_TYPE + " = 5) OR (" + Message_TYPE + " = 7) ORDER BY _id DESC" + " LIMIT " + start + ",30", null);
            rList = msgListConstructor(c);
        } catch (Exception e) {
            e.printStackTrace();
            this.close();
            newsDB = null;
        } finally {
            this.closeCursor(c);
            this.closeDatabase();
        }
        return rList;
    }

    /**
     * 获取所有
     * @param pageIndex 页码(每页30条)
     * @return
     */
    public List<Msg> getAll(int pageIndex){
        ArrayList<Msg> rList = new ArrayList<Msg>();
        int start = pageIndex*30;
        Cursor c = null;
        try {
            this.openDatabase();
            c = this.getDatabase().rawQuery("SELECT * from " + TABLE_NAME + " ORDER BY _id DESC" + " LIMIT " + start + ",30", null);
            rList = msgListConstructor(c);
        } catch (Exception e) {
            e.printStackTrace();
            this.close();
            newsDB = null;
        } finally {
            this.closeCursor(c);
            this.closeDatabase();
        }
        return rList;
    }

    /****************************************** 以上查方法 ****************************************/

    /**
     * 删除于targetId聊天消息
     * @param msg
     */
    public void deleteTargetMsg(Msg msg) {
        try {
            this.openDatabase();
            this.getDatabase().execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + targetConstructor(msg));
        } catch (SQLException e) {
            e.printStackTrace();
            this.close();
            newsDB = null;
        } finally {
            this.closeDatabase();
        }
    }

    /**
     * 删除
     * @param msgType 类型
     * @param targetId 目标id
     */
    public void deleteTargetMsg(int msgType, long targetId) {
        try {
            this.openDatabase();
            // -1 stands for "no content type". For type 8 that selects the plain two-party match.
            this.getDatabase().execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + targetConstructor(msgType, -1, targetId));
        } catch (SQLException e) {
            e.printStackTrace();
            this.close();
            newsDB = null;
        } finally {
            this.closeDatabase();
        }
    }

    /**
     * 获取最新该类型消息
     *
     * @param msgType 消息类型
     * @return
     */
    public Msg getLastNotificationByType(int msgType) {
        Msg msg = null;
        ArrayList<Msg> msgs = getNotificationByType(msgType, 0);
        // Returns null when no row of this type exists.
        return msgs.isEmpty() ? msg : msgs.get(0);
    }

    /**
     * 取得消息
     *
     * @param msgType 消息类型
     * @param id      起始行
     * @return
     */
    public ArrayList<Msg> getNotificationByType(int msgType, int id) {
        ArrayList<Msg> msgs = new ArrayList<Msg>();
        Cursor c = null;
        try {
            this.openDatabase();
            // Here id is a row offset for LIMIT, not a message id.
            c = this.getDatabase().rawQuery("SELECT * from " + TABLE_NAME + " WHERE " + Message_TYPE + " = " + msgType + " ORDER BY _id DESC" + " LIMIT " + id + ",30", null);
            msgs.addAll(msgListConstructor(c));
        } catch (Exception e) {
            e.printStackTrace();
            this.close();
            newsDB = null;
        } finally {
            this.closeCursor(c);
            this.closeDatabase();
        }
        return msgs;
    }

    /***************************************** 以上查组合方法 ****************************************/

    /**
     * 标记为已读
     * @param msgType 消息类型
     * @param id 目标id
     */
    public boolean setReadedFlag(int msgType, long id){
        try {
            this.openDatabase();
            this.getDatabase().execSQL("UPDATE " + TABLE_NAME + " SET " + READED + " = " + Constants.TRUE + " WHERE " + targetConstructor(msgType, -1, id));
        } catch (Exception e) {
            e.printStackTrace();
            this.close();
            newsDB = null;
            return false;
        } finally {
            this.closeDatabase();
        }
        return true;
    }

    /**
     * 标记某类型消息为已读
     * @param msgType 消息类型
     */
    public boolean setAllReaded(int msgType){
        try {
            this.openDatabase();
            this.getDatabase().execSQL("UPDATE " + TABLE_NAME + " SET " + READED + " = " + Constants.TRUE + " WHERE " + Message_TYPE + " = " + msgType);
        } catch (Exception e) {
            e.printStackTrace();
            this.close();
            newsDB = null;
            return false;
        } finally {
            this.closeDatabase();
        }
        return true;
    }

    /**
     * 未读消息量
     * @param msgType 消息类型
     */
    public int getCountNoReadedByType(int msgType){
        String sql = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE " + Message_TYPE + " = " + msgType + " AND " + READED + " = " + Constants.FALSE;
        int count = 0;
        Cursor c = null;
        try {
            this.openDatabase();
            c = this.getDatabase().rawQuery(sql, null);
            // COUNT(*) always yields exactly one row, so moveToFirst succeeds even when the count
            // is 0.
            c.moveToFirst();
            count = c.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
            this.close();
            newsDB = null;
        } finally {
            this.closeCursor(c);
            this.closeDatabase();
        }
        return count;
    }

    /**
     * 总未读消息量
     */
    public int getCountNoReaded(){
        String sql = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE " + READED + " = " + Constants.FALSE;
        int count = 0;
        Cursor c = null;
        try {
            this.openDatabase();
            c = this.getDatabase().rawQuery(sql, null);
            c.moveToFirst();
            count = c.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
            this.close();
            newsDB = null;
        } finally {
            this.closeCursor(c);
            this.closeDatabase();
        }
        return count;
    }

    /**
     * 某类型未读消息量
     * @param msgType 消息类型
     * @return
     */
    public int getCountNoReaded(int msgType){
        // Same result as getCountNoReadedByType, with the two conditions in the other order.
        String sql = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE " + READED + " = " + Constants.FALSE +
                " AND " +Message_TYPE + " = " + msgType;
        int count = 0;
        Cursor c = null;
        try {
            this.openDatabase();
            c = this.getDatabase().rawQuery(sql, null);
            c.moveToFirst();
            count = c.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
            this.close();
            newsDB = null;
        } finally {
            this.closeCursor(c);
            this.closeDatabase();
        }
        return count;
    }

    /**
     * 获得聊天的targetId
     * @param msg
     * @return
     */
    long getTargetID(Msg msg){
        // Group chats (type 7) are keyed by group id. Otherwise the key is the other party. For
        // example, with imId 42, both 42→77 and 77→42 give 77.
        return msg.getMessageType() == 7? msg.getGroupId(): msg.getFromId() == Service.imId? msg.getToId():msg.getFromId();
    }


    /**
     * 构造匹配目标消息的WHERE语句
     * @param msg
     * @return
     */
    String targetConstructor(Msg msg) {
        String sql = null;
        // Types 8, 5 and the default share the same path. Type 7 passes the group id directly.
        // Type 6 passes 6 itself because that case matches on message type.
        switch (msg.getMessageType()){
            case 8:
                sql = targetConstructor(msg.getMessageType(), msg.getContentType(), getTargetID(msg));
                break;
            case 5:
                sql = targetConstructor(msg.getMessageType(), msg.getContentType(), getTargetID(msg));
                break;
            case 7:
                sql = targetConstructor(msg.getMessageType(), msg.getContentType(), msg.getGroupId());
                break;
            case 6:
                sql = targetConstructor(msg.getMessageType(), msg.getContentType(), 6);
                break;
            default:
                sql = targetConstructor(msg.getMessageType(), msg.getContentType(), getTargetID(msg));
                break;
        }
        return sql;
    }

    /**
     * 构造匹配目标消息的WHERE语句
     * @param msgType 消息类型
     * @param contentType 内容类型
     * @param targetId 目标id
     * @return
     */
    String targetConstructor(int msgType, int contentType, long targetId) {
        // All values are numbers concatenated into the clause. The two-party form matches messages
        // in either direction between the current user and targetId.
        String targetConstructor;
        switch (msgType){
            case 5:
                targetConstructor = "((" + FROM_ID + " = " + Service.imId + " AND " + TO_ID + " = " + targetId +
                        ") OR (" + FROM_ID + " = " + targetId + " AND " + TO_ID + " = " + Service.imId + ")) " +
                        "AND (" + Message_TYPE + " = 1" +
                        " OR " + Message_TYPE + " = 5)";
                break;
            case 7:
                targetConstructor = GROUP_ID+" = "+targetId;
                break;
            case 6:
                // targetId is compared with the message type column, so callers pass the type
                // number here.
                targetConstructor = Message_TYPE+" = "+targetId;
                break;
            case 8:
                // Content types 7 and 8 select the variant that also filters on message type. Any
                // other value, including -1, matches on the two parties alone.
                if (contentType != 7 && contentType != 8) {
                    targetConstructor = "((" + FROM_ID + " = " + Service.imId + " AND " + TO_ID + " = " + targetId +
                            ") OR (" + FROM_ID + " = " + targetId + " AND " + TO_ID + " = " + Service.imId + "))";
                    break;
                }
                targetConstructor = "((" + FROM_ID + " = " + Service.imId + " AND " + TO_ID + " = " + targetId +
                        ") OR (" + FROM_ID + " = " + targetId + " AND " + TO_ID + " = " + Service.imId + ")) " +
                        "AND (" + Message_TYPE + " = 7" +
                        " OR " + Message_TYPE + " = 8)";
                break;
            default:
                targetConstructor = "((" + FROM_ID + " = " + Service.imId + " AND " + TO_ID + " = " + targetId +
                        ") OR (" + FROM_ID + " = " + targetId + " AND " + TO_ID + " = " + Service.imId + ")) " +
                        "AND " + Message_TYPE + " = " + msgType;
                break;
        }
        return targetConstructor;
    }

    /**
     * 构造消息列表
     * @param c
     * @return
     */
    ArrayList<Msg> msgListConstructor(Cursor c) {
        ArrayList<Msg> msgs = new ArrayList<Msg>();
        while (c.moveToNext()) {
            msgs.add(msgConstructor(c, false));
        }
        return msgs;
    }

    /**
     * 构造消息
     *
     * @param c
     *            cursor
     * @param first
     *            游标是否要移到第一个
     * @return
     */
    private Msg msgConstructor(Cursor c, boolean first) {
        if (first)
            c.moveToFirst();
        // _id is the autoincrement row key used for ordering. The id column holds the message id
        // text.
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
        if (c.getString(c.getColumnIndex(GMT_CREATED)) != null){
            gmtCreated = TimeUtil.getTimeFromString(c.getString(c.getColumnIndex(GMT_CREATED)), "yyyy-MM-dd HH:mm:ss");
        }

        boolean status = false;
        // Rows may hold either the integer Constants.TRUE or the text "true" (from
        // createInsertSql), so both are accepted. The text check only runs when the integer check
        // fails.
        if (c.getInt(c.getColumnIndex(STATUS)) == Constants.TRUE || c.getString(c.getColumnIndex(STATUS)).equals("true"))
            status = true;

        boolean readed = false;
        if (c.getInt(c.getColumnIndex(READED)) == Constants.TRUE || c.getString(c.getColumnIndex(READED)).equals("true"))
            readed = true;

        return new Msg(_id, id, messageType, fromName, fromId, toId, groupId, title, contentType, content, gmtCreated, status, readed, false);
    }
}
