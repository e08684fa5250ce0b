/*
 * List adapter for the query results. It binds each WebsiteDetailsVo to a row showing the name, a
 * type badge, the distance and the address, and attaches click listeners to the row's tap areas.
 * The badge depends on getWebsiteType, and tapping the telephone area opens PhoneCallTool's dialog
 * with that row's number. Rows are inflated once and reused through a ViewHolder kept in the
 * view's tag.
 */
package com.brinevik.mbank.app.android.activity.websitequery.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevik.android.adapter.YTBaseAdapter;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.activity.websitequery.WebsiteDetailsVo;
import com.brinevik.mbank.app.android.widget.PhoneCallTool;

public class WebsiteQueryAdapter extends YTBaseAdapter {
    private Context context;

    /**
     * Takes an Activity and stores it as a Context, which is then used to inflate rows, load
     * drawables and show the call dialog.
     */
    public WebsiteQueryAdapter(Activity context) {
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.website_list_item, null);
            viewHolder.tvWebsiteName = (TextView) convertView.findViewById(R.id.tvWebsiteName);
            viewHolder.tvWebsiteType = (TextView) convertView.findViewById(R.id.tvWebsiteType);
            viewHolder.tvWebsiteDistance = (TextView) convertView.findViewById(R.id.tvWebsiteDistance);
            viewHolder.tvWebsiteAdd = (TextView) convertView.findViewById(R.id.tvWebsiteAdd);
            viewHolder.llyWebsiteNavigation = (LinearLayout) convertView.findViewById(R.id.llyWebsiteNavigation);
            viewHolder.llyWebsiteTelephone = (LinearLayout) convertView.findViewById(R.id.llyWebsiteTelephone);
            viewHolder.rlyWebsiteDetails = (RelativeLayout) convertView.findViewById(R.id.rlyWebsiteDetails);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // items comes from YTBaseAdapter; each element must be a WebsiteDetailsVo, or this cast
        // throws ClassCastException.
        final WebsiteDetailsVo websiteDetailsVo = (WebsiteDetailsVo) items.get(position);
        viewHolder.tvWebsiteName.setText(websiteDetailsVo.getWebsiteName());
        viewHolder.tvWebsiteType.setText(websiteDetailsVo.getWebsiteTypeName());
        // Only the string "0" gives the green badge with the text 营业厅. Any other value, including
        // null, gives the yellow "ATM" badge. Either way this text replaces the type name set just
        // above. Example: type "0" shows green, type "2" shows yellow "ATM".
        if (websiteDetailsVo != null && "0".equals(websiteDetailsVo.getWebsiteType())) {
            viewHolder.tvWebsiteType.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.website_type_green));
            viewHolder.tvWebsiteType.setText("营业厅");
        } else {
            viewHolder.tvWebsiteType.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.website_type_yellow));
            viewHolder.tvWebsiteType.setText("ATM");
        }
        // TextUtils.isEmpty treats null and "" alike, so a missing distance shows just the unit.
        // Example: "1.5" becomes "1.5km", and an empty value shows "km".
        if (TextUtils.isEmpty(websiteDetailsVo.getWebsiteDistance())) {
            viewHolder.tvWebsiteDistance.setText("km");
        } else {
            viewHolder.tvWebsiteDistance.setText(websiteDetailsVo.getWebsiteDistance() + "km");
        }

        viewHolder.tvWebsiteAdd.setText(websiteDetailsVo.getWebsiteAdd());
        viewHolder.rlyWebsiteDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        viewHolder.llyWebsiteNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // A new listener is attached on each bind, so the captured websiteDetailsVo is the item at
        // the current position even when the row is recycled.
        viewHolder.llyWebsiteTelephone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneCallTool.showCallDialog(context, websiteDetailsVo.getWebsiteTel());
            }
        });
        return convertView;
    }


    /**
     * Caches the row's child views so that findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        public TextView tvWebsiteName;
        public TextView tvWebsiteType;
        public TextView tvWebsiteDistance;
        public TextView tvWebsiteAdd;
        public LinearLayout llyWebsiteTelephone;
        public LinearLayout llyWebsiteNavigation;
        public RelativeLayout rlyWebsiteDetails;

    }
}
