/*
 * Background task that fetches one page of portal articles for a subject. It parses the JSON on
 * the main thread and passes the list, status code and raw JSON to the fragment. If the fragment's
 * activity is gone, it only sends MISSION_FAILD to the handler.
 */
package com.renvitro.app.core.asynctask;

import android.os.AsyncTask;
import android.os.Handler;

import com.renvitro.app.core.activity.campus.ArticlePage;
import com.renvitro.app.core.activity.campus.PortalPageFragment;
import com.renvitro.app.core.net.ArticleNetRequest;
import com.renvitro.app.core.parser.SchoolNewsParser;
import com.renvitro.app.core.types.ArticleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 在后台取校园门户某栏目的一页文章，解析后交给 fragment.setData（由它通知 ArticlePage 的队列）。
 * fragment 已不在界面上时只通知队列这次失败，腾出名额。
 */
public class GetInfo extends AsyncTask<Void, Void, String> {
	private final int page;
	private final int pageSize;
	private final String subject;
	private final PortalPageFragment fragment;
	private final Handler handler;

	public GetInfo(int page, int pageSize, String subject, PortalPageFragment fragment, Handler handler) {
		this.page = page;
		this.pageSize = pageSize;
		this.subject = subject;
		this.fragment = fragment;
		this.handler = handler;
	}

	@Override
	protected String doInBackground(Void... params) {
		// The page and page size are sent as decimal strings.
		return ArticleNetRequest.getArticle(subject, "" + page, "" + pageSize);
	}

	@Override
	protected void onPostExecute(String json) {
		// A null activity means the fragment is detached, so setData is skipped.
		if (fragment.getActivity() == null) {
			handler.sendEmptyMessage(ArticlePage.MISSION_FAILD);
			return;
		}
		List<ArticleType> list = new ArrayList<ArticleType>();
		int code;
		// For "more", a static parser fills list and returns the code. Any other subject uses an
		// instance parser that builds its own list.
		if ("more".equals(subject)) {
			code = SchoolNewsParser.praserMoreList(json, list);
		} else {
			SchoolNewsParser parser = new SchoolNewsParser(json);
			list = parser.praserList();
			code = parser.getCode();
		}
		// Any code other than 1 is passed on as 0.
		fragment.setData(list, code == 1 ? 1 : 0, json);
	}
}
