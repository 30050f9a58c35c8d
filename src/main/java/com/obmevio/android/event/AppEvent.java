package com.obmevio.android.event;

/**
 * A game event sent to the server through WGSDK.logEvent.
 */
public interface AppEvent {
    /**
     * The result arrives through callback, as described on EventCallback.
     */
    void execute(EventCallback callback);
}
