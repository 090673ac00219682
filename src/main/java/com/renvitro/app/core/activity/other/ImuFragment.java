/*
 * Tracks whether a tab page is hidden, shown to a logged-in user, or shown without login, and
 * reports changes through onStatusChange. setUserVisibleHint, onResume and onPause recompute the
 * status after the framework updates its own state. refresh forces a callback even when nothing
 * changed.
 */
package com.renvitro.app.core.activity.other;

import android.support.v4.app.Fragment;
import android.view.View;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.data.Service;

/**
 * 主界面标签页的基类。跟踪页面状态（不可见 / 可见且已登录 / 可见但未登录），状态改变时回调
 * onStatusChange；refresh() 在登录状态变化后重新计算并通知。
 */
public abstract class ImuFragment extends Fragment {

	public enum Status {
		/** 页面不可见 */
		INVISIBLE,
		/** 页面可见，已登录 */
		VISIBLE,
		/** 页面可见，未登录 */
		NO_LOGIN
	}

	private Status status = Status.INVISIBLE;
	/** 页面内容是否需要登录才能加载 */
	private boolean needLogin = false;

	protected abstract void onStatusChange(Status from, Status to);

	public void setNeedLogin(boolean needLogin) {
		this.needLogin = needLogin;
	}

	/** 重新计算状态并回调（状态未变也回调） */
	public void refresh() {
		updateStatus(true);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The super call comes first so that getUserVisibleHint inside updateStatus already
		// returns the new value.
		super.setUserVisibleHint(isVisibleToUser);
		updateStatus(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateStatus(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		updateStatus(false);
	}

	/**
	 * A page counts as shown only when it is resumed and its user-visible hint is set; otherwise
	 * it is INVISIBLE whatever the login state. Example: a hinted page that gets paused moves to
	 * INVISIBLE and onStatusChange runs once.
	 */
	private void updateStatus(boolean force) {
		Status next;
		if (!isResumed() || !getUserVisibleHint()) {
			next = Status.INVISIBLE;
		} else {
			next = Service.getInstance().isLanding() ? Status.VISIBLE : Status.NO_LOGIN;
		}
		if (force || next != status) {
			// status is assigned before the callback, so onStatusChange and anything it calls
			// already see the new value.
			Status old = status;
			status = next;
			// 需要登录的页面在未登录时不会加载，直接结束加载状态
			if (next == Status.NO_LOGIN && needLogin) {
				loadFinish();
			}
			onStatusChange(old, next);
		}
	}

	/** 内容加载完毕：隐藏页面中的加载视图（fragment_loading_ll） */
	protected void loadFinish() {
		View loading = getView() == null ? null : getView().findViewById(R.id.fragment_loading_ll);
		if (loading != null) {
			loading.setVisibility(View.GONE);
		}
	}
}
