/*
 * Shows searchable menu entries in a RecyclerView, each row holding an icon and a menu name. The
 * icon comes from a server path when one is set, otherwise from a bundled drawable id, otherwise
 * from a default icon. Row taps go to the listener passed to the constructor as the row's layout
 * position, which the caller maps back into its own list.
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
import com.brinevik.mbank.app.utils.menu.entity.DynamicMenuVo;
import com.brinevik.service.ServiceUrlManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SearchMenuAdapter extends RecyclerView.Adapter<SearchMenuAdapter.ViewHolder> {
    private ArrayList<DynamicMenuVo> list;
    /**
     * Called from every row's click handler, so it must be non-null for taps to work.
     */
    private OnItemClickListener itemClickListener;
    private Context context;
    private LayoutInflater mInflater;

    public SearchMenuAdapter(Context context, ArrayList<DynamicMenuVo> list, OnItemClickListener itemClickListener) {
        this.context = context;
        this.list = list;
        this.itemClickListener = itemClickListener;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public SearchMenuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_search, parent, false);
        return new SearchMenuAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(SearchMenuAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        DynamicMenuVo menu = list.get(position);
        // A non-null path is turned into an absolute server URL and loaded asynchronously by the
        // shared ImageLoader.
        if (menu.getMenuIconPath() != null) {
            ImageLoader.getInstance().displayImage(ServiceUrlManager.getServiceAbsUrl(menu.getMenuIconPath()), holder.iv_search_item);
        } else {
            // A resource id of 0 means none was given, so the default icon is shown instead.
            if (menu.getMenuImgRes() != 0) {
                holder.iv_search_item.setImageResource(menu.getMenuImgRes());
            } else if (menu.getMenuImgRes() == 0) {
                holder.iv_search_item.setImageResource(R.drawable.default_icon);
            }
        }
        holder.tv_search_item.setText(list.get(position).getMenuName());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnItemClickListener {
        void OnItemClick(int position);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_search_item;
        TextView tv_search_item;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_search_item = (ImageView) itemView.findViewById(R.id.iv_search_item);
            tv_search_item = (TextView) itemView.findViewById(R.id.tv_search_item);

            // Registered once per holder rather than on every bind; getLayoutPosition reads the
            // position at tap time, so a recycled row reports its current slot.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    itemClickListener.OnItemClick(getLayoutPosition());
                }
            });
        }
    }
}
