/*
 * Defers a toast and the end of a pull-to-refresh list's refresh state to onPostExecute, which
 * runs on the UI thread only after the empty background step has finished.
 */
package com.renvitro.app.core.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 结束一次没有新内容的刷新：提示 toast，并收起列表的刷新状态。放到 onPostExecute 里做，
 * 是因为在刷新回调里直接收起，列表还没进入刷新状态，收不起来。
 */
public class RefreshComplete extends AsyncTask<Void, Void, Void> {
	private final Context context;
	private final String toast;
	private final PullToRefreshListView listView;

	public RefreshComplete(Context context, String toast, PullToRefreshListView listView) {
		this.context = context;
		this.toast = toast;
		this.listView = listView;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// No background work is done here; the task exists only to delay onPostExecute.
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
		listView.onRefreshComplete();
	}
}
