/*
 * Plays one media file with a single pause and resume button. onCreate picks the player from the
 * "isAudio" extra. Audio goes to a MediaPlayer that is prepared synchronously while the VideoView
 * is hidden, and video goes to the VideoView, which reports load errors through its error
 * listener. Both start right away. playPause asks whichever player is in use whether it is playing
 * and flips it, keeping the button label in step, and both completion listeners reset the label to
 * "Play".
 */
package com.galretro.wear_file_explorer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;

/**
 * Plays the file in the "filePath" extra: audio ("isAudio" true) with a MediaPlayer, video in a
 * VideoView. Both start at once, and one button pauses and resumes them.
 */
public class FileOpenAudioVideo extends Activity {
    private MediaPlayer mediaPlayer;
    private VideoView videoView;
    private Button btnPlayPause;
    private boolean isAudio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_open_audio_video);
        videoView = findViewById(R.id.videoView);
        btnPlayPause = findViewById(R.id.btnPlayPause);

        // Without extras nothing is loaded, and isAudio keeps its default false.
        if (getIntent().getExtras() == null) {
            return;
        }
        String path = getIntent().getExtras().getString("filePath");
        isAudio = getIntent().getExtras().getBoolean("isAudio");
        setTitle(new File(path).getName());

        if (isAudio) {
            videoView.setVisibility(View.GONE);
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(path);
                // prepare() blocks until the data source is ready, so calling start() right after
                // it is valid. A failure in setDataSource or prepare lands in the catch and closes
                // the screen.
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(mp -> btnPlayPause.setText("Play"));
                mediaPlayer.start();
            } catch (IOException | RuntimeException e) {
                ToastCustom.failure_message(this, "Error loading the audio.");
                finish();
            }
        } else {
            videoView.setOnErrorListener((mp, what, extra) -> {
                ToastCustom.failure_message(this, "Error loading the video.");
                finish();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and the screen closes instead.
                return true;
            });
            videoView.setOnCompletionListener(mp -> btnPlayPause.setText("Play"));
            videoView.setVideoPath(path);
            videoView.start();
        }
    }

    public void playPause(View v) {
        boolean playing = isAudio ? mediaPlayer.isPlaying() : videoView.isPlaying();
        if (playing) {
            if (isAudio) mediaPlayer.pause(); else videoView.pause();
            btnPlayPause.setText("Play");
        } else {
            if (isAudio) mediaPlayer.start(); else videoView.start();
            btnPlayPause.setText("Pause");
        }
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // stopPlayback runs for audio too, where the hidden view was never given a path.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
