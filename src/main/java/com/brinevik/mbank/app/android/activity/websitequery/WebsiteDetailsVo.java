/*
 * Holds one service point returned by the location query, filled from JSON by Gson through the
 * @SerializedName keys, and read by WebsiteQueryAdapter to draw each list row. Every value,
 * including coordinates and distance, is kept as the raw String from the JSON, so any numeric use
 * needs parsing by the caller. Fields are reached through plain getters and setters, and several
 * are also public and can be assigned directly.
 */
package com.brinevik.mbank.app.android.activity.websitequery;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brinevik.android.entity.YTBaseVo;

public class WebsiteDetailsVo extends YTBaseVo{
    /**
     * Filled from the ATM_TYPE key and kept apart from websiteType, which is the field the list
     * adapter uses to pick a row's label.
     */
    @Expose
    @SerializedName(value = "ATM_TYPE")
    private String ATM_TYPE;
    /**
     * The JSON key POS_Y feeds latitude and POS_X feeds longitude below, so the Y key is latitude;
     * keep this pairing when changing keys.
     */
    @Expose
    @SerializedName(value = "POS_Y")
    private String websiteLatitude;          //纬度
    @Expose
    @SerializedName(value = "POS_X")
    private String websiteLongitude;         //经度
    @Expose
    @SerializedName(value = "BRCH_NAME")
    public String websiteName;               //网点名字
    @Expose
    @SerializedName(value = "BRCH_ID")
    public String websiteID;                //网点后台用于识别的ID
    /**
     * The empty-string default holds only until the constructor runs, because the constructor
     * overwrites it with its argument, which may be null. WebsiteQueryAdapter checks this value
     * with TextUtils.isEmpty, which covers both null and "".
     */
    @Expose
    @SerializedName(value = "DISTANCE")
    public String websiteDistance = "";     //网点与所在地点的距离
    @Expose
    @SerializedName(value = "BRCH_ADDR")
    public String websiteAdd;               //网点地址
    @Expose
    @SerializedName(value = "BRCH_TEL1")
    public String WebsiteTel;               //网点电话
    /**
     * WebsiteQueryAdapter tests this with "0".equals, so null or any other value is shown with the
     * ATM style.
     */
    @Expose
    @SerializedName (value = "BRCH_TYPE")
    private String websiteType;          // 网点类型 （0营业点 其他ATM ）
    @Expose
    @SerializedName (value = "BRANCH_TYPE_NAME")
    private String websiteTypeName ;          // 网点类型名字
    @Expose
    @SerializedName (value = "BRCH_SERV")
    private String BRCH_SERV ;                      //网点所属服务
    @Expose
    @SerializedName (value = "BRCH_SERV1")
    private String BRCH_SERV1 ;                     //网点所属服务
    @Expose
    @SerializedName (value = "BRCH_SERV2")
    private String BRCH_SERV2 ;                     //网点所属服务

    /**
     * Set only from JSON or through setWebsiteImgUrl; the constructor leaves it null.
     */
    @Expose
    @SerializedName (value = "BRANCH_IMG")
    private String websiteImgUrl;            //网点图片地址

    /**
     * Fills only the five list fields. Type, coordinates, services and image URL stay null until
     * set, so a row built this way shows the ATM style in WebsiteQueryAdapter.
     */
    public WebsiteDetailsVo(String websiteName, String websiteID, String websiteDistance, String websiteAdd, String websiteTel) {
        this.websiteName = websiteName;
        this.websiteID = websiteID;
        this.websiteDistance = websiteDistance;
        this.websiteAdd = websiteAdd;
        WebsiteTel = websiteTel;
    }

    public String getWebsiteImgUrl() {
        return websiteImgUrl;
    }

    public void setWebsiteImgUrl(String websiteImgUrl) {
        this.websiteImgUrl = websiteImgUrl;
    }

    public String getWebsiteType() {
        return websiteType;
    }

    public void setWebsiteType(String websiteType) {
        this.websiteType = websiteType;
    }

    public String getWebsiteTypeName() {
        return websiteTypeName;
    }

    public void setWebsiteTypeName(String websiteTypeName) {
        this.websiteTypeName = websiteTypeName;
    }

    public String getBRCH_SERV() {
        return BRCH_SERV;
    }

    public void setBRCH_SERV(String BRCH_SERV) {
        this.BRCH_SERV = BRCH_SERV;
    }

    public String getBRCH_SERV1() {
        return BRCH_SERV1;
    }

    public void setBRCH_SERV1(String BRCH_SERV1) {
        this.BRCH_SERV1 = BRCH_SERV1;
    }

    public String getBRCH_SERV2() {
        return BRCH_SERV2;
    }

    public void setBRCH_SERV2(String BRCH_SERV2) {
        this.BRCH_SERV2 = BRCH_SERV2;
    }

    public String getWebsiteLongitude() {
        return websiteLongitude;
    }

    public void setWebsiteLongitude(String websiteLongitude) {
        this.websiteLongitude = websiteLongitude;
    }

    public String getWebsiteLatitude() {
        return websiteLatitude;
    }

    public void setWebsiteLatitude(String websiteLatitude) {
        this.websiteLatitude = websiteLatitude;
    }

    public String getWebsiteName() {
        return websiteName;
    }

    public void setWebsiteName(String websiteName) {
        this.websiteName = websiteName;
    }

    public String getWebsiteID() {
        return websiteID;
    }

    public void setWebsiteID(String websiteID) {
        this.websiteID = websiteID;
    }

    public String getWebsiteDistance() {
        return websiteDistance;
    }

    public void setWebsiteDistance(String websiteDistance) {
        this.websiteDistance = websiteDistance;
    }

    public String getWebsiteAdd() {
        return websiteAdd;
    }

    public void setWebsiteAdd(String websiteAdd) {
        this.websiteAdd = websiteAdd;
    }

    /**
     * WebsiteQueryAdapter passes this value to the call dialog when the row's telephone area is
     * tapped.
     */
    public String getWebsiteTel() {
        return WebsiteTel;
    }

    public void setWebsiteTel(String websiteTel) {
        WebsiteTel = websiteTel;
    }

    public String getATM_TYPE() {
        return ATM_TYPE;
    }

    public void setATM_TYPE(String ATM_TYPE) {
        this.ATM_TYPE = ATM_TYPE;
    }
}
