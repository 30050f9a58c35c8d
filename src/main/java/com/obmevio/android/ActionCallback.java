/*
 * Declares a single no-argument callback that implementers run when an action fires.
 */
package com.obmevio.android;

public interface ActionCallback {

    void onAction();
}
