/*
 * A small state machine shared by the pull bars. IDLE is hidden, PULL and READY are set while
 * dragging, and LOADING follows a release past the threshold. Owners feed it pull distances, call
 * release, and call hide when their work ends. The extra line, if any, is shown under each
 * message.
 */
package com.renvitro.app.core.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载共用的提示条。拉动时高度跟着拉动距离变，拉过 threshold 提示松手，
 * 松手后停在加载状态，直到 hide()。
 */
class RefreshHeader extends TextView {
	static final int IDLE = 0;
	static final int PULL = 1;
	static final int READY = 2;
	static final int LOADING = 3;

	int state = IDLE;
	final int threshold;
	private final String pullText;
	private final String readyText;
	private final String loadingText;
	/** 附在提示下面的一行，比如上次刷新时间 */
	private String extra = "";

	RefreshHeader(Context context, String pullText, String readyText, String loadingText) {
		super(context);
		this.pullText = pullText;
		this.readyText = readyText;
		this.loadingText = loadingText;
		// The threshold is 56 dp in pixels, for example 168 at density 3.
		threshold = (int) (56 * context.getResources().getDisplayMetrics().density);
		setGravity(Gravity.CENTER);
		setVisibility(GONE);
	}

	/** 已经拉动了 distance 像素 */
	void pull(int distance) {
		// Drags made while loading leave the bar as it is.
		if (state == LOADING)
			return;
		if (distance <= 0) {
			hide();
			return;
		}
		// The height is capped at twice the threshold. With a threshold of 168, a distance of 400
		// gives READY and a height of 336.
		state = distance >= threshold ? READY : PULL;
		show(Math.min(distance, threshold * 2), state == READY ? readyText : pullText);
	}

	/** 松手。拉得够远就进入加载状态并返回 true */
	boolean release() {
		if (state == READY) {
			loading();
			return true;
		}
		// A short release hides the bar, but a release while loading keeps the loading bar in
		// place.
		if (state != LOADING)
			hide();
		return false;
	}

	void loading() {
		state = LOADING;
		show(threshold, loadingText);
	}

	void hide() {
		state = IDLE;
		setVisibility(GONE);
	}

	void setExtra(String extra) {
		this.extra = extra == null ? "" : extra;
	}

	private void show(int height, String text) {
		setHeight(height);
		setText(extra.length() == 0 ? text : text + "\n" + extra);
		setVisibility(VISIBLE);
	}
}
