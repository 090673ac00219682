/*
 * Wraps the timetable server's HTTP endpoints in static methods, one per action: the user's
 * timetable, the current term, course search, course detail, adding and deleting a course, courses
 * of past terms, classmates of a course, and the user config endpoint read as a TimeParser. Every
 * method follows the same path. It puts its arguments into a String map and hands that map, with a
 * RequestListener, to a new NetRequest's finishRequsetLocalTime. Inside doRequest it posts the map
 * it receives to one URL constant through NetUtil.doPostRequest. The class passed to doPostRequest
 * always matches the listener's type parameter, and inMain, listener and errorListener are passed
 * through unchanged.
 */
package com.renvitro.app.core.timeTable.net;

import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.net.NetRequest;
import com.renvitro.app.core.net.NetUtil;
import com.renvitro.app.core.parser.SuperParser;
import com.renvitro.app.core.timeTable.parser.ClassDetailParser;
import com.renvitro.app.core.timeTable.parser.ClassmateListParser;
import com.renvitro.app.core.timeTable.parser.SearchCourseListparser;
import com.renvitro.app.core.timeTable.parser.TermParser;
import com.renvitro.app.core.timeTable.parser.TimeParser;
import com.android.volley.Response;

import java.util.HashMap;

public class TimeTableNetRequest extends NetRequest {
	/**
	 * Each URL is fixed at class load by joining a Config prefix with a path; every constant
	 * except getCurrentTerm uses TIME_TABLE_DOMAIN_PORT.
	 */
	private final static String UserTimeTable=Config.TIME_TABLE_DOMAIN_PORT+"/webapp/timetable/User_kebiao.html";//我的课表
	/**
	 * Built on TERM_DOMAIN_PORT, so the term lookup can target a different prefix from the other
	 * endpoints.
	 */
	private final static String getCurrentTerm=Config.TERM_DOMAIN_PORT+"/webapp/learning/SchoolTerm.html";//获得当前学期
	private final static String SearhClass=Config.TIME_TABLE_DOMAIN_PORT+"/webapp/timetable/Course_search.html";//搜索课程
	private final static String UserClassDetail=Config.TIME_TABLE_DOMAIN_PORT+"/webapp/timetable/User_kebiao_detail.html";//课程详情
	private final static String addClass=Config.TIME_TABLE_DOMAIN_PORT+"/webapp/timetable/User_kebiao_add.html";//添加课程
	private final static String deleteClass=Config.TIME_TABLE_DOMAIN_PORT+"/webapp/timetable/User_kebiao_delete.html";//删除课程
	private final static String classHistory=Config.TIME_TABLE_DOMAIN_PORT+"/webapp/timetable/User_xq_kebiao.html";//历史课程
	private final static String classmates=Config.TIME_TABLE_DOMAIN_PORT+"/webapp/timetable/User_kebiao_student.html";//同班同学
	/**
	 * Unlike the other constants, this path sits under /user/ rather than /webapp/; only getTime
	 * posts to it.
	 */
	private final static String timeTableDate=Config.TIME_TABLE_DOMAIN_PORT+"/user/User_config.html";
	
	/**
	 * Sends schoolYear and schoolTerm exactly as given; HashMap accepts null values, so a null
	 * argument goes in as a null entry rather than being skipped.
	 */
	public static void getUserTimeTable(final String schoolYear, final String schoolTerm, final boolean inMain,
			final Response.Listener<SearchCourseListparser> listener, final Response.ErrorListener errorListener) {
		HashMap<String, String> params= new HashMap<>();
		params.put("schoolYear", schoolYear);
		params.put("schoolTerm", schoolTerm);
		// Nothing is posted here directly. The post happens only when finishRequsetLocalTime calls
		// doRequest, and doRequest sends the map it is handed, which shadows this local params.
		new NetRequest().finishRequsetLocalTime(params, new RequestListener() {
			@Override
			public void doRequest(HashMap params) {
				// SearchCourseListparser.class is kept in step with the listener's type parameter;
				// change both together.
				NetUtil.doPostRequest(UserTimeTable,  params, inMain, listener, errorListener, SearchCourseListparser.class);
				
			}
		});
		
	}
	
	/**
	 * The spId comes from the caller here, whereas searchClass always sends Config.SP_ID.
	 */
	public static void getCurrentTerm(final String spId, final boolean inMain,
			final Response.Listener<TermParser> listener, final Response.ErrorListener errorListener) {
		
		HashMap<String, String> params= new HashMap<>();
		params.put("spId", spId);
		new NetRequest().finishRequsetLocalTime(params, new RequestListener() {
			
			@Override
			public void doRequest(HashMap params) {
				NetUtil.doPostRequest(getCurrentTerm,  params, inMain, listener, errorListener, TermParser.class);
			}
		});
		
	}
	
	public static void searchClass(final String courseName, final String teacher, final String weekDay,
			final String section, final boolean inMain,
			final Response.Listener<SearchCourseListparser> listener, final Response.ErrorListener errorListener) {
	
	HashMap<String, String> params= new HashMap<>();
	// spId is not a parameter of this method; Config.SP_ID is added to every search alongside the
	// four filter strings.
	params.put("spId", Config.SP_ID);
	params.put("courseName", courseName);
	params.put("teacher", teacher);
	params.put("weekDay", weekDay);
	params.put("section", section);
	new NetRequest().finishRequsetLocalTime(params, new RequestListener() {

		@Override
		public void doRequest(HashMap params) {
			NetUtil.doPostRequest(SearhClass,  params, inMain, listener, errorListener, SearchCourseListparser.class);
			
		}
	});
	
  }
	
	/**
	 * Looks up one course by courseId and hands the reply to the listener as a ClassDetailParser.
	 */
	public static void getUserClassDetail(final String courseId, final boolean inMain,
			final Response.Listener<ClassDetailParser> listener, final Response.ErrorListener errorListener) {
		
	HashMap<String, String> params= new HashMap<>();
	params.put("courseId", courseId);
	new NetRequest().finishRequsetLocalTime(params, new RequestListener() {

		@Override
		public void doRequest(HashMap params) {
			NetUtil.doPostRequest(UserClassDetail,  params, inMain, listener, errorListener, ClassDetailParser.class);
		
		}
	});
		
  }
	/**
	 * addClass and sendDeleteClass send the same single courseId field and differ only in the URL
	 * they post to; both reply with a plain SuperParser.
	 */
	public static void addClass(final String courseId, final boolean inMain,
			final Response.Listener<SuperParser> listener, final Response.ErrorListener errorListener) {
		
		HashMap<String, String> params= new HashMap<>();
		params.put("courseId", courseId);
		new NetRequest().finishRequsetLocalTime(params, new RequestListener() {

			@Override
			public void doRequest(HashMap params) {
				NetUtil.doPostRequest(addClass,  params, inMain, listener, errorListener, SuperParser.class);
			
			}
		});
			
	  }
	public static void sendDeleteClass(final String courseId, final boolean inMain,
			final Response.Listener<SuperParser> listener, final Response.ErrorListener errorListener) {
		
		HashMap<String, String> params= new HashMap<>();
		params.put("courseId", courseId);
		new NetRequest().finishRequsetLocalTime(params, new RequestListener() {

			@Override
			public void doRequest(HashMap params) {
				NetUtil.doPostRequest(deleteClass,  params, inMain, listener, errorListener, SuperParser.class);
				
			}
		});
		
	  }
	
	public static void searchClassHistory(final String usernumber, final String term,
			final String year, final boolean inMain,
			final Response.Listener<SearchCourseListparser> listener, final Response.ErrorListener errorListener) {
		
		HashMap<String, String> params= new HashMap<>();
		params.put("usernumber",usernumber);
		// The term and year arguments are sent under the keys xq and xn, not under their parameter
		// names; usernumber keeps its own name.
		params.put("xq",term);
		params.put("xn",year);
		new NetRequest().finishRequsetLocalTime(params, new RequestListener() {

			@Override
			public void doRequest(HashMap params) {
				NetUtil.doPostRequest(classHistory,  params, inMain, listener, errorListener, SearchCourseListparser.class);
				
			}
		});
		
	  }
	
	public static void getClassmates(final String courseId, final int pageNo, final int pageSize,
			final boolean inMain,
			final Response.Listener<ClassmateListParser> listener, final Response.ErrorListener errorListener) {
		
	HashMap<String, String> params= new HashMap<>();
	params.put("courseId",courseId);
	// The int paging values become decimal strings, so pageNo 2 and pageSize 20 are sent as "2"
	// and "20"; no range check is made.
	params.put("pageNo",pageNo+"");
	params.put("pageSize",pageSize+"");
	new NetRequest().finishRequsetLocalTime(params, new RequestListener() {
		
		@Override
		public void doRequest(HashMap params) {
			NetUtil.doPostRequest(classmates,  params, inMain, listener, errorListener, ClassmateListParser.class);
			
		}
	});
	
  	}
	
	/**
	 * Sends usernumber and conType to the user config endpoint and delivers the reply as a
	 * TimeParser.
	 */
	public static void getTime(final String usernumber, final String conType,final boolean inMain,
			final Response.Listener<TimeParser> listener, final Response.ErrorListener errorListener) {
		HashMap<String, String> params= new HashMap<>();
		params.put("usernumber", usernumber);
		params.put("conType", conType);
		new NetRequest().finishRequsetLocalTime(params, new RequestListener() {
			
			@Override
			public void doRequest(HashMap params) {
				NetUtil.doPostRequest(timeTableDate,  params, inMain, listener, errorListener, TimeParser.class);
			
			}
		});
		
	}
	
}
