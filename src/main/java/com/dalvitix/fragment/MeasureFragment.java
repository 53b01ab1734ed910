/*
 * Measures pulse with the rear camera. With the torch on and a fingertip over the lens, each
 * preview frame is reduced to an average red value. A beat is counted each time that value rises
 * above the running average of the last 20 frames and then falls back below it. After 15 seconds
 * of counting, the beats are scaled to a per-minute rate, which is shown and passed to
 * MeasureActivity. The camera, wake lock and beep player are static and shared by startMeasure and
 * release, which are paired through onResume and onPause.
 */
package com.dalvitix.fragment;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvitix.MeasureActivity;
import com.dalvitix.heartrate.ImageProcessing;
import com.dalvitix.support.EventListener;
import com.dalvitix.support.LogUtils;
import com.dalvitix.support.Utils;
import com.selrilin.ratemonitor.R;

import java.io.IOException;
import java.util.List;

public class MeasureFragment extends Fragment implements Camera.PreviewCallback, SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Static, so these outlive any one fragment instance; release() is the only place here that
     * nulls them, and onResume skips startMeasure while any instance still holds the camera.
     */
    public static MediaPlayer mPlayer;
    public static PowerManager.WakeLock wakeLock;
    public static Camera camera;

    private static final int MIN_RED = 80;          // darker frames: no lit fingertip on the lens
    private static final long MEASURE_TIME = 15000; // ms of measuring
    private static final long MIN_BEAT_GAP = 250;   // ms, at most 240 beats a minute
    private static final int MIN_BPM = 30;          // the seek bars start at 30

    private SurfaceView preview;
    private TextView txt_bpm, txt_status;
    private ProgressBar progress;
    private Button btn_start;
    private boolean measuring;

    /**
     * Ring buffer of the last 20 red averages: redIndex is the next slot to overwrite, and
     * redCount is how many slots are filled, capped at 20.
     */
    private final int[] reds = new int[20];
    private int redCount, redIndex, beats;
    /**
     * Remembers that the signal has risen above the average since the last beat, so each peak is
     * counted once, on its way down.
     */
    private boolean above;
    /**
     * -1 marks a value as unset: startTime until the buffer first fills, and lastBeat until the
     * first beat.
     */
    private long startTime, lastBeat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_measure, container, false);
        preview = (SurfaceView) view.findViewById(R.id.preview);
        txt_bpm = (TextView) view.findViewById(R.id.txt_bpm);
        txt_status = (TextView) view.findViewById(R.id.txt_status);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        btn_start = (Button) view.findViewById(R.id.btn_start);
        btn_start.setOnClickListener(this);
        preview.getHolder().addCallback(this);
        progress.setMax((int) MEASURE_TIME);
        // Only type "1" measures; with no arguments or any other type, the fragment just shows the
        // start button.
        measuring = getArguments() != null && "1".equals(getArguments().getString("type"));
        btn_start.setVisibility(measuring ? View.GONE : View.VISIBLE);
        return view;
    }

    /**
     * The host activity must implement EventListener or the cast throws ClassCastException; the
     * click is handed to the activity rather than starting a measurement here.
     */
    @Override
    public void onClick(View v) {
        ((EventListener) getActivity()).sendDataToActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips opening while a camera is still held, since the camera field is static.
        if (measuring && camera == null) {
            startMeasure();
        }
    }

    @Override
    public void onPause() {
        // Released before super.onPause so the camera is freed while paused; onResume reopens it
        // and counting starts from scratch.
        if (measuring) {
            release();
        }
        super.onPause();
    }

    private void startMeasure() {
        // Runs first, so every start discards the old buffer, beat count and timer.
        reset();
        try {
            camera = Camera.open();
            Camera.Parameters params = camera.getParameters();
            List<String> modes = params.getSupportedFlashModes();
            // The torch lights the fingertip from behind. Without torch support measuring still
            // runs, but every frame under MIN_RED resets it.
            if (modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(params);
            }
            try {
                // A failed preview display is only logged; the preview callback is still installed
                // below.
                camera.setPreviewDisplay(preview.getHolder());
            } catch (IOException e) {
                LogUtils.i("preview " + e.getMessage());
            }
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (RuntimeException e) { // no permission, no back camera (null), camera busy
            LogUtils.i("camera " + e);
            // Also frees a camera that opened before a later call failed, so a half-configured
            // camera is not left held.
            release();
            txt_status.setText(R.string.lbl_camera_error);
            Toast.makeText(getActivity(), R.string.lbl_camera_error, Toast.LENGTH_SHORT).show();
            return;
        }
        txt_status.setText(R.string.lbl_cover_lens);
        // Created only when absent, so a repeated startMeasure does not leak a second lock or
        // player.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "ratemonitor:measure");
            // Not reference counted, so the single release() call frees the lock regardless of how
            // many times it was acquired.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        }
        // The beep is loaded only when the ENABLE_SOUND preference is true; onPreviewFrame plays
        // it only when mPlayer is set.
        if (mPlayer == null && new Utils(getActivity()).getBoolean(Utils.ENABLE_SOUND)) {
            mPlayer = MediaPlayer.create(getActivity(), R.raw.beep);
        }
    }

    private void release() {
        if (camera != null) {
            // The callback is cleared before the preview stops so no frame is delivered for a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void reset() {
        redCount = 0;
        redIndex = 0;
        beats = 0;
        above = false;
        startTime = -1;
        lastBeat = -1;
        txt_bpm.setText("--");
        progress.setProgress(0);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames can still arrive after release or after the fragment is detached; these checks
        // drop them instead of touching a released camera or missing views.
        if (camera == null || !measuring || !isAdded() || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        int red = ImageProcessing.decodeYUV420SPtoRedAvg(data, size.width, size.height);
        long now = SystemClock.elapsedRealtime();
        // Below MIN_RED the lens counts as uncovered: all counters start over, so lifting the
        // finger mid-measurement restarts the full 15 seconds.
        if (red < MIN_RED) {
            reset();
            txt_status.setText(R.string.lbl_cover_lens);
            return;
        }
        // The first covered frame after a reset clears the cover-lens hint.
        if (redCount == 0) {
            txt_status.setText("");
        }
        // The current frame is not yet in the buffer, so it is compared against up to 20 earlier
        // frames.
        int sum = 0;
        for (int i = 0; i < redCount; i++) {
            sum += reds[i];
        }
        int avg = redCount == 0 ? red : sum / redCount;
        // For example, the first 20 covered frames only fill the buffer; on frame 21, settled
        // becomes true and the timer starts.
        boolean settled = redCount == reds.length; // beats count once the average has settled
        reds[redIndex] = red;
        // The modulo wraps the index: after slot 19, the next write goes to slot 0 and overwrites
        // the oldest value.
        redIndex = (redIndex + 1) % reds.length;
        redCount = Math.min(redCount + 1, reds.length);
        if (settled && startTime < 0) {
            startTime = now;
        }

        // A beat is a falling edge: red must first exceed the average and then drop below it; a
        // value equal to the average changes nothing.
        if (red > avg) {
            above = true;
        } else if (red < avg && above) {
            above = false;
            // A falling edge within MIN_BEAT_GAP of the last counted beat is not counted, but it
            // still clears above.
            if (settled && (lastBeat < 0 || now - lastBeat >= MIN_BEAT_GAP)) {
                lastBeat = now;
                beats++;
                // The live display shows the running beat count, not a rate.
                txt_bpm.setText(String.valueOf(beats));
                if (mPlayer != null) {
                    // seekTo(0) restarts the beep from the beginning even if the previous one is
                    // still playing.
                    mPlayer.seekTo(0);
                    mPlayer.start();
                }
            }
        }

        // No progress or result is shown until the buffer has settled.
        if (startTime < 0) {
            return;
        }
        long elapsed = now - startTime;
        progress.setProgress((int) Math.min(elapsed, MEASURE_TIME));
        if (elapsed < MEASURE_TIME) {
            return;
        }
        // For example, 18 beats over 15000 ms gives round(18 * 60000 / 15000) = 72. Elapsed time
        // can pass 15000 by up to one frame interval, and dividing by the real elapsed time
        // accounts for that.
        int bpm = Math.round(beats * 60000f / elapsed);
        LogUtils.i("measured " + beats + " beats, bpm " + bpm);
        // A low result, such as 7 beats giving 28, is discarded, and counting starts over while
        // the finger stays on the lens.
        if (bpm < MIN_BPM) {
            reset();
            return;
        }
        // Releasing first turns off the camera and torch before MeasureActivity opens; setting
        // measuring to false stops later frames and stops onResume from restarting.
        release();
        measuring = false;
        btn_start.setVisibility(View.VISIBLE);
        txt_status.setText(R.string.lbl_measure_hint);
        txt_bpm.setText(String.valueOf(bpm));
        // The rate is passed as a string extra named value.
        startActivity(new Intent(getActivity(), MeasureActivity.class).putExtra("value", String.valueOf(bpm)));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface can be recreated while a camera is open; pointing the preview at the new
        // holder keeps the preview showing.
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                LogUtils.i("preview " + e.getMessage());
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
