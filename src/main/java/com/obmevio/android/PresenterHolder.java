/*
 * Lets a view receive its presenter of type T, on top of ViewCallback.
 */
package com.obmevio.android;

import com.obmevio.android.widget.view.ViewCallback;

public interface PresenterHolder<T> extends ViewCallback {

    void setPresenter(T presenter);
}
