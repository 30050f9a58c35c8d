/*
 * Declares a call that yields T, either blocking or through a callback.
 */
package com.obmevio.android.api.adapter;

import java.io.IOException;

public interface ApiCall<T> {
    T execute() throws IOException;

    void enqueue(final ApiCallback<T> callback);
}
