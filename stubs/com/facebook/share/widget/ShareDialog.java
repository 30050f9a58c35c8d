// Stand-in for the Facebook SDK (outside code, not served): the share dialog; the result comes from the Intent handed back.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.facebook.FacebookException;
import com.facebook.e;
import com.facebook.g;
import com.facebook.share.a_2;
import com.facebook.share.model.d;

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

    public void a(e callbackManager, final g<a_2.a_3> callback) {
        callbackManager.register(SHARE_REQUEST, new e.ResultHandler() {
            @Override
            public boolean onResult(int resultCode, Intent data) {
                if (data != null && data.getStringExtra("error") != null) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new a_2.a_3());
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void a(d content) {
        Intent intent = new Intent(ACTION_SHARE);
        content.putExtras(intent);
        fragment.startActivityForResult(intent, SHARE_REQUEST);
    }
}
