/*
 * Turns local broadcasts into fragment navigation and progress calls on a host callback. The
 * constructor builds a filter for five actions. registerReceiver subscribes it with the activity's
 * LocalBroadcastManager once, and unregisterReceiver removes it. onReceive maps each action to one
 * host method. Two of the actions carry a fragment class and an argument bundle, from which a new
 * fragment is built before it reaches the host.
 */
package com.obmevio.android;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obmevio.android.widget.view.FragmentCallback;

class FragmentActionReceiver extends BroadcastReceiver {
    /**
     * Lists exactly the actions onReceive switches on, so only those five are delivered to it.
     */
    private IntentFilter intentFilter;
    private FragmentCallback fragmentHost;
    /**
     * Prevents registering the same receiver twice; every unregister call clears it, even one made
     * while not registered.
     */
    private boolean registered;

    FragmentActionReceiver(FragmentCallback fragmentHost) {
        this.fragmentHost = fragmentHost;

        intentFilter = new IntentFilter();
        intentFilter.addAction("com.obmevio.android.action.ADD_FRAGMENT");
        intentFilter.addAction("com.obmevio.android.action.REPLACE_FRAGMENT");
        intentFilter.addAction("com.obmevio.android.action.POP_BACK_STACK");
        intentFilter.addAction("com.obmevio.android.action.SHOW_PROGRESS");
        intentFilter.addAction("com.obmevio.android.action.HIDE_PROGRESS");
    }

    void registerReceiver(Activity cxt) {
        if (!registered) {
            registered = true;

            LocalBroadcastManager.getInstance(cxt)
                    .registerReceiver(this, intentFilter);
        }
    }

    void unregisterReceiver(Activity cxt) {
        registered = false;

        LocalBroadcastManager.getInstance(cxt)
                .unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "com.obmevio.android.action.ADD_FRAGMENT":
                try {
                    // EXTRA_FRAGMENT must hold the Class of a Fragment with a no-argument
                    // constructor. A missing extra, a wrong type or a failing constructor throws,
                    // and the catch below prints the error and drops the action.
                    Fragment f = (Fragment) ((Class<?>) intent.getSerializableExtra("EXTRA_FRAGMENT")).newInstance();
                    f.setArguments(intent.getParcelableExtra("EXTRA_ARGS"));

                    fragmentHost.addFragment(f);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case "com.obmevio.android.action.REPLACE_FRAGMENT":
                try {
                    Fragment f = (Fragment) ((Class<?>) intent.getSerializableExtra("EXTRA_FRAGMENT")).newInstance();
                    f.setArguments(intent.getParcelableExtra("EXTRA_ARGS"));

                    fragmentHost.pushFragment(f);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case "com.obmevio.android.action.POP_BACK_STACK":
                fragmentHost.onBack();
                break;
            case "com.obmevio.android.action.SHOW_PROGRESS":
                fragmentHost.onShow();
                break;
            case "com.obmevio.android.action.HIDE_PROGRESS":
                fragmentHost.onHide();
                break;
        }
    }
}
