/*
 * Binds each GroupUserList entry to a contact row showing avatar, name, sex icon, department and
 * position. Row taps go to the listener given to setOnNameItemClickListener. That listener starts
 * null and onClick calls it without a check, so it must be set before a row can be tapped.
 */
package com.brinevik.mbank.app.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.entity.addresslist.AddressListNameList;
import com.brinevik.mbank.app.android.view.CircleImageView;
import com.brinevik.service.ServiceUrlManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brinevik.utils.StringUtil;

import java.util.ArrayList;

public class NameListAdapter extends RecyclerView.Adapter<NameListAdapter.ViewHolder> {

    private Context context;
    private ArrayList<AddressListNameList.AddressList.GroupUserList> list;
    private LayoutInflater mInflater;
    /**
     * Set only through setOnNameItemClickListener; the constructor leaves it null.
     */
    private OnNameItemClickListener itemClickListener;

    public NameListAdapter(Context context, ArrayList<AddressListNameList.AddressList.GroupUserList> list) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnNameItemClickListener(OnNameItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // Inflates the same row layout as NameListDeptAdapter.
        View v = mInflater.inflate(R.layout.item_address_name_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Avatar order: the server image URL, then a default by SEX ("M" male, "F" female), and
        // the generic head when SEX is empty. A non-empty value other than M or F sets no drawable
        // here.
        if (StringUtil.isNotEmpty(list.get(position).getIMG_URL())) {
            ImageLoader.getInstance()
                    .displayImage(ServiceUrlManager.getServiceAbsUrl(list.get(position).getIMG_URL()), holder.civ_head);
        } else {
            if (StringUtil.isNotEmpty(list.get(position).getSEX())) {
                if (list.get(position).getSEX().equals("M")) {
                    holder.civ_head.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_head_male));
                } else if (list.get(position).getSEX().equals("F")) {
                    holder.civ_head.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_head_female));
                }
            } else {
                holder.civ_head.setImageDrawable(context.getResources().getDrawable(R.drawable.head));
            }
        }
        holder.tv_name.setText(list.get(position).getUSER_NAME());
        // Made visible first, because the empty-SEX branch hides it and a reused holder needs it
        // back.
        holder.iv_sex.setVisibility(View.VISIBLE);
        // Example: SEX "F" gives the female icon, an empty SEX hides the icon, and any other value
        // leaves the previous drawable on a visible icon.
        if (StringUtil.isNotEmpty(list.get(position).getSEX())) {
            if (list.get(position).getSEX().equals("M")) {
                holder.iv_sex.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_my_male));
            } else if (list.get(position).getSEX().equals("F")) {
                holder.iv_sex.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_my_female));
            }
        } else {
            holder.iv_sex.setVisibility(View.GONE);
        }

        holder.tv_dept.setText(list.get(position).getDEPT_NAME());

        // A missing position is shown as an empty string.
        holder.tv_job.setText(StringUtil.isNotEmpty(list.get(position).getPOSITION()) ? list.get(position).getPOSITION() : "");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the entry at the position captured when the row was bound.
                itemClickListener.onItemClick(list.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the five child views looked up once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView civ_head;
        TextView tv_name;
        ImageView iv_sex;
        TextView tv_dept;
        TextView tv_job;

        public ViewHolder(View itemView) {
            super(itemView);
            civ_head = itemView.findViewById(R.id.civ_head);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_sex = itemView.findViewById(R.id.iv_sex);
            tv_dept = itemView.findViewById(R.id.tv_dept);
            tv_job = itemView.findViewById(R.id.tv_job);
        }
    }

    public interface OnNameItemClickListener {
        void onItemClick(AddressListNameList.AddressList.GroupUserList item);
    }

}
