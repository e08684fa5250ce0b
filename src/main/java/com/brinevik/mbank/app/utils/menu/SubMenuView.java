/*
 * Fills a parent ViewGroup with menus grouped by their menuClazz value, with thin lines between
 * rows and thick gaps between groups. initMenu sorts the menus into a map keyed by class, sorts
 * the keys as strings, and adds each group's rows through SubMenuGroupView in that order. Every
 * row reports clicks to the listener given to the constructor.
 */
package com.brinevik.mbank.app.utils.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.utils.menu.entity.DynamicMenuVo;
import com.brinevik.utils.AndroidUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SubMenuView  {

    private ViewGroup parent;
    private ArrayList<DynamicMenuVo> menuList;
    private boolean isInit = false;
    private SubMenuGroupView.SubMenuClickListener listener;
    private Context context;
    
    public SubMenuView(Context context, ViewGroup parent, List<DynamicMenuVo> menuList, final SubMenuGroupView.SubMenuClickListener listener) {
        this.context = context;
        this.parent = parent;
        this.menuList = new ArrayList<DynamicMenuVo>();
        this.menuList.addAll(menuList);
        this.listener = listener;
    }
    
    public void initMenu(){
        // A second call returns at once, so the rows are not added to the parent twice.
        if(isInit){return;}
        
        isInit = true;

        Map<String, List<DynamicMenuVo>> maps = new HashMap<String, List<DynamicMenuVo>>();
        
        List<DynamicMenuVo> groupList;
        for(DynamicMenuVo menu : menuList){
            if(maps.containsKey(menu.getMenuClazz())){
                groupList = maps.get(menu.getMenuClazz());
            }else{
                groupList = new ArrayList<DynamicMenuVo>();
                maps.put(menu.getMenuClazz(),groupList);
            }
            groupList.add(menu);
        }
        
        // The leading gap and line are added only when there are menus; an empty list adds
        // nothing, since the map then has no keys.
        if(menuList.size() > 0){
            addGroupDiv(parent);
            addItemDiv(parent);
        }
        
        List<String> names = new ArrayList<String>();
        names.addAll(maps.keySet());
        // Keys sort as strings, so "10" comes before "9".
        Collections.sort(names);//按key排序

        Iterator<String> it = names.iterator();
        while(it.hasNext()){
            String name = it.next();
            // Only the last group is flagged as the end, which changes the separators added after
            // it.
            addGroup(maps.get(name), it.hasNext()?false:true);
        }
    }

    private void addGroup(List<DynamicMenuVo>menuList, boolean isEnd){
        ViewGroup groupView;
        SubMenuGroupView sunView = new SubMenuGroupView(context, menuList, listener);
        List<View> groupViews = sunView.getGroupView();
        for(int i=0; i< groupViews.size() ; i++){
            groupView = (ViewGroup) groupViews.get(i);
            parent.addView(groupView);
            // A divider goes between rows of a group but not after the last row.
            if(i < groupViews.size() - 1){
                View divView = LayoutInflater.from(context).inflate(R.layout.item_sub_menu_div, null);
                parent.addView(divView);
            }
        }


        // Two groups A and B give: gap, line, A rows, line, gap, line, B rows, line.
        if(!isEnd){
            addItemDiv(parent);
            addGroupDiv(parent);
            addItemDiv(parent);
        }else{
            addItemDiv(parent);
        }
    }

    private void addItemDiv(ViewGroup parent){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtil.dip2px(context, 1.0F));
        
        TextView itemDiv = new TextView(context);
        itemDiv.setBackgroundColor(context.getResources().getColor(R.color.sub_menu_item_div_bg));
        parent.addView(itemDiv, params);
    }

    private void addGroupDiv(ViewGroup parent){
        // A full-width gap 10dp high that separates groups.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtil.dip2px(context, 10.0F));

        TextView groupDiv = new TextView(context);
        groupDiv.setBackgroundColor(context.getResources().getColor(R.color.sub_menu_item_group_div_bg));
        parent.addView(groupDiv, params);
    }
}
