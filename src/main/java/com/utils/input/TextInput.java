/*
 * Lets native code show one shared Android EditText over the GL view, take typed text from it and
 * learn when editing ends, with calls crossing between the caller, the UI thread and the GL thread
 * through JNI. The constructor posts the field setup to the UI thread and sets ready. show() waits
 * for ready, enables and focuses the field on the UI thread, opens the soft keyboard, calls
 * jniBeginEditing and attaches the listeners. Editing ends through hide(), the Done action or the
 * layout listener seeing the keyboard close, and each path detaches the view and calls
 * jniEndEditing and jniNotifyKeyboardHidden. The field, input manager and timer are static and
 * shared by all instances; init() must run before show or hide, which use inputMethodManager, and
 * destroy() releases them.
 */
package com.utils.input;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.utils.tools.CommonTools;
import com.utils.tools.Logger;
import com.utils.tools.DeviceInfo;

import java.util.Timer;
import java.util.TimerTask;

import kr.co.obmevio.how.and.AppActivity;

/**
 * One instance serves as the editor-action, key, focus and text listener of the shared field once
 * attachListeners registers it.
 */
public class TextInput implements TextWatcher, View.OnFocusChangeListener, View.OnKeyListener, TextView.OnEditorActionListener {
	/**
	 * Created on first use by applyConfig and removed by destroy, so each new TextInput
	 * reconfigures this same view.
	 */
	public static EditText editText = null;
	public static InputMethodManager inputMethodManager = null;
	/**
	 * Static, so it follows whichever instance last called show or detachView; the listeners
	 * ignore events while it is false.
	 */
	public static boolean editing = false;
	/**
	 * Only cancelled and cleared here in destroy.
	 */
	public static Timer timer;
	public static TimerTask timerTask;
	// keyboard height reported to native side
	private static int keyboardHeight = 0;
	
	// native function
	private static native void initJNI();
	/**
	 * Called only through releaseInternal, which destroy queues onto the GL thread.
	 */
	private static native void releaseJNI();	

	/**
	 * Called from show on the caller's thread, after the field is focused and the keyboard
	 * requested.
	 */
	public native void jniBeginEditing();
	public native void jniNotifyKeyboardHidden();
	public native void jniEndEditing();
	
	
	
	
	//--------
	private volatile boolean ready = false;
	private String inputName = null;
	private boolean isTextView = false;

	/**
	 * Start index of the latest text change, set by onTextChanged and replaceable through
	 * setMCursorPosition.
	 */
	private int cbegin = 0;
	/**
	 * Set on the GL thread once finishEditing's queued native calls have run; the UI thread waits
	 * on hideLock until it is true.
	 */
	private volatile boolean editEnded = false;
	/**
	 * Shared by show and hide: each clears it, posts work to the UI thread and waits on its own
	 * lock until that work sets it.
	 */
	private volatile boolean callbackDone = false;
	/**
	 * Decides how getText reads the text; set by hide and finishEditing, cleared by show.
	 */
	private volatile boolean isHidden = false;
	private boolean pending = false;
	private boolean sizeChanged = false;
	/**
	 * Applied to the field only in show; applyConfig always leaves the field disabled.
	 */
	private boolean enabled = true;
	//UI 레이아웃 관련
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
	//마지막 위치 크기 저장 용
	private float posX = 10f;
	/**
	 * posY and height are compared with the visible frame bottom by the layout listener.
	 */
	private float posY = 10f;
	private float width = 10f;
	private float height = 10f;
	//--------

	private boolean hiding = false;
	// Written on the UI thread and read by getText on the GL thread.
	private volatile String lastText = "";
	private boolean suppressWatch = false;
	/**
	 * Characters replaced by the latest change; recorded even when not editing, and read by
	 * getText.
	 */
	private volatile int lastBeforeCount = 0;
	

	
	/**
	 * These strings serve only as monitors, each paired with the volatile flag its waiters loop
	 * on.
	 */
	private String textInputLock = "textInputBlock";
	private String showLock = "showBlock";
	private String hideLock = "hideBlock";

	
	static void releaseInternal()
	{
		releaseJNI();
	}	
	/**
	 * Returns at once; the setup runs later on the UI thread and show() blocks until it sets
	 * ready. If the shared field is still visible, the setup waits 1000 ms on the handler instead
	 * of running as soon as the UI thread is free.
	 */
	public TextInput(final String inputName, final String viewType, final String inputType, final String text, final int posX, final int posY,
			final int width, final int height,
			final boolean enabled, final int multiline, final int fontsize, final int fontColor, final int maxlen) {
		ready = false;
		if (editText != null && editText.getVisibility() != View.INVISIBLE) {
			AppActivity.handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Locking the instance pairs with the wait in show(); notify wakes it once
					// ready is true.
					synchronized (TextInput.this) {
						// Clears the static editing flag so listeners still attached from an
						// earlier instance ignore the text being set during setup.
						editing = false;
						applyConfig(inputName, viewType, inputType, text, posX, posY, width, height, enabled, multiline, fontsize, fontColor, maxlen);
						ready = true;
						TextInput.this.notify();
					}
				}
			}, 1000);
		} else {
			AppActivity.instance.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					synchronized (TextInput.this) {
						editing = false;
						applyConfig(inputName, viewType, inputType, text, posX, posY, width, height, enabled, multiline, fontsize, fontColor, maxlen);
						ready = true;
						TextInput.this.notify();
					}
				}
			});
		}
		
	}

	public static void init() {
		inputMethodManager = (InputMethodManager) AppActivity.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
		initJNI();
	}
	
	//Create global layout listener
	private ViewTreeObserver.OnGlobalLayoutListener createLayoutListener() {
		// Each listener keeps its own first and keyboardShown, so a listener made by a later
		// attachListeners starts from scratch.
		return new ViewTreeObserver.OnGlobalLayoutListener() {
			private boolean first = true;
			private boolean keyboardShown = false;
			@Override
			public void onGlobalLayout() {
				final Rect visibleFrame = new Rect();
				AppActivity.instance.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
				if (!keyboardShown) {
					// The keyboard counts as shown once the visible bottom drops below 80% of
					// screen height, e.g. under 1600 on a 2000 px screen, and then stays counted.
					keyboardShown = (visibleFrame.bottom < DeviceInfo.screenHeight * 4f / 5f);
				}
				// Only the first layout pass after the keyboard appears moves the field or reports
				// a keyboard size.
				if (first && keyboardShown) {
					first = false;
					// If the field's bottom edge would sit under the keyboard, the size is sent to
					// native code instead; with frame top 0 and bottom 1200 on a 2000 px screen,
					// keyboardHeight is 800.
					if (posY + height > visibleFrame.bottom) {
						AppActivity.instance.glView.queueEvent(new Runnable() {
							
							@Override
							public void run() {
								// keyboard size must be calculated relative to the screen resolution
								keyboardHeight = (int)(DeviceInfo.screenHeight - (visibleFrame.bottom-visibleFrame.top));
								CommonTools.setKeyboardSize(0, keyboardHeight);
							}
						});
					} else {
						// This runs on the UI thread, so the runOnUiThread inside setPos executes
						// at once and its wait returns immediately.
						setPos((int)posX, (int)posY);
					}
				} else if (keyboardShown && visibleFrame.bottom >= DeviceInfo.screenHeight * 4f / 5f) {
					finishEditing();
				}
			}
		};
	}

	/**
	 * Runs on the UI thread. Text size is applied before createLayoutParams because the padding
	 * there uses the field's line height.
	 */
	private void applyConfig(
			final String inputName_,
			final String viewType_,			
			final String inputType_,
			final String text_,
			final int posX_, final int posY_,
			final int width_, final int height_,
			final boolean enabled_,
			final int multiline,
			final int fontsize_,
			final int fontColor_,
			final int maxlen_)
	{
		inputName = inputName_;
		enabled = enabled_;

		// Any other viewType keeps isTextView false, giving single-line input without vertical
		// padding removal.
		if (viewType_.equals("TextView")) {
			isTextView = true;
		}
		posX = posX_;
		posY = posY_;
		width = width_;
		height = height_;
		
		if (editText == null) {
			editText = new EditText(AppActivity.instance);
			editText.setGravity(Gravity.LEFT | Gravity.TOP);
			AppActivity.instance.getRootLayout().addView(editText);
			// Done is the action onEditorAction reacts to; no extract UI keeps the field itself
			// visible while typing.
			editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		}

		applyTextSize(fontsize_);
		
		editText.setLayoutParams(createLayoutParams());
		// Left disabled here; show() enables it with the stored enabled flag.
		editText.setEnabled(false);
		editText.setVisibility(View.VISIBLE);
		editText.setBackgroundColor(Color.argb(0, 0, 0, 0));
		
		editText.setText(text_);
		// Seeds lastText so getText returns the initial text before any edit.
		lastText = editText.getText().toString();
			
		applyInputType(inputType_, maxlen_);
		// The top byte is forced to 0xff so a colour given as 0xRRGGBB is drawn opaque.
		applyTextColor(0xff000000 | fontColor_);
	}

	private RelativeLayout.LayoutParams createLayoutParams()
	{
		if (editText == null) {
			return null;
		}	
		// The top margin starts at 0; only setPos moves the field vertically.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int)width, (int)height);
		param.addRule(RelativeLayout.ALIGN_TOP);
		param.leftMargin = (int)posX;
		param.topMargin = 0;
		final int lineHeight = editText.getLineHeight();
		// Centres one line vertically: height 100 with line height 40 gives 30 px above and below.
		final int padding = (int)((height - lineHeight) / 2);
		if (!isTextView) {
			editText.setPadding(0, padding, 0, padding);
		} else {
			editText.setPadding(0, 0, 0, 0);
		}
		
		return param;
	}
	private void applyTextSize(int fontsize_)
	{
		// A negative size keeps the field's current text size.
		if (fontsize_ < 0) {
			return ;
		}
		// Uses the smaller scale so text keeps its proportions: size 20 with scales 1.5 and 2.0
		// gives 30 px.
		float textSize = fontsize_ * Math.min(DeviceInfo.getHeightScale(), DeviceInfo.getWidthScale());
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	private void applyTextColor(int fontColor_)
	{
		editText.setTextColor(fontColor_);
	}

	/**
	 * Null, empty or unknown names give plain text; NumbersAndPunctuation and NumberPad both give
	 * a number field, NamePhonePad gives text.
	 */
	private void applyInputType(String inputType_, int maxlen_)
	{
		// TYPE_CATEGORY_CLASS : 0xf, TYPE_CATEGORY_VARIATION : 0xff0, TYPE_CATEGORY_FLAGS : 0xfff000
		int inputType = InputType.TYPE_NULL;
		if (inputType_ == null || inputType_.length() < 1 || inputType_.equals("ASCIICapable") || inputType_.equals("UIKeyboardTypeDefault")) {
			inputType |= InputType.TYPE_CLASS_TEXT;
		} else if (inputType_.equals("NumbersAndPunctuation")) {
			inputType |= InputType.TYPE_CLASS_NUMBER;
		} else if (inputType_.equals("URL")) {
			inputType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
		} else if (inputType_.equals("NumberPad")) {
			inputType |= InputType.TYPE_CLASS_NUMBER;
		} else if (inputType_.equals("PhonePad")) {
			inputType |= InputType.TYPE_CLASS_PHONE;
		} else if (inputType_.equals("NamePhonePad")) {
			inputType |= InputType.TYPE_CLASS_TEXT;
		} else if (inputType_.equals("EmailAddress")) {
			inputType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		} else if (inputType_.equals("Password")) {
			inputType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		} else {
			inputType |= InputType.TYPE_CLASS_TEXT;
		}

		if (isTextView) {
			inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		}
		inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		inputType &= (~InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
		editText.setInputType(inputType);
		// The byte-length filter that follows replaces any filters set earlier on the shared
		// field.
		editText.setRawInputType(inputType);
		
		//maxlen
		editText.setFilters(new InputFilter[] { new ByteLengthFilter(maxlen_) });
	}
	
	// ---------- callback handlers ----------
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Always returns false, so the field's default action handling still runs.
		if (!editing) {
			return false;
		}

		// IME_ACTION_DONE is the action set on the field when it is created.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			// Arrives on the UI thread, so finishEditing blocks it until the GL thread has run the
			// native end calls.
			inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			finishEditing();
		}
		return false;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (!editing) {
			return false;
		}
		return false;
	}

	/**
	 * The hiding check stops a second end while one is in progress, e.g. the Done action followed
	 * by the layout listener seeing the keyboard close.
	 */
	private void finishEditing() {
		// we use hiding flag like a spinlock
		if (editing && !hiding 
				)
		{
			prepareHide();
			hiding = true;
			isHidden = true;
			// Cleared before queueing so the wait below cannot see a stale true.
			editEnded = false;
			AppActivity.instance.glView.queueEvent(
					new Runnable() {
						@Override
						public void run() {
							synchronized (hideLock) {
								jniEndEditing();
								jniNotifyKeyboardHidden();
								editEnded = true;
								hideLock.notify();
							}
						}
					});
			// detachView runs while holding hideLock; the GL runnable needs the same lock, so it
			// sets editEnded only after detachView finishes and wait() releases the lock.
			synchronized(hideLock) {
				detachView();
				while (!editEnded) {
					try {
						hideLock.wait();
					} catch (InterruptedException e) {
						Logger.logException("TextInput", e);
					}
				}
			}
			hiding = false;
		}
	}

	/**
	 * The layout listener is added only when none is held; detachView removes and nulls it, so
	 * each show installs a fresh one with its first flag reset.
	 */
	private void attachListeners() {
		editText.setOnFocusChangeListener(this);
		editText.setOnKeyListener(this);
		editText.setOnEditorActionListener(this);
		editText.addTextChangedListener(this);
		if (this.layoutListener == null) {
			this.layoutListener = createLayoutListener();
			editText.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
		}
	}

	// FOR TextWatcher
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (!editing || suppressWatch) {
			return;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Recorded before the editing check, so getText sees deletions made while not editing too.
		lastBeforeCount = before;
		if (!editing || suppressWatch) {
			return;
		}
		this.cbegin = start;
		if (count != 0) {
			s.toString().substring(start);
		}
		
		if(this.cbegin == 0){
			this.defaultMaxLength = 100000;
		}
	}
	private volatile int defaultMaxLength = 0;
	@Override
	public void afterTextChanged(Editable s) {
		if (!editing || suppressWatch) {
			return;
		}
		// lastText follows the field only while editing; getText falls back to the live field in
		// other cases.
		lastText = s.toString();
	}

	public String getInputName() {
		return this.inputName;
	}
	
	/**
	 * The caller must not be the thread that runs AppActivity.handler, or the wait on showLock
	 * never ends.
	 */
	public void show() {
		synchronized(this)
		{
			// Loops so a show made before the constructor's setup has run keeps waiting.
			while(!ready)
			{
				try {
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		isHidden = false;
		callbackDone = false;
		AppActivity.handler.post(new Runnable() {
				
			@Override
			public void run() {
				synchronized (showLock) {	
					editText.setEnabled(enabled);
					editText.requestFocus();
					editText.setVisibility(View.VISIBLE);
					// Puts the cursor after the last character.
					editText.setSelection(editText.getText().toString().length());
					callbackDone = true;
					showLock.notify();
				}
			}
		});
		synchronized(showLock)
        {
            while (!callbackDone)
            {
            	try {
					showLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
        }
		// Set only after the UI work, and listeners attached last, so events raised while focusing
		// are not handled.
		editing = true;
		inputMethodManager.showSoftInput(editText, 0);
		jniBeginEditing();
		attachListeners();
	}

	/**
	 * Same handoff as show, so the caller must not be the handler's thread; unlike finishEditing,
	 * the native end calls run on the caller's thread, not the GL thread.
	 */
	public void hide() {
		prepareHide();
		isHidden = true;
		callbackDone =false;
		AppActivity.handler.post(new Runnable() {
			
			@Override
			public void run() {
				synchronized (hideLock) {
					detachView();
					inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					callbackDone = true;
					hideLock.notify();
				}
				
			}
		});
		
		synchronized(hideLock)
        {
            while (!callbackDone)
            {
            	try {
					hideLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
            
            jniEndEditing();
			jniNotifyKeyboardHidden();
			try {
				// Sleeps 100 ms while still holding hideLock after notifying native code.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }

		
	}
	
	public void release(){
		
	}
	/**
	 * Width and height use separate scales: w 200 with width scale 1.5 gives 300. Returns without
	 * waiting for the UI thread, and needs the layout params applyConfig set.
	 */
	public void setSize(int w, int h) {
		if (editText == null) {
			return;
		}
		final int scaledWidth = (int)(w * DeviceInfo.getWidthScale());
		final int scaledHeight = (int)(h * DeviceInfo.getHeightScale());
		Logger.logInfo("TextInput", String.format("setSize, w %d, h %d, newW %d, newH %d", w, h, scaledWidth, scaledHeight));
		AppActivity.instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
					sizeChanged = true;
					RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)editText.getLayoutParams();
					param.width = scaledWidth;
					param.height = scaledHeight;
					editText.setLayoutParams(param);	
			}
		});

	}

	private String setPosLock = "setPosBlock";
	// setPos has its own flag, as the layout listener calls it on the UI thread while show() or
	// hide() may be waiting on callbackDone.
	private volatile boolean posDone = false;
	/**
	 * x and y are used as given, without scaling, and the call blocks until the UI thread has
	 * applied them.
	 */
	public void setPos(final int x, final int y) {
		posDone = false;
		AppActivity.instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				synchronized (setPosLock) {
					RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)editText.getLayoutParams();
					param.leftMargin = x;
					param.topMargin = y;
					editText.setLayoutParams(param);
					posDone = true;
					setPosLock.notify();
				}
			}
		});
		synchronized(setPosLock)
        {
            while (!posDone)
            {
            	try {
					setPosLock.wait();
				} catch (InterruptedException e) {
					Logger.logException("TextInput", e);
				}
            }
        }
	}

	public String getText() {
		// While shown and when the last change removed no characters, this returns the text
		// captured after that change, rather than reading the live field.
		if (lastBeforeCount <= 0 && !isHidden) {
			return lastText;
		}
		// Reached after any change that removed characters, since lastBeforeCount keeps that count
		// until a later change replaces nothing, or once hidden; it reads the field on the
		// caller's thread.
		return editText.getText().toString();
	}
	
	/**
	 * Reads and rewrites on the UI thread so the append sees the current content.
	 */
	public void addText(final String text) {
		AppActivity.instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				String currentText = editText.getText().toString();
				currentText += text;
				editText.setText(currentText);
			}
		});
	}
	
	public void setText(final String text) {
		AppActivity.instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				editText.setText(text);
			}
		});
	}
	
	/**
	 * setSelection throws IndexOutOfBoundsException on the UI thread when startpoint lies outside
	 * the text.
	 */
	public void setCursorPosition(final int startpoint) {
		if (editText == null) {
			return;
		}
		AppActivity.instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				editText.setSelection(startpoint);
			}
		});
		
	}
	
	public int getCursorPosition() {
		return editText.getSelectionStart();
	}
	
	/**
	 * Returns where the last text change began, not the selection.
	 */
	public int getMCursorPosition(){
		Logger.logWarning("TextInput", "getMCursorPosition: " + this.cbegin);
		return this.cbegin;
	}
	
	public void setMCursorPosition(final int index) {
		this.cbegin = index;
	}
	
	/**
	 * Must run on the UI thread. editing is cleared first so events raised while focus is cleared
	 * are ignored.
	 */
	private void detachView() {
		editing = false;
		editText.clearFocus();
		editText.setEnabled(false);		
		editText.setOnFocusChangeListener(null);
		editText.setOnKeyListener(null);
		editText.setOnEditorActionListener(null);
		editText.removeTextChangedListener(TextInput.this);
		if (this.layoutListener != null) {
			editText.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
			this.layoutListener = null;
		}
		editText.setVisibility(View.INVISIBLE);
	}

	/**
	 * Only the JNI release is queued onto the GL thread, behind events already queued; the timer
	 * and view steps run at once on the caller's thread.
	 */
	public static void destroy() {
		// Should call these method in order
		// 1. JNI release : make any out event inactivate		
		AppActivity.instance.glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				TextInput.releaseInternal();
			}
		});
		// 2. release timer
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		// 3. closing view
		if (editText != null) {
			AppActivity.instance.getRootLayout().removeView(editText);
			editText = null;
		}		
		inputMethodManager = null;
	}
	
	private void prepareHide() {
	}
	
	/**
	 * Limits a weighted length where characters below 128 count 1 and all others count 2.
	 */
	class ByteLengthFilter implements InputFilter {
		private final int maxBytes;

		public ByteLengthFilter(int maxBytes) {
			this.maxBytes = maxBytes;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			try {
				// The text left once the replaced range dstart..dend is removed.
				CharSequence destPart = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
				CharSequence newPart = source.subSequence(start, end);

				// With maxBytes 10, kept text "abcdefgh" (8) and two non-ASCII characters inserted
				// (4), remaining is 2, so truncate keeps one character; null accepts the insert
				// unchanged and "" rejects it.
				int remaining = maxBytes - byteLength(destPart);
				if (remaining <= 0) {
					return "";
				} else if (remaining < byteLength(newPart)) {
					return truncate(source, start, end, remaining);
				} else {
					return null;
				}
			} catch (Exception e) {
				// Any exception lets the input through unfiltered.
				return null;
			}
		}

		// non-ASCII characters count as two bytes
		private int byteLength(CharSequence source) {
			int result = 0;
			for (int i = 0; i < source.length(); i++) {
				if (source.charAt(i) < 128) {
					++result;
				} else {
					result += 2;
				}
			}
			return result;
		}

		private CharSequence truncate(CharSequence source, int start, int end, int length) {
			int s = start;
			int res = 0;
			// Counts weights over the inserted range start..end; s only moves while the running
			// total stays within length, so the result is a prefix of that range. With start 0,
			// length 3 and source "aXb" where X is non-ASCII, the totals are 1, 3, 4 and "aX" is
			// kept.
			for (int i = start; i < end; i++) {
				if (source.charAt(i) < 128) {
					res += 1;
				} else {
					res += 2;
				}
				if (res <= length) {
					++s;
				}
			}
			return source.subSequence(start, s);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
	}
	
}
