package com.renvitro.app.core.volley.toolbox;

import com.android.volley.AuthFailureError;

/**
 * An interface for retrieving an auth token and invalidating an auth token.
 */
public interface Authenticator {
    /**
     * Retrieves an auth token.
     *
     * @throws AuthFailureError If authentication did not succeed
     */
    public String getAuthToken() throws AuthFailureError;

    /**
     * Invalidates the provided auth token.
     *
     * @param authToken The auth token to invalidate
     */
    public void invalidateAuthToken(String authToken);
}
