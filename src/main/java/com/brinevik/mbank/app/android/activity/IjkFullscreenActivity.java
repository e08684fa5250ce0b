package com.brinevik.mbank.app.android.activity;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import com.brinevik.android.activity.YTBaseActivity;
import com.brinevik.mbank.app.R;

/**
 * Full-screen landscape video player (lessons, feed videos, the H5 "goto video" call).
 * Extras: "url" (the server's resource path, or an absolute URL) and "title" (optional).
 * Plays with the platform's VideoView; a tap shows the playback controls, the back key closes.
 */
public class IjkFullscreenActivity extends YTBaseActivity {

    private VideoView videoView;
    private TextView tvTitle;
    /**
     * Playback position in ms to restore on resume; 0 means there is nothing to restore.
     */
    private int position;

    @Override
    protected int getContentLayout() {
        // Orientation and window flags are set before the layout is returned. The screen stays on
        // and full-screen for the whole playback.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.activity_ijk_fullscreen;
    }

    @Override
    protected void initGui() {
        videoView = (VideoView) findViewById(R.id.video_view);
        tvTitle = (TextView) findViewById(R.id.tv_video_title);
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        tvTitle.setText(title == null ? "" : title);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        VideoPlayback.play(activity, videoView, url);
    }

    @Override
    protected void initAction() {
        VideoPlayback.toastOnError(activity, videoView);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // played to the end: a return to the screen starts from the beginning
                position = 0;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a playing video saves its position; onResume seeks back there and starts again.
        if (videoView != null && videoView.isPlaying()) {
            position = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch position is 0, so play() alone starts the video. Seeking happens only
        // after a pause.
        if (videoView != null && position > 0) {
            videoView.seekTo(position);
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the player before the base class is torn down.
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
