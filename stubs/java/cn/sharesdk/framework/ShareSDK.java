// Stand-in for MobTech ShareSDK (cn.sharesdk.framework.ShareSDK, not on Maven Central): hands out
// the platform objects by name; only WeChat is known here.
package cn.sharesdk.framework;

import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static final Map<String, Platform> PLATFORMS = new HashMap<>();

    private ShareSDK() {
    }

    /** The platform of that name (one instance per name), or null when it is not known. */
    public static synchronized Platform getPlatform(String name) {
        Platform p = PLATFORMS.get(name);
        if (p == null && Wechat.NAME.equals(name)) {
            p = new Wechat();
            PLATFORMS.put(name, p);
        }
        return p;
    }
}
