package com.igaworks.v2.core.push.inapp.content;

import com.igaworks.v2.core.push.inapp.InAppStrings.AnimationType;

/**
 * Pages of images: URLs, or else resource ids. One of the two arrays is set, the other null.
 */
public class CarouselContent extends InAppContent {
	private String[] imageUrls;
	private int[] imageResIds;

	/**
	 * The arrays are stored as passed, so later changes by the caller show through.
	 */
	public CarouselContent(String[] imageUrls, int[] imageResIds, AnimationType animationType) {
		super(animationType);
		this.imageUrls = imageUrls;
		this.imageResIds = imageResIds;
	}

	/**
	 * Returns the stored array itself; null when resource ids are used instead.
	 */
	public String[] getImageUrls() {
		return imageUrls;
	}

	public int[] getImageResIds() {
		return imageResIds;
	}
}
