/*
 * Binds one group's menu entries to RecyclerView cells, each with an icon, a name, a count badge
 * and an add button. The badge appears only for menu id "010002" while logged in, using a count
 * read from shared preferences and capped at 99. In edit mode the add button reports the item and
 * its position to OnAddListener and the cell gets an edit background; outside edit mode a tap goes
 * through processMenuClick to the login screen, a web page or a notice dialog. AllMenuListAdapter
 * builds one of these per group row and sets the add listener before attaching it.
 */
package com.brinevik.mbank.app.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.util.ArrayList;

public class AllMenuItemViewAdapter extends RecyclerView.Adapter<AllMenuItemViewAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    /**
     * Held by reference; setItems replaces it.
     */
    private ArrayList<DynamicMenuVo> list;

    private Activity activity;
    private OnAddListener onAddListener;
    /**
     * Assigned only in the constructor, so switching modes means building a new adapter.
     */
    private boolean isEditMode;
    private Context context;

    public AllMenuItemViewAdapter(Activity a, ArrayList<DynamicMenuVo> list, boolean editMode) {
        this.activity = a;
        this.context = this.activity;
        this.isEditMode = editMode;
        this.list = list;
        // The inflater is taken from the activity so inflated cells use its theme.
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public AllMenuItemViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 以下的布局文件实现了一个自定义item
        View v = mInflater.inflate(R.layout.menu_my_fav_item, parent, false);
        // 创建ViewHolder时，会将上面定义的item布局传递进去
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // Captured as final so the click listeners act on the entry bound here.
        final DynamicMenuVo item = list.get(position);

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

        holder.ivMenuAdd.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        // Set on every bind so the listener carries this cell's item and bind-time position.
        holder.ivMenuAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // onAddListener must be set before a tap.
                onAddListener.onAdded(item, position);
            }
        });

        // Cell taps are wired only outside edit mode.
        if (!isEditMode) {
            holder.itemgrid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processMenuClick(item);//菜单点击监听事件
                }
            });
        }

        // Both branches set the background, so a recycled holder never keeps the other mode's
        // look.
        if (isEditMode) {
            holder.itemgrid.setBackgroundResource(R.drawable.bg_edit_menu);
        } else {
            holder.itemgrid.setBackground(null);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Only the reference is replaced; the caller must notify the adapter for the cells to redraw.
     */
    public void setItems(ArrayList<DynamicMenuVo> items) {
        this.list = items;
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
                // Taken only when isNeedLogin equals "Y" and no user is logged in.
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
                        // The single confirm button only closes the dialog.
                        dialog.dismiss();
                    }
                })
                .create();

    }

    /**
     * Looks up the cell's views once per inflated cell; ivDot and ivMenuAdd are TextViews despite
     * their names.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemgrid;
        public ImageView ivIcon;
        public TextView tvName;
        private TextView ivDot;
        private TextView ivMenuAdd;

        public ViewHolder(View view) {
            super(view);

            itemgrid = (RelativeLayout) view.findViewById(R.id.itemgrid);
            ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
            tvName = (TextView) view.findViewById(R.id.tvName);
            ivDot = (TextView) view.findViewById(R.id.ivMenuDot);
            ivMenuAdd = (TextView) view.findViewById(R.id.ivMenuAdd);
        }
    }

    /**
     * Called with the menu and its position within this group's list.
     */
    public interface OnAddListener {
        void onAdded(DynamicMenuVo menu, int position);
    }

    public void setOnAddListener(OnAddListener onAddListener) {
        this.onAddListener = onAddListener;
    }

    public void setEditMode(boolean editMode) {
    }
}
