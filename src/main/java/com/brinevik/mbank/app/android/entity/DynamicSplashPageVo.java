/*
 * Holds one splash-page entry as seven String fields, among them a file id, a file path, page and
 * resource types and a page id, each with a plain getter and setter. Nothing here validates the
 * fields or links them to one another.
 */
package com.brinevik.mbank.app.android.entity;

import com.brinevik.android.entity.YTBaseVo;

/**
 * 启动页
 */
public class DynamicSplashPageVo extends YTBaseVo {
    /**
     * Used only for Java serialization of this class, and the same as DynamicBannersVo's; it does
     * not affect JSON binding.
     */
    private static final long serialVersionUID = 4899538278040152828L;
    private String ADAP_FBL;
    private String CHNL_TYPE;
    private String FILE_ID;
    /**
     * FILE_PATH and FILE_ID are stored separately, and nothing here checks that they refer to the
     * same file.
     */
    private String FILE_PATH;
    /**
     * Page and resource types are free text with no set of values checked here.
     */
    private String PAGE_TYPE;
    private String RESOURCE_TYPE;
    private String START_PAGE_ID;

    public String getADAP_FBL() {
        return ADAP_FBL;
    }

    public void setADAP_FBL(String ADAP_FBL) {
        this.ADAP_FBL = ADAP_FBL;
    }

    public String getCHNL_TYPE() {
        return CHNL_TYPE;
    }

    public void setCHNL_TYPE(String CHNL_TYPE) {
        this.CHNL_TYPE = CHNL_TYPE;
    }

    public String getFILE_ID() {
        return FILE_ID;
    }

    public void setFILE_ID(String FILE_ID) {
        this.FILE_ID = FILE_ID;
    }

    public String getFILE_PATH() {
        return FILE_PATH;
    }

    public void setFILE_PATH(String FILE_PATH) {
        this.FILE_PATH = FILE_PATH;
    }


    public String getPAGE_TYPE() {
        return PAGE_TYPE;
    }

    public void setPAGE_TYPE(String PAGE_TYPE) {
        this.PAGE_TYPE = PAGE_TYPE;
    }

    public String getRESOURCE_TYPE() {
        return RESOURCE_TYPE;
    }

    public void setRESOURCE_TYPE(String RESOURCE_TYPE) {
        this.RESOURCE_TYPE = RESOURCE_TYPE;
    }

    public String getSTART_PAGE_ID() {
        return START_PAGE_ID;
    }

    public void setSTART_PAGE_ID(String START_PAGE_ID) {
        this.START_PAGE_ID = START_PAGE_ID;
    }
}
