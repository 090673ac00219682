/*
 * Shows a login form that checks the typed account and password, DES-encrypts the password and
 * sends it with the device serial number through ImuFrameWorkNetRequest.login. While the request
 * runs, startAnim disables the inputs and spins the avatar view, and stopAnim undoes this;
 * pressing Back cancels queued Volley requests instead of leaving. On success the listener keeps
 * the parsed LoginParser in the login field, and a LoginFinishTask copies the session into
 * Service, the cookie store and two preference files, then starts IM. After that it sets RESULT_OK
 * and finishes. On start, the last saved user name is decrypted to prefill the field and to decide
 * whether the cached avatar is shown.
 */
package com.renvitro.app.core.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.androidpn.client.ServiceManager;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.im.common.ImCache;
import com.renvitro.app.core.im.common.ImNet;
import com.renvitro.app.core.net.Cookies;
import com.renvitro.app.core.net.ImuFrameWorkNetRequest;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.net.RequestManager;
import com.renvitro.app.core.parser.LoginParser;
import com.renvitro.app.core.utils.DESEncrypt;
import com.renvitro.app.core.utils.PreferencesHelper;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.renvitro.app.core.utils.TestUtils;
import com.renvitro.app.core.utils.imuuploadimage.MyHead;
import com.renvitro.app.core.utils.setting.CircleBitmap;
import com.renvitro.app.core.view.AroundView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.HashMap;

public class LoginActivity extends Activity {

	/**
	 * DESEncrypt uses this key for the password sent to the server and for the sid and user name
	 * stored in login_info. loadUserData decrypts with it, so it must match the key those stored
	 * values were written with.
	 */
	private static final String DES_KEY = "YOUR_DES_KEY";

	private AroundView headIV;
	private Button loginBtn, bt_register;
	private EditText usernameET, passwordET;
	private TextView registerTV, helpTV, forgetTV;
	private PreferencesHelper userInfoHelper, loginInfoHelper;
	private Gson mGson;
	private LoginParser login;
	/**
	 * password holds the trimmed plain text until a valid login click replaces it with the
	 * encrypted form, which savePreferences later stores. oldUserName is the decrypted name from
	 * the last saved login; it is compared with the typed name to choose the avatar.
	 */
	private String userName, password, oldUserName;
	/**
	 * animFlag is set only between startAnim and stopAnim. The animation listener restarts
	 * operatingAnim while it is set, and the Back key uses it to choose between cancelling the
	 * login and finishing.
	 */
	private boolean isSave, animFlag;
	private Animation operatingAnim;
	/**
	 * Circular copy of the cached avatar, built in getUserHeadPic and recycled in onDestroy.
	 */
	private Bitmap headImg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetActionbarColor.setActionbarWhite(this);
		setContentView(R.layout.landing_n);
		Toast.makeText(LoginActivity.this, R.string.need_login, Toast.LENGTH_SHORT).show();

		// initVar must find the views and create the preference helpers before setListener
		// attaches to them and getData reads login_info. Because the saved name is loaded after
		// the listeners exist, the username watcher also runs for the prefilled text.
		initVar();
		setListener();
		getData();
		initView();
	}

	/**
	 * 初始化变量
	 */
	private void initVar() {
		mGson = new Gson();
		usernameET = (EditText) findViewById(R.id.et1);
		// When SP_ID equals this one value, the field gets a shorter account hint and the register
		// button stays visible; for any other value the button is hidden below.
		if (Config.SP_ID.equals("124207")) {
			usernameET.setHint("账号");
		}
		passwordET = (EditText) findViewById(R.id.et2);
		loginBtn = (Button) findViewById(R.id.btn1);
		registerTV = (TextView) findViewById(R.id.tv1);
		helpTV = (TextView) findViewById(R.id.tv2);
		forgetTV = (TextView) findViewById(R.id.tv3);
		headIV = (AroundView) findViewById(R.id.iv1);
		headIV.setDuration(1500L);
		headIV.setScaleMode(1);
		userInfoHelper = new PreferencesHelper(getApplicationContext(), "user_info");
		loginInfoHelper = new PreferencesHelper(getApplicationContext(), "login_info");
		operatingAnim = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		animFlag = false;

		bt_register = (Button) findViewById(R.id.register_bt);
		if (!Config.SP_ID.equals("124207")) {
			bt_register.setVisibility(View.GONE);
		}

	}

	/**
	 * 加载数据
	 */
	private void getData() {
		loadUserData();
		getUserHeadPic();
	}

	private void initView() {}

	/**
	 * 获取屏幕触摸位置
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On touch-down, if focus sits in an EditText and the touch falls outside it, the keyboard
		// is hidden and focus moves to the avatar view so no field keeps the cursor. The down
		// event is still dispatched normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				headIV.setFocusable(true);
				headIV.setFocusableInTouchMode(true);
				headIV.requestFocus();
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * 判断触摸范围是否控件范围，如不是收起软键盘
	 * 
	 * @param v 焦点
	 * @param event 触发事件
	 * @return 是否需要收起软键盘
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		// The field's window position is compared with the event coordinates, with exclusive
		// bounds. Example: a field at (40,200) sized 300x50 gives right 340 and bottom 250. A
		// touch at (100,220) returns false, while one at (100,260) or exactly at y 250 returns
		// true. A null or non-EditText focus returns false.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 监听事件处理
	 */
	private void setListener() {
		bt_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			}
		});

		loginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				headIV.setFocusable(true);
				headIV.setFocusableInTouchMode(true);
				headIV.requestFocus();
				userName = usernameET.getText().toString().trim();
				password = passwordET.getText().toString().trim();
				// check rejects empty values before anything is disabled or encrypted, so a failed
				// check leaves the form usable.
				if (check()) {
					startAnim();
					// The encrypted value replaces the field's plain text, and savePreferences
					// stores it.
					password = DESEncrypt.encrypt(password, DES_KEY);
					// Server replies go to listener. Transport errors go to the inline listener,
					// which shows refresh_fail and re-enables the form.
					ImuFrameWorkNetRequest
							.login(userName, password, Service.getInstance().getSerialnum(),
									true, new listener(getApplicationContext()),
									new Response.ErrorListener() {
										public void onErrorResponse(VolleyError volleyError) {
											volleyError.printStackTrace();
											Toast.makeText(getApplicationContext(), R.string.refresh_fail, Toast.LENGTH_SHORT).show();
											stopAnim();
										}
									});
				}
			}
		});

		registerTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Config.IMU_ACTION_PRE + ".activity.other.BrowserActivity");
				i.putExtra("url", Config.REGISTER_URL);
				startActivity(i);
			}
		});

		helpTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showHelp();
			}
		});

		forgetTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showHelp();
			}
		});

		usernameET.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// setText re-enters this watcher with the cleaned text, so the avatar check below
				// runs for both the raw and the cleaned text.
				if (s.toString().contains(" ")) {
					usernameET.setText(s.toString().replaceAll(" ", ""));
				}
				// The cached avatar is shown only when the text equals the last saved name and
				// MyHead still holds an image. Any other text, including an empty field, shows the
				// default drawable.
				if (oldUserName == null
						|| !s.toString().equals(oldUserName)
						|| (s.toString().equals(oldUserName) && !MyHead.getInstance(
								getApplicationContext()).hasHead())) {
					headIV.setDrawable(getResources().getDrawable(
							R.drawable.xiaomu_center));
				} else {
					headIV.setBitmap(headImg);
				}
			}

			@Override
			public void afterTextChanged(Editable arg0) {}
		});

		passwordET.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Spaces are stripped the same way as in the user name, so the stored password
				// never contains them.
				if (s.toString().contains(" ")) {
					passwordET.setText(s.toString().replaceAll(" ", ""));
				}
			}

			@Override
			public void afterTextChanged(Editable arg0) {}
		});

		usernameET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				EditText e = (EditText) view;
				if (b) {
					e.setHint("");
				}
				else {
					// The hint is cleared while the field is focused and restored only if the
					// field is left empty. The label depends on SP_ID in the same way as in
					// initVar.
					if (e.getText().length() == 0) {
						e.setHint(Config.SP_ID.equals("124207") ? "账号"
								: "校园网账号");
					}
				}
			}
		});

		passwordET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				EditText e = (EditText) view;
				if (b) {
					e.setHint("");
				}
				else {
					if (e.getText().length() == 0) {
						e.setHint("密码");
					}
				}
			}
		});

		passwordET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean b = false;
				// The GO action or a hardware Enter runs the same path as tapping login, and
				// returning true consumes the event.
				if (actionId == EditorInfo.IME_ACTION_GO
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					loginBtn.callOnClick();
					b = true;
				}
				return b;
			}
		});

		operatingAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// While a login is running, the animation restarts at each end, giving a loop that
				// ends once stopAnim clears the flag.
				if (animFlag) {
					headIV.startAnimation(operatingAnim);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
	}

	/**
	 * 保存登录信息到本地
	 */
	private void savePreferences() {
		HashMap<String, String> temp = new HashMap<String, String>();
		temp.put("sid", login.sid);
		// The session id is pushed into the cookie store under "sid" for later requests.
		Cookies.syn(temp);
		// A non-empty avatar is saved by MyHead. A null or empty one clears the cached head, so
		// the next start shows the default image.
		if (login.user.avatar != null && !login.user.avatar.equals("")) {
			MyHead.getInstance(getApplicationContext()).save(login.user.avatar);
		} else {
			MyHead.getInstance(getApplicationContext()).clear();
		}
		Service.getInstance().setLanding(true);
		Service.getInstance().setSid(login.sid);
		Service.getInstance().currentUserPID = login.user.pid;
		Service.getInstance().setCurrentLoginUserId(login.user.id);
		// The IM id is the numeric user id. A non-numeric id would throw NumberFormatException
		// inside the background task.
		if (login.user.id != null)
			Service.getInstance().setImId(Long.parseLong(login.user.id));
		Service.getInstance().setUserName(login.user.username);
		Service.getInstance().trueName = login.user.truename;
		Service.getInstance().currentUserNickname = login.user.nickName;

		// login_info is cleared first so that only the keys written below remain. The sid and user
		// name are encrypted here, and password already holds its encrypted form.
		loginInfoHelper.clear();
		loginInfoHelper.setString("sp_id", Config.SP_ID);
		loginInfoHelper.setBoolean("isSave", true);
		loginInfoHelper.setString("sid", DESEncrypt.encrypt(login.sid, DES_KEY));
		loginInfoHelper.setString("userName", DESEncrypt.encrypt(userName, DES_KEY));
		loginInfoHelper.setString("userPassWord", password);
		loginInfoHelper.setString("avatar", login.user.avatar);

		// user_info is rebuilt by reflection. Each field declared on the user object's own class
		// is stored as a string under its field name if its value is non-null, so null fields are
		// absent after the clear. Each field's accessible flag is restored after reading.
		userInfoHelper.clear();
		Field[] fields = login.user.getClass().getDeclaredFields();
		for (Field field : fields) {
			String varName = field.getName();
			try {
				boolean accessFlag = field.isAccessible();
				field.setAccessible(true);
				Object obj = field.get(login.user);
				if (obj != null) {
					userInfoHelper.setString(varName, obj.toString());
				}
				field.setAccessible(accessFlag);
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			} catch (IllegalAccessException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 加载用户数据
	 */
	public void loadUserData() {
		// Both fields are cleared first. A stored name is decrypted and prefilled. A missing name
		// leaves oldUserName null, and an empty stored name leaves it empty with a blank field.
		usernameET.setText("");
		passwordET.setText("");
		isSave = loginInfoHelper.getBoolean("isSave", false);
		oldUserName = loginInfoHelper.getString("userName", null);
		if (oldUserName != null && !oldUserName.equals("")) {
			oldUserName = DESEncrypt.decrypt(oldUserName, DES_KEY);
			usernameET.setText(oldUserName);
		}
	}

	/**
	 * 获取用户头像
	 */
	@SuppressWarnings("deprecation")
	public void getUserHeadPic() {
		// The cached image is drawn only when a saved name exists and MyHead holds an image. It is
		// cut to a circle outlined in the blue color with width argument 1.
		if (oldUserName != null && MyHead.getInstance(getApplicationContext()).hasHead()) {
			headImg = CircleBitmap.getCircleBitmapWithLine(
					MyHead.getInstance(getApplicationContext()).load(),
					getResources().getColor(R.color.blue), 1);
			headIV.setBitmap(headImg);
		} else
			headIV.setDrawable(getResources().getDrawable(
					R.drawable.xiaomu_center));
	}

	/**
	 * 检测登录数据合法性
	 */
	private boolean check() {
		// Both values are checked after trimming; if either is empty, a toast is shown and false
		// is returned.
		if (userName.length() == 0 || password.length() == 0) {
			Toast.makeText(getApplicationContext(), "用户名和密码不能为空！", Toast.LENGTH_SHORT)
					.show();
			return false;
		} else
			return true;
	}

	/**
	 * 开始动画
	 */
	private void startAnim() {
		// Disabling the fields and the button blocks a second login request while one is pending.
		usernameET.setEnabled(false);
		passwordET.setEnabled(false);
		loginBtn.setEnabled(false);
		animFlag = true;
		headIV.startAround();
	}

	/**
	 * 结束动画
	 */
	private void stopAnim() {
		animFlag = false;
		usernameET.setEnabled(true);
		passwordET.setEnabled(true);
		loginBtn.setEnabled(true);
		headIV.stopAround(false);
	}

	/**
	 * 登录帮助信息弹框
	 */
	private void showHelp() {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.login_help, null);
		final Dialog dialog = new Dialog(LoginActivity.this, R.style.MyDialog);
		dialog.setContentView(layout);
		Window window = dialog.getWindow();
		// Dims the screen behind the dialog to 30%. The help text depends on SP_ID, and both the
		// help and forget links open this dialog.
		window.getAttributes().dimAmount = 0.3f;
		TextView contextTV = (TextView) layout.findViewById(R.id.tv1);
		Button okBtn = (Button) layout.findViewById(R.id.btn1);
		contextTV.setText(Config.SP_ID.equals("124207") ? R.string.sia_help : R.string.login_help);
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 物理键监听
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// During a login, Back cancels every request in RequestManager's queue (the filter accepts
		// all) and restores the form; otherwise it finishes. Other keys return false, leaving them
		// unhandled here.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if (animFlag) {
				RequestManager.cancelAll(new RequestQueue.RequestFilter() {
					@Override
					public boolean apply(Request<?> request) {
						return true;
					}
				});
				stopAnim();
			} else {
				finish();
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 退出动画
	 */
	@Override
	public void finish() {
		super.finish();
		// Every finish path, including a successful login, plays the fade_in and out_to_top
		// transition.
		overridePendingTransition(R.anim.fade_in, R.anim.out_to_top);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stopAnim re-enables the views and stops the avatar. The bitmap is recycled once, and the
		// field is nulled so it is not drawn again.
		stopAnim();
		if (headImg != null && (!headImg.isRecycled())) {
			headImg.recycle();
			headImg = null;
			System.gc();
		}
	}

	/**
	 * 登录完成请求
	 */
	private class listener extends ImuResponse<LoginParser> {

		public listener(Context context) {
			super(context);
		}

		@Override
		public void onImuResponseSuccess(LoginParser response) {
			// The response is stored before the task starts because savePreferences reads it on
			// the background thread.
			login = response;
			new LoginFinishTask().execute();
		}

		@Override
		public void onImuResponseFail(LoginParser response) {
			// Shows the server's failure message and re-enables the form.
			Toast.makeText(getApplicationContext(), response.info, Toast.LENGTH_LONG).show();
			stopAnim();
		}

		@Override
		public void onResponseFinally() {}

	}

	/**
	 * 登录完成任务类
	 */
	private class LoginFinishTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Saving and IM startup run off the main thread. onPostExecute runs on the main thread
			// after both return.
			savePreferences();
			initIM();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// RESULT_OK tells the caller the login succeeded. stopAnim runs after finish, so the
			// form is re-enabled on a closing screen.
			setResult(Activity.RESULT_OK);
			finish();
			stopAnim();
			Toast.makeText(getApplicationContext(), "登录成功！", Toast.LENGTH_SHORT).show();

			// 统计登陆耗时
			TestUtils.getInstance().recordTimestamp(LoginActivity.class, "login");
		}
	}

	/**
	 * 初始化IM
	 */
	private void initIM() {
		// ImCache.release runs before contacts are requested and the push ServiceManager is
		// started.
		ImCache.release(this);

		ImNet.getInstance(getApplicationContext()).requestContacts();

		ServiceManager serviceManager = ServiceManager.getInstance(this);
		serviceManager.startService();
	}
}
