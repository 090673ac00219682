/*
 * Collects a payment password for an order, hashes it and sends it with the order id through
 * TradeNetRequest.pay, then reports the outcome to the caller's ResultAction. onCreate inflates
 * the layout and wires the buttons, and each onStart checks the order id and clears the password
 * field. An OK click validates the input, shows the shared busy dialog and issues the request.
 * payListener maps a server answer to success or FAIL_SERVER, and the error listener maps a
 * network error to FAIL_NETWORK. Cancel, a network error and onResponseFinally each close both
 * this dialog and the busy dialog.
 */
package com.renvitro.app.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.net.TradeNetRequest;
import com.renvitro.app.core.parser.PayParser;
import com.renvitro.app.core.utils.MD5;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.scut.R;

import java.io.UnsupportedEncodingException;

public class PayDialog extends Dialog {

	/**
	 * Failure codes passed as the first argument of ResultAction.fail, one per failure path.
	 */
	public static final int FAIL_SERVER   = -1;
	public static final int FAIL_ORDERID  = -2;
	public static final int FAIL_NETWORK  = -3;
	
	EditText passwordET;
	Button okBtn;
	Button cancelBtn;
	String orderId;
	Context context;
	/**
	 * Built once in the constructor and reused on every payment attempt.
	 */
	XiaomuBusyDialog busyDialog;
	ResultAction action;
	
	public PayDialog(Context context, String orderId, ResultAction action) {
		super(context, R.style.MyDialog);
		this.context=context;
		this.orderId=orderId;
		this.action=action;
		busyDialog = new XiaomuBusyDialog(context);
	}
	
	/**
	 * orderId is read both by the onStart check and by the OK handler, so a value set here before
	 * show() is what gets validated and sent.
	 */
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pay);
		initView();
		setListener();
	
	}
	@Override
	protected void onStart() {
	    super.onStart();
	    // A null or empty id reports FAIL_ORDERID and dismisses; the view setup below still runs
	    // on the already-created views.
	    if(orderId==null || orderId.equals("")){
	    	action.fail(FAIL_ORDERID,"订单ID错误");
	    	this.dismiss();
	    }
	    // Cleared on every show so a reopened dialog never keeps the previous password.
	    passwordET.setText("");
	    // Focus is moved to the OK button, so the password field does not start focused.
	    okBtn.setFocusable(true);
	    okBtn.setFocusableInTouchMode(true);
	    okBtn.requestFocus();
	    
	}
	private void initView() {
		passwordET=(EditText) findViewById(R.id.et1);
		okBtn=(Button) findViewById(R.id.btn1);
		cancelBtn=(Button) findViewById(R.id.btn2);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1f;
		lp.dimAmount=0.3f;
		
	}
	private void setListener() {
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (check()) {
					busyDialog.show();
					String password=passwordET.getText().toString().trim();
					String md5password = "";
					try {
						// The trimmed password is hashed from its UTF-8 bytes and lower-cased; if
						// UTF-8 is unsupported it falls back to the platform default charset.
						md5password = MD5.getMD5(password.getBytes("utf-8")).toLowerCase();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						md5password = MD5.getMD5(password.getBytes()).toLowerCase();
					}
					TradeNetRequest.pay(md5password.toLowerCase(), orderId, true, new payListener(context), new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError paramVolleyError) {
							// On a network error both dialogs are closed before the caller is
							// told, so its callback sees no dialog still showing.
							paramVolleyError.printStackTrace();
							dismiss();
							busyDialog.dismiss();
							action.fail(FAIL_NETWORK,context.getResources().getString(R.string.refresh_fail));
						}
					});
				}
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				busyDialog.dismiss();
				action.cancel();
			}
		});
	}
	
	/**
	 * Whitespace-only input counts as empty because of trim; an empty entry shows a toast and
	 * blocks the request.
	 */
	private boolean check() {
		boolean res=false;
		if(passwordET.getText().toString().trim().equals("")){
			Toast.makeText(context, "支付密码不能为空", Toast.LENGTH_SHORT).show();
		}else {
			res=true;
		}
		return res;
	}
	
	public interface ResultAction{
		public void success();
		public void fail(int code, String info);
		public void cancel();
	}
	
	/**
	 * Server responses land here: the success and fail callbacks only notify the caller, and
	 * closing the dialogs is left to onResponseFinally.
	 */
	class payListener extends ImuResponse<PayParser>{
		public payListener(Context context){
			super(context);
		}
		
		@Override
		public void onImuResponseSuccess(PayParser payParser_) {
			action.success();
		}
		
		@Override
		public void onImuResponseFail(PayParser payParser_) {
			// The server's info text is passed through as the failure message.
			action.fail(FAIL_SERVER, payParser_.info);
		}
		@Override
		public void onResponseFinally() {
			dismiss();
			busyDialog.dismiss();
		}
	}
	

	

}
