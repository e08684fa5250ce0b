/*
 * Turns touches on a square 3x3 grid into an ordered list of shared Cell objects and reports
 * progress to an OnPatternListener. A down event resets the pad and announces a clear; the first
 * dot hit starts the pattern, each dot entered while dragging is appended once, and lifting the
 * finger delivers the finished list, while a cancel clears it. The owner judges the result and may
 * switch the display to Wrong, which colours lines and dots red until the next down.
 */
package com.brinevik.mbank.app.android.activity.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture pad: the user drags across the dots; the dots passed make the pattern. A pattern is
 * written as the 1-based numbers of its dots (row by row), e.g. "1235789".
 */
public class LockPatternView extends View {

    /** How the drawn pattern is shown. */
    public enum DisplayMode {
        /** normal / accepted */
        Correct,
        /** being drawn */
        Animate,
        /** refused: drawn in red until cleared or a new pattern starts */
        Wrong
    }

    /** One dot of the pad. */
    public static final class Cell {
        /**
         * One shared instance per dot, built once, so cells can be compared by identity; of()
         * throws for a row or column outside 0..2.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        /** The dot's number 1..9, the unit of the pattern string. */
        @Override
        public String toString() {
            // E.g. row 1, column 2 gives 1*3+2+1 = 6.
            return String.valueOf(row * 3 + column + 1);
        }
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Dots in the order they were passed; drawn keeps any dot from being added twice, so the list
     * never exceeds nine.
     */
    private final List<Cell> pattern = new ArrayList<>(9);
    private final boolean[][] drawn = new boolean[3][3];
    private OnPatternListener onPatternListener;
    private DisplayMode displayMode = DisplayMode.Correct;
    /**
     * True from the first dot hit until the finger lifts or the pad is cleared; only then is the
     * trailing line to the finger drawn.
     */
    private boolean inProgress;
    /**
     * -1 means no finger is down, and onDraw then skips the trailing line.
     */
    private float touchX = -1;
    private float touchY = -1;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** Writes a pattern as its dot numbers. */
    public static String patternToString(List<Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Cell cell : pattern) {
            sb.append(cell.toString());
        }
        return sb.toString();
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /** Removes the drawn pattern. A "Wrong" display stays until the next pattern starts. */
    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : drawn) {
            java.util.Arrays.fill(row, false);
        }
        inProgress = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // square pad
        int side = Math.min(w, h);
        // With an unspecified height, getDefaultSize returns only the suggested minimum, so the
        // width alone sets the side.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            side = w;
        }
        setMeasuredDimension(side, side);
    }

    private float cellWidth() {
        // Padding is removed before splitting into three, so the dots stay inside the padded area.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    /** The dot whose hit circle (a third of a cell around the centre) holds the point, or null. */
    private Cell hitCell(float x, float y) {
        // E.g. a 300px pad without padding has 100px cells, centres at 50, 150 and 250, and a hit
        // radius of about 33px, leaving gaps between dots where no cell is hit.
        float radius = Math.min(cellWidth(), cellHeight()) / 3f;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                float dx = x - centerX(c);
                float dy = y - centerY(r);
                if (dx * dx + dy * dy <= radius * radius) {
                    return Cell.of(r, c);
                }
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        if (drawn[cell.row][cell.column]) {
            return;
        }
        // a dot lying straight between the last one and this one is passed too
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dr = cell.row - last.row;
            int dc = cell.column - last.column;
            // A middle dot exists only when both steps are even and neither is 1; e.g. dot 1 (0,0)
            // to dot 3 (0,2) gives dr 0, dc 2 and adds dot 2 first, while dot 1 to dot 6 (dr 1)
            // adds nothing.
            if (Math.abs(dr) != 1 && Math.abs(dc) != 1 && (dr % 2 == 0) && (dc % 2 == 0)) {
                Cell middle = Cell.of(last.row + dr / 2, last.column + dc / 2);
                // An already used middle dot is jumped over rather than repeated.
                if (!drawn[middle.row][middle.column]) {
                    drawn[middle.row][middle.column] = true;
                    pattern.add(middle);
                }
            }
        }
        drawn[cell.row][cell.column] = true;
        pattern.add(cell);
        if (onPatternListener != null) {
            // The listener gets a copy, so it can keep the list while the pad changes.
            onPatternListener.onPatternCellAdded(new ArrayList<>(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled pad ignores touches and leaves them unconsumed for the parent.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                // Resets a Wrong display left from the previous attempt and tells the listener
                // before a new pattern begins.
                displayMode = DisplayMode.Correct;
                if (onPatternListener != null) {
                    onPatternListener.onPatternCleared();
                }
                Cell first = hitCell(x, y);
                if (first != null) {
                    inProgress = true;
                    displayMode = DisplayMode.Animate;
                    if (onPatternListener != null) {
                        onPatternListener.onPatternStart();
                    }
                    addCell(first);
                }
                touchX = x;
                touchY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Batched intermediate points are replayed first, so a fast drag still hits every
                // dot it crosses.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                moveTo(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // The final point may still add a dot before the pattern is reported.
                moveTo(x, y);
                touchX = -1;
                touchY = -1;
                // A touch that never hit a dot reports nothing when the finger lifts.
                if (!pattern.isEmpty()) {
                    inProgress = false;
                    // Only Animate is turned back; a Wrong display set during the drag is kept.
                    if (displayMode == DisplayMode.Animate) {
                        displayMode = DisplayMode.Correct;
                    }
                    if (onPatternListener != null) {
                        // The listener may set Wrong here; onDraw then shows the pattern in red.
                        onPatternListener.onPatternDetected(new ArrayList<>(pattern));
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the pattern without calling onPatternDetected.
                clearPattern();
                if (onPatternListener != null) {
                    onPatternListener.onPatternCleared();
                }
                return true;
            default:
                return false;
        }
    }

    private void moveTo(float x, float y) {
        Cell cell = hitCell(x, y);
        if (cell != null) {
            // A drag that began outside the dots starts the pattern when it first enters one.
            if (!inProgress) {
                inProgress = true;
                displayMode = DisplayMode.Animate;
                if (onPatternListener != null) {
                    onPatternListener.onPatternStart();
                }
            }
            addCell(cell);
        }
        touchX = x;
        touchY = y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int active = displayMode == DisplayMode.Wrong ? Color.parseColor("#E53935") : Color.parseColor("#1E6FD9");
        // Dot radius is a sixth of the smaller cell side, e.g. about 16.7px for 100px cells, and
        // lines are a third of that wide.
        float radius = Math.min(cellWidth(), cellHeight()) / 6f;
        linePaint.setStrokeWidth(radius / 3f);
        linePaint.setColor(active);
        // Lines are drawn before the dots, so the dots cover the line ends.
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), linePaint);
        }
        if (inProgress && !pattern.isEmpty() && touchX >= 0) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, linePaint);
        }
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                // Passed dots use the full radius in the active colour; the rest use half the
                // radius in grey.
                dotPaint.setColor(drawn[r][c] ? active : Color.parseColor("#B0B7C3"));
                canvas.drawCircle(centerX(c), centerY(r), drawn[r][c] ? radius : radius / 2f, dotPaint);
            }
        }
    }
}
