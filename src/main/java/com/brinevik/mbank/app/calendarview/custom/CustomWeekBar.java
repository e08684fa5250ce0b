/*
 * Week header bar that inflates its day labels from a layout, highlights the label of the selected
 * date and relabels every column when the week start changes. onDateSelected remembers the
 * highlighted child index in mPreSelectedIndex so the next selection can clear it first.
 * onWeekStartChange rewrites each child's text through getWeekString, which rotates the column
 * index by the week start.
 */
package com.brinevik.mbank.app.calendarview.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.calendarview.Calendar;
import com.brinevik.mbank.app.calendarview.WeekBar;

public class CustomWeekBar extends WeekBar {

    private int mPreSelectedIndex;

    public CustomWeekBar(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.custom_week_bar, this, true);

        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onDateSelected(Calendar calendar, int weekStart, boolean isClick) {
        // mPreSelectedIndex starts at 0, so the first selection clears child 0 before marking the
        // new one.
        getChildAt(mPreSelectedIndex).setSelected(false);
        int index = getViewIndexByCalendar(calendar, weekStart);
        getChildAt(index).setSelected(true);
        mPreSelectedIndex = index;
    }

    @Override
    protected void onWeekStartChange(int weekStart) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setText(getWeekString(i, weekStart));
        }
    }

    // Shifts the column position according to the week start before looking up the label
    private String getWeekString(int position, int weekStart) {
        String[] weekStrings = getContext().getResources().getStringArray(R.array.chinese_week_string_array);
        if(weekStart == 1){
            return weekStrings[position];
        }else if(weekStart == 2){
            // Shifts forward with wrap: position 0 reads label 1 and position 6 wraps to label 0.
            if(position == 6){
                position = 0;
            }else {
                position++;
            }
            return weekStrings[position];
        }else{
            // Any other week start shifts back with wrap: position 0 reads label 6 and position 3
            // reads label 2.
            if(position == 0){
                position = 6;
            }else {
                position -= 1;
            }
            return weekStrings[position];
        }
    }
}
