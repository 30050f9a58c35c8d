package com.igaworks.v2.core.push.inapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.igaworks.v2.core.R;
import com.igaworks.v2.core.push.inapp.InAppStrings.AnimationType;
import com.igaworks.v2.core.push.inapp.content.BarContent;
import com.igaworks.v2.core.push.inapp.content.CarouselContent;
import com.igaworks.v2.core.push.inapp.content.FullImageContent;
import com.igaworks.v2.core.push.inapp.content.FullWebViewContent;
import com.igaworks.v2.core.push.inapp.content.ModalContent;
import com.igaworks.v2.core.push.notification.ImageLoader;

/**
 * Base dialog for the in-app message types. The screen size it measures is kept in static fields,
 * so every later construction overwrites the values all subclasses read.
 */
public class InAppDialog extends Dialog {
	protected static int screenWidth;
	protected static int screenHeight;
	protected static InAppListeners listeners;
	private static LinearLayout.LayoutParams layoutParams;

	/**
	 * The context must be an Activity: it is cast to read the display size, and any other Context
	 * throws ClassCastException before a dialog is built.
	 */
	public InAppDialog(Context context) {

		super(context);
		Display display = ((Activity)context).getWindowManager()
				.getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		// These are the display size in pixels as measured at construction time, for example 1080
		// by 1920 on a portrait phone.
		screenHeight = point.y;
		screenWidth = point.x;
	}

	/**
	 * Edits the window's own attributes object in place and returns it. Callers pass it back to
	 * setAttributes so the window applies the changes.
	 */
	private static WindowManager.LayoutParams createLayoutParams(
			InAppDialog dialog, AnimationType animation) {
		Window window = dialog.getWindow();
	
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// Plain assignment, so this replaces every flag already set on the window with dim-behind
		// alone.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.7f;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.verticalMargin = 0;
		layoutParams.horizontalMargin = 0;
		// A null animation leaves whatever windowAnimations value the window already had.
		if(animation != null) layoutParams.windowAnimations = getAnimationStyle(animation);

		return layoutParams;
	}

	/**
	 * Call this after setContentView; the full-screen layers are set up last and depend on that
	 * order.
	 */
	private static void applyWindowStyle(Window window) {
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
		window.setFormat(PixelFormat.RGBA_8888);
		window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setGravity(Gravity.CENTER);
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Maps an animation type to its style resource. Any unmatched type gives 0, which means no
	 * custom animation.
	 */
	private static int getAnimationStyle(AnimationType type){
		switch (type) {
		case HORIZONTAL_SLIDE:
			return R.style.horizontalSlideAnimation;
		case VERTICAL_SLIDE:
			return R.style.verticalSlideAnimation;
		case FADE_IN_OUT:
			return R.style.fadeAnimation;
		default:
			return 0;
		}
	}

	/**
	 * Back goes through the controller so its current-dialog reference is cleared as well, not
	 * just this window.
	 */
	@Override
	public void onBackPressed() {
		InAppController.dismissDialog();
	}

	// Modal Type Dialog Holder Class
	protected static class ModalDialog extends InAppDialog {
		/**
		 * The modal covers 75% of screen height and 90% of screen width. On a 1080x1920 screen
		 * that is 972x1440.
		 */
		public ModalDialog(Context context,
				ModalContent modalContent) {
			super(context);
			View modalView = LayoutInflater.from(context).inflate(
					R.layout.pop_up_in_app, null);
			ImageView imageView = modalView
					.findViewById(R.id.in_app_image);
			Button closeButton = modalView.findViewById(R.id.right_btn);
			// Loads the bitmap synchronously on the calling thread. If it yields null, the bundled
			// resource id is shown instead.
			Bitmap b = ImageLoader.loadBitmap(modalContent.getImageUrl());
			if(b != null) imageView.setImageBitmap(b);
			else imageView.setImageResource(modalContent.getImageResId());

			closeButton.setOnClickListener(InAppListeners.closeListener);

			Window window = getWindow();
			WindowManager.LayoutParams p = window.getAttributes();
			AnimationType type = modalContent.getAnimationType();
			if(type != null) p.windowAnimations = getAnimationStyle(type);
			p.gravity = Gravity.CENTER;
			window.setAttributes(p);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);
			window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			this.setContentView(modalView);

			int dialogWidth = 0;
			int dialogHeight = 0;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				dialogHeight = (int) (screenHeight * 0.75);
				dialogWidth = (int) (screenWidth * 0.9);
			} else {
				dialogWidth = 300;
				dialogHeight = 500;
			}

			// Copies the attributes already set above, including animation and gravity, so that
			// only the size changes.
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
			layoutParams.copyFrom(this.getWindow().getAttributes());
			layoutParams.width = dialogWidth;
			layoutParams.height = dialogHeight;
			this.getWindow().setAttributes(layoutParams);

		}
	}

	// Bar Type Dialog Holder Class
	protected static class BarDialog extends InAppDialog {
		/**
		 * The bar sits at the bottom, full width, 15% of screen height. On a 1920-pixel-tall
		 * screen that is 288 pixels, lifted by a 7% vertical margin.
		 */
		public BarDialog(Context context,
				BarContent barContent) {
			super(context);
			View barView = LayoutInflater.from(context).inflate(
					R.layout.pop_up_bar, null);
			ImageView imageView = barView
					.findViewById(R.id.bar_image_view);
			TextView textView = barView
					.findViewById(R.id.bar_text_view);
			Button closeButton = barView
					.findViewById(R.id.pop_up_bar_right_arrow);
			closeButton.setOnClickListener(InAppListeners.closeListener);

			// Set Animation
			Window window = getWindow();
			WindowManager.LayoutParams p = window.getAttributes();
			if (barContent.getAnimationType() != null) {
				p.windowAnimations = getAnimationStyle(barContent.getAnimationType());
			}

			// Set Content
			if (barContent.getText() != null) {
				textView.setText(barContent.getText());
			}
			// If a URL is given, it always takes priority over the resource id, even when the
			// bitmap fails to load and comes back null.
			if (barContent.getImageUrl() != null) {
				imageView.setImageBitmap(ImageLoader.loadBitmap(barContent
						.getImageUrl()));
			} else {
				if (barContent.getImageResId() != 0) {
					imageView.setImageResource(barContent.getImageResId());
				}
			}

			// Set Bar Location
			p.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			p.verticalMargin = 0.07f;

			window.setAttributes(p);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			this.setContentView(barView);

			int dialogHeight = 0;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				dialogHeight = (int) (screenHeight * 0.15);
			} else {
				dialogHeight = 100;
			}

			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
			layoutParams.copyFrom(getWindow().getAttributes());
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.height = dialogHeight;

			window.setAttributes(layoutParams);

		}
	}

	// FullWebViewDialog Type Dialog Holder Class
	protected static class FullWebViewDialog extends InAppDialog {
		/**
		 * A full-screen web page with back, forward, close and "don't show today" buttons.
		 */
		public FullWebViewDialog(final Context context,
				FullWebViewContent fullWebViewContent) {
			super(context);
			// This must run before setContentView, which happens further down.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			View webViewLayout = LayoutInflater.from(context).inflate(
					R.layout.pop_up_full_webview, null);

			// Button Init
			Button notToday = webViewLayout
					.findViewById(R.id.dont_show_anymore);
			Button closeBtn = webViewLayout.findViewById(R.id.close);
			Button leftBtn = webViewLayout
					.findViewById(R.id.web_view_back_btn);
			Button rightBtn = webViewLayout
					.findViewById(R.id.web_view_foward_btn);
			WebView fullWebView = webViewLayout.findViewById(R.id.web_view);
			notToday.setOnClickListener(InAppListeners.doNotShowTodayListener);
			closeBtn.setOnClickListener(InAppListeners.closeListener);
			leftBtn.setOnClickListener(InAppListeners.backListener(fullWebView));
			rightBtn.setOnClickListener(InAppListeners.forwardListener(fullWebView));

			// Apply Animation
			WindowManager.LayoutParams layoutParams = this.getWindow()
					.getAttributes();
			AnimationType type = fullWebViewContent.getAnimationType();

			if (type != null) {
				layoutParams.windowAnimations = getAnimationStyle(type);
				this.getWindow().setAttributes(layoutParams);
			}

			// WebView Init
			fullWebView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			fullWebView.setVerticalScrollBarEnabled(false);
			fullWebView.setHorizontalScrollBarEnabled(false);
			fullWebView.setBackgroundColor(Color.WHITE);
			WebSettings settings = fullWebView.getSettings();
			settings.setJavaScriptEnabled(true);

			// Callback to track loading progress
			fullWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					((Activity) context).setProgress(progress * 100);
				}
			});

			fullWebView.setWebViewClient(new InAppWebViewClient());
			// Link Destination
			fullWebView.loadUrl(fullWebViewContent.getUrl());

			this.setContentView(webViewLayout);
			applyWindowStyle(this.getWindow());
		}
	}

	// FullImageDialog Type Dialog Holder Class
	protected static class FullImageDialog extends InAppDialog {
		/**
		 * A full-screen image with a close button. The URL wins over the resource id, and a
		 * resource id of 0 leaves the view empty.
		 */
		public FullImageDialog(Context context,
				FullImageContent fullImageContent) {
			super(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			View fullImageLayout = LayoutInflater.from(context).inflate(
					R.layout.pop_up_full_image, null);

			// Button
			// binding
			Button notToday = fullImageLayout
					.findViewById(R.id.dont_show_anymore);
			Button closeBtn = fullImageLayout.findViewById(R.id.close);
			ImageView contentImageView = fullImageLayout
					.findViewById(R.id.in_app_image);
			notToday.setOnClickListener(InAppListeners.doNotShowTodayListener);
			closeBtn.setOnClickListener(InAppListeners.closeListener);

			// Content Settings
			if (fullImageContent.getImageUrl() != null) {
				Bitmap b = ImageLoader.loadBitmap(fullImageContent
						.getImageUrl());
				contentImageView.setImageBitmap(b);
			} else {
				if (fullImageContent.getImageResId() != 0) {
					contentImageView.setImageResource(fullImageContent.getImageResId());
				}
			}
			this.setContentView(fullImageLayout);

			AnimationType type = fullImageContent.getAnimationType();
			// This replaces all earlier window flags with dim-behind before the full-screen flags
			// are added back.
			this.getWindow().setAttributes(createLayoutParams(this, type));

			applyWindowStyle(this.getWindow());
		}
	}

	// CarouselDialog Type Dialog Holder Class
	protected static class CarouselDialog extends InAppDialog {
		/**
		 * A full-screen ViewPager of images. URLs take priority over resource ids, and with
		 * neither set, no adapter is attached.
		 */
		public CarouselDialog(Context context,
				CarouselContent carouselContent) {
			super(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			View carouselView = LayoutInflater.from(context).inflate(
					R.layout.pop_up_carousel, null);

			Button notToday = carouselView.findViewById(R.id.dont_show_anymore);
			Button closeBtn = carouselView.findViewById(R.id.close);
			ImageView contentImageView = carouselView.findViewById(R.id.in_app_image);
			ViewPager viewPager = carouselView.findViewById(R.id.view_pager);
			notToday.setOnClickListener(InAppListeners.doNotShowTodayListener);
			closeBtn.setOnClickListener(InAppListeners.closeListener);

			if (carouselContent.getImageUrls() != null) {
				viewPager.setAdapter(new ImagePagerAdapter(context, carouselContent.getImageUrls()));
			} else if (carouselContent.getImageResIds() != null) {
				viewPager.setAdapter(new ImagePagerAdapter(context, carouselContent.getImageResIds()));
			} else {
				Log.d("Adbrix_QA", "ERROR :: No resources to show up");
			}
			this.setContentView(carouselView);
			AnimationType type = carouselContent.getAnimationType();
			this.getWindow().setAttributes(createLayoutParams(this, type));
			applyWindowStyle(this.getWindow());
		}
	}
}
