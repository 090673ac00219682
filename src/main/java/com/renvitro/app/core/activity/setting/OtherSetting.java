/*
 * Builds a settings screen that shows the app version and three notification switches, plus rows
 * for update check, feedback, about, and changing the login or payment password. onCreate reads
 * the stored login data and two intent extras, then initView binds the views, loads the switch
 * states from MsgSettingHelp and wires the listeners, and onClick routes row taps. Feedback and
 * password changes each go through a dialog that validates input before calling an
 * ActivitySettingNetRequest post method, and the replies land in the inner ImuResponse listeners.
 * The password flow depends on shared fields: onClick sets defaultType before modifyPassword runs,
 * and the confirm handler stores newPW, which PasswordModifiedListener later encrypts into
 * preferences.
 */
package com.renvitro.app.core.activity.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.androidpn.utils.MsgSettingHelp;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.net.ActivitySettingNetRequest;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.parser.SuperParser;
import com.renvitro.app.core.utils.DESEncrypt;
import com.renvitro.app.core.utils.PreferencesHelper;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.renvitro.app.core.utils.Update;
import com.renvitro.app.core.view.SwitchView;
import com.renvitro.app.core.view.SwitchView.OnCheckedChangeListener;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as its own click listener for the five settings rows; the switches and dialog buttons use
 * anonymous listeners instead.
 */
public class OtherSetting extends ReturnActivity implements OnClickListener{

	private RelativeLayout update;						//检测版本
	private RelativeLayout feedback;					//意见反馈
	private RelativeLayout about;						//关于Live
	private RelativeLayout modifypassword;				//修改登录密码
	private RelativeLayout modifypaypassword;			//修改支付密码
	private TextView versionTV;
	private PreferencesHelper loginPreferenceHelper;	//用户登录信息
	private SwitchView pnSV;
	private SwitchView soundSV;
	private SwitchView shakeSV;
	/**
	 * Selects which password the shared modify dialog changes; onClick sets defaultType before
	 * calling modifyPassword, and the confirm handler branches on it.
	 */
	private enum type {
		Login, Pay
	}
	private type defaultType = type.Login;
	/**
	 * Overwritten in onCreate from the payAccountStatus extra; the value 1 lets the pay-password
	 * row open the modify dialog, and any other value shows the registration prompt with
	 * payAccountTips.
	 */
	private int payAccountStatus = 0;
	private String payAccountTips = "";
	
	/**
	 * Mirrors the three global message settings, loaded in initView and updated by each switch
	 * before being written back through MsgSettingHelp.
	 */
	private  boolean isPushNotification;
	private  boolean isVoice;
	private  boolean isVibrate;
	
	private String userPassWordData;		//用户的登录密码
	/**
	 * Set by the modify dialog's confirm handler and read by PasswordModifiedListener when the
	 * reply arrives, so it holds whatever password was confirmed most recently at that moment.
	 */
	private String newPW;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetActionbarColor.setColor(this);
		setContentView(R.layout.other_personal_data_setting);
		// Preferences file login_info; PasswordModifiedListener writes the same userPassWord key
		// that the next line reads.
		loginPreferenceHelper = new PreferencesHelper(getApplication(), "login_info");
		userPassWordData = loginPreferenceHelper.getString("userPassWord", "");
		// Both extras are required: a missing bundle or key throws a NullPointerException on
		// toString, and a status that is not an integer string throws NumberFormatException.
		payAccountStatus = Integer.parseInt(getIntent().getExtras().get("payAccountStatus").toString());
		payAccountTips = getIntent().getExtras().get("payAccountTips").toString();
		initView();
	}
	
	//初始化组件
	private void initView(){
		setTitle("设置");
		update = (RelativeLayout) findViewById(R.id.other_personal_data_setting_update_rel);
		feedback = (RelativeLayout) findViewById(R.id.other_personal_data_setting_feedback_rel);
		about = (RelativeLayout) findViewById(R.id.other_personal_data_setting_about_rel);
		modifypassword = (RelativeLayout) findViewById(R.id.other_personal_data_setting_modifypassword_rel);
		modifypaypassword = (RelativeLayout) findViewById(R.id.other_personal_data_setting_modifypaypassword_rel);
		// The login-password row stays visible only when Config.SP_ID equals exactly this string;
		// for any other value it is hidden, so its case in onClick is never reached by a tap.
		if (!Config.SP_ID.equals("124207")) {
			modifypassword.setVisibility(View.GONE);
		} 
		versionTV = (TextView) findViewById(R.id.other_personal_data_setting_version);
		pnSV = (SwitchView) findViewById(R.id.other_personal_data_setting_pushnotification_button);
		soundSV = (SwitchView) findViewById(R.id.other_personal_data_setting_sound_button);
		shakeSV = (SwitchView) findViewById(R.id.other_personal_data_setting_shake_button);
		
		// Shows the versionName of this package; if PackageManager cannot find the package, the
		// label is left empty instead of the exception propagating.
		try {
               versionTV.setText(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
        } catch (NameNotFoundException e1) {
            versionTV.setText("");
        }
		
		// The initial states are set before any listener is attached below, so these setChecked
		// calls cannot trigger a write back through MsgSettingHelp.
		isPushNotification = MsgSettingHelp.getInstance(this).isGlobalNotification();
		pnSV.setChecked(isPushNotification);
		
		isVoice = MsgSettingHelp.getInstance(this).isGlobalVoice();
		soundSV.setChecked(isVoice);
		
		isVibrate = MsgSettingHelp.getInstance(this).isGlobalVibrate();
		shakeSV.setChecked(isVibrate);
		
		update.setOnClickListener(this);
		feedback.setOnClickListener(this);
		about.setOnClickListener(this);
		modifypassword.setOnClickListener(this);
		modifypaypassword.setOnClickListener(this);
		
		pnSV.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(boolean isChecked) {
				// Copies isChecked into the field and persists it immediately, so each toggle is
				// saved on its own with no separate save step.
				if (isChecked) {
					isPushNotification = true;
				} else {
					isPushNotification = false;
				}
				MsgSettingHelp.getInstance(OtherSetting.this).setGlobalNotification(isPushNotification);
			}
		});
		
		soundSV.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(boolean isChecked) {
				if (isChecked) {
					isVoice = true;
				} else {
					isVoice = false;
				}
				MsgSettingHelp.getInstance(OtherSetting.this).setGlobalVoice(isVoice);
			}
		});
		
		shakeSV.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(boolean isChecked) {
				if (isChecked) {
					isVibrate = true;
				} else {
					isVibrate = false;
				}
				MsgSettingHelp.getInstance(OtherSetting.this).setGlobalVibrate(isVibrate);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.other_personal_data_setting_modifypassword_rel:
			// defaultType must be set before modifyPassword, because the dialog's confirm handler
			// reads it only when pressed, to choose between commitLoginModify and commitPayModify.
			defaultType = type.Login;
			modifyPassword();
			break;
		case R.id.other_personal_data_setting_update_rel:
			//检测版本{需要提示}!
			Update.start(this, true);
			break;
		case R.id.other_personal_data_setting_feedback_rel:
			//意见反馈
			feedback();
			break;
		case R.id.other_personal_data_setting_about_rel:
			//关于Live{待定}!
			Toast.makeText(this, "about", Toast.LENGTH_SHORT).show();
			break;
		case R.id.other_personal_data_setting_modifypaypassword_rel:
			// Status 1 goes straight to the shared password dialog in Pay mode; for any other
			// status, the user is offered registration with the tips text from the intent instead.
			if (payAccountStatus == 1) {
				defaultType = type.Pay;
				modifyPassword();
			} else {
				// Registration prompt: cancel only dismisses, while confirm opens
				// PayAccountRegister and finishes this activity, so the payAccountStatus read in
				// onCreate is not shown again on return.
				final Dialog payAccountRegisterDialog = new Dialog(OtherSetting.this, R.style.MyDialog);
				View layout = getLayoutInflater().inflate(R.layout.other_setting_pay_account_register_dialog, null);
				TextView registerTxt = (TextView) layout.findViewById(R.id.other_setting_pay_account_register_dialog_txt);
				TextView registerCancel = (TextView) layout.findViewById(R.id.other_setting_pay_account_register_dialog_cancel);
				TextView registerConfirm = (TextView) layout.findViewById(R.id.other_setting_pay_account_register_dialog_confirm);
				registerTxt.setText(payAccountTips);
				registerCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						payAccountRegisterDialog.dismiss();
					}
				});
				registerConfirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplication(), PayAccountRegister.class);
						startActivity(intent);
						payAccountRegisterDialog.dismiss();
						finish();
					}
				});
				payAccountRegisterDialog.setContentView(layout);
				Window dialogWindow = payAccountRegisterDialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				// dimAmount runs from 0 (no dimming) to 1 (fully dark); 0.3 darkens the screen
				// behind the dialog lightly.
				lp.dimAmount = 0.3f;
				payAccountRegisterDialog.show();
			}
            break;
		}
	}
	
	//意见反馈
	private void feedback() {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = View.inflate(this, R.layout.other_personal_data_setting_feedback, null);
		final EditText subject = (EditText) layout.findViewById(R.id.other_personal_data_setting_feedback_subject);		//主题
		final EditText content = (EditText) layout.findViewById(R.id.other_personal_data_setting_feedback_content);		//内容
		final EditText contact = (EditText) layout.findViewById(R.id.other_personal_data_setting_feedback_contact);		//联系方式
		
		TextView feedBackConfirm = (TextView) layout.findViewById(R.id.other_personal_data_setting_feedback_button_confirm);
		TextView feedBackCancel = (TextView) layout.findViewById(R.id.other_personal_data_setting_feedback_button_cancel);
		
		final Dialog feedbackDialog = new Dialog(this, R.style.MyDialog);
		feedbackDialog.setContentView(layout);
		Window dialogWindow = feedbackDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		//设置窗口透明度
		lp.dimAmount = 0.3f;
		feedbackDialog.show();
		// Requests focus for the confirm button after show, so focus starts on the button rather
		// than on the first EditText.
		feedBackConfirm.setFocusable(true);
		feedBackConfirm.setFocusableInTouchMode(true);
		feedBackConfirm.requestFocus();
		feedBackConfirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Checks run in order: title, content, contact, then contact format. Only the
					// first failure is shown, and the dialog stays open until every check passes.
					if(subject.getText().toString().trim().length()==0){
						Toast.makeText(getApplication(), "标题不能为空!", Toast.LENGTH_SHORT).show();
					}else if(content.getText().toString().trim().length()==0){
						Toast.makeText(getApplication(), "内容不能为空!", Toast.LENGTH_SHORT).show();
					}else if (contact.getText().toString().trim().length()==0) {
						Toast.makeText(getApplication(), "联系方式不能为空!", Toast.LENGTH_SHORT).show();
					}else if (!isContactWay(contact.getText().toString())) {
						Toast.makeText(getApplication(), "请输入正确的联系方式!", Toast.LENGTH_SHORT).show();
					} else {
						// Sends the untrimmed texts and closes the dialog as soon as the request
						// is issued; the outcome is reported by FeedbackListener or by the error
						// toast.
						commitFeedback(subject.getText().toString(), content.getText().toString(), contact.getText().toString());
						feedbackDialog.dismiss();
					}
			}
		});
		feedBackCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				feedbackDialog.dismiss();
			}
		});
	}
	
	//修改用户密码
	private void modifyPassword() {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = View.inflate(this, R.layout.other_personal_data_setting_modifypassword, null);
		final EditText old = (EditText) layout.findViewById(R.id.other_personal_data_setting_modify_old);		//旧密码
		final EditText modify = (EditText) layout.findViewById(R.id.other_personal_data_setting_modify_txt);		//新密码
		final EditText repeat = (EditText) layout.findViewById(R.id.other_personal_data_setting_repeat_txt);		//重复新密码
		
		TextView confirm = (TextView) layout.findViewById(R.id.other_personal_data_setting_button_confirm);
		TextView cancel = (TextView) layout.findViewById(R.id.other_personal_data_setting_button_cancel);
		
		final Dialog modifyPasswordDialog = new Dialog(this, R.style.MyDialog);
		modifyPasswordDialog.setContentView(layout);
		Window dialogWindow = modifyPasswordDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		//设置窗口透明度
		lp.dimAmount = 0.3f;
		modifyPasswordDialog.show();
		confirm.setFocusable(true);
		confirm.setFocusableInTouchMode(true);
		confirm.requestFocus();
		
		// Strips spaces as they are typed. setText re-enters onTextChanged, but the new text has
		// no space, so the second pass does nothing, and setSelection puts the cursor back at the
		// end; typing "ab c" leaves "abc" with the cursor after c.
		old.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().contains(" ")) {
					old.setText(s.toString().replaceAll(" ", ""));
					old.setSelection(old.getText().length());
	            }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// Clears the hint while the field is focused and restores it on blur only if the field is
		// still empty.
		old.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText e = (EditText) v;
                if (hasFocus) { 
	                e.setHint("");
	            } else { 
	                if (e.getText().length() == 0) {
	                	e.setHint("请输入旧密码");
	                }
	            }
			}
		});
		
		// Same space stripping and hint handling as the old-password field, with its own hint
		// text.
		modify.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().contains(" ")) {
					modify.setText(s.toString().replaceAll(" ", ""));
					modify.setSelection(modify.getText().length());
	            }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		modify.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText e = (EditText) v;
                if (hasFocus) { 
	                e.setHint("");
	            } else { 
	                if (e.getText().length() == 0) {
	                	e.setHint("请输入新密码");
	                }
	            }
			}
		});
		
		repeat.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().contains(" ")) {
					repeat.setText(s.toString().replaceAll(" ", ""));
					repeat.setSelection(repeat.getText().length());
	            }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		repeat.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText e = (EditText) v;
                if (hasFocus) { 
	                e.setHint("");
	            } else { 
	                if (e.getText().length() == 0) {
	                	e.setHint("请重复输入新密码");
	                }
	            }
			}
		});
		
		confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks in order: equal to the repeat field, different from the old password, at
				// least 6 characters, then at least one digit plus one letter. For example,
				// "abc123" passes, "abcdef" reaches the final toast, and "ab1" stops at the length
				// check. The old password itself is only compared here, not verified.
				newPW = String.valueOf(modify.getText());
				if (!newPW.equals(String.valueOf(repeat.getText()))) {
					Toast.makeText(getApplication(), "两次新密码输入不一致", Toast.LENGTH_SHORT).show();
				} else if(newPW.equals(String.valueOf(old.getText()))) {
					Toast.makeText(getApplication(), "新密码不能与旧密码相同", Toast.LENGTH_SHORT).show();
				} else if (newPW.length() < 6){
					Toast.makeText(getApplication(), "密码至少为6位", Toast.LENGTH_SHORT).show();
				} else if (newPW.matches("^.*[0-9].*$") && (newPW.matches("^.*[A-Z].*$") || newPW.matches("^.*[a-z].*$"))) {
					if (defaultType == type.Login) {
						commitLoginModify(String.valueOf(old.getText()), newPW);
					} else if (defaultType == type.Pay) {
						commitPayModify(String.valueOf(old.getText()), newPW);
					}
					// Dismisses right after issuing the request; newPW keeps the confirmed value
					// for the reply handler.
					modifyPasswordDialog.dismiss();
				} else {
					Toast.makeText(getApplication(), "密码必须包含数字和英文字母", Toast.LENGTH_SHORT).show();
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				modifyPasswordDialog.dismiss();
			}
		});
	}
	
	//修改登录密码
	private void commitLoginModify(String oldPW, String newPW) {
		// The login password is saved locally only in PasswordModifiedListener's success callback,
		// so a failed request leaves the stored value unchanged.
		ActivitySettingNetRequest.postOtherPersonalPasswordModify(oldPW, newPW,false ,new PasswordModifiedListener(getApplicationContext()), new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError e) {
				e.printStackTrace();
				// Network-level failures only show a toast; the dialog is already closed, so the
				// user has to reopen it to retry.
				Toast.makeText(getApplication(), "密码更改失败,请检查网络设置", Toast.LENGTH_SHORT).show();
				return;
			}
		});
	}
	
	private void commitPayModify(String oldPW, String newPW) {
		// Same request shape as commitLoginModify but for the payment password; its reply listener
		// does not touch saved preferences.
		ActivitySettingNetRequest.postOtherPersonalPayPasswordModify(oldPW, newPW,false ,new PayPasswordModifiedListener(getApplicationContext()), new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError e) {
				e.printStackTrace();
				Toast.makeText(getApplication(), "密码更改失败,请检查网络设置", Toast.LENGTH_SHORT).show();
				return;
			}
		});
	}
	
	//意见反馈
	private void commitFeedback(String title,String content,String contact){
		// The listener is built on the application context, and the error path only shows a toast,
		// because the dialog is already gone.
		ActivitySettingNetRequest.postOtherFeedback(title, content, contact, false, new FeedbackListener(getApplicationContext()), new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError e) {
				e.printStackTrace();
				Toast.makeText(getApplication(), "意见反馈失败,请检查网络设置", Toast.LENGTH_SHORT).show();
				return;
			}
		});
	}
	
	//validate contact info 判断联系方式的正确性;
	public boolean isContactWay(String connectString){
		// Phone pattern: exactly 11 digits starting with 13, 14, 15 (third digit not 4), 17 or 18.
		// For example, 13812345678 matches, while 15412345678 and the 10-digit 1381234567 do not.
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-35-9])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(connectString);
		Pattern p2 = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		Matcher m2 = p2.matcher(connectString);
		// Either pattern is enough; both need a full-string match, so any extra characters around
		// a valid value fail.
		return (m.matches()||m2.matches());
	}
	
	/**
	 * Non-static inner class, so its callbacks can reach the activity's loginPreferenceHelper and
	 * newPW.
	 */
	class PasswordModifiedListener extends ImuResponse<SuperParser> {

		public PasswordModifiedListener(Context context) {
			super(context);
		}

		@Override
		public void onImuResponseSuccess(SuperParser t) {
			// Stores the new password DES-encrypted under userPassWord, the key onCreate reads,
			// using newPW as it stands when this reply arrives.
			loginPreferenceHelper.setString("userPassWord", DESEncrypt.encrypt(newPW, "YOUR_DES_KEY"));
			Toast.makeText(getApplication(), "密码修改成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onImuResponseFail(SuperParser t) {
			// Shows the server-supplied info text from the parsed reply for as long as a long
			// toast lasts.
			Toast.makeText(getApplicationContext(), t.info, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onResponseFinally() {
			
		}
		
	}
	
	class PayPasswordModifiedListener extends ImuResponse<SuperParser> {
		
		public PayPasswordModifiedListener(Context context) {
			super(context);
		}
		
		@Override
		public void onImuResponseSuccess(SuperParser t) {
			// Branches on the reply code: 1 means changed, 3 means no payment account, 4 means
			// wrong old password; any other code shows no message at all.
			if(t.code == 1) {
				Toast.makeText(OtherSetting.this, "密码修改成功", Toast.LENGTH_SHORT).show();
			} else if(t.code == 3) {
				Toast.makeText(OtherSetting.this, "支付账户尚未开通", Toast.LENGTH_SHORT).show();
			} else if(t.code == 4) {
				Toast.makeText(OtherSetting.this, "旧密码错误", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void onImuResponseFail(SuperParser t) {
			Toast.makeText(getApplicationContext(), t.info, Toast.LENGTH_LONG).show();
		}
		
		@Override
		public void onResponseFinally() {
			
		}
		
	}
	
	/**
	 * Reports only success or the server's info text; it changes no stored state.
	 */
	class FeedbackListener extends ImuResponse<SuperParser> {

		public FeedbackListener(Context context) {
			super(context);
		}
		
		@Override
		public void onImuResponseSuccess(SuperParser t) {
			Toast.makeText(getApplication(), "意见反馈提交成功!", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onImuResponseFail(SuperParser t) {
			Toast.makeText(getApplicationContext(), t.info, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onResponseFinally() {
			
		}
		
	}
}
