/*
 * Keeps one selected day and the year and month shown. After construction, every navigation path
 * (a cell tap, scrollToCurrent, scrollToCalendar, scrollToPre or scrollToNext) ends in select.
 * select copies the day, calls showMonth to set up the MonthViewPager and repaint, informs the
 * week bar, and then fires the month-change and select listeners. render alone paints the 42 cells
 * and shows or hides rows. It reads the day list from the MonthViewPager, so cell i always shows
 * entry i of that list.
 */
package com.brinevik.mbank.app.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Month / week calendar: a week bar over a grid of six weeks of day cells. In week mode (the
 * start mode) only the week of the selected day shows; in month mode the whole month grid.
 * A tap on a day selects it; a tap on the week bar switches week and month mode (after
 * setAllMode); scrollToPre/Next move by a week (week mode) or a month (month mode)
 * and select the day there. The week bar class may be named by the layout attribute
 * week_bar_view (a WeekBar subclass with a (Context) constructor).
 */
public class CalendarView extends LinearLayout {

    /**
     * The week bar and the MonthViewPager both receive this value, so they lay out weeks from the
     * same first day.
     */
    private static final int WEEK_START = 1; // Sunday

    private final WeekBar weekBar;
    private final LinearLayout grid;
    /**
     * Six rows of seven cells; a cell's index is row * 7 + column, which matches its position in
     * the day list.
     */
    private final TextView[] cells = new TextView[42];
    private final MonthViewPager monthViewPager = new MonthViewPager();

    private Calendar selected;
    private int shownYear;
    private int shownMonth;
    /**
     * Starts in week mode. monthMode changes only after allMode is set, and render uses it to
     * decide between all rows and one row.
     */
    private boolean monthMode = false;
    private boolean allMode = false;

    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthChangeListener;
    private OnWeekChangeListener weekChangeListener;
    private OnViewChangeListener viewChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // week_bar_view is read from the XML attributes without a namespace.
        weekBar = createWeekBar(context, attrs == null ? null : attrs.getAttributeValue(null, "week_bar_view"));
        weekBar.ensureChildren();
        weekBar.onWeekStartChange(WEEK_START);
        addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        weekBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMonthMode(!monthMode); // a tap on the week bar folds or unfolds the month
            }
        });
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        float density = getResources().getDisplayMetrics().density;
        for (int row = 0; row < 6; row++) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(HORIZONTAL);
            for (int col = 0; col < 7; col++) {
                final int index = row * 7 + col;
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped index selects the day at the same position in the painted
                        // list. Tapping a grey day from a neighbouring month therefore selects
                        // that day and moves to its month.
                        Calendar day = monthViewPager.getCurrentMonthCalendars().get(index);
                        select(day, true);
                    }
                });
                cells[index] = cell;
                line.addView(cell, new LayoutParams(0, (int) (40 * density), 1));
            }
            grid.addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Today's month is shown directly rather than through select, so the week bar's
        // onDateSelected is not called here.
        Calendar today = today();
        selected = today;
        showMonth(today.getYear(), today.getMonth());
    }

    private static WeekBar createWeekBar(Context context, String className) {
        if (className != null) {
            try {
                // Any failure, such as an unknown class, a missing (Context) constructor or a
                // class that is not a WeekBar, falls back to the plain bar.
                return (WeekBar) Class.forName(className).getConstructor(Context.class).newInstance(context);
            } catch (Exception e) {
                // fall back to the plain bar
            }
        }
        return new WeekBar(context);
    }

    private static Calendar today() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        // java.util.Calendar numbers months 0 to 11, so one is added to get the 1 to 12 months
        // used here.
        return new Calendar(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DATE));
    }

    /** Year of today. */
    public int getCurYear() {
        return today().getYear();
    }

    /** Month (1 to 12) of today. */
    public int getCurMonth() {
        return today().getMonth();
    }

    public MonthViewPager getMonthViewPager() {
        return monthViewPager;
    }

    /** Lets the calendar be shown both as a week and as a month. */
    public void setAllMode() {
        allMode = true;
    }

    /** Switches between week and month display (only after setAllMode). */
    public void setMonthMode(boolean monthMode) {
        if (!allMode || this.monthMode == monthMode) {
            return;
        }
        this.monthMode = monthMode;
        // Only row visibility changes; the month shown and the selection stay the same.
        render();
        if (viewChangeListener != null) {
            viewChangeListener.onViewChange(monthMode);
        }
    }

    public void scrollToCurrent() {
        select(today(), false);
    }

    public void scrollToCalendar(int year, int month, int day, boolean smoothScroll) {
        select(new Calendar(year, month, day), false);
    }

    public void scrollToNext(boolean smoothScroll) {
        move(1);
    }

    public void scrollToPre(boolean smoothScroll) {
        move(-1);
    }

    /** One week (week mode) or one month (month mode, to its first day) forward or back. */
    private void move(int direction) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        // clear() removes the time of day, so only the date takes part in the arithmetic.
        c.clear();
        c.set(selected.getYear(), selected.getMonth() - 1, selected.getDay());
        if (monthMode) {
            // Moves to the first of the next or previous month, so 31 January becomes 1 February
            // and never an overflowed day.
            c.set(java.util.Calendar.DATE, 1);
            c.add(java.util.Calendar.MONTH, direction);
        } else {
            // Moves seven days and lets the calendar roll over month ends; 28 January plus 7 is 4
            // February.
            c.add(java.util.Calendar.DATE, 7 * direction);
        }
        Calendar target = new Calendar(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DATE));
        // Week changes are reported only in week mode, and after select, so currentWeek reads the
        // new month's list.
        boolean weekChanged = !monthMode;
        select(target, false);
        if (weekChanged && weekChangeListener != null) {
            weekChangeListener.onWeekChange(currentWeek());
        }
    }

    private void select(Calendar day, boolean isClick) {
        // Stores a copy, so the caller's object is not kept as the selection.
        selected = new Calendar(day.getYear(), day.getMonth(), day.getDay());
        // Compared before showMonth overwrites shownYear and shownMonth.
        boolean monthChanged = day.getYear() != shownYear || day.getMonth() != shownMonth;
        // The grid is rebuilt even when the month has not changed, so the new selection is
        // repainted.
        showMonth(day.getYear(), day.getMonth());
        weekBar.onDateSelected(selected, WEEK_START, isClick);
        if (monthChanged && monthChangeListener != null) {
            monthChangeListener.onMonthChange(shownYear, shownMonth);
        }
        if (selectListener != null) {
            selectListener.onCalendarSelect(selected, isClick);
        }
    }

    private void showMonth(int year, int month) {
        shownYear = year;
        shownMonth = month;
        monthViewPager.setup(year, month, WEEK_START);
        render();
    }

    /** The seven days of the selected day's week. */
    private List<Calendar> currentWeek() {
        List<Calendar> days = monthViewPager.getCurrentMonthCalendars();
        // A selection not found in the list counts as row 0. The sublist is copied so the listener
        // gets its own list.
        int row = Math.max(0, days.indexOf(selected)) / 7;
        return new ArrayList<Calendar>(days.subList(row * 7, row * 7 + 7));
    }

    private void render() {
        List<Calendar> days = monthViewPager.getCurrentMonthCalendars();
        int selectedRow = Math.max(0, days.indexOf(selected)) / 7;
        Calendar today = today();
        // The day list must hold at least 42 entries, one per cell.
        for (int i = 0; i < 42; i++) {
            Calendar day = days.get(i);
            TextView cell = cells[i];
            cell.setText(String.valueOf(day.getDay()));
            // Colour precedence: the selected day first, then today, then days of the shown month,
            // then neighbouring-month days in grey.
            if (day.isSameDay(selected)) {
                cell.setTextColor(Color.WHITE);
                cell.setBackgroundColor(Color.parseColor("#FF8C1A"));
            } else {
                cell.setTextColor(day.isSameDay(today) ? Color.parseColor("#FF8C1A")
                        : day.isCurrentMonth() ? Color.parseColor("#333333") : Color.parseColor("#CCCCCC"));
                cell.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        for (int row = 0; row < 6; row++) {
            // Month mode shows all six rows; week mode shows only the row with the selection.
            grid.getChildAt(row).setVisibility(monthMode || row == selectedRow ? VISIBLE : GONE);
        }
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.selectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        this.monthChangeListener = listener;
    }

    public void setOnWeekChangeListener(OnWeekChangeListener listener) {
        this.weekChangeListener = listener;
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        this.viewChangeListener = listener;
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnWeekChangeListener {
        void onWeekChange(List<Calendar> weekCalendars);
    }

    public interface OnViewChangeListener {
        void onViewChange(boolean isMonthMode);
    }
}
