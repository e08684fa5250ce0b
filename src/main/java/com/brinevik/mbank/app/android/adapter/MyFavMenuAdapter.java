/*
 * RecyclerView adapter for the favourite-menu grid, with two row kinds: normal menu tiles and an
 * "add" tile, used only when the last entry has a null menu id. setEditMode only flips a flag, so
 * rows show the new mode only after they are bound again. Outside edit mode a tile tap goes
 * through processMenuClick. That method either opens the login screen, opens the menu URL in
 * WebViewActivity, or falls back to onClickNativeMenu. Delete taps and add-tile taps go to the two
 * listener interfaces passed to the constructor.
 */
package com.brinevik.mbank.app.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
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

/**
 * 我的常用适配器
 */

public class MyFavMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 是否处于编辑模式
     */
    private boolean isEditMode = false;
    /**
     * May end with the add placeholder, which getItemCount counts as an ordinary position.
     */
    private ArrayList<DynamicMenuVo> list;
    private Context context;
    private LayoutInflater mInflater;

    private final int TYPE_ADD = 0;
    private final int TYPE_NORMAL = 1;
    private OnEditClickListener editClickListener;
    private OnDeleteListnener deleteListener;

    public MyFavMenuAdapter(Context context, ArrayList<DynamicMenuVo> list, OnEditClickListener listener, OnDeleteListnener deleteListener) {
        this.context = context;
        this.list = list;
        this.editClickListener = listener;
        this.deleteListener = deleteListener;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 5 entries, index 4 becomes TYPE_ADD only if its menu id is null; a null id
        // at any other index still yields TYPE_NORMAL.
        if ((position == (list.size() - 1)) && list.get(position).getMenuId() == null) {
            return TYPE_ADD;
        } else {
            return TYPE_NORMAL;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

        // The second argument holds the view type returned by getItemViewType, not a position.
        if (position == TYPE_NORMAL) {
            View v = mInflater.inflate(R.layout.menu_my_fav_item, viewGroup, false);
            return new ViewHolder(v);
        } else {
            View v = mInflater.inflate(R.layout.item_menu_add, viewGroup, false);
            return new AddViewHolder(v);
        }
    }

    /**
     * Lint annotation stating that this method needs API level 21 or later.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {

        // AddViewHolder rows fall to the else branch and only get a click listener.
        if (viewHolder instanceof ViewHolder) {
            final ViewHolder holder = (ViewHolder) viewHolder;
            final DynamicMenuVo item = list.get(position);

            // Icon order: a server icon path loaded through ImageLoader, then a local resource id,
            // and when that id is 0 the default icon.
            if (item.getMenuIconPath() != null) {
                ImageLoader.getInstance().displayImage(ServiceUrlManager.getServiceAbsUrl(item.getMenuIconPath()), holder.ivIcon);
            } else if (item.getMenuImgRes() != 0) {
                holder.ivIcon.setImageResource(item.getMenuImgRes());
            } else if (item.getMenuImgRes() == 0) {
                holder.ivIcon.setImageResource(R.drawable.default_icon);
            }

            String menuName = item.getMenuName();
            holder.tvName.setText(menuName);

            // The badge is hidden first, so a recycled holder does not keep a count from another
            // menu.
            holder.ivDot.setVisibility(View.GONE);
            // Only menu "010002" shows a badge, and only for a logged-in user. The count is read
            // from shared preferences under the stored account name plus "PageTempNum", defaulting
            // to 0.
            if (UserManager.getInstance().isLogin() && item.getMenuId().equals("010002")) {
                String acc = SharedPreferenceUtil.getInfoFromShared("name_memory_acc");
                int num = SharedPreferenceUtil.getInfoFromShared(acc + "PageTempNum", 0);
                if (num > 0) {
                    // Counts are capped for display, e.g. 150 is shown as 99.
                    num = num > 99 ? 99 : num;
                    holder.ivDot.setVisibility(View.VISIBLE);
                    holder.ivDot.setText(num + "");
                } else {
                    holder.ivDot.setVisibility(View.GONE);
                }
            }
            // The add marker is always hidden on normal tiles; the delete marker shows only in
            // edit mode.
            holder.ivMenuAdd.setVisibility(View.GONE);
            holder.ivMenuDelete.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
            // The listener captures the item and the position as of this bind.
            holder.ivMenuDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteListener.onDelete(item, position);
                }
            });

            // Edit mode gives the tile an edit background; leaving it clears the background.
            if (isEditMode) {
                holder.itemgrid.setBackgroundResource(R.drawable.bg_edit_menu);
            } else {
                holder.itemgrid.setBackground(null);
            }
            holder.itemgrid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps on the tile do nothing while in edit mode.
                    if (!isEditMode) {
                        processMenuClick(item);
                    }
                }
            });

        } else {
            // The add tile forwards taps to editClickListener.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editClickListener.onEditClick();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Callers need to rebind or notify the adapter for rows to change.
     */
    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
    }

    public interface OnEditClickListener {
        void onEditClick();
    }

    public interface OnDeleteListnener {
        void onDelete(DynamicMenuVo item, int position);
    }


    /**
     * Has no child views; the add tile's layout is used as-is.
     */
    public class AddViewHolder extends RecyclerView.ViewHolder {
        public AddViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivIcon;
        public TextView tvName;
        private TextView ivMenuAdd;
        private TextView ivMenuDelete;
        public RelativeLayout itemgrid;

        private TextView ivDot;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvName = itemView.findViewById(R.id.tvName);
            ivDot = itemView.findViewById(R.id.ivMenuDot);
            itemgrid = itemView.findViewById(R.id.itemgrid);
            ivMenuAdd = (TextView) itemView.findViewById(R.id.ivMenuAdd);
            ivMenuDelete = (TextView) itemView.findViewById(R.id.ivMenuDelete);
        }
    }

    // 处理菜单点击事件
    protected void processMenuClick(DynamicMenuVo item) {

        // A non-empty menu URL leads to the web page, or to login first when IsNeedLogin is "Y"
        // and no user is logged in. In that case the tapped menu is saved in UserManager.
        if (!StringTools.isEmpty(item.getMenuUrl())) {
            //  跳转地址不为空则打开链接

            if (item.getIsNeedLogin().equals("Y") && !UserManager.getInstance().isLogin()) {
                Intent intentGo2Login = new Intent(context, GoLoginActivity.class);
                context.startActivity(intentGo2Login);

                // 保存点击的菜单
                UserManager.getInstance().setClickedMenu(item);

            } else {

                // The trimmed URL is placed after the fragment marker and made absolute, e.g.
                // "/loan/apply" becomes getServiceAbsUrl("/page/android.html#/loan/apply").
                Intent intentMenu = new Intent(context, WebViewActivity.class);
                String url = item.getMenuUrl().trim();
                url = ServiceUrlManager.getServiceAbsUrl("/page/android.html#" + url); // 服务器地址拼接
                intentMenu.putExtra("URL", url);
                context.startActivity(intentMenu);
            }
        } else {
            // 无跳转地址，交给本地菜单处理
            onClickNativeMenu(item);
        }

    }

    /**
     * Handles menus with no URL by building a CommentPointDialog whose single positive button
     * dismisses it.
     */
    protected void onClickNativeMenu(DynamicMenuVo item) {
        CommentPointDialog.Builder builder = new CommentPointDialog.Builder(context);
        builder.setTitle("\u6e29\u99a8\u63d0\u793a");
        builder.setContent("\u8be5\u529f\u80fd\u6682\u672a\u5f00\u653e\uff0c\u656c\u8bf7\u671f\u5f85");
        builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
    }
}
