/*
 * Static front end for full-screen video playback that pairs native code with one shared
 * MoviePlayer. initMovie must run first to create the player and register the native side.
 * playMovie checks that the file exists and posts the play to the UI thread; isMovieFinished is
 * then polled until that posted play has run and the video view is gone. releaseMovie queues the
 * native release onto the GL thread and destroys the player.
 */
package com.utils.video;

import java.io.File;

import kr.co.obmevio.how.and.AppActivity;

import com.utils.tools.Logger;

public class MovieEngine {
    private static MoviePlayer moviePlayer;

    public static boolean moviePlaying = false;

    // Set while a play waits on the UI thread, before its video view exists.
    private static volatile boolean moviePosted = false;

    private static native void initJNI();

    private static native void releaseJNI();

    public static void initMovie() {
        moviePlayer = new MoviePlayer(AppActivity.instance);
        initJNI();
    }

    /**
     * 播放视频接口
     */
    public static void playMovie(final String path, final boolean skippable) {
        // This is set even when the file is missing; the next isMovieFinished poll then clears it,
        // since nothing was posted and the player holds no video view.
        moviePlaying = true;

        File file = new File(path);
        if (file.exists()) {
            // Raised before posting, so a poll that runs before the UI thread reaches play does
            // not mistake the still-empty player for a finished one.
            moviePosted = true;
            AppActivity.instance.runOnUiThread(
                    new Runnable() {
                        public void run() {
                            moviePlayer.play(path, skippable);
                            moviePosted = false;
                        }
                    }
            );
        } else {
            Logger.logError("MovieEngine", path + " does not exists!");
        }
    }

    /**
     * Reports finished once no play is waiting and the player has no video view, and clears
     * moviePlaying at the same time.
     */
    public static boolean isMovieFinished() {
        boolean status = !moviePosted && moviePlayer.isReleased();
        if (status) {
            moviePlaying = false;
        }
        return status;
    }

    public static void pauseMovie() {
        moviePlayer.pauseVideo();
    }

    public static void resumeMovie() {
        moviePlayer.resumeVideo();
    }

    public static void releaseMovie() {
        AppActivity.instance.glSurfaceView.queueEvent(new Runnable() {
            public void run() {

                releaseJNI();
            }
        });
        moviePlayer.destroy();
        moviePlayer = null;

    }
}
