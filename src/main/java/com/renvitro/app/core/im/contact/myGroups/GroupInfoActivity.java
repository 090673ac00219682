/*
 * Shows and edits one chat group's details: its avatar, name, description, member preview, and the
 * mute and open-invite switches. It also handles join, quit, dismiss, set-admin, kick and
 * add-member actions. Cached data from GroupInfoHelp fills the screen first; then syncNet asks the
 * server, and QueryListener repaints everything and reruns authorization, which hides controls by
 * the current user's group role. Member actions open a picker with startActivityForResult, and
 * onActivityResult turns the returned selection into an ImNet call whose listener updates the
 * cached group, reloads userList and refreshes the avatar row. The userList field is the member
 * list shared by all these steps.
 */
package com.renvitro.app.core.im.contact.myGroups;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.other.GetPhotoActivity;
import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.activity.other.ReturnMenuItem;
import com.renvitro.app.core.activity.setting.OtherMyQRCode;
import com.renvitro.app.core.androidpn.model.Friendship;
import com.renvitro.app.core.androidpn.model.GroupInfo;
import com.renvitro.app.core.androidpn.model.GroupMember;
import com.renvitro.app.core.androidpn.model.MsgSetting;
import com.renvitro.app.core.androidpn.utils.FriendsHelp;
import com.renvitro.app.core.androidpn.utils.GroupInfoHelp;
import com.renvitro.app.core.androidpn.utils.GroupsHelp;
import com.renvitro.app.core.androidpn.utils.MsgSettingHelp;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.im.common.ISelect;
import com.renvitro.app.core.im.common.ImNet;
import com.renvitro.app.core.im.common.SelectContactActivity;
import com.renvitro.app.core.im.common.SelectMembersActivity;
import com.renvitro.app.core.im.db.MessagesDB;
import com.renvitro.app.core.im.db.NewsDB;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.parser.SuperParser;
import com.renvitro.app.core.types.Action;
import com.renvitro.app.core.utils.BitmapUtils;
import com.renvitro.app.core.utils.TaskManager;
import com.renvitro.app.core.utils.imuuploadimage.ImuUploadImage;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.utils.setting.CircleBitmap;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.renvitro.app.core.view.SwitchView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.scut.R;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupInfoActivity extends ReturnActivity implements View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * Request codes for startActivityForResult; onActivityResult checks SELECT_AVATAR first and
	 * routes the other three through the returned "selectedList".
	 */
	private static final int SET_ADMIN = 0;
	private static final int KICK_OFF = 1;
	private static final int ADD_MEMBER = 2;
	private static final int SELECT_AVATAR = 3;
	
	/**
	 * Notification setting for this group, loaded with type code 7; the mute switch reads and
	 * writes its voice, vibrate and notification flags together.
	 */
	MsgSetting setting;

	LinearLayout seeAllMemberBtn;
	LinearLayout twoCodeBtn;
	TextView memberCount;
	/**
	 * Four slots: up to three member avatars, with the next free slot turned into the add-member
	 * button by flushMemberAvatr.
	 */
	MyNetworkImageView memberAvatars[] = new MyNetworkImageView[4];
	MyNetworkImageView groupAvatar;
	LinearLayout changeAvatarBtn;
	ImageView avatarMore;
	TextView size;
	EditText name;
	TextView nickName;
	EditText desc;
	SwitchView keepSilentSwitch;
	LinearLayout keepSilentBg;
	SwitchView freeJoinSwitch;
	LinearLayout freeJoinBtn;
	Button adminBtn;
	Button kickBtn;
	Button quitBtn;
	Button dismissBtn;
	Button join;

	/**
	 * Group id parsed from strId; strId itself is what commitEdit sends to the server.
	 */
	long id;
	String strId;

	/**
	 * Member list used by the avatar row, authorization, the pickers and the response listeners;
	 * after each change it is rebuilt from groupInfoHelp or the server reply.
	 */
	List<GroupMember> userList;
	/**
	 * Server-side picture path of the group; it is shown through NetImg.addDomain and resent
	 * unchanged when no new picture was picked.
	 */
	String netGroupPic = "";
	/**
	 * Local file path of a newly picked avatar; while it is non-empty, commitEdit uploads it
	 * before sending the group info.
	 */
	String lacalGroupPic;
	int freeJoin = 2;//1:允许任何人拉人；2：只有群主群管
	GroupInfoHelp groupInfoHelp;

	private ReturnMenuItem menuItem;

	/**
	 * True while the name, description and avatar are editable; the menu item flips it.
	 */
	private boolean editting = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_group_info);

		// A missing or empty id closes the screen at once, while a non-numeric id makes parseLong
		// throw NumberFormatException.
		strId = getIntent().getStringExtra("friendId");
		if (strId == null || strId.equals("")) {
			finish();
			return;
		}
		id = Long.parseLong(strId);
		// initView fills the screen from the cache before syncNet runs, so cached data is on
		// screen while the server query is pending.
		initView();
		syncNet();
	}

	private void initView() {
		seeAllMemberBtn = (LinearLayout) findViewById(R.id.im_groupInfo_members_ll);
		memberCount = (TextView) findViewById(R.id.im_groupInfo_memberCount);
		memberAvatars[0] = (MyNetworkImageView) findViewById(R.id.im_groupInfo_memberAvatar1);
		memberAvatars[1] = (MyNetworkImageView) findViewById(R.id.im_groupInfo_memberAvatar2);
		memberAvatars[2] = (MyNetworkImageView) findViewById(R.id.im_groupInfo_memberAvatar3);
		memberAvatars[3] = (MyNetworkImageView) findViewById(R.id.im_groupInfo_memberAvatar4);
		groupAvatar = (MyNetworkImageView) findViewById(R.id.im_groupInfo_avatar);
		changeAvatarBtn = (LinearLayout) findViewById(R.id.im_groupInfo_changeAvatar_ll);
		avatarMore = (ImageView)findViewById(R.id.im_groupInfo_more);
		size = (TextView) findViewById(R.id.im_groupinfo_size);
		name = (EditText) findViewById(R.id.im_groupinfo_name);
		nickName = (TextView) findViewById(R.id.im_groupinfo_nickName);
		desc = (EditText) findViewById(R.id.im_groupinfo_desc);
		twoCodeBtn = (LinearLayout)findViewById(R.id.im_groupinfo_2code);
		keepSilentSwitch = (SwitchView) findViewById(R.id.im_groupInfo_keepSilent);
		keepSilentBg = (LinearLayout) findViewById(R.id.im_groupInfo_keepSilentBg_Ll);
		freeJoinSwitch = (SwitchView) findViewById(R.id.im_groupinfo_freeJoin);
		freeJoinBtn = (LinearLayout) findViewById(R.id.im_groupinfo_freeJoin_ll);
		adminBtn = (Button) findViewById(R.id.im_groupinfo_setAdmin);
		kickBtn = (Button) findViewById(R.id.im_groupinfo_kick);
		quitBtn = (Button) findViewById(R.id.im_groupinfo_quit);
		dismissBtn = (Button) findViewById(R.id.im_groupinfo_dismiss);
		join = (Button) findViewById(R.id.im_groupinfo_join);

		// The fields stay read-only until the menu item switches to edit mode.
		name.setEnabled(false);
		desc.setEnabled(false);
		changeAvatarBtn.setEnabled(false);
		avatarMore.setVisibility(View.GONE);

		// The first tap enables editing and relabels the item to "完成"; the second tap sends
		// everything through commitEdit and locks the fields again.
		menuItem = new ReturnMenuItem(GroupInfoActivity.this).setTitle("修改").show(1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editting) {
					// 编辑后提交资料并退出编辑状态
					commitEdit();
					changeAvatarBtn.setEnabled(false);
					name.setEnabled(false);
					desc.setEnabled(false);
					avatarMore.setVisibility(View.GONE);
					editting = false;
					menuItem.setTitle("修改");
				} else {

					// 显示编辑样式
					changeAvatarBtn.setEnabled(true);
					name.setEnabled(true);
					desc.setEnabled(true);
					avatarMore.setVisibility(View.VISIBLE);
					editting = true;
					menuItem.setTitle("完成");
				}
			}
		});

		addMenuItem(menuItem);

		name.setOnFocusChangeListener(this);
		desc.setOnFocusChangeListener(this);

		userList = new ArrayList<>();
		// Cached state for this group; the null checks below let a group with no local copy start
		// with default views until syncNet answers.
		groupInfoHelp = GroupInfoHelp.getInstance(GroupInfoActivity.this, id);

		if (groupInfoHelp != null) {
			if (groupInfoHelp.getGroup() != null) {
				netGroupPic = groupInfoHelp.getGroup().getGroupPic();
				groupAvatar.setShape(MyNetworkImageView.SHAPE_CIRCLE);
				groupAvatar.setDefaultImageResId(R.drawable.im_avatar_default);
				groupAvatar.setErrorImageResId(R.drawable.im_avatar_default);
				groupAvatar.setImageUrl(NetImg.addDomain(netGroupPic), true);

				setTitle(groupInfoHelp.getGroup().getGroupName());
				name.setText(groupInfoHelp.getGroup().getGroupName());
				size.setText("" + groupInfoHelp.getGroup().getGroupAmount());
				desc.setText(groupInfoHelp.getGroup().getGroupDesc());

				freeJoin = groupInfoHelp.getGroup().getFreeJoin();
				if (freeJoin == 1) {
					freeJoinSwitch.setChecked(true);
				} else {
					freeJoinSwitch.setChecked(false);
				}

				// An isVoice of 1 means sound is on, so the mute switch is shown off; any other
				// value shows it on.
				if (groupInfoHelp.getGroup().getIsVoice() == 1) {
					keepSilentSwitch.setChecked(false);
				} else {
					keepSilentSwitch.setChecked(true);
				}
			}
			// authorization and the avatar row need the member list, so without a cached list the
			// buttons keep their layout visibility until the server replies.
			if (groupInfoHelp.getMemberList() != null) {
				userList.addAll(groupInfoHelp.getMemberList());

				authorization();//检查权限，否者控件不可视化
				flushMemberAvatr();//刷新群成员头像显示
			}
		}
		changeAvatarBtn.setOnClickListener(this);

		// The local notification setting overrides the mute state just read from the group: the
		// switch is on only when voice, vibrate and notification are all off.
		setting = MsgSettingHelp.getInstance(GroupInfoActivity.this).getSetting(id, 7);
		if (!setting.isVoice() && !setting.isVibrate() && !setting.isNotification()) {
			keepSilentSwitch.setChecked(true);
		} else {
			keepSilentSwitch.setChecked(false);
		}

		keepSilentSwitch.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				// Muting turns all three flags off together and saves the setting locally, then
				// tells the server, sending the opposite of isChecked as the voice flag.
				if (isChecked) {
					setting.setVoice(false).setVibrate(false).setNotification(false);
					MsgSettingHelp.getInstance(GroupInfoActivity.this).add(setting);
				} else {
					setting.setVoice(true).setVibrate(true).setNotification(true);
					MsgSettingHelp.getInstance(GroupInfoActivity.this).add(setting);
				}
				ImNet.getInstance(GroupInfoActivity.this).groupVoiceSetting(id, !isChecked);
			}
		});

		freeJoinSwitch.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				// A value of 1 lets anyone add members and 2 limits it; the change is sent at once
				// through commitEdit, together with the current name, description and picture.
				if (isChecked) {
					freeJoin = 1;
				} else {
					freeJoin = 2;
				}
				commitEdit();
			}
		});

		adminBtn.setOnClickListener(this);
		kickBtn.setOnClickListener(this);
		quitBtn.setOnClickListener(this);
		dismissBtn.setOnClickListener(this);
		twoCodeBtn.setOnClickListener(this);

		seeAllMemberBtn.setOnClickListener(this);
		join.setOnClickListener(this);
	}

	/**
	 * Runs flushMemberAvatr when the add-member and kick listeners post message 0, so the avatar
	 * row is redrawn through this handler's looper.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 0:
					flushMemberAvatr();
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Hides and disables all four slots, fills slots from the start of userList, then turns the
	 * next slot into the add button. With 5 members, slots 0 to 2 show avatars and slot 3 is the
	 * add button. With 2 members, slots 0 and 1 show avatars, slot 2 is the add button and slot 3
	 * stays hidden. With no members, slot 0 is the add button.
	 */
	void flushMemberAvatr() {
		for (int i = 0; i < memberAvatars.length; i++) {
			memberAvatars[i].setVisibility(View.INVISIBLE);
			memberAvatars[i].setEnabled(false);
		}

		if (userList.size() >= 3) {
			for (int i = 0; i < 3; i++) {
				memberAvatars[i].setVisibility(View.VISIBLE);
				memberAvatars[i].setShape(MyNetworkImageView.SHAPE_CIRCLE);
				memberAvatars[i].setDefaultImageResId(R.drawable.im_avatar_default);
				memberAvatars[i].setErrorImageResId(R.drawable.im_avatar_default);
				memberAvatars[i].setImageUrl(NetImg.addDomain(userList.get(i).getAvatar()), true);
			}
			setAddMemberBtn(memberAvatars[3]);
		} else {
			for (int i = 0; i < userList.size(); i++) {
				memberAvatars[i].setVisibility(View.VISIBLE);
				memberAvatars[i].setShape(MyNetworkImageView.SHAPE_CIRCLE);
				memberAvatars[i].setDefaultImageResId(R.drawable.im_avatar_default);
				memberAvatars[i].setErrorImageResId(R.drawable.im_avatar_default);
				memberAvatars[i].setImageUrl(NetImg.addDomain(userList.get(i).getAvatar()), true);
			}
			setAddMemberBtn(memberAvatars[userList.size()]);
		}
		// The count shows the full list size, not just the number of avatars drawn.
		memberCount.setText(userList.size() + "人");
	}

	/**
	 * Turns slot m into the add-member button, with its own icon and click handler.
	 */
	void setAddMemberBtn(MyNetworkImageView m) {
		m.setEnabled(true);
		m.setVisibility(View.VISIBLE);
		m.setImageBitmap(BitmapUtils.drawable2Bitmap(getResources().getDrawable(R.drawable.im_group_add_member)));
		m.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Adding is allowed when freeJoin is 1 or the current user is a member whose role
				// is not 3; a user not found in the helper is refused unless freeJoin is 1.
				GroupMember member = groupInfoHelp.getMemberById(Service.getInstance().getImId());
				if (freeJoin == 1 || (member != null && member.getGroupRole() != 3)) {
					Intent i = new Intent(GroupInfoActivity.this, SelectContactActivity.class);
					// Clears earlier selection flags, then marks friends already in the group as
					// selected so the picker shows them that way.
					FriendsHelp.getInstance(GroupInfoActivity.this).initSelected();

					List<Friendship> friendshipList = FriendsHelp.getInstance(GroupInfoActivity.this).getConfirmedFriends();
					for (Friendship f : friendshipList) {
						for (GroupMember m : userList) {
							if (f.getFriendId() == m.getUserId()) {
								f.setSelected(true);
							}
						}
					}

					i.putExtra("title", "联系人列表");
					i.putExtra("dataSource", (ArrayList) friendshipList);
					// This picker is opened with selectedEnabled false, and onActivityResult still
					// drops any returned id that is already in userList.
					i.putExtra("selectedEnabled", false);
					startActivityForResult(i, ADD_MEMBER);
				} else {
					Toast.makeText(GroupInfoActivity.this, "权限不足", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 判斷權限顯示控件，方法：讓控件消失
	 */
	void authorization() {
		// Finds the current user in userList by IM id; with no match, self stays null and only the
		// join button is shown.
		GroupMember self = null;
		for (GroupMember m : userList) {
			if (m.getUserId() == Service.getInstance().getImId()) {
				self = m;
			}
		}
		// Every role-dependent control is hidden first, then the switch reveals some by role. Role
		// 1 gets the edit menu, the open-invite row, set-admin, kick and dismiss. Role 2 gets kick
		// and quit, and role 3 gets only quit. Any other role leaves all of them hidden.
		keepSilentBg.setBackgroundResource(R.drawable.white_btn_background_last);
		freeJoinBtn.setVisibility(View.GONE);
		quitBtn.setVisibility(View.GONE);
		kickBtn.setVisibility(View.GONE);
		adminBtn.setVisibility(View.GONE);
		dismissBtn.setVisibility(View.GONE);
		join.setVisibility(View.GONE);
		menuItem.getView().setVisibility(View.GONE);

		if (self != null) {
			switch(self.getGroupRole()) {
			case 1:
				menuItem.getView().setVisibility(View.VISIBLE);
				// The keep-silent row gets the middle-row background only when the open-invite row
				// appears below it.
				keepSilentBg.setBackgroundResource(R.drawable.white_btn_background);
				freeJoinBtn.setVisibility(View.VISIBLE);
				adminBtn.setVisibility(View.VISIBLE);
				kickBtn.setVisibility(View.VISIBLE);
				dismissBtn.setVisibility(View.VISIBLE);
				break;
			case 2:
				kickBtn.setVisibility(View.VISIBLE);
				quitBtn.setVisibility(View.VISIBLE);
				break;
			case 3:
				quitBtn.setVisibility(View.VISIBLE);
				break;
			}
		} else {
			join.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Handles the group query: it caches the reply, replaces userList, repaints every header field
	 * and switch, and reruns authorization so the controls match the fresh roles.
	 */
	class QueryListener extends ImuResponse<GroupInfo> {
		Context mContext;

		QueryListener(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		public void onImuResponseSuccess(GroupInfo g) {
			// 本地化
			if (g != null) {
				// Storing the reply in groupInfoHelp is queued as a TaskManager resource task,
				// while the views are updated directly here.
				TaskManager.getInstance(GroupInfoActivity.this).addResourceTask(new Runnable() {
					@Override
					public void run() {
						groupInfoHelp.setGroupInfo(g);
					}
				});
				// userList is replaced only when the reply carries a relations list; otherwise the
				// current list and avatar row stay as they are.
				if (g.getRelations() != null) {
					userList.clear();
					userList.addAll(g.getRelations());
					flushMemberAvatr();
				}
				if (g.getGroup() != null) {
					netGroupPic = g.getGroup().getGroupPic();
					groupAvatar.setShape(MyNetworkImageView.SHAPE_CIRCLE);
					groupAvatar.setDefaultImageResId(R.drawable.im_avatar_default);
					groupAvatar.setErrorImageResId(R.drawable.im_avatar_default);
					groupAvatar.setImageUrl(NetImg.addDomain(netGroupPic), true);

					setTitle(g.getGroup().getGroupName());
					name.setText(g.getGroup().getGroupName());
					size.setText("" + g.getGroup().getGroupAmount());
					desc.setText(g.getGroup().getGroupDesc());

					freeJoin = g.getGroup().getFreeJoin();
					if (freeJoin == 1) {
						freeJoinSwitch.setChecked(true);
					} else {
						freeJoinSwitch.setChecked(false);
					}

					if (g.getGroup().getIsVoice() == 1) {
						keepSilentSwitch.setChecked(false);
					} else {
						keepSilentSwitch.setChecked(true);
					}
				}
				// This runs even when the reply has no group section, so permissions are rechecked
				// against the current userList.
				authorization();
			}
		}

		@Override
		public void onImuResponseFail(GroupInfo groupInfo) {
		}

		@Override
		public void onResponseFinally() {
			outBusy();
		}
	}

	/**
	 * A network error only clears the busy state, and the cached data already on screen stays.
	 */
	void syncNet() {
		ImNet.queryGroupInfo(id + "", true, new QueryListener(this), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				outBusy();
			}
		});
	}

	/**
	 * Sends the group's name, description, picture, size text and freeJoin. With a picked local
	 * picture, the upload and commit run on a new thread, and if the upload throws IOException the
	 * old server path is sent instead. A picked picture stays set, so later commits, including
	 * freeJoin toggles, upload it again.
	 */
	void commitEdit() {
		if (lacalGroupPic != null && !lacalGroupPic.equals("")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String netUrl = "";
					try {
						netUrl = ImuUploadImage.uploadFile(lacalGroupPic, "/webapp/images/apn/", "imuimage");
					} catch (IOException e) {
						e.printStackTrace();
						netUrl = netGroupPic;
					}
					ImNet.getInstance(GroupInfoActivity.this).commitGroupInfo(strId, name.getText().toString(), desc.getText().toString(), netUrl, size.getText().toString(), freeJoin);
				}
			}).start();
		} else {
			// With no new picture, the existing server path is sent unchanged.
			ImNet.getInstance(GroupInfoActivity.this).commitGroupInfo(strId, name.getText().toString(), desc.getText().toString(), netGroupPic, size.getText().toString(), freeJoin);
		}
	}

	/**
	 * On a successful dismiss, drops the cached group, removes it from the group list, deletes its
	 * chat history and closes the screen.
	 */
	class DismissListener extends ImuResponse<SuperParser> {
		Context mContext;
		String name = "";
		long groupId;

		DismissListener(Context context, long groupId, String name) {
			super(context);
			mContext = context;
			this.groupId = groupId;
			this.name = name;
		}

		@Override
		public void onImuResponseSuccess(SuperParser o) {
			groupInfoHelp.delThiz();
			GroupsHelp.getInstance(mContext).del(id);
			MessagesDB.getInstanceGroupChat(mContext).deleMsgHistory(7, groupId);
			Toast.makeText(mContext, "已解散'" + name + "'群", Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		public void onImuResponseFail(SuperParser o) {
			Toast.makeText(mContext, "操作失败,请重试", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onResponseFinally() {
			outBusy();
		}
	}

	/**
	 * Clears the selection flag on every member, so flags from an earlier picker pass do not carry
	 * into the next list.
	 */
	void initSelected() {
		for (ISelect select : userList) {
			select.setSelected(false);
		}
	}

	/**
	 * Marks role-2 members as selected and removes the current user from the given list in place,
	 * using the iterator's remove so the loop stays valid.
	 */
	void filter(List<GroupMember> userList) {
		Iterator<GroupMember> iterator = userList.iterator();
		synchronized (userList) {
			while (iterator.hasNext()) {
				GroupMember m = iterator.next();
				if (m.getGroupRole() == 2) {
					m.setSelected(true);
				}
				if (m.getUserId() == Service.getInstance().getImId()) {
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Shows a dialog that cannot be cancelled, dimmed to 0.3, with content as its message; OK
	 * dismisses it and then runs onOkClickListener, while cancel only dismisses it.
	 */
	void showDialog(final String title, final String content, final View.OnClickListener onOkClickListener) {
		new Dialog(this, R.style.MyDialog) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setCancelable(false);
				Window dialogWindow = getWindow();
				dialogWindow.getAttributes().dimAmount = 0.3f;
				setContentView(R.layout.activity_groups_info_dialog);

				TextView contextTV = (TextView) findViewById(R.id.tv1);
				Button cancelBtn = (Button) findViewById(R.id.btn1);
				Button okBtn = (Button) findViewById(R.id.btn2);

				contextTV.setText(content);

				okBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dismiss();
						onOkClickListener.onClick(view);
					}
				});

				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dismiss();
					}
				});
			}
		}.show();
	}

	/**
	 * On a successful quit, queues removal of the cached group, its group chat history and its
	 * news entries, then shows a toast and closes the screen.
	 */
	class QuitListener extends ImuResponse<SuperParser> {
		Context mContext;
		long groupId;
		String name = "";

		QuitListener(Context context, long groupId, String name) {
			super(context);
			mContext = context;
			this.groupId = groupId;
			this.name = name;
		}

		@Override
		public void onImuResponseSuccess(SuperParser o) {
			TaskManager.getInstance(GroupInfoActivity.this).addResourceTask(new Runnable() {
				@Override
				public void run() {
					groupInfoHelp.delThiz();
					MessagesDB.getInstanceGroupChat(mContext).deleMsgHistory(7, groupId);
					NewsDB.getInstance(mContext).deleteTargetMsg(7, groupId);
				}
			});
			Toast.makeText(mContext.getApplicationContext(), "已退'" + name + "'群", Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		public void onImuResponseFail(SuperParser o) {
			Toast.makeText(mContext, "操作失败,请重试", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onResponseFinally() {
			outBusy();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Opens the full member list for this group id.
			case R.id.im_groupInfo_members_ll:
				Intent i = new Intent(GroupInfoActivity.this, GroupMembersActivity.class);
				i.putExtra("groupId", id);
				startActivity(i);
				break;
			case R.id.im_groupInfo_changeAvatar_ll:
				// Disables the button for Config.CLICK_INTERVAL, so repeated taps do not open the
				// photo picker twice.
				changeAvatarBtn.setEnabled(false);
				changeAvatarBtn.postDelayed(new Runnable() {
					@Override
					public void run() {
						changeAvatarBtn.setEnabled(true);
					}
				}, Config.CLICK_INTERVAL);
				Intent intent = new Intent(GroupInfoActivity.this, GetPhotoActivity.class);
				// Asks GetPhotoActivity for a cropped picture; the result comes back under
				// SELECT_AVATAR.
				intent.putExtra("cropFlag", true);
				startActivityForResult(intent, SELECT_AVATAR);
				break;
			case R.id.im_groupinfo_2code:
				// The QR screen opens only when a cached group exists; it encodes a groupchat join
				// action that carries the group id as its friendId parameter.
				if (groupInfoHelp.getGroup() != null) {
					Intent othermyqrcode = new Intent(this, OtherMyQRCode.class);
					othermyqrcode.putExtra("headurl", NetImg.addDomain(groupInfoHelp.getGroup().getGroupPic()));
					othermyqrcode.putExtra("name", groupInfoHelp.getGroup().getGroupName());
					othermyqrcode.putExtra("line1String", "群号: " + groupInfoHelp.getGroup().getId());
					othermyqrcode.putExtra("line2String", "群聊详细: " + groupInfoHelp.getGroup().getGroupDesc());
					Action action = new Action(Action.TYPE_IMU, Action.MODULE_IM, "groupchat", "join", "action");
					action.addParam("friendId", groupInfoHelp.getGroup().getId() + "");
					othermyqrcode.putExtra("generateQRCodeUrl", action.fullString);
					othermyqrcode.putExtra("tips", "扫一扫上面的二维码，加入该群！");
					othermyqrcode.putExtra("headCommand", "circle");
					startActivity(othermyqrcode);
				}
				break;
			case R.id.im_groupinfo_join:
				// The busy state is cleared by JoinGroupListener or, on a network error, by the
				// error listener, which also shows a toast.
				inBusy();
				ImNet.joinGroup(id, true, new JoinGroupListener(this, name.getText().toString()), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						outBusy();
						Toast.makeText(getApplicationContext(), "服务器无响应", Toast.LENGTH_SHORT).show();
					}
				});
				break;
			case R.id.im_groupinfo_setAdmin:
				// Builds the set-admin list from every member except the current user, with role-2
				// members preselected.
				initSelected();
				List<GroupMember> list = new ArrayList<>();
				for (GroupMember m : userList) {
					if (m.getUserId() != Service.getInstance().getImId()) {
						if (m.getGroupRole() == 2) {
							m.setSelected(true);
						}
						list.add(m);
					}
				}
				Intent intent1 = new Intent(GroupInfoActivity.this, SelectMembersActivity.class);
				intent1.putExtra("title", getResources().getString(R.string.groupchat_setting_manager));
				intent1.putExtra("dataSource", (ArrayList) list);
				intent1.putExtra("autoSort", false);
				intent1.putExtra("selectedEnabled", true);
				startActivityForResult(intent1, SET_ADMIN);
				break;
			case R.id.im_groupinfo_kick:
				// The kick list holds every member except the current user, all unselected after
				// initSelected.
				initSelected();
				List<GroupMember> newer = new ArrayList<>();
				for (GroupMember m : userList) {
					if (m.getUserId() != Service.getInstance().getImId()) {
						newer.add(m);
					}
				}
				Intent intent2 = new Intent(GroupInfoActivity.this, SelectMembersActivity.class);
				intent2.putExtra("title", getResources().getString(R.string.groupchat_kick_off));
				intent2.putExtra("dataSource", (ArrayList) newer);
				intent2.putExtra("autoSort", false);
				intent2.putExtra("selectedEnabled", true);
				startActivityForResult(intent2, KICK_OFF);
				break;
			case R.id.im_groupinfo_quit:
				// Quit and dismiss send their request only after the dialog's OK, and the group
				// name given to the listener is read at that moment.
				showDialog("", "确定退出'" + name.getText() + "'？", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						inBusy();
						ImNet.quitGroup(id, true, new QuitListener(GroupInfoActivity.this, id, name.getText().toString()), new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								outBusy();
							}
						});
					}
				});
				break;
			case R.id.im_groupinfo_dismiss:
				showDialog("", "确定解散“" + name.getText() + "”？", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						inBusy();
						ImNet.dismissGroup(id, true, new DismissListener(GroupInfoActivity.this, id, name.getText().toString()), new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								outBusy();
							}
						});
					}
				});
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is acted on; a cancelled picker leaves everything unchanged.
		switch (resultCode) {
			case Activity.RESULT_OK:
				if (requestCode == SELECT_AVATAR) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						// The picker returns a file URI string; its path is kept in lacalGroupPic
						// and a circular preview is shown, but nothing is uploaded until
						// commitEdit runs.
						URI uri = URI.create(bundle.getString("uri"));
						File file = new File(uri);
						if (file != null) {
							lacalGroupPic = file.getPath();
							groupAvatar.setImageBitmap(CircleBitmap.getcircleBitmap(BitmapUtils.getLoacalBitmap(lacalGroupPic)));
						}
					}
				} else {
					List<ISelect> select = (List<ISelect>) data.getSerializableExtra("selectedList");
					if (select != null) {
						// The busy state is set here, so each branch below ends either with a
						// request whose listener clears it or with outBusy; a null list never sets
						// it.
						inBusy();
						switch (requestCode) {
							case SET_ADMIN:
								// The whole selection is sent, even an empty one, and
								// SetAdminListener recomputes the roles from it.
								ImNet.setAdminForGroup(id, select, false, new SetAdminListener(this, (List) select), new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError volleyError) {
										outBusy();
										Toast.makeText(getApplicationContext(), "服务器无响应", Toast.LENGTH_SHORT).show();
									}
								});
								break;
							case KICK_OFF:
								// An empty kick selection sends nothing and only clears the busy
								// state.
								if (select.size() != 0) {
									String str = "";
									for (ISelect s : select) {
										str += s.getName();
										str += " ";
									}
									ImNet.kickOffGroupMember(id, select, false, new KickOffListener(this, (List) select), new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError volleyError) {
											outBusy();
											Toast.makeText(getApplicationContext(), "服务器无响应", Toast.LENGTH_SHORT).show();
										}
									});
								} else {
									outBusy();
								}
								break;
							case ADD_MEMBER:
								if (select.size() != 0) {
									// 去掉已在群里的成员
									synchronized (userList) {
										for (int i = 0; i < select.size(); i++) {
											Iterator<GroupMember> iterator = userList.iterator();
											while (iterator.hasNext()) {
												GroupMember member = iterator.next();
												if (select.get(i).getSelectId() == member.getUserId()) {
													select.remove(i);
													i--;
													break;
												}
											}
										}
									}
									// Only ids not yet in the group are sent, and
									// AddMemberListener receives the filtered list.
									if (select.size() > 0) {
										ImNet.addGroupMember(id, select, false, new AddMemberListener(this, id, (List) select), new Response.ErrorListener() {
											@Override
											public void onErrorResponse(VolleyError volleyError) {
												outBusy();
												Toast.makeText(getApplicationContext(), "服务器无响应", Toast.LENGTH_SHORT).show();
											}
										});
									}
								}
								// This covers both an empty selection and one emptied by the
								// filter above, since neither started a request.
								if (select.size() == 0) {
									outBusy();
								}
								break;
						}
					}
				}
				break;
			case Activity.RESULT_CANCELED:
				break;
		}
	}

	/**
	 * On success, a toast confirms the join and the screen closes; on failure, only the busy state
	 * is cleared.
	 */
	class JoinGroupListener extends ImuResponse<SuperParser> {
		Context mContext;
		String name = "";

		JoinGroupListener(Context context, String name) {
			super(context);
			mContext = context;
			this.name = name;
		}

		@Override
		public void onImuResponseSuccess(SuperParser o) {
			Toast.makeText(mContext.getApplicationContext(), "已加入'" + name + "'群", Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		public void onImuResponseFail(SuperParser o) {
		}

		@Override
		public void onResponseFinally() {
			outBusy();
		}
	}

	/**
	 * Adds each picked friend to the cached group with role 3, reloads userList from the cache and
	 * posts message 0 to redraw the avatar row.
	 */
	class AddMemberListener extends ImuResponse<SuperParser> {
		Context mContext;
		long id;
		List<Friendship> friendshipList;

		AddMemberListener(Context context, long id, List<Friendship> friendshipList) {
			super(context);
			mContext = context;
			this.id = id;
			this.friendshipList = friendshipList;
		}

		@Override
		public void onImuResponseSuccess(SuperParser o) {
			for (Friendship f : friendshipList) {
				groupInfoHelp.addMember(new GroupMember(f, id, 3));
			}
			userList.clear();
			userList.addAll(groupInfoHelp.getMemberList());
			handler.obtainMessage(0).sendToTarget();
			Toast.makeText(mContext, "添加成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onImuResponseFail(SuperParser o) {
			Toast.makeText(mContext, "添加失败,请重试", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onResponseFinally() {
			outBusy();
		}
	}

	/**
	 * Aligns cached roles with the selection: a role-2 member that was not selected becomes 3, a
	 * role-3 member that was selected becomes 2, and role 1 is left alone. userList is then
	 * reloaded from the cache, but the avatar row and authorization are not rerun here.
	 */
	class SetAdminListener extends ImuResponse<SuperParser> {
		Context mContext;
		List<GroupMember> memberList;

		SetAdminListener(Context context, List<GroupMember> memberList) {
			super(context);
			mContext = context;
			this.memberList = memberList;
		}

		@Override
		public void onImuResponseSuccess(SuperParser o) {
			if (groupInfoHelp != null) {
				for (GroupMember m : groupInfoHelp.getMemberList()) {
					switch (m.getGroupRole()) {
						case 2:
							if (!memberList.contains(m)) {
								groupInfoHelp.setGroupRole(m, 3);
							}
							break;
						case 3:
							if (memberList.contains(m)) {
								groupInfoHelp.setGroupRole(m, 2);
							}
							break;
					}
				}
				synchronized (userList) {
					userList.clear();
					userList.addAll(groupInfoHelp.getMemberList());
				}
			}
			Toast.makeText(mContext.getApplicationContext(), "设置成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onImuResponseFail(SuperParser o) {
			Toast.makeText(mContext.getApplicationContext(), "操作失败,请重试", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onResponseFinally() {
			outBusy();
		}
	}

	/**
	 * Removes each kicked member from the cache and from userList and collects their names for the
	 * toast, then reloads userList from the cache and posts message 0 to redraw the avatars.
	 */
	class KickOffListener extends ImuResponse<SuperParser> {
		Context mContext;
		String name = "";
		List<GroupMember> memberList;

		KickOffListener(Context context, List<GroupMember> memberList) {
			super(context);
			mContext = context;
			this.memberList = memberList;
		}

		@Override
		public void onImuResponseSuccess(SuperParser o) {
			for (GroupMember m : memberList) {
				groupInfoHelp.delMember(m);
				userList.remove(m);
				name += m.getName();
				name += " ";
			}
			synchronized (userList) {
				userList.clear();
				userList.addAll(groupInfoHelp.getMemberList());
			}
			handler.obtainMessage(0).sendToTarget();
			Toast.makeText(mContext.getApplicationContext(), "你踢了:" + name, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onImuResponseFail(SuperParser o) {
			Toast.makeText(mContext.getApplicationContext(), "操作失败,请重试", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onResponseFinally() {
			outBusy();
		}
	}

	@Override
	public void onFocusChange(View view, boolean b) {
		switch (view.getId()) {
			case R.id.im_groupinfo_name:
				if (b) name.setSelection(name.getText().length());
				break;
			case R.id.im_groupinfo_desc:
				if (b) desc.setSelection(desc.getText().length());
				break;
		}
	}

	/**
	 * 当监听事件返回false时，就由Activity的onTouchEvent方法处理
	 * 当监听事件返回true时，Activity的onTouchEvent方法将不会得到执行
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN, the keyboard is hidden when the touch falls outside both edit fields,
		// and the event is then dispatched as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null && v != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 给MotionEvent事件分发，如果window收到后，给各个子View进行消费
		// 如果所有的View都没有消费掉，则自己消费
		// superDispatchTouchEvent返回值是true或false，
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比,来判断是否隐藏键盘
	 *
	 * @param event 用户当前触摸的坐标事件
	 * @return true 需要隐藏 反之不隐藏
	 */
	public boolean isShouldHideInput(MotionEvent event) {
		//用于判断那些不需要隐藏输入法的View
		View[] Views = new View[]{name, desc};
		// Returns false as soon as the touch lies strictly inside name or desc, and true
		// otherwise. With name at left 40, top 300, width 600 and height 80, a touch at (100, 350)
		// is inside, so the keyboard stays. A touch at (100, 380) lies on the bottom edge and
		// counts as outside.
		for (int i = 0; i < Views.length; i++) {
			if (Views[i] != null) {
				int[] leftTop = {0, 0};
				//获取输入框当前的location位置
				Views[i].getLocationInWindow(leftTop);
				int left = leftTop[0];
				int top = leftTop[1];
				int bottom = top + Views[i].getHeight();
				int right = left + Views[i].getWidth();
				if (!(event.getX() > left && event.getX() < right
						&& event.getY() > top && event.getY() < bottom)) {
					continue;
				} else {
					return false;
				}
			}
		}
		return true;
	}
}
