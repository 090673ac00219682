/*
 * Shows the members of one course as a paged list and lets the user open a member's profile or
 * send a friend request. onCreate reads the course id from the intent and requests the first page.
 * ClassmateListener receives each page, advances pageNo, sets loadEndFlag when the page is short,
 * and hands the rows to the handler, which appends them to classmateList on the main thread.
 * Pulling up at the bottom calls getData again until loadEndFlag is set. The adapter draws rows
 * from classmateList and asks FriendsHelp for each friend state, showing either a status label or
 * an add button that opens the request dialog.
 */
package com.renvitro.app.core.timeTable;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.activity.setting.OtherPersonalData_OthersShow;
import com.renvitro.app.core.androidpn.model.Friendship;
import com.renvitro.app.core.androidpn.utils.FriendsHelp;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.im.common.ImNet;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.parser.SuperParser;
import com.renvitro.app.core.timeTable.net.TimeTableNetRequest;
import com.renvitro.app.core.timeTable.parser.ClassmateListParser;
import com.renvitro.app.core.timeTable.parser.ClassmateListParser.Classmate;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.renvitro.app.core.view.WipeUpOrDownToRefreshListView;
import com.renvitro.app.core.view.WipeUpOrDownToRefreshListView.Mode;
import com.renvitro.app.core.view.WipeUpOrDownToRefreshListView.OnLoadingListener;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.renvitro.app.scut.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClassMateActivity extends ReturnActivity implements OnClickListener {

	private ImageView backBtn;
	private WipeUpOrDownToRefreshListView listView;
	/**
	 * Shared by the handler, the adapter and the click listeners; rows are only ever appended, so
	 * a row's position is its index here.
	 */
	private List<Classmate> classmateList = new ArrayList<Classmate>();
	private ClassMatesListAdapter classMatesListAdapter;
	private String courseId;

	public static final String COURSE_ID = "courseId";

	/**
	 * Next page to request; starts at 1 and advances only after a successful page, so a failed
	 * request asks for the same page again.
	 */
	private int pageNo = 1;
	private int pageSize = 15;

	/**
	 * Set once a short page arrives; after that, pulling up only ends the loading indicator and
	 * shows a toast.
	 */
	private boolean loadEndFlag = false;

	public static final int LOAD_COMPLETED = 1;

	/**
	 * Created with the activity on the main thread, so list updates sent from the network
	 * listeners run there. Message 0 adds its page of classmates and refreshes the adapter, and
	 * LOAD_COMPLETED ends the list's loading indicator.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				classmateList.addAll((List<Classmate>) msg.obj);
				classMatesListAdapter.notifyDataSetChanged();
				break;
			case 1:
				if (listView != null) {
					listView.loadCompleted();
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNoActionBar();
		setContentView(R.layout.time_table_show_classmates);
		SetActionbarColor.setColor(this);

		courseId = getIntent().getStringExtra(COURSE_ID);

		// Requested before initView builds the adapter; this works because results reach
		// classmateList and the adapter only through handler messages, which the main thread
		// handles after onCreate returns.
		getData();

		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		((TextView) findViewById(R.id.view_pager_title)).setText("参与同学");
		backBtn = (ImageView) findViewById(R.id.time_table_actionbar_back);
		listView = (WipeUpOrDownToRefreshListView) findViewById(R.id.time_table_show_classmates_list);
		// Only the pull-up gesture is used, so onLoadNew stays empty and all paging goes through
		// onLoadMore.
		listView.setRefreshMode(Mode.Up_Only);
		classMatesListAdapter = new ClassMatesListAdapter();
		listView.setAdapter(classMatesListAdapter);

		listView.setOnLoadingListener(new OnLoadingListener() {
			@Override
			public void onLoadNew() {
			}

			@Override
			public void onLoadMore() {
				// 加载更多时,页面到底了不加载数据
				if (loadEndFlag) {
					// The indicator has to be ended here, because no request is sent that would
					// end it.
					listView.loadCompleted();
					Toast.makeText(getApplicationContext(), "到底了!", Toast.LENGTH_SHORT).show();
				} else {
					getData();
				}
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
				// getItemId returns the position, so the id indexes classmateList directly; -1
				// marks a row without a data item and is ignored.
				if (id != -1) {
					int position = (int) id;
					Intent otherShow = new Intent();
					otherShow.setClass(getApplicationContext(), OtherPersonalData_OthersShow.class);
					otherShow.putExtra("userId", (classmateList.get(position).id) + "");
					startActivity(otherShow);
				}
			}

		});

		backBtn.setOnClickListener(this);
	}

	/**
	 * 请求函数
	 */
	private void getData() {
		// Paired with outBusy in ClassmateListener.onResponseFinally or in the error listener
		// below, depending on how the request ends.
		inBusy();
		TimeTableNetRequest.getClassmates(courseId, pageNo, pageSize, false, new ClassmateListener(this), new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				// On a network error the loading indicator closes just as on success, and pageNo
				// is unchanged, so the next pull retries this page.
				handler.obtainMessage(LOAD_COMPLETED).sendToTarget();
				outBusy();
			}

		});
	}

	/**
	 * 显示加好友弹窗
	 * 
	 * @param classmate
	 */
	private void showAddDialog(final Classmate classmate) {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		Window window = dialog.getWindow();
		LayoutParams params = window.getAttributes();
		// Dims the activity behind the dialog to 30 percent.
		params.dimAmount = 0.3f;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.time_table_add_friend_dialog, null);
		final EditText content = (EditText) view.findViewById(R.id.time_table_content);
		// Fills in the request message with the current user's real name; the user can edit it
		// before confirming.
		content.setText("我是" + Service.getInstance().trueName);
		Button cancel = (Button) view.findViewById(R.id.time_table_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button confirm = (Button) view.findViewById(R.id.time_table_confirm);
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes right after the request is sent, without waiting for the
				// result; AddFriendListener or the error toast reports the outcome.
				ImNet.requestAddFriend(classmate.id + "", "1", content.getText() + "", content.getText() + "",
						false, new AddFriendListener(ClassMateActivity.this, classmate), new ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								Toast.makeText(getApplicationContext(), "发送请求失败,请重试！", Toast.LENGTH_LONG).show();
							}
						});
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * 请求添加好友
	 */
	private class AddFriendListener extends ImuResponse<SuperParser> {

		Classmate classmate;
		Context mContext;

		public AddFriendListener(Context context, Classmate classmate) {
			super(context);
			mContext = context;
			this.classmate = classmate;
		}

		@Override
		public void onImuResponseSuccess(SuperParser parser) {
			// 增加好友关系
			FriendsHelp.getInstance(mContext).add(
					new Friendship(Service.getInstance().getImId(), classmate.id, classmate.truename, classmate.nickname,
							2, 1, classmate.avatar, new Date()));
			Toast.makeText(mContext.getApplicationContext(), "请求已发送", Toast.LENGTH_SHORT).show();
			// Redrawing makes getView ask FriendsHelp for the friend state again, so the row can
			// show the new state instead of the add button.
			classMatesListAdapter.notifyDataSetChanged();

		}

		@Override
		public void onImuResponseFail(SuperParser parser) {
			// Shows the message the server returned in the parser.
			Toast.makeText(getApplicationContext(), parser.info, Toast.LENGTH_LONG).show();

		}

		@Override
		public void onResponseFinally() {

		}
	}

	/**
	 * 课程成员列表监听
	 */
	private class ClassmateListener extends ImuResponse<ClassmateListParser> {
		private Context mContext;

		public ClassmateListener(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		public void onImuResponseSuccess(ClassmateListParser parser) {
			// A failed parse or a missing list leaves pageNo and loadEndFlag unchanged, so the
			// next pull asks for the same page again.
			if (parser.isSucceed() && parser.userList != null) {
				pageNo++;
				// With pageSize 15 the test is size < 14: a page of 13 rows or fewer ends paging,
				// while 14 or 15 rows lets the next pull request another page.
				if (parser.userList.size() < (pageSize - 1)) {
					loadEndFlag = true;
				}
				// The rows go through the handler rather than being added here, so each change to
				// classmateList happens in the same message as notifyDataSetChanged.
				handler.obtainMessage(0, parser.userList).sendToTarget();
			}
		}

		@Override
		public void onImuResponseFail(ClassmateListParser parser) {
		}

		@Override
		public void onResponseFinally() {
			// Ends the loading indicator and the busy state opened by getData; getData's error
			// listener does the same for network errors.
			handler.obtainMessage(LOAD_COMPLETED).sendToTarget();
			outBusy();
		}
	}

	private class ViewHolder {
		public MyNetworkImageView head;
		public TextView name;
		public TextView academy;
		public TextView friendStatus;
		public ImageView addFriendBtn;
		public ImageView detailsBtn;
	}

	private class ClassMatesListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return classmateList.size();
		}

		@Override
		public Object getItem(int position) {
			return classmateList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, which the item click listener uses as an index into
			// classmateList.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a new row is inflated and its child views cached in a ViewHolder
			// tag, while a reused row takes its holder from the tag.
			if (convertView == null) {
				convertView = View.inflate(getApplication(), R.layout.time_table_class_mate_meta_data, null);
				viewHolder = new ViewHolder();
				viewHolder.head = (MyNetworkImageView) convertView.findViewById(R.id.time_table_class_mate_img);
				viewHolder.name = (TextView) convertView.findViewById(R.id.time_table_class_mate_name);
				viewHolder.academy = (TextView) convertView.findViewById(R.id.time_table_class_mate_academy);
				viewHolder.friendStatus = (TextView) convertView.findViewById(R.id.time_table_class_mate_friend_status);
				viewHolder.addFriendBtn = (ImageView) convertView.findViewById(R.id.time_table_class_mate_add);
				viewHolder.detailsBtn = (ImageView) convertView.findViewById(R.id.time_table_class_mate_details);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Shape and placeholder images are set on every bind; the avatar path from the server
			// goes through NetImg.addDomain before it is loaded.
			viewHolder.head.setShape(MyNetworkImageView.SHAPE_CIRCLE);
			viewHolder.head.setDefaultImageResId(R.drawable.im_avatar_default);
			viewHolder.head.setErrorImageResId(R.drawable.im_avatar_default);
			viewHolder.head.setImageUrl(NetImg.addDomain(classmateList.get(position).avatar), true);

			// 显示名字
			if (classmateList.get(position).nickname != null && !classmateList.get(position).nickname.equals("")) {
				// The nickname is shown when it is non-null and non-empty; otherwise the real name
				// is shown.
				viewHolder.name.setText(classmateList.get(position).nickname);
			} else {
				viewHolder.name.setText(classmateList.get(position).truename);
			}

			// 显示学院班级信息
			if ((classmateList.get(position).college) == null) {
				// College and class are joined with a dash, so college "A" and class "B" show
				// "A-B"; if one of them is null, the other is shown alone.
				viewHolder.academy.setText(classmateList.get(position).klass);
			} else if ((classmateList.get(position).klass) == null) {
				viewHolder.academy.setText(classmateList.get(position).college);
			} else {
				viewHolder.academy.setText(classmateList.get(position).college + "-" + classmateList.get(position).klass);
			}
			// 选择显示添加或者请求
			viewHolder.friendStatus.setVisibility(View.VISIBLE);
			// Both views are reset on every bind because a recycled row may still show the state
			// of a previous classmate.
			viewHolder.addFriendBtn.setVisibility(View.GONE);
			// Statuses 1, 2 and 3 each show a fixed label; any other value hides the label and
			// shows the add button, whose listener carries this row's classmate.
			switch (FriendsHelp.getInstance(ClassMateActivity.this).getFriendStatus(classmateList.get(position).id)) {
			case 1:
				viewHolder.friendStatus.setText("已添加");
				break;
			case 2:
				viewHolder.friendStatus.setText("已请求");
				break;
			case 3:
				viewHolder.friendStatus.setText("等待验证");
				break;
			default:
				viewHolder.friendStatus.setVisibility(View.GONE);
				viewHolder.addFriendBtn.setVisibility(View.VISIBLE);
				viewHolder.addFriendBtn.setOnClickListener(new showDialogListener(classmateList.get(position)));
			}

			// Each bind attaches a new listener holding this row's user id, so a recycled row
			// never opens the previous classmate's profile.
			viewHolder.detailsBtn.setOnClickListener(new DetailsListener(classmateList.get(position).id));
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_table_actionbar_back:
			finish();
			break;
		}
	}

	/**
	 * 显示添加好友弹窗监听
	 */
	private class showDialogListener implements OnClickListener {

		private Classmate classmate;

		private showDialogListener(Classmate classmate) {
			this.classmate = classmate;
		}

		@Override
		public void onClick(View v) {
			// Uses the classmate captured when the row was bound rather than a position.
			showAddDialog(classmate);
		}

	}

	/**
	 * 显示详细信息监听
	 */
	private class DetailsListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ClassMateActivity.this, OtherPersonalData_OthersShow.class);
			// The profile screen gets the id as a string under the userId extra, the same as on
			// the item click path.
			intent.putExtra("userId", userId + "");
			startActivity(intent);
		}

		private long userId;

		private DetailsListener(long userId) {
			this.userId = userId;
		}

	}

}
