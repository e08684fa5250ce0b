/*
 * Backs a BaseAdapter with a raw List that it holds by reference. Subclasses supply getView. The
 * change helpers call notifyDataSetChanged only after the list has been replaced or has actually
 * changed.
 */
package com.brinevik.android.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 基础适配器
 * <p/>
 * 重写getView方法
 */
public abstract class YTBaseAdapter extends BaseAdapter {

    protected Context context;
    protected List items;    // 数据集合

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter shows zero rows until setItems is called.
        return (items == null || items.size() == 0) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return (items == null || items.size() == 0) ? null : items.get(position);
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when items are inserted or removed.
        return position;
    }

    /**
     * 更改Items
     *
     * @param obj
     */
    public void changeItems(List obj) {
        setItems(obj);
        notifyDataSetChanged();
    }

    /**
     * 删除item
     *
     * @param obj
     */
    public void deleteItem(Object obj) {
        // Needs a non-null, modifiable list; when obj was absent nothing is refreshed.
        if (items.remove(obj)) {
            notifyDataSetChanged();
        }
    }

    /**
     * add一个item
     *
     * @param obj
     */
    public void addItem(Object obj) {
        if (items.add(obj)) {
            notifyDataSetChanged();
        }
    }

}
