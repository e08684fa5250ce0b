/*
 * Builds the sheet anew on each showDialog call: one inflated row per list entry in order, a
 * cancel row, then a title-less Dialog pinned to the bottom at full width. Row clicks and the
 * dismiss listener share the selected flag, and that flag is how the single dismiss path tells a
 * choice from a cancel.
 */
package com.brinevik.mbank.app.android.widget.OperatorDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevik.mbank.app.R;

import java.util.List;

/**
 * Bottom action sheet: one row per operator (shown by its toString()) and a cancel row.
 * Choosing a row closes the sheet and reports the operator; cancel, back or a touch outside
 * reports onCancel().
 */
public class OperatorDialog<T> {

    /** What the user chose. */
    public interface OperatorListener<T> {
        void onSelectOperator(T operator);

        void onCancel();
    }

    private final Activity activity;
    private final List<T> operators;
    private final OperatorListener<T> listener;
    private Dialog dialog;
    private boolean selected;

    public OperatorDialog(Activity activity, List<T> operators, OperatorListener<T> listener) {
        this.activity = activity;
        this.operators = operators;
        this.listener = listener;
    }

    public void showDialog() {
        // If the activity is absent or finishing, no sheet is shown and neither callback fires.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_operator, null);
        LinearLayout items = (LinearLayout) contentView.findViewById(R.id.llOperatorItems);
        // A fixed row height of 52 dp in pixels, for example 156 at density 3; the cast truncates.
        int rowHeight = (int) (52 * activity.getResources().getDisplayMetrics().density);
        for (final T operator : operators) {
            TextView row = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_operator, items, false);
            // String.valueOf makes a null entry show as the text null instead of throwing.
            row.setText(String.valueOf(operator));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Must be set before dismiss, so that the dismiss listener, which reads it,
                    // skips onCancel.
                    selected = true;
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onSelectOperator(operator);
                    }
                }
            });
            items.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
        contentView.findViewById(R.id.tvOperatorCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel also ends in the dismiss listener, which reports onCancel because nothing
                // was selected.
                dialog.cancel();
            }
        });

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // every way of closing without a choice counts as cancel
                if (!selected && listener != null) {
                    listener.onCancel();
                }
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background leaves only the inflated layout visible; the window
            // is anchored to the bottom edge and stretched to full width.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        dialog.show();
    }
}
