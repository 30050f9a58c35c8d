package com.igaworks.v2.core.push.inapp;

import android.app.Activity;
import android.util.Log;

import com.igaworks.v2.core.CoreManager;
import com.igaworks.v2.core.CoreSettings;
import com.igaworks.v2.core.push.inapp.InAppStrings.DisplayType;
import com.igaworks.v2.core.push.inapp.content.BarContent;
import com.igaworks.v2.core.push.inapp.content.CarouselContent;
import com.igaworks.v2.core.push.inapp.content.FullImageContent;
import com.igaworks.v2.core.push.inapp.content.FullWebViewContent;
import com.igaworks.v2.core.push.inapp.content.InAppContent;
import com.igaworks.v2.core.push.inapp.content.ModalContent;

/**
 * Keeps at most one in-app dialog in a single static slot. A newer show replaces the older dialog.
 */
public class InAppController {
	protected static InAppDialog currentDialog;

	/**
	 * Building and showing the dialog is posted to CoreManager, so it runs later, not inside this
	 * call.
	 */
	public static void show(final Activity activity, final DisplayType displayType,
			final InAppContent content) {
		CoreManager.getInstance().post(new Runnable() {

			@Override
			public void run() {

				// A disallowed in-app state tears down any visible dialog instead of only skipping
				// this one.
				if(CoreManager.getInstance().inAppAllowed == false) {
					dismissDialog();
					return;
				}
				try {
					if (CoreSettings.isDisabled() || InAppListeners.isHiddenToday(activity)) {
						return;
					}

					// The previous dialog is dismissed before the slot is overwritten, so it
					// cannot linger on screen unreferenced.
					if (currentDialog != null && currentDialog.isShowing()) {
						currentDialog.dismiss();
					}

					switch (displayType) {
					case BAR:
						currentDialog = new InAppDialog.BarDialog(activity, (BarContent) content);
						break;
					case FULL_IMAGE:
						currentDialog = new InAppDialog.FullImageDialog(activity,
								(FullImageContent) content);
						break;
					case FULL_WEB_VIEW:
						currentDialog = new InAppDialog.FullWebViewDialog(activity,
								(FullWebViewContent) content);
						break;
					case MODAL:
						currentDialog = new InAppDialog.ModalDialog(activity, (ModalContent) content);
						break;
					case CAROUSEL:
						currentDialog = new InAppDialog.CarouselDialog(activity, (CarouselContent) content);
						break;
					// Every enum value has its own case, so this default branch is reached only if
					// a new type is added without a case.
					default:
						currentDialog = new InAppDialog(activity);
						break;
					}

					// inAppAllowed is checked again because it may have changed while the dialog
					// was being built.
					if(currentDialog == null || CoreManager.getInstance().inAppAllowed == false){
						Log.d("Adbrix_QA", "ERROR : Invaild State");
						return;
					}

					currentDialog.show();

				} catch (Exception e) {
					Log.w("Adbrix_QA", "Error: " + e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}

	protected static void dismissDialog() {
		if(currentDialog != null) currentDialog.dismiss();
		currentDialog = null;
	}

	public static void dismiss() {
		if(currentDialog != null) { currentDialog.dismiss(); currentDialog = null;}
	}
}
