// Stands in for AMap's search SDK class com.amap.api.services.help.InputtipsQuery (not served on
// Maven Central): the typed keyword and an optional city ("" = anywhere).
package com.amap.api.services.help;

public class InputtipsQuery {

    private final String keyword;
    private final String city;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getCity() {
        return city;
    }
}
