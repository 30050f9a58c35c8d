package com.utils.uploadpic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.model.TResult;

/**
 * Takes a photo with the camera or picks one from the gallery through TakePhoto; the result is
 * passed to the listener of the last takePhoto call.
 */
public class TakePhotoUtil implements TakePhoto.TakeResultListener {

	public enum Select_type {
		/**
		 * PICK_BY_TAKE opens the camera; any other value opens the gallery.
		 */
		PICK_BY_TAKE, PICK_BY_SELECT
	}

	/**
	 * Listener to extend: takeSuccess gets the compressed image; failures and cancels are ignored.
	 */
	public static class SimpleTakePhotoListener implements TakePhoto.TakeResultListener {
		@Override
		public void takeSuccess(TResult result) {
		}

		@Override
		public void takeFail(TResult result, String msg) {
		}

		@Override
		public void takeCancel() {
		}
	}

	private final Activity activity;
	/**
	 * Made in onCreate. takePhoto and onActivityResult expect it to exist.
	 */
	private TakePhoto takePhoto;
	/**
	 * One listener at a time. A second takePhoto before the first answers takes the first one's
	 * result.
	 */
	private TakePhoto.TakeResultListener listener;

	public TakePhotoUtil(Activity activity) {
		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		// Must be called from the activity's onCreate, before any other method here.
		takePhoto = new TakePhoto(activity, this);
	}

	public void onSaveInstanceState(Bundle outState) {
		// Nothing to keep: the camera and the gallery answer through onActivityResult.
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is passed on. TakePhoto's answers come back through the take methods below.
		takePhoto.onActivityResult(requestCode, resultCode, data);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// No permission is asked: the camera and the gallery are other apps reached by intents.
	}

	public void takePhoto(Select_type type, SimpleTakePhotoListener listener) {
		// Stored before starting, since the answer comes later through onActivityResult.
		this.listener = listener;
		if (type == Select_type.PICK_BY_TAKE) {
			takePhoto.onPickFromCapture();
		} else {
			takePhoto.onPickFromGallery();
		}
	}

	@Override
	public void takeSuccess(TResult result) {
		// A result arriving with no listener set is dropped.
		if (listener != null) {
			listener.takeSuccess(result);
		}
	}

	@Override
	public void takeFail(TResult result, String msg) {
		if (listener != null) {
			listener.takeFail(result, msg);
		}
	}

	@Override
	public void takeCancel() {
		if (listener != null) {
			listener.takeCancel();
		}
	}
}
