/*
 * Shows one web page in a pull-to-refresh WebView, backed by a per-URL HTML cache kept in the
 * "web_cache" preferences. On each load a WebTask first paints the cached HTML, or the live URL
 * when nothing is cached, then fetches the page in the background, adding the session cookie when
 * logged in. It repaints and re-caches the page when the content changed or a refresh was asked
 * for. needRefresh sets that flag from the cache age and the login state the page was saved under.
 * Status changes from the base fragment start loads, links tapped in the page go to the
 * ActionManager, and page scripts reach the host activity's pager through the "Android" bridge.
 */
package com.renvitro.app.core.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.renvitro.app.core.activity.other.ImuFragment;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.types.Action;
import com.renvitro.app.core.types.ActionManager;
import com.renvitro.app.core.utils.PreferencesHelper;
import com.renvitro.app.core.view.RefreshableView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 动态更新fragment
 */
@SuppressWarnings("deprecation")
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "ValidFragment" })
public class WebFragment extends ImuFragment {
	/**
	 * 缓存的有效天数
	 */
	public final int VALID_DAYS = 3;
	
	//KEY
	private final String KEY_HTML = "_html";
	// Each suffix is appended to the page URL, so one preferences file holds three entries per
	// page: its HTML, whether the user was logged in when it was saved, and the save time in
	// milliseconds.
	private final String KEY_LANDING = "_landing";
	private final String KEY_TIME = "_time";
	
	public static final String TAG = WebFragment.class.getName();
	private RefreshableView refreshableView;
	private WebView webView;
	
	private String urlString;
	private View rootView;
	
	private Context mContext;
	
	// Defaults to true; it is kept beside the base class copy and saved across recreation, because
	// getNewInstance sets it through a setter rather than fragment arguments.
	private boolean needLogin = true;
	
	/**
	 * 是否已初始化标志位
	 */
	private boolean initFlag = false;
	
	/**
	 * 网页缓存操作的帮助类
	 */
	private PreferencesHelper cacheHelper;
	
	// Bundle keys for the saved URL and login flag; onCreateView restores both only when the URL
	// key is present.
	private final static String KEY_URL = "url";
	private final static String KEY_NEED_LOGIN = "needLogin";
	
	/**
	 * web静态实例化对象
	 * 
	 * @param url
	 *            访问的url地址
	 * @param needLogin
	 *            是否需要登录
	 * @return web动态实例化
	 */
	public static WebFragment getNewInstance(String url,boolean needLogin) {
		// The values go into fields, not an arguments Bundle, so after the system recreates the
		// fragment they come back only through onSaveInstanceState.
		WebFragment fragment = new WebFragment();
		fragment.setUrlString(url);
		fragment.setNeedLogin(needLogin);
		return fragment;
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		// Guard so the cache helper is created only once per fragment instance, even if
		// onCreateView runs again; the WebView wiring is redone for each new view.
		if(!initFlag){
			cacheHelper = new PreferencesHelper(mContext, "web_cache");
			initFlag = true;
		}
		initView(rootView);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity!=null){
			// Used for toasts, the ActionManager and the bridge; it stays null until the fragment
			// is attached.
			mContext = activity;
		}
	}
	
	@TargetApi(17)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_web, container, false);
		//系统收回
		if(savedInstanceState!=null && savedInstanceState.containsKey(KEY_URL)){
			// A recreated fragment has empty fields from the factory, so the saved URL and login
			// flag replace them before init builds the view.
			urlString = savedInstanceState.getString(KEY_URL,"");
			needLogin = savedInstanceState.getBoolean(KEY_NEED_LOGIN, needLogin);
		}
		init();
		return rootView;
	}
	
	@Override
	protected void onStatusChange(Status oldStatus, Status currentStatus) {
		//如果不需要验证
		if(!needLogin){
			// Without a login requirement the page also reloads on any move into or out of
			// NO_LOGIN, so its content follows the login state; pages that need login reload only
			// on becoming visible.
			if(currentStatus == Status.VISIBLE || oldStatus==Status.NO_LOGIN || currentStatus==Status.NO_LOGIN){
				loadUrl();
				loadUrl();
			}
		}else{
			if(currentStatus==Status.VISIBLE){
				loadUrl();
				loadUrl();
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(outState==null){
			outState = new Bundle();
		}
		outState.putString(KEY_URL, urlString);
		outState.putBoolean(KEY_NEED_LOGIN, needLogin);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onResume() {
		super.onResume();
		if (webView != null) {
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onPause() {
		super.onPause();
		if (webView != null) {
		}
	}
	
	private void initView(View rootView) {
		refreshableView = (RefreshableView) rootView.findViewById(R.id.refreshable_view);
		webView = (WebView) rootView.findViewById(R.id.webview);
		// A manual pull always passes isRefresh true, so the fetched page is repainted and
		// re-cached even when unchanged, and a failed fetch shows a toast.
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				(new WebTask(webView, urlString, true))
				.executeOnExecutor(Executors.newCachedThreadPool());
			}
		});

		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Consuming the long press stops the WebView's default long-press handling, such
				// as text selection.
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Empty alerts are dropped; confirm() lets the script continue, and returning true
				// suppresses the WebView's own alert dialog.
				if (!message.equals("")) {
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				}
				result.confirm();
				return true;
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation the page starts becomes an Action, and returning true keeps the
				// WebView from loading it itself; mContext must be an Activity here.
				ActionManager actionManager = ActionManager.getInstance((Activity) mContext);
				Action action = new Action( url);
				actionManager.start(action);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Images were blocked for loading in initView; they are allowed once the page has
				// finished.
				webView.getSettings().setBlockNetworkImage(false);
				loadFinish();
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// After an error the view steps back from the failed page and shows the bundled
				// error page instead.
				webView.stopLoading();
				webView.goBack();
				webView.loadUrl("file:///android_asset/network_error.html");
			}
		});
		// 设置WebView并添加js交互接口类，别名 Android
		webView.setInitialScale(25);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(false);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Network images stay blocked until a page finishes or a WebTask ends, so the text lays
		// out first.
		settings.setBlockNetworkImage(true);
		webView.addJavascriptInterface(new WebAppInterface(), "Android");
	}
	
	/**
	 * 首次加载html
	 */
	private void loadUrl(){
		(new WebTask(webView, urlString, needRefresh()))
		.executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	/**
	 * 是否需要刷新
	 * 
	 * @return 是否需要刷新
	 */
	private boolean needRefresh() {
		// A cached page is reused only when it is at most VALID_DAYS whole days old and the login
		// state matches. Integer division floors the age: saved 3.9 days ago gives 3, still valid,
		// while 4.0 days gives 4, stale. A missing time reads as 0, so the age is huge and a
		// refresh is needed.
		boolean needRefresh = true;

		long timeNow = new Date().getTime();
		long timeBefore = cacheHelper
				.getLong(urlString + KEY_TIME, 0);
		// 比较连个get获得的网页缓存是否可以使用
		if ((timeNow - timeBefore) / (24 * 60 * 60 * 1000) <= VALID_DAYS) {
			boolean isLanding = Service
					.getInstance().isLanding();
			boolean oldIsLanding = cacheHelper
					.getBoolean(urlString + KEY_LANDING, !isLanding);
			if (isLanding == oldIsLanding) {
				needRefresh = false;
			}
		}

		return needRefresh;
	}
	
	/**
	 * 拆分Html内容，获取charset
	 * 
	 * @param htmlString
	 *            原始字符串
	 * @return 字符串数组（0：MIME类型，1：编码）
	 */
	private String[] analyzeHtmlContent(String htmlString) {
		String[] result = null;
		// The greedy .* runs from a "<meta" to the last content=" on the same line, and the limit
		// of 2 keeps the rest of the document in temp_1[1].
		String[] temp_1 = htmlString.split("<meta.*content=\"", 2);
		if (temp_1.length != 1) {
			String[] temp_2 = temp_1[1].split("\"", 2);
			if (temp_2.length != 1) {
				if (!temp_2[0].equals("")
						&& !temp_2[0].matches("^.+/.+;.*charset=.$")) {
					result = temp_2[0].split(";.*charset=");
				} else {
					result = analyzeHtmlContent(temp_2[1]);
				}
			} else {
				// With no closing quote the search restarts on that tail; null comes back once no
				// meta tag with a content attribute remains.
				result = analyzeHtmlContent(temp_2[0]);
			}
		}
		return result;
	}
	
	// Exposed to page scripts as "Android"; both calls do nothing unless the fragment sits in
	// ImuMainActivity, where they pass the page's values to its pager.
	public class WebAppInterface {
		@JavascriptInterface
		public void setDivHeight(int height){
			if (mContext instanceof ImuMainActivity) {
				ImuMainActivity activity = (ImuMainActivity) mContext;
				activity.pager.setDivHeight(height);
			}
		}
		
		@JavascriptInterface
		public void setTouchArea(int left, int top, int right, int bottom){
			if (mContext instanceof ImuMainActivity) {
				ImuMainActivity activity = (ImuMainActivity) mContext;
				activity.pager.setTouchArea(left, top, right, bottom);
			}
		}
	}
	
	/**
	 * 网页异步加载和处理
	 */
	private class WebTask extends AsyncTask<String, Void, Integer> {
		/**
		 * oldHtml is read in onPreExecute and newHtml filled in doInBackground; AsyncTask runs
		 * these steps in that order, so the background comparison sees the cached text.
		 */
		private WebView webView;
		private String targetUrl;
		private boolean isRefresh;
		private String oldHtml;
		private String newHtml;

		public WebTask(WebView webView, String targetUrl, boolean isRefresh) {
			this.webView = webView;
			this.targetUrl = targetUrl;
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onPreExecute() {
			// The cached HTML is shown at once with LOAD_CACHE_ONLY, so its resources come from
			// the WebView cache; an empty string means nothing is cached, and the live URL is
			// loaded normally.
			oldHtml = cacheHelper.getString(targetUrl + KEY_HTML, "");
			newHtml = "";
			if (!oldHtml.equals("")) {
				webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
				String[] strArray = analyzeHtmlContent(oldHtml);
				// Uses the MIME type and charset from the page's meta tag when analyzeHtmlContent
				// finds both, otherwise text/html in utf-8; the URL as base keeps relative links
				// working.
				if (strArray != null && strArray.length == 2) {
					webView.loadDataWithBaseURL(targetUrl, oldHtml,
							strArray[0], strArray[1], null);
				} else {
					webView.loadDataWithBaseURL(targetUrl, oldHtml,
							"text/html", "utf-8", null);
				}
			} else {
				webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				webView.loadUrl(targetUrl);
			}
		}

		@Override
		protected Integer doInBackground(String... arg0) {

			HttpGet httpGet = new HttpGet(targetUrl);
			String sid = Service.getInstance()
					.getSid();
			boolean isLanding = Service
					.getInstance().isLanding();
			// The session id goes out as a sid cookie only while logged in, so the fetched page
			// matches the login state stored with it.
			if (isLanding && sid != null && !sid.isEmpty()) {
				httpGet.addHeader("Cookie", "sid=" + sid);
			}
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse httpResponse = httpClient
						.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					newHtml = EntityUtils.toString(httpResponse.getEntity());
				} else {
					// Result codes: -1 for a non-200 status or an I/O failure, 1 when the body
					// differs from the cached HTML, 0 when it is identical.
					return -1;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			} finally {
				// The client is shut down on every path, including the early returns.
				httpClient.getConnectionManager().shutdown();
			}
			if (!oldHtml.equals(newHtml)) {
				return 1;
			} else {
				return 0;
			}
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 0:
				// Unchanged content on an automatic load only ends the refresh spinner and
				// unblocks images, leaving the cached page as shown.
				if(!isRefresh){
					refreshableView.finishRefreshing();
					webView.getSettings().setBlockNetworkImage(false);
					break;
				}
				// 手动刷新时即使内容未变也重新加载
			case 1:
				// New content and a forced refresh both repaint, then store the HTML, login state
				// and current time, which restarts the VALID_DAYS window.
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

				String[] strArray = analyzeHtmlContent(newHtml);
				if (strArray != null && strArray.length == 2) {
					webView.loadDataWithBaseURL(targetUrl, newHtml,
							strArray[0], strArray[1], null);
				} else {
					webView.loadDataWithBaseURL(targetUrl, newHtml,
							"text/html", "utf-8", null);
				}

				cacheHelper.setString(targetUrl + KEY_HTML, newHtml);
				cacheHelper.setBoolean(targetUrl + KEY_LANDING, Service.getInstance().isLanding());
				cacheHelper.setLong(targetUrl + KEY_TIME, (new Date())
						.getTime());
				refreshableView.finishRefreshing();
				webView.getSettings().setBlockNetworkImage(false);
				break;
			case -1:
				// Only a manual pull reports the failure; automatic loads keep showing the cached
				// page without notice.
				if (isRefresh) {
					Toast.makeText(mContext, R.string.refresh_fail,
							Toast.LENGTH_SHORT).show();
				}
				refreshableView.finishRefreshing();
				webView.getSettings().setBlockNetworkImage(false);
				break;
			default:
				refreshableView.finishRefreshing();
				webView.getSettings().setBlockNetworkImage(false);
				break;
			}
		}
	}

	@Override
	public void setNeedLogin(boolean needLogin) {
		// Keeps the local copy equal to the base class value, so onStatusChange and saved state
		// read the same flag.
		super.setNeedLogin(needLogin);
		this.needLogin = needLogin;
	}
	
	/**
	 * 通过反射为WebView内部的sConfigCallback设置WindowManager
	 * 
	 * @param windowManager
	 *            传给WebView的WindowManager
	 */
	public void setConfigCallback(WindowManager windowManager) {
		try {
			// Walks WebView's internal fields by reflection to the static config callback and sets
			// its window manager; it stops if the callback is null, and any missing field or other
			// exception is swallowed.
			Field field = WebView.class.getDeclaredField("mWebViewCore");
			field = field.getType().getDeclaredField("mBrowserFrame");
			field = field.getType().getDeclaredField("sConfigCallback");
			field.setAccessible(true);
			Object configCallback = field.get(null);

			if (null == configCallback) {
				return;
			}

			field = field.getType().getDeclaredField("mWindowManager");
			field.setAccessible(true);
			field.set(configCallback, windowManager);
		} catch (Exception e) {
		}
	}

	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}
	
}
