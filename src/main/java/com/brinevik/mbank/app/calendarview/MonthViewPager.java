package com.brinevik.mbank.app.calendarview;

import java.util.ArrayList;
import java.util.List;

/** The month page of the calendar view: the 42 days (six weeks) of the grid of the shown month. */
public class MonthViewPager {

    /**
     * Always 42 days after setup: the days before the 1st, the month itself and the days after it,
     * in grid order.
     */
    private final List<Calendar> currentMonthCalendars = new ArrayList<Calendar>();

    /** Fills the grid of year/month (month 1 to 12) for a week starting on weekStart. */
    void setup(int year, int month, int weekStart) {
        currentMonthCalendars.clear();
        java.util.Calendar c = java.util.Calendar.getInstance();
        // Clears the current time of day, so the walk starts at midnight of the 1st.
        c.clear();
        c.set(year, month - 1, 1);
        int firstWeek = c.get(java.util.Calendar.DAY_OF_WEEK); // 1 = Sunday
        // Days shown from the previous month. If the 1st is a Wednesday (DAY_OF_WEEK 4) and
        // weekStart is 1, the offset is 3 and the grid opens on the Sunday before. The +7 keeps
        // the result non-negative when weekStart is later in the week than the 1st.
        int offset = (firstWeek - weekStart + 7) % 7;
        c.add(java.util.Calendar.DATE, -offset);
        for (int i = 0; i < 42; i++) {
            Calendar day = new Calendar(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                    c.get(java.util.Calendar.DATE));
            day.setCurrentMonth(day.getMonth() == month);
            currentMonthCalendars.add(day);
            c.add(java.util.Calendar.DATE, 1);
        }
    }

    public List<Calendar> getCurrentMonthCalendars() {
        return currentMonthCalendars;
    }
}
