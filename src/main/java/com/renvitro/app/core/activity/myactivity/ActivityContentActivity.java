/*
 * Shows one activity passed in as the "content" extra and drives one action button whose label and
 * click come from the "type" extra and the user's activity state. Type 1 offers sign-up through a
 * GET request; other types map states 0 to 4 to pending review, sign-in, signed, QR generation and
 * confirming. Sign-in goes through a dialog that opens the proxy-sign screen or the scanner under
 * request code 1. The scanned result is parsed in onActivityResult and posted, and the reply
 * reaches the button through handler.
 */
package com.renvitro.app.core.activity.myactivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.activity.setting.com.zxing.activity.CaptureActivity;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.net.ActivitySettingNetRequest;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.net.NetUtil;
import com.renvitro.app.core.parser.ActivityListParser;
import com.renvitro.app.core.parser.SuperParser;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

public class ActivityContentActivity extends ReturnActivity{
	private Button bt_justdoit;
	
	Dialog busyDialog;
	
	private ActivityListParser parser;
	private TextView tv_address;
	private TextView tv_time;
	private TextView tv_content;
	private TextView tv_title;
	
	
	/**
	 * Created at the end of onCreate; FeedbackListener posts to it, so it must exist before any
	 * sign-in reply arrives. Only what == 1 changes the UI.
	 */
	Handler handler=null;
	int type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		SetActionbarColor.setActionbar(this);
		setTitle("活动详情");
		
		parser = (ActivityListParser)this.getIntent().getSerializableExtra("content");

		// Defaults to -1 when no type was sent; 1 is the sign-up mode the activity list uses, and
		// any other value selects the state-driven branch below.
		type = this.getIntent().getIntExtra("type", -1);
		

		setContentView(R.layout.activity_activitycontent);
		bt_justdoit = (Button)findViewById(R.id.bt_justdoit);
		tv_address=(TextView)findViewById(R.id.tv_address);
		tv_time=(TextView)findViewById(R.id.tv_time);
		tv_content=(TextView)findViewById(R.id.tv_content);
		tv_title=(TextView)findViewById(R.id.tv_title);
		
		if (type==-1) {
			finish();
		}else if (type==1)
		{
			// In sign-up mode a null user-activity record means the user has not signed up yet, so
			// the button becomes active and calls SignUp.
			if(parser.getUserActivity()==null)
			{
				bt_justdoit.setText("可报名");
				bt_justdoit.setClickable(true);
				bt_justdoit.setBackgroundResource(R.drawable.blue_btn_background);
				bt_justdoit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SignUp();
					}
				});
			}else
			{
				bt_justdoit.setText("已报名");
				bt_justdoit.setClickable(false);
				bt_justdoit.setBackgroundResource(R.drawable.gray_btn_background);
			}
		}
		else
		{
			// getUserActivity() is read here without a null check, so a caller passing a type
			// other than 1 must supply a parser that has a user-activity record. States outside 0
			// to 4 close the screen.
			if (parser.getUserActivity().getState()==0) {
				bt_justdoit.setText("待审核");
				bt_justdoit.setClickable(false);
				bt_justdoit.setBackgroundResource(R.drawable.gray_btn_background);
			}
			else if (parser.getUserActivity().getState()==1)
			{
				bt_justdoit.setText("签到");
				bt_justdoit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// true only for state 1: the dialog's self sign-in option will open the
						// scanner.
						ShowSignDialog(true);
					}
				});
				bt_justdoit.setClickable(true);
				bt_justdoit.setBackgroundResource(R.drawable.blue_btn_background);
			}
			else if(parser.getUserActivity().getState()==2)
			{
				bt_justdoit.setText("已签到");
				bt_justdoit.setClickable(true);
				bt_justdoit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ShowSignDialog(false);
					}
				});
				bt_justdoit.setBackgroundResource(R.drawable.red_btn_background);
			}
			else if(parser.getUserActivity().getState()==3)
			{
				bt_justdoit.setText("生成二维码");
				bt_justdoit.setClickable(true);
				bt_justdoit.setBackgroundResource(R.drawable.blue_btn_background);
				bt_justdoit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startActivity(new Intent(ActivityContentActivity.this,SignInActivity.class).putExtra("activityId", "" + parser.getActivity().getId()));
					}
				});
			}
			else if (parser.getUserActivity().getState()==4)
			{
				bt_justdoit.setText("确认签到中");
				bt_justdoit.setClickable(true);
				bt_justdoit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ShowSignDialog(false);
					}
				});
				bt_justdoit.setBackgroundResource(R.drawable.red_btn_background);
			}
			else 
				finish();
		

		}
		tv_title.setText(parser.getActivity().getName());
		tv_content.setText(parser.getActivity().getContent());
		tv_time.setText("活动时间："+parser.getActivity().getGmtCreate());
		tv_address.setText("活动地点："+parser.getActivity().getAddress());
		// Runs before any click can happen, so SignUp and PostEnsureSign always find busyDialog
		// set.
		InitBusyDialog();
		
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Sent by FeedbackListener when the reply text contains the wait marker. The
				// button moves to the confirming look, the same as state 4 in onCreate.
				case 1:
					busyDialog.dismiss();
					Toast.makeText(ActivityContentActivity.this, "申请签到成功", Toast.LENGTH_SHORT).show();
					bt_justdoit.setText("确认签到中");
					bt_justdoit.setClickable(true);
					bt_justdoit.setBackgroundResource(R.drawable.red_btn_background);
					bt_justdoit.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ShowSignDialog(false);
						}
					});
					break;

				default:
					break;
				}
			}
		};
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the proxy-sign screen and the scanner use request code 1, so a RESULT_OK from
		// either is read as a "result" string in this shape.
		if (requestCode==1  && resultCode==RESULT_OK) {
			// 扫码结果形如 ...$...&key=workerId，取出其中的 workerId
			Bundle bundle = data.getExtras();
			String rs=bundle.getString("result");
	    	// Example: "a$x=1&k=42" splits on $ into ["a", "x=1&k=42"], then on & into ["x=1",
	    	// "k=42"], and the second pair on = into ["k", "42"], which gives workerId 42. Only
	    	// the second pair is used and its key is not checked. Any missing part leaves temp1
	    	// short and shows the invalid-code toast.
	    	String temp[]=rs.split("\\$");
	    	String params[]=temp.length>1?temp[1].split("\\&"):new String[0];
	    	String temp1[]=params.length>1?params[1].split("\\="):new String[0];
	    	if (temp1.length<2) {
	    		Toast.makeText(ActivityContentActivity.this, "无效的二维码", Toast.LENGTH_SHORT).show();
	    		return;
	    	}
	    	PostEnsureSign(temp1[1]);
		}
	}
	private void ShowSignDialog(final boolean temp)
	{
		// Reuses the two-button confirm layout. The "sure" slot becomes proxy sign-in and the
		// "cancel" slot becomes self sign-in, whose colour shows whether temp allows it.
		View layout=View.inflate(this, R.layout.dialog_sureornot, null);
		TextView tv_sure=(TextView) layout.findViewById(R.id.tv_sure);
		tv_sure.setText("代签");
		TextView tv_cancel=(TextView) layout.findViewById(R.id.tv_cancel);
		tv_cancel.setText("签到");
		if (temp) {
			tv_cancel.setBackgroundResource(R.color.red_pressed);
		}
		else
		{
			tv_cancel.setBackgroundResource(R.color.gray_pressed);
		}
		
		final Dialog feedbackDialog=new Dialog(ActivityContentActivity.this, R.style.MyDialog);
		feedbackDialog.setContentView(layout);
		feedbackDialog.show();
		tv_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Proxy sign-in is offered whatever temp is; its reply also goes through
				// onActivityResult.
				startActivityForResult(new Intent(ActivityContentActivity.this,ProxySignActivity.class).putExtra("activityId", "" + parser.getActivity().getId()), 1);
	    		feedbackDialog.dismiss();
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Self sign-in opens the scanner only when temp is true; otherwise the user is
				// told the request is already pending.
				if (temp) {
					startActivityForResult(new Intent(ActivityContentActivity.this,CaptureActivity.class), 1);
				}else
				{
					Toast.makeText(ActivityContentActivity.this, "您已经申请了签到，请等待确认+.+", Toast.LENGTH_SHORT).show();
				}
				feedbackDialog.dismiss();
			}
		});
	}
	
	/**
	 * Sends the scanned workerId with the user-activity id and the logged-in user id.
	 * FeedbackListener.onResponseFinally or the error listener closes the busy dialog.
	 */
	private void PostEnsureSign(String workerId)
	{	
		busyDialog.show();
		ActivitySettingNetRequest.ApplySignIn(parser.getUserActivity().getId(),workerId, Service.getInstance().getCurrentLoginUserId(), false, new FeedbackListener(ActivityContentActivity.this),new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				volleyError.printStackTrace();
				busyDialog.dismiss();
				Toast.makeText(ActivityContentActivity.this, "签到失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Signs the user up for the activity; on success the button takes the signed-up look.
	 */
	private void SignUp()
	{
		busyDialog.show();
		// The ids go into the query string, so the parameter map stays empty. onResponseFinally
		// closes the busy dialog after success or failure, and the error listener closes it on
		// network errors.
		NetUtil.doGetRequest(Config.ACTIVITY_SERVER + "/webapp/signUp.html?activityId=" + parser.getActivity().getId()
				+ "&userId=" + Service.getInstance().getCurrentLoginUserId(), new HashMap<String, String>(), true,
				new ImuResponse<SuperParser>(this) {
					@Override
					public void onImuResponseSuccess(SuperParser response) {
						bt_justdoit.setText("已报名");
						bt_justdoit.setClickable(false);
						bt_justdoit.setBackgroundResource(R.drawable.gray_btn_background);
					}

					@Override
					public void onImuResponseFail(SuperParser response) {
						Toast.makeText(ActivityContentActivity.this, response.getInfo(), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponseFinally() {
						busyDialog.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						busyDialog.dismiss();
						Toast.makeText(ActivityContentActivity.this, "报名失败", Toast.LENGTH_SHORT).show();
					}
				}, SuperParser.class);
	}
	/**
	 * Handles the sign-in reply. Success is split by whether the info text contains the wait
	 * marker, giving what 1 or 2; the handler ignores 2, so such a reply only closes the dialog.
	 */
	class FeedbackListener extends ImuResponse<SuperParser> {

		public FeedbackListener(Context context) {
			super(context);
		}

		@Override
		public void onImuResponseSuccess(SuperParser response) 
		{
			Message msg=new Message();
			if (response.getInfo().contains("请等待")) 
			{
				msg.what=1;
			}else
			{
				msg.what=2;
			}
			handler.sendMessage(msg);
		}

		@Override
		public void onResponseFinally() {
			busyDialog.dismiss();
		}

		@Override
		public void onImuResponseFail(SuperParser response) {
			Toast.makeText(ActivityContentActivity.this, response.getInfo(), Toast.LENGTH_SHORT).show();
		}
	}
	private void InitBusyDialog()
	{
		View layout=View.inflate(this, R.layout.dialog_busy, null);
		// The close icon is hidden and the dialog is not cancelable, so the user cannot dismiss it
		// while a request runs; only the request callbacks close it.
		ImageView iv_close=(ImageView) layout.findViewById(R.id.iv1);
		iv_close.setVisibility(View.GONE);
		ProgressBar pb=(ProgressBar)layout.findViewById(R.id.pb_busy);
		pb.setVisibility(View.VISIBLE);
		busyDialog=new Dialog(ActivityContentActivity.this, R.style.MyDialog);
		busyDialog.setContentView(layout);
		busyDialog.setCancelable(false);
	}
}
