/*
 * Feeds a RecyclerView with schedule entries, optionally preceded by one header view supplied by
 * the caller. When a header is set, every adapter position shifts by one. getItemCount adds a
 * slot, getItemViewType marks position 0 as the header, and getRealPosition subtracts one to reach
 * the list index. onBindViewHolder skips the header and fills each entry's title, name, time and
 * content. It paints each entry's background a rounded colour, cycling through four values by list
 * index.
 */
package com.brinevik.mbank.app.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.entity.schedule.ScheduleList;
import com.brinevik.utils.AndroidUtil;

import java.util.ArrayList;

/**
 * 日程列表适配器
 */

public class ScheduleListAdapter extends RecyclerView.Adapter<ScheduleListAdapter.ViewHolder> {
    private ArrayList<ScheduleList.ItemList> list;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Null means no header, and every position maps straight to a list index.
     */
    private View mHeaderView;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_NORMAL = 1;

    public ScheduleListAdapter(Context context, ArrayList<ScheduleList.ItemList> list) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * notifyItemInserted(0) reports one new slot at the top, matching the extra count that
     * getItemCount now returns.
     */
    public void setHeaderView(View headerView) {
        this.mHeaderView = headerView;
        notifyItemInserted(0);
    }
    public View getHeaderView() {
        return mHeaderView;
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView == null) return TYPE_NORMAL;
        if (position == 0) return TYPE_HEADER;
        return TYPE_NORMAL;
    }

    @Override
    public ScheduleListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // The header view is wrapped as is, so its ViewHolder lookups find nothing unless it holds
        // those ids; this is harmless because binding returns early for the header.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new ViewHolder(mHeaderView);
        }
        View view = mInflater.inflate(R.layout.item_schedule, parent, false);
        return new ScheduleListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ScheduleListAdapter.ViewHolder holder, int position) {
        if(getItemViewType(position)==TYPE_HEADER) return;
        // With a header, layout position 3 becomes list index 2.
        int normalPosition = getRealPosition(holder);
        holder.tv_title.setText(list.get(normalPosition).getTYPE_NAME());
        holder.tv_name.setText(list.get(normalPosition).getUSER_NAME());
        // Reads indices 11 to 15, so a CREATE_TIME shorter than 16 characters throws
        // StringIndexOutOfBoundsException.
        holder.tv_time.setText(list.get(normalPosition).getCREATE_TIME().substring(11,16));
        holder.tv_content.setText(list.get(normalPosition).getTASK_CONTENT());

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(AndroidUtil.dip2px(context,5));
        // Colours repeat every four entries by data index, each on a new drawable with 5dp rounded
        // corners: index 5 gives 5 % 4 = 1, the second colour.
        switch (normalPosition%4){
            case 0:
                drawable.setColor(Color.parseColor("#7fd4ff"));
                holder.rv_bg.setBackground(drawable);
                break;
            case 1:
                drawable.setColor(Color.parseColor("#ffd57f"));
                holder.rv_bg.setBackground(drawable);
                break;
            case 2:
                drawable.setColor(Color.parseColor("#73e6a3"));
                holder.rv_bg.setBackground(drawable);
                break;
            case 3:
                drawable.setColor(Color.parseColor("#ce99ff"));
                holder.rv_bg.setBackground(drawable);
                break;
        }
    }


    /**
     * 获取除去头部后的数据位置
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }
    @Override
    public int getItemCount() {
        return mHeaderView == null ? list.size() : list.size() + 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        ConstraintLayout ll_content;
        TextView tv_time;
        TextView tv_title;
        TextView tv_content;
        TextView tv_name;
        View rv_bg;

        public ViewHolder(View itemView) {
            super(itemView);
            rv_bg = itemView.findViewById(R.id.rv_bg);
            ll_content = (ConstraintLayout) itemView.findViewById(R.id.ll_content);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_title = (TextView)itemView.findViewById(R.id.tv_title);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Only swaps the reference and does not notify the RecyclerView, so the caller must trigger a
     * refresh for the new list to show.
     */
    public void setData(ArrayList<ScheduleList.ItemList> list) {
        this.list = list;
    }
}
