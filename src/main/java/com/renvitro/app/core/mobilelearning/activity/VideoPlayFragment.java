/*
 * Plays the current point's course videos inside VideoPlayActivity2, with a horizontal list to
 * pick among them, a play/pause button, a seek bar with mm:ss times and a full-screen button. The
 * resource list comes from the host's pointDetailParser. selectVideo picks the player by file
 * extension: an .mp4 plays in the VideoView, from a finished download or streamed from its URL,
 * and an .swf URL goes to FullScreenVideoActivity. After each prepare a background thread posts a
 * message every second, and the handler, on the UI thread, moves the seek bar and elapsed time;
 * the volatile flag stops that loop on completion and resumeVideo sets it again. videoIdx is the
 * selected item, and videoIdxx carries it across pause and resume so a rebuilt view plays the same
 * video.
 */
package com.renvitro.app.core.mobilelearning.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.renvitro.app.core.mobilelearning.parser.PointDetailParser;
import com.renvitro.app.core.mobilelearning.util.download.DownloadInfo;
import com.renvitro.app.core.mobilelearning.util.download.DownloadManager;
import com.renvitro.app.core.mobilelearning.util.download.DownloadService;
import com.renvitro.app.scut.R;
import com.lidroid.xutils.http.HttpHandler;
import com.meetme.android.horizontallistview.HorizontalListView;

import java.text.SimpleDateFormat;

public class VideoPlayFragment extends Fragment implements View.OnClickListener {

	private ImageView videoPlay,videoFullScreenBtn;
	private View view,frameView;
	private TextView videoStart,videoEnd;
	private ProgressBar progressBar;
	private SeekBar seekBar;
	private RelativeLayout videoPlayL,videoFullScreenBtnL;
			
	private Handler handler;
	/**
	 * Tracks whether this fragment last started or paused playback; the play button icon is
	 * switched in step with it.
	 */
	private boolean isPlaying = false;
	private Context mContext;
	private SimpleDateFormat dateformat;
	public VideoListAdapter adapter;
	private Thread thread;
	/**
	 * Last seek bar progress in milliseconds, from user drags and from the handler's ticks alike;
	 * onStopTrackingTouch seeks to it.
	 */
	private int progressCurrentSize;
	private DownloadManager downloadManager;
	/**
	 * Duration in milliseconds, set in onPrepared and also used as the seek bar maximum.
	 */
	private int videoTotalSize;
	private int videoCurrentSize;
	/**
	 * Volatile because the tick thread reads it while the UI thread writes it; false after
	 * completion, set true again by resumeVideo or refreshAdapter.
	 */
	private volatile boolean flag = true;
	
	//video list and video check part
	private int videoIdx = -1;
	/**
	 * Set through setVideoIdx or saved by onPause, and copied into videoIdx in onResume.
	 */
	private int videoIdxx = -1;
	
	/**
	 * Codes returned by checkVideoType; selectVideo only acts on MP4 and SWF.
	 */
	public static final int VIDEO_UNKNOW = 0;
	public static final int VIDEO_MP4 = 1;
	public static final int VIDEO_SWF = 2;	
	/**
	 * Recomputed only when selectVideo moves to a different index.
	 */
	private int videoType;
	
	private PointDetailParser detailParser;

	private VideoView videoView;
	private HorizontalListView listView;
	private VideoPlayActivity2 videoPlayActivity2;

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Inflation and the adapter use mContext, so onAttach must have run before onCreateView.
		mContext = activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order matters: initVar needs view, getInstance needs videoPlayActivity2, and
		// selectVideo or videoPlay need detailParser.
		view = View.inflate(mContext, R.layout.videofragment, null);
		videoPlayActivity2 = (VideoPlayActivity2) getActivity();
		initVar();
		getInstance();
		// A view rebuilt after the content tab plays the video chosen before it.
		if (videoIdx >= 0) selectVideo(videoIdx, true); else videoPlay();
		setListener();
		return view;
	}

	private void initVar() {
		listView = (HorizontalListView) view.findViewById(R.id.horizontalListView);
		videoView = (VideoView) view.findViewById(R.id.videoViewContent);
		videoPlay = (ImageView) view.findViewById(R.id.videoPaly);
		videoStart = (TextView) view.findViewById(R.id.videoStartTime);
		videoEnd = (TextView) view.findViewById(R.id.videoEndTime);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		seekBar = (SeekBar) view.findViewById(R.id.seekBar);
		videoFullScreenBtn = (ImageView) view.findViewById(R.id.videoFullScreenBtn);
		frameView = view.findViewById(R.id.frameView);
		videoPlayL = (RelativeLayout) view.findViewById(R.id.videoPlayL);
		videoFullScreenBtnL = (RelativeLayout) view.findViewById(R.id.videoFullScreenBtnL);
		// Formats a millisecond position as minutes and seconds; hours are not shown.
		dateformat = new SimpleDateFormat("mm:ss");
		adapter = new VideoListAdapter();
		downloadManager = DownloadService.getDownloadManager(this.mContext);
		listView.setAdapter(adapter);
		// The play control stays disabled and dimmed (alpha 100 of 255) until onPrepared enables
		// it.
		videoPlayL.setEnabled(false);
		videoPlay.setAlpha(100);
		videoView.setAlpha(255f);
		// Created on the UI thread, so the tick messages sent from the background thread are
		// handled where views may be touched.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					videoStart.setText(dateformat.format(videoView.getCurrentPosition()));
					// setProgress also fires onProgressChanged, which keeps progressCurrentSize
					// and the time text current.
					seekBar.setProgress(videoView.getCurrentPosition());
					break;
				}
			};
		};
	}

	private void getInstance(){
		if(detailParser== null){
			detailParser = new PointDetailParser();
		}
		// The host's parser replaces the one made above, so playback reads the same list that the
		// adapter counts.
		detailParser = videoPlayActivity2.pointDetailParser;
	}
	
	private void setListener() {
		// choose which video to play
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The current video is paused before switching; resumeVideo then reopens the view
				// if the previous video had completed.
				if (isPlaying) {
					videoView.pause();
					videoPlay.setImageResource(R.drawable.videoplay);
					isPlaying = false;
				}
				resumeVideo();
				// id equals position because getItemId returns the position.
				videoIdx = (int) id;
				// Redraws the list so the highlight moves to the chosen row.
				adapter.notifyDataSetChanged();
				selectVideo(videoIdx, true);
			}
		});
		// video have been prepared
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Hides the loading spinner and the cover frame once the media is ready.
				progressBar.setVisibility(View.GONE);
				frameView.setVisibility(View.GONE);
				videoPlay.setAlpha(255);
				videoPlayL.setEnabled(true);
				videoTotalSize = videoView.getDuration();
				videoEnd.setText(dateformat.format(videoTotalSize));
				videoCurrentSize = videoView.getCurrentPosition();
				seekBar.setMax(videoTotalSize);
				seekBar.setProgress(videoCurrentSize);
				
				// A new thread is started on every prepare, replacing the previous one. It sends one
				// progress tick per second until flag is false or it is interrupted.
				if (thread != null) {
					thread.interrupt();
				}
				thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						while (flag && !Thread.currentThread().isInterrupted()) {//when onCompletion flag=false
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
								break;
							}
							// The thread only posts message 0; all view updates happen in the
							// handler.
							handler.sendEmptyMessage(0);
						}
				}
					});
				thread.start();
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Setting flag false ends the tick loop; the next play goes through resumeVideo,
				// which calls videoView.resume().
				videoView.pause();
				videoPlay.setImageResource(R.drawable.videoplay);
				isPlaying = false;
				flag = false;
			}
		});
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Runs resumeVideo first so a completed video is reopened before seekTo and start.
				resumeVideo();
				videoView.seekTo(progressCurrentSize);
				videoView.start();
				videoPlay.setImageResource(R.drawable.videopause);
				isPlaying = true;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Playback stays paused while the thumb is dragged; the seek happens only on
				// release.
				videoView.pause();
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				seekBar.setProgress(progress);
				// Stores every change, from the user or from the handler, as the next seek target.
				progressCurrentSize = progress;
				videoStart.setText(dateformat.format(progress));
			}
		});
		
		videoFullScreenBtnL.setOnClickListener(this);
		videoPlayL.setOnClickListener(this);
	}
	
	/**
	 * Switches to a new point's resources. videoIdx is reset to -1 so that videoPlay selects entry
	 * 0 when the list is not empty, flag is set true, and the list is redrawn. For example, with
	 * three resources, item 0 plays and is highlighted.
	 */
	public void refreshAdapter(PointDetailParser courseResourceParser){
		detailParser = courseResourceParser;
		videoIdx = -1;
		flag = true;
		videoPlay();
		adapter.notifyDataSetChanged();
	}
	//click event
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.videoPlayL:
			if (detailParser.courseResList.size()>=0) {
				if (isPlaying) {
					videoView.pause();
					videoPlay.setImageResource(R.drawable.videoplay);
					isPlaying = false;
				} else {
					// When nothing has been chosen yet, the first tap plays item 0; otherwise it
					// resumes the current video.
					if (videoIdx == -1 && detailParser.courseResList.size() > 0) {
						selectVideo(0, true);
					} else {
						resumeVideo();
						videoView.start();
						videoPlay.setImageResource(R.drawable.videopause);
						isPlaying = true;
					}
				}
			}
			break;
		case R.id.videoFullScreenBtnL:
			// The spinner is shown only while the intent is built and is hidden again at the end
			// of this same case.
			progressBar.setVisibility(View.VISIBLE);
			if (isPlaying) {
				videoView.pause();
				videoPlay.setImageResource(R.drawable.videoplay);
				isPlaying = false;
			}
			if(videoIdx >= 0){
				Intent intent = new Intent();
				intent.setClass(mContext, FullScreenVideoActivity.class);
				intent.putExtra("url", detailParser.courseResList.get(videoIdx).resUrl);
				// The current position is passed so the full-screen player can continue from the
				// same point.
				intent.putExtra("position", videoView.getCurrentPosition());
				startActivity(intent);
			}else{
				// The toast asks the user to tap the video list first.
				Toast.makeText(mContext, "请点击视屏列表", Toast.LENGTH_SHORT).show();
			}
			progressBar.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	// video list adapter
	private class VideoListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count is read straight from the host's parser.
			return videoPlayActivity2.pointDetailParser.courseResList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null; the click listener uses the id, which is the position, instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.video_item, null);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.videoTxt);
				viewHolder.videoLayout = (LinearLayout) convertView.findViewById(R.id.videoLayout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
				// Highlighting: with nothing selected, row 0 is red with white text; otherwise the
				// row at videoIdx is red and the other rows are set back to white.
				if (detailParser.courseResList.size() > 0) {
					if (videoIdx == -1) {
						if (position == 0) {
							viewHolder.textView.setBackgroundColor(getResources().getColor(R.color.checkbox_red));
							viewHolder.textView.setTextColor(getResources().getColor(R.color.background_white));
						}
					} else if (videoIdx != -1 && videoIdx == position) {
							viewHolder.textView.setBackgroundColor(getResources().getColor(R.color.checkbox_red));
							viewHolder.textView.setTextColor(getResources().getColor(R.color.background_white));
						} else {
							viewHolder.textView.setBackgroundColor(getResources().getColor(R.color.background_white));
							viewHolder.textView.setTextColor(getResources().getColor(R.color.text_color));
						}
					// The label is "视频" ("video") followed by the resource's resSort.
					viewHolder.textView.setText("视频"+detailParser.courseResList.get(position).resSort);
				}
			return convertView;
		}
	}
	private class ViewHolder {
		LinearLayout videoLayout;
		TextView textView;
	}
	/**
	 * Writes videoIdxx, not videoIdx; the value takes effect at the next onResume.
	 */
	public void setVideoIdx(int videoIdx) {
		this.videoIdxx = videoIdx;
	}
	public int getVideoIdx(){
		return videoIdx;
	}
	/**
	 * Acts only after completion (flag false): it sets flag true again and calls VideoView.resume
	 * to reopen the video.
	 */
	private void resumeVideo() {
		if (!flag) {
			flag = true;
			videoView.resume();
		}
	}
	/**
	 * If no index is pending, the current one is kept; then videoIdx takes videoIdxx. For example,
	 * setVideoIdx(2) followed by onResume gives videoIdx 2, which a later onCreateView plays.
	 */
	public void onResume(){
		super.onResume();
		if (videoIdxx == -1) {
			videoIdxx = videoIdx;
		}
		videoIdx = -1;
		videoIdx = videoIdxx;
	}
	public void onPause(){
		super.onPause();
		// Saves the selection and shows the cover frame until the next prepare hides it.
		videoIdxx = videoIdx;
		frameView.setVisibility(View.VISIBLE);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the tick thread and drops queued ticks so the handler no longer updates this
		// view's widgets.
		if (thread != null) {
			thread.interrupt();
		}
		handler.removeMessages(0);
	}
	/**
	 * Starts item 0 only when nothing is selected and the list is not empty; otherwise it does
	 * nothing.
	 */
	private void videoPlay() {
		if (videoIdx == -1 && detailParser.courseResList.size() > 0) {
			if (isPlaying) {
				videoView.pause();
				isPlaying = false;
			}
			selectVideo(0, true);
			videoView.start();
			videoPlay.setImageResource(R.drawable.videopause);
		}
	}
	
	/**
	 * Records the index and computes the type when the index changes. With toPlay, an MP4 plays
	 * the downloaded file if DownloadManager reports SUCCESS and otherwise streams the URL,
	 * showing the spinner until onPrepared. An SWF goes to FullScreenVideoActivity, and an unknown
	 * type does nothing.
	 */
	private void selectVideo(int targetVideoIndex, boolean toPlay) {
		final String targetString = detailParser.courseResList.get(targetVideoIndex).resUrl;
		if (videoIdx != targetVideoIndex) {
			videoIdx = targetVideoIndex;
			videoType = checkVideoType(targetString);
		}
		if (videoType == -1) {
			videoType = checkVideoType(targetString);
		}
		if (toPlay) {
			switch (videoType) {
			case VIDEO_MP4:
				DownloadInfo downloadInfo = downloadManager.getDownloadInfo(targetString);
				if (downloadInfo != null && downloadInfo.getState().value()==HttpHandler.State.SUCCESS.value()) {
					String videoPath = downloadInfo.getFileSavePath();
					videoView.setVideoPath(videoPath);
				} else {
					videoView.setVideoURI(Uri.parse(targetString));
				}
				progressBar.setVisibility(View.VISIBLE);
				videoView.start();
				videoPlay.setImageResource(R.drawable.videopause);
				isPlaying = true;
				break;
			case VIDEO_SWF:
				Intent intent = new Intent();
				intent.setClass(mContext, FullScreenVideoActivity.class);
				intent.putExtra("url", targetString);
				startActivity(intent);
				break;
			}
		}
	}
	
	/**
	 * Compares the text from the last '.' exactly: "lesson.mp4" gives VIDEO_MP4, and "lesson.MP4"
	 * gives VIDEO_UNKNOW because equals is case-sensitive.
	 */
	private int checkVideoType(String targetString){
		String str = targetString.substring(targetString.lastIndexOf("."));
		if(str.equals(".mp4")){
			return VIDEO_MP4;
		}else if (str.equals(".swf")) {
			return VIDEO_SWF;
		}
		return VIDEO_UNKNOW;
	}
	
}
