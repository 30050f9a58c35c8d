/*
 * Static audio manager that holds one MediaPlayer for music, one SoundPool for short effects, and
 * handles vibration. init must run first to store the context and build the pool. Music goes
 * through prepareMusic, which stops and releases the current player before creating a new one; a
 * music volume below the threshold is set to 0, which disables music and stops the track. Effects
 * are cached by path: the first playEffect for a path starts an asynchronous load and the
 * load-complete listener plays it. Later calls play the loaded sample and record the stream id, so
 * that stopEffect and stopAllEffects can stop it.
 */
package com.utils.video;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SoundController {
    @SuppressWarnings("unused")
    private final static String TAG = "SoundController";
    private static SoundPool soundPool;
    /**
     * Maps each path to the sample id returned by load; a path is loaded once per pool, and later
     * plays reuse its id.
     */
    private static HashMap<String, Integer> soundIds;
    /**
     * Maps a sample id to true once its load has completed; the id is absent while loading is
     * still in progress.
     */
    private static HashMap<Integer, Boolean> soundLoaded;
    // Sample id -> stream id of its last play: SoundPool.stop takes the stream id.
    private static HashMap<Integer, Integer> streamIds = new HashMap<Integer, Integer>();
    private static Context context;
    private static boolean musicPaused;
    static MediaPlayer mediaPlayer;
    private static float maxVolumeLevel = 100.0f;
    // The minimum volume threshold. If volume is smaller than it, it will be regarded as 0.
    private static float minVolumeThreshold = 0.01f;
    private static float effectsVolume = 1.0f;
    private static float musicVolume = 1.0f;
    private static boolean vibrateEnabled = true;
    private static boolean musicEnabled = true;
    private static boolean effectsEnabled = true;

    public static void init(Context c) {
        context = c;
        // Allows up to 15 effect streams to play at once.
        initSoundPool(15);
    }

    public static boolean prepareMusic(String dataPath) {
        stopMusic();
        try {
            // An absolute path is opened as a URI through MediaPlayer.create, which returns a
            // prepared player or null; any other path is opened as an asset.
            if (dataPath.startsWith("/")) {
                Uri uri = Uri.parse(dataPath);
                mediaPlayer = MediaPlayer.create(context, uri);
            } else {
                mediaPlayer = new MediaPlayer();
                AssetFileDescriptor afd = context.getAssets().openFd(dataPath);
                mediaPlayer.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
                // The descriptor can be closed once setDataSource has returned.
                afd.close();
                // Prepared at once, so that playMusic can start it right away.
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                    }
                });
            }

        } catch (Exception e) {
            // Any failure, such as a missing asset or a prepare error, returns false, and
            // playMusic then does not start.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public static void setVibrateEnabled(boolean enabled) {
        vibrateEnabled = enabled;
    }

    public static void vibrate(int milliseconds) {
        if (vibrateEnabled) {
            // The system vibrator is looked up on each call from the context stored by init.
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * With a player present, this reports MediaPlayer's own playing flag, so a paused or finished
     * track counts as not playing.
     */
    public static boolean isMusicPlaying() {
        if (mediaPlayer == null) {
            return false;
        }

        return mediaPlayer.isPlaying();
    }

    public static void stopAllEffects() {
        if (soundPool != null && soundLoaded != null) {
            Set<Map.Entry<Integer, Boolean>> entrySet = soundLoaded.entrySet();
            for (Map.Entry<Integer, Boolean> entry : entrySet) {
                // The keys are sample ids; SoundPool.stop takes the stream id of their last play.
                if (entry.getValue() && streamIds.get(entry.getKey()) != null) {
                    soundPool.stop(streamIds.get(entry.getKey()));
                }
            }
        }
    }

    /**
     * Any path ending in ".mp3" is rejected as an effect, so SoundPool only gets other formats.
     */
    public static boolean isInvalidEffectFile(String filename) {
        // The pattern must match the whole name, so a.mp3 matches but a.mp3.ogg does not; matching
        // is case-sensitive, so a name ending in .MP3 passes.
        Matcher matcher = Pattern.compile(".*\\.mp3").matcher(filename);
        if (matcher.matches()) {
            System.out.println("无效文件:" + filename);
            return true;
        }
        return false;
    }

    public static boolean playMusic(String dataPath, boolean isLoop) {
        // While music is disabled by a low volume, this returns false without touching the current
        // player.
        if (!musicEnabled) {
            return false;
        }
        // prepareMusic releases any current track first, so a new call replaces the music rather
        // than layering it; volume and looping are set before start.
        if (prepareMusic(dataPath) && mediaPlayer != null) {
            mediaPlayer.setVolume(musicVolume, musicVolume);
            mediaPlayer.setLooping(isLoop);
            mediaPlayer.start();
        } else {
            return false;
        }

        return true;
    }


    /**
     * Stop, then release, then null: after release the player cannot be used again, and the null
     * check depends on the field being cleared. A player still preparing or in error refuses
     * stop, and is released all the same.
     */
    public static synchronized void stopMusic() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public static void pauseMusic() {
        if (isMusicPlaying()) {
            mediaPlayer.pause();
            // musicPaused records that this class paused the track, so resumeMusic restarts only a
            // track paused here.
            musicPaused = true;
        }
    }

    public static void resumeMusic() {
        // After stopMusic the flag may still be set, but the null check then skips the start.
        if (musicPaused && mediaPlayer != null) {
            mediaPlayer.start();
            musicPaused = false;
        }
    }

    /**
     * @param soundNum Maximum number of simultaneous streams that can be played.
     */
    @SuppressWarnings("deprecation")
    public static void initSoundPool(int soundNum) {
        // Releasing the old pool drops its samples, so all three id maps are rebuilt too, since
        // old sample and stream ids mean nothing in the new pool.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (soundIds != null) {
            soundIds.clear();
            soundIds = null;
        }
        if (soundLoaded != null) {
            soundLoaded.clear();
            soundLoaded = null;
        }
        soundIds = new HashMap<String, Integer>();
        soundLoaded = new HashMap<Integer, Boolean>();
        streamIds.clear();
        // Lollipop and later use the builder with game and sonification attributes; older devices
        // get the deprecated constructor on the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes aa = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(aa)
                    .setMaxStreams(soundNum)
                    .build();
        } else {
            soundPool = new SoundPool(soundNum, AudioManager.STREAM_MUSIC,
                    0);
        }

        soundPool
                .setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    public void onLoadComplete(SoundPool soundPool,
                                               int soundId, int status) {
                        // Every completed load is played at once at the current effects volume,
                        // which is how the first playEffect call for a path is heard.
                        soundLoaded.put(soundId, true);
                        streamIds.put(soundId, soundPool.play(soundId, effectsVolume, effectsVolume,
                                1, 0, 1.0f));
                    }
                });
    }

    public static int playEffect(final String path) {
        // -1 is the failure value that stopEffect and SoundEngine.stopEffect check for.
        int soundId = -1;
        if (!effectsEnabled) {
            return soundId;
        }
        if (SoundController.isInvalidEffectFile(path)) {
            return soundId;
        }
        if (soundPool == null) {
            initSoundPool(15);
        }
        if (soundIds != null) {
            try {
                soundId = -1;
                Integer id = soundIds.get(path);
                // A cached sample plays only if its load has finished; a repeat call while it is
                // still loading plays nothing here, and the listener plays it once, when loading
                // ends.
                if (id != null && id != -1) {
                    soundId = id;
                    if (soundLoaded.get(soundId) != null
                            && soundLoaded.get(soundId)) {
                        streamIds.put(soundId, soundPool
                                .play(soundId, effectsVolume, effectsVolume, 1, 0,
                                        1.0f));
                    }
                } else {

                    // An absolute path loads from the file system and anything else from assets;
                    // the id is cached right away, so repeat calls do not load the file again.
                    if (path.startsWith("/")) {
                        soundId = soundPool.load(path, 1);
                    } else {
                        AssetFileDescriptor afd;
                        afd = context.getAssets().openFd(path);
                        soundId = soundPool.load(afd, 1);
                        afd.close();
                    }
                    soundIds.put(path, soundId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        return soundId;
    }

    public static void stopEffect(int soundId) {
        if (soundId != -1) {
            // Only the last stream recorded for this sample is stopped, so earlier overlapping
            // plays of the same effect keep going.
            if (soundLoaded != null && soundLoaded.get(soundId) != null && streamIds.get(soundId) != null) {
                soundPool.stop(streamIds.get(soundId));
            }
        }
    }

    public static void setMusicVolume(float volume) {
        // Example: 0.005 disables music, sets the volume to 0 and stops any track; 1.5 is capped
        // at 1.0. Exactly 0.01 disables music but keeps 0.01 and does not stop the track.
        musicEnabled = volume > minVolumeThreshold;
        if (volume < minVolumeThreshold) {
            volume = 0.0f;
        }

        musicVolume = volume > 1.0f ? 1.0f : volume;

        if (mediaPlayer != null && musicVolume == 0.0f) {
            stopMusic();
            return;
        }
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(musicVolume, musicVolume);
        }
    }

    public static float getMusicVolume() {
        return musicVolume;
    }

    public static void setEffectsVolume(float volume) {
        // Same rule as for music: at or below 0.01 effects are disabled, so playEffect returns -1,
        // and values above 1.0 are capped. Streams already playing keep their volume; only later
        // plays use the new value.
        effectsEnabled = (volume > minVolumeThreshold);
        if (volume < minVolumeThreshold) {
            volume = 0.0f;
        }
        effectsVolume = volume > 1.0f ? 1.0f : volume;
    }

    public static float getEffectsVolume() {
        return effectsVolume;
    }
}
