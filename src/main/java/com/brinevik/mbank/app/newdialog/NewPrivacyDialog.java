/*
 * A privacy-consent dialog whose texts, button callbacks and visibility flags are stored by
 * setters and copied into the inflated layout once, when onCreate runs on first show. onCreate
 * inflates the layout, initView looks up the views, and initData copies the stored strings and
 * flags into them. initEvent then wires the buttons and builds the message line, whose policy
 * title is a MyCheckTextView link. Most setters therefore only matter if called before show;
 * setMessage and the listener part of the two listener setters also act afterwards.
 */
package com.brinevik.mbank.app.newdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinevik.mbank.app.R;

/**
 * 自定义弹出框 含有两个按钮
 * <p>
 * 判断有无标题
 */
public class NewPrivacyDialog extends Dialog {
    /**
     * 上下文
     */
    Context context;
    /**
     * 自定义提示框的确认按钮
     */
    private Button yes;
    /**
     * 自定义提示框的否定按钮
     */
    private Button no;
    /**
     * 标题
     */
    private TextView titleTv;
    /**
     * 提示消息
     */
    private TextView messageTv;
    /**
     * 确定按钮文本
     */
    private String yesStr;
    /**
     * 否定按钮文本
     */
    private String noStr;
    /**
     * 消息
     */
    private String messageStr;
    /**
     * 标题
     */
    private String titleStr;

    /**
     * The button handlers from initEvent read these at click time, so swapping a listener after
     * the dialog is shown still works. A null listener makes that button's tap do nothing.
     */
    private onNoOnclickListener noOnclickListener;
    private onYesOnclickListener yesOnclickListener;

    /**
     * Defaults leave the title hidden: calling setTitle alone sets the text, but initData still
     * marks the title view GONE.
     */
    private boolean titleFlag = false;
    private boolean imageFlag = false;

    private View dialog_gap;

    private boolean isDialogGapFlag = false;

    //noButtonFlag:用于判断显示两个或者一个按钮  默认true:显示两个
    private boolean noButtonFlag = true;

    /**
     * 展示色彩
     */
    private TextView color_tv;

    /**
     * 設置否定按鈕文本和監聽
     *
     * @param strNo
     * @param listenerNo
     */
    public void setNoOnclickListener(String strNo, onNoOnclickListener listenerNo) {
        // A null text keeps the earlier text, or the layout's own text if none was set. The
        // listener is replaced even when it is null.
        if (strNo != null) {
            noStr = strNo;
        }
        noOnclickListener = listenerNo;
    }

    /**
     * 設置確定按鈕文本和監聽
     *
     * @param strYes
     * @param listenerYes
     */
    public void setYesOnclickListener(String strYes, onYesOnclickListener listenerYes) {
        if (strYes != null) {
            yesStr = strYes;
        }
        yesOnclickListener = listenerYes;
    }

    public NewPrivacyDialog(Context context, int theme) {
        super(context, R.style.fingerprint_dialog_style);
        this.context = context;

    }

    /**
     * Creates a dialog window with the given cancel behaviour.
     *
     * @param context   The context in which the dialog should run. In particular, it
     *                  uses the window manager and theme from this context to
     *                  present its UI.
     * @param cancelable Whether the dialog is cancelable.
     * @param cancelListener The {@link DialogInterface.OnCancelListener} to use if the dialog is canceled.
     */
    protected NewPrivacyDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    /**
     * 構造函數
     *
     * @param context
     */
    public NewPrivacyDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 數據初始化
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_dialog);
        // Outside touches no longer close the dialog; this alone does not stop the back key from
        // cancelling it.
        setCanceledOnTouchOutside(false);

        // initView must run first, because initData and initEvent dereference the view fields it
        // fills, which are null before it.
        initView();
        initData();
        initEvent();

    }


    /**
     * 註冊按鈕監聽
     */
    private void initEvent() {
        //確定按鈕監聽
        yes.setOnClickListener(new View.OnClickListener() {
            // Neither handler dismisses the dialog, so closing it is left to the callback.
            public void onClick(View v) {
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                }
            }
        });

        //否定按鈕監聽
        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
            }
        });

        //多种文本颜色显示

        SpannableString spannableString = new SpannableString("4、您可以查看完整版的《隐私政策》以便了解我们收集、使用、共享、存储信息的情况，以及对信息的保护措施。");
        // Span bounds 11 to 17 cover characters 11 through 16, the six-character bracketed policy
        // title including its brackets. Editing the sentence means recounting them.
        spannableString.setSpan(new MyCheckTextView(context), 11, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        color_tv.setText(spannableString);
        // Without a link movement method, the TextView does not pass touches to the ClickableSpan,
        // and the title would not react.
        color_tv.setMovementMethod(LinkMovementMethod.getInstance());
        color_tv.setHighlightColor(Color.TRANSPARENT);  //设置点击后的颜色为透明,否则会一直出现高亮


    }

    /**
     * 數據導入
     */
    private void initData() {
        // A null field keeps whatever text the layout defines, since each view is written only
        // when its string was set.
        if (titleStr != null) {
            titleTv.setText(titleStr);
        }
        if (messageStr != null) {
            messageTv.setText(messageStr);
        }
        if (yesStr != null) {
            yes.setText(yesStr);
        }
        if (noStr != null) {
            no.setText(noStr);
        }

        //如果title為true,則顯示標題
        if (titleFlag) {
            titleTv.setVisibility(View.VISIBLE);
        } else {
            titleTv.setVisibility(View.GONE);
        }

        if (noButtonFlag) {
            no.setVisibility(View.VISIBLE);
        } else {
            no.setVisibility(View.GONE);
        }

        if (isDialogGapFlag) {
            dialog_gap.setVisibility(View.VISIBLE);
        } else {
            dialog_gap.setVisibility(View.GONE);
        }
    }

    /**
     * 組建初始化
     */
    private void initView() {
        yes = (Button) findViewById(R.id.yes);
        no = (Button) findViewById(R.id.no);

        titleTv = (TextView) findViewById(R.id.title);

        messageTv = (TextView) findViewById(R.id.message);
        dialog_gap = (View) findViewById(R.id.dialog_gap);
        //展示色彩
        color_tv = (TextView) findViewById(R.id.color_tv);
    }

    //Getter and Setter:--------------------------------------------------

    /**
     * 设置 标题
     *
     * @param titleStr
     */
    public void setTitle(String titleStr) {
        // Overloads Dialog.setTitle, and a String argument resolves here. It is only stored, so it
        // shows only if set before first show and titleFlag is true.
        this.titleStr = titleStr;
    }

    /**
     * 设置 显示内容
     *
     * @param messageStr
     */
    public void setMessage(String messageStr) {
        this.messageStr = messageStr;
        // Before onCreate, messageTv is still null, so the text is only stored and initData
        // applies it; afterwards the view updates at once. A null message changes nothing on
        // screen.
        if (this.messageStr != null && messageTv != null) {
            messageTv.setText(this.messageStr);
        }
    }

    /**
     * 设置布尔值 显示不显示标题
     *
     * @param titleFlag
     */
    public void setTitleFlag(boolean titleFlag) {
        this.titleFlag = titleFlag;
    }

    /**
     * 设置布尔值 显示不显示图片
     *
     * @param imageFlag
     */
    public void setImageFlag(boolean imageFlag) {
        this.imageFlag = imageFlag;
    }

    //定义否定按钮回调接口
    public interface onNoOnclickListener {
        public void onNoClick();
    }

    //定义确认按钮回调接口
    public interface onYesOnclickListener {
        public void onYesClick();
    }


    public boolean isNoButtonFlag() {
        return noButtonFlag;
    }

    public void setNoButtonFlag(boolean noButtonFlag) {
        // Like the other flags, it is read only in initData, so changing it after first show
        // leaves the created views as they were.
        this.noButtonFlag = noButtonFlag;
    }

    public boolean isDialogGapFlag() {
        return isDialogGapFlag;
    }

    public void setDialogGapFlag(boolean dialogGapFlag) {
        isDialogGapFlag = dialogGapFlag;
    }
}
