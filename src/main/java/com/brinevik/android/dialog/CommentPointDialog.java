/*
 * Builds a non-cancellable dialog from a shared layout with a title, a message and up to two
 * coloured buttons. The Builder collects text, colour types and click listeners through chained
 * setters. create then makes the dialog, shows it if the activity is still alive, fills the
 * inflated view and installs it as the content. A button whose label is empty is hidden, and the
 * divider appears only when both buttons are shown.
 */
package com.brinevik.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinevik.basic.R;
import com.brinevik.utils.StringTools;

/**
 * 包含标题、内容的弹出框
 */
public class CommentPointDialog extends AlertDialog {

    /**
     * Colour type accepted by both button setters alongside 0 and 1.
     */
    public static final int RED = 2;

    public CommentPointDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each Builder inflates its view once, and create writes into that same view.
     */
    public static class Builder {

        private Button btnNegative;
        private Button btnPositive;
        private TextView tvTitle;
        private TextView ctvContent;
        private View viewline;

        //默认参数
        private String positive = "";
        private String negative = "";
        /**
         * Default title, shown unless setTitle replaces it; the empty button labels keep both
         * buttons hidden until a setter gives them text.
         */
        private String title = "温馨提示";
        private String content = "";

        //按钮颜色
        private int colorNegative;
        private int colorPositive;

        private DialogInterface.OnClickListener btnPositiveClickListener = null;
        private DialogInterface.OnClickListener btnNegativeClickListener = null;

        private LayoutInflater inflater;
        private Context context;
        private Activity activity;
        private View view;

        public Builder(Context context) {
            this.context = context;
            // The context must be an Activity, since create checks its finishing and destroyed
            // state.
            this.activity = (Activity) context;
            this.inflater = LayoutInflater.from(context);
            this.view = inflater.inflate(R.layout.dialog_comment_point, null);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setNegativeButton(String negative, OnClickListener btnNegativeClickListener) {
            // Type 1 by default, so the negative button gets #484848 while the two-argument
            // positive setter gives #ff7b22.
            return setNegativeButton(1, negative, btnNegativeClickListener);
        }

        public Builder setNegativeButton(int type, String negative,
                                         OnClickListener btnNegativeClickListener) {
            // Types 0 and 1 use the same two colours as the positive setter but swapped. Any value
            // other than 0, 1 or RED leaves the colour as previously set, which is 0 if never set.
            if (type == 0) {
                colorNegative = Color.parseColor("#ff7b22");
            }

            if (type == 1) {
                colorNegative = Color.parseColor("#484848");
            }

            if (type == RED) {
                colorNegative = Color.parseColor("#FF0000");
            }

            this.negative = negative;
            this.btnNegativeClickListener = btnNegativeClickListener;
            return this;
        }

        public Builder setPositiveButton(String positive, OnClickListener btnPositiveClickListener) {
            return setPositiveButton(1, positive, btnPositiveClickListener);
        }

        public Builder setPositiveButton(int type, String positive,
                                         OnClickListener btnPositiveClickListener) {

            if (type == 0) {
                colorPositive = Color.parseColor("#484848");
            }

            if (type == 1) {
                colorPositive = Color.parseColor("#ff7b22");
            }

            if (type == RED) {
                colorPositive = Color.parseColor("#FF0000");
            }
            this.positive = positive;
            this.btnPositiveClickListener = btnPositiveClickListener;
            return this;
        }

        public CommentPointDialog create() {
            // Touch-outside and back-key cancellation are both disabled, so the dialog closes only
            // when code dismisses it.
            final CommentPointDialog dialog = new CommentPointDialog(context, R.style.check_pwd_dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            // Showing on a finishing or destroyed activity would fail, so in that case the dialog
            // is built but never shown.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                dialog.show();
            }
            btnNegative = (Button) view.findViewById(R.id.btnCommentPointNegative);
            btnPositive = (Button) view.findViewById(R.id.btnCommentPointPositive);

            tvTitle = (TextView) view.findViewById(R.id.tvCommentPointTitle);
            ctvContent = (TextView) view.findViewById(R.id.tvCommentPointContent);
            viewline = view.findViewById(R.id.viewCommentPointLine);

            tvTitle.setText(title);
            ctvContent.setText(content);

            // Clicks go to the given listener with the dialog and DialogInterface.BUTTON2, the
            // negative button id. Nothing here dismisses the dialog, so the listener has to.
            if (!StringTools.isEmpty(negative)) {
                btnNegative.setVisibility(View.VISIBLE);
                btnNegative.setText(negative);
                btnNegative.setTextColor(colorNegative);
                btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        btnNegativeClickListener.onClick(dialog, DialogInterface.BUTTON2);
                    }
                });
            } else {
                btnNegative.setVisibility(View.GONE);
            }

            if (!StringTools.isEmpty(positive)) {
                btnPositive.setVisibility(View.VISIBLE);
                btnPositive.setText(positive);
                btnPositive.setTextColor(colorPositive);
                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // BUTTON1 is the positive button id.
                        btnPositiveClickListener.onClick(dialog, DialogInterface.BUTTON1);
                    }
                });
            } else {
                btnPositive.setVisibility(View.GONE);
            }

            // The divider separating the buttons is shown only when both labels are non-empty.
            if (!StringTools.isEmpty(negative) && !StringTools.isEmpty(positive)) {
                viewline.setVisibility(View.VISIBLE);
            } else {
                viewline.setVisibility(View.GONE);
            }

            // Set after show because AlertDialog installs its own layout when first shown, which
            // would replace content set earlier.
            dialog.setContentView(view);

            return dialog;
        }
    }

}
