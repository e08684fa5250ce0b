/*
 * Shows menu groups in a ListView: each row has the group name and a 4-column RecyclerView grid
 * with no vertical scrolling, backed by a new AllMenuItemViewAdapter holding that group's menus.
 * setEditMode redraws every row only when the mode changes, and each redraw builds new inner
 * adapters with the current mode. Add taps from any inner grid are forwarded to one
 * OnItemAddedListener with both the group position and the item position.
 */
package com.brinevik.mbank.app.android.adapter;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinevik.android.adapter.YTBaseAdapter;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.utils.menu.entity.DynamicMenuList;
import com.brinevik.mbank.app.utils.menu.entity.DynamicMenuVo;

public class AllMenuListAdapter extends YTBaseAdapter {

    private Activity activity;
    private OnItemAddedListener onItemAddedListener;
    /**
     * Overwritten on every getView call, so it holds only the most recently built row's adapter.
     */
    private AllMenuItemViewAdapter allMenuGridAdapter;
    private boolean editMode;

    public AllMenuListAdapter(Activity c) {
        this.context = c;
        this.activity = c;
        this.editMode = false;
    }

    public void setEditMode(boolean editMode) {
        // Skipping an unchanged mode avoids rebuilding every row's inner adapter.
        if (this.editMode != editMode) {
            this.editMode = editMode;
            notifyDataSetChanged();
        }
    }

    public class ViewHolder {
        RecyclerView gridview_all_menu;
        TextView tv_group_name;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new layout manager is made per call because a RecyclerView needs its own; vertical
        // scrolling is disabled so the outer list does all scrolling.
        GridLayoutManager manager = new GridLayoutManager(activity, 4) {
            @Override
            public boolean canScrollVertically() {
                //禁止上下滑动
                return false;
            }
        };
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.fragmengt_all_menu_item, null);
            viewHolder = new ViewHolder();
            viewHolder.gridview_all_menu = (RecyclerView) convertView.findViewById(R.id.gridview_all_menu);
            viewHolder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Items in the inherited list must be DynamicMenuList groups, or this cast fails.
        DynamicMenuList dynamicMenuList = (DynamicMenuList) getItem(position);
        viewHolder.tv_group_name.setText(dynamicMenuList.getMenuGroup());
        viewHolder.gridview_all_menu.setLayoutManager(manager);
        // Building a new adapter here is what makes setEditMode take effect in each grid.
        allMenuGridAdapter = new AllMenuItemViewAdapter(activity, dynamicMenuList.getDataList(), editMode);
        allMenuGridAdapter.setOnAddListener(new AllMenuItemViewAdapter.OnAddListener(){

            @Override
            public void onAdded(DynamicMenuVo menu, int itemPosition) {
                // For the third menu in the second group this reports groupPosition 1 and
                // itemPosition 2; onItemAddedListener must be set before a tap.
                onItemAddedListener.onItemAdded(menu, position, itemPosition);
            }});
        viewHolder.gridview_all_menu.setAdapter(allMenuGridAdapter);
        return convertView;
    }

    public interface OnItemAddedListener {
        void onItemAdded(DynamicMenuVo menu, int groupPosition, int itemPosition);
    }

    public void setOnItemAddedListener(OnItemAddedListener onItemAddedListener) {
        this.onItemAddedListener = onItemAddedListener;
    }
}
