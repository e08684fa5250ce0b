package com.brinevik.mbank.app.start;

import android.app.Activity;
import android.content.Intent;

/**
 * The start of the app as a user meets it, driven through {@link StartHost}: the splash from the
 * launcher, the permission requests (granted), up to the next screen the splash opens or the
 * dialog it stops at.
 */
final class StartFlow {

    private StartFlow() {
    }

    /** Lets the splash run: grants its permission requests until it opens a screen (returned) or
     * shows a dialog that waits for the user (null). */
    static Intent runSplash(final StartHost host, final Activity splash, long timeoutMs) throws InterruptedException {
        // An array so the anonymous condition can pass the intent out.
        final Intent[] next = new Intent[1];
        host.waitFor(new StartHost.Until() {
            @Override
            public boolean done() {
                // Granted on every poll, since the splash may ask again later.
                host.grantPermissions(splash);
                next[0] = host.nextStarted(splash);
                // Stops on a new screen, on the splash finishing (null may then be returned) or on
                // the update dialog.
                return next[0] != null || splash.isFinishing() || isUpdateDialog(host, splash);
            }
        }, timeoutMs);
        return next[0];
    }

    static boolean isUpdateDialog(StartHost host, Activity splash) {
        // The dialog is recognised by its title text on screen.
        return host.screenTexts(splash).contains("更新提示");
    }
}
