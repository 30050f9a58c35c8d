package com.utils.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.utils.tools.CommonTools;

import kr.co.obmevio.how.and.GlThread;
import kr.co.obmevio.how.and.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomAlertDialogTest {

    @Test
    public void engineAlertShowsAndOkReachesTheEngineWithItsTag() throws Exception {
        Start.launch();
        // Empties the log so the next check sees only what showing the alert sent.
        GlThread.engine();
        GlThread.call(() -> { CommonTools.showAlertView("Server busy", 7); return null; });
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Server busy", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // Showing the alert sends nothing to the engine; only the button does.
        assertEquals("", GlThread.engine());

        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button reports the tag 7 given to showAlertView, under the cancel
        // callback's name.
        assertEquals("CommonTools.callLuaOnAlertViewCanceled(7)\n", GlThread.engine());
        assertFalse(alert.isShowing());
    }
}
