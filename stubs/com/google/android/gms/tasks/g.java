// Stand-in for Google Play services Tasks (outside code, not served): a finished task with a result or an error.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * A task that is already finished. Completion listeners are called on the main looper.
 */
public class g<T> {

    private final T result;
    private final Exception error;

    private g(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public static <T> g<T> ofResult(T result) {
        return new g<>(result, null);
    }

    public static <T> g<T> ofError(Exception error) {
        return new g<>(null, error);
    }

    /**
     * The result; the task's error is thrown as is when it is of the given type.
     */
    public <X extends Throwable> T a(Class<X> type) throws X {
        if (error != null && type.isInstance(error)) {
            throw type.cast(error);
        }
        return d();
    }

    public boolean b() {
        return error == null;
    }

    public T d() {
        if (error != null) {
            throw new IllegalStateException(error);
        }
        return result;
    }

    public g<T> a(final c<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(g.this);
            }
        });
        return this;
    }
}
