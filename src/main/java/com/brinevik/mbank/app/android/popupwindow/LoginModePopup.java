/*
 * Bottom sheet that lets the user switch login mode. The constructor takes three flags for the
 * fingerprint, gesture and password rows, inflates the sheet, binds the rows, shows only the
 * enabled rows and trims divider lines, then registers itself as click handler for all five rows.
 * showPop dims the activity window to 0.4 alpha and shows the sheet at the bottom; the dismiss
 * listener restores full alpha. Picking gesture or password swaps the host activity to that login
 * fragment and closes the sheet.
 */
package com.brinevik.mbank.app.android.popupwindow;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.brinevik.android.activity.YTFragmentActivity;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.fragment.fragment.login.GestureLoginFragment;
import com.brinevik.mbank.app.android.fragment.fragment.login.LoginFragment;

public class LoginModePopup extends PopupWindow implements View.OnClickListener {

    private RelativeLayout rLayoutFinger, rLayoutGes, rLayoutPwd, rLayoutChange, rLayoutCancel;
    private View viewFingerLine, viewGestureLine;

    private YTFragmentActivity activity;

    private View contentView;

    /**
     * Despite the note naming only the first, the three flags govern the fingerprint, gesture and
     * password rows in that order; the constructor always overwrites the true defaults.
     */
    private boolean status_finger = true, status_ges = true, status_pwd = true;//指纹登录的状态

    public LoginModePopup(YTFragmentActivity activity, boolean status_finger, boolean status_ges, boolean status_pwd) {
        this.activity = activity;
        this.status_finger = status_finger;
        this.status_ges = status_ges;
        this.status_pwd = status_pwd;
        initPop();
        initView();
        initData();
        initAction();
    }

    //初始化popupwindow
    private void initPop() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.popup_login_mode, null);
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimationPreview);
        // Color 0 is fully transparent, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
    }

    //初始化视图
    private void initView() {
        rLayoutFinger = (RelativeLayout) contentView.findViewById(R.id.rlayoutLoginPopFinger);
        rLayoutGes = (RelativeLayout) contentView.findViewById(R.id.rlayoutLoginPopGes);
        rLayoutPwd = (RelativeLayout) contentView.findViewById(R.id.rlayoutLoginPopPwd);
        rLayoutChange = (RelativeLayout) contentView.findViewById(R.id.rlayoutLoginPopChangeAcc);
        rLayoutCancel = (RelativeLayout) contentView.findViewById(R.id.rlayoutLoginPopCancle);
        viewFingerLine = contentView.findViewById(R.id.viewLoginModeFingerLine);
        viewGestureLine = contentView.findViewById(R.id.viewLoginModeGestureLine);
    }

    //初始化事件监听
    private void initAction() {
        rLayoutFinger.setOnClickListener(this);
        rLayoutGes.setOnClickListener(this);
        rLayoutPwd.setOnClickListener(this);
        rLayoutChange.setOnClickListener(this);
        rLayoutCancel.setOnClickListener(this);
    }

    //初始化数据
    private void initData() {
        // Hides all three rows first so each row's final visibility depends only on its flag,
        // whatever the layout's default.
        rLayoutFinger.setVisibility(View.GONE);
        rLayoutGes.setVisibility(View.GONE);
        rLayoutPwd.setVisibility(View.GONE);
        if (status_finger)
            rLayoutFinger.setVisibility(View.VISIBLE);
        if (status_ges)
            rLayoutGes.setVisibility(View.VISIBLE);
        if (status_pwd)
            rLayoutPwd.setVisibility(View.VISIBLE);
        // Divider lines are trimmed in two cases only: fingerprint and gesture without password
        // hides the gesture line, and fingerprint alone hides the fingerprint line. Example: flags
        // true, false, true leave both lines as the layout sets them.
        if (status_finger && status_ges && !status_pwd){
            viewGestureLine.setVisibility(View.GONE);
        }
        if (status_finger && !status_ges && !status_pwd){
            viewFingerLine.setVisibility(View.GONE);
        }
    }

    //背景变暗
    private void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    //显示popupwindow
    public void showPop(View view) {
        // Dims before the showing check, so a call while already shown still sets alpha to 0.4;
        // dismissal sets it back to 1.
        setBackgroundAlpha(0.4f);
        if (!isShowing()) {
            // Gravity.BOTTOM with zero offsets pins the sheet to the bottom of the window holding
            // the given view.
            showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // The fingerprint row only breaks, leaving the sheet open. Gesture and password create a
        // new fragment and pass false for both changeFragment flags before dismissing;
        // change-account and cancel just dismiss.
        switch (v.getId()) {
            case R.id.rlayoutLoginPopFinger://指纹登录
                break;
            case R.id.rlayoutLoginPopGes://手势登录
                activity.changeFragment(new GestureLoginFragment(), false, false);
                dismiss();
                break;
            case R.id.rlayoutLoginPopPwd://密码登录
                activity.changeFragment(new LoginFragment(), false, false);
                dismiss();
                break;
            case R.id.rlayoutLoginPopChangeAcc://切换账号
                dismiss();
                break;
            case R.id.rlayoutLoginPopCancle://取消
                dismiss();
                break;
        }
    }
}
