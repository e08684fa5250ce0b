/*
 * Shows each element of a raw list as centred text in R.layout.item, reusing row views through a
 * ViewHolder kept in the view's tag.
 */
package com.brinevik.mbank.app.android.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinevik.mbank.app.R;

import java.util.ArrayList;

public class MyAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList list;

    public MyAdapter(Activity activity, ArrayList list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself rather than the list element, the same value getItemId returns.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder ho = null;
        // Only a new row inflates the layout and looks up the text view; a recycled row takes the
        // holder back from its tag.
        if (convertView == null) {
            ho = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item, null);
            ho.textview = convertView.findViewById(R.id.tv_text);
            convertView.setTag(ho);
        } else {
            ho = (ViewHolder) convertView.getTag();
        }
        ho.textview.setGravity(Gravity.CENTER);
        // Concatenating with an empty string turns any element into text; a null element becomes
        // "null".
        ho.textview.setText(list.get(position) + "");
        return convertView;
    }

    static class ViewHolder {
        TextView textview;
    }
}
