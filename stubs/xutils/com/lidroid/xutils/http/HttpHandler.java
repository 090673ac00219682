// Stand-in for xUtils 2 (com.lidroid.xutils): small working replacement written from this project's callers.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One file download running on a worker thread. With autoResume an existing partial file is
 * continued through a Range request; with autoRename the file takes the name the server gives
 * in Content-Disposition. Every event reaches the callback on the main thread.
 */
public class HttpHandler<T> implements Runnable {

	public enum State {
		WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5);

		private final int value;

		State(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	/**
	 * Progress reaches the callback at most once every 500 ms, and this stub has no way to change
	 * that. In xUtils the RequestCallBack sets this interval, which defaults to 1000 ms and can be
	 * changed with setRate.
	 */
	private static final long LOADING_RATE_MS = 500;

	private final String url;
	private final String target;
	private final boolean autoResume;
	private final boolean autoRename;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile RequestCallBack<T> callBack;
	private volatile State state = State.WAITING;

	public HttpHandler(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<T> callBack) {
		this.url = url;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.callBack = callBack;
	}

	public State getState() {
		return state;
	}

	public RequestCallBack<T> getRequestCallBack() {
		return callBack;
	}

	/** Stops the transfer; the partial file stays, so a later download can resume it. */
	public void cancel() {
		if (state == State.SUCCESS || state == State.FAILURE || state == State.CANCELLED) {
			return;
		}
		state = State.CANCELLED;
		post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) callBack.onCancelled();
			}
		});
	}

	private boolean isCancelled() {
		return state == State.CANCELLED;
	}

	private void post(Runnable runnable) {
		mainHandler.post(runnable);
	}

	@Override
	public void run() {
		if (isCancelled()) return;
		state = State.STARTED;
		post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null && !isCancelled()) callBack.onStart();
			}
		});
		HttpURLConnection connection = null;
		try {
			File file = new File(target);
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			long offset = autoResume && file.exists() ? file.length() : 0;
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (offset > 0) {
				connection.setRequestProperty("Range", "bytes=" + offset + "-");
			}
			int code = connection.getResponseCode();
			if (code == 416 && offset > 0) {
				// The server has nothing past what is already on disk: the file is complete.
				finish(file, code);
				return;
			}
			if (code >= 300) {
				fail(new HttpException(code, connection.getResponseMessage()));
				return;
			}
			boolean append = offset > 0 && code == HttpURLConnection.HTTP_PARTIAL;
			long current = append ? offset : 0;
			long length = connection.getContentLength();
			long total = length < 0 ? -1 : current + length;
			state = State.LOADING;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file, append);
			try {
				byte[] buffer = new byte[8192];
				long lastNotice = 0;
				int read;
				while ((read = in.read(buffer)) != -1) {
					if (isCancelled()) return;
					out.write(buffer, 0, read);
					current += read;
					long now = System.currentTimeMillis();
					if (now - lastNotice >= LOADING_RATE_MS) {
						lastNotice = now;
						loading(total, current);
					}
				}
				loading(total < 0 ? current : total, current);
			} finally {
				out.close();
				in.close();
			}
			if (autoRename) {
				file = renameFromServer(connection, file);
			}
			finish(file, code);
		} catch (IOException e) {
			if (!isCancelled()) fail(new HttpException(e));
		} finally {
			if (connection != null) connection.disconnect();
		}
	}

	private File renameFromServer(HttpURLConnection connection, File file) {
		String disposition = connection.getHeaderField("Content-Disposition");
		if (disposition == null) return file;
		int start = disposition.indexOf("filename=");
		if (start < 0) return file;
		String name = disposition.substring(start + "filename=".length()).replace("\"", "").trim();
		int end = name.indexOf(';');
		if (end >= 0) name = name.substring(0, end);
		if (name.length() == 0) return file;
		File renamed = new File(file.getParentFile(), name);
		return file.renameTo(renamed) ? renamed : file;
	}

	private void loading(final long total, final long current) {
		post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null && !isCancelled()) callBack.onLoading(total, current, false);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void finish(File file, final int code) {
		state = State.SUCCESS;
		final ResponseInfo<T> info = new ResponseInfo<T>((T) file, code);
		post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) callBack.onSuccess(info);
			}
		});
	}

	private void fail(final HttpException error) {
		state = State.FAILURE;
		post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) callBack.onFailure(error, error.getMessage());
			}
		});
	}
}
