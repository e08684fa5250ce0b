package com.brinevik.android.widget.calendar;

import android.graphics.Color;

/**
 * Colours of the calendar widget.
 */
public class CalendarConstant {

    /** Background of the week-day header row. */
    public static final int Calendar_WeekBgColor = Color.rgb(0xF2, 0xF2, 0xF2);

    /** Text colour of the week-day names. */
    public static final int Calendar_WeekFontColor = Color.rgb(0x33, 0x33, 0x33);
}
