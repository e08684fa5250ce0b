/*
 * Holds one bank outlet record as plain string fields, each with a getter and setter. Objects
 * built from JSON by Gson in AddressTransToID can carry all the fields. Objects rebuilt from the
 * market XML get only BANK_ORG_SHTNAME and PARAM, because those are the only attributes the parser
 * reads. The upper-case field names are what Gson matches against JSON keys by default.
 */
package com.brinevik.mbank.app.android.activity.websitequery.picker;

import com.brinevik.android.entity.YTBaseVo;

/**
 * 农贸市场网点的实体类
 */
public class MarketInstModel extends YTBaseVo {

    private String TOWN_ID;// 区县id
    private String BANK_ORG_SHTNAME;// 网点简短名称，用于显示
    private String BANK_ORG_LEVEL;
    private String BANK_CODE;// 网点所属的银行代码
    private String PARENT_ORG_CODE;// 上级机构代码
    private String AREA_CODE;
    private String BANK_ORG_CODE; //机构代码
    private String BANK_ORG_NAME;// 全名
    private String ORG_ID;

    /**
     * Hyphen-joined value written by AddressTransToID: city ID, town ID, bank code, town ID again,
     * org code and full name. The XML parser reads it back as one opaque string.
     */
    private String PARAM;

    /**
     * Sets every field to "" so getters on these objects never return null. When Gson uses this
     * constructor, fields missing from the JSON stay "".
     */
    public MarketInstModel() {
        TOWN_ID = "";
        BANK_ORG_SHTNAME = "";
        BANK_ORG_LEVEL = "";
        BANK_CODE = "";
        PARENT_ORG_CODE = "";
        AREA_CODE = "";
        BANK_ORG_CODE = "";
        BANK_ORG_NAME = "";
        ORG_ID = "";
        PARAM = "";
    }

    /**
     * Unlike the no-argument constructor, this one leaves every field other than these two null.
     */
    public MarketInstModel(String param, String bankOrgShtName) {
        this.PARAM = param;
        this.BANK_ORG_SHTNAME = bankOrgShtName;
    }

    public String getPARAM() {
        return PARAM;
    }

    public void setPARAM(String PARAM) {
        this.PARAM = PARAM;
    }

    public String getTOWN_ID() {
        return TOWN_ID;
    }

    public void setTOWN_ID(String TOWN_ID) {
        this.TOWN_ID = TOWN_ID;
    }

    public String getBANK_ORG_SHTNAME() {
        return BANK_ORG_SHTNAME;
    }

    public void setBANK_ORG_SHTNAME(String BANK_ORG_SHTNAME) {
        this.BANK_ORG_SHTNAME = BANK_ORG_SHTNAME;
    }

    public String getBANK_ORG_LEVEL() {
        return BANK_ORG_LEVEL;
    }

    public void setBANK_ORG_LEVEL(String BANK_ORG_LEVEL) {
        this.BANK_ORG_LEVEL = BANK_ORG_LEVEL;
    }

    public String getBANK_CODE() {
        return BANK_CODE;
    }

    public void setBANK_CODE(String BANK_CODE) {
        this.BANK_CODE = BANK_CODE;
    }

    public String getPARENT_ORG_CODE() {
        return PARENT_ORG_CODE;
    }

    public void setPARENT_ORG_CODE(String PARENT_ORG_CODE) {
        this.PARENT_ORG_CODE = PARENT_ORG_CODE;
    }

    public String getAREA_CODE() {
        return AREA_CODE;
    }

    public void setAREA_CODE(String AREA_CODE) {
        this.AREA_CODE = AREA_CODE;
    }

    public String getBANK_ORG_CODE() {
        return BANK_ORG_CODE;
    }

    public void setBANK_ORG_CODE(String BANK_ORG_CODE) {
        this.BANK_ORG_CODE = BANK_ORG_CODE;
    }

    public String getBANK_ORG_NAME() {
        return BANK_ORG_NAME;
    }

    public void setBANK_ORG_NAME(String BANK_ORG_NAME) {
        this.BANK_ORG_NAME = BANK_ORG_NAME;
    }

    public String getORG_ID() {
        return ORG_ID;
    }

    public void setORG_ID(String ORG_ID) {
        this.ORG_ID = ORG_ID;
    }
}
