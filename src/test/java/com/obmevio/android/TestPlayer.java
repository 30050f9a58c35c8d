package com.obmevio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.concurrent.Callable;

/**
 * What a player does on the game's screen: opening a floating-menu entry, tapping.
 */
public final class TestPlayer {

    private TestPlayer() {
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
