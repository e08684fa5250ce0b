/*
 * Binds each LoginEnpVo item to an item_enp_pop row, showing the dealer name and a logo. getView
 * inflates new rows with the context field that setContext assigns, and it reuses recycled rows
 * through a ViewHolder kept in the view tag.
 */
package com.brinevik.mbank.app.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevik.android.adapter.YTBaseAdapter;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.entity.user.LoginEnpVo;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.utils.StringTools;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Rows of the enterprise (dealer) choice after login: logo (FILE_PATH) and DEALER_NAME.
 */
public class EnpAdapter extends YTBaseAdapter {

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; its holder is stored in the
        // tag for later reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_enp_pop, parent, false);
            holder = new ViewHolder();
            holder.ivLogo = (ImageView) convertView.findViewById(R.id.ivItemEnpLogo);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvItemEnpName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every item must be a LoginEnpVo, or this cast throws.
        LoginEnpVo enp = (LoginEnpVo) getItem(position);
        holder.tvName.setText(enp.getDEALER_NAME());
        // The else branch matters for recycled rows: it replaces a logo left over from an earlier
        // item. A non-blank path is turned into an absolute service URL before loading.
        if (!StringTools.isBlank(enp.getFILE_PATH())) {
            ImageLoader.getInstance().displayImage(ServiceUrlManager.getServiceAbsUrl(enp.getFILE_PATH()), holder.ivLogo);
        } else {
            holder.ivLogo.setImageResource(R.drawable.default_icon);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView ivLogo;
        TextView tvName;
    }
}
