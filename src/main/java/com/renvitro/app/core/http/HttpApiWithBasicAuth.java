package com.renvitro.app.core.http;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HttpApi on a client whose credentials provider answers Basic authentication challenges.
 */
public class HttpApiWithBasicAuth extends AbstractHttpApi {

	public HttpApiWithBasicAuth(DefaultHttpClient httpClient, String clientVersion) {
		super(httpClient, clientVersion);
	}
}
