/*
 * Builds a custom-styled dialog through a fluent chain. An init method inflates the layout, hides
 * every part, creates the Dialog and sizes it. The setters fill in text and wrap click listeners.
 * show then uses the four flags to decide which parts become visible and opens the dialog. The
 * init step must run first, because every setter and show dereference the views and the dialog it
 * assigns.
 */
package com.obmevio.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevio.android.R;

public class AlertDialogBuilder {

    private Context context;
    /**
     * Used only to read the screen width when the content is sized.
     */
    private Display display;
    private LinearLayout container;
    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private View divider;
    /**
     * Each flag is set by its matching setter and read only in applyButtonVisibility, so a part
     * stays hidden unless its setter ran before show.
     */
    private boolean titleSet = false;
    private boolean messageSet = false;
    private boolean positiveSet = false;
    private boolean negativeSet = false;
    private Dialog dialog;

    public AlertDialogBuilder(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public AlertDialogBuilder initDefaultView() {
        View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog_layout, null);

        // All five parts start GONE so that applyButtonVisibility reveals only the ones that were
        // configured.
        container = view.findViewById(R.id.alert_container);
        titleView = view.findViewById(R.id.alert_txt_title);
        titleView.setVisibility(View.GONE);
        messageView = view.findViewById(R.id.alert_txt_msg);
        messageView.setVisibility(View.GONE);
        negativeButton = view.findViewById(R.id.alert_btn_neg);
        negativeButton.setVisibility(View.GONE);
        positiveButton = view.findViewById(R.id.alert_btn_pos);
        positiveButton.setVisibility(View.GONE);
        divider = view.findViewById(R.id.img_line);
        divider.setVisibility(View.GONE);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        Point point = new Point();
        display.getSize(point);
        // The width is three quarters of the display width, cut to an int, so 1080 px gives 810.
        // The height wraps the content.
        container.setLayoutParams(new FrameLayout.LayoutParams((int) (point.x * 0.75), FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    /**
     * Follows the same steps as initDefaultView with a caller-chosen layout. That layout must
     * contain views with all five IDs used below, or the setVisibility calls throw on null.
     */
    public AlertDialogBuilder initView(int layout) {
        View view = LayoutInflater.from(context).inflate(layout, null);

        container = view.findViewById(R.id.alert_container);
        titleView = view.findViewById(R.id.alert_txt_title);
        titleView.setVisibility(View.GONE);
        messageView = view.findViewById(R.id.alert_txt_msg);
        messageView.setVisibility(View.GONE);
        negativeButton = view.findViewById(R.id.alert_btn_neg);
        negativeButton.setVisibility(View.GONE);
        positiveButton = view.findViewById(R.id.alert_btn_pos);
        positiveButton.setVisibility(View.GONE);
        divider = view.findViewById(R.id.img_line);
        divider.setVisibility(View.GONE);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        Point point = new Point();
        display.getSize(point);
        container.setLayoutParams(new FrameLayout.LayoutParams((int) (point.x * 0.75), FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public AlertDialogBuilder setTitle(String title) {
        titleSet = true;
        // An empty string shows a fixed placeholder instead. Any other value, null included, goes
        // to setText unchanged.
        if ("".equals(title)) {
            titleView.setText("标题");
        } else {
            titleView.setText(title);
        }
        return this;
    }

    public AlertDialogBuilder setMessage(String msg) {
        messageSet = true;
        if ("".equals(msg)) {
            messageView.setText("内容");
        } else {
            messageView.setText(msg);
        }
        return this;
    }

    public AlertDialogBuilder setPositiveButton(String text,final View.OnClickListener listener) {
        positiveSet = true;
        if ("".equals(text)) {
            positiveButton.setText("确定");
        } else {
            positiveButton.setText(text);
        }
        // The wrapper runs the caller's listener first and then dismisses, so the listener can
        // still read the dialog's views. A null listener throws when the button is clicked.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public AlertDialogBuilder setNegativeButton(String text,final View.OnClickListener listener) {
        negativeSet = true;
        if ("".equals(text)) {
            negativeButton.setText("取消");
        } else {
            negativeButton.setText(text);
        }
        // Wrapped the same way as the positive button: the caller's listener runs, then the dialog
        // is dismissed.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    private void applyButtonVisibility(){
        // With neither a title nor a message, a fixed default title is shown so the dialog is
        // never blank.
        if (!titleSet && !messageSet){
            titleView.setText("提示");
            titleView.setVisibility(View.VISIBLE);
        }

        if (titleSet){
            titleView.setVisibility(View.VISIBLE);
        }
        if (messageSet){
            messageView.setVisibility(View.VISIBLE);
        }

        // With no button configured, the positive button is shown with default text, the
        // single-button background and a listener that only dismisses.
        if (!positiveSet && !negativeSet){
            positiveButton.setText("确定");
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alert_dialog_single_selector);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // When both buttons are set, they share the bottom row with left and right backgrounds and
        // the divider between them.
        if (positiveSet && negativeSet){
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alert_dialog_right_selector);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.alert_dialog_left_selector);
            divider.setVisibility(View.VISIBLE);
        }

        // A lone button, positive or negative, uses the single-button background.
        if (positiveSet && !negativeSet) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alert_dialog_single_selector);
        }
        if (!positiveSet && negativeSet) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.alert_dialog_single_selector);
        }
    }

    public void show(){
        // Visibility is applied here at show time, so setter order does not matter. Setters called
        // after show do not change visibility until show runs again.
        applyButtonVisibility();
        dialog.show();
    }
}
