package com.brinevik.mbank.app.android.view;

/**
 * Button clicks of a YTBaseDialog (called after the dialog is dismissed).
 */
public interface DialogClickListener {

    /**
     * Handlers for the dialog's two buttons.
     */
    void onConfirmClick();

    void onCancelClick();
}
