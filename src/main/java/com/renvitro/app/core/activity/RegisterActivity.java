/*
 * Collects phone, company, duty, name and password, requires each to be non-empty, and checks that
 * the phone is an 11-digit number with a prefix accepted by isMobileNO. Valid input is posted
 * through ActivitySettingNetRequest. inBusy marks the screen busy, and outBusy clears it from the
 * error listener or the response listener's finally callback. A successful reply closes the
 * screen.
 */
package com.renvitro.app.core.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.net.ActivitySettingNetRequest;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.parser.SuperParser;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity  extends ReturnActivity implements View.OnClickListener {

	private Button bt_getcode, bt_submite;
	private EditText et_telephone, et_code, et_pwd, et_name, et_company, et_duty;


	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetActionbarColor.setActionbarWhite(this);
		setContentView(R.layout.activity_register);
		init();
		initListner();


	}

	private void init() {
		bt_getcode = (Button) findViewById(R.id.bt_getcode);
		bt_submite = (Button) findViewById(R.id.bt_submit);
		et_telephone = (EditText) findViewById(R.id.et_telephone);
		et_company = (EditText) findViewById(R.id.et_company);
		et_duty = (EditText) findViewById(R.id.et_duty);
		et_code = (EditText) findViewById(R.id.et_code);
		et_name = (EditText) findViewById(R.id.et_name);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		setTitle("\u9422\u3126\u57db\u5a09\u3125\u553d");
	}

	private void initListner() {
		bt_getcode.setOnClickListener(this);
		bt_submite.setOnClickListener(this);
	}

	/**
	 * Routes clicks by view id; the submit button starts register.
	 */
	@Override public void onClick(View v) {
		switch (v.getId()) {
			case  R.id.bt_submit:
				register();

				break;



		}
	}

	private void register() {
		String name = et_name.getText().toString().trim();
		String pwd = et_pwd.getText().toString().trim();
		String telphone = et_telephone.getText().toString().trim();

		String company = et_company.getText().toString().trim();
		String duty = et_duty.getText().toString().trim();
		// Fields are checked in the order phone, company, duty, name, password. The first empty
		// one shows the same message and stops, and the phone format is checked only after all are
		// filled.
		if (telphone.equals("")) {
			Toast.makeText(this, "不能为空", Toast.LENGTH_LONG).show();
			return;
		} else if (company.equals("")) {
			Toast.makeText(this, "不能为空", Toast.LENGTH_LONG).show();
			return;
		} else if (duty.equals("")) {
			Toast.makeText(this, "不能为空", Toast.LENGTH_LONG).show();
			return;
		} else if (name.equals("")) {
			Toast.makeText(this, "不能为空", Toast.LENGTH_LONG).show();
			return;
		} else if (pwd.equals("")) {
			Toast.makeText(this, "不能为空", Toast.LENGTH_LONG).show();
			return;
		} else if (!isMobileNO(telphone)) {
			Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_LONG).show();
		} else {
			// The busy state starts before the request and is cleared by outBusy on either the
			// error or the finally callback.
			inBusy();
			ActivitySettingNetRequest.postGDERegisterInformation(name, pwd, telphone, company, duty, new GDERegisterListener(this), new Response.ErrorListener() {
				@Override public void onErrorResponse(VolleyError volleyError) {
					outBusy();
					Toast.makeText(getApplicationContext(), R.string.refresh_fail, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private boolean isMobileNO(String mobiles) {
		// Three prefix digits plus eight more, anchored at both ends. Example: "13812345678"
		// matches. "15412345678" fails because 154 is excluded, and a 12-digit number fails.
		Pattern p =
				Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-35-9])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	class GDERegisterListener extends ImuResponse<SuperParser> {

		public GDERegisterListener(Context context) {
			super(context);
		}

		@Override public void onImuResponseSuccess(SuperParser superParser) {
			// The screen closes only when isSucceed is true; otherwise this callback shows
			// nothing.
			if (superParser.isSucceed()) {
				Toast.makeText(getApplication(), "\u93ad\ue15e\u67a9\u6d63\u72c5\u7d1d\u5a09\u3125\u553d\u93b4\u612c\u59db!", Toast.LENGTH_SHORT).show();
				finish();
			}

		}

		@Override public void onImuResponseFail(SuperParser superParser) {
			Toast.makeText(getApplicationContext(), superParser.info, Toast.LENGTH_LONG).show();

		}

		@Override public void onResponseFinally() {
			// Clears the busy state set by register once the response has been handled.
			outBusy();
		}
	}
}
