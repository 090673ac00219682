/*
 * Shows the signed-in user's profile page: name, account number, avatar and coin balance, plus
 * rows that open other screens. onCreateView inflates the layout and wires every row to onClick.
 * Each time the page becomes visible, refreshUI reads the "user_info" preferences and draws the
 * avatar, and getUcoinAndCash asks the server for the account; its listener fills in the balance
 * and payAccountStatus, which the settings row later forwards. A confirmed logout clears the login
 * flag, unregisters IM and resets the host activity, then the static Logout wipes caches and
 * stored credentials on a background thread.
 */
package com.renvitro.app.core.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.ImuMainActivity;
import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.other.ImuFragment;
import com.renvitro.app.core.activity.trade.AccountActivity;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.im.common.ImCache;
import com.renvitro.app.core.im.common.ImNet;
import com.renvitro.app.core.net.Cookies;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.net.TradeNetRequest;
import com.renvitro.app.core.parser.AccountParser;
import com.renvitro.app.core.timeTable.db.TimeTableDB;
import com.renvitro.app.core.types.Action;
import com.renvitro.app.core.utils.ImuLog;
import com.renvitro.app.core.utils.PreferencesHelper;
import com.renvitro.app.core.utils.imuuploadimage.MyHead;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;

public class ProfileFragment extends ImuFragment implements View.OnClickListener {

	public ProfileFragment() {
	}

	public final static String TAG = ProfileFragment.class.getName();

	public static final String Title = "我的";

	// preferences
	private PreferencesHelper userPreferencesHelper;

	// layout
	private View rootView;
	private Context mContext;
	private LayoutInflater layoutInflater;

	// weight
	private MyNetworkImageView mimg_head;
	private ImageView vipImg;

	private LinearLayout mrel_U;
	private RelativeLayout mrel_settings, rel_MyActivity;
	private RelativeLayout mrel_personal_data;
	private RelativeLayout mrel_order;
	private RelativeLayout mrel_MyQR;
	private Dialog imgDialog;
	private Button btn_login_off;
	private TextView mtxt_name;
	private TextView mtxt_accountNum;
	private TextView uTotal;
	private ProgressBar progressBar;
	private Dialog payAccountRegisterDialog;

	// state
	private int payAccountStatus = -1;
	/**
	 * Text taken from initCoin.desc when the account request fails with code 3. It is sent to the
	 * settings screen along with payAccountStatus, which stays -1 until the request answers,
	 * becomes 1 on success and becomes 0 on code 3 or on logout.
	 */
	private String payAccountTips = "";
	/**
	 * Limits showPayAccountRegisterDialog to one showing per visible period; onStatusChange clears
	 * it whenever the page becomes visible.
	 */
	private boolean showedPayAccountRegisterDialog = false;
	/**
	 * Set by init during onCreateView. refreshUI does nothing while it is false, because the views
	 * and the preferences helper are still null before then.
	 */
	private boolean initFlag = false;

	// data
	private String accountName;
	private String headurl;
	private String accountId;

	/**
	 * Static, so it is shared by every instance. While it is true, getUserHeadPic skips loading
	 * the avatar URL; logout sets it back to false.
	 */
	public static boolean isHeadImgGotten = false;
	private Intent MessageBackGroundListenIntent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.other_serve_n, container, false);
		// Kept so that onClick and showPayAccountRegisterDialog can inflate dialog layouts after
		// the view exists.
		layoutInflater = getLayoutInflater(savedInstanceState);

		init();
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// initView needs mContext for the preferences helper, and onAttach runs before
		// onCreateView, so it is already set by then.
		if (activity != null) {
			mContext = activity;
		}
	}

	@Override
	protected void onStatusChange(Status fromStatus, Status toStatus) {
		// On each switch to visible, the user data is redrawn and the balance fetched again.
		// loadFinish runs now and again when the request finishes or fails.
		if (toStatus == Status.VISIBLE) {
			showedPayAccountRegisterDialog = false; // 界面可见时重置，使未开通钱包的提醒可再次显示
			refreshUI();
			getUcoinAndCash();
            loadFinish();
		}
	}

    @Override
    //刷新一下头像等用户信息
    public void onResume() {
        super.onResume();
        // Only the user data is redrawn here; the balance is fetched only in onStatusChange.
        refreshUI();
    }

	private void init() {
		initFlag = true;
		initView(rootView);
	}

	private void initView(View rootView) {
		userPreferencesHelper = new PreferencesHelper(mContext, "user_info");

		mrel_settings = (RelativeLayout) rootView
				.findViewById(R.id.rel_settings);
		mrel_MyQR = (RelativeLayout) rootView.findViewById(R.id.rel_MyQR);
		mrel_personal_data = (RelativeLayout) rootView
				.findViewById(R.id.rel_personal_data);
		mrel_order = (RelativeLayout) rootView.findViewById(R.id.rel_order);
		mrel_U = (LinearLayout) rootView.findViewById(R.id.rel_U);
		mimg_head = (MyNetworkImageView) rootView.findViewById(R.id.img_head);
		vipImg = (ImageView) rootView.findViewById(R.id.other_img_vip);
		mtxt_name = (TextView) rootView.findViewById(R.id.other_txt_name);
		mtxt_accountNum = (TextView) rootView
				.findViewById(R.id.other_txt_accountNum);
		uTotal = (TextView) rootView.findViewById(R.id.U_total);
		btn_login_off = (Button) rootView.findViewById(R.id.img_login_off);
		progressBar = (ProgressBar) rootView.findViewById(R.id.pb);
		rel_MyActivity = (RelativeLayout) rootView
				.findViewById(R.id.rel_myactivity);

		rel_MyActivity.setOnClickListener(this);

		// The "my activity" row is hidden unless Config.SP_ID equals this value, although its
		// click listener is attached in either case.
		if (!Config.SP_ID.equals("124207")) {
			rel_MyActivity.setVisibility(View.GONE);
		}
		mrel_personal_data.setOnClickListener(this);
		mrel_order.setOnClickListener(this);
		mrel_U.setOnClickListener(this);
		mrel_MyQR.setOnClickListener(this);
		vipImg.setOnClickListener(this);
		mrel_settings.setOnClickListener(this);
		mimg_head.setOnClickListener(this);
		btn_login_off.setOnClickListener(this);
	}

	private void refreshUI() {
		if (initFlag) {
			// 视图已初始化且已登录时才刷新ui
			if (Service.getInstance().isLanding()) {
				// Empty defaults leave the text blank when a key is missing. An empty headurl
				// makes getUserHeadPic fall back to the default avatar unless MyHead holds a saved
				// head.
				accountName = userPreferencesHelper.getString("truename", "");
				accountId = userPreferencesHelper.getString("usernumber", "");
				headurl = userPreferencesHelper.getString("avatar", "");
				mtxt_name.setText(accountName);
				mtxt_accountNum.setText(accountId);

				getUserHeadPic();
			}
		}
	}

	@Override
	public void onClick(View v) {
		ImuLog.e("Profile", v.getId() + " : 2131690466");
		switch (v.getId()) {

		case R.id.rel_personal_data:
			Intent opdn = new Intent(mContext, OtherPersonalData.class);
			startActivity(opdn);
			break;

		case R.id.img_head:
			// Builds a new full-size avatar dialog on each tap. The URL comes from the
			// preferences, with headurl as the fallback, and gets its domain from
			// NetImg.addDomain. Tapping the image closes the dialog.
			imgDialog = new Dialog(mContext, R.style.MyDialog);
			View layout = layoutInflater.inflate(
					R.layout.activity_setting_magnify_headimg, null);
			MyNetworkImageView img = (MyNetworkImageView) layout
					.findViewById(R.id.activity_setting_magnify_headimg);
			img.setShape(MyNetworkImageView.SHAPE_DEFAULT);
			img.setQuality(Integer.MAX_VALUE);
			img.setDefaultImageResId(R.drawable.im_avatar_default);
			img.setErrorImageResId(R.drawable.im_avatar_default);
			img.setImageUrl(NetImg.addDomain(userPreferencesHelper.getString(
					"avatar", headurl)), false, Integer.MAX_VALUE);
			imgDialog.setContentView(layout);
			Window window = imgDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.dimAmount = 0.5f;
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					imgDialog.dismiss();
				}
			});
			imgDialog.show();
			break;

		case R.id.rel_U:
			startActivity(new Intent(mContext, AccountActivity.class));
			break;
		case R.id.other_img_vip:
			startActivity(new Intent(mContext, OtherVIP.class));
			break;
		case R.id.rel_order:
			Intent rel_order = new Intent(mContext, OtherOrder.class);
			startActivity(rel_order);
			break;


		case R.id.rel_myactivity:
			startActivity(new Intent(mContext, MyActivity.class));
			break;
		case R.id.rel_MyQR:
			Intent othermyqrcode = new Intent(mContext, OtherMyQRCode.class);
			// The QR screen receives the avatar, name, two caption lines and a link built from an
			// IM "search" Action carrying the user id. Sex "1" sends male and "2" sends female;
			// any other value sends no gender extra.
			othermyqrcode.putExtra("headurl", NetImg.addDomain(userPreferencesHelper.getString("avatar", "")));
			othermyqrcode.putExtra("name", userPreferencesHelper.getString("truename", ""));
			othermyqrcode.putExtra("line1String", "学号: " + userPreferencesHelper.getString("usernumber", ""));
			othermyqrcode.putExtra("line2String", "编号: " + userPreferencesHelper.getString("id", ""));
			Action action = new Action(Action.TYPE_IMU, Action.MODULE_IM, "search");
			action.addParam("userId", userPreferencesHelper.getString("id", ""));
			othermyqrcode.putExtra("generateQRCodeUrl", action.fullString);
			othermyqrcode.putExtra("tips", "扫一扫上面的二维码，加我为好友！");
			if (userPreferencesHelper.getString("sex", "").equals("1")) {
				othermyqrcode.putExtra("genderString", "male");
			} else if (userPreferencesHelper.getString("sex", "").equals("2")) {
				othermyqrcode.putExtra("genderString", "female");
			}
			othermyqrcode.putExtra("headCommand", "circle");
			startActivity(othermyqrcode);
			break;
		case R.id.rel_settings:
			Intent settings = new Intent(mContext, OtherSetting.class);
			// Lets the settings screen know whether the wallet is open (1), not open (0) or still
			// unknown (-1).
			settings.putExtra("payAccountStatus", payAccountStatus);
			settings.putExtra("payAccountTips", payAccountTips);
			startActivity(settings);
			break;
		case R.id.img_login_off:
			cancellationDialog();
			break;
		}

	}

	/**
	 * Recursively collects the paths of files whose last Extension.length() characters equal
	 * Extension. For example, ".jpg" matches "/sd/a/b.jpg" but not "/sd/a/b.png". Subfolders are
	 * entered only when IsIterative is true, and never when their path contains "/.".
	 */
	public ArrayList<String> getFiles(String Path, String Extension,
			boolean IsIterative) // 搜索目录，扩展名，是否进入子文件夹
	{
		ArrayList<String> lstFile = new ArrayList<>();

		File[] files = new File(Path).listFiles();

		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			if (f.isFile()) {
				if (f.getPath()
						.substring(f.getPath().length() - Extension.length())
						.equals(Extension)) // 判断扩展名
					lstFile.add(f.getPath());
			}
			else if (IsIterative && f.isDirectory()
					&& f.getPath().indexOf("/.") == -1) // 忽略隐藏文件夹
				lstFile.addAll(getFiles(f.getPath(), Extension, IsIterative));
		}
		return lstFile;
	}

	/***************************************************************************
	 * 注销弹出框
	 */
	private void cancellationDialog() {
		// The positive button runs logout; the negative listener is empty, so that button only
		// closes the dialog.
		Dialog dialog = new AlertDialog.Builder(mContext)
				.setTitle("你确定要注销吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								logout();
							}

						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create();
		dialog.show();
	}

	/**
	 * Picks the avatar in priority order: a head saved locally by MyHead, drawn as a circle; then
	 * the non-empty headurl, loaded only while isHeadImgGotten is false; otherwise the default
	 * drawable. If a URL exists but isHeadImgGotten is true, the view is left unchanged.
	 */
	public void getUserHeadPic() {
		if (MyHead.getInstance(mContext.getApplicationContext()).hasHead()) {
			mimg_head.setShape(MyNetworkImageView.SHAPE_CIRCLE);
			mimg_head.setImageBitmap(MyHead.getInstance(
					mContext.getApplicationContext()).load());
		} else if (headurl != null && !headurl.equals("")) {
			if (!isHeadImgGotten) {
				mimg_head.setDefaultImageResId(R.drawable.im_avatar_default);
				mimg_head.setShape(MyNetworkImageView.SHAPE_CIRCLE);
				mimg_head.setQuality(Integer.MAX_VALUE);
				mimg_head.setImageUrl(NetImg.addDomain(headurl), true);
			}
		} else {
			mimg_head.setImageDrawable(getResources().getDrawable(
					R.drawable.im_avatar_default));
		}
	}

	private void getUcoinAndCash() {
		// Network errors reach the error listener, which also calls loadFinish so the page does
		// not stay in its loading state.
		TradeNetRequest.getAccount(true, new accountListener(mContext),
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
						loadFinish();
					}
				});
	}

	/**
	 * Handles the parsed account response; it writes to uTotal, progressBar and payAccountStatus
	 * of the enclosing fragment.
	 */
	class accountListener extends ImuResponse<AccountParser> {

		public accountListener(Context context) {
			super(context);
		}

		@Override
		public void onImuResponseSuccess(AccountParser parser) {
			long coin = parser.coin.coin;
			// Caps the displayed balance. For example, 123456 shows "100000+", while exactly
			// 100000 shows "100000".
			if (coin > 100000) {
				uTotal.setText("100000+");
			} else {
				uTotal.setText(String.valueOf(coin));
			}

			progressBar.setVisibility(View.GONE);
			payAccountStatus = 1;
		}

		@Override
		public void onImuResponseFail(AccountParser accountParser) {
			// Only code 3 is handled, as a wallet that is not yet open: the balance shows 0 and
			// the tip text is stored. Any other failure code leaves the progress bar visible and
			// payAccountStatus unchanged.
			if (accountParser.code == 3) {
				payAccountStatus = 0;
				uTotal.setText("0");
				payAccountTips = accountParser.initCoin.desc;
				progressBar.setVisibility(View.GONE);
			}
		}

        @Override
        public void onResponseFinally() {
            loadFinish();
        }
	}

	private void showPayAccountRegisterDialog(String txt, int type) {
		// Shows the dialog once until the flag is reset, unless type is 1, which forces it. Each
		// call builds a new dialog and replaces the field, so the button listeners dismiss the
		// latest one.
		if (!showedPayAccountRegisterDialog || type == 1) {
			showedPayAccountRegisterDialog = true;
			payAccountRegisterDialog = new Dialog(mContext, R.style.MyDialog);
			View layout = layoutInflater.inflate(
					R.layout.other_setting_pay_account_register_dialog, null);
			TextView registerTxt = (TextView) layout
					.findViewById(R.id.other_setting_pay_account_register_dialog_txt);
			TextView registerCancel = (TextView) layout
					.findViewById(R.id.other_setting_pay_account_register_dialog_cancel);
			TextView registerConfirm = (TextView) layout
					.findViewById(R.id.other_setting_pay_account_register_dialog_confirm);
			registerTxt.setText(txt);
			registerCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					payAccountRegisterDialog.dismiss();
				}
			});
			registerConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Confirm opens the registration screen first, then closes the dialog.
					Intent intent = new Intent(mContext,
							PayAccountRegister.class);
					startActivity(intent);
					payAccountRegisterDialog.dismiss();
				}
			});
			payAccountRegisterDialog.setContentView(layout);
			Window window = payAccountRegisterDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.dimAmount = 0.3f;
			payAccountRegisterDialog.show();
		}
	}

	private void logout() {
		// Order matters: the login flag and IM registration are cleared before the main activity
		// rebuilds its views, so the refreshed fragments see a logged-out state. The casts require
		// the host to be ImuMainActivity.
		Service.getInstance().setLanding(false);
		ImNet.getInstance(mContext).unRegister();

		isHeadImgGotten = false;
		uTotal.setText("0");
		payAccountStatus = 0;
		Toast.makeText(mContext, "注销成功！", Toast.LENGTH_SHORT).show();
		((ImuMainActivity) mContext).showMsg(0);// 注销后将未读消息清零不显示
		((ImuMainActivity) mContext).initView();
		((ImuMainActivity) mContext).notifyFragment(); // 主界面刷新
		Logout(mContext);
	}

	/**
	 * Static, so other screens can log out without this fragment. It sets the landing flag, then
	 * clears the timetable DB, IM cache, cookies, all of "user_info", and the isSave, sid and
	 * userPassWord keys of "login_info" on a new thread; other login_info keys stay. The method
	 * returns before that cleanup ends.
	 */
	public static void Logout(final Context context) {
		Service.getInstance().setLanding(false);
		new Thread() {
			public void run() {
				TimeTableDB.getInstance(context).clean();
				ImCache.release(context); // 频道缓存清除
				Cookies.removeAll(); // 清除全部Cookie
				new PreferencesHelper(context, "user_info").clear();
				PreferencesHelper loginInfoHelper = new PreferencesHelper(
						context, "login_info");
				loginInfoHelper.remove("isSave");
				loginInfoHelper.remove("sid");
				loginInfoHelper.remove("userPassWord");
			};
		}.start();
	}
}
