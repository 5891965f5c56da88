/*
 * Drives one MediaRecorder through a start/stop cycle from a single toggle button; mRecorder is
 * non-null exactly while recording. A main-thread Handler polls the recorder's level and feeds the
 * ring view until the recorder is released. Failed starts, failed stops and onPause all go through
 * discardRecording, which releases the recorder, stops polling and deletes the partial output. A
 * path is returned only after a successful stop.
 */
package com.syvoria.metlifeinfinitycore;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;
import com.syvoria.metlifeinfinitycore.common.interfaces.IFileHandler;
import com.syvoria.metlifeinfinitycore.control.RecordAudioCirclesView;

import org.apache.http.message.BasicNameValuePair;

import java.io.File;

/**
 * Records an audio note. The record button starts the recording and, pressed again, stops it and
 * returns RESULT_OK with the file's path in the "FilePath" extra. While recording, rings grow
 * with the microphone level. Back cancels.
 */
public class CaptureAudioActivity extends ActivityBase {

    /**
     * Interval between level polls; each poll adds one ring.
     */
    private static final int AMPLITUDE_POLL_MILLIS = 300;
    /**
     * getMaxAmplitude reports 16-bit levels up to 32767, so dividing by this keeps the ratio just
     * under 1.
     */
    private static final int MAX_AMPLITUDE = 32768;

    /**
     * Injected; gives each new recording its output path.
     */
    @Inject IFileHandler mFileHandler;

    private ImageView mRecordButton;
    private TextView mRecordText;
    private RecordAudioCirclesView mCirclesView;

    private MediaRecorder mRecorder;
    private String mFilePath;
    /**
     * Created during construction on the main thread, so the poller runs on the UI thread and may
     * touch the views.
     */
    private final Handler mHandler = new Handler();

    /**
     * While recording, adds a ring whose width (1..4) follows the loudest level since the last
     * poll.
     */
    private final Runnable mAmplitudePoller = new Runnable() {
        @Override
        public void run() {
            if (mRecorder != null) {
                int amplitude = mRecorder.getMaxAmplitude();
                // Integer maths: 0 gives 1, 16384 gives 3 and 32767 gives 4. getMaxAmplitude
                // resets on each call, so each ring reflects only the last interval.
                mCirclesView.addCircle(1 + amplitude * 4 / MAX_AMPLITUDE);
                // Reschedules itself until releaseRecorder removes it or mRecorder becomes null.
                mHandler.postDelayed(this, AMPLITUDE_POLL_MILLIS);
            }
        }
    };

    public static Intent createOpeningIntent(Context context) {
        return new Intent(context, CaptureAudioActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_audio);

        mRecordButton = (ImageView) findViewById(R.id.record_btn);
        mRecordText = (TextView) findViewById(R.id.record_text);
        mCirclesView = (RecordAudioCirclesView) findViewById(R.id.circles_view);

        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whether a recorder exists is the recording state.
                if (mRecorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });

        // Starts in the idle look, with the start icon and label.
        showRecordingState(false);
    }

    private void showRecordingState(boolean recording) {
        mRecordButton.setImageResource(recording ? R.drawable.ic_stop_recording : R.drawable.ic_start_recording);
        mRecordText.setText(recording ? R.string.record_stop : R.string.record_start);
    }

    private void startRecording() {
        // A fresh path on each attempt, so a retry never reuses a file that a failed start
        // deleted.
        mFilePath = mFileHandler.createAudioFilePath(this).getAbsolutePath();

        mRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder, output, prepare, start. Any
            // other order throws IllegalStateException, which the catch below handles.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mFilePath);
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception ex) {
            AutoTagLogger.e("Could not start recording", ex);
            discardRecording();
            ToastNotification.showNotification(R.string.record_audio_warning);
            return;
        }

        showRecordingState(true);
        // The first poll comes one interval after the recorder has started.
        mHandler.postDelayed(mAmplitudePoller, AMPLITUDE_POLL_MILLIS);
    }

    private void stopRecording() {
        try {
            mRecorder.stop();
        } catch (Exception ex) {
            // stopped right after starting: nothing was recorded
            AutoTagLogger.e("Could not stop recording", ex);
            discardRecording();
            showRecordingState(false);
            ToastNotification.showNotification(R.string.record_audio_warning);
            return;
        }
        // Released only after a successful stop, which finalises the MPEG-4 file so the returned
        // path can be played.
        releaseRecorder();

        returnToCallingActivity(RESULT_OK, new BasicNameValuePair("FilePath", mFilePath));
    }

    private void releaseRecorder() {
        // Removing the callback first leaves no pending poll queued against a released recorder.
        mHandler.removeCallbacks(mAmplitudePoller);
        if (mRecorder != null) {
            mRecorder.release();
            // Null marks the idle state for both the button handler and the poller.
            mRecorder = null;
        }
    }

    /**
     * Drops an unfinished recording and its file, so it does not show up among the audio notes.
     */
    private void discardRecording() {
        releaseRecorder();
        // mFilePath is always set here, since every caller only runs after startRecording has
        // assigned it.
        new File(mFilePath).delete();
    }

    /**
     * Leaving the screen ends an unfinished recording; it is not returned.
     */
    @Override
    protected void onPause() {
        // Acts only while recording; a finished recording has already been returned.
        if (mRecorder != null) {
            discardRecording();
            showRecordingState(false);
        }
        super.onPause();
    }
}
