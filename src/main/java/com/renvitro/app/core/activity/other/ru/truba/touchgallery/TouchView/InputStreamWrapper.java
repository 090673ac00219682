/*
 * Buffered stream that counts the bytes handed to its caller and reports each increase to an
 * optional listener, with progress given as a fraction of contentLength.
 */
package com.renvitro.app.core.activity.other.ru.truba.touchgallery.TouchView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取时报告进度的输入流。总长度未知（小于等于 0）时进度报 0。
 */
public class InputStreamWrapper extends BufferedInputStream {

	public interface InputStreamProgressListener {
		void onProgress(float progressValue, long bytesLoaded, long bytesTotal);
	}

	private final long mLength;
	private long mBytesLoaded;
	private InputStreamProgressListener mListener;

	public InputStreamWrapper(InputStream in, int size, long contentLength) {
		super(in, size);
		mLength = contentLength;
	}

	public void setProgressListener(InputStreamProgressListener listener) {
		mListener = listener;
	}

	@Override
	public synchronized int read() throws IOException {
		int b = super.read();
		if (b >= 0)
			loaded(1);
		return b;
	}

	@Override
	public synchronized int read(byte[] buffer, int offset, int count) throws IOException {
		int n = super.read(buffer, offset, count);
		// Only positive counts are added, so end of stream and zero-length reads report nothing.
		if (n > 0)
			loaded(n);
		return n;
	}

	/**
	 * Example: with contentLength 2048 and 512 bytes read so far, progress is 0.25. The listener
	 * runs on whichever thread is reading.
	 */
	private void loaded(int n) {
		mBytesLoaded += n;
		if (mListener != null)
			mListener.onProgress(mLength > 0 ? (float) mBytesLoaded / mLength : 0, mBytesLoaded, mLength);
	}
}
