/*
 * Keeps at most one live instance of a non-cancellable title, message and two-button dialog in a
 * static field, so repeated requests reuse the dialog already up. getInstance hands out that
 * instance and replaces it only when it is missing or its owner activity is going away. The
 * Builder has the same setters as CommentPointDialog, but create configures and shows the shared
 * dialog only when it is not already showing. Either button click clears the static field, so the
 * next request starts a fresh dialog.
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
 * 同一时间只显示一个的弹出框
 */

public class UniqueDialog extends AlertDialog {

    public static final int RED = 2;
    /**
     * Shared across all callers and Builders, and reset to null by the button click handlers.
     */
    private static UniqueDialog uniqueDialog;

    public UniqueDialog(Context context, int theme) {
        super(context, theme);
    }

    public static UniqueDialog getInstance(Context context){
        // The first caller's context is kept until the instance is cleared or its activity is
        // finishing or destroyed.
        Activity owner = uniqueDialog == null ? null : uniqueDialog.getOwnerActivity();
        // When the context was not an Activity, no owner is recorded, so such an instance is
        // replaced only after a button click clears the field.
        if(uniqueDialog==null || (owner!=null && (owner.isFinishing() || owner.isDestroyed()))){
            uniqueDialog=new UniqueDialog(context, R.style.check_pwd_dialog);
            if (context instanceof Activity) {
                // Recorded so a later getInstance can tell whether this activity is finishing or
                // destroyed.
                uniqueDialog.setOwnerActivity((Activity) context);
            }
        }
        return uniqueDialog;
    }

    public static class Builder {

        private Button btnNegative;
        private Button btnPositive;
        private TextView tvTitle;
        private TextView ctvContent;
        private View viewline;

        //默认参数
        private String positive = "";
        private String negative = "";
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
            // The context must be an Activity, because create checks its lifecycle state before
            // showing.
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
            // Type 1 by default: negative gets #484848 and positive gets #ff7b22. Type 0 swaps
            // them, RED uses #FF0000 for either, and other values keep the colour already set,
            // which is 0 if none was set.
            return setNegativeButton(1, negative, btnNegativeClickListener);
        }

        public Builder setNegativeButton(int type, String negative,
                                         OnClickListener btnNegativeClickListener) {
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

        public UniqueDialog create() {
            final UniqueDialog dialog = UniqueDialog.getInstance(context);
            // If the shared dialog is already visible, this Builder's title, content and listeners
            // are dropped and the visible dialog is returned unchanged. For example, two create
            // calls in a row with different messages leave the first message on screen.
            if(!dialog.isShowing()) {
                dialog.setCanceledOnTouchOutside(false);
                // Outside touches and the back key cannot close it, so only code that dismisses it
                // can.
                dialog.setCancelable(false);
                // On a finishing or destroyed activity the dialog is set up but not shown, so the
                // next create will configure it again.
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

                if (!StringTools.isEmpty(negative)) {
                    btnNegative.setVisibility(View.VISIBLE);
                    btnNegative.setText(negative);
                    btnNegative.setTextColor(colorNegative);
                    btnNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The listener runs before the field is cleared. Nothing here
                            // dismisses the dialog, so the listener has to, and the next
                            // getInstance then builds a new dialog.
                            btnNegativeClickListener.onClick(dialog, DialogInterface.BUTTON2);
                            uniqueDialog = null;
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
                            // BUTTON1 is the positive button id, and the field is cleared the same
                            // way as for the negative button.
                            btnPositiveClickListener.onClick(dialog, DialogInterface.BUTTON1);
                            uniqueDialog = null;
                        }
                    });
                } else {
                    btnPositive.setVisibility(View.GONE);
                }

                // The divider appears only when both labels are non-empty.
                if (!StringTools.isEmpty(negative) && !StringTools.isEmpty(positive)) {
                    viewline.setVisibility(View.VISIBLE);
                } else {
                    viewline.setVisibility(View.GONE);
                }

                // Applied after show, since AlertDialog installs its own layout on first show and
                // would replace earlier content.
                dialog.setContentView(view);
            }

            // Returns the shared instance whether or not this call configured it.
            return dialog;
        }
    }

}
