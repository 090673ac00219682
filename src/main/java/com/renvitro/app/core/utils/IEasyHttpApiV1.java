/*
 * Sends signed score, course and usage-statistics requests to a web service and returns each
 * response body as a string. Each instance builds one DefaultHttpClient and wraps it in an HttpApi
 * that every request method reuses. The score and course methods take the timestamp and signature
 * from the caller. They pack these with fixed and query-specific parameters into a NameValuePair
 * array, log the composed URL through getPrintUrl, then send a GET. AppStatistics instead computes
 * its own timestamp and MD5 signature from Config values and sends a POST.
 */
package com.renvitro.app.core.utils;

import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.error.IEasyException;
import com.renvitro.app.core.http.AbstractHttpApi;
import com.renvitro.app.core.http.HttpApi;
import com.renvitro.app.core.http.HttpApiWithBasicAuth;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;

import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class IEasyHttpApiV1 {

	private static final String TAG = IEasyHttpApiV1.class.getName();

	/**
	 * Created once per instance and shared by every request made through mHttpApi.
	 */
	private final DefaultHttpClient mHttpClient;
	private HttpApi mHttpApi;

	public IEasyHttpApiV1(String domain) {
		mHttpClient = AbstractHttpApi.createHttpClient();

		AuthScope authScope = new AuthScope(domain, 80);
		mHttpApi = new HttpApiWithBasicAuth(mHttpClient, null);

	}

	/**
	 * Builds a readable URL for logging; the request itself is sent from the pairs, not from this
	 * string. Each pair is appended as name=value& and the last character is then deleted, so url
	 * "u" with pairs a=1 and b=2 gives "u?a=1&b=2&" and then "u?a=1&b=2". With an empty array the
	 * deleted character is the "?", leaving just "u". Values are not URL-encoded, and a null value
	 * prints as "null".
	 */
	public static String getPrintUrl(String url, NameValuePair[] namevalues) {
		StringBuilder sb = new StringBuilder();
		sb.append(url).append("?");
		for (NameValuePair nv : namevalues) {
			sb.append(nv.getName()).append("=").append(nv.getValue()).append("&");
		}
		sb.delete(sb.length() - 1, sb.length());
		return sb.toString();
	}

	/**
	 * timestamp and sign are passed through unchanged, so the caller computes the signature;
	 * userId goes out under the parameter name "pid".
	 */
	public String userScoreList(String url, long timestamp, String sig, String ver, String uid, String userId) throws IOException {
		NameValuePair[] namevalues = {
				new BasicNameValuePair("appkey", "your_app_key"),
				new BasicNameValuePair("timestamp", "" + timestamp),
				new BasicNameValuePair("sign", sig),
				new BasicNameValuePair("ver", ver),
				new BasicNameValuePair("uid", uid),
				new BasicNameValuePair("pid", userId) };
		// Logging runs before the request, so the URL is recorded even when doHttpGet throws
		// IOException.
		LogUtils.i(getPrintUrl(url, namevalues));
		return mHttpApi.doHttpGet(url, namevalues);
	}

	/**
	 * @param xn
	 *            年份
	 * @param xq
	 *            学期
	 * @param xkkh
	 *            选课课程号
	 */
	public String userScoreDetail(String url, long timestamp, String sig, String ver, String uid, String userId, String xn, String xq, String xkkh) throws IOException {
		NameValuePair[] namevalues = {
				new BasicNameValuePair("appkey", "your_app_key"),
				new BasicNameValuePair("timestamp", "" + timestamp),
				new BasicNameValuePair("sign", sig),
				new BasicNameValuePair("ver", ver),
				new BasicNameValuePair("uid", uid),
				new BasicNameValuePair("pid", userId),
				new BasicNameValuePair("xn", xn),
				new BasicNameValuePair("xkkh", xkkh),
				new BasicNameValuePair("xq", xq) };
		LogUtils.i(getPrintUrl(url, namevalues));
		return mHttpApi.doHttpGet(url, namevalues);
	}

	/**
	 * 总体成绩信息
	 * 
	 * @param xn
	 *            年份
	 * @param xq
	 *            学期
	 */
	public String userScoreOverView(String url, long timestamp, String sig, String ver, String uid, String userId, String xn, String xq) throws IOException {
		NameValuePair[] namevalues = {
				new BasicNameValuePair("appkey", "your_app_key"),
				new BasicNameValuePair("timestamp", "" + timestamp),
				new BasicNameValuePair("sign", sig),
				new BasicNameValuePair("ver", ver),
				new BasicNameValuePair("uid", uid),
				new BasicNameValuePair("pid", userId),
				new BasicNameValuePair("xn", xn),
				new BasicNameValuePair("xq", xq) };
		LogUtils.i(getPrintUrl(url, namevalues));
		return mHttpApi.doHttpGet(url, namevalues);
	}

	/**
	 * 课程详情列表
	 */
	public String courseDetail(String url, long timestamp, String sig, String ver, String uid, String userId, String courseId) throws IOException {
		// courseId is sent as "xkkh", the same parameter name userScoreDetail uses for its course
		// number.
		NameValuePair[] namevalues = {
				new BasicNameValuePair("appkey", "your_app_key"),
				new BasicNameValuePair("timestamp", "" + timestamp),
				new BasicNameValuePair("sign", sig),
				new BasicNameValuePair("ver", ver),
				new BasicNameValuePair("uid", uid),
				new BasicNameValuePair("pid", userId),
				new BasicNameValuePair("xkkh", courseId) };
		LogUtils.i(getPrintUrl(url, namevalues));
		return mHttpApi.doHttpGet(url, namevalues);
	}

	/**
	 * 应用使用统计
	 */
	public String AppStatistics(String url, String userId, int type, String modelName, String imei, int count) throws IEasyException, IOException {
		// Millisecond timestamp that feeds both the signed string and the "timestamp" parameter,
		// so both carry the same value.
		Long timestamp = System.currentTimeMillis();
		// The signed string is app key, timestamp, version, secret and the literal "1", which is
		// also the value sent below as "uid". Changing one without the other makes the sent fields
		// differ from what was signed.
		String paramStr = Config.APP_KEY + timestamp + Config.APP_VER + Config.APP_SECRET + "1";
		String sign = MD5.getMD5(paramStr.getBytes());

		// userId and imei are concatenated with "" so a null becomes the text "null", while
		// modelName is passed as it is.
		NameValuePair[] namevalues = {
				new BasicNameValuePair("appkey", Config.APP_KEY),
				new BasicNameValuePair("timestamp", "" + timestamp),
				new BasicNameValuePair("userId", "" + userId),
				new BasicNameValuePair("sign", sign),
				new BasicNameValuePair("type", "" + type),
				new BasicNameValuePair("ver", Config.APP_VER),
				new BasicNameValuePair("uid", "1"),
				new BasicNameValuePair("modelName", modelName),
				new BasicNameValuePair("imei", "" + imei),
				new BasicNameValuePair("count", "" + count) };
		// Unlike the other request methods, this one sends a POST and does not log its URL.
		return mHttpApi.doHttpPost(url, namevalues);
	}
}
