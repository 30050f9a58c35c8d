package com.igaworks.v2.core.push.inapp;

import android.app.Activity;

import com.igaworks.v2.core.push.inapp.InAppStrings.AnimationType;
import com.igaworks.v2.core.push.inapp.InAppStrings.DisplayType;
import com.igaworks.v2.core.push.inapp.content.BarContent;
import com.igaworks.v2.core.push.inapp.content.CarouselContent;
import com.igaworks.v2.core.push.inapp.content.FullImageContent;
import com.igaworks.v2.core.push.inapp.content.FullWebViewContent;
import com.igaworks.v2.core.push.inapp.content.InAppContent;
import com.igaworks.v2.core.push.inapp.content.ModalContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** README's example: the host's part of showing each in-app message; prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class InAppExample {
	@Test
	public void run() throws Exception {
		// The launched game activity is the window that every message is shown over.
		Activity activity = InAppHost.start();
		int image = android.R.drawable.star_big_on;
		// A null URL leaves the resource image as the picture.
		show(activity, DisplayType.MODAL, new ModalContent(null, image, AnimationType.FADE_IN_OUT));
		show(activity, DisplayType.FULL_IMAGE, new FullImageContent(null, image, null));
		show(activity, DisplayType.CAROUSEL, new CarouselContent(null,
				new int[] {image, android.R.drawable.star_big_off}, AnimationType.HORIZONTAL_SLIDE));
		show(activity, DisplayType.BAR, new BarContent("New event today", null, image,
				AnimationType.VERTICAL_SLIDE));
		show(activity, DisplayType.FULL_WEB_VIEW, new FullWebViewContent("http://localhost/notice.html", null));
	}

	/**
	 * The show is posted, so the looper must run before the screen is read.
	 */
	private static void show(Activity activity, DisplayType type, InAppContent content) {
		InAppController.show(activity, type, content);
		InAppHost.idle();
		// Prints the type, then the screen text, for example "MODAL: <star_big_on> [Close]".
		System.out.println(type + ": " + InAppHost.screen());
	}
}
