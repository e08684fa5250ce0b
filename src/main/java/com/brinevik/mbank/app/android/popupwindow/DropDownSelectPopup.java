/*
 * Shows a fixed-width drop-down list under an anchor view, filled by DropPopAdapter from the
 * caller's list, with item taps sent straight to the caller's listener. The constructor inflates
 * and configures the window, then finds the ListView, then sets data and the listener; that order
 * matters because the last two steps use the ListView found in the second.
 */
package com.brinevik.mbank.app.android.popupwindow;

import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinevik.android.activity.YTFragmentActivity;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.adapter.DropPopAdapter;
import com.brinevik.utils.AndroidUtil;

import java.util.List;

public class DropDownSelectPopup extends PopupWindow {

    private ListView lv;
    private TextView tvNoData;

    private YTFragmentActivity activity;
    private AdapterView.OnItemClickListener listener;

    private View contentView;
    private List<Object> list;

    public DropDownSelectPopup(YTFragmentActivity activity, List list, AdapterView.OnItemClickListener listener) {
        this.activity = activity;
        this.list = list;
        this.listener = listener;
        initPop();
        initView();
        initData();
        initAction();
    }

    //初始化popupwindow
    private void initPop() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.popup_drop_select, null);
        setContentView(contentView);
        // 150 dp converted to pixels for the current screen density, so the width has the same
        // physical size on any screen.
        setWidth(AndroidUtil.dip2px(activity, 150));
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(false);
        // Dismissing resets the activity window to full opacity; showPop does not lower the alpha
        // itself, so this undoes any dimming applied elsewhere.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
    }

    //初始化视图
    private void initView() {
        lv = (ListView) contentView.findViewById(R.id.lvLoginPopUser);
    }

    //初始化事件监听
    private void initAction() {
        lv.setOnItemClickListener(listener);
    }

    //初始化数据
    private void initData() {
        DropPopAdapter adapter = new DropPopAdapter(activity);
        adapter.setItems(list);
        lv.setAdapter(adapter);
    }

    //背景变暗
    private void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
        // FLAG_DIM_BEHIND is added even when alpha is 1.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    //显示popupwindow
    public void showPop(View view) {
        if (!isShowing()) {
            // Offsets are in pixels: 40 px left of the anchor's left edge and directly below it; a
            // call while already showing does nothing.
            showAsDropDown(view, -40, 0);
        }
    }
}
