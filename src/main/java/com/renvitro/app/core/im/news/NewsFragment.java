/*
 * Lists recent conversations from NewsDB with an unread count per row and sends their total to
 * ImuMainActivity when that activity hosts the fragment. onResume registers a receiver for
 * NOTIFY_MSG_CHANGED_ACTION and refreshes; onPause unregisters it, so changes made while paused
 * are caught up by the next onResume. refresh fills newsList and countList in step, and
 * NewsAdapter reads both by the same index, so they must change together.
 */
package com.renvitro.app.core.im.news;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvitro.app.core.activity.ImuMainActivity;
import com.renvitro.app.core.activity.mateGroups.MyMsgs;
import com.renvitro.app.core.androidpn.model.Friendship;
import com.renvitro.app.core.androidpn.model.Group;
import com.renvitro.app.core.androidpn.model.Msg;
import com.renvitro.app.core.androidpn.utils.FriendsHelp;
import com.renvitro.app.core.androidpn.utils.GroupsHelp;
import com.renvitro.app.core.androidpn.utils.TimeUtil;
import com.renvitro.app.core.data.Constants;
import com.renvitro.app.core.im.chat.ChatActivity;
import com.renvitro.app.core.im.common.MsgManager;
import com.renvitro.app.core.im.contact.addFriend.AddFriendActivity;
import com.renvitro.app.core.im.db.MessagesDB;
import com.renvitro.app.core.im.db.NewsDB;
import com.renvitro.app.core.im.serviceAccounts.ServiceContentsActivity;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.renvitro.app.scut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息页：最近会话（单聊、群聊、服务号、好友请求、圈子消息），显示未读数，
 * 并把未读总数显示在主页的消息标签上
 */
public class NewsFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Rows per NewsDB page; a shorter page ends the loop in refresh.
	 */
	private static final int PAGE_SIZE = 30;

	private Context mContext;
	private ListView listView;
	private NewsAdapter adapter;
	private List<Msg> newsList = new ArrayList<Msg>();
	private List<Integer> countList = new ArrayList<Integer>();
	private BroadcastReceiver msgUpdateReceiver;

	public NewsFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.im_news, container, false);
		listView = (ListView) rootView.findViewById(R.id.im_news_lv);
		adapter = new NewsAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The null check keeps a repeated onResume from registering a second receiver, since
		// onPause clears the field after unregistering.
		if (msgUpdateReceiver == null) {
			msgUpdateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					refresh();
				}
			};
			mContext.registerReceiver(msgUpdateReceiver, new IntentFilter(Constants.NOTIFY_MSG_CHANGED_ACTION));
		}
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (msgUpdateReceiver != null) {
			mContext.unregisterReceiver(msgUpdateReceiver);
			msgUpdateReceiver = null;
		}
	}

	/**
	 * 从最近消息库重新读取会话和未读数，并更新标签上的未读总数
	 */
	public void refresh() {
		newsList.clear();
		countList.clear();
		List<Msg> page;
		int pageIndex = 0;
		do {
			page = NewsDB.getInstance(mContext).getAll(pageIndex++);
			newsList.addAll(page);
		} while (page.size() == PAGE_SIZE);
		int total = 0;
		for (Msg msg : newsList) {
			int count = getCountNoReaded(msg);
			countList.add(count);
			total += count;
		}
		// Called only after both lists are rebuilt, so every row has its count when getView runs.
		adapter.notifyDataSetChanged();
		// getActivity is null once the fragment is detached, so instanceof fails and the tab
		// update is skipped.
		if (getActivity() instanceof ImuMainActivity) {
			((ImuMainActivity) getActivity()).showMsg(total);
		}
	}

	/**
	 * 会话未读数：聊天和服务号按消息条数计，好友请求和圈子消息按一条计
	 */
	private int getCountNoReaded(Msg msg) {
		if (msg.isReaded()) {
			return 0;
		}
		switch (msg.getMessageType()) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 7:
				int count = MessagesDB.getInstance(mContext, msg).getCountNoReadedByID(MsgManager.getInstance().getTargetId(msg));
				// An unread conversation counts at least 1 even when MessagesDB finds no unread
				// rows for its target, so its dot still shows.
				return Math.max(count, 1);
			default:
				// Types 5 and 6, and any other type, count 1 however many items lie behind them.
				return 1;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Msg msg = newsList.get(position);
		long targetId = MsgManager.getInstance().getTargetId(msg);
		Intent intent;
		switch (msg.getMessageType()) {
			case 1:
			case 7:
				intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra(ChatActivity.FRIEND_ID, targetId);
				intent.putExtra(ChatActivity.CHAT_TYPE, msg.getMessageType());
				intent.putExtra(ChatActivity.FRIEND_NAME, getTitle(msg));
				break;
			case 2:
			case 3:
			case 4:
				intent = new Intent(mContext, ServiceContentsActivity.class);
				// ServiceContentsActivity receives plain string keys, and its name comes from the
				// friend name for the target id rather than from getTitle.
				intent.putExtra("friendId", targetId);
				intent.putExtra("chatType", msg.getMessageType());
				intent.putExtra("friendName", FriendsHelp.getInstance(mContext).getNameById(targetId));
				break;
			case 5:
				// Marks every type-5 entry read before opening AddFriendActivity; the lower count
				// shows once refresh runs again, for example in onResume.
				NewsDB.getInstance(mContext).setAllReaded(5);
				intent = new Intent(mContext, AddFriendActivity.class);
				break;
			case 6:
				NewsDB.getInstance(mContext).setAllReaded(6);
				intent = new Intent(mContext, MyMsgs.class);
				break;
			default:
				// Unknown types open nothing.
				return;
		}
		startActivity(intent);
	}

	private String getTitle(Msg msg) {
		// Group rows use the group's name and fall back to the sender name when GroupsHelp has no
		// such group; other rows fall back the same way when MsgManager gives null or "".
		if (msg.getMessageType() == 7) {
			Group group = GroupsHelp.getInstance(mContext).getGroup(msg.getGroupId());
			return group != null ? group.getGroupName() : msg.getFromName();
		}
		String title = MsgManager.getInstance().getTitle(mContext, msg);
		return title == null || title.equals("") ? msg.getFromName() : title;
	}

	class NewsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return newsList.size();
		}

		@Override
		public Object getItem(int i) {
			return newsList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// Views are reused through ViewHolder, and every field is set on each bind, so nothing
			// from a previous row remains.
			Msg msg = newsList.get(i);
			ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();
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
			String avatar = null;
			// Group rows take the group picture and group placeholder; other rows take the avatar
			// of the friendship for the target id. The avatar stays null when neither is found.
			if (msg.getMessageType() == 7) {
				viewHolder.head.setDefaultImageResId(R.drawable.im_group_avatar_default);
				viewHolder.head.setErrorImageResId(R.drawable.im_group_avatar_default);
				Group group = GroupsHelp.getInstance(mContext).getGroup(msg.getGroupId());
				if (group != null) {
					avatar = group.getGroupPic();
				}
			} else {
				viewHolder.head.setDefaultImageResId(R.drawable.im_avatar_default);
				viewHolder.head.setErrorImageResId(R.drawable.im_avatar_default);
				Friendship friendship = FriendsHelp.getInstance(mContext).getFriendship(MsgManager.getInstance().getTargetId(msg));
				if (friendship != null) {
					avatar = friendship.getAvatar();
				}
			}
			viewHolder.head.setImageUrl(NetImg.addDomain(avatar), true);

			viewHolder.title.setText(getTitle(msg));
			viewHolder.content.setVisibility(View.VISIBLE);
			// Types 5 and 6 show the message title instead of its content.
			viewHolder.content.setText(msg.getMessageType() == 5 || msg.getMessageType() == 6 ? msg.getTitle() : msg.getContent());
			viewHolder.time.setVisibility(View.VISIBLE);
			viewHolder.time.setText(TimeUtil.getDescriptionTime(msg.getGmtCreated()));

			int count = countList.get(i);
			// Dot and number hide together at zero; counts of 100 or more, for example 150, show
			// as "99+".
			viewHolder.dot.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			viewHolder.noReadedCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			viewHolder.noReadedCount.setText(count < 100 ? String.valueOf(count) : "99+");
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
}
