package com.brinevik.mbank.app.utils.timecalendar.data;

/** Which fields the time picker shows. */
public enum Type {
    // 五种选择模式，年月日时分，年月日，时分，月日时分，年月
    ALL,
    /**
     * Date only; the hour and minute fields are hidden.
     */
    YEAR_MONTH_DAY,
    HOURS_MINS,
    MONTH_DAY_HOUR_MIN,
    YEAR_MONTH
}
