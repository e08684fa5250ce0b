package com.brinevik.mbank.app.utils.timecalendar.listener;

import com.brinevik.mbank.app.utils.timecalendar.TimePickerDialog;

/** The user confirmed a time in the picker. */
public interface OnDateSetListener {
    /**
     * Called with the confirmed dialog and the chosen time in milliseconds.
     */
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
