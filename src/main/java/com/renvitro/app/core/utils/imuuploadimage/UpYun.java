package com.renvitro.app.core.utils.imuuploadimage;

import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.utils.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Client of the UpYun file store's REST interface: a file is written by an HTTP PUT of its bytes to
 * Config.UPYUN_API + "/" + bucket + path, signed with the operator's password. Content-MD5 and
 * Content-Secret, when set, apply to the next write only.
 */
public class UpYun {

	/** Image processing headers of a write. */
	public enum PARAMS {
		KEY_X_GMKERL_TYPE("x-gmkerl-type"), VALUE_FIX_BOTH("fix_both"), KEY_X_GMKERL_VALUE("x-gmkerl-value"),
		KEY_X_GMKERL_QUALITY("x-gmkerl-quality"), KEY_X_GMKERL_UNSHARP("x-gmkerl-unsharp"),
		KEY_X_GMKERL_THUMBNAIL("x-gmkerl-thumbnail"), KEY_X_GMKERL_CROP("x-gmkerl-crop");

		private final String value;

		PARAMS(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	private final String bucketName;
	private final String userName;
	private final String password;
	private String contentMD5;
	private String fileSecret;

	public UpYun(String bucketName, String userName, String password) {
		this.bucketName = bucketName;
		this.userName = userName;
		this.password = MD5.getMD5(password.getBytes()).toLowerCase();
	}

	public void setContentMD5(String contentMD5) {
		this.contentMD5 = contentMD5;
	}

	/** Secret that protects the original picture (served as path!secret). */
	public void setFileSecret(String fileSecret) {
		this.fileSecret = fileSecret;
	}

	public boolean writeFile(String filePath, File file, boolean auto) throws IOException {
		return writeFile(filePath, file, auto, null, null);
	}

	public boolean writeFile(String filePath, File file, boolean auto, Map<String, String> params) throws IOException {
		return writeFile(filePath, file, auto, params, null);
	}

	/**
	 * @param auto     create missing folders
	 * @param params   image processing headers (PARAMS), may be null
	 * @param listener told the number of bytes sent so far, may be null
	 * @return true when the store answered 200
	 */
	public boolean writeFile(String filePath, File file, boolean auto, Map<String, String> params,
							 UploadListener listener) throws IOException {
		String uri = "/" + bucketName + filePath;
		String date = rfc1123(new Date());
		long length = file.length();
		HttpURLConnection conn = (HttpURLConnection) new URL(Config.UPYUN_API + uri).openConnection();
		try {
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(length);
			conn.setRequestProperty("Date", date);
			conn.setRequestProperty("Authorization", "UpYun " + userName + ":"
					+ MD5.getMD5(("PUT&" + uri + "&" + date + "&" + length + "&" + password).getBytes()).toLowerCase());
			conn.setRequestProperty("mkdir", String.valueOf(auto));
			if (contentMD5 != null) {
				conn.setRequestProperty("Content-MD5", contentMD5);
			}
			if (fileSecret != null) {
				conn.setRequestProperty("Content-Secret", fileSecret);
			}
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					conn.setRequestProperty(e.getKey(), e.getValue());
				}
			}
			InputStream in = new FileInputStream(file);
			OutputStream out = conn.getOutputStream();
			try {
				byte[] buffer = new byte[8192];
				long sent = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					sent += n;
					if (listener != null) {
						listener.updateProgress(sent);
					}
				}
			} finally {
				in.close();
				out.close();
			}
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} finally {
			contentMD5 = null;
			fileSecret = null;
			conn.disconnect();
		}
	}

	/** Lower-case hex md5 of the file's bytes. */
	public static String md5(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} finally {
			in.close();
		}
	}

	private static String rfc1123(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(date);
	}
}
