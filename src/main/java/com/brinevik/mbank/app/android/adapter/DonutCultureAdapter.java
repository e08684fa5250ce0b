/*
 * Shows culture posts in a RecyclerView. Each row gets an avatar, author, relative publish time,
 * title, type name and liked/collected/shared counts, and a tap goes to an OnItemClickedListener.
 * onBindViewHolder fills a ViewHolder from the item at its position, and getTime turns the
 * PUB_TIME string into a short relative label. setData swaps the backing list without notifying,
 * so the caller has to refresh the adapter afterwards.
 */
package com.brinevik.mbank.app.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.entity.donut.CultureList;
import com.brinevik.mbank.app.android.view.CircleImageView;
import com.brinevik.service.ServiceUrlManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brinevik.utils.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DonutCultureAdapter extends RecyclerView.Adapter<DonutCultureAdapter.ViewHolder> {
    private Context context;
    private ArrayList<CultureList.CultureItem> list;
    private LayoutInflater mInflater;
    /**
     * Invoked without a null check when a row is tapped, so it has to be set before rows become
     * clickable.
     */
    private OnItemClickedListener listener;

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        this.listener = listener;
    }

    public DonutCultureAdapter(Context context, ArrayList<CultureList.CultureItem> list) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Only replaces the reference; the RecyclerView learns of the change only after the caller
     * calls a notify method.
     */
    public void setData(ArrayList<CultureList.CultureItem> list) {
        this.list = list;
    }

    @NonNull @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_donut_culture, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        CultureList.CultureItem item = list.get(position);
        //CircleImageView 头像
        if (StringUtil.isNotEmpty(item.getIMG_URL())) {
            ImageLoader.getInstance()
                    .displayImage(ServiceUrlManager.getServiceAbsUrl(list.get(position).getIMG_URL()), holder.civ_title_head);
        } else {
            holder.civ_title_head.setImageResource(R.drawable.head);
        }
        holder.tv_liked_num.setText(item.getCNT_LIKED());
        holder.tv_collected_num.setText(item.getCNT_COLLECTED());
        holder.tv_shared_num.setText(item.getCNT_SHARED());
        holder.tv_type.setText(list.get(position).getTYPE_NAME());
        holder.tv_title_name.setText(list.get(position).getUSER_NAME());
        holder.tv_title_time.setText(getTime(list.get(position).getPUB_TIME()));
        holder.tv_content.setText(list.get(position).getMSG_TITLE());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClicked(list.get(position), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView civ_title_head;
        TextView tv_title_name;
        TextView tv_title_time;
        TextView tv_content;
        TextView tv_type;
        TextView tv_liked_num;
        TextView tv_collected_num;
        TextView tv_shared_num;

        public ViewHolder(@NonNull View view) {
            super(view);
            civ_title_head = view.findViewById(R.id.civ_title_head);
            tv_title_name = view.findViewById(R.id.tv_title_name);
            tv_title_time = view.findViewById(R.id.tv_title_time);
            tv_content = view.findViewById(R.id.tv_content);
            tv_type = view.findViewById(R.id.tv_type);
            tv_liked_num = view.findViewById(R.id.tv_liked_num);
            tv_collected_num = view.findViewById(R.id.tv_collected_num);
            tv_shared_num = view.findViewById(R.id.tv_shared_num);
            
        }
    }

    public interface OnItemClickedListener {
        void onItemClicked(CultureList.CultureItem item, int position);

    }

    //时间转换
    private String getTime(String pubTime) {
        //拿到当前时间和发布时间
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // PUB_TIME must match yyyy-MM-dd HH:mm:ss and is read in the device's default time zone. A
        // ParseException is printed and the method then returns an empty string.
        try {
            Date date = simpleDateFormat.parse(pubTime);
            // diff is now minus publish time in milliseconds, and d is its whole days, truncated
            // by integer division.
            long diff = new Date().getTime() - date.getTime();
            //天
            Long d = diff / (24 * 60 * 60 * 1000);
            //7天前后是显示具体时间
            if (d > 7) {
                // Shows more than 7 full days as an absolute date to the minute. For example, a
                // diff of 8 days 3 hours gives d = 8 and a label like 2024-01-01 09:30 without
                // seconds.
                return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
                //1-7天显示几天前
            } else if (d >= 1 && d <= 7) {
                // Covers 1 to 7 days: a diff of 2 days 5 hours gives d = 2 and the label "2天前".
                return d + "天前";
                //1-23小时显示（d）小时前
            } else if ((diff / (60 * 60 * 1000) - d * 24) >= 1 && (diff / (60 * 60 * 1000) - d * 24) <= 23) {
                // With d = 0 in this branch, the hour term equals total whole hours. A diff of 3 h
                // 20 min (12,000,000 ms) gives 3 and "3小时前".
                return (diff / (60 * 60 * 1000) - d * 24) + "小时前";

            } else if ((diff / (60 * 1000) - d * 24 * 60 - (diff / (60 * 60 * 1000) - d * 24) * 60) >= 1
                    && (diff / (60 * 1000) - d * 24 * 60 - (diff / (60 * 60 * 1000) - d * 24) * 60) <= 59) {
                // The minute term is total minutes minus whole hours times 60, which leaves the
                // minutes past the last hour. A diff of 45 min gives 0 hours and 45, so the label
                // is "45分钟前".
                return (diff / (60 * 1000) - d * 24 * 60 - (diff / (60 * 60 * 1000) - d * 24) * 60) + "分钟前";
                //小于一分钟显示刚刚
            } else if ((diff / (60 * 1000) - d * 24 * 60 - (diff / (60 * 60 * 1000) - d * 24) * 60) < 1) {
                // Under one minute shows "刚刚". A publish time in the future gives a negative diff.
                // Integer division truncates toward zero, so every term stays at or below 0 and
                // the label ends up here too.
                return "刚刚";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only after a ParseException; every parsed time returns from one of the branches
        // above.
        return "";
    }
}
