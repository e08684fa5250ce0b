package com.brinevik.mbank.app.android.activity;

import android.view.View;
import android.widget.VideoView;

import com.brinevik.android.activity.YTBaseActivity;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.widget.TopBarManage;

/**
 * Plays a feed post's video under a title bar. Extras: "url" (the server's resource path of the
 * video, or an absolute URL) and "title" (the post's text). Uses the platform's VideoView with
 * its playback controls.
 */
public class VideoActivity extends YTBaseActivity {

    private View viewTopBar;
    private VideoView videoView;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_video;
    }

    @Override
    protected void initGui() {
        viewTopBar = findViewById(R.id.topBar);
        videoView = (VideoView) findViewById(R.id.video_view);
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        TopBarManage topBarManage = new TopBarManage(activity, viewTopBar);
        resetTopBar(viewTopBar);
        topBarManage.initTopBarTitle(title == null ? "" : title);
        // The left button only closes the screen; playback is stopped in onDestroy.
        topBarManage.setLeftButton("", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without a url, play() shows a toast and closes the screen.
        VideoPlayback.play(activity, videoView, url);
    }

    @Override
    protected void initAction() {
        VideoPlayback.toastOnError(activity, videoView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // No position is saved and onResume is not overridden, so this screen does not restart the
        // video on return.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player before the base class is destroyed.
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
