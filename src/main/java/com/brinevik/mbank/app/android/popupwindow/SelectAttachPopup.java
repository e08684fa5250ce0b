/*
 * Bottom sheet that offers take-photo, choose and cancel rows, with the first two actions supplied
 * by the caller. The constructor inflates the layout, finds the rows and wires their clicks in
 * that order, because each step needs the views made by the step before. showPop fades the
 * activity window to 0.4 alpha and opens the sheet at the bottom of the screen. Any dismissal,
 * including the cancel row, restores alpha 1 through the dismiss listener.
 */
package com.brinevik.mbank.app.android.popupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.brinevik.mbank.app.R;

public class SelectAttachPopup extends PopupWindow {

    private RelativeLayout rLayoutTakePhoto;
    private RelativeLayout rLayoutSelect;
    private RelativeLayout rLayoutCancel;
    private View contentView;
    private String flag = null;


    private Activity activity;
    private View.OnClickListener onClickListenerTakePhoto;
    private View.OnClickListener onClickListenerSelect;

    public SelectAttachPopup(Activity activity,View.OnClickListener onClickListenerTakePhoto,View.OnClickListener onClickListenerSelect) {

        this.activity = activity;
        this.onClickListenerTakePhoto=onClickListenerTakePhoto;
        this.onClickListenerSelect=onClickListenerSelect;

        initPop();
        initView();
        initData();
        initAction();
    }

    private void initPop() {
        //设置contentView
        contentView = LayoutInflater.from(activity).inflate(R.layout.popup_select_head,null);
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
            // This runs on every dismissal, so the dimming applied in showPop is undone however
            // the sheet closes.
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1);
            }
        });
    }

    /**
     * 初始化View
     */
    private void initView() {
        rLayoutTakePhoto= (RelativeLayout) contentView.findViewById(R.id.rlayoutHeadPopTakePhoto);
        rLayoutSelect= (RelativeLayout) contentView.findViewById(R.id.rlayoutHeadPopFromGallery);
        rLayoutCancel= (RelativeLayout) contentView.findViewById(R.id.rlayoutHeadPopCancle);
    }

    /**
     * 初始化数据
     */
    private void initData() {
    }

    /**
     * 初始化事件
     */
    private void initAction() {
        // The caller's listeners are attached as given and nothing here dismisses the sheet after
        // a pick, so closing it is left to those listeners.
        rLayoutSelect.setOnClickListener(onClickListenerSelect);
        rLayoutTakePhoto.setOnClickListener(onClickListenerTakePhoto);
        rLayoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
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
        // The dimming runs before this check, so a second call while the sheet is showing only
        // reapplies 0.4 and does not show the sheet again.
        if (!isShowing()){
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }
}
