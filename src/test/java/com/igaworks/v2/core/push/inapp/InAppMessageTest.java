package com.igaworks.v2.core.push.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;

import com.igaworks.v2.core.CoreManager;
import com.igaworks.v2.core.CoreSettings;
import com.igaworks.v2.core.R;
import com.igaworks.v2.core.push.inapp.InAppStrings.AnimationType;
import com.igaworks.v2.core.push.inapp.InAppStrings.DisplayType;
import com.igaworks.v2.core.push.inapp.content.BarContent;
import com.igaworks.v2.core.push.inapp.content.CarouselContent;
import com.igaworks.v2.core.push.inapp.content.FullImageContent;
import com.igaworks.v2.core.push.inapp.content.FullWebViewContent;
import com.igaworks.v2.core.push.inapp.content.InAppContent;
import com.igaworks.v2.core.push.inapp.content.ModalContent;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppMessageTest {
	private static final int STAR = android.R.drawable.star_big_on;
	/**
	 * A file URL with no file behind it, used to test the fallbacks.
	 */
	private static final String MISSING = "file:///no/such/image.png";
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		activity = InAppHost.start();
	}

	@After
	public void tearDown() {
		// Static state outlives each test, so it is reset here. A leftover disabled flag or dialog
		// would break the next test.
		CoreSettings.disabled = false;
		CoreManager.getInstance().inAppAllowed = true;
		InAppController.currentDialog = null;
	}

	private String show(DisplayType type, InAppContent content) {
		InAppController.show(activity, type, content);
		InAppHost.idle();
		return InAppHost.screen();
	}

	private String imageUrl() throws Exception {
		File file = folder.newFile("promo.png");
		// A blank 30 by 20 PNG, so a loaded URL image shows on screen as "bitmap 30x20".
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_ARGB), "png", file);
		return file.toURI().toString();
	}

	private void click(int id) {
		// Needs a showing dialog with that id. Otherwise findViewById gives null.
		InAppController.currentDialog.findViewById(id).performClick();
		InAppHost.idle();
	}

	@Test
	public void showsModalImageOrItsResourceAt90By75Percent() throws Exception {
		assertEquals("<bitmap 30x20> [Close]",
				show(DisplayType.MODAL, new ModalContent(imageUrl(), STAR, AnimationType.FADE_IN_OUT)));
		WindowManager.LayoutParams window = InAppController.currentDialog.getWindow().getAttributes();
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		// Sizes are truncated to int. A 480x800 display gives a 432x600 window.
		assertEquals((int) (size.x * 0.9), window.width);
		assertEquals((int) (size.y * 0.75), window.height);
		assertEquals(R.style.fadeAnimation, window.windowAnimations);

		// A URL that fails to load falls back to the resource image.
		assertEquals("<star_big_on> [Close]", show(DisplayType.MODAL, new ModalContent(MISSING, STAR, null)));
	}

	@Test
	public void showsFullScreenImage() {
		assertEquals("<star_big_on> [Don't show today] [Close]",
				show(DisplayType.FULL_IMAGE, new FullImageContent(null, STAR, AnimationType.VERTICAL_SLIDE)));
		WindowManager.LayoutParams window = InAppController.currentDialog.getWindow().getAttributes();
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window.width);
		assertEquals(R.style.verticalSlideAnimation, window.windowAnimations);
	}

	@Test
	public void showsCarouselOfUrlsWithFailureImageOrOfResources() throws Exception {
		// In a carousel a failed URL shows ic_check_normal and does not fall back to a resource.
		assertEquals("<bitmap 30x20> <ic_check_normal> [Don't show today] [Close]", show(DisplayType.CAROUSEL,
				new CarouselContent(new String[] {imageUrl(), MISSING}, null, null)));
		assertEquals("<star_big_on> <star_big_off> [Don't show today] [Close]", show(DisplayType.CAROUSEL,
				new CarouselContent(null, new int[] {STAR, android.R.drawable.star_big_off}, null)));
	}

	@Test
	public void showsBarAtTheBottom() {
		assertEquals("<star_big_on> Event today [Close]",
				show(DisplayType.BAR, new BarContent("Event today", null, STAR, null)));
		WindowManager.LayoutParams window = InAppController.currentDialog.getWindow().getAttributes();
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		// The bar takes 15% of the display height, for example 120 of 800, truncated to int.
		assertEquals((int) (size.y * 0.15), window.height);
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, window.gravity);
	}

	@Test
	public void showsWebPageWithScriptsOn() {
		// Buttons come before the page because views are read in child order.
		assertEquals("[Back] [Forward] [Don't show today] [Close] <page http://localhost/a.html>",
				show(DisplayType.FULL_WEB_VIEW, new FullWebViewContent("http://localhost/a.html", null)));
		WebView web = InAppController.currentDialog.findViewById(R.id.web_view);
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertTrue(shadowOf(web).getWebViewClient() instanceof InAppWebViewClient);
	}

	@Test
	public void webBackAndForwardWalkTheVisitedPages() {
		show(DisplayType.FULL_WEB_VIEW, new FullWebViewContent("http://localhost/a.html", null));
		WebView web = InAppController.currentDialog.findViewById(R.id.web_view);
		// the pages visited: the message's page, then a link on it
		shadowOf(web).pushEntryToHistory("http://localhost/a.html");
		shadowOf(web).pushEntryToHistory("http://localhost/b.html");
		click(R.id.web_view_back_btn);
		assertEquals("http://localhost/a.html", web.getUrl());
		// Back on the first page stays on it.
		click(R.id.web_view_back_btn);
		assertEquals("http://localhost/a.html", web.getUrl());
		click(R.id.web_view_foward_btn);
		assertEquals("http://localhost/b.html", web.getUrl());
	}

	@Test
	public void closesByButtonAndByBack() {
		show(DisplayType.MODAL, new ModalContent(null, STAR, null));
		Dialog modal = InAppController.currentDialog;
		click(R.id.right_btn);
		assertFalse(modal.isShowing());
		assertNull(InAppController.currentDialog);

		// An image of 0 shows no image, so the screen holds only the text and the button.
		show(DisplayType.BAR, new BarContent("Event", null, 0, null));
		click(R.id.pop_up_bar_right_arrow);
		assertEquals("nothing", InAppHost.screen());

		show(DisplayType.FULL_IMAGE, new FullImageContent(null, STAR, null));
		Dialog image = InAppController.currentDialog;
		// Dialog closes on the back key's up event only when its down event was seen first, so
		// both are sent.
		image.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		image.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		InAppHost.idle();
		assertFalse(image.isShowing());
		assertNull(InAppController.currentDialog);
	}

	@Test
	public void newerMessageReplacesTheOlder() {
		show(DisplayType.MODAL, new ModalContent(null, STAR, null));
		Dialog older = InAppController.currentDialog;
		// The bar shows and the modal is dismissed, so only one message is ever on screen.
		assertEquals("Event [Close]", show(DisplayType.BAR, new BarContent("Event", null, 0, null)));
		assertFalse(older.isShowing());
	}

	@Test
	public void dontShowTodayHidesMessagesUntilTomorrow() {
		InAppContent[] contents = {new FullWebViewContent("http://localhost/a.html", null),
				new FullImageContent(null, STAR, null), new CarouselContent(null, new int[] {STAR}, null)};
		DisplayType[] types = {DisplayType.FULL_WEB_VIEW, DisplayType.FULL_IMAGE, DisplayType.CAROUSEL};
		// Date as yyyyMMdd, 24 hours before now, for example "20240101" when today is "20240102".
		String yesterday = new SimpleDateFormat("yyyyMMdd", Locale.US)
				.format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
		for (int i = 0; i < types.length; i++) {
			// a mark left yesterday no longer hides
			activity.getSharedPreferences("abx_inapp", Context.MODE_PRIVATE).edit()
					.putString("hidden_date", yesterday).commit();
			// The type's name labels the assertion, so a failure tells which type broke.
			assertFalse(types[i].name(), show(types[i], contents[i]).equals("nothing"));
			click(R.id.dont_show_anymore);
			assertEquals(types[i].name(), "nothing", InAppHost.screen());
			// Once hidden, any later message is hidden too, even a modal, which has no such
			// button.
			assertEquals("nothing", show(DisplayType.MODAL, new ModalContent(null, STAR, null)));
		}
	}

	@Test
	public void disabledSdkShowsNothingAndDisallowedInAppClosesTheShownOne() {
		// A disabled SDK shows no message at all.
		CoreSettings.disabled = true;
		assertEquals("nothing", show(DisplayType.MODAL, new ModalContent(null, STAR, null)));
		CoreSettings.disabled = false;

		show(DisplayType.MODAL, new ModalContent(null, STAR, null));
		Dialog shown = InAppController.currentDialog;
		CoreManager.getInstance().inAppAllowed = false;
		// With in-app not allowed the new bar is not shown, and the modal already on screen is
		// closed.
		assertEquals("nothing", show(DisplayType.BAR, new BarContent("Event", null, 0, null)));
		assertFalse(shown.isShowing());
	}
}
