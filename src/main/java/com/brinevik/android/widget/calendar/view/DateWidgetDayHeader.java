/*
 * A fixed-size view that paints one weekday column title. It fills its bounds with the week
 * background color and draws the weekday name centered on top. The owner must call setData with a
 * Calendar weekday value before the view is drawn. The name is looked up through DayStyle.
 */
package com.brinevik.android.widget.calendar.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;

import com.brinevik.android.widget.calendar.CalendarConstant;
import com.brinevik.android.widget.calendar.utils.DayStyle;

/**
 * 日历的星期标题
 */
@SuppressLint("ViewConstructor")
public class DateWidgetDayHeader extends View {

    private Paint paint = new Paint();
    private RectF rect = new RectF();
    private DateWidgetDayHeader view;

    /**
     * The initial -1 is not a valid array index, so setData must run before the first draw.
     */
    private int iWeekDay = -1;

    private Activity activity;

    public DateWidgetDayHeader(Activity activity, int width, int height) {
        super(activity);
        this.activity = activity;
        view = this;
        // Width and height are fixed here in pixels, so the view does not measure itself.
        setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // The rectangle is rebuilt on every draw, so size changes after layout are picked up.
        rect.set(0, 0, getWidth(), getHeight());
        rect.inset(0, 0);

        drawDayHeader(canvas);
    }

    /**
     * 绘制星期名称
     * 
     * @param canvas
     *            当前 canvas
     */
    private void drawDayHeader(final Canvas canvas) {
        // onDraw runs on the UI thread, and Activity.runOnUiThread runs the task at once when
        // called from that thread. The drawing therefore happens while this canvas is still valid.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // draw background
                paint.setColor(CalendarConstant.Calendar_WeekBgColor);
                canvas.drawRect(rect, paint);

                paint.setTypeface(null);
                paint.setTextSize(24f);
                paint.setAntiAlias(true);
                paint.setFakeBoldText(true);

                // 星期的颜色
                paint.setColor(CalendarConstant.Calendar_WeekFontColor);

                String stringWeekDayName = DayStyle.getWeekDayName(iWeekDay);
                // x centers the text: left + width/2 - textWidth/2. For example, width 100 and
                // text width 48 give 0 + 50 - 24 = 26. y puts the text's height band in the middle
                // of the view and then lifts it by the font's bottom metric. For example, height
                // 60 and text height 28 give 60 - 16 - bottom.
                canvas.drawText(
                        stringWeekDayName,
                        (int) rect.left
                                + ((int) rect.width() >> 1)
                                - ((int) paint.measureText(stringWeekDayName) >> 1),
                        (int) (view.getHeight() - ((view.getHeight() - getTextHeight()) / 2) - paint
                                .getFontMetrics().bottom), paint);
            }

        });
    }

    private int getTextHeight() {
        // The ascent is negative, so negating it and adding the descent gives the full text
        // height.
        return (int) (-paint.ascent() + paint.descent());
    }

    public void setData(int iWeekDay) {
        this.iWeekDay = iWeekDay;
    }
}
