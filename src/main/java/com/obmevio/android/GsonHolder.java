package com.obmevio.android;

import com.google.gson.Gson;

/**
 * The SDK's one Gson instance; JsonUtils.GSON is the same object.
 */
public final class GsonHolder {
    /**
     * Gson instances are thread-safe, so this one is shared.
     */
    public static final Gson gson = new Gson();

    /**
     * No instances; use the static field.
     */
    private GsonHolder() {
    }
}
