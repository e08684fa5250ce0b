/*
 * Source of pushed offline package updates: register a listener, then start or stop delivery.
 */
package com.brinevik.mobile.h5core.offline.push;

public interface IPushService {

    void registerPushListener(IPackagePushListener listener);

    void start();

    void stop();

}
