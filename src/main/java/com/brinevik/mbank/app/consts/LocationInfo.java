/*
 * Keeps the client's last known longitude, latitude, country, province and city in private static
 * fields behind static getters and setters, so every caller shares one copy. Each field starts as
 * an empty string and a setter stores whatever it is given.
 */
package com.brinevik.mbank.app.consts;

/**
 * 客户端登录位置信息
 */

public class LocationInfo {
    private static String LONGITUDE = "";//经度
    private static String LATITUDE = "";//纬度
    private static String COUNTRY = "";//国家
    private static String PROVINCE = "";//省份
    private static String CITY = "";//城市

    /**
     * Public and starts true; nothing here resets it.
     */
    public static boolean isFirstLocate=true;

    /**
     * Instances carry no state, since every field is static.
     */
    public LocationInfo() {

    }

    public static String longitude() {
        return LONGITUDE;
    }

    public static void setLongitude(String longitude) {
        LONGITUDE = longitude;
    }

    public static String latitude() {
        return LATITUDE;
    }

    public static void setLatitude(String latitude) {
        LATITUDE = latitude;
    }

    public static String country() {
        return COUNTRY;
    }

    public static void setCountry(String country) {
        COUNTRY = country;
    }

    public static String province() {
        return PROVINCE;
    }

    public static void setProvince(String province) {
        PROVINCE = province;
    }

    public static String city() {
        return CITY;
    }

    public static void setCity(String city) {
        CITY = city;
    }
}
