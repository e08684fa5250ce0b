// Stand-in for MobTech ShareSDK's PlatformActionListener (not on Maven Central): the result of an
// authorisation, user-info or share action; called on a worker thread.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
