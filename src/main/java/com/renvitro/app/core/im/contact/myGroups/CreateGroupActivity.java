/*
 * Collects and submits a new group. On creation the contact picker opens at once; onActivityResult
 * fills selectedList from request 1 and lacalAvatarFile from request 0, a cropped photo. Submit
 * checks the avatar file and name, uploads the avatar on a background thread into netUrl, then
 * calls ImNet.addGroup with the name, description, freeJoin and selectedList. AddGroupListener
 * saves the group and its members locally, caches the avatar under the uploaded URL and closes the
 * screen.
 */
package com.renvitro.app.core.im.contact.myGroups;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.other.GetPhotoActivity;
import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.androidpn.model.CreateGroupRespone;
import com.renvitro.app.core.androidpn.model.Friendship;
import com.renvitro.app.core.androidpn.model.Group;
import com.renvitro.app.core.androidpn.model.GroupInfo;
import com.renvitro.app.core.androidpn.model.GroupMember;
import com.renvitro.app.core.androidpn.utils.FriendsHelp;
import com.renvitro.app.core.androidpn.utils.GroupInfoHelp;
import com.renvitro.app.core.androidpn.utils.GroupsHelp;
import com.renvitro.app.core.data.Constants;
import com.renvitro.app.core.im.common.ImNet;
import com.renvitro.app.core.im.common.SelectContactActivity;
import com.renvitro.app.core.im.db.GroupInfoDB;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.utils.BitmapUtils;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.renvitro.app.core.utils.imuuploadimage.ImuUploadImage;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.utils.setting.CircleBitmap;
import com.renvitro.app.core.view.SwitchView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.core.volley.mediacache.MediaCacheUtil;
import com.renvitro.app.scut.R;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CreateGroupActivity extends ReturnActivity implements View.OnClickListener,View.OnFocusChangeListener{

	/**
	 * Extra key under which the contact picker returns the chosen friends.
	 */
	public static final String SELECTED_LIST="selectedList";
	ImageView avatar;
	EditText name;
	EditText desc;
	TextView size;
	TextView count;
	LinearLayout selectBtn;
	Button submitBtn;
	/**
	 * Raw list holding the picker's result; AddGroupListener casts each entry to Friendship.
	 */
	List selectedList = new ArrayList();
	/**
	 * Written by the upload thread and read by AddGroupListener for the stored Group and the cache
	 * key; stays empty if the upload throws and no earlier upload succeeded.
	 */
	String netUrl="";
	SwitchView freeJoinSwitch;
	/**
	 * Is 1 while the free-join switch is on and 2 while it is off; it is sent with the create
	 * request.
	 */
	int freeJoin=1;
	int isVoice=1;
	File lacalAvatarFile;
	Bitmap avatarBitmap;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_create_group);
		SetActionbarColor.setColor(this);
		selectMember();
		initView();
	}

	
	private void selectMember(){
		FriendsHelp.getInstance(this).initSelected();
		Intent intent = new Intent(this, SelectContactActivity.class);
		intent.putExtra("title", getResources().getString(R.string.contact_list));
		intent.putExtra("dataSource", (ArrayList<Friendship>)FriendsHelp.getInstance(this).getConfirmedFriends());
		
		intent.putExtra("selectedEnabled", true);
		// Request code 1 routes the result to the member branch of onActivityResult; the result
		// only arrives after onCreate has finished, so initView has set the views by then.
		startActivityForResult(intent, 1);
	}
	
	private void initView(){
		
		setTitle("创建群聊");
		
		avatar = (ImageView) findViewById(R.id.im_creategroup_avatar);
		name = (EditText) findViewById(R.id.im_creategroup_name);
		size = (TextView) findViewById(R.id.im_creategroup_size);
		count = (TextView) findViewById(R.id.im_creategroup_count);
		desc = (EditText) findViewById(R.id.im_creategroup_desc);
		selectBtn = (LinearLayout) findViewById(R.id.im_creategroup_select);
		submitBtn = (Button) findViewById(R.id.im_creategroup_submit);
		freeJoinSwitch = (SwitchView) findViewById(R.id.im_createGroup_freeJoin);
		
		// The switch starts on because freeJoin defaults to 1.
		if(freeJoin==1){
			freeJoinSwitch.setChecked(true);
		}else{
			freeJoinSwitch.setChecked(false);
		}
		// 设置是否可自由加入回调
		freeJoinSwitch.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				if (isChecked) {
					freeJoin=1;
				} else {
					freeJoin=2;
				}
			}
		});
		
		name.setOnFocusChangeListener(this);
		desc.setOnFocusChangeListener(this);
		
		avatar.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		
	}
	
	/**
	 * Builds a group avatar from the selected members through GroupInfoHelp and writes it as
	 * group-<bitmap hash>.jpg under the avatar folder. It returns the file only when the write
	 * succeeded and null otherwise, though lacalAvatarFile is set either way.
	 */
	File makeAvatar(){
		avatarBitmap=GroupInfoHelp.makeAvatar(this, selectedList);
		lacalAvatarFile=new File(Constants.AVATAR_EXACTLY_SAVE_PATH+"/group-"+avatarBitmap.hashCode()+".jpg");
		return BitmapUtils.saveBitmap2file(avatarBitmap, lacalAvatarFile)?lacalAvatarFile:null;
	}
	
	/**
	 * The avatar check comes first, so with neither avatar nor name the user only sees the avatar
	 * prompt; a name made of spaces passes because it is not trimmed.
	 */
	private boolean inputValidate() {
		// 群头像为空
		if (lacalAvatarFile == null || !lacalAvatarFile.exists()) {
			Toast.makeText(this, "请选择群头像", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (name.getText() == null || name.getText().toString().equals("")) {
			Toast.makeText(this, "群名不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, leaving the current avatar and member list
		// unchanged.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 0:
				Bundle bundle = data.getExtras();
				if(bundle != null){
				// The photo screen returns the image as a URI string; new File(URI) accepts only
				// an absolute file URI and throws for anything else.
				URI uri = URI.create(bundle.getString("uri"));
				lacalAvatarFile=new File(uri);
					if(lacalAvatarFile != null){
						avatar.setImageBitmap(CircleBitmap.getcircleBitmap(BitmapUtils.getLoacalBitmap(lacalAvatarFile.getPath())));
					}
				}
				break;
			case 1:
				selectedList.clear();
				selectedList.addAll((List) data.getSerializableExtra(SELECTED_LIST));
				// The shown count is one more than the number of selected friends, so 3 picked
				// shows 4人.
				count.setText(selectedList.size()+1 +"人");
				break;
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN can hide the keyboard; the event is then dispatched normally, so the
		// tap still reaches its target.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null && v != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent( ev );
		}
		// Other actions go to the window first and fall back to onTouchEvent when nothing consumed
		// them.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}
	
	// 触摸点不在任何输入框内时才需要隐藏软键盘
	public boolean isShouldHideInput(MotionEvent event) {
		// Tests the touch point against the window bounds of name and desc with strict
		// comparisons: a field at left 20 and width 300 counts as hit only for x above 20 and
		// below 320, so a touch exactly on an edge hides the keyboard.
		View[] Views = {name,desc};
		for(int i=0;i<Views.length;i++){
			if (Views[i] != null) {
				int[] leftTop = { 0, 0 };
				Views[i].getLocationInWindow(leftTop);
				int left = leftTop[0];
				int top = leftTop[1];
				int bottom = top + Views[i].getHeight();
				int right = left + Views[i].getWidth();
				if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
					return false;
				}
			}
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_creategroup_avatar:
			Intent intent = new Intent(this,GetPhotoActivity.class);
			intent.putExtra("cropFlag", true);
			startActivityForResult(intent, 0);
			break;
		case R.id.im_creategroup_select:
			Intent intent2 = new Intent(this, SelectContactActivity.class);
			FriendsHelp.getInstance(this).initSelected();
			
            List<Friendship> selectedFriends=FriendsHelp.getInstance(this).getConfirmedFriends();
            for(Object obj :selectedList){
            	// Each earlier choice is found in the fresh list with indexOf, which relies on
            	// Friendship equality, and marked selected so the picker reopens with it; an entry
            	// missing from the list gives -1 and get then throws.
            	selectedFriends.get(selectedFriends.indexOf(obj)).setSelected(true);
            }
			intent2.putExtra("title", getResources().getString(R.string.contact_list));
			intent2.putExtra("dataSource", (ArrayList<Friendship>)selectedFriends);
			intent2.putExtra("selectedEnabled", true);
			
			startActivityForResult(intent2, 1);
			break;
		case R.id.im_creategroup_submit:
			if (inputValidate()) {
				inBusy();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The blocking upload runs off the main thread; if it throws, netUrl
							// keeps its earlier value and addGroup still runs with it.
							netUrl = ImuUploadImage.uploadFile(lacalAvatarFile.getPath(), "/webapp/images/apn/", "imuimage");
						} catch (IOException e) {
							e.printStackTrace();
						}
						addGroup(netUrl);
					}
				}).start();
			}
			handler.postDelayed(new Runnable() {
				public void run() {
				}
			}, 2500);
			break;
		default:
			break;
		}
		
	}
	
	Handler handler=new Handler();

	/**
	 * Network errors end the busy state and show a toast here; every other outcome goes to
	 * AddGroupListener.
	 */
	void addGroup(String avatarUrl){
		ImNet.addGroup(name.getText().toString(), desc.getText().toString(),
				avatarUrl, "100", freeJoin, selectedList, false, new AddGroupListener(this), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						outBusy();
						Toast.makeText(getApplicationContext(), "群组创建失败，请检查网络", Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	class AddGroupListener extends ImuResponse<CreateGroupRespone>{
		Context mContext;
		AddGroupListener(Context context) {
			super(context);
			mContext=context;
		}
		@Override
		public void onImuResponseSuccess(CreateGroupRespone response) {
			// With a group id of -1 nothing is stored locally, yet the success toast and finish
			// below still run.
			if (response.getGroupId() != -1) {
				Group group=new Group(response.getGroupId(), name.getText().toString(), desc.getText().toString(),
						100, netUrl, new Date(), new Date(), freeJoin, isVoice, 0);
				List<GroupMember> friendsList = new ArrayList<GroupMember>();
				for (Object obj : selectedList) {
					Friendship friendship = ((Friendship) obj);
					// Members take the friend's nickname when it is non-empty and the friend name
					// otherwise; each one is given member id 0L.
					if (friendship.getNickName() != null && !friendship.getNickName().equals("")) {
						friendsList.add(new GroupMember(0L, friendship.getFriendId(), friendship.getNickName(), friendship.getAvatar()));
					} else {
						friendsList.add(new GroupMember(0L, friendship.getFriendId(),friendship.getFriendName(), friendship.getAvatar()));
					}
				}
				GroupInfoDB.getInstance(mContext).updateOrInsert(new GroupInfo(group, friendsList));
				GroupsHelp.getInstance(mContext).addGroup(group);
				// The local avatar bitmap is cached under NetImg.addDomain(netUrl), the same form
				// AddGroupAdapter requests for a group picture, so the new group's image can show
				// without a download.
				MediaCacheUtil.getInstance(getApplicationContext()).putMediaCache(NetImg.addDomain(netUrl), BitmapUtils.getLoacalBitmap(lacalAvatarFile.getPath()),true);
			}
			Toast.makeText(mContext.getApplicationContext(), "群组创建成功", Toast.LENGTH_SHORT).show();
			finish();
		}
		@Override
		public void onImuResponseFail(CreateGroupRespone response) {
			Toast.makeText(mContext.getApplicationContext(), "群组创建失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onResponseFinally() {
			// Ends the busy state that submit started with inBusy.
			outBusy();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// On gaining focus the hint is moved into the view's tag and cleared; on losing focus it
		// is read back from that tag, so a focus loss needs an earlier focus gain on the same
		// field.
		EditText text = ((EditText)v);
		if(hasFocus){
			String hint = text.getHint().toString();
			text.setTag(hint);
			text.setHint("");	
		}else{
			String hint = text.getTag().toString();
			text.setHint(hint);
		}
		
	}
}
