package com.utils.uploadpic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base activity that forwards lifecycle, result and permission callbacks to its own TakePhotoUtil.
 * The shared static field is replaced on every onCreate, so it always belongs to the most recently
 * created instance.
 */
public class BaseTakePhotoActivity extends Activity {
    /**
     * 全局静态工具类实例
     */
    public static TakePhotoUtil takePhotoUtil;
    private TakePhotoUtil ownTakePhotoUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 获取实例
        takePhotoUtil = ownTakePhotoUtil = new TakePhotoUtil(this);
        // The util is created even when useTakePhoto() returns false; only the forwarding of
        // callbacks is switched off.
        if (useTakePhoto()) {
            takePhotoUtil.onCreate(savedInstanceState);
        }
        // The util restores its state before the superclass onCreate runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (useTakePhoto()) {
            ownTakePhotoUtil.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (useTakePhoto()) {
            ownTakePhotoUtil.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (useTakePhoto()) {
            ownTakePhotoUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * <b>描述：</b>是否把生命周期回调转交给 TakePhoto，子类可重写以关闭。
     */
    protected boolean useTakePhoto() {

        return true;
    }
}
