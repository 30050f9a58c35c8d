package com.igaworks.v2.core.push.inapp;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Click listeners shared by the in-app dialogs. Closing goes through the controller, as Back does,
 * so its current-dialog slot is cleared too.
 */
public class InAppListeners {
	private static final String PREFS = "abx_inapp";
	/**
	 * Holds the day the user chose to hide messages, formatted as yyyyMMdd.
	 */
	private static final String HIDDEN_DATE = "hidden_date";

	static View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			InAppController.dismissDialog();
		}
	};

	// Saves today's date, so no message shows until tomorrow, and closes the dialog.
	static View.OnClickListener doNotShowTodayListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
					.putString(HIDDEN_DATE, today()).apply();
			InAppController.dismissDialog();
		}
	};

	static View.OnClickListener backListener(final WebView webView) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing when the page has no history.
				if (webView.canGoBack()) webView.goBack();
			}
		};
	}

	static View.OnClickListener forwardListener(final WebView webView) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoForward()) webView.goForward();
			}
		};
	}

	/**
	 * A missing stored date gives null, which never equals today, so messages show.
	 */
	static boolean isHiddenToday(Context context) {
		return today().equals(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getString(HIDDEN_DATE, null));
	}

	private static String today() {
		// Locale.US keeps the eight digits ASCII on every device; the day changes at local
		// midnight.
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}
}
