/*
 * Keeps one in-memory copy of the user's timetable (a SearchCourseListparser) and term data (a
 * TermParser), stored as JSON strings in a SharedPreferences file whose name and keys include
 * Service.imId. The first getInstance call builds the singleton, keeps that context and loads both
 * values from storage. add and del change only the in-memory list, so callers call save afterwards
 * to persist it, while setTimetableListparser saves at once. canAdd and containCourse check a
 * course against the cached list. clean drops the singleton, so the next getInstance reloads from
 * storage.
 */
package com.renvitro.app.core.timeTable;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvitro.app.core.data.Constants;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.timeTable.parser.Classmetadataparser;
import com.renvitro.app.core.timeTable.parser.SearchCourseListparser;
import com.renvitro.app.core.timeTable.parser.TermParser;
import com.renvitro.app.core.utils.ImuJson;
import com.renvitro.app.core.utils.ImuLog;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MyTimeTableHelp {

	private static MyTimeTableHelp myTimeTable;
	private Context mContext;

	SharedPreferences sharedPreferences;
	SearchCourseListparser timetableListparser;
	TermParser termParser;

	private MyTimeTableHelp(Context context) {
		this.mContext = context;
		sharedPreferences = mContext.getSharedPreferences(Constants.TIMETABLEINFO + "-" + Service.imId,
				Context.MODE_PRIVATE);
		getDataFromLocal();
		getTimeFromLocal();
		// If nothing was stored, an empty parser is used, so getTimetableListparser returns an
		// object rather than null.
		if (timetableListparser == null) {
			timetableListparser = new SearchCourseListparser();
		}

	}

	public static MyTimeTableHelp getInstance(Context context) {
		if (myTimeTable == null) {
			myTimeTable = new MyTimeTableHelp(context);
		}
		return myTimeTable;
	}

	public SearchCourseListparser getTimetableListparser() {
		return timetableListparser;
	}

	public void setTimetableListparser(SearchCourseListparser timetableListparser) {
		this.timetableListparser = timetableListparser;
		save();
	}

	/**
	 * 保存课程列表到本地
	 */
	public void save() {

		SharedPreferences.Editor editor = sharedPreferences.edit();
		String Json;
		try {
			// If serialization throws, nothing is written and the JSON stored earlier stays in
			// place.
			Json = ImuJson.toJson(timetableListparser);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		editor.putString(Constants.TIMETABLEINFO + "-" + Service.imId, Json);
		// commit writes synchronously before returning.
		editor.commit();
	}

	public MyTimeTableHelp add(Classmetadataparser cmetadata) {
		if (timetableListparser != null && timetableListparser.timetableList != null) {
			// Changes memory only; save must be called to persist the change.
			timetableListparser.timetableList.add(cmetadata);
		}
		return myTimeTable;
	}

	public MyTimeTableHelp del(int courseId) {

		if (timetableListparser != null && timetableListparser.timetableList != null) {
			Iterator<Classmetadataparser> iterator = timetableListparser.timetableList.iterator();
			// Removes every entry with this course id, not just the first one, and uses the
			// iterator so the list can shrink during the loop.
			while (iterator.hasNext()) {
				Classmetadataparser temp = iterator.next();
				if (temp.courseId == courseId) {
					iterator.remove();
				}
			}
		}
		return myTimeTable;
	}

	/**
	 * 检查课程表文件是否存在， 存在就返回 true 并保存到本地的timetableListparser
	 * 
	 * @return
	 */
	public boolean getDataFromLocal() {
		boolean b = false;
		// "NULL" is the default that signals no stored timetable; any other string is parsed into
		// timetableListparser.
		String Json = sharedPreferences.getString(Constants.TIMETABLEINFO + "-" + Service.imId, "NULL");
		ImuLog.e("com.scnu.time.table.getJson", Json);
		if (Json != "NULL") {
			b = true;
			timetableListparser = ImuJson.fromJson(Json, SearchCourseListparser.class);
		}

		return b;
	}

	/**
	 * 保存学期数据
	 * 
	 * @param t
	 */
	public void saveTime(TermParser t) {
		this.termParser = t;
		// Stamps the term's modified time with the current time before serializing, so the stored
		// copy carries the save time; termParser is updated in memory even if serialization then
		// fails.
		termParser.getSchoolTerm().setGmtModified(new Date());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		String Json;
		try {
			Json = ImuJson.toJson(t);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		editor.putString(Constants.TIMETABLEINFO + "-" + Service.imId + "-time", Json);
		editor.commit();

	}

	public TermParser getTimeFromLocal() {
		// Reads storage only while nothing is cached; after saveTime or a first load, the
		// in-memory term is returned.
		if (termParser == null) {
			String Json = sharedPreferences.getString(Constants.TIMETABLEINFO + "-" + Service.imId + "-time",
					"NULL");
			if (Json != "NULL") {
				termParser = ImuJson.fromJson(Json, TermParser.class);

			}
		}

		return termParser;
	}

	/**
	 * 检查时间是否可添加
	 * 
	 * @param cmetadata 添加的课程，与自己课表中的课程比较周数范围、星期几、单双周和节数
	 * 
	 *        周数范围有交集、星期几相同、单双周冲突，且节数出现重叠、包含、等于，则不能添加
	 * 
	 */
	public boolean canAdd(Classmetadataparser cmetadata) {
		// Reads timetableList directly, unlike add and del, which check it for null first.
		List<Classmetadataparser> usersTimeTable = timetableListparser.timetableList;

		boolean isCanAdd = true;
		for (int i = 0; i < usersTimeTable.size(); i++) {
			// Weeks clash when the two ranges share a week, as existing weeks 1–16 and new weeks
			// 10–18 share 10–16; the day of the week must also match.
			if (usersTimeTable.get(i).endWeek >= cmetadata.startWeek
					&& usersTimeTable.get(i).startWeek <= cmetadata.endWeek
					&& usersTimeTable.get(i).dayOfWeek == cmetadata.dayOfWeek) {
				// Week types clash when they are equal, or when one is 0 and the other is 1 or 2;
				// 1 against 2 never clashes.
				if (usersTimeTable.get(i).weekType == cmetadata.weekType
						|| usersTimeTable.get(i).weekType == 1 && cmetadata.weekType == 0
						|| usersTimeTable.get(i).weekType == 2 && cmetadata.weekType == 0
						|| usersTimeTable.get(i).weekType == 0 && cmetadata.weekType == 1
						|| usersTimeTable.get(i).weekType == 0 && cmetadata.weekType == 2) {
					// Sections clash when the new start lies inside the existing span, the new end
					// lies inside it, or the new span covers it. Example: existing section 3 with
					// length 2 covers 3–4, and a new section 4 with length 2 covers 4–5; the first
					// test, 3 ≤ 4 ≤ 4, holds, so the course is refused.
					if ((usersTimeTable.get(i).whichSection <= cmetadata.whichSection && cmetadata.whichSection <= usersTimeTable
							.get(i).whichSection + usersTimeTable.get(i).courseLength - 1)
							|| (usersTimeTable.get(i).whichSection <= cmetadata.whichSection + cmetadata.courseLength - 1 && cmetadata.whichSection
									+ cmetadata.courseLength - 1 <= usersTimeTable.get(i).whichSection + usersTimeTable.get(i).courseLength - 1)
							|| (usersTimeTable.get(i).whichSection >= cmetadata.whichSection && cmetadata.whichSection
									+ cmetadata.courseLength - 1 >= usersTimeTable.get(i).whichSection + usersTimeTable.get(i).courseLength - 1)) {
						// The loop has no early exit and checks every entry, but one clash is
						// enough to make the result false.
						isCanAdd = false;
					}
				}
			}
		}
		return isCanAdd;
	}

	/**
	 * 检查此课程是否在课程表中
	 * 
	 * @param cmetadata
	 * @return
	 */
	public boolean containCourse(Classmetadataparser cmetadata) {
		return containCourse(cmetadata.courseId);
	}

	public boolean containCourse(long id) {
		// Reads the same cached list through the getter and stops at the first matching course id.
		List<Classmetadataparser> usersTimeTable = getTimetableListparser().timetableList;
		boolean isContain = false;
		for (int i = 0; i < usersTimeTable.size(); i++) {
			if (id == usersTimeTable.get(i).courseId) {
				isContain = true;
				break;
			}
		}
		return isContain;
	}

	/** 销毁 myTimeTable 里的内容 */
	public void clean() {
		// Clears the static instance as well as the cached data, so the next getInstance builds a
		// new helper that reloads from storage.
		myTimeTable = null;
		termParser = null;
		timetableListparser = null;
	}
}
