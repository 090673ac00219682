/*
 * Inflates a chat row layout shared by all message kinds, finds the common left and right views,
 * and offers chainable setters that fill them from a Msg. Callers must call setSideVisible first,
 * because it fixes side from the sender id. setName, setHead and every switchView call then pick
 * the left or right widget from that value. Subclasses supply the layout id, may override init to
 * find their own views during construction, and implement setContent for the message body. Click
 * listeners open the tapped sender's profile or resend an unsent message.
 */
package com.renvitro.app.core.im.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvitro.app.core.activity.setting.OtherPersonalData_OthersShow;
import com.renvitro.app.core.androidpn.model.Msg;
import com.renvitro.app.core.androidpn.task.SendMsgTask;
import com.renvitro.app.core.androidpn.utils.FriendsHelp;
import com.renvitro.app.core.androidpn.utils.GroupInfoHelp;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.im.common.ChatControler;
import com.renvitro.app.core.im.common.ISelect;
import com.renvitro.app.core.utils.BitmapUtils;
import com.renvitro.app.core.utils.TaskManager;
import com.renvitro.app.core.utils.imuuploadimage.MyHead;
import com.renvitro.app.core.utils.setting.CircleBitmap;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.renvitro.app.scut.R;

// 为ListView提速,ViewHolder Pattern
abstract class ViewHolderBase {

	/** 左侧 */
	public static final int LEFT = 0;

	/** 右侧 */
	public static final int RIGHT = 1;

	/** 左还是右 */
	public int side;

	/** 上下文 */
	public Context mContext;
	
	/** 布局layoutId */
	int layoutId;
	public View view;
	public LinearLayout viewLeft;
	public LinearLayout viewRightPart1;
	public LinearLayout viewRightPart2;
	public MyNetworkImageView headLeft;
	public ImageView headRight;
	public TextView time;
	public TextView nameLeft;
	public TextView nameRight;
	public Button resendBtn;
	
	/**
	 * Hook run at the end of the base constructor. It executes before a subclass constructor body,
	 * so subclass fields assigned there are still unset inside it.
	 */
	public void init() {}
	
	ViewHolderBase(Context context, int layoutId) {
		this.mContext = context;
		this.layoutId = layoutId;
		view = LayoutInflater.from(context).inflate(layoutId, null);
		viewLeft = (LinearLayout) view.findViewById(R.id.im_chat_left_ll);
		viewRightPart1 = (LinearLayout) view.findViewById(R.id.im_chat_head_right_ll);
		viewRightPart2 = (LinearLayout) view.findViewById(R.id.im_chat_right_ll);
		headLeft = (MyNetworkImageView) view.findViewById(R.id.im_chat_head_left);
		headRight = (ImageView) view.findViewById(R.id.im_chat_head_right);
		time = (TextView) view.findViewById(R.id.im_chat_time);
		nameLeft = (TextView) view.findViewById(R.id.im_chat_name_left);
		nameRight = (TextView) view.findViewById(R.id.im_chat_name_Right);
		resendBtn = (Button) view.findViewById(R.id.im_chat_resend);
		
		headLeft.setShape(MyNetworkImageView.SHAPE_CIRCLE);
		headLeft.setQuality(MyNetworkImageView.QUALITY_THUMBNAIL);	
		headLeft.setDefaultImageResId(R.drawable.im_avatar_default);
		headLeft.setErrorImageResId(R.drawable.im_avatar_default);
		
		// Time and resend button start hidden, and setTime and setResendBtn reveal them per
		// message. INVISIBLE keeps the button's space, so the bubble does not shift when it
		// appears.
		time.setVisibility(View.GONE);
		resendBtn.setVisibility(View.INVISIBLE);
		
		init();
	}
	
	abstract void setContent(Msg msg);
	
	/**
	 * A message whose sender id equals the logged-in user's Service.imId goes on the right. Every
	 * other message, including group messages from others, goes on the left.
	 */
	private void setSide(Msg msg) {
		if(msg.getFromId() == Service.imId){
			side = RIGHT;
		} else {
			side = LEFT;
		}
	}
	
	public ViewHolderBase setSideVisible(Msg msg) {
		setSide(msg);
		
		if(side == LEFT){
			viewLeft.setVisibility(View.VISIBLE);
			viewRightPart1.setVisibility(View.GONE);
			viewRightPart2.setVisibility(View.GONE);
		} else{
			viewLeft.setVisibility(View.GONE);
			viewRightPart1.setVisibility(View.VISIBLE);
			viewRightPart2.setVisibility(View.VISIBLE);
		}
		
		return this;
	}
	
	/**
	 * A null or empty string hides the time header, so rows without a timestamp take no vertical
	 * space.
	 */
	public ViewHolderBase setTime(String time) {
		if(time==null || time.equals("")){
			this.time.setVisibility(View.GONE);
		} else {
			this.time.setVisibility(View.VISIBLE);
			this.time.setText(time);
		}
		return this;
	}
	
	public ViewHolderBase setName(String name) {
		switchView(nameLeft, nameRight).setText(name); 
		return this;
	}
	
	/**
	 * Circular avatar of the current user, built on first use and shared by every holder. It is
	 * not rebuilt while it is non-null.
	 */
	private static Bitmap myHead;
	
	/**
	 * On the left side, type 1 looks the sender up in the friend list and type 7 in the member
	 * list of msg's group. Any other type, or a lookup that finds no one, gives a null URL, so the
	 * default avatar set in the constructor shows. The right side uses the cached bitmap.
	 */
	ViewHolderBase setHead(Context context, Msg msg) {
		if(side == LEFT){
			ISelect friend = null;
			switch (msg.getMessageType()) {
			case 1:{
				friend = FriendsHelp.getInstance(context).getFriendship(msg.getFromId());
				break;
			}
			case 7:{
				friend = GroupInfoHelp.getInstance(context, msg.getGroupId()).getMemberById(msg.getFromId());
				break;
			}
			default:
				break;
			}
			if(friend != null){
				headLeft.setImageUrl(friend.getImage(), true);
			} else {
				headLeft.setImageUrl(null,true);
			}
			headLeft.setOnClickListener(new OtherPersonalDataListener(""+msg.getFromId()));
		} else{
			headRight.setVisibility(View.VISIBLE);			
			// Falls back to the default avatar drawable when no stored head exists, then crops the
			// bitmap to a circle before caching it.
			if(myHead==null){
				Bitmap bitmap = null;
				if(MyHead.getInstance(context.getApplicationContext()).hasHead()){
					bitmap = MyHead.getInstance(context.getApplicationContext()).load();
				} else {
					bitmap = BitmapUtils.drawable2Bitmap(context.getResources().getDrawable(R.drawable.im_avatar_default));
				}
				myHead = CircleBitmap.getcircleBitmap(bitmap);
			}
			headRight.setImageBitmap(myHead);
			headRight.setOnClickListener(new OtherPersonalDataListener(""+Service.imId));
		}
		return this;
	}
	
	/**
	 * A false status shows the button with a listener bound to this message. The listener is
	 * replaced on each bind, so a reused row resends the message it currently shows.
	 */
	public ViewHolderBase setResendBtn(Msg msg) {
		if(msg.isStatus()){
			resendBtn.setVisibility(View.INVISIBLE);
		} else {
			resendBtn.setVisibility(View.VISIBLE);
			resendBtn.setOnClickListener(new ResendListener(mContext, this, msg));
		}
		return this;
	}
	
	/**
	 * Returns one of the pair by the current side. For example, after a message from Service.imId,
	 * switchView(nameLeft, nameRight) gives nameRight.
	 */
	public <T> T switchView(T left, T right) {
		if(side==LEFT){
			return left;
		} else{
			return right;
		}
	}
	
	/**
	 * Resends msg through the sender that matches its content type, then hides the button.
	 */
	private class ResendListener implements View.OnClickListener {

		Context mContext;
		
		ViewHolderBase holderBase;
		
		Msg msg;
		
		private ResendListener(Context mContext, ViewHolderBase holderBase, Msg msg) {
			this.mContext = mContext;
			this.holderBase = holderBase;
			this.msg = msg;
		}

		@Override
		public void onClick(View v) {
			// Status is marked true before dispatch, so an unmatched content type still hides the
			// button without sending anything.
			msg.setStatus(true);
			// content type: 1 text, 2 picture, 5 voice
			switch (msg.getContentType()) {
			case 1:
				TaskManager.getInstance(mContext).addChatTask(
						new SendMsgTask(mContext, TaskManager.getInstance(mContext), msg));
				break;
			case 2:
				ChatControler.sendPicture(mContext, ChatControler.getInstance().new UploadImageTask(mContext, msg));
				break;
			case 5:
				ChatControler.SendVoice(mContext, ChatControler.getInstance().new UploadVoiceTask(mContext, msg));
				break;
			default:
				break;
			}	
			
			holderBase.resendBtn.setVisibility(View.INVISIBLE);
		}
		
	}
	
	/**
	 * Opens the profile screen for the given id, passed as the string extra userId.
	 */
	private class OtherPersonalDataListener implements View.OnClickListener {
		
		String imId;
		
		private OtherPersonalDataListener(String imId) {
			this.imId = imId;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext,OtherPersonalData_OthersShow.class);
			intent.putExtra("userId", imId);
			mContext.startActivity(intent);	
		}
		
	}
	
}
