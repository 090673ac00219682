/*
 * Fragment that drives the chat input bar: it reads the peer and the current user from the host
 * activity's intent, wires the text, voice, picture and emoji controls, and turns each send into a
 * Msg built by getMsg. Text goes through sendMsg, which stores the message in MessagesDB and
 * NewsDB before queuing a SendMsgTask. Voice and pictures are queued as UploadVoiceTask or
 * UploadImageTask on the resource queue; these store, upload, then queue the send with the
 * returned URL. onAttach must run before onCreateView, since mContext and the
 * ChatControlerCallBack cast come from it.
 */
package com.renvitro.app.core.im.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renvitro.app.core.activity.other.GetPhotoActivity;
import com.renvitro.app.core.androidpn.model.Msg;
import com.renvitro.app.core.androidpn.model.MsgJson;
import com.renvitro.app.core.androidpn.task.SendMsgTask;
import com.renvitro.app.core.androidpn.utils.FriendsHelp;
import com.renvitro.app.core.androidpn.utils.VoiceChatUtil;
import com.renvitro.app.core.androidpn.utils.XmppTool;
import com.renvitro.app.core.data.Constants;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.im.db.MessagesDB;
import com.renvitro.app.core.im.db.NewsDB;
import com.renvitro.app.core.utils.BitmapUtils;
import com.renvitro.app.core.utils.ImuJson;
import com.renvitro.app.core.utils.ImuUploadFile;
import com.renvitro.app.core.utils.TaskManager;
import com.renvitro.app.core.utils.imuuploadimage.ImuUploadImage;
import com.renvitro.app.scut.R;
import com.google.gson.Gson;

import java.io.File;
import java.net.URI;
import java.util.Date;

/**
 * 聊天窗口控制器（用于控制聊天窗口，功能有发送语音， 发送文字及表情，发送图片，点击表情窗口隐藏输入法）
 */
public class ChatControler extends Fragment implements View.OnClickListener {
	/**
	 * Shared instance returned by getInstance, created on the first call and reused afterwards.
	 */
	private static ChatControler chatControler = null;
	private Context mContext;
	private Fragment emojicons; // 表情
	private Button sendMessageButton;// 输入发送按钮
	private ImageButton addPictureButton; // 图片发送按钮，点击跳出图库对话框
	private ImageButton inputStateChangeButton;// 输入状态切换，在录音按钮与输入框之间切换
	private ImageButton selectMojiconsButton; // 选择表情按钮
	private EditText inputMessage; // 输入框（文字）
	private String localVoicePath; // 语音存储路径
	private Button recordVoiceButton; // 录音
	private File voice, img;// 定义两个文件，一个为音频，一个为图片文件
	private String friendName; // 发送对象名称
	private Long myID; // 本机用户ＩＤ
	private String myName; // 本机用户昵称
	private VoiceChatUtil voiceChatUtil; // 录音工具类
	/**
	 * Set on touch-down and cleared on touch-up; the recording thread polls it to leave its loop,
	 * hence volatile.
	 */
	private volatile boolean isRecording; // 是否正在录音
	/**
	 * Cleared in the thread's finally block, so a press can start again even if record throws.
	 */
	private volatile boolean recordThreadRunning; // whether a recording thread is still running
	private boolean isPlaying = false; // 是否正在播放
	/**
	 * Written on the UI thread at touch-down; read by the recording thread for the 18 s cap and by
	 * touch-up for the 1 s minimum.
	 */
	private volatile long startTime; // 录音开始时间
	/**
	 * Read from the intent with a default of 1; the value 7 marks a group chat.
	 */
	private int chatType; // 判断是群组还是单聊
	/**
	 * Passed to getMsg as its chatType, so it decides whether friendId lands in groupId or toId.
	 */
	private int friendType;// 好友类型
	private long friendId; // 好友Id
	private ChatControlerCallBack callBack;// 回调接口
	LinearLayout inputBackground;

	public static ChatControler getInstance() {
		if (chatControler == null) {
			chatControler = new ChatControler();
		}
		return chatControler;
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement ChatControlerCallBack.
		callBack = (ChatControlerCallBack) activity;
		mContext = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so no container layout parameters are applied to the root.
		View view = inflater.inflate(R.layout.im_chat_controler, null);
		// 从chat类传过来的必要参数
		friendId = ((Activity) mContext).getIntent().getLongExtra("friendId",
				-1);
		// Missing extras fall back to -1 for friendId and MY_ID and to 1 for chatType.
		chatType = ((Activity) mContext).getIntent().getIntExtra("chatType", 1);

		// 7 为群聊
		if (chatType == 7) {
			friendType = chatType;
		} else {
			// Outside group chats the type comes from FriendsHelp, so friendId should be known
			// there.
			friendType = FriendsHelp.getInstance(mContext)
					.getFriendType(friendId);
		}
		friendName = ((Activity) mContext).getIntent().getStringExtra(
				"friendName");
		myID = ((Activity) mContext).getIntent().getLongExtra("MY_ID", -1);
		myName = ((Activity) mContext).getIntent().getStringExtra("MY_NAME");
		initView(view);
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	private void initView(View view) {
		inputStateChangeButton = (ImageButton) view
				.findViewById(R.id.input_state_change_btn);
		addPictureButton = (ImageButton) view
				.findViewById(R.id.im_chat_more_btn);
		sendMessageButton = (Button) view.findViewById(R.id.im_chat_send_bt);
		recordVoiceButton = (Button) view
				.findViewById(R.id.im_record_voice_bt);
		inputBackground = (LinearLayout) view
				.findViewById(R.id.im_chat_input_ll);
		selectMojiconsButton = (ImageButton) view
				.findViewById(R.id.im_chat_select_mojicons_bt);
		inputMessage = (EditText) view.findViewById(R.id.im_chat_input_et);
		// The emoji panel is a fragment in the layout; support-v4 r7 keeps it in the activity's
		// fragment manager. It starts hidden and is shown or hidden through its view's visibility.
		emojicons = getFragmentManager().findFragmentById(
				R.id.im_chat_emojicons);
		inputStateChangeButton.setOnClickListener(this);
		addPictureButton.setOnClickListener(this);
		sendMessageButton.setOnClickListener(this);
		selectMojiconsButton.setOnClickListener(this);
		sendMessageButton.setEnabled(true);
		// The emoji fragment's view must already exist here; getView returning null would throw.
		emojicons.getView().setVisibility(View.GONE);

		// 点击输入框时表情隐藏
		inputMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the text box always closes the emoji panel.
				emojicons.getView().setVisibility(View.GONE);
			}
		});
		voiceChatUtil = VoiceChatUtil.getInstance(mContext);
		// Touch-down starts a background recording loop and touch-up decides whether to send;
		// returning false leaves the button's normal touch handling in place.
		recordVoiceButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A new recording waits until the previous recording thread has stopped.
					if (recordThreadRunning)
						break;
					// Set before the thread starts, so further touch-downs are ignored until that
					// thread finishes.
					recordThreadRunning = true;
					startTime = System.currentTimeMillis();
					Toast.makeText(mContext, "录音开始...", Toast.LENGTH_SHORT)
							.show();
					recordVoiceButton
							.setText(mContext.getResources().getString(
									R.string.voice_recording));
					isRecording = true;
					// The thread records into the per-chat save path, then reports the recorder's
					// max amplitude through the callback until the recorder is gone, 18 s pass, or
					// isRecording is cleared.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								voiceChatUtil.record(VoiceChatUtil
										.getSavePath(mContext, chatType,
												friendId + ""));
								// Each pass reports once and sleeps 200 ms, giving about five
								// amplitude updates per second.
								while (voiceChatUtil.mediaRecorder != null) {
									try {
										callBack.onPressedVoiceButton(voiceChatUtil.mediaRecorder
												.getMaxAmplitude());
										try {
											Thread.sleep(200);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									// 录音最长 18 秒
									if (System.currentTimeMillis() - startTime > 18000)
										break;
									// Touch-up clears isRecording, so the loop ends within one 200
									// ms sleep after release.
									if (!isRecording)
										break;
								}
								// The release callback and stopRecord both run on this background
								// thread, not the UI thread.
								callBack.onReleasedVoiceButton();
								voiceChatUtil.stopRecord();
							} finally {
								recordThreadRunning = false;
							}
						}
					}).start();
					break;

				case MotionEvent.ACTION_UP:
					long stopTime = System.currentTimeMillis();
					// Only a press that is still recording is handled: the label is restored, then
					// the clip is rejected, sent, or reported as failed.
					if (isRecording) {
						recordVoiceButton
								.setText(mContext.getResources().getString(
										R.string.voice_start));
						// Example: press at 10,000 ms and release at 10,600 ms gives 600 ms, under
						// 1000, so nothing is sent; release at 12,500 ms sends content type 5 with
						// the recorded file path as media URL.
						if (stopTime - startTime < 1000) {
							Toast.makeText(mContext, "语音太短，请重新录音！",
									Toast.LENGTH_SHORT).show();
						} else if (voiceChatUtil.getRecordFilePath() != null) {
							// 发语音时内容存本地路径
							SendVoice(
									mContext,
									new UploadVoiceTask(
											mContext,
											getMsg(
													friendId,
													friendType,
													5,
													"",
													voiceChatUtil.getRecordFilePath())));
							inputMessage.setText("");
							// The voice button stays disabled for one second after a send and is
							// re-enabled through chatHandler.
							recordVoiceButton.setEnabled(false);
							chatHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									recordVoiceButton.setEnabled(true);
								}
							}, 1000);

						} else {
							Toast.makeText(mContext, "录音失败，请重试！",
									Toast.LENGTH_LONG).show();
						}
						// Cleared on every handled release, which also ends the recording thread's
						// loop.
						isRecording = false;
					}
					break;
				}
				return false;
			}
		});
	}

	/**
	 * 录音。。。发消息 更改图片 表情
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.input_state_change_btn:
			// Switching to voice shows the record button, hides the text row, closes the emoji
			// panel and hides the keyboard; switching back only swaps the two views.
			if (recordVoiceButton.getVisibility() == View.GONE) {
				recordVoiceButton.setVisibility(View.VISIBLE);
				inputBackground.setVisibility(View.GONE);
				if (emojicons.isVisible()) {
					emojicons.getView().setVisibility(View.GONE);
				}
				hideSoftInputFromWindow();
			} else {
				recordVoiceButton.setVisibility(View.GONE);
				inputBackground.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.im_chat_more_btn:
			// 点击添加图片
			Intent intent = new Intent(mContext, GetPhotoActivity.class);
			// Opens the photo picker without cropping, saving into the IM photo folder; the pick
			// returns through onActivityResult with request code 0.
			intent.putExtra("cropFlag", false);
			intent.putExtra("photoPath", Constants.IM_EXACTLY_SAVE_PHOTO);
			startActivityForResult(intent, 0);
			break;
		// Closing the emoji panel restores resize mode and raises the keyboard; opening it hides
		// the keyboard and switches the window to pan mode.
		case R.id.im_chat_select_mojicons_bt:
			// 点击添加emojicons
			if (emojicons.isVisible()) {
				emojicons.getView().setVisibility(View.GONE);
				((Activity) mContext).getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				showSoftInputFromWindow();
			} else {
				showSoftInputFromWindow();
				hideSoftInputFromWindow();
				emojicons.getView().setVisibility(View.VISIBLE);
				((Activity) mContext).getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			}
			break;
		// Empty text shows a toast; otherwise sending happens only when the IM id is not -1, and
		// an id of -1 does nothing.
		case R.id.im_chat_send_bt:
			// 点击发送消息
			if (inputMessage.getText() == null
					|| inputMessage.getText().toString().equals("")) {
				Toast.makeText(mContext.getApplicationContext(), "发送内容不能为空！",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (Service.getInstance().getImId() != -1) {
				// The send button stays disabled for 1.5 s after each send.
				sendMessageButton.setEnabled(false);
				chatHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						sendMessageButton.setEnabled(true);
					}
				}, 1500);
				// Content type 1 is plain text, with no media path.
				Msg msg = getMsg(friendId, friendType,
						1, inputMessage.getText()
								.toString(), null);
				sendMsg(mContext, msg);
				inputMessage.setText("");
				// Looks the type up by friendId even in group chats; type 3 skips the data-change
				// broadcast.
				if (FriendsHelp.getInstance(mContext).getFriendType(friendId) != 3)
					MsgManager.getInstance().sendDateChangeBroadcast(mContext,
							msg);
			}
			break;
		}
	}

	/**
	 * Binds to the looper of the thread that first loads this class; the delayed button re-enables
	 * run there.
	 */
	static Handler chatHandler = new Handler();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picked file arrives as a URI string under "uri"; URI.create throws on null, and new
		// File(URI) throws unless it is an absolute file URI.
		if (resultCode == Activity.RESULT_OK) {
			Bundle b = data.getExtras();
			if (b != null) {
				String uriStr = b.getString("uri");
				URI uri = URI.create(uriStr);
				img = new File(uri);
				if (img != null) {
					// Content type 2 is a picture, with null text and the local path as media URL
					// for UploadImageTask to upload.
					sendPicture(
							mContext,
							new UploadImageTask(
									mContext,
									getMsg(friendId, friendType,
											2,
											null, img.getPath())));
					inputMessage.setText("");
				}
			}
		}
	}

	// 图片缩小，500*500，本地存储
	public String scaleImage(String netPath) {
		int width = 500; // 缩放图片的宽、高
		int height = 500;
		String localImgPath = "";
		// Example: netPath "/a/b/c.jpg" gives "small-c.jpg" in the IM photo folder, resized with
		// 500 by 500; null, empty input or any exception returns "".
		if (netPath != null && !netPath.equals("")) {
			File scaleFile = new File(Constants.IM_EXACTLY_SAVE_PHOTO
					+ "/small-"
					+ netPath.substring(netPath.lastIndexOf("/") + 1));
			try {
				BitmapUtils
						.saveBitmap2file(
								BitmapUtils.resizeImage2(netPath, width,
										height), scaleFile);
				localImgPath = scaleFile.getPath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return localImgPath;
	}

	/**
	 * 发送消息功能函数
	 * 
	 * @param msg
	 */
	public static void sendMsg(Context mContext, Msg msg) {

		// 保存到消息数据库中
		long ID = MessagesDB.getInstance(mContext, msg).saveMsg(msg);
		// Saving first gives the message its row id; it is then marked read, put in the recent
		// list, and only after that queued for sending.
		msg.set_id(ID); // 将保存到数据库中的ID赋给该条消息
		msg.setReaded(true);
		// 保存到最近消息列表
		NewsDB.getInstance(mContext).insertOrReplace(msg);
		// 将消息加入发送队列
		TaskManager.getInstance(mContext).addChatTask(
				new SendMsgTask(mContext, TaskManager.getInstance(mContext),
						msg));
	}

	/**
	 * 发送语音消息
	 */
	public static void SendVoice(Context mContext, Runnable runnable) {
		// Voice and picture uploads use the resource queue, apart from the chat queue that
		// SendMsgTask uses.
		TaskManager.getInstance(mContext).addResourceTask(runnable);
	}

	public static void sendPicture(Context mContext, Runnable runnable) {
		TaskManager.getInstance(mContext).addResourceTask(runnable);
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftInputFromWindow() {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		// Acts only when some view has focus and the input method is active; otherwise nothing
		// happens.
		if (((Activity) mContext).getCurrentFocus() != null && isOpen) {
			imm.hideSoftInputFromWindow(((Activity) mContext)
					.getCurrentFocus().getWindowToken(), 0);
		}
	}

	public void showSoftInputFromWindow() {
		InputMethodManager imm = (InputMethodManager) ((Activity) mContext)
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		// Same condition as hiding; the keyboard is forced onto the text box, not the focused
		// view.
		if (((Activity) mContext).getCurrentFocus() != null && isOpen) {
			imm.showSoftInput(inputMessage, InputMethodManager.SHOW_FORCED);
		}
	}

	/**
	 * 获取Msg
	 * 
	 * @param ItsId
	 * @param chatType
	 * @param contentType
	 * @param content
	 * @param path
	 * @return
	 */
	public static Msg getMsg(long ItsId, int chatType, int contentType,
			String content, String path) {
		// Delegates with an empty title.
		return getMsg(ItsId, chatType, contentType, "", content, path);
	}

	/**
	 * Wraps mediaToText's text and the media path in a MsgJson stored as JSON content, sets the
	 * current IM user as sender, and routes ItsId to groupId when chatType is 7, else to toId.
	 */
	public static Msg getMsg(long ItsId, int chatType, int contentType,
			String title, String content, String path) {
		// msg的text内容
		String text = MsgManager.getInstance().mediaToText(contentType, content);
		// msg的content内容
		MsgJson msgJson = new MsgJson();
		msgJson.setMediaUrl(path);
		msgJson.setText(text);
		msgJson.setUrl(null);
		// 转json，存的content
		Gson gson = XmppTool.getGson();
		// 生成消息实体
		Msg msg = new Msg();
		msg.setMessageType(chatType);
		// 设置发送者
		msg.setFromId(Service.getInstance().getImId());
		// 设置发送者名字
		if (Service.getInstance().currentUserNickname != null
				&& !Service.getInstance().currentUserNickname.equals("")) {

			// Name falls back from a non-empty nickname to a non-null true name, which may be
			// empty, to the user name.
			msg.setFromName(Service.getInstance().currentUserNickname);
		} else if (Service.getInstance().trueName != null) {
			msg.setFromName(Service.getInstance().trueName);
		} else {
			msg.setFromName(Service.getInstance().getUserName());
		}
		// 设置接收者
		if (chatType == 7) {
			msg.setGroupId(ItsId);
		} else {
			msg.setToId(ItsId);
		}
		msg.setTitle("");
		msg.setContentType(contentType);
		msg.setContent(gson.toJson(msgJson));
		msg.setGmtCreated(new Date());
		msg.setStatus(true);
		return msg;
	}

	/**
	 * Runs on the resource queue: saves the voice message as listened, updates the recent list,
	 * broadcasts, uploads the local file, then queues a SendMsgTask with the URL or records a
	 * failure.
	 */
	public class UploadVoiceTask implements Runnable {
		Context mContext;
		Msg msg;
		private String netVoiceUrl;

		public UploadVoiceTask(Context mContext, Msg msg) {
			super();
			this.mContext = mContext;
			this.msg = msg;
		}

		@Override
		public void run() {
			try {
				// The 1.2 s wait gives the recording thread time to leave its 200 ms loop and stop
				// the recorder before the file is read.
				Thread.sleep(1200);
				// 发语音时，首先将语音发在本地，同时发消息给好友
				msg.setListened(true);
				// 保存到消息数据库中
				long ID = MessagesDB.getInstance(mContext, msg).saveMsg(msg);
				msg.set_id(ID); // 将保存到数据库中的ID赋给该条消息
				// 保存到最近消息列表
				NewsDB.getInstance(mContext).insertOrReplace(msg);
				MsgManager.getInstance().sendDateChangeBroadcast(mContext, msg);
				MsgJson msgJson = ImuJson.fromJson(msg.getContent(),
						MsgJson.class);
				// 本地语音存储路径
				String localVoicePath = msgJson.getMediaUrl();
				// A null or empty media path or upload result, or any exception, puts the message
				// in the failure table.
				if (localVoicePath != null && !localVoicePath.equals("")) {
					// 网络地址存在content里
					netVoiceUrl = ImuUploadFile.uploadFile(localVoicePath,
							"/webapp/file/apn/");
				}
				if (netVoiceUrl != null && !netVoiceUrl.equals("")) {
					// 将消息加入发送队列
					TaskManager.getInstance(mContext).addChatTask(
							new SendMsgTask(mContext, TaskManager
									.getInstance(mContext), msg, netVoiceUrl));
				} else {
					// 将消息存入失败消息表
					MsgManager.getInstance().recordFailureMsgToDB(mContext, msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// 将消息存入失败消息表
				MsgManager.getInstance().recordFailureMsgToDB(mContext, msg);
			}
		}

	}

	/**
	 * Same flow as the voice task, with a 250 ms pause after the broadcast and an upload to the
	 * images folder; a null msg does nothing.
	 */
	public class UploadImageTask implements Runnable {
		Context mContext;
		Msg msg;

		public UploadImageTask(Context mContext, Msg msg) {
			super();
			this.mContext = mContext;
			this.msg = msg;
		}

		private String netImageUrl;

		@Override
		public void run() {
			try {
				if (null != msg) {
					long ID = MessagesDB.getInstance(mContext, msg)
							.saveMsg(msg);
					msg.set_id(ID); // 将保存到数据库中的ID赋给该条消息
					NewsDB.getInstance(mContext).insertOrReplace(msg);
					MsgManager.getInstance().sendDateChangeBroadcast(mContext,
							msg);
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					MsgJson msgJson = ImuJson.fromJson(
							msg.getContent(), MsgJson.class);
					// 本地图片存储路径
					String localImgPath = msgJson.getMediaUrl();
					if (localImgPath != null && !localImgPath.equals("")) {
						// 网络地址存在content里
						netImageUrl = ImuUploadImage.uploadFile(localImgPath,
								"/webapp/images/apn/",
								"imuimage");
					}
					if (netImageUrl != null && !netImageUrl.equals("")) {
						// 将消息加入发送队列
						TaskManager.getInstance(mContext).addChatTask(
								new SendMsgTask(mContext, TaskManager
										.getInstance(mContext), msg,
										netImageUrl));
					} else {
						// 将消息存入失败消息表
						MsgManager.getInstance().recordFailureMsgToDB(mContext,
								msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// 将消息存入失败消息表
				MsgManager.getInstance().recordFailureMsgToDB(mContext, msg);
			}
		}
	}

}
