// Stand-in for ShareSDK's OnekeyShare panel (MobTech, not on Maven Central). No share service is
// rebuilt: show() lists the known platforms (WeChat only), and the one picked gets the collected
// parameters (after the customize callback). A platform whose app is not on the device (see
// cn.sharesdk.framework.Platform#isClientValid) reports an error; else the share completes.
// The callback is called on the main thread.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class OnekeyShare {

    /** Action code of a share, as reported to the PlatformActionListener. */
    public static final int ACTION_SHARE = 9;

    private static final String[] PLATFORMS = {Wechat.NAME};
    private static final String[] PLATFORM_LABELS = {"微信"};

    private final Platform.ShareParams params = new Platform.ShareParams();
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;
    private boolean ssoDisabled;

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setUrl(String url) {
        params.setUrl(url);
    }

    public void setImageUrl(String imageUrl) {
        params.setImageUrl(imageUrl);
    }

    public void setImagePath(String imagePath) {
        params.setImagePath(imagePath);
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    /** Shows the platform list; a pick shares to that platform. */
    public void show(Context context) {
        new AlertDialog.Builder(context)
                .setItems(PLATFORM_LABELS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(PLATFORMS[which]);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** Shares the collected parameters to the named platform. */
    public void share(String platformName) {
        final Platform platform = ShareSDK.getPlatform(platformName);
        if (platform == null) {
            return;
        }
        platform.SSOSetting(!ssoDisabled);
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, params);
        }
        final PlatformActionListener l = callback;
        final boolean installed = platform.isClientValid();
        // Unlike ShareSDK, nothing is sent. The result depends only on whether an account was set
        // on the platform, and a completed share always reports an empty map.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l == null) {
                    return;
                }
                if (installed) {
                    l.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
                } else {
                    l.onError(platform, ACTION_SHARE, new IllegalStateException(platform.getName() + " client not available"));
                }
            }
        });
    }
}
