/*
 * Coordinates offline H5 packages. It takes package lists from a check or a push, loads common and
 * business packages on request, and answers web view resource requests from unpacked package
 * directories. A successful check sets mCheckPackageStatus to 2 and passes the list to
 * setOfflinePackages. That method stores the list in the in-memory info manager, hands the common
 * packages to CommonPackageMgr to download, and preloads business packages on Wi-Fi. loadPackage
 * requires status 2, makes sure the common packages are complete, then verifies, downloads if
 * needed and loads the named business package. loadResource serves files only under status 2, and
 * business files only while mLocalResourceEnable is set.
 */
package com.brinevik.mobile.h5core.offline;

import android.net.Uri;
import android.text.TextUtils;

import com.brinevik.mobile.h5core.offline.check.IPackageCheckListener;
import com.brinevik.mobile.h5core.offline.entity.OfflinePackageVo;
import com.brinevik.mobile.h5core.offline.info.IPackageInfoMgr;
import com.brinevik.mobile.h5core.offline.info.MemoryPackageInfoMgr;
import com.brinevik.mobile.h5core.offline.loader.BasePackageLoader;
import com.brinevik.mobile.h5core.offline.loader.PackageLoader;
import com.brinevik.mobile.h5core.offline.push.IPackagePushListener;
import com.brinevik.mobile.h5core.offline.utils.OfflineLog;
import com.brinevik.utils.NetReachableUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class OfflineEngine implements IPackageCheckListener, IPackagePushListener {
    /** 校验离线包状态 */
    // 需要请求
    private static final int CHECK_PACKAGE_STATUS_NEED_REQ = 0;
    // 开始更新
    private static final int CHECK_PACKAGE_STATUS_START_REQ = 1;
    // 校验成功
    private static final int CHECK_PACKAGE_STATUS_REQ_SUCCESS = 2;

    private final OfflineConfig config;

    // 公共离线包管理器
    private CommonPackageMgr commonPackageMgr;
    // 缓存更新的的离线包列表内存缓存器
    private IPackageInfoMgr packageDataMgr;
    // 磁盘缓存器
    private H5ResourceDiskLoader resourceDiskLoader;
    // 下载管理器
    private DownloadDispatcher dispatcher;
    // 预置包加载器
    private PackagePreset presetLoader;

    // 校验离线包结果码
    private volatile int mCheckPackageStatus = CHECK_PACKAGE_STATUS_NEED_REQ;
    // 本地资源是否可用，离线包加载失败时关闭
    private volatile boolean mLocalResourceEnable = false;

    OfflineEngine(OfflineConfig config) {
        this.config = config;
        init();
    }

    private void init(){
        presetLoader = new PackagePreset(config.cacheDir);

        packageDataMgr = new MemoryPackageInfoMgr();

        resourceDiskLoader = new H5ResourceDiskLoader();

        dispatcher = new DownloadDispatcher();

        // The Wi-Fi check here only logs; setOfflinePackages checks Wi-Fi again each time a list
        // arrives to decide on preloading.
        if (NetReachableUtil.isReachableViaWiFi(config.context)) {
            OfflineLog.d(OfflineConfig.LOG_TAG, String.format("[config] 当前网络是WIFI，开启离线包预加载"));
        }else{
            OfflineLog.d(OfflineConfig.LOG_TAG, String.format("[config] 当前网络非WIFI，关闭离线包预加载"));
        }
    }

    public OfflineConfig getConfig() {
        return config;
    }

    public DownloadDispatcher getDispatcher() {
        return dispatcher;
    }

    /**
     * 预置包加载
     *
     * @param assertsPackages 预置在assert下的离线包路径列表
     * @return 加载结果码
     */
    public int presetPackage(List<String> assertsPackages) {
        OfflineLog.d(OfflineConfig.LOG_TAG, String.format("[preset] 离线包预置开始"));
        if (assertsPackages != null && assertsPackages.size() > 0) {
            presetLoader.load(config.context, assertsPackages);
        }else{
            OfflineLog.d(OfflineConfig.LOG_TAG, String.format("[preset] 无可用预置包"));
        }
        OfflineLog.d(OfflineConfig.LOG_TAG, String.format("[preset] 离线包预置完成"));
        // Returns 1000 whatever presetLoader.load did and whether or not any paths were given.
        return 1000;
    }

    /**
     * 加载本地资源，先查找公共离线包目录，再查找业务离线包目录，未找到则返回null
     *
     * @param url 资源请求路径
     * @return webview使用的数据流
     */
    public InputStream loadResource(String url) {
        InputStream is = null;

        Uri uri = Uri.parse(url);
        String urlPath;
        // The request is rebuilt from scheme, host, optional port and path, which drops any query
        // and fragment, and then remoteServerUrl is cut out. For example, with remoteServerUrl S,
        // the request S + "/js/a.js?v=2" becomes "/js/a.js". The port appears only when the URL
        // states one explicitly.
        if(uri.getPort()!=-1){
            urlPath = String.format("%s://%s:%d%s", uri.getScheme(), uri.getHost(), uri.getPort(), uri.getPath()).replace(config.remoteServerUrl, "");
        }else{
            urlPath = String.format("%s://%s%s", uri.getScheme(), uri.getHost(), uri.getPath()).replace(config.remoteServerUrl, "");
        }

        // No file is served while the status is not 2, for example between onStart and onSuccess
        // or after onFailure.
        if (CHECK_PACKAGE_STATUS_REQ_SUCCESS != mCheckPackageStatus) {
            return null;
        }

        // Common files are tried first and are served even when mLocalResourceEnable is false;
        // business files also need that flag.
        String commonDir = config.cacheDir + OfflineConfig.OFFLINE_LOADING_DIR + OfflineConfig.OFFLINE_LOADING_COMMON_DIR;
        // isInsideDir rejects a path that leaves the directory after canonical resolution, such as
        // a urlPath of /../x, so no file outside the package directories is opened.
        String cacheFile = commonDir + urlPath;
        is = isInsideDir(commonDir, cacheFile) ? resourceDiskLoader.loadResource(cacheFile) : null;
        if (is != null) {
            return is;
        }

        if(!mLocalResourceEnable){
            OfflineLog.d(OfflineConfig.LOG_TAG, String.format("[intercept] 加载离线包失败，本地资源暂不可用"));
            return null;
        }

        String bizDir = config.cacheDir + OfflineConfig.OFFLINE_LOADING_DIR + OfflineConfig.OFFLINE_LOADING_BIZ_DIR;
        cacheFile = bizDir + urlPath;
        is = isInsideDir(bizDir, cacheFile) ? resourceDiskLoader.loadResource(cacheFile) : null;
        if (is != null) {
            return is;
        }

        return null;
    }

    /**
     * Canonical paths resolve dot-dot segments and symbolic links before the comparison. Adding
     * the separator stops a sibling such as common2 from matching the base common. Any IOException
     * counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String filePath) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 加载离线包
     * 先加载公共离线包，再加载业务离线包
     * 如果本地有，则加载本地包;如果本地没有则从服务器下载离线包，异步模式下启动下载后直接返回;同步模式下完成后加载本地离线包
     *
     * @param offlinePackageNo 下载离线包编号
     * @return 返回加载离线包的最终结果
     */
    public synchronized int loadPackage(String offlinePackageNo) {

        // The method is synchronized on the engine, so two loadPackage calls never overlap.
        OfflineLog.d(OfflineConfig.LOG_TAG, String.format("[load-package] (编号: %s)--------开始", offlinePackageNo));

        // 离线包可用性校验
        if(CHECK_PACKAGE_STATUS_REQ_SUCCESS != mCheckPackageStatus){
            OfflineLog.d(OfflineConfig.LOG_TAG, String.format("[load-package] (编号: %s)-正在更新离线包信息，暂不可用", offlinePackageNo));
            // An empty number is tested only after the status, so an empty number during a check
            // still returns 1001.
            return 1001;
        }else{
            // Raised before loading and lowered below when the common or business step does not
            // return 1000. Once the method returns, the flag stays true only after a 1000 result
            // or a 1003 for an empty number.
            mLocalResourceEnable = true;
        }

        if(TextUtils.isEmpty(offlinePackageNo)){
            return 1003;
        }

        // Common packages must be complete first. Any other result, such as 3001, 3002 or 3004, is
        // returned as is and the business package is not touched.
        int ret = loadCommonPackage();
        if(ret != 1000){
            mLocalResourceEnable = false;
            return ret;
        }

        ret = loadBizPackage(offlinePackageNo);
        if(ret == 1000){
            OfflineLog.d(OfflineConfig.LOG_TAG, String.format("[load-package] (编号: %s)--------加载成功 ", offlinePackageNo));
        }else{
            mLocalResourceEnable = false;
        }

        return ret;
    }

    /**
     * 加载公共离线包
     *
     * @return 加载结果码
     */
    private int loadCommonPackage(){
        // 3001 until a list has arrived, since the manager is created only in setOfflinePackages.
        if(commonPackageMgr==null){
            return 3001;
        }

        // Any status other than 3003 calls startDownload and returns the status read afterwards.
        // For example, after 2 of 3 succeeded and 1 failed, the retry moves the failed package
        // back to pending, and 3002 is returned unless that retry has already reported.
        if(commonPackageMgr.getStatus()!=3003) {
            commonPackageMgr.startDownload();
            return commonPackageMgr.getStatus();
        }else{
            return 1000;
        }
    }

    /**
     * 加载业务离线包
     *
     * @param packageNo 离线包编号
     * @return 加载结果码
     */
    private int loadBizPackage(String packageNo){
        // 1002 when the number is not in the stored list.
        OfflinePackageVo packageInfo = packageDataMgr.findPackageByBid(packageNo);
        if(packageInfo==null){
            OfflineLog.d(OfflineConfig.LOG_TAG, String.format("[load-package] (编号: %s)-业务离线包ID不在列表中", packageNo));
            return 1002;
        }

        OfflineLog.d(OfflineConfig.LOG_TAG, String.format("[load-package] (编号: %s、版本: %s)-业务离线包信息", packageInfo.getPackNo(), packageInfo.getPackVersion()));

        PackageLoader packageLoader = new BasePackageLoader(this, packageInfo);

        // The local copy is verified first; only a result other than 1000 leads to a download.
        int ret = packageLoader.verify();
        if(ret!=1000){
            OfflineLog.d(OfflineConfig.LOG_TAG, String.format("[load-package] (编号: %s、版本: %s)-远程加载业务离线包", packageInfo.getPackNo(), packageInfo.getPackVersion()));

            PackageDownloadTask task = new RealPackageDownloadTask(this, packageInfo);
            // In async mode the download is started with executeAsyn and the local verify result,
            // which is not 1000, is returned at once. loadPackage therefore clears
            // mLocalResourceEnable, even if the background download later loads the package.
            if(config.asyncMode){
                task.executeAsyn(new PackageDownloadCallbck() {
                    @Override
                    public boolean onProcess(PackageDownloadTask task, PackageLoader loader) {
                        if(loader.verify()!=1000 || !loader.loadPackage()){
                            return false;
                        }
                        return true;
                    }

                    @Override
                    public void onFailure(PackageDownloadTask task, int errorCode) {
                    }

                    @Override
                    public void onSuccess(PackageDownloadTask task) {

                    }
                });
                return ret;
            }else{
                // In sync mode execute returns the downloaded package's loader. A null loader
                // gives 4002, and the new package must pass verify before it is loaded.
                packageLoader = task.execute();
                if(packageLoader==null){
                    return 4002;
                }

                ret = packageLoader.verify();
                if(ret!=1000){
                    return ret;
                }
            }
        }else{
            OfflineLog.d(OfflineConfig.LOG_TAG, String.format("[load-package] (编号: %s、版本: %s)-本地加载业务离线包", packageInfo.getPackNo(), packageInfo.getPackVersion()));
        }

        // Reached both by a package that verified locally and by one downloaded synchronously and
        // verified.
        packageLoader.loadPackage();

        return 1000;
    }

    @Override
    public void onStart() {
        // These three check-listener callbacks drive mCheckPackageStatus: 1 while a check runs, 2
        // after success, and 0 after failure. After a failure nothing is served until a later
        // check succeeds.
        mCheckPackageStatus = CHECK_PACKAGE_STATUS_START_REQ;
    }

    @Override
    public void onSuccess(List<OfflinePackageVo> datas) {
        mCheckPackageStatus = CHECK_PACKAGE_STATUS_REQ_SUCCESS;
        setOfflinePackages(datas);
    }

    @Override
    public void onFailure(int code) {
        mCheckPackageStatus = CHECK_PACKAGE_STATUS_NEED_REQ;
    }

    @Override
    public void onReceive(List<OfflinePackageVo> packages) {
        // A pushed list replaces the stored one and restarts common downloads without changing
        // mCheckPackageStatus.
        setOfflinePackages(packages);
    }

    /**
     * 设置离线包信息列表，并启动下载离线包
     *
     * @param packages 离线包列表
     * @return 始终返回true
     */
    public boolean setOfflinePackages(List<OfflinePackageVo> packages) {
        // 设置已更新的远程离线包列表
        packageDataMgr.setPackages(packages);

        // 公共离线包设置并下载
        List<OfflinePackageVo> commonPackages = packageDataMgr.findCommonPackages();
        // The manager is created once and reused. setPackages resets it for the new common list,
        // so startDownload then starts every common package again.
        if(commonPackageMgr==null){
            commonPackageMgr = new CommonPackageMgr(this);
        }
        commonPackageMgr.setPackages(commonPackages);
        commonPackageMgr.startDownload();

        // 预加载业务离线包，需要在WIFI下运行
        if (NetReachableUtil.isReachableViaWiFi(config.context)) {
            // Preloading runs only if the device is on Wi-Fi when the list arrives.
            preloadPackages();
        }

        return true;
    }

    /**
     * 预加载业务离线包
     */
    private void preloadPackages(){
        // Each preload package is downloaded, verified and loaded in the background; the outcome
        // is only logged, and nothing here waits for it or tracks it.
        List<OfflinePackageVo> bizPackages = packageDataMgr.findPreloadPackages();

        for(int i=0; i<bizPackages.size(); i++){
            final OfflinePackageVo packageInfo = bizPackages.get(i);

            new RealPackageDownloadTask(this, packageInfo).executeAsyn(new PackageDownloadCallbck() {
                @Override
                public boolean onProcess(PackageDownloadTask task, PackageLoader loader) {
                    // Same check order as for common packages: a package is loaded only after
                    // verify returns 1000.
                    if(loader.verify()!= 1000){
                        OfflineLog.d(OfflineConfig.LOG_TAG, String.format("[preload] (编号: %s、版本: %s)-预下载业务离线包校验失败", task.packageInfo().getPackNo(), task.packageInfo().getPackVersion()));
                        return false;
                    }

                    if(!loader.loadPackage()){
                        return false;
                    }

                    OfflineLog.d(OfflineConfig.LOG_TAG, String.format("[preload] (编号: %s、版本: %s)-预下载业务离线包加载成功", task.packageInfo().getPackNo(), task.packageInfo().getPackVersion()));
                    return true;
                }

                @Override
                public void onFailure(PackageDownloadTask task, int errorCode) {
                }

                @Override
                public void onSuccess(PackageDownloadTask task) {
                }
            });
        }
    }

}
