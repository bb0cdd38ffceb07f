/*
 * Plays the recording path from the ImagePagerActivity.VIDEO_URL extra in the platform VideoView.
 * It starts right away and finishes the activity when the MediaPlayer reports completion;
 * onDestroy stops playback.
 */
package com.melrinor.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.VideoView;

import com.melrinor.R;
import com.zhy.autolayout.AutoLayoutActivity;

/**
 * Plays a LogicWiFi recording, the file in the ImagePagerActivity.VIDEO_URL extra, and closes
 * when it ends.
 */
public class ImagePagerVideo extends AutoLayoutActivity {
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        videoView = (VideoView) findViewById(R.id.video);
        // Completion closes the screen, returning to the pager.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setVideoPath(getIntent().getStringExtra(ImagePagerActivity.VIDEO_URL));
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        // stopPlayback releases the MediaPlayer behind the view, so leaving mid-video frees it.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
