package com.brinevik.mbank.app.android.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import com.brinevik.mbank.app.R;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.utils.ToastTools;

/** Playback steps shared by the video screens (IjkFullscreenActivity, VideoActivity). */
final class VideoPlayback {

    private VideoPlayback() {
    }

    /**
     * Plays url (the server's resource path, or an absolute URL) in the view with the platform's
     * playback controls; without a url the screen says so and closes.
     */
    static void play(Activity activity, VideoView videoView, String url) {
        // A null or empty url gets a toast and finish(), so no controller or URI is ever set on
        // the view.
        if (TextUtils.isEmpty(url)) {
            ToastTools.showShort(activity, activity.getString(R.string.donut_video_no_url));
            activity.finish();
            return;
        }
        MediaController controller = new MediaController(activity);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        // Paths from the server are relative to the service base, like the feed's images.
        videoView.setVideoURI(Uri.parse(ServiceUrlManager.getServiceAbsUrl(url)));
        videoView.requestFocus();
        // VideoView keeps start() as its target state and begins playing once the media is
        // prepared.
        videoView.start();
    }

    /** A playback error is told in a toast (and taken as handled). */
    static void toastOnError(final Activity activity, VideoView videoView) {
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastTools.showShort(activity, activity.getString(R.string.donut_video_error));
                // Returning true keeps VideoView's own error dialog from showing and stops
                // MediaPlayer from reporting completion afterwards.
                return true;
            }
        });
    }
}
