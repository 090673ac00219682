/*
 * Shows the members of one group chat as a grid of circular avatars with names, and opens a
 * member's profile when a cell is tapped. onCreate reads the group id from the intent, then
 * initView loads that group's members from GroupInfoHelp into memberList and binds the grid to the
 * inner adapter. The adapter and the click handler both index the same memberList field, so a grid
 * position maps directly to a list position.
 */
package com.renvitro.app.core.im.contact.myGroups;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.activity.setting.OtherPersonalData_OthersShow;
import com.renvitro.app.core.androidpn.model.GroupMember;
import com.renvitro.app.core.androidpn.utils.GroupInfoHelp;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.renvitro.app.scut.R;

import java.util.List;

/**
 * 群聊成员列表
 */
public class GroupMembersActivity extends ReturnActivity {
	/**
	 * Intent extra key under which the caller passes the group id as a long.
	 */
	public static final String GROUP_ID = "groupId";
	// 界面控件
	private GridView gridView;
	private GroupMembersAdapter adapter;
	// 成员列表
	List<GroupMember> memberList;
	// 群聊ID
	long groupId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_gridlayout);
		setTitle("群聊成员列表");
		// -1 is the default when the extra is absent and serves as the "no group" marker.
		groupId = getIntent().getLongExtra(GROUP_ID, -1);
		if (groupId == -1) {

			// finish() only schedules the close; execution continues, so initView below still runs
			// with groupId -1.
			this.finish();
		}
		initView();
	}

	private void initView() {
		// The member list is loaded once, here; getCount, getView and the click handler all read
		// this field afterwards.
		memberList = GroupInfoHelp.getInstance(this, groupId).getMemberList();
		gridView = (GridView) findViewById(R.id.im_gridview);
		adapter = new GroupMembersAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(GroupMembersActivity.this,
						OtherPersonalData_OthersShow.class);
				// The user id is concatenated with "" so it travels as a String extra, e.g. 42
				// becomes "42".
				i.putExtra("userId",memberList.get(position).getUserId()+"");

				startActivity(i);
			}
		});
	}

	public class GroupMembersAdapter extends BaseAdapter {
		Context mContext;

		public GroupMembersAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return memberList.size();
		}

		@Override
		public Object getItem(int position) {
			return memberList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id, so ids are not stable if the list order changes.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final GroupMember groupMember = memberList.get(position);
			ViewHolder holder;
			// Child views are inflated and looked up only for a fresh view; a recycled view gets
			// its holder back from the tag.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.im_common_grid_item, null);
				holder.head = (MyNetworkImageView) view
						.findViewById(R.id.im_commonItem_image);
				holder.name = (TextView) view
						.findViewById(R.id.im_commonItem_name);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// 头像
			holder.head.setShape(MyNetworkImageView.SHAPE_CIRCLE);
			// Placeholder and error images are both the default avatar, so a missing or failing
			// URL still shows an avatar.
			holder.head.setDefaultImageResId(R.drawable.im_avatar_default);
			holder.head.setErrorImageResId(R.drawable.im_avatar_default);
			// The stored avatar path is passed through NetImg.addDomain before it is loaded.
			holder.head.setImageUrl(
					NetImg.addDomain(groupMember.getAvatar()), true);
			// 昵称
			String name = groupMember.getName().replace(" ", "");
			// Every space is removed from the name before display, e.g. "Li Ming" shows as
			// "LiMing".
			holder.name.setText(name);
			return view;
		}

		final class ViewHolder {
			MyNetworkImageView head;
			TextView name;
		}

	}
}
