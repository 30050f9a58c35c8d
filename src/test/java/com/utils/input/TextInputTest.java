package com.utils.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import kr.co.obmevio.how.and.AppActivity;
import kr.co.obmevio.how.and.GlThread;
import kr.co.obmevio.how.and.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextInputTest {

    @Test
    public void engineBoxTakesTypingWithinItsLengthAndEndsEditingAtTheEngine() throws Exception {
        AppActivity activity = Start.launch();
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Reading the engine log empties it, so the checks below see only calls made from here on.
        GlThread.engine();
        // The box is built and shown on the GL thread, and GlThread.call returns it here.
        TextInput input = GlThread.call(() -> {
            TextInput box = new TextInput("nick", "TextField", "", "ab", 10, 20, 300, 60, true, 0, 24, 0, 10);
            box.show();
            return box;
        });
        EditText field = TextInput.editText;
        assertSame(activity.getRootLayout(), field.getParent());
        assertTrue(field.hasFocus() && shadowOf(keyboard).isSoftInputVisible());
        assertEquals("TextInput.jniBeginEditing()\n", GlThread.engine());
        assertEquals("ab", GlThread.call(input::getText));

        // Typing; the limit of 10 counts each non-ASCII character as 2.
        InputConnection ime = field.onCreateInputConnection(new EditorInfo());
        // "ab" counts 2 and "c" makes 3. Of "가나다라" only three characters fit, for 3 + 2×3 = 9,
        // since the fourth would make 11.
        ime.commitText("c", 1);
        assertEquals("abc", GlThread.call(input::getText));
        ime.commitText("가나다라", 1);
        assertEquals("abc가나다", GlThread.call(input::getText));
        field.setSelection(2, 3);
        // The selection drops "c", leaving a count of 8. "라" brings it to 10, so "x" is refused.
        ime.commitText("라x", 1);
        assertEquals("ab라가나다", field.getText().toString());
        GlThread.call(() -> { input.setCursorPosition(1); return null; });
        assertEquals(1, (int) GlThread.call(input::getCursorPosition));

        // Back while typing closes the keyboard; Done ends the editing.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Both the down and the up of Back are consumed, and only then is the keyboard hidden.
        assertTrue(activity.getRootLayout().dispatchKeyEventPreIme(back));
        assertTrue(activity.getRootLayout().dispatchKeyEventPreIme(KeyEvent.changeAction(back, KeyEvent.ACTION_UP)));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("TextInput.jniEndEditing()\nTextInput.jniNotifyKeyboardHidden()\n", GlThread.engine());
        assertEquals(View.INVISIBLE, field.getVisibility());

        GlThread.call(() -> {
            input.setText("x");
            input.addText("y");
            input.show();
            return null;
        });
        assertEquals("xy", GlThread.call(input::getText));
        GlThread.call(() -> { input.hide(); return null; });
        assertEquals("TextInput.jniBeginEditing()\nTextInput.jniEndEditing()\nTextInput.jniNotifyKeyboardHidden()\n",
                GlThread.engine());
        assertEquals(View.INVISIBLE, field.getVisibility());

        // The field is static and shared by every box. destroy removes it from the layout and
        // releases the engine side.
        TextInput.destroy();
        assertNull(field.getParent());
        assertEquals("TextInput.releaseJNI()\n", GlThread.engine());
    }
}
