/*
 * Queues incoming messages and processes them one at a time on a background thread. It stores chat
 * and service messages, applies friend, group and logout updates, then sends a data-changed
 * broadcast and per-conversation alerts. doDispatch hands each message to the inner queue, whose
 * worker removes messages in arrival order and calls realDoDispatch. Alerts are merged: the latest
 * message per conversation key waits in delayedNotifyMap and a counter grows. Only when the queue
 * is empty does one broadcast carry that count and settingOperation run once per waiting key.
 * Notifications go out as a broadcast; foreground alerts play a tone or vibrate directly.
 */
package com.renvitro.app.core.im.common;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.renvitro.app.core.activity.setting.ProfileFragment;
import com.renvitro.app.core.androidpn.model.Friendship;
import com.renvitro.app.core.androidpn.model.Group;
import com.renvitro.app.core.androidpn.model.GroupInfo;
import com.renvitro.app.core.androidpn.model.GroupMember;
import com.renvitro.app.core.androidpn.model.GroupRelationList;
import com.renvitro.app.core.androidpn.model.LogoutMsg;
import com.renvitro.app.core.androidpn.model.Msg;
import com.renvitro.app.core.androidpn.model.MsgJson;
import com.renvitro.app.core.androidpn.model.MsgSetting;
import com.renvitro.app.core.androidpn.utils.FriendsHelp;
import com.renvitro.app.core.androidpn.utils.GroupInfoHelp;
import com.renvitro.app.core.androidpn.utils.GroupsHelp;
import com.renvitro.app.core.androidpn.utils.MsgSettingHelp;
import com.renvitro.app.core.androidpn.utils.XmppTool;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.data.Constants;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.im.db.GroupInfoDB;
import com.renvitro.app.core.im.db.GroupMembersDB;
import com.renvitro.app.core.im.db.MessagesDB;
import com.renvitro.app.core.im.db.MsgMarkDB;
import com.renvitro.app.core.im.db.NewsDB;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.utils.ImuJson;
import com.rockerhieu.emojicon.EmojiconHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MsgManager {
	public static final String MSG="MSG";
	public static final String COUNT="count";
	private static MsgManager msgManager;
	private static MsgManagerInner managerInner;
	// 记录延迟通知的人名
	private Map<String,Msg> delayedNotifyMap=new HashMap<String, Msg>();
	// 线程合并，记录合并的数目
	private int delayedMsgCount=0;
	private MediaPlayer mMediaPlayer;
	private Vibrator mVibrator;

	private MsgManager(){
		managerInner=new MsgManagerInner();
	}

	/**
	 * Lazily creates the single instance on first call and returns it afterwards; the constructor
	 * also builds the queue worker.
	 */
	public static MsgManager getInstance(){
		if(msgManager==null){
			msgManager=new MsgManager();
		}
		return msgManager;
	}

	/**
	 * 提交需要保存的Msg，由Thread
	 * 
	 */
	synchronized public void doDispatch(Context mContext,Msg msg){
		managerInner.submitMsg(mContext, msg);
	}

	/**
	 * 消息处理并由此完成消息到达后的处理工作
	 * 所有的业务均在此判断完成
	 */
	private void realDoDispatch(Context mContext,Msg msg){
		if(msg!=null){
			//设置消息状态为成功
			msg.setStatus(true);
			// Every non-null message is marked as received (state 2) before its type is examined,
			// whatever that type is.
			recordRecieved( mContext, msg);
			switch (msg.getMessageType()) {
				case 1:// 送达单聊消息(普通消息类型)
					// Duplicates by id are neither stored nor notified; messages flagged as resent
					// skip this check and are stored again.
					if(!isContainMsg(mContext,msg)){
						saveToDB(mContext,msg);
						delayedNotifyMap.put("chat"+msg.getFromId(), msg);
					}
					break;
				case 3:// 服务号消息
					if(!isContainMsg(mContext,msg)){
						saveToDB(mContext,msg);
						// Service types 2, 3 and 4 share the "SP" prefix, so a chat and a service
						// account with the same id keep separate alert entries.
						delayedNotifyMap.put("SP"+msg.getFromId(), msg);
					}
					break;
				case 2:// 服务号消息
					if(!isContainMsg(mContext,msg)){
						saveToDB(mContext,msg);
						delayedNotifyMap.put("SP"+msg.getFromId(), msg);
					}
					break;
				case 4:// 服务号消息
					if(!isContainMsg(mContext,msg)){
						saveToDB(mContext,msg);
						delayedNotifyMap.put("SP"+msg.getFromId(), msg);
					}
					break;
				case 5: // 好友关系消息
					// The content is JSON whose text field holds another JSON document describing
					// the friendship, so it is parsed twice.
					Friendship f=XmppTool.getGson().fromJson(XmppTool.getGson().fromJson(msg.getContent(), MsgJson.class).getText(), Friendship.class);
					switch (f.getFriendStatus()) {
						case 1: //1请求添加     2应允添加 3是拒绝添加      4删除 
							FriendsHelp.getInstance(mContext).add(f);	
							break;
						case 2:
							FriendsHelp.getInstance(mContext).add(f);
							break;
						case 3:
							// A refusal is recorded, stored as news and marked read only when the
							// stored status is not already 3, so a repeated refusal adds no new
							// news entry.
							int status=FriendsHelp.getInstance(mContext).getFriendStatus(f.getFriendId());
							if(status!=3||status==-1){
								FriendsHelp.getInstance(mContext).add(f);
								NewsDB.getInstance(mContext).insertOrReplace(msg);
								NewsDB.getInstance(mContext).setReadedFlag(5, msg.getFromId());
							}
							break;
						case 4:
							// A deletion acts only on a known friendship id, removing its news
							// entry, the friend and the one-to-one chat history (type 1).
							if(FriendsHelp.getInstance(mContext).containFriendshipId(f.getId())){
								NewsDB.getInstance(mContext).deleteTargetMsg(msg);
								FriendsHelp.getInstance(mContext).del(f.getFriendId());
								MessagesDB.getInstance(mContext, msg).deleMsgHistory(1,f.getFriendId());
							}
							break;
						default:
							break;
					}
					ImNet.getInstance(mContext).commitMark();
					break;
				case 6: // 圈子消息
					// Turns the first apostrophe into a colon and drops the next one: "A'B'C"
					// becomes "A:B'C" and then "A:BC".
					msg.setTitle(msg.getTitle().replaceFirst("'",":")); 
					msg.setTitle(msg.getTitle().replaceFirst("'",""));
					// Circle messages are stored without a duplicate check and never enter the
					// alert map.
					NewsDB.getInstance(mContext).insertOrReplace(msg);
					MessagesDB.getInstanceQuanChat(mContext).saveMsg(msg);
					ImNet.getInstance(mContext).commitMark();
					break;
				case 7: // 群消息
					if(!isContainMsg(mContext,msg)){
						saveToDB(mContext,msg);
						// Keyed by group id, so messages from different members of one group merge
						// into a single alert.
						delayedNotifyMap.put("groupchat"+msg.getGroupId(), msg);
					}
					break;
				case 8: // 系统消息
					Group group;
					// For system messages the content type picks the payload: 8 is a member list,
					// 7 is one group's record.
					switch (msg.getContentType()) {
						case 8: //群组成员
							GroupRelationList grl=ImuJson.fromJson(msg.getContent(), GroupRelationList.class);
							if(grl!=null&&grl.get()!=null){
								for(GroupMember member:grl.get()){
									// Members not flagged NOT_DELETE are removed from their group
									// instead of added.
									if(member.getIsDeleted()==Constants.NOT_DELETE){
										GroupInfoHelp.getInstance(mContext, member.getGroupId()).addMember(member);
									}
									else{
										GroupInfoHelp.getInstance(mContext, member.getGroupId()).delMember(member);
									}
								}
							}
							break;
						case 7: //群组信息
							group=ImuJson.fromJson(msg.getContent(), Group.class);
							if(group!=null){
								if(group.getIsDeleted()==Constants.NOT_DELETE){
									GroupsHelp.getInstance(mContext).addGroup(group);
								}
								else{
									GroupsHelp.getInstance(mContext).del(group.getId());
								}
							}
							break; 
						default:
							break;
					}
					ImNet.getInstance(mContext).commitMark();
					break;
				case 9: // 下线消息，设备序列号一致时退出登录
					LogoutMsg temp=ImuJson.fromJson(msg.getContent(), LogoutMsg.class);
					String serial="";
					try{
						// Reads the device serial through the hidden SystemProperties.get, using
						// the default "unknown" if the property is absent; on any exception serial
						// stays "".
						Class<?> c = Class.forName("android.os.SystemProperties");    
						Method get = c.getMethod("get", String.class, String.class);
						serial=(String) (get.invoke(c, "ro.serialno", "unknown" ));
					}catch(Exception e){
					}
					// Logout happens only when the serial in the message matches this device.
					if(temp.getDevice().equals(serial)){
						ProfileFragment.Logout(mContext);
					}
					ImNet.getInstance(mContext).commitMark();
					break;
				default:
					break;
			}
		}
		if(msg.getContentType()==5){
		}
		// The worker removes a message before dispatching it, so size 0 here means this was the
		// last queued one. Example: with three queued messages the first two only raise the count,
		// and the third sends one broadcast with count 3 and then the alerts. A message arriving
		// mid-burst postpones the flush.
		delayedMsgCount++;
		if(managerInner.getMsgListSize()<=0){
			// 发送广播
			sendDateChangeBroadcast(mContext,msg,delayedMsgCount);
			// 延后通知
			if(!delayedNotifyMap.isEmpty()){
				for(Msg notiMsg:delayedNotifyMap.values()){
					// 设置通知
					settingOperation(mContext,notiMsg);
				}
				// Cleared after notifying so the next burst starts with no pending alerts.
				delayedNotifyMap.clear();
			}
			delayedMsgCount=0;
		}
	}

	/**
	 * 处理消息提醒对应规则：通知栏、提示音、震动
	 */
	public void settingOperation(Context mContext,Msg msg) {
		// A system notification needs the per-message setting, the global switch and the app not
		// being in the foreground. Otherwise a tone or vibration plays only while in the
		// foreground, so a background app with notifications off gets no alert.
		MsgSetting setting = MsgSettingHelp.getInstance(mContext).getSetting(msg);
		boolean b=isTopActivity(mContext);
		if (setting.isNotification()&& !b&& MsgSettingHelp.getInstance(mContext).isGlobalNotification()) {
			// 允许发通知并且程序不在前台
			msg.setNotifier(msg.new Notifier(setting.isVoice(), setting.isVibrate()));
			sendNotification(mContext,msg);
		} else {
			// 程序在前台时根据设置播放提示音和震动
			if (setting.isVoice()&& b&& MsgSettingHelp.getInstance(mContext).isGlobalVoice()) {
				playRingTone(mContext);
			}
			if (setting.isVibrate() && b && MsgSettingHelp.getInstance(mContext).isGlobalVibrate()) {
				this.vibrate(mContext);
			}
		}

	}

	/**
	 * 刷新消息
	 */
	public void sendDateChangeBroadcast(Context mContext,Msg msg,int count) {
		// Limited to this package; msg is null from the no-argument overload, and count tells
		// listeners how many messages were merged.
		Intent chatChangedIntent = new Intent();
		chatChangedIntent.setAction(Constants.NOTIFY_MSG_CHANGED_ACTION);
		chatChangedIntent.setPackage(mContext.getPackageName());
		chatChangedIntent.putExtra(MSG, msg);
		chatChangedIntent.putExtra(COUNT, count);
		mContext.sendBroadcast(chatChangedIntent);
	}
	public void sendDateChangeBroadcast(Context mContext,Msg msg){
		sendDateChangeBroadcast( mContext, msg,1);
	}
	
	public void sendDateChangeBroadcast(Context mContext){
		sendDateChangeBroadcast( mContext,null,1);
	}

	/**
	 * 记录发送失败的消息
	 * 
	 * @param msg
	 */
	public void recordFailureMsgToDB(Context mContext,Msg msg) {
		// The broadcast carries the message with status false so listeners can show it as failed.
		MessagesDB.getInstance(mContext, msg).recordFailureMsg(msg);
		msg.setStatus(false);
		sendDateChangeBroadcast( mContext, msg);
	}

	/**
	 * 判断程序是否在最前页面运行
	 * 
	 * @return
	 */
	public boolean isTopActivity(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks only at the most recent task and reports true when its top activity belongs to
		// this package.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName top = tasks.get(0).topActivity;
			if (top.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;

	}

	/**
	 * 记录消息已收到
	 * 
	 * @param msg
	 */
	public void recordRecieved(Context mContext,Msg msg) {
		// Messages without an id are not recorded.
		if(msg.getId()!=null&&!msg.getId().equals("")){
			MsgMarkDB.getInstance(mContext).insertOrUpdate(msg.getId(),2);
		}
	}

	/**
	 * 判断是否保存过该条消息，避免重复保存
	 * 
	 * @param msg
	 * @return
	 */
	public boolean isContainMsg(Context mContext,Msg msg) {
		if (msg.getReSend()==1) {
			return false;
		}
		else {
			return MessagesDB.getInstance(mContext, msg).containId(msg);
		}
	}

	/**
	 * 保存消息记录
	 * 
	 * @param msg
	 */
	public void saveToDB(Context mContext,Msg msg) {
		NewsDB.getInstance(mContext).insertOrReplace(msg);
		// The row id returned by saveMsg becomes the message's _id.
		msg.set_id(MessagesDB.getInstance(mContext, msg).saveMsg(msg));
	}

	public void sendNotification(Context mContext,Msg msg) {
		String className="";
		boolean isSingle=false;
		// The message type picks the activity opened on click and whether it is single; other
		// types leave className empty.
		switch(msg.getMessageType()){
			case 1:
				className=Constants.CHAT_ACTIVITY;
				break;
			case 2:
				className=Constants.SERVICE_CONTENTS_ACTIVITY;
				isSingle=true;
				break;
			case 3:
				className=Constants.SERVICE_CONTENTS_ACTIVITY;
				isSingle=true;
				break;
			case 4:
				className=Constants.SERVICE_CONTENTS_ACTIVITY;
				isSingle=true;
				break;
			case 5:
				className=Constants.OTHER_PERSONAL_DATA_OTHERS_SHOW;
				isSingle=true;
				break;
			case 7:
				className=Constants.CHAT_ACTIVITY;
				isSingle=false;
				break;
		}
		Intent intent ;
		long imId;
		// The unread count and notification id use the group for group messages and the sender
		// otherwise.
		if(msg.getMessageType()==7){
			imId=msg.getGroupId();
		}
		else{
			imId=msg.getFromId();
		}
		String title=getTitle(mContext, msg);
		String message = getDisplayContent(mContext, msg);
		int toatl=MessagesDB.getInstance(mContext, msg).getCountNoReadedByID(imId);
		// Example: 3 unread gives "[3条消息]hello"; one unread leaves the text unchanged.
		if(toatl>1){
			message="["+toatl+"条消息]"+message;
		}
		message=EmojiconHandler.emojToText(mContext, message);
		// 广播给通知接收器，由其显示通知
		String action="com.renvitro.app.scut.im.showNotification";
		intent = new Intent(action);
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("NOTIFICATION_IMID", imId);
		// A service id of "0" is replaced with Config.SP_ID before it is sent.
		if (msg.getSpId().equals("0")) {
			msg.setSpId(Config.SP_ID);
		}
		intent.putExtra("NOTIFICATION_SPID",msg.getSpId());
		intent.putExtra("NOTIFICATION_API_KEY", "");
		intent.putExtra("NOTIFICATION_TITLE", title);
		intent.putExtra("NOTIFICATION_MESSAGE", message);
		intent.putExtra("NOTIFICATION_URI", className);
		intent.putExtra("NOTIFICATION_CONTENT_TYPE", msg.getMessageType());
		intent.putExtra("NOTIFICATION_SINGLE", isSingle);
		// Sound and vibrate types are 0 when enabled and 1 when disabled; both extras are omitted
		// when no Notifier is set.
		if(msg.getNotifier()!=null){
			if(msg.getNotifier().isSound()){
				intent.putExtra("NOTIFICATION_SOUND_TYPE",0);
			}
			else{
				intent.putExtra("NOTIFICATION_SOUND_TYPE",1);
			}

			if(msg.getNotifier().isVibrate()){
				intent.putExtra("NOTIFICATION_VIBRATE_TYPE",0);
			}
			else{
				intent.putExtra("NOTIFICATION_VIBRATE_TYPE",1);
			}
		}
		mContext.sendBroadcast(intent);
	}

	public void playRingTone(Context mContext) {
		Uri alert;
		try {
			// Releases the previous player first so only one tone plays and its resources are
			// freed.
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
			}
			mMediaPlayer = new MediaPlayer();
			alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			mMediaPlayer.setDataSource(mContext, alert);
			final AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

			// 如果通知音量为0，则不响铃
			if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void vibrate(Context mContext) {
		try {
			// The vibrator service is fetched once and cached.
			if(mVibrator==null){
				mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
			}
			long[] pattern = { 800, 220, 400, 200 }; // 停止 开启 停止 开启
			mVibrator.vibrate(pattern, -1); // -1不重复
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过msg，获取目标的id
	 * @param msg
	 * @return targetId
	 */
	public long getTargetId(Msg msg){
		// Gives the other party of the conversation. A group message gives its group id; when the
		// sender is the current user (Service.imId) it gives the recipient, otherwise the sender.
		return msg.getMessageType()==7?msg.getGroupId():msg.getFromId()==Service.imId?msg.getToId():msg.getFromId();
	}

	/**
	 * 通过msg，获取发该条信息的人
	 * 
	 * @param msg
	 * @return 发消息的人名
	 */
	public String getName(Context mContext,Msg msg) {
		// private/group
		String name = msg.getFromName();
		// Falls back to stored names only when the message has none; types other than 1 and 7
		// return the original null or empty value.
		if (name == null || name.equals("")) {
			switch (msg.getMessageType()) {
				case 1:
					name = FriendsHelp.getInstance(mContext).getNameById(msg.getFromId());
					break;
				case 7:
					GroupMember m = GroupMembersDB.getInstance(mContext).getMemberByID(msg.getFromId());
					if (m != null) {
						name = m.getName();
					} else {
						name = "";
					}
					break;
				default:
					break;
			}
		}
		return name;
	}

	/**
	 * 通过msg，获取通知显示的标题
	 * 
	 * @param msg
	 * @return 消息标题
	 */
	public String getTitle(Context mContext,Msg msg) {
		String title = "";
		long targetId=getTargetId( msg);
		// Group titles get a "[群]" prefix and service titles a "[服务号]" prefix; unknown types get
		// an empty title.
		switch (msg.getMessageType()) {
			case 1:
				title = FriendsHelp.getInstance(mContext).getNameById(targetId);
				break;
			case 7:
				title = "[群]"+GroupsHelp.getInstance(mContext).getGroup(msg.getGroupId()).getName();
				break;
			case 6:
				title = "圈子消息";
				break;
			case 3:
				title =  "[服务号]"+FriendsHelp.getInstance(mContext).getNameById(targetId);
				break;
			case 2:
				title =  "[服务号]"+FriendsHelp.getInstance(mContext).getNameById(targetId);
				break;
			case 4:
				title =  "[服务号]"+FriendsHelp.getInstance(mContext).getNameById(targetId);
				break;
			case 5:
				title = FriendsHelp.getInstance(mContext).getNameById(targetId);
				break;
			default:
				title = "";
				break;
		}
		return title;
	}

	public String getDisplayContent(Context mContext,Msg msg) {
		// Service messages show their title, group messages prefix the member's name, and circle
		// messages show raw content.
		if (msg.getMessageType() == 3
				|| msg.getMessageType() == 2
				|| msg.getMessageType() == 4) {
			// 服务号消息
			return msg.getTitle();
		}
		else if (msg.getMessageType() == 7) {
			GroupMember m;
			// For the user's own group message the name is looked up by toId instead of the
			// sender.
			if(msg.getFromId()==Service.imId){
				m = GroupMembersDB.getInstance(mContext).getMemberByID(msg.getToId());
			}
			else{
				m = GroupMembersDB.getInstance(mContext).getMemberByID(msg.getFromId());
			}
			if (m != null) {
				return m.getName()+":"+mediaToText(msg);
			} 
			else{
				return mediaToText(msg);
			}
		} 
		else if (msg.getMessageType() == 6) {
			return msg.getContent();
		}
		else {
			return mediaToText(msg);
		}
	}

	public String mediaToText(int type, String con) {
		// Type 1 keeps the text; 2 becomes image, 3 and 5 voice, 4 link; any other type yields "".
		switch (type) {
			case 1:
				break;
			case 2:
				con = "[图片]";
				break;
			case 3:
				con = "[语音]";
				break;
			case 4:
				con = "[连接]";
				break;
			case 5:
				con = "[语音]";
				break;
			default:
				con = "";
				break;

		}
		return con;
	}

	public String mediaToText(Msg msg) {
		// Content is parsed as MsgJson; unparsable content yields "".
		MsgJson json=ImuJson.fromJson(msg.getContent(), MsgJson.class);
		if(json!=null){
			return mediaToText(msg.getContentType(),json.getText());
		}
		else{
			return "";
		}
	}

	/**
	 * FIFO of received messages drained by a single-thread executor, which keeps processing
	 * sequential.
	 */
	class MsgManagerInner implements Runnable{
		private List<Msg> msgList=new ArrayList<Msg>();
		ExecutorService executorDispatchService;
		private boolean runFlag=false;
		Context mContext;
		
		public MsgManagerInner(){
			executorDispatchService=Executors.newSingleThreadExecutor();
		}

		/**
		 * 将接收到的消息放入队列
		 * 
		 * @param msg
		 */
		synchronized protected void submitMsg(Context context,Msg msg) {
			this.mContext=context;
			synchronized (msgList) {
				// 队列为空时说明处理任务未在运行，需提交新任务
				if (msgList.isEmpty()) {
					msgList.add(msg);
					runFlag=true;
					getExecutorService().submit(this);
				}
				else {
					msgList.add(msg);
				}
			}

		}

		@Override
		public void run() {
			try {
				// Drains until empty. On an exception it resubmits itself while runFlag is set, so
				// the remaining messages are still processed; the failing message was already
				// removed and is not retried.
				while(!msgList.isEmpty()){
					runMethod();
				}
				runFlag=false;
			} catch (Exception e) {
				if(runFlag){
					getExecutorService().submit(this);
				}
			}
		}

		ExecutorService getExecutorService(){
			// Replaces a shut-down executor so new submissions still run.
			if(executorDispatchService.isShutdown()||executorDispatchService.isTerminated()){
				executorDispatchService=Executors.newSingleThreadExecutor();
			}
			return executorDispatchService;
		}
		
		/**
		 * 从消息列表中取出一条消息并处理
		 */
		private void runMethod() throws Exception {
			Msg msg;
			// 从消息列表中取出这个消息对象，并开始处理消息
			synchronized (msgList) {
				// Removed under the list lock so submitMsg can add concurrently.
				msg = msgList.remove(0);
			}
			if (msg != null) {
				realDoDispatch(mContext,msg);
			} 
		}

		public synchronized int getMsgListSize(){
			return msgList.size();
		}
	}
	/**
	 * Handles a group-info reply. A group flagged deleted (1) loses its info, news entry and group
	 * history (type 7) and a change broadcast is sent; any other group info is inserted or
	 * updated.
	 */
	public 	class OperationListener extends ImuResponse<GroupInfo>{
		private Context mContext;
		private Msg msg;
		public OperationListener(Context context,Msg msg){
			super(context);
			this.mContext=context;
			this.msg=msg;
		}
		@Override
		public void onImuResponseSuccess(GroupInfo info) {
			if(info!=null&&info.getGroup()!=null){
				if(info.getGroup().getIsDeleted()==1){
					GroupInfoDB.getInstance(mContext).delInfoByID(info.getGroup().getId());
					NewsDB.getInstance(mContext).deleteTargetMsg(msg);
					MessagesDB.getInstance(mContext, msg).deleMsgHistory(7, msg.getGroupId());
					MsgManager.this.sendDateChangeBroadcast(mContext, msg);
				}
				// 不是删除消息
				else{
					GroupInfoDB.getInstance(mContext).updateOrInsert(info);
				}
			}
		}
		@Override
		public void onImuResponseFail(GroupInfo t) {

		}
		@Override
		public void onResponseFinally() {

		} 

	}
}
