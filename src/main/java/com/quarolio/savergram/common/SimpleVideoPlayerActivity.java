/*
 * Plays one saved video file, whose path the launching intent carries, in a VideoView with the
 * framework's pause and seek controls.
 */
package com.quarolio.savergram.common;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.quarolio.savergram.R;

/**
 * Plays the saved video named by the "videoPath" extra, with the framework's playback controls.
 */
public class SimpleVideoPlayerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("videoPath"));
        // Playback begins as soon as the activity is created, with no tap needed.
        videoView.start();
    }
}
