/*
 * Keeps one user's course timetable and school-term record in memory and mirrors them to two
 * SQLite tables, tagging every inserted row with the flag copied from Service.imId when the
 * instance is built. One shared instance comes from getInstance, and its constructor loads both
 * the courses and the term from disk. Callers then read and edit the in-memory list with add, del,
 * canAdd and containCourse, and call save or saveTime to rewrite the stored rows inside a
 * transaction. Each write deletes the old rows for the user before inserting the current ones. A
 * failed write closes the helper and drops the shared instance, so the next getInstance call
 * rebuilds it from disk.
 */
package com.renvitro.app.core.timeTable.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.renvitro.app.core.androidpn.utils.TimeUtil;
import com.renvitro.app.core.data.Constants;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.im.db.MutilThreadSQLiteOpenHelper;
import com.renvitro.app.core.timeTable.parser.Classmetadataparser;
import com.renvitro.app.core.timeTable.parser.SearchCourseListparser;
import com.renvitro.app.core.timeTable.parser.TermParser;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 课表数据库
 *
 */
public class TimeTableDB extends MutilThreadSQLiteOpenHelper {
    /**
     * The single shared instance. It is reset to null by clean and by exceptions in onCreate, save
     * and saveTime, which makes the next getInstance call construct and reload a new one.
     */
    private static TimeTableDB timeTableDB;
    private Context mContext;
    /**
     * Service.imId is read once, at construction. Course and term queries, course deletes and all
     * inserts filter on or write this value, so a later change to Service.imId has no effect here
     * until a new instance is created.
     */
    private long flag = Service.imId;

    private static String TIME_BOOK = "timeBook";
    private static String TERM_BOOK = "termBook";

    /**
     * Course rows, one per scheduled slot. The arg1 and arg2 columns are neither written by save
     * nor read by getDataFromLocal.
     */
    private String CREATE_TABLE_SQL1 = "CREATE table IF NOT EXISTS " + TIME_BOOK
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "flag integer,"
            + "id text," + "courseName text," + "courseId text,"
            + "dayOfWeek integer," + "whichSection integer,"
            + "startWeek integer," + "weekType integer," + "endWeek integer,"
            + "courseLength integer," + "address text,"
            + "timetableDesc text," + "teacherName text," + "schoolYear text,"
            + "schoolTerm text," + "isMine integer," + "color text," + "colorIndex integer," + "arg1 text," + "arg2 text)";

    /**
     * Term rows. saveTime writes the four time columns as text in the pattern "yyyy-MM-dd
     * HH:mm:ss", and getTimeFromLocal parses them back with that same pattern.
     */
    private String CREATE_TABLE_SQL2 = "create table if not exists " + TERM_BOOK
            + " (_id integer primary key autoincrement," + "flag integer,"
            + "id text," + "spId text," + "schoolYear text,"
            + "currentWeek integer," + "term String," + "schoolBegin text,"
            + "schoolEnd text," + "gmtCreated text," + "gmtModified,"
            + "isDeleted integer)";
    /**
     * A public field, so other code can read the list directly. getDataFromLocal replaces it with
     * a freshly loaded parser.
     */
    public SearchCourseListparser timetableListparser;
    public TermParser termParser;

    /**
     * The courses are loaded first and the term second. getDataFromLocal can return before it
     * assigns the parser, for example when getDatabase() is null, so the check after it makes sure
     * a parser always exists.
     */
    private TimeTableDB(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
        getDataFromLocal();
        getTimeFromLocal();
        if (timetableListparser == null)
            timetableListparser = new SearchCourseListparser();
    }

    /**
     * Only the first call's arguments matter. Later calls return the existing instance and ignore
     * their arguments.
     */
    private static TimeTableDB getInstance(Context context, String name,
                                           SQLiteDatabase.CursorFactory factory, int version) {
        if (timeTableDB == null) {
            timeTableDB = new TimeTableDB(context, name, factory, version);
        }
        return timeTableDB;
    }

    public static TimeTableDB getInstance(Context context) {
        // Uses Constants.TIMETABLEINFO as the database name, the default cursor factory and schema
        // version 1.
        return TimeTableDB.getInstance(context, Constants.TIMETABLEINFO, null,
                1);
    }

    public SearchCourseListparser getTimetableListparser() {
        return timetableListparser;
    }

    /**
     * Replacing the list persists it at once, because save deletes every stored course row for
     * this flag and inserts the new list.
     */
    public void setTimetableListparser(SearchCourseListparser timetableListparser) {
        this.timetableListparser = timetableListparser;
        this.save();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        try {
            db.execSQL(CREATE_TABLE_SQL1);
            db.execSQL(CREATE_TABLE_SQL2);
        } catch (SQLException e) {
            close();
            timeTableDB = null;
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only delegates to the helper. The version is fixed at 1, so no migration runs from here.
        super.onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * 保存数据到本地数据库, 先清除后保存
     */
    public void save() {
        // An empty list is saved too, so removing the last course clears its stored rows.
        if (timetableListparser.timetableList != null) {
            // A single ContentValues is reused for every course. Each row puts the same keys, so
            // each course overwrites the previous course's values before its insert.
            ContentValues cv;
            try {
                cv = new ContentValues();
                openDatabase();
                getDatabase().beginTransaction();
                // The delete runs inside the same transaction as the inserts. If any insert
                // throws, the old rows are not replaced by a partial list.
                getDatabase().delete(TIME_BOOK, "flag == ?",
                        new String[]{flag + ""});
                for (Classmetadataparser data : timetableListparser.timetableList) {
                    cv.put("flag", flag);
                    cv.put("id", data.getId());
                    cv.put("courseName", data.getCourseName());
                    cv.put("courseId", data.getCourseId());
                    cv.put("dayOfWeek", data.getDayOfWeek());
                    cv.put("startWeek", data.getStartWeek());
                    cv.put("weekType", data.getWeekType());
                    cv.put("endWeek", data.getEndWeek());
                    cv.put("courseLength", data.getCourseLength());
                    cv.put("address", data.getAddress());
                    cv.put("timetableDesc", data.getTimetableDesc());
                    cv.put("teacherName", data.getTeacherName());
                    cv.put("schoolYear", data.getSchoolYear());
                    cv.put("schoolTerm", data.getSchoolTerm());
                    cv.put("isMine", data.getIsMine());
                    cv.put("whichSection", data.getWhichSection());
                    cv.put("color", data.getColor());
                    cv.put("colorIndex", data.getColorIndex());
                    getDatabase().insert(TIME_BOOK, null, cv);
                }
                // Reached only after every insert has run. An exception skips this call, so the
                // transaction is not marked successful.
                getDatabase().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                close();
                timeTableDB = null;
            } finally {
                // Runs whether or not an exception occurred.
                endTransaction();
                closeDatabase();
            }
        }
    }

    /**
     * The passed parser becomes the cached term first, so later getTimeFromLocal calls return it
     * without reading the disk. The modification time is stamped with the current moment before
     * the row is built.
     */
    public void saveTime(TermParser termParser) {
        this.termParser = termParser;
        termParser.getSchoolTerm().setGmtModified(new Date());
        TermParser.SchoolTerm schoolTerm = termParser.getSchoolTerm();
        ContentValues cv;
        try {
            openDatabase();
            getDatabase().beginTransaction();
            // The delete reads Service.imId at this moment, while the insert below tags the row
            // with the flag field.
            getDatabase().delete(TERM_BOOK, "flag == ?",
                    new String[]{Service.imId + ""});
            cv = new ContentValues();
            cv.put("flag", flag);
            cv.put("id", schoolTerm.getId());
            cv.put("spId", schoolTerm.getSpId());
            cv.put("schoolYear", schoolTerm.getSchoolYear());
            cv.put("currentWeek", schoolTerm.getCurrentWeek());
            // TimeUtil formats each Date as text in the pattern that getTimeFromLocal parses.
            cv.put("schoolBegin", TimeUtil.getStringFromTime(schoolTerm.getSchoolBegin(), "yyyy-MM-dd HH:mm:ss"));
            cv.put("schoolEnd", TimeUtil.getStringFromTime(schoolTerm.getSchoolEnd(), "yyyy-MM-dd HH:mm:ss"));
            cv.put("gmtCreated", TimeUtil.getStringFromTime(schoolTerm.getGmtCreated(), "yyyy-MM-dd HH:mm:ss"));
            cv.put("gmtModified", TimeUtil.getStringFromTime(schoolTerm.getGmtModified(), "yyyy-MM-dd HH:mm:ss"));
            cv.put("term", schoolTerm.getTerm());
            cv.put("isDeleted", schoolTerm.getIsDeleted());
            getDatabase().insert(TERM_BOOK, null, cv);
            getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            close();
            timeTableDB = null;
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * 向DAO中加载本地数据
     */
    public boolean getDataFromLocal() {
        // Returns true once the query completes, even when it finds no rows. It returns false when
        // the database is null or an exception occurs.
        try {
            openDatabase();
            if (getDatabase() == null)
                return false;
            // Starts from an empty parser, so any add or del changes that were not saved are lost
            // when this is called again.
            this.timetableListparser = new SearchCourseListparser();
            Cursor cursor = null;
            Long courseId;
            String id, courseName, address, timetableDesc, teacherName, schoolTerm, schoolYear, color;
            short isMine;
            int whichSection, dayOfWeek, startWeek, endWeek, courseLength, colorIndex;
            short weekType;
            cursor = getDatabase().query(TIME_BOOK, null, "flag == ?",
                    new String[]{flag + ""}, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    // The courseId column is declared as text but is read with getLong, relying on
                    // SQLite's numeric conversion of the stored value.
                    courseId = cursor.getLong(cursor.getColumnIndex("courseId"));
                    id = cursor.getString(cursor.getColumnIndex("id"));
                    courseName = cursor.getString(cursor.getColumnIndex("courseName"));
                    dayOfWeek = cursor.getInt(cursor.getColumnIndex("dayOfWeek"));
                    whichSection = cursor.getInt(cursor.getColumnIndex("whichSection"));
                    startWeek = cursor.getInt(cursor.getColumnIndex("startWeek"));
                    weekType = cursor.getShort(cursor.getColumnIndex("weekType"));
                    endWeek = cursor.getInt(cursor.getColumnIndex("endWeek"));
                    courseLength = cursor.getInt(cursor.getColumnIndex("courseLength"));
                    address = cursor.getString(cursor.getColumnIndex("address"));
                    timetableDesc = cursor.getString(cursor.getColumnIndex("timetableDesc"));
                    teacherName = cursor.getString(cursor.getColumnIndex("teacherName"));
                    schoolTerm = cursor.getString(cursor.getColumnIndex("schoolTerm"));
                    schoolYear = cursor.getString(cursor.getColumnIndex("schoolYear"));
                    isMine = cursor.getShort(cursor.getColumnIndex("isMine"));
                    color = cursor.getString(cursor.getColumnIndex("color"));
                    colorIndex = cursor.getInt(cursor.getColumnIndex("colorIndex"));
                    // The Classmetadataparser constructor takes colorIndex first, ahead of
                    // courseId and the remaining fields.
                    Classmetadataparser classmetadataparser = new Classmetadataparser(colorIndex,
                            courseId, id, courseName, dayOfWeek, whichSection, startWeek, weekType, endWeek,
                            courseLength, address, timetableDesc, teacherName, schoolYear, schoolTerm,
                            isMine, color);
                    if(timetableListparser != null && timetableListparser.timetableList != null){
                        timetableListparser.timetableList.add(classmetadataparser);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the write methods, a read failure closes the helper but keeps the shared
            // instance.
            close();
        } finally{
            closeDatabase();
        }
        return false;
    }

    /**
     * 向DAO中加载本地学期数据
     */
    public TermParser getTimeFromLocal() {
        Cursor cursor;
        String id, spId, schoolYear, term, schoolBegin, schoolEnd, gmtCreated, gmtModified;
        int currentWeek, isDeleted;
        Date schoolBeginD = null, schoolEndD = null, gmtCreatedD = null, gmtModifiedD = null;
        try {
            openDatabase();
            // Reads the disk only when no term is cached. After saveTime, or after an earlier
            // successful load, the cached parser is returned as it is.
            if(termParser == null){
                cursor = getDatabase().query(TERM_BOOK, null, "flag == ?",
                        new String[]{flag + ""}, null, null, null);
                // Each row builds a new TermParser, so when several rows match the flag, the last
                // row read wins.
                if (cursor.moveToFirst()) {
                    do {
                        id = cursor.getString(cursor.getColumnIndex("id"));
                        spId = cursor.getString(cursor.getColumnIndex("spId"));
                        schoolYear = cursor.getString(cursor.getColumnIndex("schoolYear"));
                        term = cursor.getString(cursor.getColumnIndex("term"));
                        currentWeek = cursor.getInt(cursor.getColumnIndex("currentWeek"));
                        schoolBegin = cursor.getString(cursor.getColumnIndex("schoolBegin"));
                        // A null text column leaves the corresponding Date at null, or at the
                        // value set for an earlier row in the same loop.
                        if (schoolBegin != null) {
                            schoolBeginD = TimeUtil.getTimeFromString(
                                    cursor.getString(cursor.getColumnIndex("schoolBegin")),
                                    "yyyy-MM-dd HH:mm:ss");
                        }
                        schoolEnd = cursor.getString(cursor.getColumnIndex("schoolEnd"));
                        if (schoolEnd != null) {
                            schoolEndD = TimeUtil.getTimeFromString(cursor.getString(cursor.getColumnIndex("schoolEnd")),
                                    "yyyy-MM-dd HH:mm:ss");
                        }
                        gmtCreated = cursor.getString(cursor.getColumnIndex("gmtCreated"));
                        if (gmtCreated != null) {
                            gmtCreatedD = TimeUtil.getTimeFromString(cursor.getString(cursor.getColumnIndex("gmtCreated")), "yyyy-MM-dd HH:mm:ss");
                        }
                        gmtModified = cursor.getString(cursor.getColumnIndex("gmtModified"));
                        if (gmtModified != null) {
                            gmtModifiedD = TimeUtil.getTimeFromString(cursor.getString(cursor.getColumnIndex("gmtModified")), "yyyy-MM-dd HH:mm:ss");
                        }
                        isDeleted = cursor.getInt(cursor.getColumnIndex("isDeleted"));
                        termParser = new TermParser();
                        TermParser.SchoolTerm schoolTerm = termParser.new SchoolTerm(id, spId, schoolYear, term, currentWeek,
                                schoolBeginD, schoolEndD, gmtCreatedD, gmtModifiedD, isDeleted);
                        termParser.setSchoolTerm(schoolTerm);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            close();
        } finally {
            closeDatabase();
        }
        // Returns null when no matching row exists and nothing was cached.
        return termParser;
    }

    /**
     * Changes only the in-memory list, so save must be called to persist the course. Returns the
     * static shared instance rather than this, so calls can be chained.
     */
    public TimeTableDB add(Classmetadataparser classmetadataparser) {
        if (timetableListparser != null && timetableListparser.timetableList != null) {
            this.timetableListparser.timetableList.add(classmetadataparser);
        }
        return timeTableDB;
    }

    /**
     * Removes every entry whose courseId matches, duplicates included. Removing through the
     * iterator avoids a ConcurrentModificationException while the list is being walked.
     */
    public TimeTableDB del(int courseId) {
        if (timetableListparser != null && timetableListparser.timetableList != null) {
            for (Iterator<Classmetadataparser> it = timetableListparser.timetableList.iterator(); it.hasNext(); ) {
                Classmetadataparser classmetadataparser = it.next();
                if (classmetadataparser.courseId == courseId) {
                    it.remove();
                }
            }
        }
        return timeTableDB;
    }

    /**
     * 制定一个规则来判断该门课程是否可以添加到课表中
     */

    public boolean canAdd(Classmetadataparser request) {
        // Returns false if any existing entry clashes with the request in weeks, day, week type
        // and sections. An entry with the same slot as the request counts as a clash too, so
        // re-adding an identical course is refused.
        boolean isCanAdd = true;
        List<Classmetadataparser> myTimeTable = timetableListparser.timetableList;
        for (int i = 0; i < myTimeTable.size(); i++) {
            // Week ranges overlap when neither ends before the other starts. For example, an
            // existing course in weeks 1–8 and a request for weeks 9–16 gives 8 >= 9, which is
            // false, so there is no clash.
            if (myTimeTable.get(i).endWeek >= request.startWeek && myTimeTable.get(i).startWeek <= request.endWeek) {// 满足周数条件
                // weekType matches when both values are equal, or when one side is 3 (every week)
                // and the other is 1 or 2. Types 1 and 2 never clash with each other.
                if(myTimeTable.get(i).dayOfWeek == request.dayOfWeek){// 满足星期相同
                    //满足周数单双周条件
                    if(myTimeTable.get(i).weekType == request.weekType||
                            (myTimeTable.get(i).weekType == 1 && request.weekType == 3)||
                            (myTimeTable.get(i).weekType == 2 && request.weekType == 3)||
                            (myTimeTable.get(i).weekType == 3 && request.weekType == 1)||
                            (myTimeTable.get(i).weekType == 3 && request.weekType == 2)){
                        //节数有重合
                        if(myTimeTable.get(i).whichSection<= request.whichSection&& request.whichSection <=myTimeTable.get(i).whichSection + myTimeTable.get(i).courseLength - 1
                                ||myTimeTable.get(i).whichSection<= request.whichSection+ request.courseLength - 1&&request.whichSection+ request.courseLength - 1 <=myTimeTable.get(i).whichSection + myTimeTable.get(i).courseLength - 1
                                ||myTimeTable.get(i).whichSection>= request.whichSection&&request.whichSection + request.courseLength - 1>=myTimeTable.get(i).whichSection + myTimeTable.get(i).courseLength - 1){
                            // The three section tests check whether the request starts inside the
                            // existing span, ends inside it, or covers it. For example, an
                            // existing course at section 3 with length 2 covers sections 3–4, and
                            // a request at section 4 with length 2 starts inside it, so this line
                            // runs. A request at section 5 with length 1 passes all three tests
                            // without a clash.
                            isCanAdd = false;
                        }
                    }
                }
            }
        }
        return isCanAdd;
    }

    /**
     * Matches on courseId only, ignoring every other field.
     */
    public boolean containCourse(Classmetadataparser classmetadataparser) {
        return containCourse(classmetadataparser.courseId);
    }

    public boolean containCourse(long courseId) {
        // Scans the list in order and returns true at the first entry with the same courseId.
        List<Classmetadataparser> myTimeTable = getTimetableListparser().timetableList;
        for (int i = 0; i < myTimeTable.size(); i++) {
            if (courseId == myTimeTable.get(i).courseId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the shared instance and both caches. The next getInstance call builds a new instance
     * that reloads from disk and reads Service.imId again.
     */
    public void clean() {
        timeTableDB = null;
        termParser = null;
        timetableListparser = null;
    }

}
