// Stand-in for MobTech ShareSDK's WeChat platform (not on Maven Central); see
// cn.sharesdk.framework.Platform for how it answers.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    @Override
    public String getName() {
        return NAME;
    }
}
