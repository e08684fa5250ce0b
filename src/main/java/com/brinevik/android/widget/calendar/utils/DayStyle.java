/*
 * Maps the weekday numbers of java.util.Calendar (Sunday = 1 to Saturday = 7) to Chinese short
 * names, and turns a calendar column index into that weekday number for a week starting on Sunday
 * or Monday.
 */
package com.brinevik.android.widget.calendar.utils;

import java.util.Calendar;

/**
 * 提供一周中各天的显示名称
 */
public class DayStyle {

    /**
     * 显示一周的名字
     */
    private final static String[] vecStrWeekDayNames = getWeekDayNames();

    /**
     * 获取一周的列表
     * 
     * @return 一周的列表
     */
    private static String[] getWeekDayNames() {
        // Size 10 so the Calendar constants 1 to 7 index directly; slots 0, 8 and 9 stay null.
        String[] vecStrWeekDayNames = new String[10];

        vecStrWeekDayNames[Calendar.SUNDAY] = "周日";
        vecStrWeekDayNames[Calendar.MONDAY] = "周一";
        vecStrWeekDayNames[Calendar.TUESDAY] = "周二";
        vecStrWeekDayNames[Calendar.WEDNESDAY] = "周三";
        vecStrWeekDayNames[Calendar.THURSDAY] = "周四";
        vecStrWeekDayNames[Calendar.FRIDAY] = "周五";
        vecStrWeekDayNames[Calendar.SATURDAY] = "周六";

        return vecStrWeekDayNames;
    }

    public static String getWeekDayName(int iWeekDay) {
        return vecStrWeekDayNames[iWeekDay];
    }

    /**
     * 将列序号换算为星期值，startOfWeek 为 1 时周日开头，为 2 时周一开头
     */
    public static int getWeekDay(int idx, int startOfWeek) {

        int result = -1;
        // Monday start: column 0 gives 2 (Monday), column 5 gives 7 (Saturday), column 6 gives 8,
        // which wraps to 1 (Sunday).
        if (startOfWeek == 2) {
            result = idx + 2;

            if (result > 7) {
                result = 1;
            }
        }

        if (startOfWeek == 1) {
            result = idx + 1;
        }

        // Stays -1 for any startOfWeek other than 1 or 2.
        return result;
    }
}
