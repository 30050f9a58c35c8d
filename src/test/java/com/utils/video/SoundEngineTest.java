package com.utils.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import com.utils.tools.CommonTools;
import com.utils.tools.DeviceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.obmevio.how.and.AppActivity;
import kr.co.obmevio.how.and.GlThread;
import kr.co.obmevio.how.and.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundEngineTest.Pool.class)
public class SoundEngineTest {

    /** Robolectric's SoundPool, which also hands out a stream id per play and records stops. */
    @Implements(SoundPool.class)
    public static class Pool extends ShadowSoundPool {
        /**
         * Each new shadow replaces it, so the test drives the pool built last.
         */
        static Pool last;
        /**
         * Static and never cleared, so stops from another test in this class would also show up in
         * the asserted lists.
         */
        static final List<Integer> stopped = new ArrayList<Integer>();
        /**
         * Stream ids count from 101 on the first play of each pool.
         */
        private int streams = 100;

        public Pool() {
            last = this;
        }

        @Implementation
        protected int _play(int sample, float left, float right, int priority, int loop, float rate, int player) {
            // super still records the play, which getPathPlaybacks counts.
            super._play(sample, left, right, priority, loop, rate, player);
            return ++streams;
        }

        @Implementation
        protected void stop(int stream) {
            // Only records the id; super is not called.
            stopped.add(stream);
        }
    }

    @Test
    public void musicAndEffectsPlayAndStopAsTheEngineAsks() throws Exception {
        Start.launch();
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Every source is 60 s long with no preparation delay, so a position of 30 s lies inside
        // the track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The first player created is the background music.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        String data = DeviceInfo.getOriginalDataDir();

        GlThread.call(() -> {
            SoundEngine.playBackgroundMusic(data + "/bgm.mp3", true);
            SoundEngine.setBackgroundMusicVolume(0.5f);
            return null;
        });
        MediaPlayer music = players.get(0);
        assertTrue(GlThread.call(SoundEngine::isBackgroundMusicPlaying) && music.isLooping());
        assertEquals(0.5f, shadowOf(music).getLeftVolume(), 0);
        GlThread.call(() -> { SoundEngine.pauseBackgroundMusic(); return null; });
        assertEquals(State.PAUSED, shadowOf(music).getState());
        GlThread.call(() -> { SoundEngine.resumeBackgroundMusic(); return null; });
        // Moved to 30 s so that the rewind has something to undo.
        shadowOf(music).setCurrentPosition(30000);
        GlThread.call(() -> { SoundEngine.rewindBackgroundMusic(); return null; });
        assertEquals(State.STARTED, shadowOf(music).getState());
        assertEquals(0, music.getCurrentPosition());

        // The first play of an effect loads it and plays once loaded; the id stops its last play.
        GlThread.call(() -> SoundEngine.playEffect(data + "/a.ogg", false));
        int b = GlThread.call(() -> SoundEngine.playEffect(data + "/b.ogg", false));
        // Loading a, then b, plays them as streams 101 and 102; the third play below gets 103.
        Pool.last.notifyPathLoaded(data + "/a.ogg", true);
        Pool.last.notifyPathLoaded(data + "/b.ogg", true);
        // playEffect gives the same id for the same path each time.
        assertEquals(b, (int) GlThread.call(() -> SoundEngine.playEffect(data + "/b.ogg", false)));
        assertEquals(2, Pool.last.getPathPlaybacks(data + "/b.ogg").size());
        GlThread.call(() -> { SoundEngine.stopEffect(b); return null; });
        // stopEffect(b) stops b's latest stream, 103, not the 102 its first play got.
        assertEquals(Arrays.asList(103), Pool.stopped);
        GlThread.call(() -> { SoundEngine.stopAllSounds(); return null; });
        // stopAllSounds stops the latest stream of each effect, 101 for a, then 103 for b, and
        // pauses the music.
        assertEquals(Arrays.asList(103, 101, 103), Pool.stopped);
        assertEquals(State.PAUSED, shadowOf(music).getState());
    }

    @Test
    public void engineVibratesTheDevice() throws Exception {
        AppActivity activity = Start.launch();
        GlThread.call(() -> { CommonTools.VibrateDevice(300); return null; });
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }
}
