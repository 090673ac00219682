/*
 * Holds the string keys shared by the push client: intent extra names for notification data,
 * broadcast actions for showing and handling notifications, and the name and keys of the global
 * settings preferences file. NotificationReceiver reads the NOTIFICATION_* extras from
 * ACTION_SHOW_NOTIFICATION broadcasts. Notifier reads the SETTINGS_* flags from
 * PREFERENCE_GLOBAL_SETTING and puts several NOTIFICATION_* extras on the intent it opens.
 */
package com.renvitro.app.core.androidpn.client;

/**
 * Constants
 */
public class Constants {

	public static final String API_KEY = "API_KEY";

	public static final String VERSION = "VERSION";

	public static final String XMPP_HOST = "XMPP_HOST";

	public static final String XMPP_PORT = "XMPP_PORT";

	public static final String XMPP_USERNAME = "XMPP_USERNAME";

	public static final String XMPP_PASSWORD = "XMPP_PASSWORD";

	public static final String CALLBACK_ACTIVITY_PACKAGE_NAME = "CALLBACK_ACTIVITY_PACKAGE_NAME";

	public static final String CALLBACK_ACTIVITY_CLASS_NAME = "CALLBACK_ACTIVITY_CLASS_NAME";
	
	/**
	 * Action strings carry the app package prefix; NotificationReceiver compares
	 * ACTION_SHOW_NOTIFICATION by exact equality.
	 */
	public static final String ACTION_SHOW_NOTIFICATION = "com.renvitro.app.scut.im.showNotification";

	public static final String ACTION_NOTIFICATION_CLICKED = "com.renvitro.app.scut.im.notificationClicked";

	public static final String ACTION_NOTIFICATION_CLEARED = "com.renvitro.app.scut.im.notificationCleared";

	public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";

	public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";

	public static final String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";

	public static final String NOTIFICATION_SPID = "NOTIFICATION_SPID";

	/**
	 * Carried as a long: the receiver reads it with getLongExtra, and Notifier uses it as the
	 * friend or user id and in the notification id.
	 */
	public static final String NOTIFICATION_IMID = "NOTIFICATION_IMID";

	public static final String NOTIFICATION_API_KEY = "NOTIFICATION_API_KEY";

	public static final String NOTIFICATION_URI = "NOTIFICATION_URI";
	
	/**
	 * An int that picks the screen Notifier opens: 1 and 7 chat, 2 to 4 service content, 5
	 * personal data, anything else an empty intent.
	 */
	public static final String NOTIFICATION_CONTENT_TYPE = "NOTIFICATION_CONTENT_TYPE";
	
	public static final String NOTIFICATION_SINGLE = "NOTIFICATION_SINGLE";

	/**
	 * Sound and vibrate extras are ints: -1 follows the global setting, 0 turns the effect on, 1
	 * turns it off.
	 */
	public static final String NOTIFICATION_SOUND_TYPE = "NOTIFICATION_SOUND_TYPE";
	
	public static final String NOTIFICATION_VIBRATE_TYPE = "NOTIFICATION_VIBRATE_TYPE";
	
	/**
	 * Name of the private SharedPreferences file that holds the SETTINGS_* flags Notifier reads.
	 */
	public static final String PREFERENCE_GLOBAL_SETTING = "global_setting";
	
	public static final String SETTINGS_NOTIFICATION_ENABLED = "SETTINGS_NOTIFICATION_ENABLED";

	public static final String SETTINGS_VIBRATE_ENABLED = "SETTINGS_VIBRATE_ENABLED";

	public static final String SETTINGS_TOAST_ENABLED = "SETTINGS_TOAST_ENABLED";

	public static final String SETTINGS_VOICE_ENABLED = "SETTINGS_VOICE_ENABLED";
	
	public static final String EMULATOR_DEVICE_ID = "EMULATOR_DEVICE_ID";

	public static final String DEVICE_ID = "DEVICE_ID";

}
