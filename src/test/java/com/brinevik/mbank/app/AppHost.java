package com.brinevik.mbank.app;

import com.brinevik.mbank.app.start.StartHost;
import com.brinevik.mbank.app.start.StartHostRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Runs the app with Robolectric as its host, from the launcher of its manifest, as shipped: the
 * stand-in server listens at the address the code names. Shows what a user sees (texts printed,
 * PNGs under target/app-host/), then what the stand-in received, the services MyApplication
 * started (H5 cache checks and downloads, offline poll and packages, analytics) among it.
 * Kept out of the normal test run; start it with
 * {@code mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        // The output directory can be moved with the app.host.out system property; by default it
        // is target/app-host.
        File out = new File(System.getProperty("app.host.out", "target/app-host"));
        StartHost host = new StartHost(out);
        host.print = true;
        try {
            host.startServer(new File(out, "server-data"));
            System.out.println("[host] stand-in server " + host.server.serviceBaseUrl());
            StartHostRun.run(host);
            System.out.println("[host] the stand-in received:");
            for (String request : host.server.received()) {
                System.out.println("   " + request);
            }
        } finally {
            host.stop();
        }
    }
}
