/*
 * An AlertDialog with chainable setters for the message and positive button, plus a layout id that
 * is stored and returned by getLayoutId and is 0 until set. The overridden lifecycle and key
 * methods only call the superclass.
 */
package com.utils.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

public class CustomAlertDialog extends AlertDialog {

	private int layoutId = 0;

	public CustomAlertDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public CustomAlertDialog setMessageText(String message) {
		super.setMessage(message);
		return this;
	}

	public CustomAlertDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		// Sets the positive button through AlertDialog.setButton with BUTTON_POSITIVE and returns
		// this for chaining.
		super.setButton(BUTTON_POSITIVE, text, listener);
		return this;
	}

	public CustomAlertDialog setLayoutId(int layoutId) {
		this.layoutId = layoutId;
		return this;
	}

	public int getLayoutId() {
		return layoutId;
	}
}
