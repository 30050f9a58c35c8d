package com.utils.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.utils.tools.CommonTools;

import java.util.Collections;

import kr.co.obmevio.how.and.AppActivity;
import kr.co.obmevio.how.and.GlThread;
import kr.co.obmevio.how.and.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewToolsTest {

    @Test
    public void engineWebViewOpensScaledHidesGoesBackAndCloses() throws Exception {
        AppActivity activity = Start.launch();
        RelativeLayout root = activity.getRootLayout();
        // The root is 320x470 here, so the design size 750x1334 scales by 320/750 and 470/1334.
        GlThread.call(() -> CommonTools.createWebview("http://localhost/notice", 75, 134, 600, 1000));
        WebView web = (WebView) root.getChildAt(root.getChildCount() - 1);
        RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) web.getLayoutParams();
        // 75*320/750 = 32, 134*470/1334 = 47.2, 600*320/750 = 256 and 1000*470/1334 = 352.3;
        // fractions are dropped.
        assertEquals("32,47 256x352", at.leftMargin + "," + at.topMargin + " " + at.width + "x" + at.height);
        assertEquals("http://localhost/notice", shadowOf(web).getLastLoadedUrl());
        // The only extra header is Accept-Language "en".
        assertEquals(Collections.singletonMap("Accept-Language", "en"), shadowOf(web).getLastAdditionalHttpHeaders());

        GlThread.call(() -> { CommonTools.hideWebview(true); return null; });
        assertEquals(View.INVISIBLE, web.getVisibility());
        GlThread.call(() -> { CommonTools.hideWebview(false); return null; });
        assertEquals(View.VISIBLE, web.getVisibility());

        // A link followed, then Back twice: back to the first page, then closed.
        shadowOf(web).pushEntryToHistory("http://localhost/notice");
        shadowOf(web).pushEntryToHistory("http://localhost/notice/2");
        // While there is a page before, Back goes back in the web view and it stays attached.
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertSame(root, web.getParent());
        // With no page before, Back removes and destroys the web view.
        activity.onBackPressed();
        assertNull(web.getParent());
        assertTrue(shadowOf(web).wasDestroyCalled());

        // Size 0 means the whole view.
        GlThread.call(() -> CommonTools.CreateWebviewForCash("http://localhost/cash", 0, 0, 0, 0));
        web = (WebView) root.getChildAt(root.getChildCount() - 1);
        // With all four values 0 the view takes the root's full width and height.
        assertEquals(root.getWidth(), web.getLayoutParams().width);
        assertEquals(root.getHeight(), web.getLayoutParams().height);
        GlThread.call(() -> { CommonTools.destroyWebview(); return null; });
        assertNull(web.getParent());
    }
}
