package com.igaworks.v2.core.push.inapp;

import android.webkit.WebViewClient;

/**
 * Keeps the page's link taps inside the in-app web view, so its back and forward buttons walk
 * them.
 */
public class InAppWebViewClient extends WebViewClient {
}
