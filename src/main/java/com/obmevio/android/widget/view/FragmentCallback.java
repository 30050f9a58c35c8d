package com.obmevio.android.widget.view;

import android.app.Fragment;

/**
 * Adds fragment navigation to the view callbacks.
 */
public interface FragmentCallback extends ViewCallback {
    /**
     * 跳转到指定的fragment界面
     */
    void addFragment(Fragment targetFragment);

    /**
     * Replaces the shown fragment with the given one, on the back stack
     */
    void pushFragment(Fragment targetFragment);
}
