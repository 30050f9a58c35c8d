// Stand-in for the Facebook SDK (outside code, not served): the callback manager routing activity results.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands each activity result to what the login manager or a share dialog registered for its
 * request code.
 */
public class CallbackManager {

    private final Map<Integer, ResultHandler> handlers = new HashMap<>();

    public void register(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    /**
     * True when the result belonged to a registered request.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = handlers.get(requestCode);
        return handler != null && handler.onResult(resultCode, data);
    }

    public interface ResultHandler {
        boolean onResult(int resultCode, Intent data);
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
