/*
 * Shows a date/time chooser as an AlertDialog fragment whose wheels are NumberPickers in one
 * horizontal row, and a Builder configures all of it; build() hands the builder itself to the
 * fragment. onCreateDialog clamps the start time into the builder's bounds and creates all five
 * wheels, but adds to the row only the ones the type selects. The positive button reads every
 * wheel, hidden ones too, through getCurrentMillSeconds and passes the clamped result to the date
 * callback. onCreateDialog and onDismiss both read the builder, so it must be present; a fragment
 * the system recreates has none and closes itself in onCreate.
 */
package com.brinevik.mbank.app.utils.timecalendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brinevik.mbank.app.utils.timecalendar.data.Type;
import com.brinevik.mbank.app.utils.timecalendar.listener.OnDateSetListener;

import java.util.Calendar;

/**
 * Date/time picker dialog: one number wheel per field of the {@link Type} (year, month, day,
 * hour, minute), each followed by its unit text, limited to [min, max]. "Sure" hands the picked
 * time (milliseconds) to the callback; every close calls the dismiss listener.
 */
public class TimePickerDialog extends DialogFragment {

    /**
     * Set only by newInstance, so it is null after the system recreates the fragment, and onCreate
     * relies on that.
     */
    private Builder config;
    /**
     * All five are created even when hidden, so getCurrentMillSeconds can read each one; a hidden
     * wheel keeps the value it started with from the clamped start time.
     */
    private NumberPicker year, month, day, hour, minute;

    private static TimePickerDialog newInstance(Builder builder) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.config = builder;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored by the system (e.g. after a rotation) without its builder: closed, not shown.
        if (config == null) {
            // Turning off dialog mode first keeps the fragment from building a dialog, which would
            // read the missing builder in onCreateDialog.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        // A zero current time means none was set, so the system clock is used; either way the
        // start is clamped, e.g. a start below the minimum opens on the minimum.
        now.setTimeInMillis(clamp(config.currentMillseconds != 0 ? config.currentMillseconds : System.currentTimeMillis()));
        Calendar min = Calendar.getInstance();
        // With no minimum set this is 0, so the year wheel starts at the epoch's year in the local
        // time zone.
        min.setTimeInMillis(config.minMillseconds);
        Calendar max = Calendar.getInstance();
        // A zero maximum means no upper bound, and the year wheel then runs up to the year of
        // Long.MAX_VALUE / 2.
        max.setTimeInMillis(config.maxMillseconds != 0 ? config.maxMillseconds : Long.MAX_VALUE / 2);

        LinearLayout row = new LinearLayout(getActivity());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        // A null type falls back to ALL, the same as the builder's default.
        Type type = config.type == null ? Type.ALL : config.type;
        // Per type: HOURS_MINS shows hour and minute, MONTH_DAY_HOUR_MIN shows all but the year,
        // ALL shows everything, YEAR_MONTH_DAY shows the date, and any other type shows year and
        // month only.
        boolean showYear = type != Type.HOURS_MINS && type != Type.MONTH_DAY_HOUR_MIN;
        boolean showMonth = type != Type.HOURS_MINS;
        boolean showDay = type == Type.ALL || type == Type.YEAR_MONTH_DAY || type == Type.MONTH_DAY_HOUR_MIN;
        boolean showTime = type == Type.ALL || type == Type.HOURS_MINS || type == Type.MONTH_DAY_HOUR_MIN;
        // Only the year wheel takes its range from min and max; month, day, hour and minute use
        // fixed full ranges, and clamp in getCurrentMillSeconds enforces the bounds afterwards.
        year = wheel(row, showYear, min.get(Calendar.YEAR), max.get(Calendar.YEAR), now.get(Calendar.YEAR), config.yearText);
        // Calendar months are 0-based, so the wheel shows month + 1 within 1–12 and
        // getCurrentMillSeconds subtracts 1 again.
        month = wheel(row, showMonth, 1, 12, now.get(Calendar.MONTH) + 1, config.monthText);
        // The day wheel always offers 31 days; shorter months are handled when the value is read.
        day = wheel(row, showDay, 1, 31, now.get(Calendar.DATE), config.dayText);
        hour = wheel(row, showTime, 0, 23, now.get(Calendar.HOUR_OF_DAY), config.hourText);
        minute = wheel(row, showTime, 0, 59, now.get(Calendar.MINUTE), config.minuteText);

        // The cancel button has no listener, so it only closes the dialog, which still reaches
        // onDismiss.
        return new AlertDialog.Builder(getActivity())
                .setTitle(config.title)
                .setView(row)
                .setNegativeButton(config.cancelString, null)
                .setPositiveButton(config.sureString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a callback the sure button only closes the dialog.
                        if (config.callBack != null) {
                            config.callBack.onDateSet(TimePickerDialog.this, getCurrentMillSeconds());
                        }
                    }
                })
                .create();
    }

    /**
     * Builds one wheel and adds it and its unit label to the row only when shown; the wheel is
     * returned either way so its value can still be read.
     */
    private NumberPicker wheel(LinearLayout row, boolean show, int from, int to, int value, String unit) {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(from);
        // If to is below from, the range collapses to the single value from, e.g. from 2030 and to
        // 2020 give a wheel holding only 2030.
        picker.setMaxValue(Math.max(from, to));
        // The start value is forced into the range: with from 1 and to 12, a value of 0 becomes 1
        // and 15 becomes 12.
        picker.setValue(Math.min(Math.max(value, from), Math.max(from, to)));
        // Wrapping lets a wheel roll from its maximum back to its minimum; the builder turns it on
        // by default.
        picker.setWrapSelectorWheel(config.cyclic);
        if (show) {
            row.addView(picker);
            TextView tv = new TextView(getActivity());
            tv.setText(unit);
            row.addView(tv);
        }
        return picker;
    }

    /** The picked time, limited to [min, max]; a day past the month's end becomes its last day. */
    public long getCurrentMillSeconds() {
        Calendar c = Calendar.getInstance();
        // clear() resets every field, so seconds and milliseconds are zero and the result falls
        // exactly on the minute.
        c.clear();
        // The day is set to 1 at first so getActualMaximum below measures the chosen month and
        // year, not an overflowed date.
        c.set(year.getValue(), month.getValue() - 1, 1, hour.getValue(), minute.getValue());
        // Example: day 31 with month 2 gives 28, or 29 in a leap year, instead of rolling into
        // March.
        c.set(Calendar.DATE, Math.min(day.getValue(), c.getActualMaximum(Calendar.DATE)));
        // The result is then clamped, so a wheel combination outside the bounds returns the
        // nearest bound.
        return clamp(c.getTimeInMillis());
    }

    /**
     * Keeps millis within [min, max]; a zero maximum means no upper limit, while the minimum
     * always applies and is 0 when none is set.
     */
    private long clamp(long millis) {
        if (millis < config.minMillseconds) {
            return config.minMillseconds;
        }
        if (config.maxMillseconds != 0 && millis > config.maxMillseconds) {
            return config.maxMillseconds;
        }
        return millis;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The dismiss listener runs after the fragment's own handling, for each close of the
        // dialog.
        super.onDismiss(dialog);
        if (config.onDismissListener != null) {
            config.onDismissListener.onDismiss();
        }
    }

    /**
     * Notified from onDismiss each time the dialog closes, with no arguments.
     */
    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Collects the dialog's settings through chainable setters; build() passes this same object to
     * the fragment, so the fragment reads the builder's fields when it needs them.
     */
    public static class Builder {
        private OnDateSetListener callBack;
        private OnDismissListener onDismissListener;
        private String cancelString = "取消";
        private String sureString = "确定";
        private String title = "";
        private String yearText = "年", monthText = "月", dayText = "日", hourText = "时", minuteText = "分";
        private boolean cyclic = true;
        /**
         * Zero in any of these means unset: nothing below 0 is allowed, there is no maximum, and
         * the system time is the start.
         */
        private long minMillseconds, maxMillseconds, currentMillseconds;
        private Type type = Type.ALL;
        private int themeColor, normalColor, selectorColor, textSize;

        public Builder setCallBack(OnDateSetListener listener) {
            this.callBack = listener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        public Builder setCancelStringId(String left) {
            this.cancelString = left;
            return this;
        }

        public Builder setSureStringId(String right) {
            this.sureString = right;
            return this;
        }

        public Builder setTitleStringId(String title) {
            this.title = title;
            return this;
        }

        public Builder setYearText(String year) {
            this.yearText = year;
            return this;
        }

        public Builder setMonthText(String month) {
            this.monthText = month;
            return this;
        }

        public Builder setDayText(String day) {
            this.dayText = day;
            return this;
        }

        public Builder setHourText(String hour) {
            this.hourText = hour;
            return this;
        }

        public Builder setMinuteText(String minute) {
            this.minuteText = minute;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setMinMillseconds(long millseconds) {
            this.minMillseconds = millseconds;
            return this;
        }

        public Builder setMaxMillseconds(long millseconds) {
            this.maxMillseconds = millseconds;
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            this.currentMillseconds = millseconds;
            return this;
        }

        public Builder setThemeColor(int color) {
            this.themeColor = color;
            return this;
        }

        /**
         * null is accepted; onCreateDialog treats it as ALL.
         */
        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setWheelItemTextNormalColor(int color) {
            this.normalColor = color;
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            this.selectorColor = color;
            return this;
        }

        public Builder setWheelItemTextSize(int size) {
            this.textSize = size;
            return this;
        }

        /**
         * Each call creates a new fragment that shares this builder.
         */
        public TimePickerDialog build() {
            return newInstance(this);
        }
    }
}
