/*
 * Swaps an edit text's background between a normal drawable and an error drawable. The normal one
 * is captured at construction. The error one starts as that same drawable until setErrorDrawable
 * replaces it. onDraw applies whichever matches the current flag.
 */
package com.obmevio.android.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 控制背景输入框的背景样式
 */

public class ErrorBackgroundEditText extends AppCompatEditText {

    private boolean errorState = false;
    private Drawable normalBackground = null;//正常背景
    private Drawable errorBackground = null;//错误背景

    public ErrorBackgroundEditText(Context context) {
        this(context, null);
    }

    public ErrorBackgroundEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ErrorBackgroundEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        normalBackground = getBackground();
        // Until setErrorDrawable is called, the error and normal states look identical.
        errorBackground = normalBackground;
    }


    /**
     * @param error true 错误背景，false 正常背景.
     */
    public void setStateInputError(boolean error) {
        // Refreshes only on a real change. The background swap itself happens in onDraw.
        if (errorState != error) {
            errorState = error;
            refreshDrawableState();
        }
    }


    //刷新状态
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        //正常背景设置
        if (normalBackground != null && normalBackground.isStateful()) {
            normalBackground.setState(getDrawableState());
        }

    }

    /**
     * 设置错误的背景.
     *
     * @param drawable the drawable to be used as the background
     */
    public void setErrorDrawable(Drawable drawable) {
        // Takes effect at the next draw, since no redraw is requested here.
        errorBackground = drawable;
    }


    /**
     * 获取错误的背景
     *
     * @return the current error background
     */
    public Drawable getErrorDrawable() {
        return errorBackground;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        //错误
        if (errorState) {
            // The background is chosen on every draw from errorState, so a flag change shows once
            // the view is redrawn.
            setBackground(errorBackground);

        }
        //正常
        else {
            setBackground(normalBackground);

        }
        super.onDraw(canvas);
    }

}
