/*
 * Keeps one shared table of config entries keyed by type, built from the server's cache-version
 * list merged with versions and content saved in shared preferences. configCheck must complete
 * before lookups mean anything: until then isConfigTypeUpdate reports every type as changed and
 * parseConfigContent returns null. After a caller fetches fresh content for a type, it calls
 * updateLocalConfig, which saves the server version and the content and refreshes the in-memory
 * entry so later checks report that type as current.
 */
package com.brinevik.mbank.app.utils.config;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.utils.sputil.SharedPreferenceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigManager {
    public static final String CONFIG_TYPE_SPLASH = "QD";
    public static final String CONFIG_TYPE_BANNER = "BN";
    public static final String CONFIG_TYPE_NOTICE = "GG";
    public static final String CONFIG_TYPE_MENU = "MN";
    /**
     * Added to the type to form the content's preference key; the bare type key holds the version.
     */
    private static final String CONFIG_CONTENT_SUFFIX = "_CONTENT";

    private static volatile ConfigManager instance = null;

    /**
     * A type repeated in the list or in a later check replaces the earlier entry.
     */
    private Map<String, ConfigInfoVo> configMap = new HashMap<String, ConfigInfoVo>();

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    private ConfigManager() {
    }

    /**
     * 查询服务端配置版本，成功或失败后都会回调
     */
    public void configCheck(final LoadConfigCallback callback) {
        YTBaseRequestParams requestParams = new YTBaseRequestParams(0);
        final String ssid = CryptoUtil.genRandomKey();
        APPRestClient.appUpdate(ServiceUrlManager.getServiceAbsUrl("login/queryCache.do"), requestParams, new APPResponseHandler<ConfigInfoList>(ConfigInfoList.class, ssid) {
            @Override
            public void onSuccess(ConfigInfoList configInfoList) {
                // The map is filled before onFinish, so the callback can query it right away.
                createConfigMap(configInfoList.getListConfig());
                if (null != callback) {
                    callback.onFinish();
                }
            }

            @Override
            public void onFailure(String statecode, String msg) {
                if (null != callback) {
                    callback.onFinish();
                }
            }
        }, ssid);
    }

    private void createConfigMap(List<ConfigInfoVo> configInfoVoList) {
        if (null == configInfoVoList) {
            return;
        }

        for (ConfigInfoVo configInfoVo : configInfoVoList) {
            // The type itself is the preference key for the saved version; an empty result means
            // nothing was saved, leaving both local fields at their empty defaults.
            String locallVersion = SharedPreferenceUtil.getInfoFromShared(configInfoVo.getConfigType(), "");
            if (!TextUtils.isEmpty(locallVersion)) {
                configInfoVo.setConfigLocalVersion(locallVersion);
                String localContent = SharedPreferenceUtil.getInfoFromShared(configInfoVo.getConfigType() + CONFIG_CONTENT_SUFFIX, "");
                configInfoVo.setConfigLocalContent(localContent);
            }
            configMap.put(configInfoVo.getConfigType(), configInfoVo);
        }
    }

    public boolean isConfigTypeUpdate(String type) {
        ConfigInfoVo configInfoVo = configMap.get(type);

        // An unknown type, for example before any check succeeded, counts as needing an update.
        if (null == configInfoVo) {
            return true;
        }
        return configInfoVo.isConfigUpdate();
    }

    public void updateLocalConfig(String type, String localContent) {
        ConfigInfoVo configInfoVo = configMap.get(type);
        if (null != configInfoVo) {
            // Saves the server version rather than a caller value, so the next createConfigMap
            // marks this type current until the server version changes.
            SharedPreferenceUtil.setInfoToShared(type, configInfoVo.getConfigServerVersion());
            SharedPreferenceUtil.setInfoToShared(type + CONFIG_CONTENT_SUFFIX, localContent);
            configInfoVo.setConfigLocalVersion(configInfoVo.getConfigServerVersion());
            configInfoVo.setConfigLocalContent(localContent);
        }
    }

    public <T> T parseConfigContent(String type, Class<T> classOfT) {
        ConfigInfoVo configInfoVo = configMap.get(type);

        if (null == configInfoVo) {
            return null;
        }
        // An empty saved content string makes Gson return null.
        Gson gson = new Gson();
        T obj = gson.fromJson(configInfoVo.getConfigLocalContent(), classOfT);
        return obj;
    }

    public interface LoadConfigCallback {
        void onFinish();
    }
}
