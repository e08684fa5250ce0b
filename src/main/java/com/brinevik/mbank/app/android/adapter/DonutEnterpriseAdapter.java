/*
 * Lists enterprise moments in a RecyclerView, with an optional header view in front of the items.
 * When a header is set, adapter position 0 is the header, getItemCount adds one, and
 * getRealPosition shifts each holder's layout position back by one to index the list.
 * onBindViewHolder picks the row image by MSG_TYPE, shows a free label or an amount for paid
 * items, and fills title and time. Taps go to an OnItemClickedListener.
 */
package com.brinevik.mbank.app.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.entity.donut.EnterpriseMomentList;
import com.brinevik.service.ServiceUrlManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brinevik.utils.StringUtil;

import java.util.ArrayList;

public class DonutEnterpriseAdapter extends RecyclerView.Adapter<DonutEnterpriseAdapter.ViewHolder> {
    private ArrayList<EnterpriseMomentList.EnterpriseItem> list;
    private Context context;
    private LayoutInflater mInflater;
    private OnItemClickedListener listener;
    /**
     * When non-null, occupies adapter position 0. The header and the items share the same
     * ViewHolder class.
     */
    private View mHeaderView;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_NORMAL = 1;

    /**
     * The insert notification at 0 matches getItemCount, which grows by one once mHeaderView is
     * non-null.
     */
    public void setHeaderView(View mHeaderView) {
        this.mHeaderView = mHeaderView;
        notifyItemInserted(0);
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        this.listener = listener;
    }

    public DonutEnterpriseAdapter(Context context, ArrayList<EnterpriseMomentList.EnterpriseItem> list) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Swaps the list reference without any notify call, so the caller must refresh the adapter.
     */
    public void setData(ArrayList<EnterpriseMomentList.EnterpriseItem> list) {
        this.list = list;
    }

    @Override
    public int getItemViewType(int position) {
        // Without a header every position is a normal item. With one, only position 0 is
        // TYPE_HEADER.
        if (mHeaderView == null) {
            return TYPE_NORMAL;
        }
        if (position == 0) {
            //第一个item应该加载HeaderView
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }

    @NonNull @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            // The supplied header view is wrapped directly rather than inflated from
            // item_enterprise.
            return new ViewHolder(mHeaderView);
        }
        View view = mInflater.inflate(R.layout.item_enterprise, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int index) {
        // Header rows carry no list data, so binding stops here.
        if(getItemViewType(index) == TYPE_HEADER){
            return;
        }
        // Converts to a list index: with a header present, layout position 3 maps to list index 2.
        int position = getRealPosition(holder);
        // With an empty RES_PATH any pending load is cancelled and the image is cleared, so a
        // recycled row does not keep its previous picture.
        if (StringUtil.isNotEmpty(list.get(position).getRES_PATH())) {
            // Only types "16" and "17" load RES_PATH from the server. Type "12" and type "13" each
            // use a bundled poster, and every other type uses the default banner, so for those
            // RES_PATH only needs to be non-empty.
            if (list.get(position).getMSG_TYPE().equals("16") || list.get(position).getMSG_TYPE().equals("17")) {
                ImageLoader.getInstance()
                        .displayImage(ServiceUrlManager.getServiceAbsUrl(list.get(position).getRES_PATH()), holder.img);
            } else if (list.get(position).getMSG_TYPE().equals("12")) {//活动月海报 icon_enterprise_month
                holder.img.setImageResource(R.drawable.icon_enterprise_month);
            } else if (list.get(position).getMSG_TYPE().equals("13")) {//活动人物海报 icon_enterprise_people
                holder.img.setImageResource(R.drawable.icon_enterprise_people);
            } else {//默认海报 default_banner
                holder.img.setImageResource(R.drawable.default_banner);
            }
        } else {
            ImageLoader.getInstance().cancelDisplayTask(holder.img);
            holder.img.setImageDrawable(null);
        }

        //打赏是否免费
        if (StringUtil.isNotEmpty(list.get(position).getMSG_TYPE()) && list.get(position).getMSG_TYPE().equals("17")) {
            if (Integer.parseInt(list.get(position).getAMT()) <= 0) {
                holder.tv_free.setVisibility(View.VISIBLE);
                holder.tv_bean_sum.setVisibility(View.GONE);
            } else {
                holder.tv_free.setVisibility(View.GONE);
                holder.tv_bean_sum.setVisibility(View.VISIBLE);
                holder.tv_bean_sum.setText(list.get(position).getAMT() + "甜豆");
            }
        } else {
            holder.tv_free.setVisibility(View.GONE);
            holder.tv_bean_sum.setVisibility(View.GONE);
        }

        holder.tv_title.setText(list.get(position).getMSG_TITLE());
        holder.tv_time.setText(list.get(position).getPUB_TIME());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the list index computed at bind time, not the adapter position, so
                // the listener gets the item from list directly.
                listener.onItemClicked(list.get(position), position);
            }
        });
    }

    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        // Subtracting one when a header exists skips it: layout position 1 is list index 0.
        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public int getItemCount() {
        return mHeaderView == null ? list.size() : list.size() + 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView tv_title;
        TextView tv_author;
        TextView tv_time;
        TextView tv_bean_sum;
        TextView tv_free;
        public ViewHolder(@NonNull View view) {
            super(view);
            img = view.findViewById(R.id.img);
            tv_title = view.findViewById(R.id.tv_title);
            tv_author = view.findViewById(R.id.tv_author);
            tv_time = view.findViewById(R.id.tv_time);
            tv_bean_sum = view.findViewById(R.id.tv_bean_sum);
            tv_free = view.findViewById(R.id.tv_free);
        }
    }

    public interface OnItemClickedListener {
        void onItemClicked(EnterpriseMomentList.EnterpriseItem item, int position);
    }
}
