package com.obmevio.android.api.services;

/**
 * Receives the request and response log lines while logging is enabled.
 */
public interface OnRequestListener {
    /**
     * Receives the request's log line; onResponse receives the response's.
     */
    void onRequest(String message);

    void onResponse(String message);
}
