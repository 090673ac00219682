/*
 * Sends form-encoded GET and POST requests through one shared DefaultHttpClient and returns a 200
 * body as UTF-8 text. Both methods go through execute, which adds the User-Agent, drops expired
 * pooled connections and aborts the request on I/O failure. createHttpClient builds a pooled
 * client that several threads can share.
 */
package com.renvitro.app.core.http;

import com.renvitro.app.core.error.IEasyCredentialsException;
import com.renvitro.app.core.error.IEasyException;

import java.io.IOException;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * GET/POST over a shared HttpClient; the body of a 200 answer is returned as UTF-8 text.
 */
public abstract class AbstractHttpApi implements HttpApi {
	private static final int TIMEOUT = 60 * 1000;

	private final DefaultHttpClient mHttpClient;
	private final String mClientVersion;

	public AbstractHttpApi(DefaultHttpClient httpClient, String clientVersion) {
		mHttpClient = httpClient;
		mClientVersion = clientVersion;
	}

	@Override
	public String doHttpGet(String url, NameValuePair... nameValuePairs) throws IOException {
		// The "?" is added even when there are no pairs, so an empty call requests url + "?".
		String query = URLEncodedUtils.format(Arrays.asList(nameValuePairs), "UTF-8");
		HttpResponse response = execute(new HttpGet(url + "?" + query));
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			// Reading out the body releases the pooled connection before the exception is thrown.
			response.getEntity().consumeContent();
			throw new IOException("HTTP " + response.getStatusLine());
		}
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	@Override
	public String doHttpPost(String url, NameValuePair... nameValuePairs) throws IEasyException, IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(Arrays.asList(nameValuePairs), "UTF-8"));
		HttpResponse response = execute(post);
		int code = response.getStatusLine().getStatusCode();
		if (code == HttpStatus.SC_OK) {
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		}
		response.getEntity().consumeContent();
		// Only POST separates 401 into IEasyCredentialsException; every other non-200 code becomes
		// IEasyException, while GET reports any non-200 code as IOException.
		if (code == HttpStatus.SC_UNAUTHORIZED) {
			throw new IEasyCredentialsException(response.getStatusLine().toString());
		}
		throw new IEasyException(response.getStatusLine().toString());
	}

	private HttpResponse execute(HttpRequestBase request) throws IOException {
		if (mClientVersion != null) {
			request.addHeader("User-Agent", mClientVersion);
		}
		try {
			// Closing expired idle connections first keeps a stale pooled socket from being reused
			// for this request.
			mHttpClient.getConnectionManager().closeExpiredConnections();
			return mHttpClient.execute(request);
		} catch (IOException e) {
			// Aborting hands the connection back to the manager so a failed request does not keep
			// holding it.
			request.abort();
			throw e;
		}
	}

	/**
	 * A thread-safe client with connect and read timeouts.
	 */
	public static DefaultHttpClient createHttpClient() {
		SchemeRegistry registry = new SchemeRegistry();
		// Only the http scheme is registered, on default port 80; TIMEOUT, 60 seconds, bounds both
		// connecting and waiting for data.
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
		return new DefaultHttpClient(manager, params);
	}
}
