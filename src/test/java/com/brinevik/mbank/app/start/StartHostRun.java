package com.brinevik.mbank.app.start;

import android.app.Activity;
import android.content.Intent;

import com.brinevik.mbank.app.R;

/** The walk of the AppHost: splash, privacy dialog, permissions, main screen, a login tab. */
public final class StartHostRun {

    private StartHostRun() {
    }

    public static void run(StartHost host) throws Exception {
        // a first start (the settings database may outlive an earlier app start in this JVM)
        com.brinevik.utils.sputil.SharedPreferenceUtil.removeAllData();
        Activity splash = host.launch();
        host.pass(300);
        host.screen("splash", splash);
        // The tap happens only if a dialog is showing, so the walk also runs when none appears.
        if (host.shownDialog() != null) {
            host.tap(splash, "同意");
        }
        Intent next = StartFlow.runSplash(host, splash, 20000);
        // A null intent means the splash stopped without opening a screen. Its last state is
        // written out and the walk ends.
        if (next == null) {
            host.screen("splash-stops", splash);
            return;
        }
        Activity main = host.start(next);
        host.pass(3000);
        host.screen("main-home", main);
        host.tap(main, R.id.rbTabSchedule);
        // The tab either starts a login screen or switches in place. Each case gets its own
        // screenshot.
        Intent login = host.nextStarted(main);
        if (login != null) {
            Activity loginScreen = host.start(login);
            host.pass(1000);
            host.screen("login", loginScreen);
        } else {
            host.screen("main-schedule", main);
        }
    }
}
