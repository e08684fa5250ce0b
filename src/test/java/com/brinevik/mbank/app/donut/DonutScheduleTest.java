/*
 * Drives the schedule fragment under Robolectric, using StandInBank.await and the bank, host,
 * click, settle, bind and texts members inherited from DonutTestBase. openTab hosts the fragment
 * and keeps its calendar, schedule list and list header, and every test reads these afterwards.
 * Months are chosen through the time picker dialog's year and month wheels, days by stepping the
 * calendar week by week with pickDay, and filters through choose, which opens a header popup and
 * clicks a named entry. Schedule rows are compared as bracketed text from the adapter, with
 * position 0 always the header.
 */
package com.brinevik.mbank.app.donut;

import static com.brinevik.mbank.app.host.StandInBank.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.adapter.ScheduleListAdapter;
import com.brinevik.mbank.app.android.fragment.fragment.favor.ScheduleFragment;
import com.brinevik.mbank.app.calendarview.CalendarView;
import com.brinevik.mbank.app.calendarview.custom.CustomWeekBar;
import com.brinevik.mbank.app.utils.timecalendar.TimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The schedule tab (ScheduleFragment): a month through the time picker, a day of the calendar and
 * its schedules, the department / group / employee filters.
 */
@RunWith(RobolectricTestRunner.class)
public class DonutScheduleTest extends DonutTestBase {

    private ScheduleFragment fragment;
    private CalendarView calendar;
    private RecyclerView list;
    private View header;

    @Before
    public void openTab() throws Exception {
        // Zhang Wei (role 01) sees the schedules of every department
        bank.login("13800000001");
        fragment = new ScheduleFragment();
        host(fragment);
        calendar = (CalendarView) fragment.findViewById(R.id.calendarView);
        list = (RecyclerView) fragment.findViewById(R.id.rv_schedule);
        // The header belongs to the adapter, not the fragment, so the filter selectors and
        // empty-state views are found through it.
        header = ((ScheduleListAdapter) list.getAdapter()).getHeaderView();
    }

    @Test
    public void monthThroughThePickerThenADayShowsItsSchedules() throws Exception {
        click(fragment.findViewById(R.id.ll_year_month));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        List<NumberPicker> wheels = new ArrayList<>();
        // This collect stops at each NumberPicker, so each wheel appears once. Wheels hidden by
        // the picker's type are never added to its row, so only visible ones are found.
        collect(picker.getWindow().getDecorView(), NumberPicker.class, wheels);
        // year and month only
        assertEquals(2, wheels.size());
        // Wheels come in row order, year first; the month wheel runs from 1 to 12, not Calendar's
        // 0-based months.
        wheels.get(0).setValue(2024);
        wheels.get(1).setValue(5);
        // The positive button goes through the dialog's callback, and settle runs before the month
        // label is read.
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        settle();
        assertFalse(picker.isShowing());
        assertEquals("2024年 5月", text(R.id.tv_year_month));

        pickDay(20);
        // the layout's week bar marks the picked day's weekday (2024-05-20 is a Monday)
        ViewGroup weekBar = (ViewGroup) calendar.getChildAt(0);
        // The week bar is the calendar's first child; child 1 is the second weekday column.
        assertTrue(weekBar instanceof CustomWeekBar);
        assertEquals("一", ((TextView) weekBar.getChildAt(1)).getText().toString());
        assertTrue(weekBar.getChildAt(1).isSelected());
        assertFalse(weekBar.getChildAt(0).isSelected());
        // a tap on the week bar unfolds the whole month, a second folds it back to the week
        click(weekBar);
        assertEquals("上一月", text(R.id.tv_last));
        // Day 1 is not in the picked day's week, so a cell for it is found only while the whole
        // month is open.
        assertNotNull(visibleCell(1));
        click(weekBar);
        assertEquals("上一周", text(R.id.tv_last));
        assertNull(visibleCell(1));
        // Loading is awaited by condition rather than read at once.
        await("schedules of 2024-05-20", () -> schedules().contains("部门周例会"));
        String shown = schedules();
        assertTrue(shown, shown.contains("拜访客户：城东贸易公司|Li Na|"));
        assertTrue(shown, shown.contains("部门周例会|Zhang Wei|"));
        assertFalse(shown, shown.contains("电话回访理财客户"));
        // One is subtracted for the header row at position 0.
        assertEquals(2, list.getAdapter().getItemCount() - 1);
        // not today: nothing to publish
        assertEquals(View.GONE, fragment.findViewById(R.id.iv_publish).getVisibility());

        // Picking the next day reloads the list with that day's single entry.
        pickDay(21);
        await("schedules of 2024-05-21", () -> schedules().contains("电话回访理财客户"));
        assertEquals(1, list.getAdapter().getItemCount() - 1);
    }

    @Test
    public void aPickerRestoredAfterARotationIsClosed() {
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        // Default builder: no callback and no bounds. executePendingTransactions makes sure the
        // fragment is added before the recreate.
        new TimePickerDialog.Builder().build().show(c.get().getSupportFragmentManager(), "month");
        c.get().getSupportFragmentManager().executePendingTransactions();
        // The restored fragment has no builder, so its onCreate dismisses it; idling runs that
        // removal before the lookup.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(c.get().getSupportFragmentManager().findFragmentByTag("month"));
    }

    @Test
    public void departmentGroupAndEmployeeNarrowTheDay() throws Exception {
        // The same picker flow as the first test, wrapped in jumpTo.
        jumpTo(2024, 5, 20);
        await("all of the day", () -> list.getAdapter().getItemCount() - 1 == 2);

        // group and employee need a department first
        click(header.findViewById(R.id.ll_select2));
        // The second selector needs a department first, so its only effect is a toast.
        assertEquals("请先选择部门", ShadowToast.getTextOfLatestToast());

        choose(R.id.ll_select1, "零售业务部");
        // A count of 1 is the header alone, which then shows the empty state checked below.
        await("no schedule of D002 that day", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, header.findViewById(R.id.iv_schedule_empty).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.tv_schedule_empty).getVisibility());
        assertEquals("暂无日程", ((TextView) header.findViewById(R.id.tv_schedule_empty)).getText().toString());
        assertNotNull(((ImageView) header.findViewById(R.id.iv_schedule_empty)).getDrawable());

        choose(R.id.ll_select1, "公司业务部");
        await("D001", () -> list.getAdapter().getItemCount() - 1 == 2);
        assertEquals(View.GONE, header.findViewById(R.id.tv_schedule_empty).getVisibility());

        choose(R.id.ll_select2, "公司二组");
        await("G002", () -> list.getAdapter().getItemCount() - 1 == 1);
        assertTrue(schedules().contains("拜访客户：城东贸易公司"));

        choose(R.id.ll_select2, "公司一组");
        await("G001", () -> schedules().contains("部门周例会") && list.getAdapter().getItemCount() - 1 == 1);

        choose(R.id.ll_select3, "Zhang Wei");
        await("Zhang Wei", () -> schedules().contains("部门周例会") && list.getAdapter().getItemCount() - 1 == 1);
        assertEquals("Zhang Wei", ((TextView) header.findViewById(R.id.tv_header_member)).getText().toString());

        // a new department clears the group and the employee
        choose(R.id.ll_select1, "公司业务部");
        // Choosing a department again, even the same one, clears group and employee, and the count
        // returns to the department's two.
        await("D001 again", () -> list.getAdapter().getItemCount() - 1 == 2);
        assertEquals("", ((TextView) header.findViewById(R.id.tv_header_group)).getText().toString());
        assertEquals("", ((TextView) header.findViewById(R.id.tv_header_member)).getText().toString());
    }

    /** Opens a header selector and picks the entry with that name (waiting for its list). */
    private void choose(final int selector, final String name) throws Exception {
        // A one-element array lets the lambda hand back the popup it used.
        final PopupWindow[] pop = new PopupWindow[1];
        await(name + " offered", () -> {
            // The popup from before the click is kept so a new one can be told apart from the last
            // stored popup.
            PopupWindow before = popup();
            click(header.findViewById(selector));
            PopupWindow p = popup();
            // Only a newly created, showing popup is searched; otherwise this attempt returns
            // false and await tries again.
            if (p != null && p != before && p.isShowing()) {
                ListView lv = (ListView) p.getContentView().findViewById(R.id.lvLoginPopUser);
                for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                    // Row text is compared with its | separators removed, so the name must match
                    // the whole row.
                    if (name.equals(texts(lv.getAdapter().getView(i, null, lv)).replace("|", ""))) {
                        pop[0] = p;
                        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                        // The lambda cannot throw checked exceptions, so a failure in settle is
                        // rethrown as an AssertionError.
                        try {
                            settle();
                        } catch (Exception e) {
                            throw new AssertionError(e);
                        }
                        return true;
                    }
                }
                // A popup without the name, for example before its list has loaded, is closed so
                // the next attempt opens a fresh one.
                p.dismiss();
            }
            return false;
        });
        // Clicking an entry must also close its popup.
        assertFalse(pop[0].isShowing());
    }

    /** The selector popup the fragment opened last. */
    private PopupWindow popup() {
        try {
            // The private field dropDownSelectPopup holds the popup the fragment created most
            // recently.
            Field f = ScheduleFragment.class.getDeclaredField("dropDownSelectPopup");
            f.setAccessible(true);
            return (PopupWindow) f.get(fragment);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Moves week by week to the week of the day, then taps the day's cell. */
    private void pickDay(int day) throws Exception {
        // At most ten steps of one week each; a selected day below the target goes to tv_next,
        // otherwise tv_last. Example: selected 13 and target 20 take one step forward.
        for (int guard = 0; guard < 10; guard++) {
            int d = selectedDay();
            View cell = visibleCell(day);
            // The target is clicked as soon as its cell is in the shown week.
            if (cell != null) {
                click(cell);
                settle();
                return;
            }
            click(fragment.findViewById(d < day ? R.id.tv_next : R.id.tv_last));
            settle();
        }
        throw new AssertionError("day " + day + " not reached");
    }

    /** The time picker's jump, then the day. */
    private void jumpTo(int year, int month, int day) throws Exception {
        click(fragment.findViewById(R.id.ll_year_month));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), NumberPicker.class, wheels);
        wheels.get(0).setValue(year);
        wheels.get(1).setValue(month);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        settle();
        pickDay(day);
    }

    /** The day the calendar shows as selected (white on the orange mark). */
    private int selectedDay() {
        List<TextView> cells = new ArrayList<>();
        collect(calendar, TextView.class, cells);
        for (TextView c : cells) {
            // The selected day is the shown, clickable cell drawn in white, and its text is the
            // day number.
            if (c.isShown() && c.hasOnClickListeners() && c.getCurrentTextColor() == Color.WHITE) {
                return Integer.parseInt(c.getText().toString());
            }
        }
        throw new AssertionError("no day selected");
    }

    /** The shown (not greyed-out) day cell with that number in a visible week row. */
    private View visibleCell(int day) {
        List<TextView> cells = new ArrayList<>();
        collect(calendar, TextView.class, cells);
        for (TextView c : cells) {
            // A null result tells pickDay the day is not in the shown week.
            if (c.isShown() && c.hasOnClickListeners() && String.valueOf(day).equals(c.getText().toString())) {
                return c;
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) fragment.findViewById(id)).getText().toString();
    }

    /** Texts of the schedule rows (the list's header left out). */
    private String schedules() {
        StringBuilder sb = new StringBuilder();
        // Starts at 1 to skip the header; each row is bound through the adapter and wrapped in
        // brackets so rows stay apart in one string.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            sb.append('[').append(texts(bind(list, i).itemView)).append(']');
        }
        return sb.toString();
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        // Unlike a plain tree walk, this does not descend into a NumberPicker, whose own child
        // views would otherwise be collected.
        if (v instanceof ViewGroup && !(v instanceof NumberPicker)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), type, out);
            }
        }
    }
}
