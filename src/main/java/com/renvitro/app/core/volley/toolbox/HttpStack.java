package com.renvitro.app.core.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * An HTTP stack abstraction.
 */
public interface HttpStack {
    /**
     * Performs an HTTP request with the given parameters.
     *
     * @param request the request to perform.
     * @param headers the headers to use in this request.
     * @return the HTTP response.
     */
    public HttpResponse performRequest(Request<?> request, Map<String, String> headers)
            throws IOException, AuthFailureError;
}
