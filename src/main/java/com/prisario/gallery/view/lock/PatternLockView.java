/*
 * Draws a square grid of dots and turns one touch gesture into an ordered list of selected cells,
 * which it reports as their indices joined by commas. calculateLayout has to run before any
 * drawing or touch handling, because it creates the cells and paints that onDraw and detectCell
 * read; onSizeChanged calls it the first time the view gets a non-zero size. onTouchEvent passes
 * each position to detectCell and appends newly hit cells to selectedCells. When the finger lifts,
 * it calls onPatternComplete or onPatternCellCountError. After that, touches are refused until
 * resetPattern clears the selection. markError recolours the current selection in place.
 */
package com.prisario.gallery.view.lock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import app.ids.ResourceIds;

public class PatternLockView extends View {
    private PatternListener listener;
    /**
     * Cells per side, read from the attribute at index 9 with a default of 3.
     */
    private final int gridSize;
    /**
     * Rows of columns, filled by calculateLayout; the entries are null until that runs.
     */
    private final Cell[][] cells;

    private Paint normalPaint;
    private Paint highlightPaint;
    private Paint errorPaint;
    private Paint pathFillPaint;
    private Paint pathStrokePaint;

    /**
     * These three sizes are derived together in calculateLayout, and initPaints reads strokeWidth,
     * so it must run after them.
     */
    private float innerRadius;
    private float dotRadius;
    private float strokeWidth;

    /**
     * When true, drawPattern adds a line from the last selected cell to touchX/touchY; every touch
     * event first sets it back to false.
     */
    private boolean showTail;
    private boolean initialized;
    /**
     * True only while a gesture that began on a cell is still in progress; cells are added only in
     * that state.
     */
    private boolean touchDown;

    /**
     * Row and column of the last cell detectCell hit, or -1 after clearSelection; used to fill in
     * a skipped middle cell.
     */
    private int currentRow, currentColumn;
    private final int minCellCount, maxCellCount;
    private float touchX, touchY;
    /**
     * inputEnabled is the outside switch; inputOpen closes once a result has been reported and
     * reopens in clearSelection.
     */
    private boolean inputEnabled = true, inputOpen = true;
    private TimerTask resetTask;

    private final int normalColor;
    private final int highlightColor;
    private final int cellColor;
    private final int errorColor;
    private final int errorPathColor;
    private final int errorCellColor;
    private int pathColor;
    private int pathFillColor;
    private int pathStrokeColor;

    private final boolean drawArrows;
    /**
     * Selection order is the pattern itself; a cell appears at most once, so the size never
     * exceeds maxCellCount.
     */
    private final List<Cell> selectedCells = new ArrayList<>();

    public PatternLockView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PatternLockView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        // Attributes are read by position in ResourceIds.sortIds. The fill and stroke path colours
        // fall back to pathColor, and the two error path colours fall back to cellColor.
        TypedArray typedArray = context.obtainStyledAttributes(attr, ResourceIds.sortIds);
        gridSize = typedArray.getInt(9, 3);
        normalColor = typedArray.getColor(1, 0xff999999);
        highlightColor = typedArray.getColor(10, 0xff007aff);
        pathColor = typedArray.getColor(11, 0xff007aff);
        pathFillColor = typedArray.getColor(0, pathColor);
        pathStrokeColor = typedArray.getColor(7, pathColor);
        cellColor = typedArray.getColor(3, 0xffed3b3b);
        errorColor = typedArray.getColor(5, 0xffed3b3b);
        errorPathColor = typedArray.getColor(2, cellColor);
        errorCellColor = typedArray.getColor(4, cellColor);
        drawArrows = typedArray.getBoolean(6, false);
        minCellCount = typedArray.getInt(8, 4);
        typedArray.recycle();

        cells = new Cell[gridSize][gridSize];
        maxCellCount = gridSize * gridSize;
    }

    /**
     * Draws a triangle pointing from cell1 towards cell2. Since tan(pi/4) is 1, the half-width
     * equals radius. Example: cells 210 apart with dotRadius 42 and radius 10 give a tip 168 from
     * cell1, on the edge of cell2's ring, and a base at 158 that is 20 wide.
     */
    private void drawArrowHead(Canvas canvas, Paint paint, Cell cell1, Cell cell2, float radius) {
        double hypotenuse = PatternGeometry.distance(cell1.x, cell1.y, cell2.x, cell2.y);
        float arrowCos = (float) ((cell2.x - cell1.x) / hypotenuse);
        float arrowSin = (float) ((cell2.y - cell1.y) / hypotenuse);
        float arrowTan = (float) Math.tan(Math.PI / 4d);
        float h = (float) (hypotenuse - radius - dotRadius);
        float opposite = arrowTan * radius;
        float offsetX = opposite * arrowCos;
        float offsetY = opposite * arrowSin;
        float shiftX = h * arrowCos;
        float shiftY = h * arrowSin;
        float startX = cell1.x;
        float startY = cell1.y;
        Path path = new Path();
        path.moveTo(startX + (h + radius) * arrowCos, startY + (h + radius) * arrowSin);
        path.lineTo(startX + shiftX - offsetY, startY + shiftY + offsetX);
        path.lineTo(startX + shiftX + offsetY, startY + shiftY - offsetX);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Shortens the line by innerRadius at each end so it starts and stops at the edge of the
     * filled dots, using the unit direction cos/sin.
     */
    private void drawConnector(Cell start, Cell end, Canvas canvas, Paint paint) {
        double hypotenuse = PatternGeometry.distance(start.x, start.y, end.x, end.y);
        float pathCos = (float) ((end.x - start.x) / hypotenuse);
        float pathSin = (float) ((end.y - start.y) / hypotenuse);
        float gapX = pathCos * innerRadius;
        float gapY = pathSin * innerRadius;
        float startX = start.x + gapX;
        float startY = start.y + gapY;
        float endX = end.x - gapX;
        float endY = end.y - gapY;
        canvas.drawLine(startX, startY, endX, endY, paint);
    }

    private void drawPattern(Canvas canvas) {
        boolean isError = false;
        for (Cell[] cellRow : cells) {
            for (Cell cell : cellRow) {
                int outerColor, innerCellColor;
                Paint innerPaint;
                // The three Paint objects are shared across cells and re-styled on every draw, so
                // colour and style must be set right before each drawCircle.
                switch (cell.state) {
                    case Cell.STATE_SELECTED:
                        outerColor = pathColor;
                        innerCellColor = highlightColor;
                        innerPaint = highlightPaint;
                        break;
                    case Cell.STATE_ERROR:
                        outerColor = errorColor;
                        innerCellColor = cellColor;
                        innerPaint = errorPaint;
                        // A single cell in the error state switches the whole path to the error
                        // colours below.
                        isError = true;
                        break;
                    default:
                        outerColor = normalColor;
                        innerCellColor = Color.TRANSPARENT;
                        innerPaint = normalPaint;
                        break;
                }
                innerPaint.setColor(outerColor);
                innerPaint.setStyle(Paint.Style.STROKE);
                innerPaint.setStrokeWidth(strokeWidth * 0.7f);
                // Each cell is drawn as a ring at dotRadius in its state colour, then a filled
                // disc at innerRadius; unselected cells get a transparent disc.
                canvas.drawCircle(cell.x, cell.y, dotRadius, innerPaint);
                innerPaint.setColor(innerCellColor);
                innerPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cell.x, cell.y, innerRadius, innerPaint);
            }
        }
        if (isError) {
            pathFillPaint.setColor(errorPathColor);
            pathStrokePaint.setColor(errorCellColor);
        } else {
            pathFillPaint.setColor(pathFillColor);
            pathStrokePaint.setColor(pathStrokeColor);
        }
        // Connectors are drawn after all circles so they sit on top of the dots.
        if (selectedCells.size() > 0) {
            Cell prev = selectedCells.get(0);
            for (int i = 1; i < selectedCells.size(); i++) {
                Cell current = selectedCells.get(i);
                drawConnector(prev, current, canvas, pathStrokePaint);
                if (drawArrows) drawArrowHead(canvas, pathFillPaint, prev, current, innerRadius);
                prev = current;
            }
            if (showTail) {
                // A throwaway cell at the finger position, with index -1, lets drawConnector draw
                // the tail.
                Cell temp = new Cell(touchX, touchY, -1);
                drawConnector(prev, temp, canvas, pathStrokePaint);
            }
        }
    }

    private String getPatternString() {
        StringBuilder builder = new StringBuilder();
        for (Cell cell : selectedCells) {
            builder.append(",").append(cell.index);
        }
        // Removes the leading comma, so cells 0, 4 and 8 give "0,4,8". onTouchEvent returns before
        // calling this when the list is empty; on an empty builder, deleteCharAt would throw.
        builder.deleteCharAt(0);
        return builder.toString();
    }

    private void initPaints() {
        pathFillPaint = new Paint();
        pathFillPaint.setColor(pathFillColor);
        pathFillPaint.setStyle(Paint.Style.FILL);
        pathFillPaint.setAntiAlias(true);

        pathStrokePaint = new Paint();
        pathStrokePaint.setColor(pathStrokeColor);
        pathStrokePaint.setStyle(Paint.Style.STROKE);
        pathStrokePaint.setAntiAlias(true);
        pathStrokePaint.setStrokeWidth(strokeWidth);

        highlightPaint = new Paint();
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStrokeWidth(strokeWidth);

        errorPaint = new Paint();
        errorPaint.setStyle(Paint.Style.FILL);
        errorPaint.setAntiAlias(true);
        errorPaint.setStrokeWidth(strokeWidth);

        normalPaint = new Paint();
        normalPaint.setStyle(Paint.Style.FILL);
        normalPaint.setAntiAlias(true);
        normalPaint.setStrokeWidth(strokeWidth);
    }

    /**
     * Hit-tests against the outer dotRadius and records the hit in currentRow/currentColumn. A
     * jump of two rows with an even column difference, or two columns with an even row difference,
     * returns the midpoint instead. For example, from (0,0) a hit on (2,2) returns (1,1) and moves
     * the current position there, so the far cell is picked up on a later move event.
     */
    private Cell detectCell(float touchX, float touchY) {
        for (int row = 0; row < cells.length; row++) {
            for (int col = 0; col < cells[row].length; col++) {
                if (PatternGeometry.isInCircle(cells[row][col].x, cells[row][col].y, dotRadius, touchX, touchY)) {
                    // A cell two steps away selects the cell in between
                    if (currentRow >= 0 && currentColumn >= 0) {
                        if ((Math.abs(currentRow - row) == 2 && Math.abs(currentColumn - col) % 2 == 0) ||
                                (Math.abs(currentColumn - col) == 2 && Math.abs(currentRow - row) % 2 == 0))
                            return cells[(currentRow = (currentRow + row) / 2)][(currentColumn = (currentColumn + col) / 2)];
                    }
                    return cells[(currentRow = row)][(currentColumn = col)];
                }
            }
        }
        return null;
    }

    /**
     * Checks by identity; calculateLayout replaces every Cell, so earlier references no longer
     * match.
     */
    private boolean isCellUnselected(Cell cell) {
        return !selectedCells.contains(cell);
    }

    private void clearSelection() {
        for (Cell cell : selectedCells) {
            cell.state = Cell.STATE_UNSELECTED;
        }
        selectedCells.clear();
        inputOpen = true;
        // -1 stops detectCell from interpolating a middle cell from the previous gesture.
        currentRow = -1;
        currentColumn = -1;
    }

    public void resetPattern() {
        clearSelection();
        // Uses postInvalidate rather than invalidate, so this can be called off the UI thread.
        postInvalidate();
    }

    /**
     * The grid fills the centred square of the shorter side, split into gridSize*7-1 units, with
     * centres 7 units apart starting at unit 3. For 600px and 3x3: unit 30, centres 90, 300, 510,
     * dotRadius 42, innerRadius 10, strokeWidth 8.4.
     */
    public void calculateLayout() {
        float normalizedDimension, shiftX, shiftY;

        if (getWidth() > getHeight()) {
            normalizedDimension = getHeight();
            shiftX = (getWidth() - getHeight()) / 2f;
            shiftY = 0f;
        } else {
            normalizedDimension = getWidth();
            shiftX = 0f;
            shiftY = (getHeight() - getWidth()) / 2f;
        }

        float cellSize = normalizedDimension / (gridSize * 7 - 1);
        int cellIndex = 0;
        for (int row = 0; row < cells.length; row++) {
            float centerY = (row * 7 + 3) * cellSize + shiftY;
            for (int col = 0; col < cells[row].length; col++) {
                // Indices run row-major from 0 to gridSize²-1; these are the numbers in the
                // pattern string.
                cells[row][col] = new Cell((col * 7 + 3) * cellSize + shiftX, centerY, cellIndex++);
            }
        }

        dotRadius = cellSize / 2 * 2.8f;
        innerRadius = cellSize / 3;
        strokeWidth = dotRadius / 5;
        // Once set, onSizeChanged never recomputes, so later size changes keep the first layout.
        initialized = true;
        initPaints();
    }

    public void setInputEnabled(boolean enabled) {
        // When false, onTouchEvent returns false and does not consume events.
        inputEnabled = enabled;
    }

    /**
     * Only recolours the selection; it is not cleared, and input stays closed until resetPattern
     * runs.
     */
    public void markError() {
        for (Cell cell : selectedCells) {
            cell.state = Cell.STATE_ERROR;
        }
        postInvalidate();
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawPattern(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        // Waits for a non-zero size because the layout is derived from width and height.
        if (w != 0 && h != 0 && !initialized) {
            calculateLayout();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputOpen || !inputEnabled) {
            // Returning false lets events fall through while a reported pattern awaits reset or
            // input is disabled.
            return false;
        }
        showTail = false;
        float x = event.getX();
        float y = event.getY();
        Cell cell = null;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture once it starts.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (resetTask != null) {
                    resetTask.cancel();
                    resetTask = null;
                }
                // Each down starts from an empty selection; onPatternStart fires even when the
                // down misses every cell.
                clearSelection();
                cell = detectCell(x, y);
                // A down that misses leaves touchDown false, so later moves in that gesture are
                // ignored.
                if (cell != null) {
                    touchDown = true;
                }
                if (listener != null) {
                    listener.onPatternStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchDown) {
                    cell = detectCell(x, y);
                    if (cell == null) {
                        showTail = true;
                        touchX = x;
                        touchY = y;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The cell found here is never added, because touchDown is cleared before the add
                // check below.
                cell = detectCell(x, y);
                touchDown = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is dropped, not reported as an attempt.
                touchDown = false;
                // Clearing first makes the empty check below return without reporting anything.
                resetPattern();
                break;
            default:
                cell = null;
                break;
        }

        if (touchDown && cell != null) {
            if (isCellUnselected(cell)) {
                cell.state = Cell.STATE_SELECTED;
                selectedCells.add(cell);
            } else {
                showTail = true;
                touchX = x;
                touchY = y;
            }
        }

        // Runs for every event that leaves touchDown false, including a missed down and an up;
        // without a listener nothing is reported and input stays open.
        if (!touchDown && listener != null) {
            // A down that misses every cell, or a cancelled gesture, ends here with nothing selected.
            if (selectedCells.isEmpty()) {
                return true;
            }
            // Closing input here makes later touches return false until resetPattern reopens it.
            inputOpen = false;
            // With the default minimum of 4 on a 3x3 grid, three cells report
            // onPatternCellCountError(3), while cells 0, 1, 2 and 5 report "0,1,2,5".
            if (selectedCells.size() >= minCellCount && selectedCells.size() <= maxCellCount) {
                listener.onPatternComplete(getPatternString());
            } else {
                listener.onPatternCellCountError(selectedCells.size());
            }
        }

        postInvalidate();
        return true;
    }
}
