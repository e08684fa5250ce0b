package com.brinevik.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.brinevik.mbank.util.security.Md5Util;
import com.brinevik.utils.download.DownloadManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Rules of the shared utilities that the app's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void phoneNumbersAreMaskedForDisplay() {
        // login screen and history list
        assertEquals("138****1234", StringTools.unShowTele("13812341234"));
        // gesture login greeting: strReplace(account, "****", 3, 7)
        assertEquals("139****5678", StringTools.strReplace("13900005678", "****", 3, 7));
        // text too short for the range stays readable; no saved account gives ""
        assertEquals("12345", StringTools.unShowTele("12345"));
        assertEquals("", StringTools.strReplace(null, "****", 3, 7));
    }

    @Test
    public void unzipExtractsNestedEntriesAndHonoursOverwrite() throws IOException {
        File zip = tmp.newFile("skin.zip");
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
        zos.putNextEntry(new ZipEntry("img/"));
        zos.closeEntry();
        zos.putNextEntry(new ZipEntry("img/top_bar.png"));
        zos.write(new byte[]{1, 2, 3});
        zos.closeEntry();
        zos.putNextEntry(new ZipEntry("menu/home/icon.png"));
        zos.write(new byte[]{4, 5});
        zos.closeEntry();
        zos.close();

        File out = new File(tmp.getRoot(), "skin/custom/1");
        assertTrue(ZipUtil.unzip(zip.getPath(), out.getPath(), true));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(out, "img/top_bar.png").toPath()));
        assertArrayEquals(new byte[]{4, 5}, Files.readAllBytes(new File(out, "menu/home/icon.png").toPath()));

        File icon = new File(out, "menu/home/icon.png");
        Files.write(icon.toPath(), new byte[]{9});
        assertTrue(ZipUtil.unzip(zip.getPath(), out.getPath(), false));
        assertArrayEquals(new byte[]{9}, Files.readAllBytes(icon.toPath()));
        assertTrue(ZipUtil.unzip(zip.getPath(), out.getPath(), true));
        assertArrayEquals(new byte[]{4, 5}, Files.readAllBytes(icon.toPath()));

        assertFalse(ZipUtil.unzip(new File(tmp.getRoot(), "missing.zip").getPath(), out.getPath(), true));
    }

    @Test
    public void downloadKeepsOnlyAFileWithTheExpectedMd5() throws IOException {
        final byte[] body = "skin-pack-bytes".getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/skin.zip", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                ex.sendResponseHeaders(200, body.length);
                OutputStream os = ex.getResponseBody();
                os.write(body);
                os.close();
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/skin.zip";
            Context ctx = RuntimeEnvironment.getApplication();
            File dir = tmp.newFolder("download");
            String good = Md5Util.encode("skin-pack-bytes");

            // called from the main thread, as from a response handler
            assertTrue(DownloadManager.newInstance(ctx)
                    .startLocalToDownload(url, dir.getPath() + "/", "push.zip", good.toUpperCase()));
            assertArrayEquals(body, Files.readAllBytes(new File(dir, "push.zip").toPath()));

            assertFalse(DownloadManager.newInstance(ctx)
                    .startLocalToDownload(url, dir.getPath() + "/", "bad.zip", Md5Util.encode("other")));
            assertFalse(new File(dir, "bad.zip").exists());
            assertEquals(1, dir.list().length);
        } finally {
            server.stop(0);
        }
    }
}
