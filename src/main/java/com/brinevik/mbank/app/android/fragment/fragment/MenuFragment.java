/*
 * Abstract base fragment for a grid of dynamic menu entries. It routes each tap to a web page, a
 * login screen or a native handler. initView binds the GridView and click listener, creates a
 * DynamicMenuGridViewAdapter and fetches the shared DynamicMenuManage. A tap passes through
 * onItemClick to processMenuClick, which decides by whether the entry has a URL and whether it
 * needs login.
 */
package com.brinevik.mbank.app.android.fragment.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.brinevik.android.dialog.CommentPointDialog;
import com.brinevik.android.fragment.YTBaseFragment;
import com.brinevik.logs.Logs;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.activity.GoLoginActivity;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.mbank.app.utils.menu.DynamicMenuGridViewAdapter;
import com.brinevik.mbank.app.utils.menu.DynamicMenuManage;
import com.brinevik.mbank.app.utils.menu.entity.DynamicMenuVo;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.utils.StringTools;

import java.util.ArrayList;

public abstract class MenuFragment extends YTBaseFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "MenuFragment";

    protected static final int REQUEST_CODE_PULL_SEARCH = 0x123;

    protected DynamicMenuManage menuManage;

    protected GridView gvMenu;
    protected DynamicMenuGridViewAdapter gvMenuAdapter;

    /**
     * Indexed directly by grid position in onItemClick, so it must be filled before taps arrive
     * and kept in the order the items are shown.
     */
    protected ArrayList<DynamicMenuVo> listMenu;

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        gvMenu = (GridView) findViewById(R.id.gridview);
        gvMenu.setSelector(new ColorDrawable(Color.TRANSPARENT));

        gvMenuAdapter = new DynamicMenuGridViewAdapter(activity);
        gvMenu.setOnItemClickListener(this);

        menuManage = DynamicMenuManage.sharedDynamicMenuManage(activity);

    }

    @Override
    public void initAction() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        processMenuClick(listMenu.get(position));

    }


    protected void processMenuClick(DynamicMenuVo menuVo) {
        if (!StringTools.isEmpty(menuVo.getMenuUrl())) {
            Logs.d(TAG, "isLogin-->" + UserManager.getInstance().isLogin());
            // Only the exact value "Y" requires login; a logged-out user is sent to the login
            // screen, and the entry is stored via setClickedMenu instead of being opened.
            if (menuVo.getIsNeedLogin().equals("Y") && !UserManager.getInstance().isLogin()) {
                startActivity(new Intent(activity, GoLoginActivity.class));
                UserManager.getInstance().setClickedMenu(menuVo);
            } else {
                Intent intent = new Intent(activity, WebViewActivity.class);
                // The trimmed menu URL goes after the hash of the shared page, so " news/list.html
                // " becomes "/page/android.html#news/list.html" before ServiceUrlManager makes it
                // absolute.
                intent.putExtra("URL", ServiceUrlManager.getServiceAbsUrl("/page/android.html#" + menuVo.getMenuUrl().trim()));
                startActivity(intent);
            }

        } else {
            onClickNativeMenu(menuVo);
        }
    }

    /**
     * Hook for entries without a URL; the default builds a notice dialog saying the feature is not
     * open yet, and subclasses can override it.
     */
    protected void onClickNativeMenu(DynamicMenuVo menuVo) {

        new CommentPointDialog.Builder(activity)
                .setTitle("温馨提示")
                .setContent("该功能暂未开放，敬请期待")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
