package com.obmevio.android.home.bind;

/**
 * Set by the host: told when an old account or guest is bound to a new account, and answers
 * through the callback.
 */
public interface BindAccountListener {
    /**
     * The host answers through callback with whether the bind succeeded.
     */
    void onBindAccount(String oldAccountId, String newPlatformUid, String accessToken, BindResultCallback callback);
}
