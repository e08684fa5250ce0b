/*
 * Builds and shows a two-button prompt dialog that the user cannot dismiss from an inflated
 * layout. Builder collects the title, content, button labels, colors and listeners through chained
 * setters. create then makes the dialog, shows it unless the hosting activity is finishing, fills
 * the layout's views and sets that layout as the dialog's content. A button with an empty label is
 * hidden, and the divider between the buttons appears only when both labels are present. A click
 * either dismisses the dialog or passes the dialog and the button constant to the listener that
 * was given.
 */
package com.brinevik.mbank.app.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinevik.mbank.app.R;
import com.brinevik.utils.StringTools;

/**
 * 版本更新弹窗提示
 */
public class VersionUpdateDialog extends AlertDialog {


    /**
     * theme is a style resource id; create passes R.style.check_pwd_dialog.
     */
    public VersionUpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Holds all configuration. Every setter returns the same Builder for chaining, and only create
     * touches the views.
     */
    public static class Builder {
        private Context context;
        private Activity activity;
        //按钮颜色
        private int colorPositive;//确定按钮颜色,默认#ff7b22
        /**
         * Both colors stay 0 until a button setter runs with colorType 0 or 1; any other colorType
         * leaves the previous value in place.
         */
        private int colorNegative;//取消按钮颜色,默认#484848

        //按钮名称Name
        private String positive = "";//确定按钮上名字,为空时不显示
        /**
         * Labels start empty, so in create a button stays hidden unless its setter supplies a
         * label that StringTools.isEmpty does not treat as empty.
         */
        private String negative = "";//取消按钮上名字,为空时不显示
        //标题
        private String title = "温馨提示";
        //内容
        private String content = "";
        //按钮监听
        private DialogInterface.OnClickListener btnPositiveClickListener = null;
        /**
         * A null listener makes its button simply dismiss the dialog.
         */
        private DialogInterface.OnClickListener btnNegativeClickListener = null;

        //LayoutInflater
        private LayoutInflater inflater;
        //button
        private Button btnNegative;
        /**
         * These view references are looked up in create and hold nothing before it runs.
         */
        private Button btnPositive;
        //textview
        private TextView tvTitle;
        private TextView ctvContent;
        //按钮间隔线
        private View viewline;

        /**
         * Inflated once in the constructor with no parent; create fills it and attaches it as the
         * dialog's content.
         */
        private View view;

        /**
         * The context must be an Activity, because the cast throws ClassCastException otherwise.
         * create uses the activity to skip showing the dialog when the activity is finishing.
         */
        public Builder(final Context context) {
            this.context = context;
            this.activity = (Activity) context;
            this.inflater = LayoutInflater.from(context);
            this.view = inflater.inflate(R.layout.dialog_update_point, null);
        }

        /**
         * 传递Title参数
         *
         * @param title
         * @return
         */
        public VersionUpdateDialog.Builder setTitle(String title) {
            // Replaces the default title; create shows the value as given in tvTitle.
            this.title = title;
            return this;
        }

        /**
         * 传递content参数
         *
         * @param content
         * @return
         */
        public VersionUpdateDialog.Builder setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * 第二个参数是取消按钮监听器
         * 默认颜色0xff484848
         *
         * @param negative
         * @param btnNegativeClickListener
         * @return VersionUpdateDialog.Builder
         */
        public VersionUpdateDialog.Builder setNegativeButton(String negative, DialogInterface.OnClickListener btnNegativeClickListener) {
            // Delegates with colorType 1, which gives the negative button #484848.
            return setNegativeButton(1, negative, btnNegativeClickListener);
        }

        /**
         * 第一个参数是按钮颜色
         * 第二个参数是取消按钮名称
         * 第三个参数是取消按钮监听器
         * colorType：0 colorNegative=0xffff7b22  ,1 colorNegative=0xff484848
         *
         * @param colorType
         * @param negative
         * @param btnNegativeClickListener
         * @return VersionUpdateDialog.Builder
         */
        public VersionUpdateDialog.Builder setNegativeButton(int colorType, String negative, DialogInterface.OnClickListener btnNegativeClickListener) {

            // colorType 0 gives #ff7b22 and 1 gives #484848, the reverse of the positive button's
            // mapping; for example, colorType 0 here and 0 on the positive side give
            // orange-on-grey swapped buttons.
            if (colorType == 0) this.colorNegative = Color.parseColor("#ff7b22");
            if (colorType == 1) this.colorNegative = Color.parseColor("#484848");
            this.negative = negative;
            this.btnNegativeClickListener = btnNegativeClickListener;
            return this;
        }

        /**
         * 第二个参数是确定按钮监听器
         * 默认颜色0xffff7b22
         *
         * @param positive
         * @param btnPositiveClickListener
         * @return VersionUpdateDialog.Builder
         */
        public VersionUpdateDialog.Builder setPositiveButton(String positive, DialogInterface.OnClickListener btnPositiveClickListener) {
            // Delegates with colorType 1, which gives the positive button #ff7b22.
            return setPositiveButton(1, positive, btnPositiveClickListener);
        }

        /**
         * 第一个参数是按钮颜色
         * 第二个参数是确定按钮名称
         * 第三个参数是确定按钮监听器
         * colorType：0 colorSure=0xff484848  ,1 colorSure=0xffff7b22
         *
         * @param colorType
         * @param positive
         * @param btnPositiveClickListener
         * @return VersionUpdateDialog.Builder
         */
        public VersionUpdateDialog.Builder setPositiveButton(int colorType, String positive, DialogInterface.OnClickListener btnPositiveClickListener) {

            // colorType 0 gives #484848 and 1 gives #ff7b22; other values keep the current
            // colorPositive.
            if (colorType == 0) this.colorPositive = Color.parseColor("#484848");
            if (colorType == 1) this.colorPositive = Color.parseColor("#ff7b22");
            this.positive = positive;
            this.btnPositiveClickListener = btnPositiveClickListener;
            return this;
        }

        /**
         * 创建VersionUpdateDialog
         *
         * @return VersionUpdateDialog
         */
        public VersionUpdateDialog create() {

            // Each call makes a new dialog styled with check_pwd_dialog.
            final VersionUpdateDialog dialog = new VersionUpdateDialog(context, R.style.check_pwd_dialog);

            // Touching outside the dialog and pressing back both leave it open, so only a button
            // click or the caller can close it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            // Show is skipped while the activity is finishing, yet the dialog is still configured
            // and returned. When show does run, it happens before the views are filled and before
            // setContentView.
            if (!activity.isFinishing())
                dialog.show();

            // These lookups assume dialog_update_point contains all five ids. A missing id yields
            // null, and the setText or setVisibility call on it then throws NullPointerException.
            btnNegative = view.findViewById(R.id.btnUpdatePointNegative);
            btnPositive = view.findViewById(R.id.btnUpdatePointPositive);
            tvTitle = view.findViewById(R.id.tvUpdatePointTitle);
            ctvContent = view.findViewById(R.id.tvUpdatePointContent);
            viewline = view.findViewById(R.id.viewUpdatePointLine);

            //title,content
            tvTitle.setText(title);
            ctvContent.setText(content);

            //negative 取消
            if (!StringTools.isEmpty(negative)) {
                btnNegative.setVisibility(View.VISIBLE);
                btnNegative.setText(negative);
                // Uses colorNegative as it stands at create time, so the last setNegativeButton
                // call decides the color.
                btnNegative.setTextColor(colorNegative);
                btnNegative.setOnClickListener(new View.OnClickListener() {// 取消按钮监听器
                    public void onClick(View v) {

                        // With no listener the dialog is dismissed; otherwise the listener is
                        // called and the dialog is not dismissed here.
                        if (btnNegativeClickListener == null) dialog.dismiss();
                        else btnNegativeClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            } else {
                // GONE rather than INVISIBLE, so the hidden button takes up no space in the row.
                btnNegative.setVisibility(View.GONE);
            }
            //positive 确认
            if (!StringTools.isEmpty(positive)) {
                btnPositive.setVisibility(View.VISIBLE);
                btnPositive.setText(positive);
                btnPositive.setTextColor(colorPositive);
                btnPositive.setOnClickListener(new View.OnClickListener() {// 确定按钮监听器
                    public void onClick(View v) {

                        // As with the negative button, a listener receives the dialog with
                        // BUTTON_POSITIVE, and the dialog stays open unless that listener
                        // dismisses it.
                        if (btnPositiveClickListener == null) dialog.dismiss();
                        else btnPositiveClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            } else {
                btnPositive.setVisibility(View.GONE);
            }
            //配置按钮间隔view
            if (!StringTools.isEmpty(negative) && !StringTools.isEmpty(positive))
                viewline.setVisibility(View.VISIBLE);
            else
                viewline.setVisibility(View.GONE);

            // Attaches the filled layout last, so the dialog shows the configured title, content,
            // buttons and divider.
            dialog.setContentView(view);

            // Returned whether or not show ran, so the caller can show or dismiss it later.
            return dialog;
        }
    }
}
