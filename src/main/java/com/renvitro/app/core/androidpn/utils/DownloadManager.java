/*
 * Tracks pending downloads in one shared map from a key string to its HttpHandler, so callers can
 * check whether a key is in flight and cancel it. getInstance creates the single instance lazily
 * under the class lock, and every map operation locks on the map itself.
 */
package com.renvitro.app.core.androidpn.utils;

import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载任务管理，采用单例模式
 */
public class DownloadManager {
	private static DownloadManager downloadManager = null;
	private Map<String, HttpHandler> downloadInfoMap = null;

	private DownloadManager() {
		downloadInfoMap = new HashMap<String, HttpHandler>();
	}

	public static synchronized DownloadManager getInstance() {
		if (downloadManager == null) {
			downloadManager = new DownloadManager();
		}
		return downloadManager;
	}

	public void add(String url, HttpHandler handler) {
		synchronized (downloadInfoMap) {
			downloadInfoMap.put(url, handler);
		}
	}

	public void remove(String url) {
		synchronized (downloadInfoMap) {
			downloadInfoMap.remove(url);
		}
	}

	public boolean contains(String url) {
		synchronized (downloadInfoMap) {
			return downloadInfoMap.containsKey(url);
		}
	}

	public void clean() {
		synchronized (downloadInfoMap) {
			downloadInfoMap.clear();
		}
	}

	public void release(String url) {
		synchronized (downloadInfoMap) {
			// A key may be registered with a null handler; release then only drops the entry and
			// cancels nothing.
			if (downloadInfoMap.get(url) != null) {
				downloadInfoMap.get(url).cancel();
			}
			downloadInfoMap.remove(url);
		}
	}

	public void releaseAll() {
		synchronized (downloadInfoMap) {
			// release() removes entries, so iterate over a copy of the keys
			for (String url : new ArrayList<String>(downloadInfoMap.keySet())) {
				// The nested release call takes the same map lock again, which Java monitors
				// allow.
				this.release(url);
			}
		}
	}

}
