/*
 * Plain data holder for one province: name, code and its cities, accessed through getters and
 * setters.
 */
package com.brinevik.mbank.app.android.activity.websitequery.picker;

import com.brinevik.android.entity.YTBaseVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份：名称、编码和下属城市（china_city.xml 的 province 元素）
 */
public class ProvinceModel extends YTBaseVo {

    private String name;// 省份名称
    private String PROV_ID;// 省份编码
    private List<CityModel> cityList = new ArrayList<CityModel>();// a parser's placeholder has an empty list too

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPROV_ID() {
        return PROV_ID;
    }

    public void setPROV_ID(String PROV_ID) {
        this.PROV_ID = PROV_ID;
    }

    public List<CityModel> getCityList() {
        return cityList;
    }

    public void setCityList(List<CityModel> cityList) {
        // Replaces the list reference; a null argument replaces the empty default with null.
        this.cityList = cityList;
    }
}
