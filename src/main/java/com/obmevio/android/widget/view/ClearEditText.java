/*
 * An input field with a clear icon at its right edge. The icon shows only while the field has
 * focus and holds text, and a touch released over it empties the field. The view registers itself
 * as its own focus and text listener and forwards the three text callbacks to one optional
 * external watcher.
 */
package com.obmevio.android.widget.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obmevio.android.R;

public class ClearEditText extends ErrorBackgroundEditText implements TextWatcher, View.OnFocusChangeListener {

    private Drawable clearIcon;
    private boolean focused;
    private TextWatcher externalWatcher;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClearIcon();
    }


    private void initClearIcon(){
        // Index 2 is the right compound drawable, so an icon given in XML is kept; otherwise the
        // fallback resource is loaded.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.mipmap.edittext_delete_selector);
        }
        // Bounds are required because setCompoundDrawables draws each drawable with its own
        // bounds.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        // A later setOnFocusChangeListener call would replace this listener and stop the icon from
        // following focus.
        setOnFocusChangeListener(this);//设置焦点监听器
        addTextChangedListener(this);
    }

    /**
     * Holds a single watcher: a second call replaces the first, and null stops the forwarding.
     */
    public void setTextChangedListener(TextWatcher textChangedListener){
        this.externalWatcher = textChangedListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The hit test uses X only. The span between width minus total right padding and
                // width minus plain right padding is the icon column, so width 600, padding 20 and
                // total padding 80 accept x strictly between 520 and 580.
                boolean touchable =
                        event.getX() > (getWidth() - getTotalPaddingRight())
                                && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    this.setText("");
                }
            }
        }
        // The event still reaches the base class even after clearing.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        focused = hasFocus;
        if (hasFocus) {
            // On gaining focus, the icon appears only if text is already present.
            setClearIconVisible(getText() != null && getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        // Keeps the left, top and bottom drawables and swaps only the right one.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (focused) {
            // The icon is updated only while focused, so text set on an unfocused field leaves it
            // hidden.
            setClearIconVisible(text.length() > 0);
        }

        if (externalWatcher != null){
            externalWatcher.onTextChanged(text, start , lengthBefore, lengthAfter);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        if (externalWatcher != null){
            externalWatcher.beforeTextChanged(text, start, count, after);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (externalWatcher != null){
            externalWatcher.afterTextChanged(editable);
        }
    }
}
