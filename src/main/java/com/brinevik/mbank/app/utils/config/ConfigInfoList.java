/*
 * Gson-bound response whose LIST array becomes the ConfigInfoVo entries ConfigManager reads after
 * the cache-version query.
 */
package com.brinevik.mbank.app.utils.config;

import com.google.gson.annotations.SerializedName;
import com.brinevik.android.entity.YTBaseVo;

import java.util.List;

public class ConfigInfoList extends YTBaseVo {
    private static final long serialVersionUID = 4899538278040152828L;
    /**
     * Null when the response has no LIST; ConfigManager then leaves its map unchanged.
     */
    @SerializedName("LIST")
    private List<ConfigInfoVo> listConfig;

    public List<ConfigInfoVo> getListConfig() {
        return listConfig;
    }

    public void setListConfig(List<ConfigInfoVo> listConfig) {
        this.listConfig = listConfig;
    }
}
