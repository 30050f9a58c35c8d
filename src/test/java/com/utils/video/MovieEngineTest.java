package com.utils.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.File;

import kr.co.obmevio.how.and.AppActivity;
import kr.co.obmevio.how.and.GlThread;
import kr.co.obmevio.how.and.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class MovieEngineTest {

    @Test
    public void moviePlaysOverTheHiddenGlViewUntilSkippedOrFinished() throws Exception {
        AppActivity activity = Start.launch();
        RelativeLayout root = activity.getRootLayout();
        File movie = new File(activity.getCacheDir(), "intro.mp4");
        movie.createNewFile();
        // Asked at once, the movie posted to the UI thread is not finished yet.
        assertFalse(GlThread.call(() -> { MovieEngine.playMovie(movie.getPath(), true); return MovieEngine.isMovieFinished(); }));
        // playMovie adds the video view and then the skip button, so they are the last two
        // children.
        VideoView video = (VideoView) root.getChildAt(root.getChildCount() - 2);
        ImageButton skip = (ImageButton) root.getChildAt(root.getChildCount() - 1);
        assertEquals(movie.getPath(), shadowOf(video).getVideoPath());
        assertEquals(root.getWidth() + "x" + root.getHeight(), video.getWidth() + "x" + video.getHeight());
        // The GL view stays hidden while the movie plays and is shown again when it ends.
        assertEquals(View.INVISIBLE, activity.glView.getVisibility());
        assertFalse(GlThread.call(MovieEngine::isMovieFinished));

        GlThread.call(() -> { MovieEngine.pauseMovie(); return null; });
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        GlThread.call(() -> { MovieEngine.resumeMovie(); return null; });
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // A touch shows the skip button; Skip ends the movie.
        long now = SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(RelativeLayout.LayoutParams.WRAP_CONTENT, skip.getLayoutParams().width);
        skip.performClick();
        assertNull(video.getParent());
        assertNull(skip.getParent());
        assertEquals(View.VISIBLE, activity.glView.getVisibility());
        // Both isMovieFinished and the moviePlaying flag must show the movie ended.
        assertTrue(GlThread.call(MovieEngine::isMovieFinished) && !MovieEngine.moviePlaying);

        // Without skip, the movie ends when playback completes.
        GlThread.call(() -> { MovieEngine.playMovie(movie.getPath(), false); return null; });
        // With skip false no button is added, so the video is the last child.
        video = (VideoView) root.getChildAt(root.getChildCount() - 1);
        assertFalse(GlThread.call(MovieEngine::isMovieFinished));
        // Completion is fired by hand through the listener playMovie registered.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // The video is removed, leaving the GL view last.
        assertSame(activity.glView, root.getChildAt(root.getChildCount() - 1));
        assertTrue(GlThread.call(MovieEngine::isMovieFinished));

        // Empties the log so only releaseMovie's native call is compared; releaseMovie is called
        // on the test thread, not through GlThread.
        GlThread.engine();
        MovieEngine.releaseMovie();
        assertEquals("MovieEngine.releaseJNI()\n", GlThread.engine());
    }
}
