package com.igaworks.v2.core.push.inapp.content;

import com.igaworks.v2.core.push.inapp.InAppStrings.AnimationType;

/**
 * A web page shown full screen.
 */
public class FullWebViewContent extends InAppContent {
	private String url;

	/**
	 * The URL is stored as given; nothing here checks it.
	 */
	public FullWebViewContent(String url, AnimationType animationType) {
		super(animationType);
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
