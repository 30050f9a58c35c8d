// Stand-in for the Facebook SDK (outside code, not served): the share dialog; the result comes from the Intent handed back.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.facebook.FacebookException;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/**
 * Show starts an Intent to ACTION_SHARE from the fragment, carrying the content in its extras.
 * The result handed back decides: an "error" extra is an error, RESULT_OK a share, anything
 * else a cancel.
 */
public class ShareDialog {

    public static final String ACTION_SHARE = "com.facebook.share.SHARE";
    static final int SHARE_REQUEST = 3002;

    private final Fragment fragment;

    public ShareDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(SHARE_REQUEST, new CallbackManager.ResultHandler() {
            @Override
            public boolean onResult(int resultCode, Intent data) {
                if (data != null && data.getStringExtra("error") != null) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result());
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        content.putExtras(intent);
        fragment.startActivityForResult(intent, SHARE_REQUEST);
    }
}
