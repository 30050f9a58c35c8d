package com.igaworks.v2.core.push.inapp.content;

import com.igaworks.v2.core.push.inapp.InAppStrings.AnimationType;

/**
 * What an in-app message shows. A null animation type means no custom window animation.
 */
public abstract class InAppContent {
	private AnimationType animationType;

	/**
	 * Subclasses pass null to keep the default window animation.
	 */
	protected InAppContent(AnimationType animationType) {
		this.animationType = animationType;
	}

	public AnimationType getAnimationType() {
		return animationType;
	}
}
