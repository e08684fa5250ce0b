/*
 * Checks and unpacks one offline package version, cached under
 * cacheDir/PackageCache/<packNo>_<packVersion>. verify first lets exists() resolve the sign.json,
 * info.json and web-app.zip files. It then compares the MD5 values in sign.json with the files and
 * the id and version in info.json with the expected package, and deletes cached files on failure.
 * loadPackage extracts web-app.zip into a shared common or business directory. Through
 * LoadedPackageRecord it records each extracted file's path and MD5, so that a later version can
 * remove those files. Extraction runs under a class-level lock shared by all loaders.
 */
package com.brinevik.mobile.h5core.offline.loader;

import android.text.TextUtils;

import com.brinevik.mbank.util.security.HexUtil;
import com.brinevik.mobile.h5core.offline.OfflineEngine;
import com.brinevik.mobile.h5core.offline.entity.OfflinePackageVo;
import com.brinevik.mobile.h5core.offline.entity.OfflineResourceVo;
import com.brinevik.mobile.h5core.offline.utils.OfflineLog;
import com.brinevik.mobile.h5core.offline.utils.PackageFileUtils;
import com.brinevik.mobile.h5core.offline.utils.StreamWrap;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePackageLoader implements PackageLoader {
    protected static final String SIGN_FILE = "sign.json";
    protected static final String INFO_FILE = "info.json";
    protected static final String RES_ZIP_FILE = "web-app.zip";

    protected final OfflineEngine mEngine;
    protected OfflinePackageVo mPackageInfo;

    protected File mPackageCacheDir;
    /**
     * These three file fields stay null until exists() fills them in. signVerify and infoVerify
     * depend on that, which is why verify calls exists() first.
     */
    protected File mPackageSignFile;
    protected File mPackageInfoFile;
    protected File mPackageResZipFile;

    /**
     * Each loader makes its own record object, but all record objects share one static database
     * helper.
     */
    private LoadedPackageRecord loadedPackageRecord;

    public BasePackageLoader(OfflineEngine engine, OfflinePackageVo packageInfo) {
        this.mEngine = engine;
        this.mPackageInfo = packageInfo;

        // Each version gets its own directory. For example, number 'A01' at version '2.1' lives in
        // .../PackageCache/A01_2.1, and PackageNameFilter relies on this '<no>_' prefix.
        String cacheDirName = String.format("%s_%s", mPackageInfo.getPackNo(), mPackageInfo.getPackVersion());
        // File.separator followed by '/PackageCache' gives a doubled separator, which java.io.File
        // normalizes away.
        init(mEngine.getConfig().cacheDir + File.separator
                + "/PackageCache" + File.separator + cacheDirName);
    }

    private void init(String pkgCacheDir) {
        mPackageCacheDir = new File(pkgCacheDir);
        //保存离线包加载记录
        loadedPackageRecord = new LoadedPackageRecord(mEngine);
    }

    @Override
    public int verify() {

        // The checks run in order and the first failure picks the code: missing files give 2001, a
        // bad signature 2004, an info mismatch 2003, and a full pass 1000.
        if (!exists()) {
            // 文件是否到位
            OfflineLog.d("OfflineLog", String.format("[load-package] (编号: %s、版本: %s)-离线包校验-本地不存在",
                    mPackageInfo.getPackNo(), mPackageInfo.getPackVersion()));
            // When files are missing, every cached directory with the same package number is
            // removed, whatever its version.
            deletePackageWithNo(mPackageInfo.getPackNo());
            return 2001;

        } else if (!signVerify()) {
            // 验证离线包签名
            OfflineLog.d("OfflineLog", String.format("[load-package] (编号: %s、版本: %s)-离线包校验-签名校验失败",
                    mPackageInfo.getPackNo(), mPackageInfo.getPackVersion()));
            // A failed signature or info check removes only this version's directory.
            PackageFileUtils.deleteDirectory(mPackageCacheDir);
            return 2004;

        } else if (!infoVerify()) {
            // 验证离线包信息和版本
            OfflineLog.d("OfflineLog", String.format("[load-package] (编号: %s、版本: %s)-离线包校验-信息版本校验失败",
                    mPackageInfo.getPackNo(), mPackageInfo.getPackVersion()));
            PackageFileUtils.deleteDirectory(mPackageCacheDir);
            return 2003;

        } else {
            return 1000;
        }
    }

    public boolean exists() {
        if (!mPackageCacheDir.exists()) return false;

        if (mPackageSignFile == null)
            mPackageSignFile = new File(
                    mPackageCacheDir.getAbsolutePath() + File.separator + SIGN_FILE);

        if (mPackageInfoFile == null)
            mPackageInfoFile = new File(
                    mPackageCacheDir.getAbsolutePath() + File.separator + INFO_FILE);

        if (mPackageResZipFile == null)
            mPackageResZipFile = new File(
                    mPackageCacheDir.getAbsolutePath() + File.separator + RES_ZIP_FILE);
        // The sign file must exist, plus at least one of info.json and web-app.zip.
        return mPackageSignFile.exists()
                && (mPackageInfoFile.exists() || mPackageResZipFile.exists());
    }

    /**
     * 对解压后的sign.json文件校验
     */
    public boolean signVerify() {
        boolean verifyPass = true;

        try {
            String signContent = PackageFileUtils.getFileContent(mPackageSignFile);
            // An unreadable sign file fails at once.
            if (signContent == null) return false;
            JSONObject jsonObj = new JSONObject(signContent);

            String report_res_sign = jsonObj.optString("res_sign");
            String report_info_sign = jsonObj.optString("info_sign");
            String report_sign_alg = jsonObj.optString("sign_alg");

            // Only MD5 is accepted; any other or missing sign_alg fails. The hex comparisons
            // ignore case, so upper- or lower-case digests in sign.json both pass.
            if ("MD5".equalsIgnoreCase(report_sign_alg)) {
                // 对web-app.zip文件计算MD5校验
                String md5_res = PackageFileUtils.cacheFileMd5(mPackageResZipFile);

                // 对info.json文件计算MD5校验
                String md5_info = PackageFileUtils.cacheFileMd5(mPackageInfoFile);


                // The zip hash and the info.json hash must both match.
                verifyPass = verifyPass && report_res_sign.equalsIgnoreCase(md5_res);
                verifyPass = verifyPass && report_info_sign.equalsIgnoreCase(md5_info);
            } else {
                verifyPass = false;
            }
        } catch (JSONException e) {
            verifyPass = false;
        }

        return verifyPass;
    }

    /**
     * 对解压后的info.json文件校验
     */
    public boolean infoVerify() {
        boolean verifyPass = true;

        String infoContent = PackageFileUtils.getFileContent(mPackageInfoFile);
        // A missing or unreadable info.json fails before any parsing.
        if (infoContent == null) return false;
        try {
            JSONObject jsonObj = new JSONObject(infoContent);

            String packageId = jsonObj.optString("package_id");
            String version = jsonObj.optString("version");

            // Both package_id and version must be present and must exactly equal the expected
            // number and version. A key missing from the JSON fails through the isEmpty checks.
            if (TextUtils.isEmpty(packageId)) verifyPass = false;
            if (!mPackageInfo.getPackNo().equals(packageId)) verifyPass = false;
            if (TextUtils.isEmpty(version)) verifyPass = false;
            if (!mPackageInfo.getPackVersion().equals(version)) verifyPass = false;
        } catch (JSONException e) {
            verifyPass = false;
        }
        return verifyPass;
    }

    @Override
    public boolean loadPackage() {
        boolean isLoadSuccess = false;
        // The zip path is built here from the cache directory, not taken from the fields set by
        // exists().
        File file  = new File(mPackageCacheDir.getAbsolutePath() + File.separator + RES_ZIP_FILE);
        if(!file.exists()){
            return  isLoadSuccess;
        }

        // If no stream can be opened, loadPackage returns false.
        InputStream is = StreamWrap.fileInputStream(file);

        /**
         * 打开压缩包成功后载入资源
         */
        if (is != null) {
            // Pack type '0' is extracted under LoadedPackage/common and any other type under
            // LoadedPackage/business. Packages of one kind therefore share one directory tree.
            processLoadedPackage(is, "0".equals(mPackageInfo.getPackType()) ?
                    mEngine.getConfig().cacheDir + "/LoadedPackage/common" :
                    mEngine.getConfig().cacheDir+"/LoadedPackage/business");

            isLoadSuccess = true;
        }
        return isLoadSuccess;
    }


    private void processLoadedPackage(InputStream input, String saveDirPath) {
        // Locking on the class makes extraction and record updates of all loaders run one at a
        // time.
        synchronized (BasePackageLoader.class) {
            /**
             * 判断已加载离线包表中是不是存在当前包
             * 如果已存在，判断版本是否一致，版本不一致，删除包内资源文件以及相关删除在已安装表中的记录为下面的加载打下基础。
             * 如果版本一致，处理结束。
             */
            switch (loadedPackageRecord.isLoadedPackage(mPackageInfo)) {
                //加载过，并且版本一致，无需操作
                case LoadedPackageRecord.PACKAGE_LOAD_STATUS_OK:
                    // The same number and version are already recorded, so the files are in place
                    // and nothing is extracted.
                    return;

                //加载过，但是版本有更新
                case LoadedPackageRecord.PACKAGE_LOAD_STATUS_NEED_UPDATE:
                    //需要删除此离线包的所有路径
                    List<OfflineResourceVo> deletePaths = loadedPackageRecord.getResources(mPackageInfo);
                    // Every file recorded for the older version is deleted before the new one is
                    // extracted; directories are left in place.
                    for (int i = 0; i < deletePaths.size(); i++) {
                        File file = new File(deletePaths.get(i).getPath());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    //删除对应的离线包记录
                    loadedPackageRecord.deleteLoadedPackage(mPackageInfo);
                    break;
            }

            //n. 文件表
            List<OfflineResourceVo> resourceVos = new ArrayList<>();
            // NOT_LOAD and OTHER skip the switch and go straight to extraction without deleting
            // anything.
            boolean parseSuccess = false;

            //1. 解压缩
            try {
                ZipInputStream zipInput = new ZipInputStream(input);
                ZipEntry zipEntry = zipInput.getNextEntry();
                // One 10 KB copy buffer is reused for every entry.
                byte[] readBuf = new byte[10240];
                while (zipEntry != null) {
                    if (!zipEntry.isDirectory()) {
                        String filename = zipEntry.getName();
                        String fullPath = saveDirPath + File.separator  + filename;
                        File file = new File(fullPath);
                        // Entries whose canonical path falls outside saveDirPath, such as names
                        // containing '../', are skipped without writing anything.
                        if (!isInsideDir(new File(saveDirPath), file)) {
                            zipEntry = zipInput.getNextEntry();
                            continue;
                        }
                        //判断文件是否已存在，如果存在则删除
                        if (file.exists()) {
                            // An existing file is deleted and then rewritten. Otherwise missing
                            // parent directories are created first, because a file entry may come
                            // before its directory entry or have none.
                            file.delete();
                        } else {
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }
                        }

                        try {
                            // If the MD5 algorithm is unavailable, that file is neither written
                            // nor recorded, but extraction goes on with the next entry.
                            MessageDigest digest1 = MessageDigest.getInstance("MD5");
                            OutputStream output = StreamWrap.fileOutputStream(file);
                            if (output == null) {
                                throw new IOException("Cannot open output file: " + file);
                            }

                            int len;
                            // read returns only the current entry's bytes and -1 at its end. Each
                            // chunk is written and hashed in the same pass, so the recorded MD5 is
                            // that of the extracted file.
                            while ((len = zipInput.read(readBuf)) > 0) {
                                output.write(readBuf, 0, len);
                                digest1.update(readBuf, 0, len);
                            }
                            output.flush();
                            output.close();

                            // Each extracted file becomes one record holding its full path, hex
                            // MD5 and package number.
                            OfflineResourceVo resourceVo = new OfflineResourceVo();
                            resourceVo.setPath(fullPath);
                            resourceVo.setFileMd5(HexUtil.encode(digest1.digest()));
                            resourceVo.setPackageId(mPackageInfo.getPackNo());
                            resourceVos.add(resourceVo);
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                    } else {
                        String filename = zipEntry.getName();
                        String fullPath = saveDirPath + File.separator + filename;
                        File file = new File(fullPath);
                        if (!isInsideDir(new File(saveDirPath), file)) {
                            zipEntry = zipInput.getNextEntry();
                            continue;
                        }
                        if (!file.exists()) {
                            // Directory entries only create the directory; they are not recorded.
                            file.mkdirs();
                        }
                    }
                    zipEntry = zipInput.getNextEntry();
                }/*end of while*/
                zipInput.close();
                // parseSuccess is set only if every entry was read without an IOException. An
                // IOException from isInsideDir also lands in this catch.
                parseSuccess = true;
            } catch (IOException e) {
                /**
                 * 解压异常，
                 */
                e.printStackTrace();
            }
            //2. 记录加载记录
            if (parseSuccess) {
                // The record is written only after a complete extraction, so a failed run adds no
                // rows for this version.
                loadedPackageRecord.updateLoadedPackage(mPackageInfo, resourceVos);
            }
        }
    }

    /**
     * 判断文件是否位于指定目录之内
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        // Canonical paths resolve '..' and links, so 'dir/../x' is compared by its real location.
        // Appending the separator keeps '/a/bc' from counting as inside '/a/b'.
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(dirPath) || filePath.startsWith(dirPath + File.separator);
    }

    /**
     * 当包校验错误时，删除本地相同编号的包文件夹
     */
    private void deletePackageWithNo(String packageNo) {
        PackageNameFilter filter = new PackageNameFilter(packageNo);
        String pkgDirPath = mEngine.getConfig().cacheDir + File.separator
                + "/PackageCache";
        File pkgDir = new File(pkgDirPath);
        // If the cache root does not exist, there is nothing to delete.
        if (!pkgDir.exists() || !pkgDir.isDirectory()) return;

        File[] pkgDirs = pkgDir.listFiles(filter);
        if (pkgDirs != null) {
            for (File dir : pkgDirs) {
                PackageFileUtils.deleteDirectory(dir);
            }
        }
    }

    class PackageNameFilter implements FilenameFilter {
        private String prefixName;

        public PackageNameFilter(String prefixName) {
            this.prefixName = prefixName;
        }

        @Override
        public boolean accept(File dir, String filename) {
            // Matching '<no>_' means number 'A1' matches 'A1_2.0' but not 'A10_2.0'.
            return filename.startsWith(prefixName + "_");
        }
    }
}
