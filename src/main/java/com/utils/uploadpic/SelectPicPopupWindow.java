package com.utils.uploadpic;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import kr.co.obmevio.how.and.R;

/**
 * Bottom popup with the camera, gallery and cancel buttons, labelled by ControlSelectedPic; every
 * button goes to the given listener.
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		// Inflated without a parent, so the root's layout params are dropped. The popup's width
		// and height are set below instead.
		View menuView = LayoutInflater.from(context).inflate(R.layout.select_pic_popup, null);
		// One listener serves all three buttons, so it has to tell them apart by view id.
		setButton(menuView, R.id.takePhotoBtn, ControlSelectedPic.takePhoto_text, itemsOnClick);
		setButton(menuView, R.id.pickPhotoBtn, ControlSelectedPic.pickPhoto_text, itemsOnClick);
		setButton(menuView, R.id.cancelBtn, ControlSelectedPic.cancle_text, itemsOnClick);
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, so back closes the popup and touches don't reach the activity below.
		setFocusable(true);
		// A background lets a touch outside the popup close it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	private static void setButton(View menuView, int id, String text, View.OnClickListener listener) {
		// Each id must exist in select_pic_popup, or findViewById returns null here.
		Button button = menuView.findViewById(id);
		button.setText(text);
		button.setOnClickListener(listener);
	}
}
