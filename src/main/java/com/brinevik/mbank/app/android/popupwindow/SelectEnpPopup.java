/*
 * Bottom sheet that lists the caller's LoginEnpVo entries and has an optional cancel row. The
 * constructor inflates the layout, finds the list and cancel row, binds the entries through an
 * EnpAdapter and wires the clicks, in that order, since each step uses views from the one before.
 * Item taps go straight to the caller's listener. showPop fades the activity window to 0.4 alpha
 * and opens the sheet at the bottom, and the dismiss listener restores alpha 1.
 */
package com.brinevik.mbank.app.android.popupwindow;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.brinevik.android.activity.YTFragmentActivity;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.adapter.EnpAdapter;
import com.brinevik.mbank.app.android.entity.user.LoginEnpVo;

import java.util.List;

public class SelectEnpPopup extends PopupWindow {

    private ListView listView;
    private RelativeLayout rLayoutCancel;
    private View contentView;
    private boolean hasCancel;

    private YTFragmentActivity activity;
    private List<LoginEnpVo> list;
    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * The list is handed to the adapter as given. hasCancel decides whether the cancel row is
     * shown.
     */
    public SelectEnpPopup(YTFragmentActivity activity, List<LoginEnpVo> list,
                          AdapterView.OnItemClickListener onItemClickListener, boolean hasCancel) {

        this.activity = activity;
        this.list = list;
        this.onItemClickListener = onItemClickListener;
        this.hasCancel = hasCancel;

        initPop();
        initView();
        initData();
        initAction();
    }

    private void initPop() {
        //设置contentView
        contentView = LayoutInflater.from(activity).inflate(R.layout.popup_select_enp,null);
        setContentView(contentView);
        //设置宽高
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置可以获取焦点
        setFocusable(true);
        //设置动画
        setAnimationStyle(R.style.AnimationPreview);
        //设置弹窗外部背景色，为透明
        setBackgroundDrawable(new ColorDrawable(0));
        //添加弹窗消失监听，到时后设置回来显示区的背景
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // This runs on every dismissal, so the dimming from showPop is undone whether the
                // cancel row or the caller closed the sheet.
                setBackgroundAlpha(1);
            }
        });
    }

    /**
     * 初始化View
     */
    private void initView() {
        listView= (ListView) contentView.findViewById(R.id.lvEnpPop);
        rLayoutCancel= (RelativeLayout) contentView.findViewById(R.id.rlayoutEnpPopCancle);
    }



    /**
     * 初始化事件
     */
    private void initAction() {
        // Picking an entry does not dismiss the sheet here, so the caller's listener must call
        // dismiss when it wants the sheet closed.
        listView.setOnItemClickListener(onItemClickListener);
        rLayoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Needs listView from initView, which is why the constructor calls initView before
        // initData.
        EnpAdapter adapter = new EnpAdapter();
        adapter.setContext(activity);
        adapter.setItems(list);
        listView.setAdapter(adapter);

        // GONE is used rather than INVISIBLE, so when hasCancel is false the row takes no space
        // and the sheet ends at the list.
        if (hasCancel) {
            rLayoutCancel.setVisibility(View.VISIBLE);
        } else {
            rLayoutCancel.setVisibility(View.GONE);
        }
    }

    /**
     * 设置显示区的背景
     */
    private void setBackgroundAlpha(float bgAlpha){
        // Acts on the host activity's window: 1 is fully opaque and 0.4 fades the screen behind
        // the sheet.
        WindowManager.LayoutParams lp= activity.getWindow().getAttributes();
        lp.alpha=bgAlpha;
        activity.getWindow().setAttributes(lp);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public void showPop(View parent) {
        //设置显示区背景的颜色
        setBackgroundAlpha(0.4f);
        // The dimming runs before this check, so calling again while the sheet is showing only
        // reapplies 0.4 and does not show it twice.
        if (!isShowing()){
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }
}
