package com.brinevik.mbank.app.calendarview;

/** One day of the calendar view (month 1 to 12). */
public class Calendar {

    private final int year;
    private final int month;
    private final int day;
    /** Whether the day belongs to the month shown (grid days of the neighbour months do not). */
    private boolean currentMonth;

    public Calendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public boolean isCurrentMonth() {
        return currentMonth;
    }

    public void setCurrentMonth(boolean currentMonth) {
        this.currentMonth = currentMonth;
    }

    /** Day of week, 0 = Sunday to 6 = Saturday. */
    public int getWeek() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        // Clears the current time fields so only the date decides the result. Month is 0-based in
        // java.util.Calendar, hence month - 1.
        c.clear();
        c.set(year, month - 1, day);
        // DAY_OF_WEEK runs 1 (Sunday) to 7, so subtracting 1 gives 0 to 6.
        return c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    public boolean isSameDay(Calendar other) {
        return other != null && other.year == year && other.month == month && other.day == day;
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares only the date; the currentMonth flag is ignored.
        return o instanceof Calendar && isSameDay((Calendar) o);
    }

    @Override
    public int hashCode() {
        // Gives year * 10000 + month * 100 + day, distinct for every valid date since month and
        // day stay below 100. It agrees with equals.
        return (year * 100 + month) * 100 + day;
    }

    @Override
    public String toString() {
        // Zero-pads month and day to two digits; the year is printed as is.
        return year + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
    }
}
