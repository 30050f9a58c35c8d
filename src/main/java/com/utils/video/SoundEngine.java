/*
 * Static entry point, with a native init, that passes background music and effect calls on to
 * SoundController and sends music rewind to a shared MusicPlayer. initSound must run before the
 * other methods, because it gives SoundController its context and builds the effect pool. Volume
 * setters and getters pass straight through, so SoundController's thresholds and caps apply
 * unchanged.
 */
package com.utils.video;

import kr.co.obmevio.how.and.AppActivity;

public class SoundEngine {

    private static MusicPlayer musicPlayer = new MusicPlayer();

    private static PlaceholderPlayer placeholder;

    private static float defaultVolume = -1;

    private static float defaultEffectsVolume = -1;

    private static native void initJNI();

    public static void initSound() {
        SoundController.init(AppActivity.instance);
        initJNI();
    }

    public static void playBackgroundMusic(String filePath, boolean isLoop) {
        SoundController.playMusic(filePath, isLoop);
    }

    public static void stopBackgroundMusic() {
        SoundController.stopMusic();
    }

    public static void pauseBackgroundMusic() {
        SoundController.pauseMusic();
    }

    public static void resumeBackgroundMusic() {
        SoundController.resumeMusic();
    }

    public static void rewindBackgroundMusic() {
        // Restarts, from position 0, the track that SoundController holds at that moment; with no
        // track loaded it does nothing.
        musicPlayer.restart();
    }

    public static boolean isBackgroundMusicPlaying() {
        return SoundController.isMusicPlaying();
    }

    @SuppressWarnings("UnusedDeclaration")
    public static float getBackgroundMusicVolume() {
        return SoundController.getMusicVolume();
    }

    public static void setBackgroundMusicVolume(float volume) {
        SoundController.setMusicVolume(volume);
    }

    public static int playEffect(final String path, boolean isLoop) {
        // Returns the sample id to pass to stopEffect, or -1 when effects are disabled, the file
        // is an .mp3, or loading fails.
        return SoundController.playEffect(path);
    }

    public static void pauseEffect(int soundId) {

    }

    public static void resumeEffect(int soundId) {

    }

    public static void stopEffect(int soundId) {
        // -1 is filtered here as well as in SoundController.
        if (soundId != -1)
            SoundController.stopEffect(soundId);
    }

    @SuppressWarnings("UnusedDeclaration")
    public static void stopEffect(String filePath) {

    }

    @SuppressWarnings("UnusedDeclaration")
    public static float getEffectsVolume() {
        return SoundController.getEffectsVolume();
    }

    public static void setEffectsVolume(float volume) {
        SoundController.setEffectsVolume(volume);
    }

    public static void preloadEffect(final String path) {

    }

    @SuppressWarnings("UnusedDeclaration")
    public static void unloadEffect(String filePath) {

    }

    public static void pauseAllEffects() {
        // This stops effects rather than pausing them, since SoundController keeps no paused state
        // for effects.
        SoundController.stopAllEffects();
    }

    public static void resumeAllEffects() {

    }

    public static void stopAllEffects() {
        SoundController.stopAllEffects();
    }

    @SuppressWarnings("UnusedDeclaration")
    public static void unloadAllEffect() {

    }

    public static void preloadBackgroundMusic(String filePath) {

    }

    public static void stopAllSounds() {
        // Music is paused, not stopped, so resumeMusic can continue it; effects are stopped.
        SoundController.pauseMusic();
        SoundController.stopAllEffects();
    }

    public static void resumeMusic() {
        SoundController.resumeMusic();
    }

    public static void releaseAll() {

    }
}
