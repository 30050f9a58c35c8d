/*
 * A root layout that reacts to global text-input and movie state. While TextInput.editing is set
 * and an ImeBackKeyListener is present, it catches the back key before the input method sees it
 * and reports it to the listener. While editing without a movie playing, its height is capped at
 * DeviceInfo.getViewHeight(), and every size change is written to DeviceInfo.
 */
package com.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.utils.input.TextInput;
import com.utils.tools.DeviceInfo;
import com.utils.video.MovieEngine;

public class CustomRelativeLayout extends RelativeLayout {

	private ImeBackKeyListener imeBackKeyListener = null;

	public CustomRelativeLayout(Context context) {
		super(context);
	}

	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {

		if (TextInput.editing && (imeBackKeyListener != null)) {

			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				KeyEvent.DispatcherState state = getKeyDispatcherState();

				// Without a dispatcher state, the back key passes on unchanged.
				if (state != null) {
					// The first down press is tracked and consumed; the listener fires only on the
					// matching up event that was not cancelled, so one press gives one call and
					// key repeats are ignored.
					if ((event.getAction() == KeyEvent.ACTION_DOWN)
							&& (event.getRepeatCount() == 0)) {
						state.startTracking(event, this);
						return true;
					} else if ((event.getAction() == KeyEvent.ACTION_UP)
							&& !event.isCanceled()
							&& state.isTracking(event)) {
						imeBackKeyListener.onImeBackKey();
						return true;
					}
				}
			}
		}
		return super.dispatchKeyEventPreIme(event);
	}

	public ImeBackKeyListener getImeBackKeyListener() {
		return imeBackKeyListener;
	}

	public void setImeBackKeyListener(ImeBackKeyListener imeBackKeyListener) {
		this.imeBackKeyListener = imeBackKeyListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		if (TextInput.editing && !MovieEngine.moviePlaying) {

			// AT_MOST lets the layout be shorter than the view height but never taller while the
			// keyboard is up.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(
					DeviceInfo.getViewHeight(),
					MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);
		// Runs after the superclass, so DeviceInfo gets the new width and height on every size
		// change.
		DeviceInfo.setScreenSize(w, h);
	}

	public interface ImeBackKeyListener {
		public void onImeBackKey();
	}
}
