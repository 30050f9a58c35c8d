package com.obmevio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ServiceManager;
import com.obmevio.android.event.EventError;
import com.obmevio.android.utility.StringUtils;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import sdkserver.SdkServer;

/**
 * A player logged in through the SDK's own login (until the login issue brings its helper): the
 * account is registered on the server stand-in, its phone is known there as validated, and the
 * game logs in with account and password as WGSDK.login does, through WGLoginActivity.
 */
public final class TestPlayer {

    private TestPlayer() {
    }

    public static void logIn(Activity game, String account, String password) throws Exception {
        boolean[] registered = {false};
        ServiceManager.getInstance().getMemberApi().registerPlatform(account, StringUtils.md5(password), "", "", "")
                .enqueue(new ApiCallback<ApiResponse>() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        registered[0] = true;
                    }

                    @Override
                    public void onFailed(EventError error) {
                        throw new AssertionError(error.getMessage());
                    }
                });
        waitFor(() -> registered[0]);
        SdkServer.shared().api().members.get(account).telValidated = true;

        WGSDK.get().login(null, 7, account, password);
        Intent intent = shadowOf(game).getNextStartedActivity();
        ActivityController<WGLoginActivity> login = Robolectric.buildActivity(WGLoginActivity.class, intent).setup();
        waitFor(() -> login.get().isFinishing());
        shadowOf(game).receiveResult(intent, shadowOf(login.get()).getResultCode(), shadowOf(login.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        if (!WGSDK.get().getUserContext().isLoggedIn()) {
            throw new AssertionError("not logged in");
        }
    }

    /**
     * Opens the floating menu as the player does (the ball shown by addWidget, tapped) and submits
     * the entry with that title, swiped to the centre.
     */
    public static void openMenuEntry(Activity game, int title) throws Exception {
        WGSDK.get().addWidget("left_top");
        tap(game.findViewById(R.id.imageview_ball));
        ViewPager pager = game.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (game.getString(title).equals(((TextView) page.findViewById(R.id.textview_title)).getText().toString())) {
                pager.setCurrentItem((Integer) page.findViewById(R.id.imageview_icon).getTag(), false);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        tap(game.findViewById(R.id.button_submit));
    }

    /** A tap, with what it posts run. */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
