/*
 * Both public methods open a stream, pass it to the private unzip and report any IOException as
 * false, closing the stream themselves. unzip reads the entries in order, creates folders, skips
 * entries that resolve outside outDir, and writes each file, keeping existing ones unless
 * overwrite is set.
 */
package com.brinevik.utils;

import android.content.Context;

import com.brinevik.mbank.util.security.SafeCloseUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips skin packs, from a file or from the app's assets.
 */
public class ZipUtil {

    /**
     * Unzips an asset into outDir.
     * @param overwrite false keeps files that already exist
     */
    public static boolean unzipFromAssets(Context context, String assetName, String outDir, boolean overwrite) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            unzip(in, outDir, overwrite);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            SafeCloseUtils.close(in);
        }
    }

    /**
     * Unzips the file at zipPath into outDir.
     * @param overwrite false keeps files that already exist
     */
    public static boolean unzip(String zipPath, String outDir, boolean overwrite) {
        InputStream in = null;
        try {
            in = new FileInputStream(zipPath);
            unzip(in, outDir, overwrite);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            SafeCloseUtils.close(in);
        }
    }

    private static void unzip(InputStream source, String outDir, boolean overwrite) throws IOException {
        File dir = new File(outDir);
        // An existing folder is reused; if it can't be created, the IOException becomes false in
        // the caller.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + outDir);
        }
        ZipInputStream zin = new ZipInputStream(source);
        byte[] buf = new byte[8192];
        ZipEntry entry;
        while ((entry = zin.getNextEntry()) != null) {
            File target = new File(dir, entry.getName());
            // A name such as "../x" resolves outside dir and is skipped; the appended separator
            // keeps a sibling like "outDirX" from passing the prefix test.
            if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                continue;
            }
            if (entry.isDirectory()) {
                target.mkdirs();
                continue;
            }
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // A skipped entry's bytes are never read; getNextEntry moves past them.
            if (target.exists() && !overwrite) {
                continue;
            }
            OutputStream out = new FileOutputStream(target);
            try {
                int n;
                // read returns -1 at the end of the current entry, not of the whole archive.
                while ((n = zin.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                SafeCloseUtils.close(out);
            }
        }
        // Closing the ZipInputStream also closes source, so the callers' later close is a second
        // close; if an exception is thrown earlier, only the callers' close runs.
        zin.close();
    }
}
