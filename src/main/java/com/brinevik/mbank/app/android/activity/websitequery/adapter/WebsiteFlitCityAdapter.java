/*
 * List adapter for the city column of the area filter. Each row shows its item's toString text,
 * and the row at the static mCurrentPos gets the #F6F6F6 background while every other row is
 * #FFFFFF. Rows are inflated once and then reused through a ViewHolder stored in the view's tag.
 */
package com.brinevik.mbank.app.android.activity.websitequery.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevik.android.adapter.YTBaseAdapter;
import com.brinevik.mbank.app.R;

public class WebsiteFlitCityAdapter extends YTBaseAdapter {
    private Context context;
    /**
     * Static, so one highlighted index is shared by every instance. Starting at 0 highlights the
     * first row, and a new value appears only after the rows are redrawn.
     */
    public static int mCurrentPos = 0;

    public WebsiteFlitCityAdapter(Context context){
        this .context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView  == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.website_flit_area_city_item,null);
            viewHolder.tvWebsiteCityName = (TextView) convertView .findViewById(R.id.tvWebsiteCityName);
            viewHolder.llyWebsiteCityName = (LinearLayout) convertView .findViewById(R.id.llyWebsiteCityName);
            convertView .setTag(viewHolder);
        }else {
            viewHolder  = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvWebsiteCityName.setText(getItem(position).toString());
        // Both branches set a colour because a recycled row keeps the background of the position
        // it showed before.
        if(mCurrentPos == position){
            viewHolder.llyWebsiteCityName.setBackgroundColor(Color.parseColor("#F6F6F6"));
        }else {

            viewHolder.llyWebsiteCityName.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        return convertView ;
    }
    class ViewHolder{
        public TextView tvWebsiteCityName;
        public LinearLayout llyWebsiteCityName;
    }
}
