/*
 * Lets the user filter the app's dynamic menu by keyword and open a matching entry. initGui binds
 * the views and sizes a status-bar spacer. initAction wires the back and clear buttons and a text
 * watcher. initData shows the prompt state and opens the keyboard after a short delay. Each text
 * change either resets to the prompt or calls doSearch, which queries DynamicMenuManage, installs
 * a new adapter and switches between the result list and the no-data hint. Tapping a result goes
 * to the login screen, opens the item's page in WebViewActivity, or falls back to
 * onClickNativeMenu.
 */
package com.brinevik.mbank.app.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevik.android.activity.YTBaseActivity;
import com.brinevik.android.dialog.CommentPointDialog;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.adapter.SearchMenuAdapter;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.mbank.app.utils.menu.DynamicMenuManage;
import com.brinevik.mbank.app.utils.menu.entity.DynamicMenuVo;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.utils.AndroidUtil;
import com.brinevik.utils.StringTools;
import com.brinevik.utils.StringUtil;

import java.util.ArrayList;

public class SearchActivity extends YTBaseActivity implements View.OnClickListener{

    private ImageView iv_back;
    private EditText et_search;
    private RelativeLayout rLayoutDelete;

    /**
     * Spacer above the search bar; it is only resized on API 23 (M) and later and otherwise keeps
     * its layout height.
     */
    private FrameLayout fl_zhan_wei;

    //内容列表
    private RecyclerView rv_search_content;

    //提示数据
    private TextView tv_data;

    //搜索结果集合
    private ArrayList<DynamicMenuVo> searchList;
    //适配器
    private SearchMenuAdapter searchMenuAdapter;


    @Override
    protected int getContentLayout() {
        return R.layout.activity_search;
    }

    @Override
    protected void initGui() {
        // On Android M and later the spacer takes the status bar height. The cast requires the
        // spacer's parent to be a LinearLayout, or the cast throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fl_zhan_wei = findViewById(R.id.fl_zhan_wei);
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) fl_zhan_wei.getLayoutParams();
            ll.height = AndroidUtil.getStatusBarHeight(activity);
            fl_zhan_wei.setLayoutParams(ll);
        }

        iv_back = findViewById(R.id.iv_back);
        et_search = findViewById(R.id.et_search);
        rv_search_content = findViewById(R.id.rv_search_content);
        tv_data = findViewById(R.id.tv_data);
        rLayoutDelete = findViewById(R.id.rLayoutLoginDelete);
        et_search.setHint("搜索菜单");



        LinearLayoutManager llm = new LinearLayoutManager(activity);
        //设置为垂直布局，这也是默认的
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        //设置布局管理器
        rv_search_content.setLayoutManager(llm);
    }

    @Override
    protected void initAction() {
        iv_back.setOnClickListener(this);
        rLayoutDelete.setOnClickListener(this);
        // Fires on every edit, including the clear button's setText(""), so the search runs again
        // on each keystroke.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only input counts as empty: "  " trims to "" and shows the prompt
                // instead of searching.
                if( StringUtil.isNotEmpty(et_search.getText().toString().trim())) {
                    rv_search_content.setVisibility(View.VISIBLE);
                    tv_data.setVisibility(View.GONE);
                    rLayoutDelete.setVisibility(View.VISIBLE);

                    // The visibilities set just above are reversed inside doSearch when no menu
                    // matches.
                    doSearch();
                } else {
                    rv_search_content.setVisibility(View.GONE);
                    tv_data.setVisibility(View.VISIBLE);
                    rLayoutDelete.setVisibility(View.GONE);

                    tv_data.setText("请输入关键词");
                }
            }
        });
    }

    @Override
    protected void initData() {
        rv_search_content.setVisibility(View.GONE);
        tv_data.setVisibility(View.VISIBLE);
        tv_data.setText("请输入关键词");

        // The keyboard request is posted 150 ms later on a Handler bound to the thread running
        // initData, so it runs after this setup has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //弹出键盘
                showKeyBoard(et_search);
            }
        }, 150);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.iv_back) {
            onBackPressed();
        } else if(id == R.id.rLayoutLoginDelete) {
            // Clearing the text triggers afterTextChanged, which hides the list and the clear
            // button and restores the prompt.
            et_search.setText("");
        }
    }

    /**
     * Trims the input and asks DynamicMenuManage for matching menus. It keeps the result in
     * searchList, which the click handler indexes by position, and builds a new adapter on every
     * call.
     */
    private void doSearch() {

        String key_word = et_search.getText().toString().trim();
        searchList = DynamicMenuManage.sharedDynamicMenuManage(activity).getMenuListByKeyword(key_word);

        searchMenuAdapter = new SearchMenuAdapter(activity, searchList, new SearchMenuAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                //点了某个菜单后，执行的操作是跳转H5或者执行一段legacy代码
                DynamicMenuVo dynamicMenuVo = searchList.get(position);
                if (!StringTools.isEmpty(dynamicMenuVo.getMenuUrl())) {//内嵌H5,跳到下个页面

                    //智能判断登录态校验
                    boolean needlogin = dynamicMenuVo.getIsNeedLogin().equals("Y");//Y:需要登录 N:不需要登录
                    // When the item needs login and no user is logged in, the item is stored in
                    // UserManager after starting the login screen so it can be handled later.
                    // Otherwise the page opens directly.
                    if (needlogin && !(UserManager.getInstance().isLogin())) {//未登录
                        Intent intent = new Intent(SearchActivity.this, GoLoginActivity.class);
                        startActivity(intent);
                        //记录下待处理的点击事件
                        UserManager.getInstance().setClickedMenu(dynamicMenuVo);
                    } else {
                        Intent intent = new Intent(SearchActivity.this, WebViewActivity.class);
                        // The menu URL is trimmed and appended after the '#' of the hosted page,
                        // then made absolute; a menu URL " page/x.html " becomes the service
                        // address for /page/android.html#page/x.html.
                        String url = ServiceUrlManager.getServiceAbsUrl("/page/android.html#"+ dynamicMenuVo.getMenuUrl().trim());
                        intent.putExtra("URL", url);
                        startActivity(intent);
                    }

                } else {//无H5地址的原生菜单

                    //执行一段legacy代码
                    onClickNativeMenu(dynamicMenuVo);

                }
            }
        });

        rv_search_content.setAdapter(searchMenuAdapter);

        // A null or empty result hides the list and shows the no-data hint instead.
        if(searchList != null && searchList.size() > 0) {
            rv_search_content.setVisibility(View.VISIBLE);
            tv_data.setVisibility(View.GONE);

        } else {
            rv_search_content.setVisibility(View.GONE);
            tv_data.setVisibility(View.VISIBLE);

            tv_data.setText("无相关数据");
        }

    }

    /**
     * 手动编码的原生菜单
     *
     * @param dynamicMenuVo
     */
    protected void onClickNativeMenu(final DynamicMenuVo dynamicMenuVo) {
        // Builds a notice dialog with CommentPointDialog.Builder that has a single confirm button,
        // which dismisses it.
        new CommentPointDialog.Builder(this).setTitle("温馨提示").setContent("该功能暂未开放，敬请期待").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
    }
}
