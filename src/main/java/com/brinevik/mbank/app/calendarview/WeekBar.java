package com.brinevik.mbank.app.calendarview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Header row of the calendar view, one child per weekday. The default bar has seven plain
 * labels; a subclass may inflate its own seven children instead (CustomWeekBar).
 * weekStart: 1 = Sunday, the only start CalendarView sets.
 */
public class WeekBar extends LinearLayout {

    /**
     * Sunday-first order, the same as getWeek()'s 0 = Sunday. The label order matches the columns
     * only for weekStart 1.
     */
    private static final String[] LABELS = {"日", "一", "二", "三", "四", "五", "六"};

    public WeekBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /** Default labels when a subclass has added no children. */
    void ensureChildren() {
        // A subclass that inflated its own children keeps them. Default labels go only into an
        // empty bar.
        if (getChildCount() > 0) {
            return;
        }
        for (String label : LABELS) {
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setText(label);
            // Width 0 with weight 1 makes seven equal columns.
            addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /** The selected day changed. */
    protected void onDateSelected(Calendar calendar, int weekStart, boolean isClick) {
    }

    /** The first day of the week changed: relabel the children. */
    protected void onWeekStartChange(int weekStart) {
    }

    /** Column of the day in a week starting on weekStart (Sunday). */
    protected int getViewIndexByCalendar(Calendar calendar, int weekStart) {
        // The column is getWeek() whatever weekStart is passed. This matches the Sunday start.
        return calendar.getWeek(); // 0 = Sunday
    }
}
