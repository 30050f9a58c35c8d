package com.obmevio.android.utility.imageselector.config;

import java.io.Serializable;

/**
 * How the image picker opens: camera offered, single or multiple picks, at most maxCount, and
 * its texts and colour.
 */
public class SelectorConfig implements Serializable {
    /**
     * All fields are public and travel as one object through the picker's Intent.
     */
    public boolean showCamera;
    /**
     * Only asks the system picker to allow several picks.
     */
    public boolean multiSelect;
    public int toolbarColor;
    /**
     * False limits the picker to JPEG, PNG and WebP.
     */
    public boolean showGif;
    /**
     * Used when setMaxCount isn't called. ImageSelectorActivity drops picks past this count.
     */
    public int maxCount = 9;
    public String confirmText;
    /**
     * Title of the system chooser.
     */
    public String title;
    public String allImagesText;

    public static class Builder {
        /**
         * build returns this same object. Setters called after build still change it, and every
         * build from one Builder shares it.
         */
        private final SelectorConfig config = new SelectorConfig();

        public Builder setShowCamera(boolean showCamera) {
            config.showCamera = showCamera;
            return this;
        }

        public Builder setMultiSelect(boolean multiSelect) {
            config.multiSelect = multiSelect;
            return this;
        }

        public Builder setToolbarColor(int toolbarColor) {
            config.toolbarColor = toolbarColor;
            return this;
        }

        public Builder setShowGif(boolean showGif) {
            config.showGif = showGif;
            return this;
        }

        public Builder setMaxCount(int maxCount) {
            config.maxCount = maxCount;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            config.confirmText = confirmText;
            return this;
        }

        public Builder setTitle(String title) {
            config.title = title;
            return this;
        }

        public Builder setAllImagesText(String allImagesText) {
            config.allImagesText = allImagesText;
            return this;
        }

        public SelectorConfig build() {
            return config;
        }
    }
}
