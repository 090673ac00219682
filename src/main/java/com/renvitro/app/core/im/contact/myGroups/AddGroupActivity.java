/*
 * Shows the user's groups in a list, with a header row that opens group creation, a search button
 * that opens a results screen, and a tap on a group that opens its chat. Groups are read from the
 * local store through GroupsHelp in initData, on create and again on every resume. Once per
 * creation the server list is fetched; its success callback replaces the local store, reloads the
 * shared groupList and posts message 0 to the handler, which refreshes the adapter. The same
 * callback also saves a message setting for each group from its voice flag.
 */
package com.renvitro.app.core.im.contact.myGroups;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.androidpn.model.Group;
import com.renvitro.app.core.androidpn.model.Groups;
import com.renvitro.app.core.androidpn.model.MsgSetting;
import com.renvitro.app.core.androidpn.utils.GroupsHelp;
import com.renvitro.app.core.androidpn.utils.MsgSettingHelp;
import com.renvitro.app.core.data.Constants;
import com.renvitro.app.core.im.chat.ChatActivity;
import com.renvitro.app.core.im.common.ImNet;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.utils.BitmapUtils;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.utils.setting.CircleBitmap;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.scut.R;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddGroupActivity extends ReturnActivity implements View.OnClickListener, AdapterView.OnItemClickListener{  
	private EditText searchContent;
	private ImageView searchButton;
	private ListView listView;
	private RelativeLayout createGroupItem;

	public AddGroupAdapter adapter;
	/**
	 * Backing list for AddGroupAdapter and onItemClick; it is created once and afterwards cleared
	 * and refilled in place, so the adapter keeps reading the same instance.
	 */
	private List<Group> groupList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_add_group);
		SetActionbarColor.setColor(this);
		// initData runs before initView so groupList exists when the adapter first asks for its
		// count; adapter is still null here, so no refresh is sent.
		initData();
		initView();
		syncNet();
	}
	
	protected void onResume() {
		super.onResume();
		initData();
	};

	private void initView() {
		setTitle("群聊");
		searchButton = (ImageView) findViewById(R.id.im_group_search_btn);
		searchContent = (EditText) findViewById(R.id.im_group_search_edt);
		listView = (ListView) findViewById(R.id.im_addgroup_lv);
		
		// The header reuses the row layout, inflated without a parent; its own click listener
		// below handles taps on it.
		createGroupItem = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.im_common_item, null);
		createGroupItem.setBackgroundResource(R.drawable.im_item_background1);
		((MyNetworkImageView)createGroupItem.findViewById(R.id.im_common_head)).setImageResource(R.drawable.im_group_create);
		((EmojiconTextView)createGroupItem.findViewById(R.id.im_common_title)).setText("新建群聊");
		listView.addHeaderView(createGroupItem);
		
		adapter = new AddGroupAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		searchButton.setOnClickListener(this);
		createGroupItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(AddGroupActivity.this,CreateGroupActivity.class);
				startActivity(intent);
				
			}
		});
	}
	
	/**
	 * Reloads from local storage; because it also runs on every resume, groups added through
	 * GroupsHelp while another screen was open appear when returning here.
	 */
	private void initData() {
		if(groupList==null){
			groupList=new ArrayList<Group>();
		}
		groupList.clear();
		groupList.addAll(GroupsHelp.getInstance(this).getGroupList());
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	// 同步服务器数据
	private void syncNet() {
		// Errors are only printed, so the list keeps showing the locally stored groups.
		ImNet.myGroupList(false, new MyGroupListener(this), new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
	}
	
	class MyGroupListener extends ImuResponse<Groups> {
		Context mContext;
		MyGroupListener(Context context) {
			super(context);
			this.mContext=context;
		}
		@Override
		public void onImuResponseSuccess(Groups response) {
			if (response != null && response.getGroup() != null) {
				// The server response replaces the local store entirely, then groupList is
				// reloaded from the store rather than from the raw response, so the list shows
				// what the store returns.
				GroupsHelp.getInstance(mContext).delAll();
				GroupsHelp.getInstance(mContext).addGroupList(response.getGroup());
				synchronized (groupList) {
					groupList.clear();
					groupList.addAll(GroupsHelp.getInstance(mContext).getGroupList());
				}
				// The refresh is posted as message 0, which the handler below turns into
				// notifyDataSetChanged.
				handler.obtainMessage(0).sendToTarget();
				// 按各群的提醒设置保存消息设置
				for (Group group : response.getGroup()) {
					// Reads this group's setting with type 7, the same value passed as chatType
					// when a group chat is opened, and saves it back with voice, vibration and
					// notification all on when isVoice is 1 and all off for any other value.
					MsgSetting setting = MsgSettingHelp.getInstance(mContext).getSetting(group.getId(), 7);
					if (group.getIsVoice() == 1) {
						MsgSettingHelp.getInstance(mContext).add(setting.setVoice(true).setVibrate(true).setNotification(true));
					} else {
						MsgSettingHelp.getInstance(mContext).add(setting.setVoice(false).setVibrate(false).setNotification(false));
					}
				}
			}
		}
		@Override
		public void onImuResponseFail(Groups response) {
			
		}
		@Override
		public void onResponseFinally() {
			
		}
	}

	/**
	 * Only message 0 is acted on; other codes fall through to the default branch and do nothing.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_group_search_btn:
			Intent intent=new Intent(AddGroupActivity.this, SearchResaultActivity.class);
			// Blank or whitespace-only input shows a toast; otherwise the text is passed
			// untrimmed, so "  abc " is sent with its spaces.
			if(!searchContent.getText().toString().trim().equals("")){
				intent.putExtra(SearchResaultActivity.SEARCH_CONTENT, searchContent.getText().toString());
				startActivity(intent);
			} else {
				Toast.makeText(AddGroupActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	/**
	 * Rows are built straight from groupList, so the adapter reflects each clear and addAll once
	 * notifyDataSetChanged is called; item ids are just positions.
	 */
	public class AddGroupAdapter extends BaseAdapter {
		Context mContext;

		public AddGroupAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return groupList.size();
		}

		@Override
		public Object getItem(int i) {
			return groupList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			Group group = groupList.get(i);
			ViewHolder viewHolder = null;
			if (view == null) {
				viewHolder = new ViewHolder();
				// The holder caches the row's views; only head and title are filled below, the
				// other views keep what the layout gives them.
				view = LayoutInflater.from(mContext).inflate(R.layout.im_common_item, null);
				viewHolder.head = (MyNetworkImageView) view.findViewById(R.id.im_common_head);
				viewHolder.title = (TextView) view.findViewById(R.id.im_common_title);
				viewHolder.content = (TextView) view.findViewById(R.id.im_common_content);
				viewHolder.time = (TextView) view.findViewById(R.id.im_common_time);
				viewHolder.noReadedCount = (TextView) view.findViewById(R.id.im_common_count);
				viewHolder.dot = (FrameLayout) view.findViewById(R.id.im_common_dot);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			viewHolder.head.setShape(MyNetworkImageView.SHAPE_CIRCLE);
			viewHolder.head.setDefaultImageResId(R.drawable.im_group_avatar_default);
			viewHolder.head.setErrorImageResId(R.drawable.im_group_avatar_default);
			// The picture value goes through NetImg.addDomain before loading; the default group
			// avatar is shown both before loading and on failure.
			viewHolder.head.setImageUrl(NetImg.addDomain(group.getGroupPic()), true);
			viewHolder.title.setText(group.getGroupName());
			setBackground(view, i);
			
			return view;
		}

		final class ViewHolder {
			MyNetworkImageView head;
			TextView title;
			TextView content;
			TextView time;
			TextView noReadedCount;
			FrameLayout dot;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(AddGroupActivity.this, ChatActivity.class);
		// ListView positions count the header row, so with one header a tap at position 1 maps to
		// groupList index 0.
		intent.putExtra("friendId", groupList.get(position-listView.getHeaderViewsCount()).getId());
		intent.putExtra("chatType", 7);
		startActivity(intent);
	}

	/**
	 * Alternates row backgrounds by adapter position: index 0 gets background2, index 1
	 * background1, index 2 background2 again; the header uses background1.
	 */
	public void setBackground(View view,int i){
		if(i%2 == 0){
			view.setBackgroundResource(R.drawable.im_item_background2);
		}else{
			view.setBackgroundResource(R.drawable.im_item_background1);
		}
	}
	
	void testbitmap(){
		Bitmap emptyBitmap = BitmapUtils.drawable2Bitmap(getResources().getDrawable(R.drawable.im_avatar_default));
		Bitmap selectedBitmap = BitmapUtils.drawable2Bitmap(getResources().getDrawable(R.drawable.im_common_selected));
		Bitmap avatarBitmap = CircleBitmap.getSelectedBitmap(emptyBitmap,selectedBitmap,128, getResources().getColor(R.color.blue_pressed), 4);
		BitmapUtils.saveBitmap2file(avatarBitmap, new File(Constants.AVATAR_EXACTLY_SAVE_PATH+"/selected-sample.jpg"));
	}
}
