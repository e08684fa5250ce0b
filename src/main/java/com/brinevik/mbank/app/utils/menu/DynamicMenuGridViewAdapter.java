/*
 * Binds each DynamicMenuVo in the inherited items list to a grid cell that shows an icon, a name
 * and a count badge. getView inflates menu_gridview_item only when no view is passed in for reuse,
 * and keeps the cell's child views in a ViewHolder stored as the view's tag, so reused cells skip
 * the lookups. The icon comes from a server path through ImageLoader when one is set, else from a
 * resource id, else from a default drawable. The badge count is read from SharedPreferenceUtil
 * under a key built from another stored value.
 */
package com.brinevik.mbank.app.utils.menu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevik.android.adapter.YTBaseAdapter;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.mbank.app.utils.menu.entity.DynamicMenuVo;
import com.brinevik.service.ServiceUrlManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brinevik.utils.sputil.SharedPreferenceUtil;

/**
 * Adaper to deal MenuVO 
 *  
 */
public class DynamicMenuGridViewAdapter extends YTBaseAdapter {
    /** 加号或减号模式常量  */
    public final static int MENU_MODE_NORMAL = 0;
    public final static int MENU_MODE_DELETE = 1;
    public final static int MENU_MODE_ADD = 1;


    /**
     * Stores the activity as the inherited context, which getView uses to inflate cells.
     */
    public DynamicMenuGridViewAdapter(Activity activity) {
        this.context = activity;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null v means no cell is available for reuse; otherwise the holder saved in the tag
        // supplies the child views.
        if (v == null) {
            viewHolder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(
                    R.layout.menu_gridview_item, null);
            viewHolder.ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
            viewHolder.tvName = (TextView) v.findViewById(R.id.tvName);
            viewHolder.ivDot = (TextView) v.findViewById(R.id.ivMenuDot);
            viewHolder.ivMenuAdd = (TextView) v.findViewById(R.id.ivMenuAdd);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        DynamicMenuVo dynamicMenuVo =  (DynamicMenuVo) items.get(position);

        // Icon precedence: a non-null icon path wins, then a non-zero resource id, then the
        // default drawable.
        if (dynamicMenuVo.getMenuIconPath() != null) {
            ImageLoader.getInstance().displayImage(ServiceUrlManager.getServiceAbsUrl(dynamicMenuVo.getMenuIconPath()), viewHolder.ivIcon);
        } else if(dynamicMenuVo.getMenuImgRes() != 0){
            viewHolder.ivIcon.setImageResource(dynamicMenuVo.getMenuImgRes());
        } else if (dynamicMenuVo.getMenuImgRes() == 0) {
            viewHolder.ivIcon.setImageResource(R.drawable.default_icon);
        }
        if (dynamicMenuVo.getMenuId() == "999999") {
            viewHolder.ivIcon.setPadding(0, 0, 0, 30);
        }

        String menuName = dynamicMenuVo.getMenuName();
        viewHolder.tvName.setText(menuName);

        // The badge is only shown for a logged-in user on menu "010002". Every other row hides it,
        // so a recycled row does not keep a badge from an earlier menu.
        viewHolder.ivDot.setVisibility(View.GONE);
        if(UserManager.getInstance().isLogin()){
            if(dynamicMenuVo.getMenuId().equals("010002")){
                // The count is kept per account: the value stored under "name_memory_acc" is
                // prefixed to "PageTempNum", so a stored value "abc" reads key "abcPageTempNum",
                // with 0 passed as the default.
                String name_memory_acc = SharedPreferenceUtil.getInfoFromShared("name_memory_acc");
                int messageNumber = SharedPreferenceUtil.getInfoFromShared(name_memory_acc + "PageTempNum", 0);
                if(messageNumber > 0){
                    // Counts above 99 are capped, so 150 displays as "99" and 7 displays as "7".
                    if(messageNumber > 99){
                        messageNumber = 99;
                    }
                    viewHolder.ivDot.setVisibility(View.VISIBLE);
                    viewHolder.ivDot.setText(messageNumber+"");
                }else{
                    viewHolder.ivDot.setVisibility(View.GONE);
                }
            }
        }
        return v;
    }

    /**
     * Caches one cell's child views so a reused cell does not search its layout again.
     */
    class ViewHolder {
        public ImageView ivIcon;
        public TextView tvName;
        private TextView ivDot;
        private TextView ivMenuAdd;
    }

}
