/*
 * Draws a plain 3x3 grid of dots sized from the padded view area and builds a pattern from
 * touches. A down starts a new pattern, each touch point within 35% of a cell's size from that
 * cell's centre adds the cell once, and up reports the cells to the listener. Path colour follows
 * the display mode.
 */
package locker.android.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the pattern library's view: a plain 3x3 pattern grid.
 */
public class LockPatternView extends View {
    private static final int NORMAL_COLOR = Color.WHITE;
    private static final int WRONG_COLOR = Color.RED;

    private final List<Cell> pattern = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean displayPattern = true;
    private boolean tactileFeedback;
    private boolean soundFeedback;
    private boolean drawing;
    private float touchX;
    private float touchY;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    public void setSoundFeedbackEnabled(boolean enabled) {
        soundFeedback = enabled;
    }

    /** False hides the drawn path and the selected cells. */
    public void setEnabledDisplayPattern(boolean enabled) {
        displayPattern = enabled;
        invalidate();
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        drawing = false;
        displayMode = DisplayMode.Correct;
        invalidate();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    public void disableInput() {
        inputEnabled = false;
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public List<Cell> getPattern() {
        return new ArrayList<>(pattern);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                displayMode = DisplayMode.Correct;
                drawing = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                hitCell(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    hitCell(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                hitCell(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<>(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    private void hitCell(float x, float y) {
        float cellW = cellWidth();
        float cellH = cellHeight();
        int column = (int) ((x - getPaddingLeft()) / cellW);
        int row = (int) ((y - getPaddingTop()) / cellH);
        if (x < getPaddingLeft() || y < getPaddingTop() || row > 2 || column > 2) {
            return;
        }
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        float radius = Math.min(cellW, cellH) * 0.35f;
        Cell cell = Cell.of(row, column);
        // Unlike the platform's lock pattern view, a cell passed over between two hit cells is not
        // added, so going straight from one corner to the next along the top row gives two cells,
        // not three.
        if (dx * dx + dy * dy > radius * radius || pattern.contains(cell)) {
            return;
        }
        pattern.add(cell);
        if (tactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (soundFeedback) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        if (listener != null) {
            listener.onPatternCellAdded(new ArrayList<>(pattern));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(cellWidth(), cellHeight());
        int color = displayMode == DisplayMode.Wrong ? WRONG_COLOR : NORMAL_COLOR;
        boolean showSelection = displayPattern && !pattern.isEmpty();
        if (showSelection) {
            pathPaint.setColor(color);
            pathPaint.setAlpha(160);
            pathPaint.setStrokeWidth(size * 0.08f);
            Cell prev = null;
            for (Cell cell : pattern) {
                if (prev != null) {
                    canvas.drawLine(centerX(prev.column), centerY(prev.row),
                            centerX(cell.column), centerY(cell.row), pathPaint);
                }
                prev = cell;
            }
            if (drawing && prev != null) {
                canvas.drawLine(centerX(prev.column), centerY(prev.row), touchX, touchY, pathPaint);
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean selected = showSelection && pattern.contains(Cell.of(row, column));
                dotPaint.setColor(selected ? color : NORMAL_COLOR);
                canvas.drawCircle(centerX(column), centerY(row), size * (selected ? 0.15f : 0.06f), dotPaint);
            }
        }
    }

    private float cellWidth() {
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return Math.max(1, getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    /** Display mode of the drawn pattern. */
    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /** One cell of the 3x3 grid; instances are shared. */
    public static final class Cell {
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        final int row;
        final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }
}
