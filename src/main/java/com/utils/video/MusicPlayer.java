package com.utils.video;

import android.media.MediaPlayer;

import com.utils.tools.Logger;

/**
 * Rewinds SoundController's current track; restart does nothing while no track is loaded.
 */
public class MusicPlayer {
    private MediaPlayer mediaPlayer;
    private boolean paused;

    /**
     * Replays the audio from the beginning.
     */
    public void restart() {
        mediaPlayer = SoundController.mediaPlayer;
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
