/*
 * Drives the analytics trackers inside a Robolectric application and checks what reaches the
 * server from the StandInBank rule. Click events given to the click tracker must show up in
 * server.clickUploads, each one at most once. A crash handed to CrashTrackProcessor must sit
 * unreadable in the a_mjp_crash folder until sendCrashLog uploads it and empties the folder. Each
 * test also checks that the other upload list stayed empty. Waits poll with a 15 second deadline
 * and idle the main looper so that work posted there runs.
 */
package com.brinevik.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brinevik.analytics.click.ClickTracker;
import com.brinevik.analytics.crash.CrashTrackProcessor;
import com.brinevik.android.application.YTBaseApplication;
import com.brinevik.mbank.app.host.StandInBank;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import bankserver.BankServer;

/**
 * Click events and crash logs reach the stand-in server's collect address.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsUploadJobsTest {

    @Rule
    public StandInBank bank = new StandInBank();

    private YTBaseApplication app;
    private BankServer server;

    @Before
    public void setUp() throws Exception {
        app = (YTBaseApplication) RuntimeEnvironment.getApplication();
        server = bank.server;
    }

    @Test
    public void clickEventsAreFiledAndUploaded() throws Exception {
        // An H5 page event, as the BehaviorCollection plugin sends it.
        YTAnalytics.clickTracker().onEvent(app, ClickTracker.EVENT_TYPE_H5PAGE, "{\"mt\":\"5\",\"en\":\"open-page\"}");
        // A file holds one record; a later event moves the full file to the upload folder, which
        // is then uploaded.
        long end = System.currentTimeMillis() + 15000;
        // Each pass adds another operate event so that the file holding the H5 event is moved on
        // and uploaded.
        while (!String.valueOf(server.clickUploads()).contains("open-page")) {
            // Fails the test once 15 seconds pass without the open-page record arriving.
            assertTrue("no upload in time", System.currentTimeMillis() < end);
            YTAnalytics.clickTracker().onEvent(app, ClickTracker.EVENT_TYPE_OPERATE, "transfer-button");
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String uploads = String.valueOf(server.clickUploads());
        assertTrue(uploads, uploads.contains("\"en\":\"open-page\""));
        assertTrue(server.crashUploads().isEmpty());

        // records made within one second are each uploaded once
        for (int i = 1; i <= 4; i++) {
            YTAnalytics.clickTracker().onEvent(app, ClickTracker.EVENT_TYPE_OPERATE, "same-second-" + i);
        }
        await(() -> String.valueOf(server.clickUploads()).contains("same-second-3"));
        // Gives any duplicate upload time to arrive before the records are counted below.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        uploads = String.valueOf(server.clickUploads());
        for (int i = 1; i <= 3; i++) {
            // Splitting on a marker that occurs once yields two pieces, so length 2 means record i
            // was uploaded exactly once; two copies would give 3. Only records 1 to 3 are checked,
            // like the wait above, because under the one-record-per-file rotation the fourth is
            // not yet moved out.
            assertEquals(uploads, 2, uploads.split("same-second-" + i).length);
        }
    }

    @Test
    public void crashIsKeptEncryptedThenUploadedAndCleared() throws Exception {
        new CrashTrackProcessor().onProcess(new IllegalStateException("crash-marker-42"));
        final File dir = new File(app.getFilesDir(), "a_mjp_crash");
        File[] logs = dir.listFiles();
        assertEquals(1, logs.length);
        // ISO-8859-1 maps each byte to one char, so any file content decodes, and the marker can
        // only be found if it is stored as plain text.
        assertFalse(new String(Files.readAllBytes(logs[0].toPath()), "ISO-8859-1").contains("crash-marker-42"));

        YTAnalytics.crashTracker().sendCrashLog();
        await(new Done() {
            public boolean done() {
                // Requires both the upload and the emptied folder, so the log must also be deleted
                // after it is sent.
                return !server.crashUploads().isEmpty() && dir.listFiles().length == 0;
            }
        });
        String upload = server.crashUploads().get(0);
        assertTrue(upload, upload.contains("crash-marker-42"));
        assertTrue(server.clickUploads().isEmpty());
    }

    /**
     * A single-method interface, so await accepts lambdas as well as anonymous classes.
     */
    private interface Done {
        boolean done();
    }

    /**
     * Polls the condition every 10 ms, idling the main looper before each sleep, and fails with
     * "not done in time" after 15 seconds.
     */
    private static void await(Done done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.done()) {
            assertTrue("not done in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
