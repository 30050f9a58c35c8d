/*
 * Plays a video in a VideoView laid over the GL surface view, with an optional skip button that a
 * tap reveals. play removes any earlier view, adds a new VideoView to AppActivity's root layout,
 * starts it and hides the GL view. Completion or skipping shows the GL view again and removes the
 * video view, leaving videoView null, which is what isReleased reports. The skip button is created
 * once and is added or removed together with each video view when skipping is on. It is hidden by
 * shrinking its layout to zero size, and a fade-out animation hides it again after each tap.
 */
package com.utils.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import kr.co.obmevio.how.and.AppActivity;
import kr.co.obmevio.how.and.R;

import com.utils.tools.DeviceInfo;
import com.utils.tools.Logger;

public class MoviePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnClickListener
        , View.OnTouchListener, Animation.AnimationListener {
    private VideoView videoView = null;
    private ImageButton skipButton = null;
    private Context context = null;
    private boolean skipEnabled = false;

    private Animation fadeOutAnimation = null;

    private RelativeLayout.LayoutParams videoLayoutParams = null;
    private RelativeLayout.LayoutParams skipLayoutParams = null;

    private boolean skipVisible = false;

    public MoviePlayer(Context inputContext) {
        super();

        this.context = inputContext;
        // The video area takes the device view size and is centred in the parent.
        videoLayoutParams = new RelativeLayout.LayoutParams(DeviceInfo.getViewWidth(), DeviceInfo.getViewHeight());
        videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        skipLayoutParams = new RelativeLayout.LayoutParams(
                0, 0);
        skipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        skipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        skipLayoutParams.rightMargin = DeviceInfo.getViewWidth() / 14;
        skipLayoutParams.bottomMargin = 15;

        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.skip_fadeout_anim);
        // Fill-after holds the faded end state, and onAnimationEnd then also shrinks the button to
        // zero and disables it.
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setAnimationListener(this);

        skipButton = new ImageButton(context);
        skipButton.setImageResource(R.drawable.skip);
        skipButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        skipButton.setBackgroundDrawable(inputContext.getResources().getDrawable(R.drawable.movie_skip_btn_shape));
        skipButton.setOnClickListener(this);
    }

    /* Touch the screen to show or hide the skip button. */
    public boolean onTouch(View v, MotionEvent event) {
        boolean ret = false;
        int action = event.getAction();
        int maskedAction = event.getActionMasked();
        // Both the raw action and the masked action are checked, so the first finger or any extra
        // finger toggles the button; the touch is consumed only when skipping is enabled.
        if (skipEnabled && (action == MotionEvent.ACTION_DOWN
                || maskedAction == MotionEvent.ACTION_DOWN
                || maskedAction == MotionEvent.ACTION_POINTER_DOWN)) {
            // skipVisible is set by onAnimationStart and cleared by onAnimationEnd, so a second
            // tap during the fade hides the button at once.
            if (skipVisible) {
                skipButton.clearAnimation();
                setSkipButtonVisible(false);
            } else {
                setSkipButtonVisible(true);
                skipButton.startAnimation(fadeOutAnimation);
            }
            ret = true;
        }
        return ret;
    }

    /* Click "Skip" button to skip movie playing. */
    public void onClick(View view) {
        // Stopping goes through stopVideo, which also restores the GL view and removes both the
        // video view and the button.
        skipButton.clearAnimation();
        setSkipButtonVisible(false);
        stopVideo();
    }

    public void onAnimationStart(Animation animation) {
        skipVisible = true;
    }

    public void onAnimationEnd(Animation animation) {
        skipVisible = false;
        setSkipButtonVisible(false);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void play(String filePath, boolean skipEnabledInput) {
        // The earlier video is torn down using the old skipEnabled value, because that value
        // decides whether the button was added and so must be removed; the new value is stored
        // only after that.
        releaseVideo();
        skipEnabled = skipEnabledInput;

        createVideoView();
        videoView.setVideoPath(filePath);
        videoView.requestFocus();
        videoView.start();

        // The GL surface view stays hidden while the video plays; onCompletion or stopVideo makes
        // it visible again.
        AppActivity.instance.glSurfaceView.setVisibility(View.INVISIBLE);
    }

    private void releaseVideo() {
        if (videoView != null) {
            // The button is in the layout only if it was added while skipping was enabled, so its
            // removal follows the same flag.
            if (skipEnabled) {
                AppActivity.instance.getRootLayout().removeView(skipButton);
            }
            videoView.stopPlayback();
            AppActivity.instance.getRootLayout().removeView(videoView);
            videoView = null;
            System.gc();
        }
    }

    private void createVideoView() {
        videoView = new VideoView(context);
        AppActivity.instance.getRootLayout().addView(videoView, videoLayoutParams);
        videoView.setOnTouchListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        if (skipEnabled) {
            AppActivity.instance.getRootLayout().addView(skipButton, skipLayoutParams);
        }
    }

    /**
     * Visibility is handled through layout size (0x0 or wrap content) plus the enabled state, not
     * through View visibility; it edits the params the button received from addView.
     */
    private void setSkipButtonVisible(boolean isVisible) {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) skipButton.getLayoutParams();
        if (isVisible) {
            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams.width = 0;
            layoutParams.height = 0;
        }
        skipButton.setLayoutParams(layoutParams);
        skipButton.setEnabled(isVisible);
    }

    /**
     * Runs when the video ends on its own; clearing videoView here is what lets isReleased return
     * true.
     */
    public void onCompletion(MediaPlayer mp) {
        AppActivity.instance.glSurfaceView.setVisibility(View.VISIBLE);
        releaseVideo();
    }

    /* Video playback failed and an error is reported. */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Logger.logError("MoviePlayer", "MEDIA_ERROR_SERVER_DIED");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Logger.logError("MoviePlayer", "MEDIA_ERROR_UNKNOWN");
                break;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Logger.logError("MoviePlayer", "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                break;
            default:
                break;
        }
        // Returning false leaves the error to VideoView's own handling instead of consuming it
        // here.
        return false;
    }

    public boolean isReleased() {
        return videoView == null;
    }

    public void pauseVideo() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    public void resumeVideo() {
        if (videoView != null) {
            videoView.start();
        }
    }

    /**
     * Does nothing when no video view exists; otherwise it stops playback, shows the GL view and
     * releases the video, as completion does.
     */
    public void stopVideo() {
        if (videoView != null) {
            videoView.stopPlayback();
            AppActivity.instance.glSurfaceView.setVisibility(View.VISIBLE);
            releaseVideo();
        }
    }

    /**
     * After the context is cleared the player should not play again, because createVideoView
     * builds its views from this context.
     */
    public void destroy() {
        releaseVideo();
        context = null;
    }
}
