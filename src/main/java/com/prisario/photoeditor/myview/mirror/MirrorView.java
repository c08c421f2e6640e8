/*
 * Shows one photo as 2, 3 or 4 mirrored copies placed around the view centre, all turned by one
 * rotation, with an optional overlay drawn on top. setSourceBitmap stores the photo. setLayoutInfo
 * then runs updateLayout, which splits the view into pieces, scales the photo to cover one piece,
 * centres a crop window (sourceRect) on it and places destination rects around the origin. onDraw
 * draws every piece from that one crop and flips each by its mode. A drag moves the crop, so all
 * pieces pan together. setLayoutInfo needs a non-null photo and the size recorded by
 * onSizeChanged.
 */
package com.prisario.photoeditor.myview.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.photoeditor.myview.mirror.model.LayoutInfo;
import com.prisario.photoeditor.myview.mirror.util.BitmapScaler;

public class MirrorView extends View {
    /**
     * Only updateLayout reads it, so changing it has no visible effect until setLayoutInfo runs
     * again.
     */
    private Bitmap originalBitmap;
    /**
     * originalBitmap scaled to cover one piece; every piece crops from it through sourceRect.
     */
    private Bitmap sourceBitmap;
    /**
     * Scaled to cover the view in setLayoutInfo and drawn after the rotation is undone, so it
     * never turns with the pieces.
     */
    private Bitmap overlayBitmap;

    private int viewWidth;
    private int viewHeight;
    /**
     * Position of the previous touch event; each move pans by the distance from it, not from the
     * first press.
     */
    private PointF lastTouch = new PointF();
    private int bitmapWidth;
    private int bitmapHeight;

    /**
     * Crop window shared by all pieces, about pieceWidth by pieceHeight since the scaled bitmap
     * matches the piece in one dimension.
     */
    private Rect sourceRect = new Rect();

    /**
     * Destination rects whose origin is the view centre; rect3 is used only with three or four
     * pieces, rect4 only with four.
     */
    private Rect rect1 = new Rect();
    private Rect rect2 = new Rect();
    private Rect rect3 = new Rect();
    private Rect rect4 = new Rect();

    private Paint paint;

    /**
     * Piece count from LayoutInfo; onDraw draws only for 2, 3 or 4, and updateLayout divides by
     * it, so it must not be zero.
     */
    private int pieceCount;
    private int orientation;   // 0 为水平排列，其他为垂直排列
    /**
     * Degrees applied about the view centre to every piece, but not to the overlay.
     */
    private float rotation;
    /**
     * Per-piece flip modes for drawPiece: 1 mirrors left-right, 2 top-bottom, 3 both, and any
     * other value draws unchanged.
     */
    private int firstMode;
    private int secondMode;
    private int thirdMode;
    private int fourthMode;

    private int pieceWidth;   // 每个碎片的宽度
    private int pieceHeight;  // 每个碎片的高度

    public MirrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setFilterBitmap(true);
    }

    /**
     * Pushes the window back inside the bitmap after a drag and keeps its size, e.g. with
     * bitmapWidth 600 and pieceWidth 400, a window at 250..650 becomes 200..600.
     */
    private void clampSourceRect() {
        if (sourceRect.left < 0) {
            sourceRect.left = 0;
            sourceRect.right = pieceWidth;
        }
        if (sourceRect.right > bitmapWidth) {
            sourceRect.right = bitmapWidth;
            sourceRect.left = bitmapWidth - pieceWidth;
        }
        if (sourceRect.top < 0) {
            sourceRect.top = 0;
            sourceRect.bottom = pieceHeight;
        }
        if (sourceRect.bottom > bitmapHeight) {
            sourceRect.bottom = bitmapHeight;
            sourceRect.top = bitmapHeight - pieceHeight;
        }
    }

    /**
     * onDraw centres on getWidth/getHeight, so scaleW and scaleH should map the view size onto w
     * and h, e.g. a 540 px view with scale 2 fills a 1080 px snapshot.
     */
    public Bitmap createSnapshot(float scaleW, float scaleH, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scaleW, scaleH);
        draw(canvas);
        return bitmap;
    }

    /**
     * Only stores the photo; nothing is rescaled or redrawn until setLayoutInfo is called.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
    }

    /**
     * Copies every layout field before updateLayout, which reads them all; overlay scaling uses
     * viewWidth/viewHeight, so the view should already be sized.
     */
    public void setLayoutInfo(Bitmap overlay, LayoutInfo info) {
        this.overlayBitmap = (overlay == null) ? null : BitmapScaler.scaleBitmap(overlay, viewWidth, viewHeight);

        this.pieceCount = info.getNumber();
        this.orientation = info.getOrientation();
        this.rotation = info.getRotate();

        this.firstMode = info.getOne();
        this.secondMode = info.getTwo();
        this.thirdMode = info.getThree();
        this.fourthMode = info.getFour();

        updateLayout();
    }

    private void updateLayout() {
        // 先计算碎片尺寸
        if (orientation == 0) {
            // Horizontal pieces sit side by side at full height, e.g. a 900 px view with 3 pieces
            // gives 300 by 900; integer division drops any remainder.
            pieceWidth = viewWidth / pieceCount;
            pieceHeight = viewHeight;
        } else {
            // Four vertical pieces form a 2 by 2 grid and other counts a single column: 900 px
            // with 4 pieces gives 450 by 450, and with 2 pieces gives 900 by 450.
            int col = (pieceCount == 4) ? 2 : 1;
            int row = (pieceCount == 4) ? 2 : pieceCount;
            pieceWidth = viewWidth / col;
            pieceHeight = viewHeight / row;
        }

        // 缩放bitmap，让它能覆盖碎片
        // Scaled from the bitmap given to setSourceBitmap, so switching layouts loses no detail.
        sourceBitmap = BitmapScaler.scaleBitmap(originalBitmap, pieceWidth, pieceHeight);
        // sourceBitmap must be non-null here, so setSourceBitmap has to receive a photo before the
        // first layout.
        bitmapWidth = sourceBitmap.getWidth();
        bitmapHeight = sourceBitmap.getHeight();

        // 初始化sourceRect（居中显示）
        float targetRatio = (float) pieceWidth / pieceHeight;
        // Example: a 300 by 900 piece (ratio 0.33) and a 1200 by 800 photo scaled to 1350 by 900
        // (ratio 1.5) give a window of 525..825 across the full height.
        float currentRatio = (float) bitmapWidth / bitmapHeight;
        if (currentRatio > targetRatio) {
            // bitmap比碎片更宽，源矩形左右裁剪
            sourceRect.left = (bitmapWidth / 2) - (pieceWidth / 2);
            sourceRect.right = sourceRect.left + pieceWidth;
            sourceRect.top = 0;
            sourceRect.bottom = bitmapHeight;
        } else {
            // 上下裁剪
            sourceRect.left = 0;
            sourceRect.right = bitmapWidth;
            sourceRect.top = (bitmapHeight / 2) - (pieceHeight / 2);
            sourceRect.bottom = sourceRect.top + pieceHeight;
        }

        int halfW = pieceWidth / 2;
        int halfH = pieceHeight / 2;

        // 根据块数量设置rect1-rect4（目标矩形，相对于中心）
        switch (pieceCount) {
            // Handles four pieces and any count other than 2 or 3; horizontal rects run from -2w
            // to 2w so the row is centred, and vertical ones fill the four quadrants.
            default:
                if (orientation == 0) {
                    rect1.set(-pieceWidth * 2, -halfH, -pieceWidth, halfH);
                    rect2.set(-pieceWidth, -halfH, 0, halfH);
                    rect3.set(0, -halfH, pieceWidth, halfH);
                    rect4.set(pieceWidth, -halfH, pieceWidth * 2, halfH);
                } else {
                    rect1.set(-pieceWidth, -pieceHeight, 0, 0);
                    rect2.set(0, -pieceHeight, pieceWidth, 0);
                    rect3.set(-pieceWidth, 0, 0, pieceHeight);
                    rect4.set(0, 0, pieceWidth, pieceHeight);
                }
                break;
            case 3:
                if (orientation == 0) {
                    // The middle piece straddles the origin: with pieceWidth 300 the rects are
                    // -450..-150, -150..150 and 150..450.
                    rect1.set(-pieceWidth - halfW, -halfH, -halfW, halfH);
                    rect2.set(-halfW, -halfH, halfW, halfH);
                    rect3.set(halfW, -halfH, pieceWidth + halfW, halfH);
                } else {
                    int localHalfH = pieceHeight / 2;
                    rect1.set(-halfW, -pieceHeight - localHalfH, halfW, -localHalfH);
                    rect2.set(-halfW, -localHalfH, halfW, localHalfH);
                    rect3.set(-halfW, localHalfH, halfW, pieceHeight + localHalfH);
                }
                break;
            case 2:
                if (orientation == 0) {
                    rect1.set(-pieceWidth, -halfH, 0, halfH);
                    rect2.set(0, -halfH, pieceWidth, halfH);
                } else {
                    rect1.set(-halfW, -pieceHeight, halfW, 0);
                    rect2.set(-halfW, 0, halfW, pieceHeight);
                }
                break;
        }
        // Requests a redraw because the piece size, crop and rects may all have changed.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Moving the origin to the centre keeps the rects centre-relative and makes the rotation
        // turn the whole set around the view centre.
        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.rotate(rotation, 0, 0);

        // 根据块数量和朝向绘制各块，(x, y) 为每块的翻转中心
        if (pieceCount == 2) {
            if (orientation == 0) {
                // Each x, y is the centre of its destination rect, e.g. -pieceWidth/2 is the
                // middle of rect1's -pieceWidth..0, so a flip leaves the piece in its slot.
                drawPiece(canvas, firstMode, -pieceWidth / 2, 0, sourceBitmap, sourceRect, rect1);
                drawPiece(canvas, secondMode, pieceWidth / 2, 0, sourceBitmap, sourceRect, rect2);
            } else {
                drawPiece(canvas, firstMode, 0, -pieceHeight / 2, sourceBitmap, sourceRect, rect1);
                drawPiece(canvas, secondMode, 0, pieceHeight / 2, sourceBitmap, sourceRect, rect2);
            }
        } else if (pieceCount == 3) {
            if (orientation == 0) {
                drawPiece(canvas, firstMode, -pieceWidth, 0, sourceBitmap, sourceRect, rect1);
                drawPiece(canvas, secondMode, 0, 0, sourceBitmap, sourceRect, rect2);
                drawPiece(canvas, thirdMode, pieceWidth, 0, sourceBitmap, sourceRect, rect3);
            } else {
                drawPiece(canvas, firstMode, 0, -pieceHeight, sourceBitmap, sourceRect, rect1);
                drawPiece(canvas, secondMode, 0, 0, sourceBitmap, sourceRect, rect2);
                drawPiece(canvas, thirdMode, 0, pieceHeight, sourceBitmap, sourceRect, rect3);
            }
        } else if (pieceCount == 4) {
            if (orientation == 0) {
                // 水平方向4个块：从左往右
                drawPiece(canvas, firstMode, -pieceWidth / 2 * 3, 0, sourceBitmap, sourceRect, rect1);
                drawPiece(canvas, secondMode, -pieceWidth / 2, 0, sourceBitmap, sourceRect, rect2);
                drawPiece(canvas, thirdMode, pieceWidth / 2, 0, sourceBitmap, sourceRect, rect3);
                drawPiece(canvas, fourthMode, pieceWidth / 2 * 3, 0, sourceBitmap, sourceRect, rect4);
            } else {
                // 垂直方向4个块：田字形分布
                // 上左、上右、下左、下右
                drawPiece(canvas, firstMode, -pieceWidth / 2, -pieceHeight / 2, sourceBitmap, sourceRect, rect1);
                drawPiece(canvas, secondMode, pieceWidth / 2, -pieceHeight / 2, sourceBitmap, sourceRect, rect2);
                drawPiece(canvas, thirdMode, -pieceWidth / 2, pieceHeight / 2, sourceBitmap, sourceRect, rect3);
                drawPiece(canvas, fourthMode, pieceWidth / 2, pieceHeight / 2, sourceBitmap, sourceRect, rect4);
            }
        }

        // Restoring first makes the overlay draw in plain view coordinates, neither rotated nor
        // shifted.
        canvas.restore();
        if (overlayBitmap != null)
            canvas.drawBitmap(overlayBitmap, 0, 0, paint);

    }

    /**
     * Mirrors by scaling the canvas by -1 about (x, y), which must be the centre of dst: with dst
     * -300..0 and x -150, the edge -300 maps to 0, so the image lands back in the same rect. save
     * and restore keep the flip from reaching later pieces.
     */
    private void drawPiece(Canvas canvas, int mode, int x, int y, Bitmap bmp, Rect src, Rect dst) {
        if (mode == 1) {
            canvas.save();
            canvas.scale(-1, 1, x, y);  // 绕 (x,y) 水平翻转
            canvas.drawBitmap(bmp, src, dst, paint);
            canvas.restore();
        } else if (mode == 2) {
            canvas.save();
            canvas.scale(1, -1, x, y);   // 垂直翻转
            canvas.drawBitmap(bmp, src, dst, paint);
            canvas.restore();
        } else if (mode == 3) {
            canvas.save();
            canvas.scale(-1, -1, x, y);  // 同时翻转x和y
            canvas.drawBitmap(bmp, src, dst, paint);
            canvas.restore();
        } else { // 原样绘制
            canvas.drawBitmap(bmp, src, dst, paint);
        }
    }

    /**
     * Forces a square of the smaller offered side, e.g. 1080 by 1500 becomes 1080 by 1080; the
     * first setMeasuredDimension only lets getMeasuredWidth/Height read the offered sizes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = getDefaultSize(0, widthMeasureSpec);
        int heightSize = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        super.onMeasure(MeasureSpec.makeMeasureSpec(Math.min(measuredWidth, measuredHeight), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.min(measuredWidth, measuredHeight), MeasureSpec.EXACTLY));
    }

    /**
     * Records the size but does not call updateLayout, so pieces keep their old sizes until
     * setLayoutInfo runs again.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Returns true for every event so that moves keep arriving after the press.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.x = event.getX();
                lastTouch.y = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - lastTouch.x;
                float deltaY = event.getY() - lastTouch.y;
                lastTouch.x = event.getX();
                lastTouch.y = event.getY();
                // Panning happens only when the window is smaller than the bitmap on some side,
                // that is, when part of the photo is cropped away.
                if (sourceRect.left>0||sourceRect.right<bitmapWidth||sourceRect.top>0||sourceRect.bottom<bitmapHeight) {
                    // Shifts opposite to the finger so the image follows it; the int cast
                    // truncates each delta toward zero.
                    sourceRect.offset((int) -deltaX, (int) -deltaY);
                    clampSourceRect();
                    invalidate();
                }
                break;
        }
        return true;
    }
}
