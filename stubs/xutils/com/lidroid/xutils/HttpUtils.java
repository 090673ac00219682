// Stand-in for xUtils 2 (com.lidroid.xutils): small working replacement written from this project's callers.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Starts file downloads; at most three run at once, the rest wait their turn. */
public class HttpUtils {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		if (url == null) {
			throw new IllegalArgumentException("url may not be null");
		}
		HttpHandler<File> handler = new HttpHandler<File>(url, target, autoResume, autoRename, callBack);
		EXECUTOR.execute(handler);
		return handler;
	}
}
