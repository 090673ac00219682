/*
 * Lists the attendees of the activity whose id arrives in the "activityId" extra, ten per page.
 * Pull-down reloads from page 1 and pull-up appends the next page. A row in state 1 gets a button
 * that remembers its position and opens the QR scanner. The scan result is parsed for a worker id
 * and sent, together with that row's user-activity id, as a proxy sign-in request while a
 * non-cancelable busy dialog is shown. FeedbackListener turns the server's reply into a handler
 * message, which shows a toast and, on success, closes the screen.
 */
package com.renvitro.app.core.activity.myactivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.activity.setting.com.zxing.activity.CaptureActivity;
import com.renvitro.app.core.asynctask.RefreshComplete;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.net.ActivitySettingNetRequest;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.parser.ProxySignParser;
import com.renvitro.app.core.parser.SignContentParser;
import com.renvitro.app.core.parser.SuperParser;
import com.renvitro.app.core.utils.EmptyViewUtil;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/***
 * 代理人列表需要二维码扫描签到的
 *
 */
public class ProxySignActivity extends ReturnActivity{
    
	private PullToRefreshListView lv_proxy;
	private List<SignContentParser> parserList;
	private MyAdapter myAdapter;
	/**
	 * 1-based page number: reset to 1 by onResume and pull-down, raised by one on each pull-up
	 * that fetches.
	 */
	private int currentPage = 1;
	private final int PAGE_MSG_SIZE = 10;
	/**
	 * Row count of the last received page. A full page of 10 means more may follow; e.g. 7 rows
	 * means pull-up only shows "nothing more".
	 */
	private int currentPageSize;
	private static final boolean PULL_DOWN = true;
	/**
	 * Set by a row button just before the scanner starts and read in onActivityResult to choose
	 * the row. Being static, it is one value shared by all instances of this activity.
	 */
	private static int pointPosition = 0;
	Handler handler = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_proxysign);
		SetActionbarColor.setColor(ProxySignActivity.this);
		this.setTitle("会议人员列表");
		lv_proxy = (PullToRefreshListView) findViewById(R.id.lv_proxy);
		lv_proxy.setMode(Mode.BOTH);
		parserList	= new ArrayList<SignContentParser>();
		myAdapter = new MyAdapter();
		lv_proxy.setAdapter(myAdapter);
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Code 1 means the reply said to wait, i.e. the request was accepted. The screen
				// closes after the toast.
				case 1:
					busyDialog.dismiss();
					Toast.makeText(ProxySignActivity.this, "申请代签成功", Toast.LENGTH_SHORT).show();
					finish();
					break;
				// Code 2 covers any other successful reply: the dialog closes and the list stays
				// open.
				case 2:
					busyDialog.dismiss();
					Toast.makeText(ProxySignActivity.this, "申请代签失败", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		setListener();
		// The dialog exists before any scan can finish, so PostEnsureSign always finds it set.
		InitBusyDialog();
	}
	
	@Override
	protected void onResume() {
		// This reloads from the first page as a pull-down, which clears the list first.
		currentPage = 1;
		getData(PULL_DOWN, currentPage, PAGE_MSG_SIZE);
		super.onResume();
	}
	/** brief:拿数据*/
	private void getData(final boolean pull_down,final int page,final int size) {
		// The loading placeholder is added for every request, including page appends.
		EmptyViewUtil.addEmptyView(ProxySignActivity.this, lv_proxy, R.id.loading, "正在加载中...", null);
		EmptyViewUtil.setIVNULL(lv_proxy, R.id.loading);
				ActivitySettingNetRequest.ProxyList(getIntent().getStringExtra("activityId"), page, size, true, 
						new Response.Listener<ProxySignParser>() {
					@Override
					public void onResponse(ProxySignParser response) {
						// A null response leaves parserList unchanged and shows the "no
						// information" placeholder.
						if(response == null){
							EmptyViewUtil.changeEmptyView(lv_proxy, R.id.empty_data, "暂时没有信息!", null);
							lv_proxy.onRefreshComplete();
							return;
						}else {
							EmptyViewUtil.removeEmptyView(lv_proxy);
						}
						currentPageSize	= response.getUserList().size();
						// A reload clears before appending, so it replaces the rows; an append
						// keeps them. E.g. page 2 with 10 rows grows the list from 10 to 20.
						if (pull_down) { // 下拉刷新
							parserList.clear();
						}
						parserList.addAll(response.getUserList());
						currentPageSize	= response.getUserList().size();
						myAdapter.notifyDataSetChanged();
						lv_proxy.onRefreshComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						lv_proxy.onRefreshComplete();
						EmptyViewUtil.changeEmptyView(lv_proxy, R.id.load_retry, "轻触屏幕重新加载", new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Retry repeats the same page and mode, captured as finals.
								getData(pull_down,page,size);
							}
						});
					}
				});
	}

	private void setListener(){
		registerForContextMenu(lv_proxy.getRefreshableView());
		lv_proxy.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				lv_proxy.requestFocus();
				return false;
			}
		});
		lv_proxy.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {
				currentPage = 1;
				getData(PULL_DOWN, currentPage, PAGE_MSG_SIZE);
				System.gc();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The next page is requested only when the last page came back full.
				if(currentPageSize < PAGE_MSG_SIZE) {
					new RefreshComplete(ProxySignActivity.this,"没有更多可显示内容",lv_proxy).execute();
				}else {
					currentPage = currentPage+1;
					// 10 here is the same value as PAGE_MSG_SIZE.
					getData(!PULL_DOWN, currentPage, 10);
				}
				System.gc();
				
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one the row button passes to startActivityForResult, and -1 is
		// Activity.RESULT_OK.
		if(requestCode==1&&resultCode==-1){
			// The scan result is split on '$', then the second part on '&', then the second pair
			// on '='. For "a$k=1&w=42" the value is "42". A shorter string is ignored.
			String [] temp = data.getExtras().getString("result").split("\\$");
			if (temp.length < 2) { return; }
			String[] params = temp[1].split("\\&");
			if (params.length < 2 || params[1].split("\\=").length < 2) { return; }
			// The user-activity id comes from the row saved in pointPosition before the scan.
			PostEnsureSign(params[1].split("\\=")[1],parserList.get(pointPosition).getUserActivityId().getId());
		}
	}

	private void PostEnsureSign(String workerId,long id){
		// Not cancelable, so it stays until the handler or the error listener below dismisses it.
		busyDialog.show();
		ActivitySettingNetRequest.ApplySignIn(id, workerId, Service.getInstance().getCurrentLoginUserId(), false, 
				new FeedbackListener(ProxySignActivity.this), new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							volleyError.printStackTrace();
							Toast.makeText(ProxySignActivity.this, "签到失败", Toast.LENGTH_SHORT).show();
							busyDialog.dismiss();
						}
				});
	}
	/**
	 * Only onImuResponseSuccess posts to the handler; the other two callbacks do nothing.
	 */
	class FeedbackListener extends ImuResponse<SuperParser>{

		public FeedbackListener(Context context) {
			super(context);
		}

		@Override
		public void onImuResponseSuccess(SuperParser superParser) {
			Message msg = new Message();
			// The reply's info text decides the outcome: text containing "请等待" ("please wait")
			// gives code 1, anything else code 2.
			if (superParser.getInfo().contains("请等待")) {
				msg.what = 1;
			}else {
				msg.what = 2;
			}
			handler.sendMessage(msg);
		}

		@Override
		public void onImuResponseFail(SuperParser superParser) {

		}

		@Override
		public void onResponseFinally() {

		}
	}
	/** brief:显示等待Dialog*/
  	Dialog busyDialog;
	private void InitBusyDialog() {
		View busyView = View.inflate(ProxySignActivity.this, R.layout.dialog_busy, null);
		ImageView iv = (ImageView) busyView.findViewById(R.id.iv1);
		// The busy dialog shows only the progress bar, with the iv1 image hidden.
		iv.setVisibility(View.GONE);
		ProgressBar pb = (ProgressBar) busyView.findViewById(R.id.pb_busy);
		pb.setVisibility(View.VISIBLE);
		busyDialog = new Dialog(ProxySignActivity.this, R.style.MyDialog);
		busyDialog.setContentView(busyView);
		busyDialog.setCancelable(false);
	}
	private class MyAdapter extends BaseAdapter{

		@Override
		public long getItemId(int nPosition) {
			return nPosition;
		}

		@Override
		public int getCount() {
			return parserList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder; 
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(ProxySignActivity.this, R.layout.item_proxysign, null);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tv_avatar = (TextView) convertView.findViewById(R.id.tv_avatar);
				viewHolder.bt_sign = (Button) convertView.findViewById(R.id.bt_sign);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_name.setText(parserList.get(position).getUserName()+" "+parserList.get(position).getSchool());
			// State 1 can be proxy-signed, 4 is already proxy-signed and any other value is shown
			// as signed in. setOnClickListener makes the button clickable again, undoing an
			// earlier setClickable(false) on a recycled row.
			if(parserList.get(position).getUserActivityId().getState() == 1){
				viewHolder.bt_sign.setBackgroundResource(R.drawable.blue_btn_background);
				viewHolder.bt_sign.setText("可代签");
 
					viewHolder.bt_sign.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Saved before leaving for the scanner, because onActivityResult has
							// no other way to know which row was tapped.
							pointPosition = position;
							startActivityForResult(new Intent(ProxySignActivity.this, CaptureActivity.class), 1);
						}
					});
			} else if(parserList.get(position).getUserActivityId().getState() == 4){
				viewHolder.bt_sign.setBackgroundResource(R.drawable.gray_btn_background);
				viewHolder.bt_sign.setClickable(false);
				viewHolder.bt_sign.setText("已代签");
			}else{
				viewHolder.bt_sign.setBackgroundResource(R.drawable.red_btn_background);
				viewHolder.bt_sign.setClickable(false);
				viewHolder.bt_sign.setText("已签到");
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's views so recycled rows skip findViewById.
	 */
	private class ViewHolder{
		TextView tv_name;
		TextView tv_avatar;
		Button bt_sign;
	}
}
