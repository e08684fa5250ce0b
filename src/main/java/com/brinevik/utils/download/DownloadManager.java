/*
 * newInstance wraps a context; startLocalToDownload chooses the thread, and download streams the
 * body into fileName.tmp, checks its MD5 and only then renames it over the target. The target file
 * is never written directly, so a failed or mismatched download leaves any earlier copy untouched.
 */
package com.brinevik.utils.download;

import android.content.Context;
import android.os.Looper;

import com.brinevik.logs.Logs;
import com.brinevik.mbank.util.security.Md5Util;
import com.brinevik.mbank.util.security.SafeCloseUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Synchronous file download with an MD5 check (skin packs).
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private final Context context;

    private DownloadManager(Context context) {
        this.context = context;
    }

    public static DownloadManager newInstance(Context context) {
        return new DownloadManager(context);
    }

    /**
     * Downloads url to dir/fileName and keeps it only when its MD5 equals md5 (case ignored).
     * A missing md5 fails the check. Blocks until done; on the main thread the transfer runs on
     * a worker thread, since Android forbids network I/O there.
     * @return true when dir/fileName holds the verified file
     */
    public boolean startLocalToDownload(final String url, final String dir, final String fileName, final String md5) {
        // Off the main thread the transfer runs on the calling thread itself.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return download(url, dir, fileName, md5);
        }
        // The one-element array lets the Runnable hand back its result; join makes the worker's
        // write visible to this thread.
        final boolean[] result = new boolean[1];
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                result[0] = download(url, dir, fileName, md5);
            }
        }, TAG);
        worker.start();
        try {
            // The main thread still blocks for the whole transfer, bounded only by the connect and
            // read timeouts.
            worker.join();
        } catch (InterruptedException e) {
            // The interrupt flag is restored and false is returned, but the worker keeps running
            // and may still finish and rename the file.
            Thread.currentThread().interrupt();
            return false;
        }
        return result[0];
    }

    private boolean download(String url, String dir, String fileName, String md5) {
        if (url == null || dir == null || fileName == null || md5 == null || md5.length() == 0) {
            return false;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        File target = new File(folder, fileName);
        // Keeping the temp file in the same folder keeps the final rename on one file system.
        File temp = new File(folder, fileName + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            // HttpURLConnection does not follow redirects that switch between http and https, so
            // such a redirect ends as a non-200 code.
            conn.setInstanceFollowRedirects(true);
            int code = conn.getResponseCode();
            // Only 200 counts as success; any other code, 206 or 304 included, fails.
            if (code != HttpURLConnection.HTTP_OK) {
                Logs.e(TAG, "download failed, HTTP " + code + " for " + url);
                return false;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
            // The stream is closed before hashing so all bytes are on disk; setting it to null
            // keeps the finally block from closing it again.
            SafeCloseUtils.close(out);
            out = null;

            String actual = Md5Util.fileMd5(temp);
            // If the hash comes back null, equalsIgnoreCase is false and the download fails.
            if (!md5.equalsIgnoreCase(actual)) {
                Logs.e(TAG, "MD5 mismatch for " + url + ": expected " + md5 + ", got " + actual);
                temp.delete();
                return false;
            }
            // The old file is deleted first because renameTo may refuse to replace an existing
            // file; if the rename still fails, false is returned and the temp file stays.
            if (target.exists()) {
                target.delete();
            }
            return temp.renameTo(target);
        } catch (IOException e) {
            Logs.e(TAG, "download failed: " + url, e);
            // Removes the partial temp file so a later attempt starts fresh.
            temp.delete();
            return false;
        } finally {
            SafeCloseUtils.close(out);
            SafeCloseUtils.close(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
