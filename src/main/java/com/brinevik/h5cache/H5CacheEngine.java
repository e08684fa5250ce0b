/*
 * Coordinates an H5 resource cache: it unpacks a bundled offline zip into the disk cache,
 * periodically asks the server for per-block versions, writes changed resource lists into the
 * database, and serves resources only while the cache is marked usable. The volatile flag
 * mIsCacheUseEnable is the shared state. Each version check clears it, and it is set again only
 * when the server reports no change or after every changed block is written to the database.
 * loadOfflineCache is meant to run before startService, which posts the first check. Each
 * successful check reposts itself after config.checkInterval, and stopService removes the pending
 * task.
 */
package com.brinevik.h5cache;

import android.os.Handler;
import android.text.TextUtils;

import com.brinevik.h5cache.bean.H5CacheResourceVo;
import com.brinevik.h5cache.bean.H5CacheVersionVo;
import com.brinevik.h5cache.downloader.H5ResourceDownloader;
import com.brinevik.h5cache.utils.H5CacheFileTool;
import com.brinevik.h5cache.utils.H5CacheLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class H5CacheEngine {

    private H5CacheConfig config;

    private H5CacheDbMgr dbMgr;//数据库交互管理

    private H5CacheOfflineLoader offlineLoader;//zip文件离线包读取

    private H5CacheVersionCheck versionCheck;//定时检测服务器文件系统版本

    private H5ResourceDiskCache resDiskCache;//资源磁盘缓存管理类

    private H5ResourceDownloader resDownloader;

    private H5ResourceDownloaderService resDownloaderService;

    /**
     * Built with the no-argument constructor, so posted tasks run on the looper of the thread that
     * creates the engine; the repeating version check runs there.
     */
    Handler handler = new Handler();

    private Runnable versionCheckTask;

    /**
     * Gates loadResource and starts false, so nothing is served from cache until a check has
     * completed successfully.
     */
    private volatile boolean mIsCacheUseEnable = false;

    public H5CacheEngine(H5CacheConfig config) {
        this.config = config;
        init();
    }

    private void init() {
        //离线包读取
        offlineLoader = new H5CacheOfflineLoader(config.cacheDir, config.downloadBaseUrl);
        //数据库交互管理
        dbMgr = new H5CacheDbMgr(config.context);
        //资源下载器
        resDownloader = new H5ResourceDownloader();
        //磁盘缓存管理
        resDiskCache = new H5ResourceDiskCache(config.cacheDir);
        //下载服务
        resDownloaderService = new H5ResourceDownloaderService(resDownloader, resDiskCache);
        //文件系统版本检测
        versionCheck = new H5CacheVersionCheck(config.getVersionUrl(), config.getResourceUrl(), config.downloadBaseUrl);

        versionCheckTask = new Runnable() {
            @Override
            public void run() {
                H5CacheLog.d(H5Const.LOG_TAG, String.format("[version-check] 执行缓存更新检查"));
                versionCheck();
            }
        };
        if (config.preCache) {
            H5CacheLog.d(H5Const.LOG_TAG, String.format("[preload] 设置预缓存，开启资源预下载服务"));
            resDownloaderService.startDownload();
        }
    }

    //加载离线文件缓存，如果不存在或者离线版本不一致会自动更新离线版本
    public boolean loadOfflineCache(String assetsName) {
        H5CacheLog.d(H5Const.LOG_TAG, String.format("[offline] 离线包检查：%s", assetsName));
        // The stored offline version is the MD5 of the asset zip last unpacked successfully, so
        // comparing it with the current asset's MD5 detects a new bundled package.
        String version = dbMgr.getOfflineVersion();
        String md5 = H5CacheFileTool.cacheAssetFileMd5(config.context, assetsName);
        if (!TextUtils.isEmpty(version) && version.equals(md5)) {
            //无需更新离线包
            H5CacheLog.d(H5Const.LOG_TAG, String.format("[offline] 离线包无更新，当前离线包版本：%s", version));
        } else {
            H5CacheLog.d(H5Const.LOG_TAG, String.format("[offline] 离线包更新开始，当前离线包版本：%s, 更新离线包版本：%s", version, md5));
            boolean success = offlineLoader.load(config.context, assetsName, resDiskCache.getCacheDir());
            if (!success) {
                //离线包更新失败
                H5CacheLog.e(H5Const.LOG_TAG, String.format("[offline] 离线包更新失败，当前离线包版本：%s", version));
                // The stored version is left unchanged on failure, so the next call compares
                // against the old value and retries the unzip.
                return false;
            }
            dbMgr.setOfflineVersion(md5);
            H5CacheLog.d(H5Const.LOG_TAG, String.format("[offline] 离线包更新成功，当前离线包版本：%s", md5));
        }
        return true;
    }

    //启动版本检测服务
    public void startService() {
        H5CacheLog.d(H5Const.LOG_TAG, String.format("[version-check] 开启缓存更新检测服务"));
        handler.post(versionCheckTask);
    }

    public void stopService() {
        H5CacheLog.d(H5Const.LOG_TAG, String.format("[version-check] 关闭缓存更新检测服务"));
        if (config.preCache) {
            resDownloaderService.stopDownload();
        }
        handler.removeCallbacks(versionCheckTask);
    }

    private void versionCheck() {
        if (versionCheck == null) {
            return;
        }
        // Cleared before the request, so loadResource returns null while the database may be
        // changing.
        mIsCacheUseEnable = false;
        List<H5CacheVersionVo> list = dbMgr.findLocalVersion();
        versionCheck.check(list, new H5CacheVersionCheck.CheckResultCallback() {
            @Override
            public void onSuccess(int resultFlag, List<H5CacheVersionVo> listNeedUpdate) {
                // The next check is queued before the result is handled, so it is queued for every
                // success flag; onFailure queues none.
                handler.postDelayed(versionCheckTask, config.checkInterval);
                if (resultFlag == H5CacheVersionCheck.RESULT_FLAG_CLEAN) {
                    H5CacheLog.d(H5Const.LOG_TAG, String.format("[version-check] 清空本地缓存"));
                    mIsCacheUseEnable = false;
                    // A clean result calls dbMgr.clean and leaves the flag false until a later
                    // check succeeds.
                    dbMgr.clean();
                } else if (resultFlag == H5CacheVersionCheck.RESULT_FLAG_UPDATE) {
                    H5CacheLog.d(H5Const.LOG_TAG, String.format("[version-check] 缓存有更新"));
                    //步骤一：首先更新数据库
                    try {
                        for (H5CacheVersionVo versionVo : listNeedUpdate) {
                            boolean result = dbMgr.updateLocalResource(versionVo.getBlockId(), versionVo.getListBlockRes());
                            if (!result) {
                                // Any failed block ends the loop: blocks already written stay
                                // written, but the flag stays false and nothing is queued for
                                // download.
                                throw new Exception("更新数据库错误");
                            }
                            //更新db H5CacheVersionVo
                            dbMgr.updateLocalVersion(versionVo);
                        }
                        //步骤二：数据库更新完成，缓存可用
                        mIsCacheUseEnable = true;
                        //数据库更新完成之后，再更新下载器
                        if (config.preCache) {
                            // Flattens every changed block's resource list into one batch for the
                            // pre-download queue; for example, two blocks with 3 and 5 resources
                            // give 8 entries.
                            List<H5CacheResourceVo> infos = new ArrayList<>();
                            for (H5CacheVersionVo entity : listNeedUpdate) {
                                infos.addAll(entity.getListBlockRes());
                            }
                            resDownloaderService.addResourceInfos(infos);
                        }
                    } catch (Exception ex) {
                        //数据库更新失败，不更新下载器，缓存不可用
                        mIsCacheUseEnable = false;
                    }
                } else if (resultFlag == H5CacheVersionCheck.RESULT_FLAG_NO_UPADATE) {
                    H5CacheLog.d(H5Const.LOG_TAG, String.format("[version-check] 缓存无更新"));
                    mIsCacheUseEnable = true;
                }
            }

            @Override
            public void onFailure(int errorFlag) {
                H5CacheLog.e(H5Const.LOG_TAG, String.format("[version-check] 缓存检查失败"));
                mIsCacheUseEnable = false;
            }
        });
    }

    /**
     * Returns null whenever the cache is unusable or the URL has no database entry, so a null
     * result means the resource is not served from cache.
     */
    public InputStream loadResource(String url) {
        if (!mIsCacheUseEnable) {
            H5CacheLog.d(H5Const.LOG_TAG, String.format("[intercept] 缓存更新中，缓存暂不可用"));
            return null;
        }
        //缓存可用的情况下，唯一key是url
        H5CacheResourceVo vo = dbMgr.findResources(url);
        if (vo == null) {
            H5CacheLog.e(H5Const.LOG_TAG, String.format("[intercept] 缓存文件不在缓存列表中，缓存不可用[%s]", url));
            return null;
        }
        return this.resDownloaderService.loadResource(vo);
    }
}
