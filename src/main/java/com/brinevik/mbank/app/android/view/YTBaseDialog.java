/*
 * Shows a dialog built from a layout resource and wires its confirm and cancel buttons so that
 * each click dismisses the dialog and then notifies the registered DialogClickListener. Every
 * content-setting constructor calls setContentView and then initView, initData and initAction in
 * that order, so subclass overrides of those hooks run after the layout is inflated. show and
 * dismiss share a counter: the window appears only on the first of several show calls and closes
 * only when an equal number of dismiss calls bring the counter back to zero. onCreate stretches
 * the window to the display width.
 */
package com.brinevik.mbank.app.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.brinevik.mbank.app.R;

public class YTBaseDialog extends Dialog {

    /**
     * Looked up by id in initView; either stays null when the layout has no such id, and
     * initAction then attaches no listener to it.
     */
    protected View confirmView;
    protected View cancelView;

    /**
     * 按钮点击事件
     */
    protected DialogClickListener dialogClickListener;
    /**
     * 弹出框连续弹出控制
     */
    private int count = 0;
    /**
     * 布局资源ID
     */
    private long contentResouce = 2131361866L;

    /**
     * Field initializers run after super returns and before this body, so contentResouce already
     * holds its default when getContentLayout reads it.
     */
    private YTBaseDialog(Context context, int theme) {
        super(context, theme);
        setContentView(getContentLayout());

        initView();
        initData();
        initAction();
    }

    public YTBaseDialog(Context context, long contetnRes) {
        super(context, R.style.MyDialog);
        // Must be assigned before setContentView, because getContentLayout reads this field.
        this.contentResouce = contetnRes;
        setContentView(getContentLayout());

        initView();
        initData();
        initAction();
    }

    @SuppressWarnings("unused")
    private YTBaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public YTBaseDialog(Context context) {
        // R.style.MyDialog is an int, so this resolves to the private (Context, int) constructor
        // and keeps the default layout rather than the long overload.
        this(context,  R.style.MyDialog);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display disPlay = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Only the width is changed; the height keeps whatever the theme and layout give it.
        params.width = (int) (disPlay.getWidth()); // dialog宽设置为屏幕宽度
        getWindow().setAttributes(params);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setDialogClickListener(DialogClickListener dialogClickListener) {
        this.dialogClickListener = dialogClickListener;
    }

    /**
     * 布局资源ID
     *
     * @return
     */
    protected int getContentLayout() {
        // Narrows the stored long to the int that setContentView takes; subclasses can override
        // this to supply their own layout.
        return (int) this.contentResouce;
    }

    protected void initView() {
        confirmView = findViewById(R.id.dialog_btn_confirm);
        cancelView = findViewById(R.id.dialog_btn_cancel);
    }

    protected void initData() {
    }

    /**
     * 事件监听初始化
     */
    protected void initAction() {
        if (confirmView != null) {
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through the overridden dismiss, so the counter drops by one; after two
                    // show calls, one click leaves the dialog on screen.
                    YTBaseDialog.this.dismiss();
                    if (dialogClickListener != null) {
                        dialogClickListener.onConfirmClick();
                    }
                }
            });
        }

        if (cancelView != null) {
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YTBaseDialog.this.dismiss();
                    if (dialogClickListener != null) {
                        dialogClickListener.onCancelClick();
                    }
                }
            });
        }
    }

    @Override
    public void show() {
        // Example: show, show gives count 2 with one real show; dismiss gives 1 and the dialog
        // stays; a second dismiss gives 0 and closes it.
        if (count == 0) {
            super.show();
        }
        count++;
    }

    @Override
    public void dismiss() {
        count--;
        // Clamping keeps extra dismiss calls from driving the counter negative, so a later show
        // still displays the dialog.
        if (count < 0) {
            count = 0;
        }
        if (count == 0) {
            super.dismiss();
        }
    }


}
