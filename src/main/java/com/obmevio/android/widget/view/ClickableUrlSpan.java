/*
 * URL span drawn as bold white text with no underline. Clicks go to the listener with this span's
 * URL when one is set; otherwise the default URLSpan click behavior runs.
 */
package com.obmevio.android.widget.view;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import androidx.annotation.NonNull;

public class ClickableUrlSpan extends URLSpan {
    private UrlClickListener clickListener;

    public ClickableUrlSpan(String url) {
        super(url);
    }

    public void setClickListener(UrlClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(Color.parseColor("#FFFFFF"));
        ds.setUnderlineText(false);
        ds.setFakeBoldText(true);
    }

    @Override
    public void onClick(@NonNull View widget) {
        // With no listener, behavior is that of a plain URLSpan.
        if (clickListener == null) {
            super.onClick(widget);
        } else {
            clickListener.onUrlClick(getURL());
        }
    }

    public interface UrlClickListener {
        void onUrlClick(String url);
    }
}
