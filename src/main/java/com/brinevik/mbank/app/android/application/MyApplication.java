/*
 * Sets up the application process. After the base class starts, init configures each shared
 * service once, in a fixed order, before any screen runs. The service URL is configured before the
 * H5 cache and offline-package steps, which read the service base URL. The request layer is given
 * common parameters plus encryption and decryption hooks. The remaining steps register crash
 * handling, the database, image loading, the secure keyboard, sharing and push.
 */
package com.brinevik.mbank.app.android.application;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.StrictMode;
import android.support.multidex.MultiDex;

import com.mob.MobSDK;
import com.brinevik.analytics.crash.CrashTrackProcessor;
import com.brinevik.android.application.YTBaseApplication;
import com.brinevik.android.widget.keyboard.YTKeyboardConfiguration;
import com.brinevik.android.widget.keyboard.YTSafeKeyboard;
import com.brinevik.h5cache.H5CacheConfig;
import com.brinevik.h5cache.H5CacheService;
import com.brinevik.logs.Logs;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.sqlite.DBConfig;
import com.brinevik.mbank.app.android.sqlite.DBConstans;
import com.brinevik.mbank.app.android.sqlite.DBHelper;
import com.brinevik.mbank.app.consts.Constans;
import com.brinevik.mbank.app.jpush.JPushUtil;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.mobile.h5core.offline.OfflineConfig;
import com.brinevik.mobile.h5core.offline.OfflineService;
import com.brinevik.mobile.h5core.offline.check.DefaultCheckService;
import com.brinevik.safe.YTSafe;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPResponseDecryptDelegate;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.http.AppJSResponseHandler;
import com.brinevik.service.param.YTBaseRequestParams;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.brinevik.utils.AndroidUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MyApplication extends YTBaseApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so secondary dex files are available before onCreate and
        // before any code loaded from them runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
        // A VmPolicy built with no options enabled replaces any earlier VM policy, so no VM-level
        // StrictMode checks are active.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    /**
     * 初始化基础配置
     */
    private void init() {
        // 初始化加密配置
        YTSafe.init(mApp, false);
        // 关闭日志
        Logs.closeLogs();
        // 初始化服务地址
        Constans.configServerUrl();
        // 注册崩溃拦截
        initCrashConfig();
        // 初始化H5缓存配置
        initH5CacheConfig();
        // 初始化离线包配置
        initOfflineConfig();
        // 初始化统一的请求策略
        initRequestConfig();
        // 初始化数据库配置
        initDBConfig();
        // 初始化图片库配置
        initImageLoaderConfig();
        // 初始化键盘配置
        initKeyboardConfig();
        // 初始化分享配置
        initShareSDK();
        // 初始化极光推送配置
        initJpush();
    }

    /**
     * 初始化崩溃日志配置
     */
    private void initCrashConfig() {
        registerCrashProcessor(new CrashTrackProcessor());
    }

    /**
     * 初始化图片库配置
     */
    private void initImageLoaderConfig() {
        // Default display options, applied to every displayImage call that passes none, such as
        // those in the adapters.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_icon); // 设置图片在下载期间显示的图片
        builder.showImageForEmptyUri(R.drawable.default_icon);// 设置图片Uri为空或是错误的时候显示的图片
        builder.showImageOnFail(R.drawable.default_icon); // 设置图片加载/解码过程中错误时候显示的图片
        builder.resetViewBeforeLoading(false);// 设置图片在下载前是否重置，复位
        builder.cacheInMemory(true); // 设置下载的图片是否缓存在内存中
        builder.cacheOnDisk(true); // 设置下载的图片是否缓存在SD卡中
        builder.considerExifParams(true);
        // Decodes at a reduced size by halving. A 1000-pixel-wide image in a 300-pixel view halves
        // once to 500, and halving again would go below 300, so 500 is kept.
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);// 设置图片以如何的编码方式显示
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory at the
        // cost of alpha.
        builder.bitmapConfig(Bitmap.Config.RGB_565);// 设置图片的解码类型
        // 初始化配置
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(mApp);
        // Limits: 2 × 1024 × 1024 = 2,097,152 bytes of memory cache, plus 50 × 1024 × 1024 =
        // 52,428,800 bytes and at most 100 files on disk.
        configBuilder.memoryCacheSize(2 * 1024 * 1024); // 内存缓存的最大值
        configBuilder.diskCacheSize(50 * 1024 * 1024);// SD卡缓存的最大值
        configBuilder.diskCacheFileCount(100);// 可以缓存的文件数量
        // 将保存的时候的URI名称用MD5加密
        configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        configBuilder.imageDownloader(new BaseImageDownloader(mApp));
        configBuilder.defaultDisplayImageOptions(builder.build()); // 设置默认的图片显示配置

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(configBuilder.build());
    }

    /**
     * 初始化H5缓存配置
     */
    private void initH5CacheConfig() {
        // The same service base URL serves both version checks and downloads for cached H5
        // resources.
        H5CacheConfig.Builder builder = new H5CacheConfig.Builder(mApp);
        builder.preCache(true); // 是否开启预缓存
        builder.checkBaseUrl(ServiceUrlManager.getServiceBaseUrl());
        builder.downloadBaseUrl(ServiceUrlManager.getServiceBaseUrl());
        builder.writeDebugLogs(false); // 是否开启调试信息
        H5CacheService.getInstance().init(builder.build());
        // start is called only after init has received the built config.
        H5CacheService.getInstance().start(null); // 无预置离线包，仅启动版本检测
    }

    /**
     * 初始化数据库配置
     */
    private void initDBConfig() {
        DBConfig.Builder builder = new DBConfig.Builder(mApp);
        builder.setDBVersion(DBConstans.DB_VERSION);
        builder.setDBName(DBConstans.DB_NAME);
        builder.setDBSQL(DBConstans.createSQL());
        // Version, name and creation SQL all come from DBConstans; DBHelper is a singleton, so
        // this init configures the one instance the rest of the app uses.
        DBHelper.getInstance().init(builder.build());
    }

    /**
     * 初始化统一的请求策略
     */
    private void initRequestConfig() {
        // 配置公共请求参数
        YTBaseRequestParams.setParamsInitListener(new YTBaseRequestParams.OnParamsInitListener() {
            // Called by the request layer to get common parameters; getCommonParams builds a new
            // map each time, so REQ_TIME is fresh on every call.
            @Override
            public Map<String, Object> onAddCommonParams() {
                return getCommonParams();
            }
        });
        // 设置请求加密算法
        APPRestClient.setEncryptDelegate(new APPRestClient.EncryptDelegate() {
            @Override
            public String getEncryptString(String value, String merchantId) {
                // The merchant id supplied by the client is passed through to CryptoUtil along
                // with the application context.
                String encryptValue = CryptoUtil.encryptDataWithSM(mApp, value, merchantId);
                return encryptValue;
            }
        });
        // 设置请求解密算法
        APPResponseHandler.setDecryptDelegate(new APPResponseDecryptDelegate() {
            @Override
            public String getDecryptString(String value, String merchantId) {
                return CryptoUtil.decryptDataWithSM(mApp, value, merchantId);
            }
        });
        // The JS response handler gets the same decryption as APPResponseHandler, so both response
        // paths decode data with one algorithm.
        AppJSResponseHandler.setDecryptDelegate(new APPResponseDecryptDelegate() {
            @Override
            public String getDecryptString(String value, String merchantId) {
                return CryptoUtil.decryptDataWithSM(mApp, value, merchantId);
            }
        });
    }

    /**
     * Builds a new map on every call. REQ_TIME is local time in yyyyMMddHHmmss, a 14-digit string.
     * CLIENT_NO and DEVICE_ID both carry the device UUID, and DEVICE_SEQ carries the OS version.
     */
    private Map<String, Object> getCommonParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        // 报文时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String reqTime = sdf.format(new Date(System.currentTimeMillis()));
        map.put("REQ_TIME", reqTime); // 请求时间
        map.put("CLIENT_NO", AndroidUtil.getDeviceUUID(getInstance()));
        map.put("CLIENT_TYPE", "A");
        map.put("CLIENT_OS", "A");
        map.put("CLIENT_INFO", "1");
        map.put("DEVICE_SEQ", AndroidUtil.getOSVersion(getInstance()));//系统版本信息
        map.put("DEVICE_TYPE", "A");
        map.put("DEVICE_ID", AndroidUtil.getDeviceUUID(getInstance()));//设备标识
        return map;
    }

    /**
     * 初始化键盘配置
     */
    private void initKeyboardConfig() {
        // Enables a title bar on the secure keyboard using the keyboard_title_name string, then
        // applies it globally through YTSafeKeyboard.init.
        YTKeyboardConfiguration.Builder builder = new YTKeyboardConfiguration.Builder(mApp);
        builder.showTitle(true);
        builder.titleName(R.string.keyboard_title_name);
        YTSafeKeyboard.init(builder.build());
    }

    /**
     * 初始化分享配置
     */
    private void initShareSDK() {
        MobSDK.init(this);
    }

    /**
     * 初始化极光推送配置
     */
    private void initJpush() {
        JPushUtil.initJpush(getApplicationContext(), true);
    }


    /**
     * 初始化离线包配置
     */

    private void initOfflineConfig() {
        OfflineConfig.Builder builder = new OfflineConfig.Builder(mApp);

        // Drops the last path segment of the base URL: a base of a/b/c yields a/b, and one ending
        // in a slash loses only that slash. A URL with no slash makes lastIndexOf return -1, and
        // substring then throws StringIndexOutOfBoundsException.
        int lastIndexOf = ServiceUrlManager.getServiceBaseUrl().lastIndexOf("/");
        String currentBaseUrl = ServiceUrlManager.getServiceBaseUrl().substring(0, lastIndexOf);
        builder.remoteServerUrl(currentBaseUrl);


        builder.writeDebugLogs(false);

        String path = "/common/getOfflinePackages.do";
        // The package check endpoint is the absolute service URL for this path, queried through
        // DefaultCheckService.
        String checkServiceUrl = ServiceUrlManager.getServiceAbsUrl(path);


        DefaultCheckService service = new DefaultCheckService(checkServiceUrl);

        OfflineService.init(builder.build(), service, null);
        // start runs only after init has received the config and the check service.
        OfflineService.start();
    }

    /**
     * 初始化地图配置
     */
    private void initMapConfig() {

    }
}
