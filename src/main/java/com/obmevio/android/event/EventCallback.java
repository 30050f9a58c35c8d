package com.obmevio.android.event;

/**
 * Gets null when the event was accepted, otherwise the error.
 */
public interface EventCallback {
    /**
     * Treat null as success, not as a missing result.
     */
    void onEventResponse(EventError error);
}
