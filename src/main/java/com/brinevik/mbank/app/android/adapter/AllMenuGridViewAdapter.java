/*
 * Binds menu entries from the inherited item list to ListView cells with an icon, a name, a count
 * badge and an add button. The badge appears only for menu id "010002" while logged in, with its
 * count read from shared preferences. In edit mode the add button reports the item and its
 * position to the OnAddListener; outside edit mode tapping the cell goes through processMenuClick,
 * which opens login, a web page or a notice dialog. Edit mode is fixed when the adapter is built.
 */
package com.brinevik.mbank.app.android.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevik.android.adapter.YTBaseAdapter;
import com.brinevik.android.dialog.CommentPointDialog;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.activity.GoLoginActivity;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.mbank.app.utils.menu.entity.DynamicMenuVo;
import com.brinevik.service.ServiceUrlManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brinevik.utils.StringTools;
import com.brinevik.utils.sputil.SharedPreferenceUtil;

public class AllMenuGridViewAdapter extends YTBaseAdapter {


    /**
     * Cached in the cell's tag so the view lookups run once per inflated cell, not on every
     * getView call.
     */
    class ViewHolder {
        public LinearLayout itemgrid;
        public ImageView ivIcon;
        public TextView tvName;
        private TextView ivDot;
        private TextView ivMenuAdd;
    }

    private Activity activity;
    private OnAddListener onAddListener;
    /**
     * Assigned only in the constructor.
     */
    private boolean isEditMode;

    public AllMenuGridViewAdapter(Activity a, boolean editMode) {
        this.context = activity;
        this.activity = a;
        this.isEditMode=editMode;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new cell must be inflated; otherwise the holder stored in its
        // tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity)
                    .inflate(R.layout.menu_gridview_item, null);

            holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.ivDot = (TextView) convertView.findViewById(R.id.ivMenuDot);
            holder.itemgrid = (LinearLayout) convertView.findViewById(R.id.itemgrid);
            holder.ivMenuAdd = (TextView) convertView.findViewById(R.id.ivMenuAdd);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        final DynamicMenuVo item = (DynamicMenuVo) items.get(position);

        // Icon order: a remote path wins, then a resource id, and an id of 0 gives the default
        // icon.
        if (item.getMenuIconPath() != null) {
            ImageLoader.getInstance().displayImage(ServiceUrlManager.getServiceAbsUrl(item.getMenuIconPath()), holder.ivIcon);
        } else if (item.getMenuImgRes() != 0) {
            holder.ivIcon.setImageResource(item.getMenuImgRes());
        } else if (item.getMenuImgRes() == 0) {
            holder.ivIcon.setImageResource(R.drawable.default_icon);
        }
        String menuName = item.getMenuName();
        holder.tvName.setText(menuName);

        // The badge count is stored under a key made from the remembered account name plus
        // "PageTempNum", read with a default of 0.
        if (UserManager.getInstance().isLogin() && item.getMenuId().equals("010002")) {

            String name_memory_acc = SharedPreferenceUtil.getInfoFromShared("name_memory_acc");
            int countNum = SharedPreferenceUtil.getInfoFromShared(name_memory_acc + "PageTempNum", 0);

            if (countNum > 0) {
                int showNum = countNum;
                // Counts above 99 are capped, so 150 shows "99" while 7 shows "7"; 0 or less hides
                // the badge.
                if (countNum > 99) {
                    showNum = 99;
                }

                holder.ivDot.setVisibility(View.VISIBLE);
                holder.ivDot.setText(showNum + "");
            } else {
                holder.ivDot.setVisibility(View.GONE);
            }
        } else {
            holder.ivDot.setVisibility(View.GONE);
        }

        // The listener is set on every bind so it carries this cell's item and position;
        // onAddListener must be set before the first tap.
        holder.ivMenuAdd.setVisibility(isEditMode? View.VISIBLE:View.GONE);
        holder.ivMenuAdd.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                onAddListener.onAdded(item, position);
            }});

        // Cell taps are wired only outside edit mode, so in edit mode a tap on the cell does
        // nothing here.
        if(!isEditMode) {
            holder.itemgrid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processMenuClick(item);//菜单点击监听事件
                }
            });
        }
        return convertView;
    }

    /**
     * 菜单点击监听事件
     */
    protected void processMenuClick(DynamicMenuVo item) {
        //如果有H5页面跳转的路由
        if (!StringTools.isEmpty(item.getMenuUrl())) {
            //如果需要登录，但用户现在还没有登录，则跳转到登录页面
            if (item.getIsNeedLogin().equals("Y") && !UserManager.getInstance().isLogin()) {
                // 跳转到登录
                Intent intent = new Intent(activity, GoLoginActivity.class);
                // A menu needs login only when isNeedLogin equals "Y"; a null value there would
                // throw.
                activity.startActivity(intent);
                // The tapped menu is recorded on UserManager after the login screen is started.
                UserManager.getInstance().setClickedMenu(item);
            }

            //否则，直接去跳转到menuUrl所指向的页面
            else {
                // 跳转到指定页面
                Intent intent = new Intent(activity, WebViewActivity.class);
                // The trimmed route follows "/page/android.html#", e.g. " a/b.html " becomes
                // "/page/android.html#a/b.html", then is resolved to an absolute URL.
                intent.putExtra("URL", ServiceUrlManager.getServiceAbsUrl("/page/android.html#" + item.getMenuUrl().trim()));
                activity.startActivity(intent);
            }
        }

        // 当"menuUrl"的值为空时，按native菜单处理
        else {
            // A null or empty menuUrl is handled as a native menu.
            onClickNativeMenu(item);

        }
    }

    /**
     * 点击native菜单，目前仅提示功能暂未开放
     */
    protected void onClickNativeMenu(DynamicMenuVo item) {
        // create() builds the dialog and shows it.
        new CommentPointDialog.Builder(activity)
                .setTitle("温馨提示")
                .setContent("该功能暂未开放，敬请期待")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The single confirm button only closes the dialog; no other action
                        // follows.
                        dialog.dismiss();
                    }
                })
                .create();

    }

    /**
     * Called with the menu and its position in this adapter's list when the add button is tapped.
     */
    public interface OnAddListener{
        void onAdded(DynamicMenuVo menu, int position);
    }

    public void setOnAddListener(OnAddListener onAddListener) {
        this.onAddListener = onAddListener;
    }

    public void setEditMode(boolean editMode) {
    }
}
