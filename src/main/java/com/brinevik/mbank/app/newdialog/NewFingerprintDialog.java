/*
 * Keeps the texts, flags and click listeners set by the caller, and applies them to the
 * dialog_fingerprint layout when the dialog is created. Setters called before show() only store
 * values in fields. onCreate finds the views, calls initData to copy the stored texts and
 * visibility flags into them, then wires both buttons to the listeners. setTitle and setMessage
 * also write straight into the views once they exist, while the four flag setters and the button
 * labels take effect only if set before onCreate runs.
 */
package com.brinevik.mbank.app.newdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevik.mbank.app.R;

/**
 * Prompt dialog with a title, a message, an optional image and one or two buttons (same interface
 * as NewPrivacyDialog, without the privacy-policy text). Used for the permission prompts.
 */
public class NewFingerprintDialog extends Dialog {

    /**
     * These view fields stay null until onCreate; setTitle and setMessage check for that before
     * writing to them.
     */
    private Button yes;
    private Button no;
    private TextView titleTv;
    private TextView messageTv;
    private ImageView imageIv;
    private View dialogGap;

    private String yesStr;
    private String noStr;
    private String messageStr;
    private String titleStr;

    private onNoOnclickListener noOnclickListener;
    private onYesOnclickListener yesOnclickListener;

    /**
     * By default the title and image are hidden, the cancel button is shown and the gap is hidden;
     * the flags are read only once, in initData.
     */
    private boolean titleFlag = false;
    private boolean imageFlag = false;
    // true: both buttons, false: only the confirm button
    private boolean noButtonFlag = true;
    private boolean dialogGapFlag = false;

    public NewFingerprintDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fingerprint);
        // Touching outside does not dismiss; whether the back key cancels is still up to the
        // caller's setCancelable.
        setCanceledOnTouchOutside(false);
        yes = (Button) findViewById(R.id.yes);
        no = (Button) findViewById(R.id.no);
        titleTv = (TextView) findViewById(R.id.title);
        messageTv = (TextView) findViewById(R.id.message);
        imageIv = (ImageView) findViewById(R.id.fingerprint_image);
        dialogGap = findViewById(R.id.dialog_gap);
        // initData must run after the findViewById calls, because it writes into those views.
        initData();
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after show still
                // applies; with a null listener the button does nothing, not even dismiss.
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
            }
        });
    }

    /** Puts the stored texts and flags into the views. */
    private void initData() {
        // A null text leaves the text the layout already gives the view.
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
        // GONE rather than INVISIBLE, so hidden parts take up no space in the dialog.
        titleTv.setVisibility(titleFlag ? View.VISIBLE : View.GONE);
        imageIv.setVisibility(imageFlag ? View.VISIBLE : View.GONE);
        no.setVisibility(noButtonFlag ? View.VISIBLE : View.GONE);
        dialogGap.setVisibility(dialogGapFlag ? View.VISIBLE : View.GONE);
    }

    public void setNoOnclickListener(String strNo, onNoOnclickListener listenerNo) {
        // A null label keeps the earlier or layout label, but the listener is replaced even when
        // it is null.
        if (strNo != null) {
            noStr = strNo;
        }
        noOnclickListener = listenerNo;
    }

    public void setYesOnclickListener(String strYes, onYesOnclickListener listenerYes) {
        if (strYes != null) {
            yesStr = strYes;
        }
        yesOnclickListener = listenerYes;
    }

    public void setTitle(String titleStr) {
        this.titleStr = titleStr;
        // Before onCreate titleTv is null, and initData applies the stored title later.
        if (titleTv != null) {
            titleTv.setText(titleStr);
        }
    }

    public void setMessage(String messageStr) {
        this.messageStr = messageStr;
        if (messageStr != null && messageTv != null) {
            messageTv.setText(messageStr);
        }
    }

    /**
     * Read only in initData, so it must be set before the dialog is first shown.
     */
    public void setTitleFlag(boolean titleFlag) {
        this.titleFlag = titleFlag;
    }

    public void setImageFlag(boolean imageFlag) {
        this.imageFlag = imageFlag;
    }

    public void setNoButtonFlag(boolean noButtonFlag) {
        this.noButtonFlag = noButtonFlag;
    }

    public void setDialogGapFlag(boolean dialogGapFlag) {
        this.dialogGapFlag = dialogGapFlag;
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }
}
