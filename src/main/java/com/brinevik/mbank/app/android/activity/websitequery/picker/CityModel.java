/*
 * Plain data holder for one city in the picker: name, code and its districts, accessed only
 * through getters and setters.
 */
package com.brinevik.mbank.app.android.activity.websitequery.picker;

import com.brinevik.android.entity.YTBaseVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市：名称、编码和下属区县（china_city.xml / city_shanxi_market.xml 的 city 元素）
 */
public class CityModel extends YTBaseVo {

    private String name;// 城市名称
    private String CITY_ID;// 城市编码
    private List<DistrictModel> districtList = new ArrayList<DistrictModel>();// a parser's placeholder has an empty list too

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCITY_ID() {
        return CITY_ID;
    }

    public void setCITY_ID(String CITY_ID) {
        this.CITY_ID = CITY_ID;
    }

    public List<DistrictModel> getDistrictList() {
        return districtList;
    }

    /**
     * Replaces the list reference itself, so passing null replaces the empty default list with
     * null.
     */
    public void setDistrictList(List<DistrictModel> districtList) {
        this.districtList = districtList;
    }
}
