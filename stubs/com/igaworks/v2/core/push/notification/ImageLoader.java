// Stand-in for the ad SDK image loader (outside code, not served): reads a bitmap from a URL
// (file://, http://localhost ...) on the calling thread; null on any failure.
package com.igaworks.v2.core.push.notification;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

public class ImageLoader {
	public static Bitmap loadBitmap(String url) {
		if (url == null) return null;
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			// also NetworkOnMainThreadException on a device
			return null;
		}
	}
}
