package com.igaworks.v2.core.push.inapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;


/** The host the in-app messages show on, and what its screen shows. */
class InAppHost {
	// The host: the game's launcher, started as the manifest does.
	static Activity start() throws Exception {
		return kr.co.obmevio.how.and.Start.launch();
	}

	// Runs the posted show and lays the windows out.
	static void idle() {
		// Runs main-looper tasks due within 100 ms of simulated time. A show posted with a longer
		// delay would not have run yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	// The visible texts, [buttons], <images> and web pages of the message on screen, or "nothing".
	static String screen() {
		Dialog dialog = InAppController.currentDialog;
		// A dismissed dialog that is still referenced counts as "nothing".
		if (dialog == null || !dialog.isShowing()) return "nothing";
		StringBuilder out = new StringBuilder();
		describe(dialog.getWindow().getDecorView(), out);
		// trim drops the space that follows the last item.
		return out.toString().trim();
	}

	private static void describe(View view, StringBuilder out) {
		// A hidden view's whole subtree is skipped.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof WebView) {
			out.append("<page ").append(((WebView) view).getUrl()).append("> ");
			// A web page is reported by its URL, and its child views are not walked.
			return;
		}
		// Button is a TextView, so it must be tested first to get its brackets.
		if (view instanceof Button) out.append('[').append(((Button) view).getText()).append("] ");
		else if (view instanceof TextView) out.append(((TextView) view).getText()).append(' ');
		else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			out.append('<').append(image(view, ((ImageView) view).getDrawable())).append("> ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static String image(View view, Drawable drawable) {
		// Only drawables made from a resource have a positive id. These give entry names such as
		// "star_big_on".
		int resId = shadowOf(drawable).getCreatedFromResId();
		if (resId > 0) return view.getResources().getResourceEntryName(resId);
		// A loaded image gives its size, for example "bitmap 30x20".
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return "bitmap " + ((BitmapDrawable) drawable).getBitmap().getWidth() + "x"
					+ ((BitmapDrawable) drawable).getBitmap().getHeight();
		}
		return "image";
	}
}
