/*
 * Keeps one process-wide XMPP connection in static fields, along with helpers that create, open,
 * close and restart it, a shared Gson and a bitmap-to-file writer. createConfig builds the
 * configuration once, and openConnection reuses one XMPPTCPConnection built from it. disconnect
 * and reStartConn each run on a new thread; they lock the connection while removing the shared
 * notification packet listener and closing it. closeConnection nulls the field, so the next
 * openConnection creates a fresh connection. Connection errors are only printed, so callers learn
 * the outcome through isConnected, isAuthenticated or their connection listener.
 */
package com.renvitro.app.core.androidpn.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.renvitro.app.core.androidpn.client.ConnectionListenerImp;
import com.renvitro.app.core.androidpn.client.LogUtil;
import com.renvitro.app.core.androidpn.client.NotificationPacketListener;
import com.renvitro.app.core.data.Config;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public class XmppTool {
	private static final String XMPP_RESOURCE_NAME = "Smack";
	private static final String LOGTAG = LogUtil.makeLogTag(XmppTool.class);

	public static ChatManager chatManager;
	private static Gson gson;
	/**
	 * Null until the first openConnection, and null again after a successful closeConnection.
	 */
	private static XMPPConnection connection = null;
	private static ConnectionConfiguration conf = null;
	private static Thread reconnection;
	private static PacketListener notificationPacketListener;

	/**
	 * Only the first call's context initializes SmackAndroid; later calls return the cached
	 * configuration unchanged.
	 */
	public static ConnectionConfiguration createConfig(Context mContext) {
		if (conf == null) {
			SmackAndroid.init(mContext);
			conf = new ConnectionConfiguration(Config.IM_PUSH_DOMAIN, Config.IM_PUSH_PORT, XMPP_RESOURCE_NAME);
			conf.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			// Smack 4.0.7 has no switch for SASL: it always logs in with SASL (PLAIN on the loopback server).
			conf.setReconnectionAllowed(Config.DEBUG);
			conf.setCompressionEnabled(false);
			// No initial available presence is sent at login.
			conf.setSendPresence(false);
			conf.setDebuggerEnabled(Config.DEBUG);
			// Smack 4.0.7's configuration has no heartbeat; ImTimer's keep-alive alarm checks the link.
		}
		return conf;
	}

	/**
	 * Listeners accumulate: each call with a non-null listener adds it to the same connection
	 * object. Every kind of connect error is only printed.
	 */
	public static void openConnection(Context mContext, ConnectionListener mConnectionListener) {
		if (connection == null) {
			connection = new XMPPTCPConnection(createConfig(mContext));
		}
		if (mConnectionListener != null) {
			connection.addConnectionListener(mConnectionListener);
		}
		try {
			connection.connect();
		}
		catch (SmackException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XMPPException e) {
			e.printStackTrace();
		}
		catch (NullPointerException e) {
			e.printStackTrace();
			System.out.println("\u7a7a\u6307\u9488");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void openConnection(Context mcContext) {
		openConnection(mcContext, null);
	}

	public static Gson getGson() {
		if (gson == null) {
			gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		}
		return gson;
	}

	public static void setGson(Gson gson) {
		XmppTool.gson = gson;
	}

	public static String getXmppResourceName() {
		return XMPP_RESOURCE_NAME;
	}

	/**
	 * Nulling the field makes the next openConnection build a new connection instead of reusing
	 * the closed one; if disconnect throws, the field keeps the old connection.
	 */
	public static void closeConnection() {
		try {
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
			else {
				connection = null;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static XMPPConnection getConnection() {
		return connection;
	}

	public static void setConnection(XMPPConnection connection) {
		XmppTool.connection = connection;
	}

	public static boolean isConnected() {
		return connection != null && connection.isConnected();
	}

	/**
	 * Requires an open link as well as a completed login.
	 */
	public static boolean isAuthenticated() {
		return (connection != null && connection.isConnected() && connection.isAuthenticated());
	}

	/**
	 * Acts only while the connection reports connected, so a dropped but non-null connection stays
	 * in the field.
	 */
	public static void disconnect(final Context mContext) {
		Log.d(LOGTAG, "disconnect()...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (XmppTool.isConnected()) {
					Log.d(LOGTAG, "terminatePersistentConnection()... run()");
					XMPPConnection conn = XmppTool.getConnection();
					if (conn != null) {
						// Locking the connection keeps listener removal and close together against
						// other code that synchronizes on the same object, such as reStartConn.
						synchronized (conn) {
							conn.removePacketListener(getNotificationPacketListener(mContext));
							XmppTool.closeConnection();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Unlike disconnect, this closes the connection even when it is not connected and then reopens
	 * with a new ConnectionListenerImp. Nothing happens when no connection exists.
	 */
	public static void reStartConn(final Context mContext)
	{
		Log.d(LOGTAG, "reStartConn()...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				XMPPConnection conn = getConnection();
				if (conn != null) {
					Log.d(LOGTAG, "terminatePersistentConnection()... run()");
					synchronized (conn) {
						conn.removePacketListener(getNotificationPacketListener(mContext));
						XmppTool.closeConnection();
					}

					// Runs outside the lock, because closeConnection has already dropped the old
					// object and openConnection builds a new one.
					openConnection(mContext, new ConnectionListenerImp(mContext, 1, null));

					Logger.getInstance().output("\n\n\treStartConn\n\n");
				}
			}
		}).start();
	}

	/**
	 * Created once with the first context. Removal in disconnect and reStartConn works only
	 * because each call returns this same instance.
	 */
	public static PacketListener getNotificationPacketListener(Context context) {
		if (notificationPacketListener == null) {
			notificationPacketListener = new NotificationPacketListener(context);
		}
		return notificationPacketListener;
	}

	/**
	 * Looks up the ChatManager for the current connection on each call and overwrites the stored
	 * field.
	 */
	public static ChatManager getChatManager() {
		chatManager = ChatManager.getInstanceFor(connection);
		return chatManager;
	}

	public static void setChatManager(ChatManager cm) {
		chatManager = cm;
	}

	/**
	 * Chooses JPEG at quality 50 or PNG from the extension, ignoring case. A missing extension,
	 * any other extension or a null bitmap returns false. Because any existing file is deleted
	 * first, a failed write leaves either no file or an empty one.
	 */
	public static boolean writeToFile(Bitmap bmp, File file) {
		boolean state = false;
		if (file.exists()) {
			file.delete();
		}

		String fileType = null;

		String name = file.getName();

		try {
			fileType = name.substring(name.lastIndexOf('.'), name.length());
		}
		catch (Exception e) {
			System.out.println("FileCache --> \u56fe\u7247\u6587\u4ef6\u9519\u8bef");
			return state;
		}
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);

			if (null != bmp) {
				if (".JPEG".equalsIgnoreCase(fileType) || ".JPG".equalsIgnoreCase(fileType)) {
					bmp.compress(Bitmap.CompressFormat.JPEG, 50, bos);
					bos.flush();
					bos.close();
					state = true;
				}
				else if (".PNG".equalsIgnoreCase(fileType)) {
					// PNG is lossless and ignores the quality value.
					bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
					bos.flush();
					bos.close();
					state = true;
				}
			}
			else {

				bos.close();
			}
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			// Closes fos again after bos.close, which covers the paths where an exception or a
			// non-image extension skipped bos.close.
			if (fos != null) {
				try {
					fos.close();
				}
				catch (IOException e) {
					e.printStackTrace();
					Log.v("\u9519\u8bef", "\u56fe\u7247\u5199\u5165\u7f13\u5b58\u6587\u4ef6\u9519\u8bef");
				}
			}
		}
		return state;
	}

}
