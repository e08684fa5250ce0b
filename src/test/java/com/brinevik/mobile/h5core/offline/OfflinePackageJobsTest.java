package com.brinevik.mobile.h5core.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebResourceResponse;

import com.brinevik.android.application.YTBaseApplication;
import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.offline.intereceptor.OfflineInterceptor;
import com.brinevik.mobile.h5core.offline.plugin.PackageLoadPlugin;
import com.brinevik.mobile.h5core.offline.utils.StreamWrap;
import com.brinevik.mbank.app.host.StandInBank;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

import bankserver.BankServer;

/**
 * Offline packages against the stand-in server: list poll, download, MD5 check, sign/info check,
 * unzip and serving, by the service MyApplication.initOfflineConfig started.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflinePackageJobsTest {

    @Rule
    public StandInBank bank = new StandInBank();

    private YTBaseApplication app;
    private BankServer server;
    private File dataDir;

    @Before
    public void setUp() throws Exception {
        app = (YTBaseApplication) RuntimeEnvironment.getApplication();
        dataDir = bank.dataDir;
        server = bank.server;
    }

    /** Loads a package as the getModuleContent plugin does and waits for the callback's code. */
    private int loadPackage(String packageId) throws Exception {
        // -1 means no callback yet. The loop below waits until a status replaces it.
        final int[] code = {-1};
        OfflineService.loadUrlAysn("unused", packageId, new LoadPackageCallback() {
            @Override
            public void callback(String url, int status) {
                code[0] = status;
            }
        });
        // Each load gets 15 s of wall time. The main looper is idled between checks so callbacks
        // posted to it run.
        long end = System.currentTimeMillis() + 15000;
        while (code[0] == -1) {
            assertTrue("no callback in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return code[0];
    }

    /** Loads until the list check and the common package are done (1001: list updating; 3001: no list yet; 3002: common package loading). */
    private int loadWhenReady(String packageId, int expected) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        int code;
        do {
            assertTrue("package never ready", System.currentTimeMillis() < end);
            code = loadPackage(packageId);
        } while (code != expected && (code == 1001 || code == 3001 || code == 3002 || code == 3004 || code == 4002 && expected != 4002));
        return code;
    }

    @Test
    public void packageIsDownloadedVerifiedUnzippedAndServed_aWrongMd5IsRefused() throws Exception {
        String pageUrl = server.serviceBaseUrl() + "/page/schedule/offline.html";
        String commonUrl = server.serviceBaseUrl() + "/page/common/common.js";
        byte[] page = Files.readAllBytes(new File(dataDir, "offline/P002/page/schedule/offline.html").toPath());
        byte[] common = Files.readAllBytes(new File(dataDir, "offline/P001/page/common/common.js").toPath());
        String cacheDir = OfflineCacheDir();

        // The list gives the business package a wrong MD5: its zip is refused, nothing unpacked.
        server.setListedPackageMd5("P002", "0123456789abcdef0123456789abcdef");
        // The interceptor serves requests from the packages the service has unpacked. A null
        // answer means the URL is not in any package.
        OfflineInterceptor interceptor = new OfflineInterceptor(OfflineService.getEngine());
        assertEquals(4002, loadWhenReady("P002", 4002));
        // The cache folder is named by package id and version: P002_3 is P002 at version "3".
        assertFalse(new File(cacheDir, "PackageCache/P002_3").exists());
        assertNull(interceptor.loadUrl(pageUrl));
        // The common package, listed with its real MD5, is unpacked (encrypted) and served.
        assertArrayEquals(common, read(interceptor.loadUrl(commonUrl + "?v=1")));
        File unpacked = new File(cacheDir, "LoadedPackage/common/embank/page/common/common.js");
        // The unpacked file is stored encrypted and decrypted when served, so its disk bytes must
        // differ from the original.
        assertFalse(java.util.Arrays.equals(common, Files.readAllBytes(unpacked.toPath())));

        // The next poll lists the right MD5: the package is downloaded, verified and served.
        server.setListedPackageMd5("P002", null);
        // Ten minutes of looper time lets the service's next list poll run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(1000, loadWhenReady("P002", 1000));
        assertTrue(new File(cacheDir, "PackageCache/P002_3/sign.json").exists());
        assertArrayEquals(page, read(interceptor.loadUrl(pageUrl)));
        // loadResource must return the same bytes as the interceptor.
        assertArrayEquals(page, readStream(OfflineService.loadResource(pageUrl)));

        // The page's getModuleContent call gets the same file from the package.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare Activity is enough for the plugin. The bridge client only needs a WebView.
        PackageLoadPlugin plugin = new PackageLoadPlugin(activity, new WebViewJavascriptBridgeClient(new WebView(activity)));
        final JSONObject[] answer = {null};
        plugin.execute("{\"MODULE_ID\":\"P002\",\"APP_NAME\":\"embank\",\"FILE_PATH\":\"page/schedule/offline.html\",\"CALLBACK\":\"cb\"}",
                new WVJBResponseCallback(null) {
                    @Override
                    public void onCallback(String jsFunc, JSONObject data) {
                        answer[0] = data;
                    }
                });
        long end = System.currentTimeMillis() + 15000;
        while (answer[0] == null) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The answer must come from the package (OFF_LINE 1) and carry the page's text.
        assertEquals("1", answer[0].getString("STATUS"));
        assertEquals(1, answer[0].getInt("OFF_LINE"));
        assertTrue(answer[0].getString("DATA").contains("offline schedule page"));
    }

    @Test
    public void unpackedPackageFailingItsSignatureIsDeletedAndFetchedAgain() throws Exception {
        // The first load downloads and unpacks the package. The info.json it writes is then
        // changed below.
        assertEquals(1000, loadWhenReady("P002", 1000));
        File info = new File(OfflineCacheDir(), "PackageCache/P002_3/info.json");
        assertTrue(info.exists());
        // A changed info.json no longer matches sign.json: verify fails, the folder is dropped
        // and the package downloaded again.
        OutputStream out = StreamWrap.fileOutputStream(info);
        out.write("{\"package_id\":\"P002\",\"version\":\"3\",\"x\":1}".getBytes("UTF-8"));
        out.close();
        // These bytes are compared after the reload. A difference proves the file was rewritten
        // from a fresh download.
        byte[] tampered = Files.readAllBytes(info.toPath());
        // A single load must both detect the mismatch and fetch the package again, with no retry.
        assertEquals(1000, loadPackage("P002"));
        assertTrue(info.exists());
        assertFalse(java.util.Arrays.equals(tampered, Files.readAllBytes(info.toPath())));
    }

    private String OfflineCacheDir() {
        return new File(app.getFilesDir(), "YTOffline").getPath();
    }

    private static byte[] read(WebResourceResponse response) throws Exception {
        assertNotNull("not served from the package", response);
        return readStream(response.getData());
    }

    private static byte[] readStream(InputStream in) throws Exception {
        assertNotNull(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
