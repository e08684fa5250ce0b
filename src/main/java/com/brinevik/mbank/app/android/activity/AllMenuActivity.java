/*
 * Shows every menu group with its menus in a list, above a four-column grid of the user's
 * favourite menus that can be added to, deleted from and reordered by drag. The favourites live in
 * myFavList, which is shared by both adapters and all callbacks. Outside edit mode the list ends
 * with an empty DynamicMenuVo that the grid shows as an add slot. Entering edit mode removes that
 * slot, and leaving it puts it back. Each onResume runs showMenu, which reloads the groups,
 * reloads the favourites unless editing is under way, and rebuilds the grid adapter.
 */
package com.brinevik.mbank.app.android.activity;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevik.android.activity.YTBaseActivity;
import com.brinevik.android.widget.NonScrollListView;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.adapter.AllMenuListAdapter;
import com.brinevik.mbank.app.android.adapter.MyFavMenuAdapter;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.mbank.app.utils.menu.DynamicMenuManage;
import com.brinevik.mbank.app.utils.menu.entity.DynamicMenuList;
import com.brinevik.mbank.app.utils.menu.entity.DynamicMenuVo;
import com.brinevik.utils.AndroidUtil;
import com.brinevik.utils.ToastTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AllMenuActivity extends YTBaseActivity implements View.OnClickListener {

    /**
     * When true, the grid is in edit mode: drag is enabled, the finish button shows and the
     * trailing add slot is absent.
     */
    private boolean isEditMod = false;
    private ItemTouchHelper touchHelper;
    private NonScrollListView lv_list;
    private ImageView iv_back;
    private LinearLayout ll_back;
    private LinearLayout ll_head;

    /**
     * Group rows from the menu store. Each one is expanded into listGroupMenus by refreshNemuList.
     */
    List<DynamicMenuList> listGroupId;
    List<DynamicMenuList> listGroupMenus;
    DynamicMenuList dynamicMenuList1;
    /**
     * Saved favourites followed, outside edit mode, by one empty placeholder item. The grid
     * adapter holds this same list, so any change must be followed by a notify call.
     */
    ArrayList<DynamicMenuVo> myFavList;
    private RecyclerView rv_my_fav;

    private AllMenuListAdapter allMenuListAdapter;
    private MyFavMenuAdapter myFavMenuAdapter;
    private TextView btn_edit_finish;
    private FrameLayout fl_zhan_wei;
    @Override
    protected int getContentLayout() {
        return R.layout.activity_all_menu;
    }

    @Override
    protected void initGui() {
        lv_list = (NonScrollListView) findViewById(R.id.lv_list);
        // On API 23 and up, the spacer view takes the status bar's height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fl_zhan_wei = (FrameLayout) findViewById(R.id.fl_zhan_wei);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fl_zhan_wei.getLayoutParams();
            layoutParams.height = AndroidUtil.getStatusBarHeight(activity);
            fl_zhan_wei.setLayoutParams(layoutParams);
        }
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        rv_my_fav = (RecyclerView) findViewById(R.id.rv_my_fav);
        btn_edit_finish =(TextView) findViewById(R.id.btn_edit_finish);
        // 为listview添加一个空的底部视图
        ViewStub viewStub = new ViewStub(activity);
        lv_list.addFooterView(viewStub);
        ll_back.setOnClickListener(this);
    }

    @Override
    protected void initAction() {

        allMenuListAdapter = new AllMenuListAdapter(activity);
        allMenuListAdapter.setOnItemAddedListener(new AllMenuListAdapter.OnItemAddedListener() {
            @Override
            public void onItemAdded(DynamicMenuVo item, int prgrup, int position) {
                //添加了一项功能item
                boolean isChecked = false;
                // Duplicates are found by menu id across the whole list, so an item already
                // present shows a toast and leaves the list unchanged.
                for (DynamicMenuVo vo:myFavList) {
                    if (item.getMenuId().equals(vo.getMenuId())){
                        isChecked = true;
                    }
                }
                if (isChecked){
                    ToastTools.showShort(activity,"已添加");
                    return;
                }else {
                    // The size counts every entry in myFavList, so with 7 entries already present
                    // the add is refused.
                    if (myFavList.size()>= 7){
                        ToastTools.showShort(activity,"最多添加7个我的应用");
                    }else {
                        myFavList.add(item);
                        // The group list is rebuilt only for a logged-in user. The adapter is then
                        // set again so the list view redraws.
                        if (UserManager.getInstance().isLogin()){
                            refreshNemuList();
                        }
                        lv_list.setAdapter(allMenuListAdapter);
                    }

                }
                myFavMenuAdapter.notifyDataSetChanged();
            }
        });

        // 设置拖动排序相关回调
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Returning 0 outside edit mode turns dragging off for every cell.
                if (!isEditMod) {
                    return 0;
                }
                int dragFlags;
                // 拖动范围
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    // 四向拖动
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                } else {
                    // 仅上下
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                }
                // 侧滑删除范围
                int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
                if (!isEditMod) {
                    return false;
                }
                int fromPos = source.getAdapterPosition();
                int toPos = target.getAdapterPosition();
                // Adjacent swaps move the dragged item step by step. For example, from 1 to 3,
                // swap(1,2) and then swap(2,3) leave it at 3 and shift the old items 2 and 3 down
                // to 1 and 2.
                if (fromPos < toPos) {
                    for (int i = fromPos; i < toPos; i++) {
                        Collections.swap(myFavList, i, i + 1);
                    }
                } else {
                    for (int i = fromPos; i > toPos; i--) {
                        Collections.swap(myFavList, i, i - 1);
                    }
                }
                // This reports the move to the adapter, which has no data change of its own, so
                // the animation matches the swapped list.
                myFavMenuAdapter.notifyItemMoved(fromPos, toPos);
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

            }
        });
        touchHelper.attachToRecyclerView(rv_my_fav);

        btn_edit_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is saved while the placeholder is absent. The placeholder is added only
                // afterwards, so it is never stored with the favourites.
                if(isEditMod){
                    isEditMod = false;
                    // 存储排序的 list
                    DynamicMenuManage.sharedDynamicMenuManage(activity).addEditFavorMenu(myFavList, UserManager.getInstance().getUserInfo().getUSER_ID());
                    //再在集合最后手动添加一项 显示加号用
                    DynamicMenuVo item = new DynamicMenuVo();
                    myFavList.add(item);
                    btn_edit_finish.setVisibility(isEditMod ? View.VISIBLE : View.GONE);
                    allMenuListAdapter.setEditMode(isEditMod);
                    allMenuListAdapter.notifyDataSetChanged();
                    myFavMenuAdapter.setEditMode(isEditMod);
                    myFavMenuAdapter.notifyDataSetChanged();
                }
            }
        });
        // Four columns. Vertical scrolling is turned off, so the grid does not scroll on its own.
        GridLayoutManager layoutManager = new GridLayoutManager(this,4){

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rv_my_fav.setLayoutManager(layoutManager);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the groups and favourites are read again each time the screen
        // returns.
        showMenu();
    }

    private void showMenu(){
        // 查询分组表
        listGroupId = DynamicMenuManage.sharedDynamicMenuManage(activity).queryGroup();
        //分组集合
        refreshNemuList();
        lv_list.setAdapter(allMenuListAdapter);
        // While editing, the in-memory order is kept instead of being replaced by the saved
        // favourites.
        if (!isEditMod){
            //添加至我的应用集合
            myFavList = DynamicMenuManage.sharedDynamicMenuManage(activity).getEditFavorMenus(UserManager.getInstance().getUserInfo().getUSER_ID());
            //再在集合最后手动添加一项 显示加号用
            DynamicMenuVo item = new DynamicMenuVo();
            myFavList.add(item);
        }
        // A new adapter wraps the same myFavList object, and its callbacks change that list in
        // place.
        myFavMenuAdapter = new MyFavMenuAdapter(activity, myFavList, new MyFavMenuAdapter.OnEditClickListener() {
            @Override
            public void onEditClick() {
                //编辑按钮点击事件
                if (isEditMod) {
                    isEditMod = false;
                    //再在集合最后手动添加一项 显示加号用
                    DynamicMenuVo item = new DynamicMenuVo();
                    myFavList.add(item);
                } else {
                    isEditMod = true;
                    //移除加号
                    myFavList.remove(myFavList.size() - 1);
                }
                btn_edit_finish.setVisibility(isEditMod ? View.VISIBLE : View.GONE);
                allMenuListAdapter.setEditMode(isEditMod);
                allMenuListAdapter.notifyDataSetChanged();
                myFavMenuAdapter.notifyDataSetChanged();
                myFavMenuAdapter.setEditMode(isEditMod);
            }
        }, new MyFavMenuAdapter.OnDeleteListnener() {
            @Override
            public void onDelete(DynamicMenuVo menuVo, int pos) {
                //移除我的一项快捷功能item
                myFavList.remove(pos);
                myFavMenuAdapter.notifyItemRemoved(pos);
                myFavMenuAdapter.notifyItemRangeChanged(pos, myFavList.size() - pos);
                refreshNemuList();
                lv_list.setAdapter(allMenuListAdapter);
            }
        });
        myFavMenuAdapter.setEditMode(isEditMod);
        rv_my_fav.setAdapter(myFavMenuAdapter);
    }

    /**
     * Builds a fresh list with one entry for each group row, copying its group and class and
     * loading that class's menus. A null or empty group list produces an empty list.
     * dynamicMenuList1 is only reused scratch.
     */
    private void refreshNemuList(){
        // 查询组下的菜单
        listGroupMenus = new ArrayList<>();
        if (listGroupId != null && listGroupId.size() > 0){
            Iterator<DynamicMenuList> iterator = listGroupId.iterator();
            while (iterator.hasNext()){
                DynamicMenuList dynamicMenuList = iterator.next();
                dynamicMenuList1 = new DynamicMenuList();
                dynamicMenuList1.setMenuGroup(dynamicMenuList.getMenuGroup());
                dynamicMenuList1.setMenuClass(dynamicMenuList.getMenuClass());
                dynamicMenuList1.setDataList(DynamicMenuManage.sharedDynamicMenuManage(activity).queryAllMenu(dynamicMenuList.getMenuClass()));
                listGroupMenus.add(dynamicMenuList1);
            }
        }
        allMenuListAdapter.setItems(listGroupMenus);
    }

    /**
     * 各控件的点击事件
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ll_back:
                // The back area opens MainActivity and does not finish this screen.
                startActivity(new Intent(this,MainActivity.class));
                break;
        }
    }

    /**
     * 监听实体按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                // The hardware back key finishes the screen, and the event is still passed to the
                // superclass.
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
