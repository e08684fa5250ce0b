/*
 * Builds one row view per menu in a group and passes row clicks to a SubMenuClickListener. The
 * rows are built on the first getGroupView call and cached, so later calls return the same views.
 * Each row carries its DynamicMenuVo as its tag, and onClick reads the tag back to tell the
 * listener which menu was tapped. The icon loads from a server path when one is set, else from a
 * default drawable.
 */
package com.brinevik.mbank.app.utils.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.utils.menu.entity.DynamicMenuVo;
import com.brinevik.service.ServiceUrlManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SubMenuGroupView implements View.OnClickListener{

    private Context context;
    private SubMenuClickListener listener;
    private ArrayList<DynamicMenuVo> menuList;
    private  List<View> views;

    /**
     * The menus are copied into a new list, so later adds or removals on the caller's list do not
     * change which rows are built.
     */
    public SubMenuGroupView(Context context, List<DynamicMenuVo> menuList, final SubMenuClickListener listener){
        this.context = context;
        this.listener = listener;
        this.menuList = new ArrayList<DynamicMenuVo>();
        this.menuList.addAll(menuList);
    }

    public List<View> getGroupView(){
        if(null == views){
            initView();
        }

        return views;
    }

    private void initView(){
        views = new ArrayList<View>();
        for(DynamicMenuVo menu : menuList){
            View menuView = LayoutInflater.from(context).inflate(R.layout.item_sub_menu, null);
            menuView.setTag(menu);
            ImageView ivIcon = (ImageView) menuView.findViewById(R.id.submenu_iv_icon);
            TextView tvName = (TextView) menuView.findViewById(R.id.submenu_tv_name);

            if(menu.getMenuIconPath() != null){
                ImageLoader.getInstance().displayImage(ServiceUrlManager.getServiceAbsUrl(menu.getMenuIconPath()), ivIcon);
            }else {
                ivIcon.setImageResource(R.drawable.default_icon);
            }
            tvName.setText(menu.getMenuName());
            views.add(menuView);
            menuView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // With a null listener, clicks do nothing.
        if(listener != null){
            listener.onMenuClick(v, (DynamicMenuVo) v.getTag());
        }
    }

    /**
     * 点击事件监听
     */
    public interface SubMenuClickListener{
        void onMenuClick(View mainView, DynamicMenuVo subMenu);
    }

}
