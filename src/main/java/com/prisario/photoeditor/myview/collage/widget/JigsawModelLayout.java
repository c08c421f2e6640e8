/*
 * Lays out one photo view per CollagePhoto, keeping the photos and modelViews lists aligned by
 * index so that view i shows photo i in cell i of the template. Every edit (rotate, flip, filter,
 * replace, swap) changes the CollagePhoto and then calls loadPhoto, which hands a
 * PhotoTransformation built from the photo and the collage-wide filters to the image loader.
 * Measuring and layout turn each template cell, given as fractions of the area inside the padding,
 * into pixels through cellRect. Touches are all intercepted here: a tap reports the photo view,
 * and a long press starts a drag that highlights the view under the finger and swaps the two
 * photos on release.
 */
package com.prisario.photoeditor.myview.collage.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import app.editor.gl.ParamFilter;
import app.editor.gl.effect.AdjustFilterGroup;
import app.editor.gl.effect.EffectItem;
import app.util.ImageLoader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.myview.picker.CollageTemplateProvider;
import com.prisario.photoeditor.myview.picker.TemplatePicker;
import com.prisario.photoeditor.myview.template.TemplateItem;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The collage: one JigsawModelView per photo, placed in the cells of the current template inside
 * the outer padding, with spacingX and spacingY between neighbouring cells. Behind the photos it
 * draws the background object (an Integer colour, a Bitmap filling the area, or a Drawable
 * stretched over it) and the tiled pattern. A tap on a photo reports it to the click listener; a
 * long press lets the photo be dragged onto another cell to swap the two.
 */
public class JigsawModelLayout extends FrameLayout {

    /**
     * Called on release only when the finger neither moved beyond the touch slop nor held long
     * enough to start a drag.
     */
    public interface OnModelClickListener {
        void onModelClick(JigsawModelView view);
    }

    /**
     * Index i of photos always belongs to index i of modelViews; findView and swapPhotos rely on
     * this.
     */
    private final List<CollagePhoto> photos = new ArrayList<>();
    private final List<JigsawModelView> modelViews = new ArrayList<>();
    private TemplateItem template;
    /**
     * Cell rectangles of the template as fractions from 0 to 1 of the area inside the padding, in
     * the same order as the views.
     */
    private List<RectF> cells;
    private int spacingX;
    private int spacingY;

    /**
     * Default background is opaque white, held as an Integer.
     */
    private Object backgroundObject = 0xFFFFFFFF;
    /**
     * Only stored and returned here; drawing does not read this or blurProgress.
     */
    private String backgroundPath = "";
    private int blurProgress = 125;
    private int patternResource;
    private final Paint patternPaint = new Paint();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    // The filter and the adjust group applied to every photo after its own ones.
    private EffectItem collageFilter;
    private EffectItem collageAdjust;

    private OnModelClickListener clickListener;
    /**
     * Touch state: the view pressed on touch down, and during a drag the other view under the
     * finger.
     */
    private JigsawModelView touchedView;
    private JigsawModelView dropView;
    private float downX, downY;
    private boolean moved;
    private boolean dragging;
    private final int touchSlop;
    /**
     * Runs after the long-press timeout unless a move beyond the slop or the release removes it
     * first; from then on, moves drag instead of scroll.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            dragging = true;
            touchedView.setAlpha(0.6f);
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
    };

    public JigsawModelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw unless this is cleared, and onDraw paints the background and
        // pattern.
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnModelClickListener(OnModelClickListener listener) {
        clickListener = listener;
    }

    /**
     * Starts the collage with these photos, in the first template for their count.
     */
    public void setPhotos(List<String> paths) {
        photos.clear();
        for (String path : paths) {
            photos.add(new CollagePhoto(path));
        }
        // Index 0 picks the first template for the layout type derived from the photo count.
        template = TemplatePicker.pickTemplate(getContext(), TemplatePicker.toLayoutType(photos.size()), 0);
        rebuildViews();
    }

    private void rebuildViews() {
        // Every view is recreated, so each photo is loaded again with the view cleared first.
        removeAllViews();
        modelViews.clear();
        cells = CollageTemplateProvider.getInstance(getContext()).getCells(template);
        for (CollagePhoto photo : photos) {
            JigsawModelView view = new JigsawModelView(getContext(), photo);
            modelViews.add(view);
            addView(view);
            loadPhoto(view, false);
        }
    }

    /**
     * Loads the photo with its rotation, flips and filters. With refresh set, the old picture stays
     * until the new one is ready; otherwise the view is cleared first and the activity is told
     * through updateModelView that the view holds a new picture.
     */
    private void loadPhoto(JigsawModelView view, boolean refresh) {
        // The context must be a GridCollageActivity, or the cast throws ClassCastException. The
        // refresh flag and its negation are passed as two separate loader arguments.
        ImageLoader.loadCollageImage((GridCollageActivity) getContext(), view.getPhoto().getPath(),
                new PhotoTransformation(getContext(), view.getPhoto(), collageFilter, collageAdjust), view, refresh, !refresh);
    }

    /**
     * Reloads with refresh set, so every photo keeps its old picture until the newly filtered one
     * is ready.
     */
    private void reloadAll() {
        for (JigsawModelView view : modelViews) {
            loadPhoto(view, true);
        }
    }

    private JigsawModelView findView(CollagePhoto photo) {
        // Returns null for a photo that is not in the collage.
        int index = photos.indexOf(photo);
        return index < 0 ? null : modelViews.get(index);
    }

    public int getPhotoCount() {
        return photos.size();
    }

    /**
     * Returns the internal list itself; adding or removing through it would put photos and
     * modelViews out of step.
     */
    public List<CollagePhoto> getCollagePhotos() {
        return photos;
    }

    /**
     * In the same order as getCollagePhotos.
     */
    public List<JigsawModelView> getModelViews() {
        return modelViews;
    }

    public void rotatePhoto(CollagePhoto photo) {
        photo.rotate();
        loadPhoto(findView(photo), true);
    }

    public void flipPhoto(CollagePhoto photo, boolean vertical) {
        photo.flip(vertical);
        loadPhoto(findView(photo), true);
    }

    /**
     * Takes the photo out and lays the others out in the first template for the new count.
     */
    public void removePhoto(CollagePhoto photo) {
        // Does nothing for a photo that is not in the collage; otherwise the template is chosen
        // again for the smaller count.
        if (photos.remove(photo)) {
            template = TemplatePicker.pickTemplate(getContext(), TemplatePicker.toLayoutType(photos.size()), 0);
            rebuildViews();
        }
    }

    /**
     * Puts another picture in this photo's cell. It keeps the cell's filters, not its rotation or
     * flips.
     */
    public void replacePhoto(CollagePhoto photo, String path) {
        int index = photos.indexOf(photo);
        if (index < 0) {
            return;
        }
        CollagePhoto replacement = new CollagePhoto(path);
        replacement.setFilter(photo.getFilter());
        replacement.setAdjustFilter(photo.getAdjustFilter());
        photos.set(index, replacement);
        // The same view gets the new photo, so it stays in its cell; loading without refresh
        // clears the old picture first.
        modelViews.get(index).setPhoto(replacement);
        loadPhoto(modelViews.get(index), false);
    }

    /**
     * An edited file (crop, mosaic) of the same photo: its rotation, flips and filters stay.
     */
    public void setPhotoPath(CollagePhoto photo, String path) {
        // The photo object is changed in place, so it keeps its index, cell and edits.
        photo.setPath(path);
        JigsawModelView view = findView(photo);
        if (view != null) {
            loadPhoto(view, false);
        }
    }

    private void swapPhotos(JigsawModelView first, JigsawModelView second) {
        // Both views must be in modelViews. The views stay in their cells and the photos trade
        // places, so each cell then shows the other's picture with that photo's own edits.
        int a = modelViews.indexOf(first);
        int b = modelViews.indexOf(second);
        CollagePhoto photo = photos.get(a);
        photos.set(a, photos.get(b));
        photos.set(b, photo);
        first.setPhoto(photos.get(a));
        second.setPhoto(photos.get(b));
        loadPhoto(first, false);
        loadPhoto(second, false);
    }

    /**
     * isFilter chooses between the photo's filter and its adjust group.
     */
    public void applyFilter(CollagePhoto photo, EffectItem item, boolean isFilter) {
        if (isFilter) {
            photo.setFilter(item);
        } else {
            photo.setAdjustFilter(item);
        }
        loadPhoto(findView(photo), true);
    }

    /**
     * The filter (isFilter true) or adjust group (false) for the whole collage.
     */
    public void setEffect(EffectItem item, boolean isFilter) {
        // The collage-wide filter applies to every photo, so all of them are reloaded.
        if (isFilter) {
            collageFilter = item;
        } else {
            collageAdjust = item;
        }
        reloadAll();
    }

    /**
     * The photo count, which picks the template group.
     */
    public int getLayoutKey() {
        return photos.size();
    }

    public TemplateItem getCurrentTemplate() {
        return template;
    }

    public void setTemplate(TemplateItem template) {
        // The views are not rebuilt: a view whose index has no cell is laid out with an empty
        // rectangle, and extra cells stay unused.
        this.template = template;
        cells = CollageTemplateProvider.getInstance(getContext()).getCells(template);
        requestLayout();
    }

    public void setOuterPadding(int padding, int width, int height) {
        // Width and height are the size to lay out in; the views are placed at once instead of
        // waiting for a layout pass.
        setPadding(padding, padding, padding, padding);
        layoutModels(width, height);
    }

    public void setSpacingX(int spacing, int width, int height) {
        spacingX = spacing;
        layoutModels(width, height);
    }

    public void setSpacingY(int spacing) {
        // Unlike setSpacingX, this waits for the next layout pass.
        spacingY = spacing;
        requestLayout();
    }

    public int getSpacingX() {
        return spacingX;
    }

    public int getSpacingY() {
        return spacingY;
    }

    public int getPatternResource() {
        return patternResource;
    }

    /**
     * A drawable tiled over the background, behind the photos; 0 for none.
     */
    public void setPatternResource(int patternResource) {
        this.patternResource = patternResource;
        if (patternResource == 0) {
            patternPaint.setShader(null);
        } else {
            // If the resource cannot be decoded, the pattern is simply left off.
            Bitmap tile = BitmapFactory.decodeResource(getResources(), patternResource);
            patternPaint.setShader(tile == null ? null : new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
        invalidate();
    }

    public Object getBackgroundObject() {
        return backgroundObject;
    }

    public void setBackgroundObject(Object backgroundObject) {
        this.backgroundObject = backgroundObject;
        invalidate();
    }

    /**
     * Kept as an Integer background object; 0 is a transparent background.
     */
    @Override
    public void setBackgroundColor(int color) {
        // The colour is boxed into an Integer and drawn by onDraw; super is not called, so View's
        // own background is left as it is.
        setBackgroundObject(color);
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    public int getBlurProgress() {
        return blurProgress;
    }

    public void setBlurProgress(int blurProgress) {
        this.blurProgress = blurProgress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout takes the size it is offered, then gives every photo view exactly its cell
        // size.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        Rect rect = new Rect();
        for (int i = 0; i < modelViews.size(); i++) {
            cellRect(i, getMeasuredWidth(), getMeasuredHeight(), rect);
            modelViews.get(i).measure(MeasureSpec.makeMeasureSpec(rect.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rect.height(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Cells depend on the final size, so the views are placed again on every layout.
        layoutModels(right - left, bottom - top);
    }

    private void layoutModels(int width, int height) {
        Rect rect = new Rect();
        for (int i = 0; i < modelViews.size(); i++) {
            cellRect(i, width, height, rect);
            View view = modelViews.get(i);
            // Views are measured again only when their cell size changed, because setOuterPadding
            // and setSpacingX reach this without a measure pass.
            if (view.getMeasuredWidth() != rect.width() || view.getMeasuredHeight() != rect.height()) {
                view.measure(MeasureSpec.makeMeasureSpec(rect.width(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(rect.height(), MeasureSpec.EXACTLY));
            }
            view.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    /**
     * Cell at index, in pixels. Half the spacing is taken from each side that borders another cell, so
     * neighbours end up spacing apart while the outer edges only keep the padding.
     */
    private void cellRect(int index, int width, int height, Rect out) {
        // A missing template or a missing cell gives an empty rectangle, so that view ends up 0 by
        // 0.
        if (cells == null || index >= cells.size()) {
            out.setEmpty();
            return;
        }
        RectF cell = cells.get(index);
        int areaWidth = width - getPaddingLeft() - getPaddingRight();
        int areaHeight = height - getPaddingTop() - getPaddingBottom();
        // Example: width 1000, padding 20 and spacingX 10 give areaWidth 960; a cell from 0.5 to
        // 1.0 then runs from 20 + 480 + 5 = 505 to 20 + 960 = 980, with no spacing taken from the
        // outer edge.
        float left = getPaddingLeft() + cell.left * areaWidth + (cell.left > 0.001f ? spacingX / 2f : 0);
        float right = getPaddingLeft() + cell.right * areaWidth - (cell.right < 0.999f ? spacingX / 2f : 0);
        float top = getPaddingTop() + cell.top * areaHeight + (cell.top > 0.001f ? spacingY / 2f : 0);
        float bottom = getPaddingTop() + cell.bottom * areaHeight - (cell.bottom < 0.999f ? spacingY / 2f : 0);
        // Taking the larger value keeps width and height from going negative when the spacing is
        // wider than the cell.
        out.set(Math.round(left), Math.round(top), Math.max(Math.round(left), Math.round(right)), Math.max(Math.round(top), Math.round(bottom)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Any other kind of object draws nothing here, leaving only the pattern behind the photos.
        if (backgroundObject instanceof Integer) {
            canvas.drawColor((Integer) backgroundObject);
        } else if (backgroundObject instanceof Bitmap) {
            // Centre-cropped to fill the collage.
            Bitmap bitmap = (Bitmap) backgroundObject;
            // Example: a 200 by 200 bitmap in a 1000 by 500 view scales by max(5, 2.5) = 5 to 1000
            // by 1000 and moves up 250 px, so its middle half shows.
            float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        } else if (backgroundObject instanceof Drawable) {
            Drawable drawable = (Drawable) backgroundObject;
            // Stretched to the whole view, ignoring the drawable's own aspect ratio.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        if (patternPaint.getShader() != null) {
            // Tiles start at the top left corner and cover the background; the children are drawn
            // on top of both afterwards.
            canvas.drawRect(0, 0, width, height, patternPaint);
        }
    }

    /**
     * Hit test against layout bounds in this layout's coordinates, with right and bottom edges
     * excluded; the first matching view wins.
     */
    private JigsawModelView findModelView(float x, float y) {
        for (JigsawModelView view : modelViews) {
            if (x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom()) {
                return view;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // All touches come to onTouchEvent, so the photo views never receive touches themselves.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedView = findModelView(x, y);
                // A touch outside every cell is refused, so the rest of that gesture is not
                // delivered here.
                if (touchedView == null) {
                    return false;
                }
                downX = x;
                downY = y;
                moved = false;
                dragging = false;
                // Waits the system long-press time before the drag starts.
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchedView == null) {
                    return false;
                }
                if (dragging) {
                    JigsawModelView target = findModelView(x, y);
                    // The dragged view's own cell is never a drop target.
                    target = target == touchedView ? null : target;
                    // Highlights change only when the finger enters another cell, not on every
                    // move.
                    if (target != dropView) {
                        if (dropView != null) {
                            dropView.setDropTarget(false);
                        }
                        dropView = target;
                        if (dropView != null) {
                            dropView.setDropTarget(true);
                        }
                    }
                } else if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    // Moving beyond the slop before the long press cancels it and rules out the
                    // click for this gesture.
                    moved = true;
                    removeCallbacks(longPress);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (touchedView == null) {
                    return false;
                }
                removeCallbacks(longPress);
                if (dragging) {
                    // Releasing over no other cell ends the drag without a swap.
                    if (dropView != null) {
                        swapPhotos(touchedView, dropView);
                    }
                } else if (!moved && clickListener != null) {
                    clickListener.onModelClick(touchedView);
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture neither swaps nor clicks.
                removeCallbacks(longPress);
                endTouch();
                return true;
        }
        return true;
    }

    /**
     * Restores the dragged view's opacity and drop highlight; moved is reset on the next touch
     * down instead.
     */
    private void endTouch() {
        if (touchedView != null) {
            touchedView.setAlpha(1f);
        }
        if (dropView != null) {
            dropView.setDropTarget(false);
        }
        touchedView = null;
        dropView = null;
        dragging = false;
    }

    /**
     * Applies a photo's rotation and flips, then its filter and adjust group and the collage's
     * ones, each in its own GPUImage pass. Filters that leave the picture unchanged are skipped, so
     * a photo without filters needs no GL context. The key holds every input, so Glide's caches
     * return a picture only for the same edits.
     */
    private static class PhotoTransformation extends BitmapTransformation {
        // GL passes share the filter objects, so they run one at a time.
        private static final Object GL_LOCK = new Object();
        // Filters are told apart by identity, which means nothing in another run of the app.
        private static final long SESSION = new Random().nextLong();

        /**
         * The application context lets the transformation, which Glide may run later, outlive the
         * activity.
         */
        private final Context context;
        /**
         * Rotation, flips and filters are read once here, so later edits to the photo take effect
         * only through a new transformation.
         */
        private final int rotation;
        private final boolean flipHorizontal;
        private final boolean flipVertical;
        private final List<EffectItem> filters = new ArrayList<>();
        private final String key;

        PhotoTransformation(Context context, CollagePhoto photo, EffectItem collageFilter, EffectItem collageAdjust) {
            this.context = context.getApplicationContext();
            rotation = photo.getRotation();
            flipHorizontal = photo.isFlipHorizontal();
            flipVertical = photo.isFlipVertical();
            // Example: rotation 90 with only a horizontal flip gives "collage/", the session
            // number, then "/90truefalse".
            StringBuilder builder = new StringBuilder("collage/").append(SESSION).append('/').append(rotation)
                    .append(flipHorizontal).append(flipVertical);
            // Passes run in this order: photo filter, photo adjust group, collage filter, collage
            // adjust group.
            for (EffectItem item : new EffectItem[]{photo.getFilter(), photo.getAdjustFilter(), collageFilter, collageAdjust}) {
                if (!isIdentity(item)) {
                    filters.add(item);
                    // Each kept filter adds its identity and intensity; an adjust group adds each
                    // ParamFilter's progress and 0 for any other filter.
                    builder.append('/').append(System.identityHashCode(item)).append(':').append(item.getIntensity());
                    if (item instanceof AdjustFilterGroup) {
                        for (GPUImageFilter filter : ((AdjustFilterGroup) item).getFilters()) {
                            builder.append(',').append(filter instanceof ParamFilter ? ((ParamFilter) filter).getProgress() : 0);
                        }
                    }
                }
            }
            key = builder.toString();
        }

        private static boolean isIdentity(EffectItem item) {
            // Null or a plain EffectItem counts as no filter.
            if (item == null || item.getClass() == EffectItem.class) {
                return true;
            }
            if (item instanceof AdjustFilterGroup) {
                // A group counts as no change only if all its filters are ParamFilters at zero; an
                // empty group passes this test.
                for (GPUImageFilter filter : ((AdjustFilterGroup) item).getFilters()) {
                    if (!(filter instanceof ParamFilter) || !((ParamFilter) filter).isZero()) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            Bitmap result = toTransform;
            // Without rotation or flips the source bitmap goes on unchanged, with no copy.
            if (rotation != 0 || flipHorizontal || flipVertical) {
                Matrix matrix = new Matrix();
                // Rotated first, so the flips mirror the picture as it is shown.
                matrix.postRotate(rotation);
                matrix.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
                // The last argument turns on bitmap filtering while rotating.
                result = Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
            }
            if (filters.isEmpty()) {
                return result;
            }
            synchronized (GL_LOCK) {
                // A new GPUImage is created for each transformed photo.
                GPUImage gpuImage = new GPUImage(context);
                for (EffectItem filter : filters) {
                    gpuImage.setFilter(filter);
                    // The output of each pass is the input of the next.
                    result = gpuImage.getBitmapWithFilterApplied(result);
                }
            }
            return result;
        }

        @Override
        public boolean equals(Object o) {
            // Glide compares transformations for its memory cache, so equal keys mean the same
            // edits.
            return o instanceof PhotoTransformation && ((PhotoTransformation) o).key.equals(key);
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // The disk cache key is the UTF-8 bytes of the same key string.
            messageDigest.update(key.getBytes(Charset.forName("UTF-8")));
        }
    }
}
