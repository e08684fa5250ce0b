/*
 * Unpacks a zip shipped in the app assets into the resource cache directory. Each file is named by
 * the MD5 of its download URL followed by the hex MD5 of its contents. Each entry is first written
 * under a temporary folder in the cache directory, hashing the bytes as they are copied, and is
 * then renamed into the target directory.
 */
package com.brinevik.h5cache;

import android.content.Context;

import com.brinevik.h5cache.utils.H5CacheFileTool;
import com.brinevik.h5cache.utils.H5CacheLog;
import com.brinevik.mbank.util.security.HexUtil;
import com.brinevik.mbank.util.security.Md5Util;
import com.brinevik.mbank.util.security.SafeCloseUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * H5离线随包资源加载器
 */
public class H5CacheOfflineLoader {

    private static final String UNZIP_DIR_NAME = "h5_offline_temp";

    private String mUnZipTempDir;

    private String downloadBaseUrl;

    public H5CacheOfflineLoader(String cacheDir, String downloadBaseUrl) {
        // The temp folder is created once here, and innerUnzip writes every entry into it.
        mUnZipTempDir = cacheDir + File.separator + UNZIP_DIR_NAME;
        File file = new File(mUnZipTempDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        this.downloadBaseUrl = downloadBaseUrl;
    }

    /**
     * Returns false when opening or unpacking throws, and true otherwise, including when the asset
     * stream is null and nothing is unpacked.
     */
    public boolean load(Context context, String assetsName, String targetDir) {
        InputStream is = null;
        try {
            is = H5CacheFileTool.assetsCacheFileInputStream(context, assetsName);
            innerUnzip(is, targetDir, true);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            SafeCloseUtils.close(is);
        }
        return true;
    }

    private void innerUnzip(InputStream in, String targetDir, boolean overwrite) throws Exception {
        if (in == null) {
            return;
        }
        File file = new File(mUnZipTempDir);
        ZipInputStream inZip = new ZipInputStream(in);
        ZipEntry zipEntry = inZip.getNextEntry();
        byte[] buffer = new byte[1024 * 10];
        while (zipEntry != null) {
            if (!zipEntry.isDirectory()) {
                String key = zipEntry.getName();
                // Slashes become underscores so nested entries sit flat in the temp folder; for
                // example, css/app.css becomes css_app.css.
                key = key.replace("/", "_");
                H5CacheLog.d(H5Const.LOG_TAG, key);
                File file1 = new File(mUnZipTempDir + File.separator + key);
                if (overwrite || !file1.exists()) {
                    MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                    file1.createNewFile();
                    OutputStream os = H5CacheFileTool.cacheFileOutputStream(file1);
                    int len;
                    // The same buffer feeds both the digest and the file, so the hash covers
                    // exactly the bytes written.
                    while ((len = inZip.read(buffer)) > 0) {
                        messageDigest.update(buffer, 0, len);
                        os.write(buffer, 0, len);
                    }
                    os.flush();
                    os.close();
                    String path = File.separator + zipEntry.getName();
                    // The entry's original path, not the flattened key, builds the URL; for
                    // example, the base URL plus /css/app.css, so the file name reflects the
                    // server path.
                    String address = downloadBaseUrl + path;
                    String md51 = Md5Util.encode(address);
                    String md52 = HexUtil.encode(messageDigest.digest());
                    String key0 = md51 + md52;
                    H5CacheLog.d(H5Const.LOG_TAG, path + "=" + md52);
                    H5CacheLog.d(H5Const.LOG_TAG, address);
                    File file2 = new File(targetDir + File.separator + key0);
                    file1.renameTo(file2);
                    messageDigest.reset();
                }
            }
            zipEntry = inZip.getNextEntry();
        }
        inZip.close();
        file.delete();
    }

}
