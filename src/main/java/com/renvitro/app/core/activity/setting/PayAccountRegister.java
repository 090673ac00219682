/*
 * Lets the user set a payment password by typing it twice, then submits it through
 * ActivitySettingNetRequest. Both fields strip spaces as they are typed, swap their hint on focus,
 * and share one showPassword flag that the icon and its label toggle together. The confirm button
 * checks that the trimmed texts match and are at least six characters long before posting.
 * PayAccountRegisterListener closes the screen on success or shows the server's message on
 * failure, and a network error shows a toast.
 */
package com.renvitro.app.core.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.net.ActivitySettingNetRequest;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.parser.SuperParser;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 开通支付账户
 * 
 * 
 */
public class PayAccountRegister extends ReturnActivity {

	private EditText newPw, repeatPw;

	private TextView confirm, showPwTxt;
	/**
	 * True after an odd number of toggles: both fields then use input type 0x91 and the icon shows
	 * showpwtrue; otherwise they use 0x81 and showpwfalse.
	 */
	private boolean showPassword = false;

	private ImageView showPw;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_setting_pay_account_register);
		setTitle("开通支付账户");
		initView();
		setListener();
	}

	private void initView() {
		newPw = (EditText) findViewById(R.id.other_setting_pay_account_register_newpw);
		repeatPw = (EditText) findViewById(R.id.other_setting_pay_account_register_repeatpw);
		showPw = (ImageView) findViewById(R.id.other_setting_pay_account_register_showpw_iv);
		confirm = (TextView) findViewById(R.id.other_setting_pay_account_register_confirm);
		showPwTxt = (TextView) findViewById(R.id.other_setting_pay_account_register_showpw_txt);
	}

	private void setListener() {
		// 输入新密码时对空格做处理
		newPw.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Removes every space; setText calls this watcher again, but that second pass
				// finds no space and stops.
				if (s.toString().contains(" ")) {
					newPw.setText(s.toString().replaceAll(" ", ""));
					// setText resets the cursor, so it is moved back to the end.
					newPw.setSelection(newPw.getText().length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 支付密码的hint事件
		newPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText tv = (EditText) v;
				if (hasFocus) {
					// The hint is cleared while the field has focus and restored on blur only if
					// the field is still empty.
					tv.setHint("");
				} else {
					if (tv.getText().length() == 0) {
						tv.setHint("请设置支付密码");
					}
				}
			}
		});
		// 输入重复密码时对空格做处理
		repeatPw.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().contains(" ")) {
					// Same space stripping as the first field; the nested watcher call again ends
					// because no space remains.
					repeatPw.setText(s.toString().replaceAll(" ", ""));
					repeatPw.setSelection(repeatPw.getText().length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 重复密码的hint事件
		repeatPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText tv = (EditText) v;
				if (hasFocus) {
					tv.setHint("");
				} else {
					if (tv.getText().length() == 0) {
						tv.setHint("请再次填写支付密码");
					}
				}
			}
		});

		showPw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields switch together, so they always share one input type; the ternary
				// simply inverts the flag.
				if (!showPassword) {
					showPw.setBackgroundResource(R.drawable.showpwtrue);
					newPw.setInputType(0x00000091);
					repeatPw.setInputType(0x00000091);
					showPassword = (showPassword == true ? false : true);
				} else {
					showPw.setBackgroundResource(R.drawable.showpwfalse);
					newPw.setInputType(0x00000081);
					repeatPw.setInputType(0x00000081);
					showPassword = (showPassword == true ? false : true);
				}
			}
		});

		showPwTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Repeats the icon's toggle, so tapping the label has the same effect and reads
				// the same flag.
				if (!showPassword) {
					showPw.setBackgroundResource(R.drawable.showpwtrue);
					newPw.setInputType(0x00000091);
					repeatPw.setInputType(0x00000091);
					showPassword = (showPassword == true ? false : true);
				} else {
					showPw.setBackgroundResource(R.drawable.showpwfalse);
					newPw.setInputType(0x00000081);
					repeatPw.setInputType(0x00000081);
					showPassword = (showPassword == true ? false : true);
				}
			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A mismatch is checked before length; for example, abc12 in both fields passes
				// this check and then fails the six-character test.
				if (!newPw.getText().toString().trim()
						.equals(repeatPw.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), "两次输入的密码不一致!",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Lengths are read from the raw field text; since spaces are already stripped,
				// only other leading or trailing whitespace could make this differ from the
				// trimmed password that is sent.
				if (newPw.getText().length() < 6
						|| repeatPw.getText().length() < 6) {
					Toast.makeText(getApplicationContext(), "密码长度最少为6位!",
							Toast.LENGTH_SHORT).show();
				} else {
					// Sends the trimmed password; success and server-side failure go to
					// PayAccountRegisterListener, and transport errors go to the error listener
					// below.
					ActivitySettingNetRequest
							.postOtherPersonalRegisterPayAccount(
									newPw.getText().toString().trim(),
									true,
									new PayAccountRegisterListener(getApplicationContext()),
									new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									error.printStackTrace();
									Toast.makeText(getApplication(),
											"密码更改失败,请检查网络设置",
											Toast.LENGTH_SHORT).show();

								}
							});
				}
			}
		});
	}

	/**
	 * Handles the parsed reply: success shows a toast and finishes this activity, failure shows
	 * data.info in a long toast, and the finally hook does nothing.
	 */
	class PayAccountRegisterListener extends ImuResponse<SuperParser> {
		public PayAccountRegisterListener(Context context) {
			super(context);
		}

		@Override
		public void onImuResponseSuccess(SuperParser data) {
			Toast.makeText(getApplication(), "成功开通支付账户",
					Toast.LENGTH_SHORT).show();
			PayAccountRegister.this.finish();
		}

		@Override
		public void onImuResponseFail(SuperParser data) {
			Toast.makeText(getApplicationContext(), data.info,
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onResponseFinally() {

		}

	}

}
