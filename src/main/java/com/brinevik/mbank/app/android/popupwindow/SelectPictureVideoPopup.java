/*
 * Bottom sheet with take-photo, choose-photo, choose-video and cancel rows, where the first three
 * actions come from the caller. The constructor inflates the layout, finds the rows and wires the
 * clicks in that order, because each step needs the views from the one before. setSelectVideoGone
 * can hide the video row after construction. showPop fades the activity window to 0.4 alpha and
 * opens the sheet at the bottom, and the dismiss listener brings alpha back to 1.
 */
package com.brinevik.mbank.app.android.popupwindow;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.brinevik.android.activity.YTFragmentActivity;
import com.brinevik.mbank.app.R;

public class SelectPictureVideoPopup extends PopupWindow {

    private RelativeLayout rl_take_photo;
    private RelativeLayout rl_select_photo;
    private RelativeLayout rl_select_video;
    private RelativeLayout rLayoutCancel;
    private View contentView;
    private String flag = null;


    private YTFragmentActivity activity;
    private View.OnClickListener onClickListenerTakePhoto;
    private View.OnClickListener onClickListenerSelectPhoto;
    private View.OnClickListener onClickListenerSelectVideo;

    public SelectPictureVideoPopup(YTFragmentActivity activity, View.OnClickListener onClickListenerTakePhoto, View.OnClickListener onClickListenerSelectPhoto, View.OnClickListener onClickListenerSelectVideo) {

        this.activity = activity;
        this.onClickListenerTakePhoto=onClickListenerTakePhoto;
        this.onClickListenerSelectPhoto=onClickListenerSelectPhoto;
        this.onClickListenerSelectVideo=onClickListenerSelectVideo;

        initPop();
        initView();
        initData();
        initAction();
    }

    private void initPop() {
        //设置contentView
        contentView = LayoutInflater.from(activity).inflate(R.layout.popup_select_picture_video,null);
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
                // This runs on every dismissal, so the dimming from showPop is undone however the
                // sheet closes.
                setBackgroundAlpha(1);
            }
        });
    }

    /**
     * 初始化View
     */
    private void initView() {
        rl_take_photo= (RelativeLayout) contentView.findViewById(R.id.rl_take_photo);
        rl_select_photo= (RelativeLayout) contentView.findViewById(R.id.rl_select_photo);
        rl_select_video = (RelativeLayout) contentView.findViewById(R.id.rl_select_video);
        rLayoutCancel= (RelativeLayout) contentView.findViewById(R.id.rlayoutHeadPopCancle);
    }

    /**
     * 隐藏选择视频入口
     */
    public void setSelectVideoGone() {
        // Works at any time after construction because the row was looked up in the constructor.
        // The row keeps its listener, but a GONE view receives no taps and takes no space in the
        // sheet.
        if (rl_select_video != null) rl_select_video.setVisibility(View.GONE);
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
        // The three caller listeners are attached as given and nothing here dismisses the sheet
        // after a pick, so closing it is up to them.
        rl_take_photo.setOnClickListener(onClickListenerTakePhoto);
        rl_select_photo.setOnClickListener(onClickListenerSelectPhoto);
        rl_select_video.setOnClickListener(onClickListenerSelectVideo);
        // Only the cancel row closes the sheet by itself, and that fires the dismiss listener,
        // which restores the window alpha.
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
        // The dimming runs before this check, so a repeated call while the sheet is showing only
        // reapplies 0.4 and does not show it again.
        if (!isShowing()){
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }
}
