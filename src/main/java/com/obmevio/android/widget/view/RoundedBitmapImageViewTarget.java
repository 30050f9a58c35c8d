/*
 * A Glide image-view target that shows each loaded bitmap as a circle. The bitmap is wrapped in a
 * RoundedBitmapDrawable whose circular flag rounds it to the smaller side, and that drawable is
 * set on the view.
 */
package com.obmevio.android.widget.view;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class RoundedBitmapImageViewTarget extends BitmapImageViewTarget {

    public RoundedBitmapImageViewTarget(ImageView view) {
        super(view);
    }

    @Override
    protected void setResource(Bitmap resource) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getView().getResources(), resource);
        drawable.setCircular(true);
        getView().setImageDrawable(drawable);
    }
}
