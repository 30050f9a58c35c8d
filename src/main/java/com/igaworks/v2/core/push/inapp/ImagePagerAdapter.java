package com.igaworks.v2.core.push.inapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.igaworks.v2.core.R;
import com.igaworks.v2.core.push.notification.ImageLoader;

/**
 * Pages are either URL images, loaded synchronously and cached in bitmaps, or resource ids. Only
 * one of the two arrays is ever set.
 */
public class ImagePagerAdapter extends PagerAdapter{
	private Context context;
	private int count;
	private String[] imageUrls;
	private Bitmap[] bitmaps;
	private int[] imageResIds;
	/**
	 * The cache array is sized to the URL count, so positions run from 0 to count-1. A null array
	 * throws here.
	 */
	public ImagePagerAdapter(Context context, String[] imageUrls) {
		this.context = context;
		count = imageUrls.length;
		bitmaps = new Bitmap[count];
		this.imageUrls = imageUrls;
	}
	
	/**
	 * No bitmap cache is created on this path; instantiateItem reads only imageResIds when
	 * imageUrls is null.
	 */
	public ImagePagerAdapter(Context context, int[] imageResIds) {
		this.context = context;
		count = imageResIds.length;
		this.imageResIds = imageResIds;
	}


	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.image_view, container, false);
		ImageView imageView = layout.findViewById(R.id.small_image_view);
		if(imageUrls != null) {
			Bitmap bitmap = null;
			if (bitmaps[position] == null) {
				bitmap = ImageLoader.loadBitmap(imageUrls[position]);
				// Also fetches the next page's bitmap now, so the following swipe can be served
				// from the cache.
				loadImage(position + 1);
				bitmaps[position] = bitmap;
			} else {
				bitmap = bitmaps[position];
			}

			if (bitmap != null) imageView.setImageBitmap(bitmap);
			else imageView.setImageResource(R.drawable.ic_check_normal);
		} else if(imageResIds != null) {
			imageView.setImageResource(imageResIds[position]);
		}
		
		container.addView(layout);
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	// Preloads the bitmap of the next page
	private void loadImage(int position) {
		// Any page up to the final index; past it there is nothing to preload.
		if (position < count) {
			if (bitmaps[position] != null)
				return;
			bitmaps[position] = ImageLoader.loadBitmap(imageUrls[position]);
		} else {
			return;
		}
	}

}
