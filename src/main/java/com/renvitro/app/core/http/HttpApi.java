package com.renvitro.app.core.http;

import com.renvitro.app.core.error.IEasyException;

import java.io.IOException;

import org.apache.http.NameValuePair;

/**
 * Synchronous HTTP calls that return the response body as text.
 */
public interface HttpApi {

	String doHttpGet(String url, NameValuePair... nameValuePairs) throws IOException;

	String doHttpPost(String url, NameValuePair... nameValuePairs) throws IEasyException, IOException;
}
