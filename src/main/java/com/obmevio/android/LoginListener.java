package com.obmevio.android;

import com.obmevio.android.api.response.ApiResponse;

/**
 * Receives the login result instead of the host's onActivityResult.
 */
public interface LoginListener {
    /**
     * Called only on success; this interface has no failure callback.
     */
    void onLoginSuccess(ApiResponse response);
}
