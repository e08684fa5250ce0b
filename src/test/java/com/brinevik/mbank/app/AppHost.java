package com.brinevik.mbank.app;

import com.brinevik.mbank.app.start.StartHost;
import com.brinevik.mbank.app.start.StartHostRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Runs the app with Robolectric as its host, from the launcher of its manifest, against the
 * stand-in server, and shows what a user sees (texts printed, PNGs under target/app-host/).
 * Kept out of the normal test run; start it with
 * {@code mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        File out = new File(System.getProperty("app.host.out", "target/app-host"));
        StartHost host = new StartHost(out);
        host.print = true;
        try {
            host.startServer(new File(out, "server-data"));
            System.out.println("[host] stand-in server " + host.server.serviceBaseUrl());
            StartHostRun.run(host);
        } finally {
            host.stop();
        }
    }
}
