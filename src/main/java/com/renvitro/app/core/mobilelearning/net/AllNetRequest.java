/*
 * Wraps each mobile-learning endpoint as a static call that hands its arguments to post as
 * alternating name/value strings. post adds the shared signing fields, signs the whole map and
 * passes it to NetUtil together with the response class, so the listener receives a parsed object.
 * The first three calls fix the response type, and the rest take a Class<T> from the caller. Which
 * key set signs a request depends on CustomConfig.APPKEY at the moment of each call, so requests
 * made before and after the course settings are read use different credentials.
 */
package com.renvitro.app.core.mobilelearning.net;

import com.android.volley.Response;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.mobilelearning.config.CustomConfig;
import com.renvitro.app.core.mobilelearning.parser.CourseIndexParser;
import com.renvitro.app.core.mobilelearning.parser.CourseParser;
import com.renvitro.app.core.mobilelearning.parser.GroupsParser;
import com.renvitro.app.core.net.NetUtil;
import com.renvitro.app.core.utils.MD5;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 移动学习的所有网络请求。参数签名后 POST 到 Config.SERVER_IP + 路径，返回的 JSON 用 Gson 解析成给定的类。
 * 签名同 NetRequest（appKey, ver, spId, timestamp, clientSign = md5(按键排序的值 + secret)），
 * spId/appKey/secret 取 CustomConfig 的，未读入时取 Config 的。
 */
public class AllNetRequest {

	private static final String SCHEDULES = "/mobilelearning/Course_list.html"; //我的课程
	private static final String INDEX = "/mobilelearning/Course_index.html"; //课程首页
	private static final String GROUP_QUAN = "/mobilelearning/Course_group_quan.html"; //课程分组
	private static final String CONTINUE_STUDY = "/mobilelearning/Continue_study.html"; //继续学习
	private static final String CHAPTERS = "/mobilelearning/Chapter_list.html"; //章
	private static final String SECTIONS = "/mobilelearning/Section_list.html"; //节
	private static final String POINTS = "/mobilelearning/Point_list.html"; //知识点
	private static final String SECTION_RES = "/mobilelearning/Section_res.html"; //一节的素材
	private static final String POINT_DETAIL = "/mobilelearning/Point_detail.html"; //知识点详情
	private static final String COLLECT_ADD = "/mobilelearning/Favourite_add.html"; //收藏
	private static final String COLLECT_DELETE = "/mobilelearning/Favourite_delete.html"; //取消收藏
	private static final String COLLECT_LIST = "/mobilelearning/Favourite_list.html"; //我的收藏
	private static final String LEARNING_PATH = "/mobilelearning/Learning_path.html"; //学习轨迹
	private static final String POINT_PROBLEM = "/mobilelearning/Point_problem.html"; //知识点的提问
	private static final String MY_SCORE = "/mobilelearning/My_score.html"; //成绩查询
	private static final String BILLBOARD = "/mobilelearning/Score_billboard.html"; //成绩排行
	private static final String WIND_CLOUD = "/mobilelearning/Prominent_billboard.html"; //风云榜
	private static final String TEST_TYPE = "/mobilelearning/Test_type.html"; //测试类别
	private static final String TEST_INFO = "/mobilelearning/Test_info.html"; //测试结果
	private static final String EDIT_USER = "/mobilelearning/User_info_edit.html"; //修改个人资料

	public static void getSchedules(String uid, Response.Listener<CourseParser> listener,
			Response.ErrorListener errorListener) {
		// A null uid is dropped by post, so the request then goes out without a uid parameter.
		post(SCHEDULES, listener, errorListener, CourseParser.class, "uid", uid);
	}

	public static void getIndex(String courseId, Response.Listener<CourseIndexParser> listener,
			Response.ErrorListener errorListener) {
		post(INDEX, listener, errorListener, CourseIndexParser.class, "courseId", courseId);
	}

	public static void getGroupQuan(String courseId, Response.Listener<GroupsParser> listener,
			Response.ErrorListener errorListener) {
		post(GROUP_QUAN, listener, errorListener, GroupsParser.class, "courseId", courseId);
	}

	/**
	 * Posts to the continue-study path; the int and long ids become decimal strings through "" +
	 * value, e.g. materialId 42 is sent as "42".
	 */
	public static <T> void GetDetailByPointId(int courseId, long materialId, Response.Listener<T> listener,
			Response.ErrorListener errorListener, Class<T> clazz) {
		post(CONTINUE_STUDY, listener, errorListener, clazz, "courseId", "" + courseId, "materialId", "" + materialId);
	}

	public static <T> void getChapters(String uid, String courseId, long materialId, String pid,
			Response.Listener<T> listener, Response.ErrorListener errorListener, Class<T> clazz) {
		post(CHAPTERS, listener, errorListener, clazz, "uid", uid, "courseId", courseId,
				"materialId", "" + materialId, "pid", pid);
	}

	public static <T> void getSections(String uid, String courseId, long materialId, String chapterId,
			Response.Listener<T> listener, Response.ErrorListener errorListener, Class<T> clazz) {
		post(SECTIONS, listener, errorListener, clazz, "uid", uid, "courseId", courseId,
				"materialId", "" + materialId, "chapterId", chapterId);
	}

	public static <T> void getKnowledgePoints(String uid, int courseId, long materialId, int sectionId,
			Response.Listener<T> listener, Response.ErrorListener errorListener, Class<T> clazz) {
		post(POINTS, listener, errorListener, clazz, "uid", uid, "courseId", "" + courseId,
				"materialId", "" + materialId, "sectionId", "" + sectionId);
	}

	public static <T> void getKnowledgePointChapterRes(String uid, int sectionId, Response.Listener<T> listener,
			Response.ErrorListener errorListener, Class<T> clazz) {
		post(SECTION_RES, listener, errorListener, clazz, "uid", uid, "sectionId", "" + sectionId);
	}

	public static <T> void KnowledgePointDetail(int courseId, String uid, int pointId, Response.Listener<T> listener,
			Response.ErrorListener errorListener, Class<T> clazz) {
		post(POINT_DETAIL, listener, errorListener, clazz, "courseId", "" + courseId, "uid", uid,
				"pointId", "" + pointId);
	}

	/**
	 * If remark is null it is left out of both the request and the signature, while the other
	 * three are always sent.
	 */
	public static <T> void AddKnowledgePointCollect(String uid, int pointId, String remark, int courseId,
			Response.Listener<T> listener, Response.ErrorListener errorListener, Class<T> clazz) {
		post(COLLECT_ADD, listener, errorListener, clazz, "uid", uid, "pointId", "" + pointId,
				"remark", remark, "courseId", "" + courseId);
	}

	public static <T> void RemoveKnowledgePointCollect(String uid, String favouriteId, Response.Listener<T> listener,
			Response.ErrorListener errorListener, Class<T> clazz) {
		post(COLLECT_DELETE, listener, errorListener, clazz, "uid", uid, "favouriteId", favouriteId);
	}

	public static <T> void GetKnowledgePointCollectList(int courseId, int pageNo, int pageSize,
			Response.Listener<T> listener, Response.ErrorListener errorListener, Class<T> clazz) {
		post(COLLECT_LIST, listener, errorListener, clazz, "courseId", "" + courseId, "pageNo", "" + pageNo,
				"pageSize", "" + pageSize);
	}

	public static <T> void LearningPath(String courseId, int pageNo, int pageSize, Response.Listener<T> listener,
			Response.ErrorListener errorListener, Class<T> clazz) {
		post(LEARNING_PATH, listener, errorListener, clazz, "courseId", courseId, "pageNo", "" + pageNo,
				"pageSize", "" + pageSize);
	}

	public static <T> void KnowledgePointProblem(String uid, int pointId, int pageNo, int pageSize,
			Response.Listener<T> listener, Response.ErrorListener errorListener, Class<T> clazz) {
		post(POINT_PROBLEM, listener, errorListener, clazz, "uid", uid, "pointId", "" + pointId,
				"pageNo", "" + pageNo, "pageSize", "" + pageSize);
	}

	public static <T> void MyScore(String uid, Response.Listener<T> listener, Response.ErrorListener errorListener,
			Class<T> clazz) {
		post(MY_SCORE, listener, errorListener, clazz, "uid", uid);
	}

	public static <T> void Billboard(String uid, int courseId, Response.Listener<T> listener,
			Response.ErrorListener errorListener, Class<T> clazz) {
		post(BILLBOARD, listener, errorListener, clazz, "uid", uid, "courseId", "" + courseId);
	}

	public static <T> void WindCloudBillboard(String uid, int courseId, Response.Listener<T> listener,
			Response.ErrorListener errorListener, Class<T> clazz) {
		post(WIND_CLOUD, listener, errorListener, clazz, "uid", uid, "courseId", "" + courseId);
	}

	public static <T> void TestType(String uid, int courseId, Response.Listener<T> listener,
			Response.ErrorListener errorListener, Class<T> clazz) {
		post(TEST_TYPE, listener, errorListener, clazz, "uid", uid, "courseId", "" + courseId);
	}

	public static <T> void TestInfo(String uid, int courseId, int typeId, int pageSize, int pageNo,
			Response.Listener<T> listener, Response.ErrorListener errorListener, Class<T> clazz) {
		post(TEST_INFO, listener, errorListener, clazz, "uid", uid, "courseId", "" + courseId,
				"typeId", "" + typeId, "pageSize", "" + pageSize, "pageNo", "" + pageNo);
	}

	/**
	 * No uid is among these parameters; any field passed as null is left out of the request and of
	 * the signature, so only the non-null fields reach the server.
	 */
	public static <T> void EditUserInfo(String avatar, String nickName, String label, String selfhood, String phone,
			Response.Listener<T> listener, Response.ErrorListener errorListener, Class<T> clazz) {
		post(EDIT_USER, listener, errorListener, clazz, "avatar", avatar, "nickName", nickName, "label", label,
				"selfhood", selfhood, "phone", phone);
	}

	/**
	 * keyValues 依次为参数名、参数值。回调在主线程。
	 */
	private static <T> void post(String path, Response.Listener<T> listener, Response.ErrorListener errorListener,
			Class<T> clazz, String... keyValues) {
		// keyValues is read in pairs, so its length must be even; an odd count throws
		// ArrayIndexOutOfBoundsException at the last name. A HashMap keeps one value per name, so
		// a repeated name keeps the later value.
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			if (keyValues[i + 1] != null) { // NetUtil 不发送值为 null 的参数，签名也不算它
				map.put(keyValues[i], keyValues[i + 1]);
			}
		}
		// The credential set is chosen by APPKEY alone: once it is non-null, spId and the secret
		// also come from CustomConfig, whatever those two fields hold.
		boolean custom = CustomConfig.APPKEY != null;
		map.put("appKey", custom ? CustomConfig.APPKEY : Config.APP_KEY);
		map.put("ver", Config.APP_VER);
		map.put("spId", custom ? CustomConfig.SP_ID : Config.SP_ID);
		// The millisecond timestamp enters the signed text, so identical requests made in
		// different milliseconds get different clientSign values.
		map.put("timestamp", String.valueOf(System.currentTimeMillis()));

		// Keys are sorted in String's natural, case-sensitive order. For getSchedules with uid "7"
		// the order is appKey, spId, timestamp, uid, ver, so the signed text is the appKey value,
		// spId value, timestamp, "7" and the ver value run together without separators, followed
		// by the secret.
		List<String> keys = new ArrayList<String>(map.keySet());
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			// Only values go into the signed text, not names; clientSign is added afterwards and
			// so is never part of its own input.
			sb.append(map.get(key));
		}
		// The secret is only appended to the signed text and is never put into the map, so it is
		// not sent as a parameter.
		sb.append(custom ? CustomConfig.SECRET : Config.APP_SECRET);
		// Encoding explicitly as UTF-8 makes Chinese values such as remark or nickName produce the
		// same bytes whatever the platform default charset is; the digest is lowercased before it
		// is added.
		map.put("clientSign", MD5.getMD5(sb.toString().getBytes(Charset.forName("utf-8"))).toLowerCase());

		// The finished map, clientSign included, goes to NetUtil with the response class, and
		// NetUtil delivers the outcome to listener or errorListener.
		NetUtil.doPostRequest(Config.SERVER_IP + path, map, true, listener, errorListener, clazz);
	}
}
