/*
 * Runs a Retrofit call either through a callback or as a blocking call. enqueue normally hands the
 * call to Retrofit with an ApiResponseCallback, which checks the response and delivers the result.
 * When the static synchronous flag is set, the call instead executes on the calling thread.
 * execute is built on enqueue: it waits on a latch until one of the two callbacks fires, then
 * returns the stored body or throws.
 */
package com.obmevio.android.api.adapter;

import retrofit2.Call;
import retrofit2.Response;

import com.obmevio.android.event.EventError;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

public class ApiCallImpl<T> implements ApiCall<T> {
    private final Call<T> delegate;
    private final Executor callbackExecutor;
    /**
     * Static, so it switches every instance at once; it defaults to false.
     */
    private static boolean synchronous = false;

    ApiCallImpl(Call<T> delegate, Executor callbackExecutor) {
        this.delegate = delegate;
        this.callbackExecutor = callbackExecutor;
    }

    @Override
    public void enqueue(ApiCallback<T> cb) {
        if (synchronous) {
            try {
                // Runs on the calling thread and hands the body straight to onSuccess, without the
                // status and ApiResponse checks done in ApiResponseCallback.
                Response<T> response = delegate.execute();
                cb.onSuccess(response.body());
            } catch (IOException e) {
                cb.onFailed(new EventError(e));
            }
        } else {
            delegate.enqueue(new ApiResponseCallback<>(cb, callbackExecutor));
        }
    }

    @Override
    public T execute() throws IOException {
        final AtomicReference<T> responseRef = new AtomicReference<>();
        final AtomicReference<EventError> errorRef = new AtomicReference<>();

        final CountDownLatch latch = new CountDownLatch(1);

        enqueue(new ApiCallback<T>() {
            @Override
            public void onSuccess(T response) {
                responseRef.set(response);
                latch.countDown();
            }

            @Override
            public void onFailed(EventError error) {
                errorRef.set(error);
                latch.countDown();
            }
        });

        try {
            // An interrupt while waiting becomes an IOException; the underlying request keeps
            // running.
            latch.await();
        } catch (InterruptedException e) {
            throw new IOException("canceled");
        }

        T result = responseRef.get();
        // A null result counts as failure and is thrown with the stored EventError as its cause,
        // so a success carrying a null body also throws.
        if (result == null) {
            throw new IOException(errorRef.get());
        }

        return result;
    }

    public ApiCall<T> cloneCall() {
        // The clone wraps a copy of the Retrofit call so it can run again, and it shares the same
        // executor.
        return new ApiCallImpl<>(delegate.clone(), callbackExecutor);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return cloneCall();
    }
}
