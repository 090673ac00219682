/*
 * Settings screen that shows the user profile saved in the "user_info" preferences and lets the
 * user change the avatar, nickname and phone number. Clicking the avatar row starts
 * GetPhotoActivity, and the result is previewed, then uploaded by MyTask, which stores the
 * returned path in headUrl. The nickname and phone rows share one edit dialog whose mode is
 * carried by its title text. A confirmed change updates the row text and calls showCommit, which
 * installs the "保存" menu action once. That action sends headUrl and the current texts through
 * commitData. UserInfoModify writes the changes back to the in-memory user and the preferences,
 * then broadcasts "com.imu.updatemessage".
 */
package com.renvitro.app.core.mobilelearning.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renvitro.app.core.mobilelearning.net.AllNetRequest;
import com.renvitro.app.core.mobilelearning.parser.SuperParser;
import com.renvitro.app.core.mobilelearning.parser.UserDetailParser;
import com.renvitro.app.core.mobilelearning.util.CircleBitmap;
import com.renvitro.app.core.utils.imuuploadimage.ImuUploadImage;
import com.renvitro.app.core.mobilelearning.util.ReturnActivity;
import com.renvitro.app.core.utils.PreferencesHelper;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.scut.R;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.net.URI;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设置界面
 */
public class SettingActivity extends ReturnActivity implements View.OnClickListener {

	private RelativeLayout avatar_Layout;
	private RelativeLayout nick_Layout;
	private RelativeLayout phone_Layout;
	private RelativeLayout number_Layout;
	private RelativeLayout college_Layout;
	private RelativeLayout class_Layout;
	private RelativeLayout major_Lyout;
	
	private ImageView iv_avatar;
    private ProgressBar pb_sethead;
	private TextView tv_nick;
	private TextView tv_phone;
	private TextView tv_number;
	private TextView tv_college;
	private TextView tv_class;
	private TextView tv_major;

	//修改信息的Dialog
	private Dialog dialog;
	private View dialogView;
	private TextView dialogTitle;
	private TextView dialogText;
	private TextView dialogConfirm;
	private TextView dialogCancel;
	private LayoutInflater inflater;// 获取LayoutInflater实例

	/**
	 * Built from the preferences in onCreate; its avatar, phone and nickName change only after the
	 * server accepts an edit.
	 */
	private UserDetailParser.UserDetail user;
	private static final int MSG_SUCCESS = 0;// 获取目标数据成功的标识
	private static final int MSG_FAILURE = 1;// 获取目标数据失败的标识
	private File picFile;
    private boolean headcommit=false;
	private boolean phonecommit=false;
	private boolean nickcommit=false;
	/**
	 * Guards showCommit so the save listener is installed only once; it is reset after a
	 * successful save.
	 */
	private boolean showcommit=false;
	/**
	 * Starts as the stored avatar path, is replaced by the upload result, and is what commitData
	 * sends as the avatar.
	 */
	private String headUrl=null;
	private boolean isHeadImgGotten=false;
	/**
	 * Created lazily on the first avatar request and stopped in onDestroy.
	 */
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initDilag();
		avatar_Layout = (RelativeLayout) findViewById(R.id.avatar_Layout);
		nick_Layout = (RelativeLayout) findViewById(R.id.nick_Layout);
		phone_Layout = (RelativeLayout) findViewById(R.id.phone_Layout);
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		pb_sethead = (ProgressBar) findViewById(R.id.pb_sethead);
		tv_nick = (TextView) findViewById(R.id.tv_nick);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_college = (TextView) findViewById(R.id.tv_college);
		tv_class = (TextView) findViewById(R.id.tv_class);
		tv_major = (TextView) findViewById(R.id.tv_major);
		// 用户资料取登录时保存的 user_info
		user = new Gson().fromJson(new Gson().toJson(getSharedPreferences("user_info", MODE_PRIVATE).getAll()), UserDetailParser.UserDetail.class);
		headUrl = user.avatar;
		tv_nick.setText(user.nickName);
		tv_phone.setText(user.phone);
		tv_number.setText(user.usernumber);
		tv_college.setText(user.college);
		tv_class.setText(user.klass);
		tv_major.setText(user.major);
		avatar_Layout.setOnClickListener(this);
		nick_Layout.setOnClickListener(this);
		phone_Layout.setOnClickListener(this);
		getUserheadPic();
	}
	
	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	private void initDilag() {
		inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 获取LayoutInflater实例
		dialogView = inflater.inflate(R.layout.other_personal_data_setting_modifypersonaldata, null);// 加载自定义的布局文件
		dialogTitle = (TextView)dialogView.findViewById(R.id.other_personal_data_setting_modify_personal_data_title);
		dialogText = (EditText) dialogView.findViewById(R.id.other_personal_data_setting_modify_personal_data_txt);
		dialogConfirm = (TextView) dialogView.findViewById(R.id.other_personal_data_setting_modify_personal_data_button_confirm);
		dialogCancel = (TextView) dialogView.findViewById(R.id.other_personal_data_setting_modify_personal_data_button_cancel);
		dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(dialogView);
		dialogConfirm.setOnClickListener(this);
		dialogCancel.setOnClickListener(this);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes(); 
		lp.dimAmount = 0.3f;
	}

	/** 获取用户头像 */
	private void getUserheadPic() {
		// With a null or empty stored avatar no request is made and the image view keeps its
		// layout default.
		if (user.avatar != null&&user.avatar.length()>0) {
			// The image is requested at up to 100 by 100 pixels in ARGB_8888, then cropped to a
			// circle before display.
			ImageRequest imgRequest = new ImageRequest(NetImg.addDomain(user.avatar), new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap bitmap) {
							iv_avatar.setImageBitmap(CircleBitmap.getcircleBitmap(bitmap));
							isHeadImgGotten = true;
						}
					}, 100, 100, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							LogUtils.i("com.example.getUserHeadPic.error");
							Log.e("com.example.volley.error", volleyError.toString());
						}
					});
			// All calls share one request queue, which is stopped in onDestroy.
			if (mRequestQueue == null) {
				mRequestQueue = Volley.newRequestQueue(this);
			}
			mRequestQueue.add(imgRequest);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar_Layout://修改头像
			editAvatar();
			break;
		case R.id.nick_Layout://修改昵称
			editNick();
			break;
		case R.id.phone_Layout://修改手机号码
			editPhone();
			break;
		// The dialog's mode is read from its title: "昵称" means nickname, and any other title is
		// handled as a phone edit.
		case R.id.other_personal_data_setting_modify_personal_data_button_confirm:
			if(dialogTitle.getText().toString().equals("昵称")){
				String nickString=dialogText.getText().toString();
				// A blank or whitespace-only entry shows a toast and leaves the dialog open for
				// correction.
				if(nickString==null||nickString.trim().length()==0){
					Toast.makeText(this, "昵称不能为空亲~", Toast.LENGTH_SHORT).show();
				}
				else{
					// An unchanged nickname just closes the dialog without marking anything to
					// save.
					if(nickString.equals(user.nickName)){
						tv_nick.setText(nickString);
						dialog.dismiss();
					}
					else{
						tv_nick.setText(nickString);
						nickcommit=true;
						showCommit();
						dialog.dismiss();
					}
				}
			}
			else{
				String phoneString=dialogText.getText().toString();
				if(phoneString==null||phoneString.trim().length()==0){
					Toast.makeText(this, "号码不能为空亲~", Toast.LENGTH_SHORT).show();
				}
				else{
					// An unchanged number closes the dialog without validation or a pending save.
					if(phoneString.equals(user.phone)){
						tv_phone.setText(phoneString);
						dialog.dismiss();
					}
					else{
						// Only a changed number has to pass isMobileNO; a failing one keeps the
						// dialog open after the toast.
						if(isMobileNO(phoneString)){
							tv_phone.setText(phoneString);
							phonecommit=true;
							showCommit();
							dialog.dismiss();
						}
						else{
							Toast.makeText(this, "请输入正确的手机号码~", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			break;
		case R.id.other_personal_data_setting_modify_personal_data_button_cancel:
			dialog.dismiss();
			break;
		default:
			break;
		}
	}
	
	/** 编辑头像 */
	private void editAvatar() {

		Intent head=new Intent();
		head.setClass(this, GetPhotoActivity.class);
		startActivityForResult(head, 0);
	}
	
	/** 编辑昵称 */
	private void editNick() {
		dialogTitle.setText("昵称");
		dialogText.setText(tv_nick.getText().toString());
		// Nicknames are limited to 8 characters; editPhone uses 11 to match the length isMobileNO
		// accepts.
		dialogText.setFilters(new InputFilter[]{   
                new InputFilter.LengthFilter(8)  
        }); 
		dialogText.setInputType(InputType.TYPE_CLASS_TEXT);
		dialogText.setMinLines(1);
		dialog.show();
	}

	/** 编辑电话 */
	private void editPhone() {
		dialogTitle.setText("电话");
		dialogText.setText(tv_phone.getText());
		dialogText.setFilters(new InputFilter[]{   
                new InputFilter.LengthFilter(11)  
        });
		dialogText.setInputType(InputType.TYPE_CLASS_NUMBER);
		dialogText.setMinLines(1);
		dialog.show();
	}
	
	public boolean isMobileNO(String mobiles) {
	 // Matches exactly 11 digits: 13, 14, 17 or 18 plus any digit, or 15 plus any digit but 4,
	 // each followed by 8 more digits.
	 Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-35-9])|(17[0-9])|(18[0-9]))\\d{8}$");
	 // matches() requires the whole string to fit, so a 10-digit entry or one starting with 154
	 // returns false.
	 Matcher m = p.matcher(mobiles);
	 return m.matches();
	 }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result with extras is handled; the extras must carry the picked image as a
		// "uri" string.
		if (resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				headcommit=true;
                URI uri=URI.create(extras.getString("uri"));
                picFile=new File(uri);
				BitmapFactory.Options options=new BitmapFactory.Options();
				// The first decode reads only the image size, so the sample size can be chosen
				// before any pixels are loaded.
				options.inJustDecodeBounds=true;
				BitmapFactory.decodeFile(uri.getPath(),options);
				int sample=1;
				// Doubles the sample while both halved dimensions stay at least 200 pixels; for
				// 1600 by 1200, sample goes 1, 2, 4 and stops because 1200/8 is 150, giving a 400
				// by 300 preview.
				while(options.outWidth/(sample*2)>=200&&options.outHeight/(sample*2)>=200){
					sample*=2;
				}
				options.inSampleSize=sample;
				options.inJustDecodeBounds=false;
				Bitmap bmp=BitmapFactory.decodeFile(uri.getPath(),options);
				// The local preview is shown at once, before the upload result is known.
				iv_avatar.setImageBitmap(CircleBitmap.getcircleBitmap(bmp));
				// Each picked image starts one MyTask on a newly created cached thread pool.
				new MyTask().executeOnExecutor(Executors.newCachedThreadPool());
			}
		}
	}
	
	/**
	 * Installs the save action on the menu text only on the first call after construction or after
	 * a successful save; later calls do nothing.
	 */
	private void showCommit(){
		if(!showcommit){
			setMenuText("保存");
			menuTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The busy state set here ends in UserInfoModify or in commitData's error
					// listener.
					inBusy();
					commitData();
				}
			});
			showcommit=true;
		}
	}
	
	private void commitData(){
		String temp="";
		// Without a new upload the stored avatar (headUrl from user_info) is sent again.
		if(headUrl!=null&&headUrl.length()!=0){
			temp=headUrl;
		}
		// label and selfhood are sent unchanged from the stored user, so only the avatar, nickname
		// and phone can differ.
		AllNetRequest.EditUserInfo(temp, tv_nick.getText().toString(), user.label,
				user.selfhood, tv_phone.getText().toString(),new UserInfoModify(), new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(com.android.volley.VolleyError volleyError) {
				//请求出错
				outBusy();
				Toast.makeText(SettingActivity.this, "保存数据出错，请检查网络设置~~", Toast.LENGTH_SHORT).show();
			}
		}, SuperParser.class);
	}

	class MyTask extends AsyncTask<Void, Void, Void> {
        /**
         * Written in doInBackground and read in onPostExecute to decide whether to toast a
         * failure.
         */
        boolean success=false;
		@Override
		protected void onPreExecute() {
			pb_sethead.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				headcommit=true;
				// A non-null result is the new image path; null triggers a reload of the
				// previously stored avatar.
				String result=ImuUploadImage.uploadFile(picFile.getPath(), "/webapp/images/user/", "imuimage");
				headcommit=false;
				if(result!=null){
					headUrl=result;
					success=true;
				}
				else{
					getUserheadPic();
				}
			} catch (Exception e) {
				e.printStackTrace();
				success=false;
				headcommit=false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// showCommit runs whether or not the upload succeeded, so the save action is offered
			// either way, with headUrl unchanged after a failure.
			if(!success){
				Toast.makeText(getApplicationContext(),"头像上传失败",Toast.LENGTH_SHORT).show();
			}
			pb_sethead.setVisibility(View.GONE);
			showCommit();
		}
	}
	
	
	private class UserInfoModify implements com.android.volley.Response.Listener<SuperParser>{

		@Override
		public void onResponse(SuperParser superParser) {
			if(superParser.isSucceed()){
				// The in-memory user takes the sent values only after the server reports success.
				user.avatar=headUrl;
				user.phone=tv_phone.getText().toString();
				user.nickName=tv_nick.getText().toString();
				PreferencesHelper preferencesHelper = new PreferencesHelper(getApplication(), "user_info");
				// The preferences store the domain-prefixed form of headUrl, not the bare path
				// kept in user.avatar.
				preferencesHelper.setString("avatar", NetImg.addDomain(headUrl));
				Toast.makeText(SettingActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				// Clears the static MenuListFragment2.isHeadImgGotten flag before the update
				// broadcast is sent.
				MenuListFragment2.isHeadImgGotten = false;
				Intent i=new Intent();
		        i.setAction("com.imu.updatemessage");
		        sendBroadcast(i);
				// Reset so the next edit runs showCommit's setup again after the menu is hidden
				// below.
				showcommit=false;
				outBusy();
				menuTV.setVisibility(View.GONE);
			}
			else{
				// On a reported failure the menu action stays in place, so saving can be retried.
				outBusy();
				Toast.makeText(SettingActivity.this, "网络不稳定，修改信息出错！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
