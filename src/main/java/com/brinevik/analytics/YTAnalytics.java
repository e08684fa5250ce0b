/*
 * Static entry point that hands out the shared click-stream and crash tracker singletons.
 */
package com.brinevik.analytics;

import com.brinevik.analytics.click.ClickTracker;
import com.brinevik.analytics.crash.CrashTracker;

public class YTAnalytics {
    public YTAnalytics() {
    }

    /**点击流**/
    public static ClickTracker clickTracker() {
        return ClickTracker.getInstance();
    }
    /**崩溃包**/
    public static CrashTracker crashTracker() {
        return CrashTracker.getInstance();
    }
}
