/*
 * Reacts to Smack connection events by logging them, broadcasting a readable status text and
 * logging in again. After connecting or reconnecting it logs in; once authenticated it commits a
 * mark, fetches offline messages and adds a chat listener that turns every incoming message into
 * another offline-message fetch. State is shared through static fields (mode, connStatus, cm,
 * BackGroundListener) and PullPushTask.runInPush. A failed login, a reconnection with no stored
 * credentials, or more than five reconnection failures in a row calls changeMode(), which can
 * signal the handler to fall back from push to pull.
 */
package com.renvitro.app.core.androidpn.client;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.renvitro.app.core.androidpn.task.PullPushTask;
import com.renvitro.app.core.androidpn.utils.FriendsHelp;
import com.renvitro.app.core.androidpn.utils.Logger;
import com.renvitro.app.core.androidpn.utils.XmppTool;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.im.common.ImNet;
import com.renvitro.app.core.im.common.ReceiverRegister;
import com.renvitro.app.core.utils.DESEncrypt;
import com.renvitro.app.core.utils.ImuLog;
import com.renvitro.app.core.utils.PreferencesHelper;
import com.renvitro.app.scut.R;
import com.google.gson.Gson;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

/**
 * Listens to XMPP connection state changes and logs in again after reconnecting.
 */
public class ConnectionListenerImp implements ConnectionListener {

	private static final String LOGTAG = LogUtil
			.makeLogTag(ConnectionListenerImp.class);
	private Context mContext;

	/**
	 * Static, so each new instance overwrites it; 0 means push mode, the only mode in which
	 * changeMode sends its signal.
	 */
	public static int mode = -1;
	Handler callInPullHandler;
	Gson gson;
	String imId;
	String sId;
	FriendsHelp friendsHelp;
	
	/**
	 * Status codes taken by the int overload of sendConectionStatusChangeBC, each mapped to a
	 * string resource.
	 */
	public static final int CONNECTED = 0;
	public static final int CONNECTING = 1;
	public static final int AUTHENTICATING = 2;
	public static final int RECEIVING = 3;
	public static final int NOT_CONNECT = 4;
	
	/**
	 * Last broadcast status text, shared by all instances and overwritten on every broadcast.
	 */
	public static String connStatus = "消息";

	public ConnectionListenerImp(Context context, int mode,
			Handler callInPullHandler) {
		mContext = context;
		ConnectionListenerImp.mode = mode;
		this.callInPullHandler = callInPullHandler;

		// In push mode the flag is set here so that a later changeMode call can fire.
		if (mode == 0)
			PullPushTask.runInPush = true;

		gson = XmppTool.getGson();

		// imId comes from user_info and the decrypted sid from login_info; reconnectionSuccessful
		// skips login if either is empty.
		PreferencesHelper p = new PreferencesHelper(context, "user_info");
		imId = p.getString("id", "");
		
		
		PreferencesHelper p2 = new PreferencesHelper(context, "login_info");
		sId = p2.getString("sid", "");
		sId=DESEncrypt.decrypt(sId, "YOUR_DES_KEY");
		
		friendsHelp = FriendsHelp.getInstance(context);
	}

	public void connected(final XMPPConnection xmppConnection) {
		ImuLog.i(LOGTAG, "connected " + xmppConnection.getConnectionID());
		Logger.getInstance().output("connected\n");
		
		//只有成功登录进入首页才会进行这一步,否则为异常情况
		if(Service.getInstance().isLanding()) {
			/** 认证中 */
			sendConectionStatusChangeBC(mContext, AUTHENTICATING);
			
			// Starts a fresh push period: the reconnection failure count returns to zero and
			// changeMode is armed again.
			PullPushTask.runInPush = true;
			waiting = 0;
			
			try {
				/** 在连接时注册消息接收器 */
				ReceiverRegister.getInstance(mContext).regist();
				
				Service.getInstance().getSerialnum();
				// The username here is Service's serial number, while reconnectionSuccessful logs
				// in with imId.
				XmppTool.getConnection().login(Service.getInstance().getSerialnum(), sId);
			} catch (Exception e) {
				// Any exception while registering receivers or logging in reports NOT_CONNECT (a
				// debug text in debug builds) and asks to switch to pull.
				e.printStackTrace();
				Logger.getInstance().output("LoginingException\n", e);
				if (Config.DEBUG)
					sendConectionStatusChangeBC(mContext, "LoginingException");
				else
					sendConectionStatusChangeBC(mContext, NOT_CONNECT);

				changeMode();
			}
		}
	}

	public void authenticated(final XMPPConnection xmppConnection) {
		ImuLog.i(LOGTAG, "authenticated" + xmppConnection.getConnectionID());
		Logger.getInstance().output("authenticated\n");
		
		//只有成功登录进入首页才会进行这一步,否则为异常情况
		if(Service.getInstance().isLanding()) {
			// Order: report CONNECTED, commit the mark, fetch offline messages, record the login
			// state, then attach the chat listener.
			sendConectionStatusChangeBC(mContext, CONNECTED);
			
			/** 提交标记 */
			ImNet.getInstance(mContext).commitMark();
			
			/** 重连时拉取离线消息 */
			ImNet.getInstance(mContext).fetchOffLineMessage(imId);
			
			PullPushTask.runInPush = true;
			Service.getInstance().setXmppLogin(XmppTool.getConnection().isConnected());
			
			/** 消息监听器 */	
			cm = XmppTool.getChatManager();
			// cm is fetched again on every authentication so the listener goes onto the current
			// connection's chat manager.
			ChatMessageListenner();
		}
	}

	public void connectionClosed() {
		ImuLog.i(LOGTAG, "connectionClosed");
		Logger.getInstance().output("connectionClosed\n");
		if (Config.DEBUG)
			sendConectionStatusChangeBC(mContext, "ConnectionClosed");
		else
			sendConectionStatusChangeBC(mContext, NOT_CONNECT);
		
		/** 连接断开，重新启动service */
		ServiceManager.getInstance(mContext).startService();
	}

	public void connectionClosedOnError(Exception e) {
		ImuLog.i(LOGTAG, "connectionClosedOnError " + e);
		Logger.getInstance().output("connectionClosedOnError\n", e);
		if (Config.DEBUG)
			sendConectionStatusChangeBC(mContext, "ConnectionClosedOnError");
		else
			sendConectionStatusChangeBC(mContext, NOT_CONNECT);
	
		/** 连接出错时拉取一次离线消息 */
		ImNet.getInstance(mContext).fetchOffLineMessage(imId);
		
	}

	public void reconnectingIn(int seconds) {
		ImuLog.i(LOGTAG, "reconnectingIn" + seconds);
		Logger.getInstance().output("reconnectingIn:" + seconds);
		/** 断线重连，连接中 */		
		sendConectionStatusChangeBC(mContext, CONNECTING);
		
		// CONNECTING is always broadcast first; in debug builds a second broadcast replaces it
		// with a text carrying the seconds, in release the same status is sent again.
		if (Config.DEBUG)
			sendConectionStatusChangeBC(mContext, "ReconnectingIn:" + seconds);
		else
			sendConectionStatusChangeBC(mContext, CONNECTING);										
	}

	public void reconnectionSuccessful() {
		ImuLog.i(LOGTAG, "reconnectionSuccessful");
		Logger.getInstance().output("reconnectionSuccessful");
		if (Config.DEBUG)
			sendConectionStatusChangeBC(mContext, "ReconnectionSuccessful");
		else
			sendConectionStatusChangeBC(mContext, AUTHENTICATING);
		
		PullPushTask.runInPush = true;
		waiting = 0;
		try {
			// Login needs both ids non-empty; with either missing the listener falls back to pull
			// at once.
			if(!imId.equals("") && !sId.equals(""))
				XmppTool.getConnection().login(imId, sId);
			else
				changeMode();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.getInstance().output("loginingFailed\n", e);
			if (Config.DEBUG)
				sendConectionStatusChangeBC(mContext, "LoginingFailed");
			else
				sendConectionStatusChangeBC(mContext, NOT_CONNECT);

			changeMode();
		}		
	}

	/**
	 * Counts consecutive reconnection failures; connected and reconnectionSuccessful reset it to
	 * 0.
	 */
	private int waiting = 0;

	public void reconnectionFailed(Exception e) {
		ImuLog.i(LOGTAG, "reconnectionFailed " + e);
		Logger.getInstance().output("reconnectionFailed\n", e);

		if (Config.DEBUG)
			sendConectionStatusChangeBC(mContext, "ReconnectionFailed");
		else
			sendConectionStatusChangeBC(mContext, NOT_CONNECT);

		waiting++;

		// Example: the sixth failure makes waiting 6, which is over 5, so changeMode runs; later
		// failures call it again, but it sends nothing while runInPush stays false.
		if (waiting > 5) {
			changeMode();
			Logger.getInstance().output("reconnectionFailed.changeMode\n", e);
		}

	}

	public void changeMode() {
		// runInPush is cleared before the message is sent, so repeated calls send one message
		// until something sets runInPush back to true.
		if (mode == 0 && callInPullHandler != null && PullPushTask.runInPush) {
			PullPushTask.runInPush = false;
			callInPullHandler.obtainMessage().sendToTarget();
		}
	}

	/**
	 * Maps a code to its localized text and passes it to the String overload; an unknown code
	 * leaves connStatus as it was, so the previous text is broadcast again.
	 */
	public static void sendConectionStatusChangeBC(Context mContext, int mode) {
			switch (mode) {
			case CONNECTED:
				connStatus = mContext.getResources().getString(
						R.string.im_connected);
				break;
			case CONNECTING:
				connStatus = mContext.getResources().getString(
						R.string.im_connecting);
				break;
			case AUTHENTICATING:
				connStatus = mContext.getResources().getString(
						R.string.im_authenticating);
				break;
			case RECEIVING:
				connStatus = mContext.getResources().getString(
						R.string.im_receiving);
				break;
			case NOT_CONNECT:
				connStatus = mContext.getResources().getString(
						R.string.im_no_connect);
				break;
			default:
				break;
			}
			sendConectionStatusChangeBC(mContext, connStatus);
	}

	/**
	 * Stores the text in connStatus, writes it to the "status" logger, and broadcasts it under
	 * CONNECTION_STATUS_CHANGED_ACTION in the "connStatus" extra.
	 */
	public static void sendConectionStatusChangeBC(Context mContext,
			String status) {
		Logger.getInstance("status").output(status);

			connStatus = status;

			Intent intent = new Intent();
			intent.setAction(com.renvitro.app.core.data.Constants.CONNECTION_STATUS_CHANGED_ACTION);
			intent.putExtra("connStatus", connStatus);
			mContext.sendBroadcast(intent);
	}

	
	public static ChatManager cm;
	public static ChatManagerListener BackGroundListener;

	/** 消息监听器 */
	public void ChatMessageListenner() {
		// The listener is built once and kept statically; each authentication adds that same
		// object to the current cm.
		if (BackGroundListener == null) {
			BackGroundListener = new ChatManagerListener() {
				@Override
				public void chatCreated(Chat chat, boolean able) {
					// Every chat the manager creates gets a message listener that routes its
					// messages to dispatchMessage.
					chat.addMessageListener(new MessageListener() {

						@Override
						public void processMessage(Chat chat, Message message) {
							dispatchMessage(message);
						}
					});
				}
			};
		}
		cm.addChatListener(BackGroundListener);
	}

	/**
	 * The message itself is not read; any incoming message only triggers an offline-message fetch
	 * for Service.imId.
	 */
	private void dispatchMessage(Message message){		
		ImNet.getInstance(mContext).fetchOffLineMessage("" + Service.imId);
	}
}
