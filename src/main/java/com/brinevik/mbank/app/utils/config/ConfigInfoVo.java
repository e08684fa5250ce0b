/*
 * Pairs one config type's server version, read from the response, with the version and content
 * last saved on the device, so callers can tell whether the saved copy is stale.
 */
package com.brinevik.mbank.app.utils.config;

import com.google.gson.annotations.SerializedName;
import com.brinevik.android.entity.YTBaseVo;

public class ConfigInfoVo extends YTBaseVo {
    private static final long serialVersionUID = 4899538278040152828L;
    @SerializedName("CACHE_TYPE")
    private String configType;
    @SerializedName("CACHE_ID")
    private String configServerVersion;
    /**
     * Starts as an empty string rather than null, so isConfigUpdate can call equals on it
     * directly.
     */
    private String configLocalVersion = "";
    private String configLocalContent = "";

    public String getConfigType() {
        return configType;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    public String getConfigServerVersion() {
        return configServerVersion;
    }

    public void setConfigServerVersion(String configServerVersion) {
        this.configServerVersion = configServerVersion;
    }

    public String getConfigLocalVersion() {
        return configLocalVersion;
    }

    public void setConfigLocalVersion(String configLocalVersion) {
        this.configLocalVersion = configLocalVersion;
    }

    public String getConfigLocalContent() {
        return configLocalContent;
    }

    public void setConfigLocalContent(String configLocalContent) {
        this.configLocalContent = configLocalContent;
    }

    /**
     * True whenever the saved version differs from the server's, including when nothing was saved:
     * local "" against server "3" gives true.
     */
    public boolean isConfigUpdate() {
        return !configLocalVersion.equals(configServerVersion);
    }
}
