/*
 * Records microphone audio into a 3GP file in the app's files folder, toggled by a single button.
 * The recorder field is the only state: it is non-null while recording and null otherwise, and
 * both a button press and onPause branch on it. startRecording sets it and stopRecording clears
 * it, while recording keeps the last file for the saved message.
 */
package com.mivelix.user.gbd;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;

/**
 * Records from the microphone into the files folder: one press starts, the next stops and says
 * where the recording was saved.
 */
public class RecorderActivity extends MyAppCompatActivity {
    /**
     * Request code sent with the RECORD_AUDIO permission request.
     */
    static final int RC_PERMISSION_RECORD_AUDIO = 1;
    private MediaRecorder recorder;
    private File recording;
    private Button button;
    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder);
        button = findViewById(R.id.recorder_button);
        text = findViewById(R.id.recorder_text);
        text.setTextColor(Globals.GlobalTextColor);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (recorder != null) {
                    stopRecording();
                } else if (ContextCompat.checkSelfPermission(RecorderActivity.this, Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {
                    startRecording();
                } else {
                    // Without permission the press only asks for it; recording starts on a later
                    // press once it is granted.
                    text.setText(getString(R.string.recorder_need_perm));
                    ActivityCompat.requestPermissions(RecorderActivity.this,
                            new String[]{Manifest.permission.RECORD_AUDIO}, RC_PERMISSION_RECORD_AUDIO);
                }
            }
        });
    }

    private void startRecording() {
        // The current time in milliseconds gives each recording its own name, so earlier files are
        // not overwritten.
        recording = new File(getFilesDir(), "recording_" + System.currentTimeMillis() + ".3gp");
        recorder = new MediaRecorder();
        // MediaRecorder needs the source, then the format, then the encoder and the output file,
        // set in this order before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(recording.getAbsolutePath());
        try {
            recorder.prepare();
        } catch (IOException e) {
            // A failed prepare releases and clears the recorder, so the next press starts afresh,
            // and the error message is shown instead.
            recorder.release();
            recorder = null;
            text.setText(e.getMessage());
            return;
        }
        recorder.start();
        button.setText(getString(R.string.recorder_stop));
        text.setText("");
    }

    private void stopRecording() {
        recorder.stop();
        recorder.release();
        recorder = null;
        button.setText(getString(R.string.recorder_start));
        text.setText(getString(R.string.recorder_saved, recording.getAbsolutePath()));
    }

    @Override
    protected void onPause() {
        // Leaving the screen ends the recording and keeps its file, so the microphone is not left
        // in use.
        if (recorder != null) {
            stopRecording();
        }
        super.onPause();
    }
}
