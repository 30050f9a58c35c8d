package com.obmevio.android.widget.view;

/**
 * Lifecycle and title hooks for SDK fragments and views.
 */
public interface ViewCallback {
    /**
     * Shows a message to the user
     */
    void showMessage(String message);

    /**
     * 当fragment/view界面显示时调用
     */
    void onShow();

    /**
     * 当fragment/view界面退出时调用
     */
    void onHide();

    /**
     * 当用户按下返回按钮时调用
     */
    void onBack();
}
