/*
 * Manages one WebView at a time as a child of the game activity's root layout, held in a static
 * field that every method acts on. openWebView replaces any current view with a new one, sized and
 * placed from coordinates scaled by DeviceInfo, and loads the URL with an Accept-Language header.
 * closeWebView blanks and destroys it, and handleBackPressed walks the web history before closing.
 */
package com.utils.view;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.hourgames.GameApplication;
import com.utils.tools.DataTools;
import com.utils.tools.DeviceInfo;
import com.utils.tools.Logger;

import java.util.HashMap;
import java.util.Map;

import kr.co.obmevio.how.and.AppActivity;

public class WebViewTools {

	private static WebView webView;
	private static ImageButton closeButton;

	@SuppressWarnings("deprecation")
	public static void openWebView(final String url, int x, int y, int width, int height) {

		// 지정 웹뷰 닫기
		if (webView != null) {
			// The old view is removed and destroyed, without the blank page that closeWebView loads.
			AppActivity.instance.getRootLayout().removeView(webView);
			webView.destroy();
			webView = null;
		}

		// 공유된 context 설정
		webView = new WebView(GameApplication.context);

		// 화면 스케일 계산
		width = (int) (width * DeviceInfo.getWidthScale());
		height = (int) (height * DeviceInfo.getHeightScale());
		x = (int) (x * DeviceInfo.getWidthScale());
		y = (int) (y * DeviceInfo.getHeightScale());

		// 웹뷰 사이즈 변경(미 지정시 풀스크린)
		width = (width <= 0) ? DeviceInfo.getViewWidth() : width;
		// Scaling comes first, so with a width scale of 1.5 a width of 400 becomes 600, while 0 or
		// a negative width stays non-positive and takes the full view width.
		height = (height <= 0) ? DeviceInfo.getViewHeight() : height;

		// 웹뷰 파라메터 설정
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		// The margins place the view at the scaled x and y from the root layout's top-left corner.
		params.leftMargin = x;
		params.topMargin = y;

		// 웹뷰 호출
		webView.setHorizontalScrollBarEnabled(false);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				// Load errors are only logged; the view stays open.
				Logger.logError("WebViewTools", String.format("WebView onReceivedError, errorCode: %d, description: %s, failingUrl: %s",
						errorCode, description, failingUrl));
			}
		});

		// 시스템 언어 삽입
		AppActivity.instance.getRootLayout().addView(webView, params);
		Map<String, String> extraHeaders = new HashMap<String, String>();

		extraHeaders.put("Accept-Language", DataTools.getSystemLanguage());

		webView.loadUrl(url, extraHeaders);
	}

	public static void setWebViewHidden(boolean hidden) {
		if (webView == null) {
			return;
		}

		if (hidden) {
			webView.setVisibility(View.INVISIBLE);
		} else {
			webView.setVisibility(View.VISIBLE);
		}
	}

	public static void closeWebView() {
		if (webView != null) {
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			webView.clearHistory();

			AppActivity.instance.getRootLayout().removeView(webView);
			webView.destroy();
			webView = null;
		}
	}

	public static boolean handleBackPressed() {

		if (webView != null) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				closeWebView();
			}

			// True means an open web view used the back press, either by going back or by closing;
			// false leaves it to the caller.
			return true;
		}

		return false;
	}
}
