package com.igaworks.v2.core.push.inapp.content;

import com.igaworks.v2.core.push.inapp.InAppStrings.AnimationType;

/**
 * A full-screen image, from a URL or else a resource id (0 = none).
 */
public class FullImageContent extends InAppContent {
	private String imageUrl;
	private int imageResId;

	/**
	 * Set once here. A 0 resource id means no resource image.
	 */
	public FullImageContent(String imageUrl, int imageResId, AnimationType animationType) {
		super(animationType);
		this.imageUrl = imageUrl;
		this.imageResId = imageResId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getImageResId() {
		return imageResId;
	}
}
