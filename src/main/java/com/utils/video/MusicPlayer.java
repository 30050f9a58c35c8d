package com.utils.video;

import android.media.MediaPlayer;

import com.utils.tools.Logger;

/**
 * restart does nothing until a MediaPlayer is assigned, which never happens in this class.
 */
public class MusicPlayer {
    private MediaPlayer mediaPlayer;
    private boolean paused;

    /**
     * Replays the audio from the beginning.
     */
    public void restart() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            try {
                // After stop, the player must be prepared again before it can seek or start.
                mediaPlayer.prepare();
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
                paused = false;
            } catch (Exception e) {
                Logger.logException("MusicPlayer", e);
            }
        }
    }
}
