/*
 * Describes one bank outlet for binding with Gson: its location codes, branch id, name, type,
 * address, phone, service, coordinates, post and editor details. Each field carries @Expose and an
 * @SerializedName with the upper-case JSON key, while the getters and setters follow the
 * lower-case Java names. All values, coordinates included, are Strings, and the class has no
 * logic.
 */
package com.brinevik.mbank.app.android.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brinevik.android.entity.YTBaseVo;

/**
 * 网点查询
 */
public class BankNodeVo extends YTBaseVo {
    /**
     * Used only when instances go through Java serialization; it does not affect Gson binding.
     */
    private static final long serialVersionUID = 1L;
    @Expose @SerializedName("CITY_CODE") private String city_code;
    @Expose @SerializedName("TOWN_CODE") private String town_code;
    @Expose @SerializedName("BRANCH_ID") private String branch_id;
    @Expose @SerializedName("BRANCH_NAME") private String branch_name;
    @Expose @SerializedName("BRCH_TYPE") private String brch_type;
    @Expose @SerializedName("BRCH_ADDR") private String brch_addr;
    @Expose @SerializedName("BRCH_PHONE") private String brch_phone;
    @Expose @SerializedName("BRCH_SERV") private String brch_serv;
    /**
     * Longitude and latitude are kept as text, so a map or distance calculation must parse them
     * first, and it gets nothing usable when the JSON omits them and the fields stay null.
     */
    @Expose @SerializedName("LONGITUDE") private String longitude;
    @Expose @SerializedName("LATITUDE") private String latitude;
    @Expose @SerializedName("BRCH_POST") private String brch_post;
    @Expose @SerializedName("EDITOR_ID") private String editor_id;
    /**
     * The editor id and time are bound like the other fields; no format is checked for the time.
     */
    @Expose @SerializedName("EDITOR_TIME") private String editor_time;

    /**
     * Accessor names follow the Java field names, not the JSON keys; for example, getBranch_id
     * returns the value read from BRANCH_ID.
     */
    public String getBranch_id() {
        return branch_id;
    }

    public void setBranch_id(String branch_id) {
        this.branch_id = branch_id;
    }

    public String getBranch_name() {
        return branch_name;
    }

    public void setBranch_name(String branch_name) {
        this.branch_name = branch_name;
    }

    public String getBrch_addr() {
        return brch_addr;
    }

    public void setBrch_addr(String brch_addr) {
        this.brch_addr = brch_addr;
    }

    public String getBrch_phone() {
        return brch_phone;
    }

    public void setBrch_phone(String brch_phone) {
        this.brch_phone = brch_phone;
    }

    public String getBrch_post() {
        return brch_post;
    }

    public void setBrch_post(String brch_post) {
        this.brch_post = brch_post;
    }

    public String getBrch_serv() {
        return brch_serv;
    }

    public void setBrch_serv(String brch_serv) {
        this.brch_serv = brch_serv;
    }

    public String getBrch_type() {
        return brch_type;
    }

    public void setBrch_type(String brch_type) {
        this.brch_type = brch_type;
    }

    public String getCity_code() {
        return city_code;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public String getEditor_id() {
        return editor_id;
    }

    public void setEditor_id(String editor_id) {
        this.editor_id = editor_id;
    }

    public String getEditor_time() {
        return editor_time;
    }

    public void setEditor_time(String editor_time) {
        this.editor_time = editor_time;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getTown_code() {
        return town_code;
    }

    public void setTown_code(String town_code) {
        this.town_code = town_code;
    }
}
