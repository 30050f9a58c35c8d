package com.obmevio.android.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

/**
 * A progress dialog on one activity, plus message dialogs.
 */
public class DialogHelper {
    private final Activity activity;
    private ProgressDialog progress;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    public void showProgress() {
        // A finishing activity gets no dialog, and nothing is made for it.
        if (activity.isFinishing()) {
            return;
        }
        // One dialog is made on first use and shown again on every later call. It can't be
        // cancelled, so only hideProgress closes it.
        if (progress == null) {
            progress = new ProgressDialog(activity);
            progress.setCancelable(false);
        }
        progress.show();
    }

    public void hideProgress() {
        // Does nothing when no dialog was ever made or it is already hidden.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    public static void showMessage(Activity activity, String message) {
        // A null or finishing activity shows nothing. The OK button only closes the dialog.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        showDialog(new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null));
    }

    /**
     * Shows the dialog and returns it, so the caller can dismiss it later.
     */
    public static AlertDialog showDialog(AlertDialog.Builder builder) {
        return builder.show();
    }
}
