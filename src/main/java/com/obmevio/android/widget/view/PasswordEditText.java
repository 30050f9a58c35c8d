/*
 * A password field with an eye icon at its right edge. It starts masked with the hide icon. A
 * touch released within the icon's width from the right edge toggles between masked and plain text
 * and swaps the icon to match.
 */
package com.obmevio.android.widget.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.core.content.ContextCompat;

import com.obmevio.android.R;

public class PasswordEditText extends ErrorBackgroundEditText implements View.OnTouchListener {

    private Rect iconBounds;
    private Drawable showIcon;
    private Drawable hideIcon;

    public PasswordEditText(Context context) {
        super(context);
        initIcons(context);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initIcons(context);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initIcons(context);
    }

    private void initIcons(Context context) {
        showIcon = ContextCompat.getDrawable(context, R.drawable.pass_show);
        hideIcon = ContextCompat.getDrawable(context, R.drawable.pass_hide);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setIcon(false);
        Drawable icon = this.getCompoundDrawables()[2];
        // The bounds come from the icon that setIcon placed with intrinsic size, so their width is
        // the drawable's intrinsic width, which onTouch uses as the hit zone.
        iconBounds = icon.getBounds();
        setFocusableInTouchMode(true);
        // A later setOnTouchListener call would replace this listener and end the toggle.
        setOnTouchListener(this);
    }

    private void setIcon(boolean isShow) {
        if (isShow) {
            setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // Plain text shows showIcon and masked text shows hideIcon. Both branches clear the
            // left, top and bottom drawables.
            setCompoundDrawablesWithIntrinsicBounds(null, null, showIcon, null);
        } else {
            setTransformationMethod(PasswordTransformationMethod.getInstance());
            setCompoundDrawablesWithIntrinsicBounds(null, null, hideIcon, null);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Measured from the right edge by the icon width, without padding, so width 600 with a
            // 48 px icon accepts x from 552.
            if (event.getX() >= (getWidth() - iconBounds.width())) {
                // If the field is masked, the password method singleton is set, so true is passed
                // and the text is revealed; otherwise it is masked again.
                setIcon(getTransformationMethod() == PasswordTransformationMethod.getInstance());
                // Consuming the release keeps the base text view from handling it.
                return true;
            }
        }
        return false;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The flag is added to the view's own options before super fills outAttrs from them. This
        // keeps the IME from switching to a full-screen extract editor, for example in landscape.
        setImeOptions(getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        return super.onCreateInputConnection(outAttrs);
    }
}
