package com.brinevik.mbank.app.android.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.brinevik.android.activity.YTBaseActivity;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.widget.TopBarManage;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.utils.ToastTools;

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
        topBarManage.setLeftButton("", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (TextUtils.isEmpty(url)) {
            ToastTools.showShort(activity, getString(R.string.donut_video_no_url));
            finish();
            return;
        }
        MediaController controller = new MediaController(activity);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoURI(Uri.parse(ServiceUrlManager.getServiceAbsUrl(url)));
        videoView.requestFocus();
        videoView.start();
    }

    @Override
    protected void initAction() {
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastTools.showShort(activity, getString(R.string.donut_video_error));
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
