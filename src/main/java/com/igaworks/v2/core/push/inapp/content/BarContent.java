package com.igaworks.v2.core.push.inapp.content;

import com.igaworks.v2.core.push.inapp.InAppStrings.AnimationType;

/**
 * A bottom bar with a text and an image, from a URL or else a resource id (0 = none).
 */
public class BarContent extends InAppContent {
	private String text;
	private String imageUrl;
	private int imageResId;

	/**
	 * Set once here; there are no setters. A 0 resource id means no resource image.
	 */
	public BarContent(String text, String imageUrl, int imageResId, AnimationType animationType) {
		super(animationType);
		this.text = text;
		this.imageUrl = imageUrl;
		this.imageResId = imageResId;
	}

	public String getText() {
		return text;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getImageResId() {
		return imageResId;
	}
}
