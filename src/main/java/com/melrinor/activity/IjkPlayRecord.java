/*
 * Full-screen IJK player for the recording path in the ImagePagerActivity.VIDEO_URL extra.
 * Playback starts as soon as the view is set up, and the activity finishes itself on completion.
 * onDestroy stops and releases the player before the activity is torn down.
 */
package com.melrinor.activity;

import android.os.Bundle;

import com.melrinor.R;
import com.zhy.autolayout.AutoLayoutActivity;

import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Plays an RTSP board recording, the file in the ImagePagerActivity.VIDEO_URL extra, and closes
 * when it ends.
 */
public class IjkPlayRecord extends AutoLayoutActivity {
    private IjkVideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_record);
        videoView = (IjkVideoView) findViewById(R.id.ijk_video);
        // On completion the screen closes, so the user is back at the pager without pressing back.
        videoView.setOnCompletionListener(new IjkVideoView.IVideoView.OnCompletionListener() {
            @Override
            public void onCompletion(IjkVideoView view) {
                finish();
            }
        });
        videoView.setVideoPath(getIntent().getStringExtra(ImagePagerActivity.VIDEO_URL));
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped first, then the player released, both before super.onDestroy.
        videoView.stopPlayback();
        videoView.release(true);
        super.onDestroy();
    }
}
