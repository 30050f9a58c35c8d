package com.obmevio.android.widget.view;

/**
 * Lifecycle and title hooks for SDK fragments and views.
 */
public interface ViewCallback {
    /**
     * 设置标题
     */
    void setTitle2(String title);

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
