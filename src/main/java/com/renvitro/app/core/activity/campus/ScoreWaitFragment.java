/*
 * Shows the waiting screen from fragment_wait and plays the slogan animation on tViewSlogan once
 * the fragment starts. ScoreQueryActivity registers a MyAnimationListener that starts the first
 * score download, so setAnimationListener must be called before the fragment reaches onStart.
 */
package com.renvitro.app.core.activity.campus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitro.app.core.activity.R;
import com.lidroid.xutils.util.LogUtils;

public class ScoreWaitFragment extends ScoreQueryFragment {

	private TextView tViewSlogan;
	private ImageView iViewAppName;
	/**
	 * Set in onAttach, so it is available when onStart loads the animation.
	 */
	private Context mContext;
	private MyAnimationListener listener;

	public void setAnimationListener(MyAnimationListener listener) {
		this.listener = listener;
	}

	public interface MyAnimationListener {
		public void onAnimationEnd();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			// no container to show the view in
			return null;
		}

		View viewRoot = inflater.inflate(R.layout.fragment_wait,container, false);
		tViewSlogan = (TextView) viewRoot.findViewById(R.id.tView_slogan);
		iViewAppName = (ImageView) viewRoot.findViewById(R.id.iView_app_name);
		return viewRoot;
	}

	@Override
	public void onStart() {
		super.onStart();
		Animation showSloganAnimation = AnimationUtils.loadAnimation(mContext,R.anim.show_slogan);
		// Only onStart below notifies the listener; a repeat must not start a second load.
		showSloganAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				if(listener != null){
					LogUtils.i("end");
				}
			}
		});
		tViewSlogan.startAnimation(showSloganAnimation);
		// Notifies the listener as soon as the animation starts, not when it finishes, so the
		// download begins while the slogan is still animating.
		listener.onAnimationEnd();
	}
}
