/*
 * Plays the video named by extra "videoUrl" in a VideoView. Listeners are attached first, and then
 * the URI is set, which starts loading. Playback begins from the prepared callback, the standard
 * MediaController gives play, pause and seek, and a playback error shows a toast. Leaving the
 * screen pauses the video, and destroying the screen stops it.
 */
package com.obvifen.ui.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.obvifen.R;
import com.obvifen.utils.ViewStyleUtils;

/**
 * Plays one tutorial video (extra "videoUrl", the tutorial's redirect URL) with the standard
 * media controls; it starts as soon as it is ready.
 */
public class TutorialsVideoActivity extends BaseActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorials_video);
        ImageView iv_left = (ImageView) findViewById(R.id.iv_left);
        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        findViewById(R.id.iv_right).setVisibility(View.GONE);
        tv_title_name.setText(R.string.tutorial);
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewStyleUtils.applyTitleStyle(findViewById(R.id.fg_title_layout), iv_left, tv_title_name);

        videoView = (VideoView) findViewById(R.id.vv_tutorials);
        // The controller bar appears over the video when it is touched and gives play, pause and
        // seek.
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The video starts here rather than after setVideoURI, because playback can only
                // begin once the player has finished preparing.
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(TutorialsVideoActivity.this, R.string.tutorials_video_error, Toast.LENGTH_SHORT).show();
                // Returning true marks the error as handled, so the VideoView shows no dialog of
                // its own and only this toast appears.
                return true;
            }
        });
        // The listeners above are attached before this call, which starts loading, so the prepared
        // and error events cannot be missed.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoUrl")));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The video is only paused, keeping its position; playback does not start again on its own
        // when the screen comes back.
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        // Stops playback and releases the player before the base class tears the screen down.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
