/*
 * Plain data holder for one district: name, code, address code and the market outlets inside it,
 * accessed through getters and setters.
 */
package com.brinevik.mbank.app.android.activity.websitequery.picker;

import com.brinevik.android.entity.YTBaseVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 区县：名称、编码、地址编码（P_C_T_ID）和区县内的农贸市场网点
 */
public class DistrictModel extends YTBaseVo {

    private String name;// 区县名称
    private String TOWN_ID;// 区县编码
    private String zipcode;// 地址编码
    private List<MarketInstModel> marketInstList = new ArrayList<MarketInstModel>();// a parser's placeholder has an empty list too

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTOWN_ID() {
        return TOWN_ID;
    }

    public void setTOWN_ID(String TOWN_ID) {
        this.TOWN_ID = TOWN_ID;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public List<MarketInstModel> getMarketInstList() {
        return marketInstList;
    }

    /**
     * Replaces the list reference rather than copying it; a null argument replaces the empty
     * default with null.
     */
    public void setMarketInstList(List<MarketInstModel> marketInstList) {
        this.marketInstList = marketInstList;
    }
}
