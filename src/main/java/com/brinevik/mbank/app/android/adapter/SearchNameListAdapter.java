/*
 * Builds the rows of a ListView-style people search result, showing each person's avatar, name,
 * sex icon, department and job. It relies on the base adapter's items list and context field. Each
 * item is cast to a group user record, so items must hold only that type. Views are recycled
 * through a ViewHolder kept in the view's tag.
 */
package com.brinevik.mbank.app.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevik.android.adapter.YTBaseAdapter;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.entity.addresslist.AddressListNameList;
import com.brinevik.mbank.app.android.view.CircleImageView;
import com.brinevik.service.ServiceUrlManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brinevik.utils.StringUtil;

public class SearchNameListAdapter extends YTBaseAdapter {

    private Activity activity;

    public SearchNameListAdapter(Activity context) {
        this.context = context;
        // Kept as an Activity for inflating row layouts; the same object also fills the inherited
        // context field used for resources.
        activity = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // On a row's first use, inflate it and cache its widgets in a holder stored as the view's
        // tag, so later binds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_address_name_item, null);
            holder = new ViewHolder();
            holder.civ_head = (CircleImageView) convertView.findViewById(R.id.civ_head);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
            holder.tv_dept = (TextView) convertView.findViewById(R.id.tv_dept);
            holder.tv_job = (TextView) convertView.findViewById(R.id.tv_job);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AddressListNameList.AddressList.GroupUserList data = (AddressListNameList.AddressList.GroupUserList) items.get(position);

        // Avatar priority: the server image when a URL is present, else a male or female default
        // head for sex M or F, else a generic head when sex is empty.
        if (StringUtil.isNotEmpty(data.getIMG_URL())) {
            ImageLoader.getInstance().displayImage(ServiceUrlManager.getServiceAbsUrl(data.getIMG_URL()), holder.civ_head);
        } else {
            if (StringUtil.isNotEmpty(data.getSEX())) {
                if (data.getSEX().equals("M")) {
                    holder.civ_head.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_head_male));
                } else if (data.getSEX().equals("F")) {
                    holder.civ_head.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_head_female));
                }
            } else {
                holder.civ_head.setImageDrawable(context.getResources().getDrawable(R.drawable.head));
            }
        }

        holder.tv_name.setText(data.getUSER_NAME());

        // Reset to visible first because a recycled row may have been hidden by the empty-sex
        // branch below.
        holder.iv_sex.setVisibility(View.VISIBLE);

        if (StringUtil.isNotEmpty(data.getSEX())) {
            if (data.getSEX().equals("M")) {

                holder.iv_sex.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_my_male));
            } else if (data.getSEX().equals("F")) {

                holder.iv_sex.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_my_female));
            }
        } else {
            holder.iv_sex.setVisibility(View.GONE);
        }

        holder.tv_dept.setText(data.getDEPT_NAME());
        // An empty or null job shows as an empty string.
        holder.tv_job.setText(StringUtil.isNotEmpty(data.getPOSITION()) ? data.getPOSITION() : "");

        return convertView;
    }


    /**
     * 点击人员条目的回调接口
     */
    public interface OnNameItemClickListener {
        void onItemClick(AddressListNameList.AddressList.GroupUserList data);
    }

    public class ViewHolder {

        CircleImageView civ_head;
        TextView tv_name;
        ImageView iv_sex;
        TextView tv_dept;
        TextView tv_job;
    }
}
