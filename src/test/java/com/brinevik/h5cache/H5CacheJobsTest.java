/*
 * Checks the H5 resource cache against the server's web folder. The application's background job
 * pre-downloads listed pages into pnc_h5cache, and an interceptor configured like
 * WebViewFragment's serves them from there. A later version check replaces a changed page, and a
 * tampered cache file is fetched again. Cache files are found by name alone: the URL's MD5 from
 * Md5Util followed by the content's hex MD5, so each content version has its own file. Waits poll
 * with a 15 second deadline while the main looper is idled, and idleFor moves the looper clock
 * forward to reach the next check.
 */
package com.brinevik.h5cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebResourceResponse;

import com.brinevik.h5cache.intereceptor.H5BaseCacheInterceptor;
import com.brinevik.mbank.util.security.Md5Util;
import com.brinevik.mbank.app.host.StandInBank;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;

import bankserver.BankServer;

/**
 * The H5 resource cache that MyApplication started, against the stand-in server: version check,
 * pre-download into the encrypted disk cache, serving through the interceptor as WebViewFragment
 * sets it.
 */
@RunWith(RobolectricTestRunner.class)
public class H5CacheJobsTest {

    @Rule
    public StandInBank bank = new StandInBank();

    private Application app;
    private BankServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = bank.server;
    }

    /** The interceptor as WebViewFragment.initBridge sets it. */
    private H5BaseCacheInterceptor interceptor() {
        H5BaseCacheInterceptor cacheInterceptor = new H5BaseCacheInterceptor();
        // These filters limit interception to HTML, JS, CSS, PNG, JPG and TTF URLs; for any other
        // URL loadUrl returns null, as the last assertion of the tampered test shows.
        cacheInterceptor.setUrlInterceptRegexFilters(Arrays.asList(H5BaseCacheInterceptor.REGEX_URL_HTML, H5BaseCacheInterceptor.REGEX_URL_JS,
                H5BaseCacheInterceptor.REGEX_URL_CSS, H5BaseCacheInterceptor.REGEX_URL_PNG, H5BaseCacheInterceptor.REGEX_URL_JPG, H5BaseCacheInterceptor.REGEX_URL_TTF));
        return cacheInterceptor;
    }

    private File cacheFile(String url, byte[] content) throws Exception {
        // Because the content hash is part of the name, v1 and v2 of a page map to different
        // files, which lets the test tell the old and new version apart on disk.
        return new File(app.getFilesDir(), "pnc_h5cache/" + Md5Util.encode(url) + md5(content));
    }

    @Test
    public void listedPageIsPreCachedServedFromCacheAndReplacedByANewVersion() throws Exception {
        final File page = new File(server.webDir(), "page/schedule/schedule.html");
        String url = server.serviceBaseUrl() + "/page/schedule/schedule.html";
        byte[] v1 = Files.readAllBytes(page.toPath());

        H5BaseCacheInterceptor interceptor = interceptor();
        final File v1File = cacheFile(url, v1);
        // The file appears once the background pre-download has written the server's current copy.
        await(new Done() {
            public boolean done() {
                return v1File.exists();
            }
        });
        // Kept encrypted on disk.
        assertFalse(Arrays.equals(v1, Files.readAllBytes(v1File.toPath())));

        // The server's copy changes; until the next check the page still comes from the cache.
        byte[] v2 = "<html><body>schedule v2</body></html>".getBytes(StandardCharsets.UTF_8);
        Files.write(page.toPath(), v2);
        // The URL with a query string still gets the cached v1 bytes, not the server's v2; read
        // fails if null came back.
        assertArrayEquals(v1, read(interceptor.loadUrl(url + "?t=1")));

        // The next check (10 minutes later) lists the new MD5, downloads it and drops the old file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        final File v2File = cacheFile(url, v2);
        await(new Done() {
            public boolean done() {
                // Waits for both the new file and the removal of the old one, so a leftover v1
                // file makes the wait time out.
                return v2File.exists() && !v1File.exists();
            }
        });
        // After the check the interceptor serves the new bytes.
        assertArrayEquals(v2, read(interceptor.loadUrl(url)));
    }

    @Test
    public void tamperedCacheFileIsDroppedAndFetchedAgain() throws Exception {
        String url = server.serviceBaseUrl() + "/page/android.html";
        byte[] content = Files.readAllBytes(new File(server.webDir(), "page/android.html").toPath());
        H5BaseCacheInterceptor interceptor = interceptor();
        final File cached = cacheFile(url, content);
        await(new Done() {
            public boolean done() {
                return cached.exists();
            }
        });
        // Overwrites the cached file in place, so its name still matches the URL and content
        // hashes while its bytes no longer do.
        Files.write(cached.toPath(), "tampered".getBytes(StandardCharsets.UTF_8));

        // The original bytes come back, so the tampered file was not served as it was.
        assertArrayEquals(content, read(interceptor.loadUrl(url)));
        // The file on disk has been replaced and no longer holds the tampered bytes.
        assertFalse(Arrays.equals("tampered".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(cached.toPath())));
        // Not a listed resource type: left to the WebView.
        assertTrue(interceptor.loadUrl(server.serviceBaseUrl() + "/common/appVersion.do") == null);
    }

    private interface Done {
        boolean done();
    }

    /**
     * Polls the condition every 10 ms, idling the main looper before each sleep, and fails after
     * 15 seconds.
     */
    private static void await(Done done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.done()) {
            assertTrue("not done in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Fails with "not served from the cache" on null, then copies the stream in 4 KB chunks until
     * read returns -1, and closes it.
     */
    private static byte[] read(WebResourceResponse response) throws Exception {
        assertNotNull("not served from the cache", response);
        InputStream in = response.getData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * %02x gives two lowercase hex digits per byte, negative bytes as their unsigned value (-1
     * gives "ff", 10 gives "0a"), so an MD5 digest becomes 32 characters.
     */
    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
