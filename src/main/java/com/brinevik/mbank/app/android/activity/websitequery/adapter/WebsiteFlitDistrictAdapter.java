/*
 * List adapter for the district column of the area filter. Each row shows its item's text beside a
 * radio button whose background shows whether that row is the chosen one. Tapping a row stores its
 * position in the static districtCurrentPos and redraws the list, so only one row at a time shows
 * the selected drawable.
 */
package com.brinevik.mbank.app.android.activity.websitequery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevik.android.adapter.YTBaseAdapter;
import com.brinevik.mbank.app.R;

public class WebsiteFlitDistrictAdapter extends YTBaseAdapter {
    private Context context;
    /**
     * -1 matches no row, so no district is marked until one is tapped. Being static, the choice is
     * shared by all instances and outlives any one adapter.
     */
    public static int districtCurrentPos = -1;
    /**
     * Held as a field, it is reassigned on every getView call and refers only to the row being
     * bound at that moment.
     */
    ViewHolder viewHolder;

    public WebsiteFlitDistrictAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.website_flit_area_district_item, null);
            viewHolder.tvWebsiteDistrictName = (TextView) convertView.findViewById(R.id.tvFlitDistrict);
            viewHolder.rdbtnWebsiteDistrict = (RadioButton) convertView.findViewById(R.id.rdbtnFlitDistrict);
            viewHolder.llvDistrictItem = (RelativeLayout) convertView.findViewById(R.id.llyWebsiteCityName);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvWebsiteDistrictName.setText(getItem(position).toString());
        // Both drawables are set explicitly so that a recycled row does not keep the state of its
        // earlier position.
        if(districtCurrentPos == position){
            viewHolder.rdbtnWebsiteDistrict .setBackgroundDrawable(context.getResources().getDrawable(R.drawable.nx_checkbox_selected));
        }else{
            viewHolder.rdbtnWebsiteDistrict.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.nx_checkbox_unselected));
        }
        // Attached again on every bind, because a recycled row may now stand for a different
        // position; the listener captures the final position. notifyDataSetChanged then reruns
        // getView for the visible rows. For example, with row 2 marked, tapping row 4 sets the
        // index to 4, and row 2 redraws as unselected.
        viewHolder.llvDistrictItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               districtCurrentPos = position;
                notifyDataSetChanged();
            }
        });

        return convertView;
    }


    public void getHolderView(View convertView, int position, ViewHolder viewHolder) {

    }

    public class ViewHolder {
        public RadioButton rdbtnWebsiteDistrict;
        public TextView tvWebsiteDistrictName;
        public RelativeLayout llvDistrictItem;
    }
}
