/*
 * Carrier for a chosen place: its name, detailed address, longitude and latitude, set through the
 * constructor and read as public fields.
 */
package com.brinevik.mbank.app.android.location;

public class LocationEvent {
    //地址名称
    public String name;
    //详细地址
    public String add;
    //经纬度
    public double lon;//经度
    public double lat;//纬度

    public LocationEvent(String name, String add, double lon, double lat) {
        this.name = name;
        this.add = add;
        this.lon = lon;
        this.lat = lat;
    }
}
