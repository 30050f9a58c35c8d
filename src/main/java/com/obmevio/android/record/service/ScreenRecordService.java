package com.obmevio.android.record.service;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;

import java.io.File;

/**
 * Records the screen and the microphone to a video file from the capture consent it is started
 * with, until it is stopped. EXTRA_VIDEO_FORMAT is the MediaRecorder output format.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecordService extends Service {
    private MediaProjection projection;
    private VirtualDisplay display;
    private MediaRecorder recorder;
    private File file;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Ignores a restart without an intent and a second start during a recording, so only one
        // recording runs at a time.
        if (intent == null || recorder != null) {
            return START_NOT_STICKY;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The encoder needs even sizes.
        int width = metrics.widthPixels / 2 * 2;
        // For example, 1081 px becomes 1080, while even sizes stay as they are.
        int height = metrics.heightPixels / 2 * 2;
        // MPEG_4 is used when the extra is missing.
        int format = intent.getIntExtra("EXTRA_VIDEO_FORMAT", MediaRecorder.OutputFormat.MPEG_4);
        File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // Falls back to internal files when external storage is unavailable. Only THREE_GPP gets
        // .3gp; any other format is named .mp4.
        file = new File(dir != null ? dir : getFilesDir(), "record_" + System.currentTimeMillis()
                + (format == MediaRecorder.OutputFormat.THREE_GPP ? ".3gp" : ".mp4"));
        try {
            // MediaRecorder needs this order: sources, then output format, then file, size and
            // encoders, then prepare.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(format);
            recorder.setOutputFile(file.getPath());
            recorder.setVideoSize(width, height);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // 5 * 1024 * 1024 = 5,242,880 bits per second.
            recorder.setVideoEncodingBitRate(5 * 1024 * 1024);
            recorder.setVideoFrameRate(30);
            recorder.prepare();
            // The consent's extras were copied into this intent; the result was RESULT_OK.
            projection = ((MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                    .getMediaProjection(Activity.RESULT_OK, intent);
            // When the system ends the capture (the user stops it there), the recording ends too.
            projection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    // stopSelf leads to onDestroy, which finishes and saves the recording.
                    stopSelf();
                }
            }, null);
            // getSurface is valid only after prepare, so the virtual display has to come after it.
            display = projection.createVirtualDisplay(WGSDK.TAG, width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            // Started last, once the display feeds the recorder's surface.
            recorder.start();
        } catch (Exception e) {
            Log.e(WGSDK.TAG, "screen recording failed", e);
            // release nulls the recorder, so the onDestroy that follows stopSelf skips stop and
            // the toast.
            release();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (recorder != null) {
            // Stopped before release so the file is finished before it is scanned and announced.
            try {
                recorder.stop();
                // Scanning makes the file visible to media apps.
                MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, null, null);
                Toast.makeText(this, getString(R.string.wg_home_record_saved, file.getPath()), Toast.LENGTH_LONG).show();
            } catch (RuntimeException e) {
                // nothing was recorded
                file.delete();
            }
        }
        release();
        super.onDestroy();
    }

    private void release() {
        // The display draws into the recorder's surface, so it is released before the recorder.
        if (display != null) {
            display.release();
        }
        if (projection != null) {
            projection.stop();
        }
        if (recorder != null) {
            recorder.release();
        }
        // Nulling the fields lets release run twice, once from the catch and again from onDestroy.
        display = null;
        projection = null;
        recorder = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }
}
