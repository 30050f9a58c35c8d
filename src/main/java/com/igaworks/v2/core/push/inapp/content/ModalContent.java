package com.igaworks.v2.core.push.inapp.content;

import com.igaworks.v2.core.push.inapp.InAppStrings.AnimationType;

/**
 * An image in a centred window. The resource id is shown when the URL gives no bitmap.
 */
public class ModalContent extends InAppContent {
	private String imageUrl;
	private int imageResId;

	/**
	 * imageResId is only the fallback used when the URL gives no bitmap.
	 */
	public ModalContent(String imageUrl, int imageResId, AnimationType animationType) {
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
