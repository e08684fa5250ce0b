/*
 * Keeps downloaded resources as files in one directory, each named by Md5Util.encode of its URL
 * followed by the expected file MD5. saveResource copies data into a ".temp" file, deletes older
 * non-temp files for the same URL, then renames the temp file to the final name.
 * loadResourceFromCache recomputes the file MD5 and returns a stream only when it equals the
 * expected value, deleting the file otherwise. The two existence checks let callers tell a
 * finished entry from one still being written; every method derives the same name, so they only
 * agree for the same URL and MD5.
 */
package com.brinevik.h5cache;

import com.brinevik.h5cache.bean.H5CacheResourceVo;
import com.brinevik.h5cache.utils.H5CacheFileTool;
import com.brinevik.h5cache.utils.H5CacheLog;
import com.brinevik.mbank.util.security.Md5Util;
import com.brinevik.mbank.util.security.SafeCloseUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 本地磁盘缓存
 */
class H5ResourceDiskCache {

    // 临时文件后缀
    private static final String TEMP_FILE_EXTNAME = ".temp";

    // 缓存目录路径
    private String mDiskCacheDir;

    /**
     * Creates the directory and any missing parents here, the only place in this class that does
     * so, so later temp files can be created inside it.
     */
    public H5ResourceDiskCache(String diskCacheDir) {
        mDiskCacheDir = diskCacheDir;
        File diskCacheDirFile = new File(mDiskCacheDir);
        if (!diskCacheDirFile.exists()) {
            diskCacheDirFile.mkdirs();
        }
    }

    /**
     * 判断本地缓存文件是否存在
     *
     * @param resourceVo
     * @return
     */
    public boolean resouceCacheFileExist(H5CacheResourceVo resourceVo) {
        // For example, a URL encoding to A with expected MD5 B maps to file "AB", and its
        // in-progress copy is "AB.temp", so each MD5 version of one URL gets its own file.
        String diskCacheFileName = Md5Util.encode(resourceVo.getUrl()) + resourceVo.getFileMd5();
        String diskCacheFilePath = mDiskCacheDir + File.separator + diskCacheFileName;
        // 本地的目标缓存文件不存在
        File file = new File(diskCacheFilePath);
        if (!file.exists()) {
            return false;
        }

        return true;
    }

    /**
     * 判断本地临时文件是否存在
     *
     * @param resourceVo
     * @return
     */
    public boolean resourceTempFileExist(H5CacheResourceVo resourceVo) {
        String diskCacheFileName = Md5Util.encode(resourceVo.getUrl()) + resourceVo.getFileMd5();
        // A file with this name exists from the start of saveResource's copy until the rename,
        // marking a save in progress.
        String tempFilePath = mDiskCacheDir + File.separator + diskCacheFileName + TEMP_FILE_EXTNAME;
        // 本地的临时文件不存在
        File file = new File(tempFilePath);
        if (!file.exists()) {
            return false;
        }

        return true;
    }

    /**
     * 获取磁盘缓存目录路径
     *
     * @return
     */
    public String getCacheDir() {
        return mDiskCacheDir;
    }

    /**
     * 加在缓存文件数据流
     *
     * @param resourceVo
     * @return
     */
    public InputStream loadResourceFromCache(H5CacheResourceVo resourceVo) {
        // Returns null when the file is missing, its computed MD5 differs, or reading throws; any
        // exception is swallowed and leaves the result null.
        InputStream fileInputStream = null;
        if (resouceCacheFileExist(resourceVo)) {
            String diskCacheFileName = Md5Util.encode(resourceVo.getUrl()) + resourceVo.getFileMd5();
            String diskCacheFilePath = mDiskCacheDir + File.separator + diskCacheFileName;

            File resDiskCacheFile = new File(diskCacheFilePath);

            try {
                // 获取文件MD5
                String diskCacheFileMd5 = H5CacheFileTool.cacheFileMd5(resDiskCacheFile);

                // 校验文件MD5与资源期望MD5是否一致
                if (!resourceVo.getFileMd5().equals(diskCacheFileMd5)) {
                    H5CacheLog.e("H5CacheLog", "[disk-cache] 本地缓存可能篡改，执行删除（文件链接:%s 期望MD5:%s 实际MD5:%s）",
                            resourceVo.getUrl(), resourceVo.getFileMd5(), diskCacheFileMd5);
                    resDiskCacheFile.delete();
                } else {
                    fileInputStream = H5CacheFileTool.cacheFileInputStream(resDiskCacheFile);
                }
            } catch (Exception e) {

            }
        }

        return fileInputStream;
    }

    /**
     * 保存磁盘缓存
     *
     * @param resourceVo
     * @param fileInputStream
     */
    public void saveResource(H5CacheResourceVo resourceVo, InputStream fileInputStream) {
        // Bytes go to the temp path first, so the final name appears only after the whole copy
        // finishes and readers never open a partial final file.
        String diskCacheFileName = Md5Util.encode(resourceVo.getUrl()) + resourceVo.getFileMd5();
        String tempFilePath = mDiskCacheDir + File.separator + diskCacheFileName + TEMP_FILE_EXTNAME;
        String cacheResourceFilePath = mDiskCacheDir + File.separator + diskCacheFileName;

        OutputStream outputStream = null;

        try {
            File tempFile = new File(tempFilePath);
            if (!tempFile.exists()) {
                tempFile.createNewFile();
            }

            byte[] buffer = new byte[4096];
            outputStream = H5CacheFileTool.cacheFileOutputStream(tempFile);
            int length = -1;
            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            while ((length = fileInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }

            outputStream.flush();

            // 删除同链接的旧缓存文件后，将临时文件改为正式缓存文件
            deleteResourcesWithUrl(resourceVo.getUrl());
            tempFile.renameTo(new File(cacheResourceFilePath));
        } catch (Exception e) {

        } finally {
            // Closes the caller's input stream as well, so callers must not read from it after
            // this returns.
            SafeCloseUtils.close(fileInputStream);
            SafeCloseUtils.close(outputStream);
        }
    }

    /**
     * 清空磁盘缓存
     *
     * @return
     */
    public boolean clearCache() {
        // Whether the directory itself survives depends on H5CacheFileTool.deleteDirectory; only
        // the constructor recreates it.
        return H5CacheFileTool.deleteDirectory(mDiskCacheDir);
    }

    /**
     * 删除 链接对应的所有MD5文件
     *
     * @param url
     */
    private void deleteResourcesWithUrl(String url) {
        // Matches names starting with the encoded URL but not ending in ".temp", so in-progress
        // saves of this URL are left alone.
        ResourceNameFilter resourceNameFilter = new ResourceNameFilter(Md5Util.encode(url), TEMP_FILE_EXTNAME);
        File cacheFileDir = new File(mDiskCacheDir);
        if (cacheFileDir.exists() && cacheFileDir.isDirectory()) {
            File[] files = cacheFileDir.listFiles(resourceNameFilter);
            if (files != null) {
                for (File deleteFile : files) {
                    deleteFile.delete();
                }
            }
        }
    }

    class ResourceNameFilter implements FilenameFilter {

        private String prefixName;
        private String suffixName;

        public ResourceNameFilter(String prefixName, String suffixName) {
            this.prefixName = prefixName;
            this.suffixName = suffixName;
        }

        @Override
        public boolean accept(File dir, String fileName) {
            if (fileName.startsWith(prefixName) && !fileName.endsWith(suffixName)) {
                return true;
            }

            return false;
        }
    }
}
