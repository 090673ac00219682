/*
 * Modal busy indicator with two display modes chosen by Config.SP_ID. One starts a frame animation
 * on tv_progress. The other waits 500 ms on a background thread, then runs a 3D turn on imgIV
 * whose image is swapped at random among ten drawables on each repeat. loopFlag is shared between
 * the lifecycle and the animation listeners: onStart sets it true, onStop sets it false, and the
 * listeners stop swapping images and clear the animation once it is false. Views are found in
 * onCreate, so onStart depends on onCreate having run.
 */
package com.renvitro.app.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.utils.ImuLog;
import com.renvitro.app.core.utils.setting.Rotate3dAnimation;
import com.renvitro.app.scut.R;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class XiaomuBusyDialog extends Dialog {
	ImageView imgIV;
	ImageView tv_progress;
	Context context;
	/**
	 * Ten candidate images; oldNo holds the index currently shown so the next pick can differ from
	 * it.
	 */
	int[] imgId = { R.drawable.busy0, R.drawable.busy1, R.drawable.busy2, R.drawable.busy3, R.drawable.busy4, R.drawable.busy5, R.drawable.busy6,
			R.drawable.busy7, R.drawable.busy8, R.drawable.busy9 };
	int oldNo;
	AtomicBoolean loopFlag;
	
	public XiaomuBusyDialog(Context context) {
		super(context, R.style.MyDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_busy);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1f;
		lp.dimAmount = 0.1f;
		imgIV = (ImageView) findViewById(R.id.iv1);
		tv_progress = (ImageView) findViewById(R.id.tv_progress);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// A fresh flag is created on every start, and the listeners read it through the field each
		// time.
		loopFlag = new AtomicBoolean();
		loopFlag.set(true);
		
		if(Config.SP_ID.equals("124204")){
			imgIV.setVisibility(View.GONE);
			tv_progress.setVisibility(View.VISIBLE);
			// The cast requires tv_progress's background to be an AnimationDrawable.
			AnimationDrawable animationDrawable = (AnimationDrawable)tv_progress.getBackground();
			animationDrawable.start();
		}else{
			imgIV.setBackgroundResource(R.drawable.loading);
			// StartTask sleeps 500 ms off the main thread, and its onPostExecute calls startAnim
			// on the main thread, which reads imgIV's width and height at that moment.
			new StartTask().executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// With the flag false, the end of the first turn no longer starts the repeating turn, and
		// the next repeat clears the animation.
		loopFlag.set(false);
	}

	private void startAnim() {
		// Rotation centre is the middle of imgIV, e.g. an 80x80 view gives 40,40.
		float centerX = imgIV.getWidth()/2.0f;
		float centerY = imgIV.getHeight()/2.0f;
		// The first turn runs once for 250 ms and holds its end state; the second runs 500 ms and
		// repeats indefinitely.
		final Rotate3dAnimation animation1 = new Rotate3dAnimation(0, 90, centerX, centerY, 0, true);
		animation1.setDuration(250);
		animation1.setFillAfter(true);
		animation1.setInterpolator(new LinearInterpolator());
		final Rotate3dAnimation animation2 = new Rotate3dAnimation(-90, 90, centerX, centerY, 0, true);
		animation2.setDuration(500);
		animation2.setFillAfter(true);
		animation2.setRepeatCount(Animation.INFINITE);
		animation2.setInterpolator(new LinearInterpolator());
		animation1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation paramAnimation) {
			}

			@Override
			public void onAnimationRepeat(Animation paramAnimation) {
			}

			@Override
			public void onAnimationEnd(Animation paramAnimation) {
				if (loopFlag.get()) {
					// Math.random() is in [0,1), so times 10 and truncated gives an index from 0
					// to 9.
					oldNo = (int) (Math.random() * imgId.length);
					imgIV.setBackgroundResource(imgId[oldNo]);
					imgIV.clearAnimation();
					imgIV.startAnimation(animation2);
				}
			}
		});
		animation2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation paramAnimation) {
			}
			@Override
			public void onAnimationRepeat(Animation paramAnimation) {
				if (loopFlag.get()) {
					int newNo = (int) (Math.random() * imgId.length);
					// A repeat of the same index is shifted to the next one, wrapping at the end,
					// e.g. 3 becomes 4 and 9 becomes 0, so consecutive images always differ.
					if (newNo == oldNo) {
						if (newNo == imgId.length - 1) {
							newNo = 0;
						} else {
							newNo = newNo + 1;
						}
						ImuLog.e("Busy", "Same!!!!!!!!!!!!!!!!!");
					}
					oldNo = newNo;
					imgIV.setBackgroundResource(imgId[newNo]);
				} else {
					// Clearing the animation here is what ends the infinite repeat once the dialog
					// has stopped.
					imgIV.clearAnimation();
				}
			}

			@Override
			public void onAnimationEnd(Animation paramAnimation) {
			}
		});
		imgIV.startAnimation(animation1);
	}

	@Deprecated
	public void setText(String msg) {}

	@Deprecated
	public void setContext(View layout) {}

	class StartTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... paramArrayOfVoid) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			startAnim();
		}
	}
}
