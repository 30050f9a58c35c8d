package com.obmevio.android.api.adapter;

import com.obmevio.android.event.EventError;

/**
 * Result of an api call: the converted body, or the error that ended it.
 */
public interface ApiCallback<T> {
    /**
     * Receives the body converted to T; onFailed is called instead when the call ends in error.
     */
    void onSuccess(T result);

    void onFailed(EventError error);
}
