// Stands in for AMap's search SDK class com.amap.api.services.help.Inputtips (not served on Maven
// Central). Instead of AMap's online service it answers from a small place list of its own: the
// places whose name, district or address contains the keyword (and lie in the query's city, when
// one is given), delivered on the main thread with AMap's success code 1000.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    /** AMap's result code for a successful search. */
    public static final int CODE_SUCCESS = 1000;

    /** Receives the tips of one request. */
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tipList, int rCode);
    }

    /** city, name, district, address, latitude, longitude (NaN = an area, no point). */
    private static final Object[][] PLACES = {
            {"南京", "新街口", "江苏省南京市秦淮区", "中山路与汉中路交汇处", 32.041544, 118.784032},
            {"南京", "南京站", "江苏省南京市玄武区", "龙蟠路111号", 32.087078, 118.797499},
            {"南京", "南京南站", "江苏省南京市雨花台区", "玉兰路98号", 31.968789, 118.798128},
            {"南京", "夫子庙", "江苏省南京市秦淮区", "贡院西街", 32.020436, 118.788815},
            {"南京", "玄武湖公园", "江苏省南京市玄武区", "玄武巷1号", 32.072512, 118.797209},
            {"南京", "南京市秦淮区", "江苏省南京市", "", Double.NaN, Double.NaN},
            {"苏州", "苏州站", "江苏省苏州市姑苏区", "苏站路27号", 31.330235, 120.610618},
            {"苏州", "观前街", "江苏省苏州市姑苏区", "观前街", 31.311231, 120.627734},
    };

    private final Context context;
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.context = context;
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    /** Looks the keyword up and answers the listener on the main thread. */
    public void requestInputtipsAsyn() {
        final List<Tip> tips = find(query);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(tips, CODE_SUCCESS);
                }
            }
        });
    }

    private static List<Tip> find(InputtipsQuery q) {
        List<Tip> out = new ArrayList<>();
        String key = q.getKeyword() == null ? "" : q.getKeyword().trim();
        String city = q.getCity() == null ? "" : q.getCity().trim();
        if (key.isEmpty()) {
            return out;
        }
        for (Object[] p : PLACES) {
            if (!city.isEmpty() && !((String) p[0]).startsWith(city)) {
                continue;
            }
            String name = (String) p[1], district = (String) p[2], address = (String) p[3];
            if (name.contains(key) || district.contains(key) || address.contains(key)) {
                double lat = (Double) p[4], lng = (Double) p[5];
                out.add(new Tip(name, district, address, Double.isNaN(lat) ? null : new LatLonPoint(lat, lng)));
            }
        }
        return out;
    }
}
