/*
 * Binds a voice message row. It reads the local audio file's duration to label the clip and scale
 * the play button's width, shows an unlistened dot, and picks the idle or playing icon. Playback
 * goes through the shared VoiceChatUtil. Each bind attaches a new VoiceButtonListener that starts
 * or stops that clip and receives its play callbacks to swap the icon. setSideVisible must run
 * before setContent, since every view choice goes through switchView.
 */
package com.renvitro.app.core.im.chat;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitro.app.core.androidpn.model.Msg;
import com.renvitro.app.core.androidpn.utils.VoiceChatUtil;
import com.renvitro.app.scut.R;

import java.io.File;
import java.io.IOException;

public class VoiceViewHolder extends ViewHolderBase {

	public ImageView startVoiceLeftBtn;
	public ImageView startVoiceRightBtn;
	public ImageView voiceViewLeft;
	public ImageView voiceViewRight;
	public ImageView dotLeft;
	public TextView voiceTimeLeft;
	public TextView voiceTimeRight;
	/**
	 * Fallback minimum and maximum button widths, used on older SDKs where the view's own limits
	 * are not read.
	 */
	private final int BASE_WIDTH = 120;
	private final int MAX_WIDTH = 480;
	/**
	 * Used only during a bind to read the clip duration, and released before setContent returns.
	 */
	private MediaPlayer mPlayer = null;
	
	VoiceViewHolder(Context context) {
		super(context, R.layout.im_chat_voice_item);
		startVoiceLeftBtn=(ImageView) view.findViewById(R.id.im_chat_startVoice_left);
		startVoiceRightBtn=(ImageView) view.findViewById(R.id.im_chat_startVoice_right);
		voiceViewLeft=(ImageView) view.findViewById(R.id.im_chat_voiceView_left);
		voiceViewRight=(ImageView) view.findViewById(R.id.im_chat_voiceView_right);
		dotLeft=(ImageView) view.findViewById(R.id.im_chat_dot_left);
		voiceTimeLeft=(TextView) view.findViewById(R.id.im_chat_sec_left);
		voiceTimeRight=(TextView) view.findViewById(R.id.im_chat_sec_right);
		startVoiceLeftBtn.setAdjustViewBounds(true);
		startVoiceRightBtn.setAdjustViewBounds(true);
	}

	@Override
	void setContent(Msg msg){
		
		// A new listener per bind ties the button to this msg, since the holder is reused for
		// other messages.
		switchView(startVoiceLeftBtn, startVoiceRightBtn).setOnClickListener(new VoiceButtonListener(this, msg));
		if(msg.isListened()){
			dotLeft.setVisibility(View.GONE);
		} else {
			dotLeft.setVisibility(View.VISIBLE);
		}
		
		File voiceFile = VoiceChatUtil.getInstance(mContext).getVoiceFileLocal(msg);
		if(voiceFile.exists()){
			mPlayer=new MediaPlayer();
			try {
				mPlayer.setDataSource(voiceFile.getPath());
				mPlayer.prepare();
				// Whole seconds, floored and at least 1. A 400 ms clip gives 0, which is shown as
				// 1.
				int sec = mPlayer.getDuration() / 1000;
				sec = sec <= 0 ? 1 : sec;
				switchView(voiceTimeLeft, voiceTimeRight).setText(sec + " \"");
				
				ImageView layout = switchView(startVoiceLeftBtn, startVoiceRightBtn);
				int baseLength;
				int maxLength;
				// On newer SDKs the limits come from the view's own minimum and maximum width.
				if (android.os.Build.VERSION.SDK_INT > 16) {
					baseLength = layout.getMinimumWidth();
					maxLength = layout.getMaxWidth();
				} else {
					baseLength = BASE_WIDTH;
					maxLength = MAX_WIDTH;
				}
				// width grows with duration, reaching the maximum at 18 seconds
				float needPlusWidth = mPlayer.getDuration()*(maxLength-baseLength)/(18*1000);
				ViewGroup.LayoutParams params = layout.getLayoutParams();
				// The extra width is computed in integer math before the float assignment. With
				// limits 120 and 480, a 9000 ms clip adds 9000*360/18000 = 180, for a width of
				// 300. Clips of 18 s or more are capped at 480.
				params.width = (int) Math.min(baseLength + needPlusWidth, maxLength);
				layout.setLayoutParams(params);
			} catch (IOException e) {
				// On a read failure the player is released and nulled here, so the finally block
				// does not release it again. The label and width keep their previous values.
				e.printStackTrace();
				mPlayer.release();
				mPlayer=null;
			} finally {
				if(mPlayer!=null){
					mPlayer.release();
				}
			}
			
			// Comparing with the util's current source restores the playing icon on a reused row
			// whose clip is still playing.
			if(voiceFile.getPath().equals(VoiceChatUtil.getInstance(mContext).getCurrentPlayingSource())){
				switchView(voiceViewLeft, voiceViewRight).setImageResource(switchView(R.drawable.im_chat_voice_playing_from, R.drawable.im_chat_voice_playing_to));
			} else{
				switchView(voiceViewLeft, voiceViewRight).setImageResource(switchView(R.drawable.im_chat_voice_play_from, R.drawable.im_chat_voice_play_to));
			}
			
		} else {
			// With no local file, the width falls back to the minimum and the duration label is
			// left as it was.
			mPlayer=null;
			
			ImageView layout = switchView(startVoiceLeftBtn, startVoiceRightBtn);
			ViewGroup.LayoutParams params = layout.getLayoutParams();
			if (android.os.Build.VERSION.SDK_INT > 17) {
				params.width = layout.getMinimumWidth();
			} else {
				params.width = BASE_WIDTH;
			}
			layout.setLayoutParams(params);
		}

	}
	
	/**
	 * At creation it asks downloadVoiceMaybe for the file. A null result hides the voice icon and
	 * makes clicks do nothing.
	 */
	private class VoiceButtonListener implements View.OnClickListener, VoiceChatUtil.IStatusChangedCallback{

		VoiceViewHolder viewHolder;
		Msg msg;
		File voiceFile;
		
		private VoiceButtonListener(VoiceViewHolder viewHolder, Msg msg) {
			this.viewHolder = viewHolder;
			this.msg = msg;
			voiceFile = VoiceChatUtil.getInstance(mContext).downloadVoiceMaybe(msg);
			if (voiceFile == null) {
				switchView(viewHolder.voiceViewLeft, viewHolder.voiceViewRight).setVisibility(View.GONE);
			} else {
				switchView(viewHolder.voiceViewLeft, viewHolder.voiceViewRight).setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onClick(View v) {
			if (voiceFile == null) {
				return;
			}
			String currentPlayingSource = VoiceChatUtil.getInstance(mContext).getCurrentPlayingSource();
			// Tapping the clip that is already playing stops it, and any other tap starts this
			// file. Passing this registers the listener for the play callbacks below.
			if (currentPlayingSource!=null && currentPlayingSource.equals(voiceFile.getPath())) {
				VoiceChatUtil.getInstance(mContext, this).stopPlaying();
			} else {
				VoiceChatUtil.getInstance(mContext, this).startPlaying(voiceFile.getPath());;
			}
		}

		@Override
		public void onRecordStart() {

		}

		@Override
		public void onRecordStop() {
			
		}

		@Override
		public void onPlayStart() {
			// Playback clears the unlistened dot and shows the playing icon, and onPlayStop
			// restores the idle one.
			dotLeft.setVisibility(View.GONE);
			switchView(viewHolder.voiceViewLeft, viewHolder.voiceViewRight).setImageResource(switchView(R.drawable.im_chat_voice_playing_from, R.drawable.im_chat_voice_playing_to));
		}

		@Override
		public void onPlayStop() {
			switchView(viewHolder.voiceViewLeft, viewHolder.voiceViewRight).setImageResource(switchView(R.drawable.im_chat_voice_play_from, R.drawable.im_chat_voice_play_to));
		}

		@Override
		public void onPlayPause() {
			
		}
		
	}
	
}
