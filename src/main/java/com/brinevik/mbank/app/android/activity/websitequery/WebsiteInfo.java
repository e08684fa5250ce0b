/*
 * Wraps one response of the location query: a status and message, the total count, a paging key, a
 * URL, and the list of WebsiteDetailsVo rows, each mapped from a JSON key by Gson. A single shared
 * instance is created when the class loads and handed out by getInstance, so every caller that
 * reads or appends to its list sees the same data.
 */
package com.brinevik.mbank.app.android.activity.websitequery;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brinevik.android.entity.YTBaseVo;

import java.util.ArrayList;
import java.util.List;

public class WebsiteInfo extends YTBaseVo {
    /**
     * Created eagerly, so getInstance normally returns this object; its null check creates a new
     * instance only if this field is ever null.
     */
    private static WebsiteInfo info = new WebsiteInfo();
    @Expose
    @SerializedName(value = "MY_BRUNCH")
    private String myBrunch;
    @Expose
    @SerializedName(value = "BRUNCH_INFOR")
    private String WEBSITEURL;         // 网点访问URL
    @Expose
    @SerializedName (value = "STATUS")
    private String STATUS ;             // 查询结果状态
    @Expose
    @SerializedName (value = "MSG")
    private String MSG ;             // 查询结果状态说明
    /**
     * Filled from the NEXT_KEY key and kept as the raw string.
     */
    @Expose
    @SerializedName(value = "NEXT_KEY")
    private String ISLAST;
    @Expose
    @SerializedName(value = "TOTAL_NUM")
    private String TOTAL_NUM;
    /**
     * Starts as an empty list so addWebsiteDetailsVoList works before any setter call. If null is
     * passed to setWebsiteDetailsVoList, the next add throws a NullPointerException.
     */
    @Expose
    @SerializedName(value = "LIST")
    private List<WebsiteDetailsVo> websiteDetailsVoList = new ArrayList<WebsiteDetailsVo>();

    public static WebsiteInfo getInstance(){
        if (info==null){
            info = new WebsiteInfo();
        }
        return info;
    }

    /**
     * Private, so other classes obtain the object through getInstance.
     */
    private WebsiteInfo() {
    }

    public String getMSG() {
        return MSG;
    }

    public void setMSG(String MSG) {
        this.MSG = MSG;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public String getMyBrunch() {
        return myBrunch;
    }

    public void setMyBrunch(String myBrunch) {
        this.myBrunch = myBrunch;
    }

    public String getWEBSITEURL() {
        return WEBSITEURL;
    }

    public void setWEBSITEURL(String WEBSITEURL) {
        this.WEBSITEURL = WEBSITEURL;
    }

    public String getTOTAL_NUM() {
        return TOTAL_NUM;
    }

    public void setTOTAL_NUM(String TOTAL_NUM) {
        this.TOTAL_NUM = TOTAL_NUM;
    }

    public List<WebsiteDetailsVo> getWebsiteDetailsVoList() {
        return websiteDetailsVoList;
    }

    public void setWebsiteDetailsVoList(List<WebsiteDetailsVo> websiteDetailsVoList) {
        this.websiteDetailsVoList = websiteDetailsVoList;
    }

    /**
     * Appends to whatever list is held now. After setWebsiteDetailsVoList that is the caller's own
     * list object, which is changed in place.
     */
    public void addWebsiteDetailsVoList(WebsiteDetailsVo websiteDetailsVoList) {
        this .websiteDetailsVoList.add(websiteDetailsVoList);
    }

    public String getISLAST() {
        return ISLAST;
    }

    public void setISLAST(String ISLAST) {
        this.ISLAST = ISLAST;
    }


}
