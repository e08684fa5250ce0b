// Stand-in for ShareSDK's OnekeyShare ShareContentCustomizeCallback (MobTech, not on Maven
// Central): lets the caller change the share parameters for one platform before it shares.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
