package com.brinevik.android.adapter;

import android.annotation.SuppressLint;
import android.view.View;

import java.util.HashMap;

/**
 * 通用ViewHider
 * <p/>
 * 把所有view放入这里面，在双击或者是其他地方使用
 */
public class YTViewHolder {

    /**
     * Views are keyed by their resource id, boxed to Integer.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, View> mapView;

    private HashMap<String, Object> mapData;

    public YTViewHolder() {
        mapView = new HashMap<Integer, View>();
        mapData = new HashMap<String, Object>();
    }

    /**
     * 往viewHolder存入view
     *
     * @param id
     * @param view
     */
    public void setView(int id, View view) {
        mapView.put(id, view);
    }

    /**
     * 用ID获取对应的view返回值没有类型检测
     *
     * @param id
     * @return
     */
    public <T> T getView(int id) {
        // Unchecked cast: a wrong T fails with ClassCastException where the caller assigns the
        // result, not here. An unknown id gives null.
        return (T) mapView.get(id);
    }

    /**
     * 用ID获取对应的view，由clazz指定返回类型
     *
     * @param clazz
     * @param id
     * @return
     */
    public <T> T getView(Class<T> clazz, int id) {
        // clazz only fixes T for the compiler; the stored view is never checked against it.
        return (T) mapView.get(id);
    }

    /**
     * 在viewhider中放置数据
     *
     * @param key
     * @param obj
     */
    public void setData(String key, Object obj) {
        mapData.put(key, obj);
    }

    /**
     * 获取数据，返回类型无检测
     *
     * @param key
     * @return
     */
    public <T> T getData(String key) {
        // An unknown key gives null; the cast is unchecked, as in getView.
        return (T) mapData.get(key);
    }

    /**
     * 获取数据，由clazz指定返回类型
     *
     * @param clazz
     * @param key
     * @return
     */
    public <T> T getData(Class<T> clazz, String key) {
        return (T) mapData.get(key);
    }
}
