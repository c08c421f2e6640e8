/*
 * Shows two lists that restyle the sticker view's current text sticker: a horizontal row of effect
 * thumbnails and a vertical list of fonts. In both lists the row position is passed to the sticker
 * (to setBitmapFill or setTypeface) and compared with getEffect or getTypefaceStyle to highlight
 * the active row. Each tap builds a Runnable and hands it to runWithHistory, which applies it,
 * redraws, and pushes an undo snapshot when recordHistory is set. Fonts after the first three come
 * through DownloadManager2, whose callbacks drive each row's progress view; a finished download is
 * applied only on a later tap.
 */
package app.editor.sticker.panel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.model.download.DownloadConfig;
import com.prisario.photoeditor.model.download.DownloadListener;
import com.prisario.photoeditor.model.download.DownloadManager2;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.myview.sticker.StickerView;
import com.prisario.photoeditor.myview.sticker.TextSticker;
import com.lb.library.DensityUtil;
import com.lb.library.NetworkUtil;
import com.lb.library.ToastUtil;

import java.util.List;

import app.editor.history.CommandHistory;
import app.editor.history.EditSnapshot;
import app.res.ids.ColorIds;
import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import app.res.ids.StringRes;
import app.util.ItemIdLists;

public class StickerStylePanel extends BasePage {
    private ThumbAdapter thumbAdapter;
    private FontAdapter fontAdapter;
    private RecyclerView styleList, fontList;
    private StickerView stickerView;
    /**
     * Read only by runWithHistory to decide whether taps push snapshots.
     */
    private boolean recordHistory;

    public StickerStylePanel(final BaseActivity activity, final StickerView stickerView, boolean recordHistory) {
        super(activity);
        this.stickerView = stickerView;
        this.recordHistory = recordHistory;
        // initViews creates the adapters that refreshAdapters rebinds, so the order matters.
        initViews();
        refreshAdapters();
    }

    private void refreshAdapters() {
        thumbAdapter.refreshItems();
        fontAdapter.refreshItems();
    }

    private void initViews() {
        view = activity.getLayoutInflater().inflate(LayoutIds.layout_sticker_style, null);
        styleList = view.findViewById(ResourceIds.style_recycler);
        fontList = view.findViewById(ResourceIds.font_recycler);

        // Adds 4dp on every side of each thumbnail.
        styleList.addItemDecoration(new ItemSpacingDecoration(DensityUtil.dp2px(activity, 4.0f)));
        styleList.setHasFixedSize(true);
        styleList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        thumbAdapter = new ThumbAdapter();
        styleList.setAdapter(thumbAdapter);

        fontList.setHasFixedSize(true);
        fontList.setLayoutManager(new LinearLayoutManager(activity));
        fontAdapter = new FontAdapter();
        fontList.setAdapter(fontAdapter);
    }

    /**
     * The list position goes to setTypeface alongside the font, and getTypefaceStyle later
     * compares it to pick the tinted row. layoutText runs after the change so the text is measured
     * with the new font before redrawing; with no current text sticker nothing happens.
     */
    private void applyFont(final Typeface typeface, final int index) {
        final TextSticker textSticker = stickerView.getCurrentTextSticker();
        if (textSticker != null) {
            textSticker.setTypeface(typeface, index);
            textSticker.layoutText();
            stickerView.invalidate();
        }
    }

    @Override
    public void attach(ViewGroup parent) {
        super.attach(parent);
    }

    @Override
    public void detach() {
        super.detach();
    }

    @Override
    public View getView() {
        return super.getView();
    }

    public void refresh() {
        refreshAdapters();
    }

    /**
     * With recording on, the snapshots bracket both the runnable and the redraw, so one undo
     * reverts everything the runnable changed; with it off, the change is applied and redrawn but
     * not recorded.
     */
    public void runWithHistory(final TextSticker textSticker, final Runnable runnable) {
        if (!recordHistory) {
            runnable.run();
            stickerView.invalidate();
        } else {
            final EditSnapshot undoRecord = new EditSnapshot(textSticker);
            undoRecord.recordBefore();
            runnable.run();
            stickerView.invalidate();
            undoRecord.recordAfter();
            CommandHistory.getInstance().addRecord(undoRecord);
        }
    }

    private class ThumbHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumbnail;

        public ThumbHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(ResourceIds.style_image);
            itemView.setOnClickListener(this);
        }

        public void bind(final int index) {
            // Glide loads the thumbnail resource into the image view asynchronously, while the
            // highlight is set at once.
            Glide.with(activity).load(thumbAdapter.thumbIds[index]).into(thumbnail);
            updateForeground(index);
        }

        /**
         * The effect index equals the list position, so the highlighted thumbnail is the one whose
         * position matches getEffect.
         */
        public void updateForeground(final int index) {
            final TextSticker textSticker = stickerView.getCurrentTextSticker();
            final boolean selected = textSticker != null && index == textSticker.getEffect();
            ((FrameLayout) itemView).setForeground(selected ? ContextCompat.getDrawable(activity, DrawableIds.shape_style_selected) : null);
        }

        @Override
        public void onClick(View view) {
            final TextSticker textSticker = stickerView.getCurrentTextSticker();
            if (textSticker == null) return;
            final int index = getAdapterPosition();
            // Tapping the active effect does nothing and records no history.
            if (index == textSticker.getEffect()) return;
            final Runnable runnable;
            // the first item and the last two items have no bitmap
            if (index > 0 && index < thumbAdapter.getItemCount() - 2) {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Positions are offset by one from bitmapIds because position 0 has no
                        // bitmap. With 10 thumbnails, positions 1 to 7 use bitmapIds[0] to
                        // bitmapIds[6], so bitmapIds needs at least the item count minus 3
                        // entries. Decoding inside the runnable places it between the two
                        // snapshots.
                        final Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), thumbAdapter.bitmapIds[index - 1]);
                        textSticker.setBitmapFill(bitmap, index);
                        textSticker.layoutText();
                    }
                };
            } else {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        textSticker.setBitmapFill(null, index);
                        textSticker.layoutText();
                    }
                };
            }
            runWithHistory(textSticker, runnable);
            // The "check" payload moves only the highlight frames, without reloading thumbnails.
            thumbAdapter.refreshItems();
        }
    }

    private class ThumbAdapter extends RecyclerView.Adapter<ThumbHolder> {
        /**
         * thumbIds sets the item count and the images shown; bitmapIds supplies fills for the
         * middle positions only.
         */
        private int[] bitmapIds, thumbIds;

        public ThumbAdapter() {
            bitmapIds = ItemIdLists.getBrushIds();
            thumbIds = ItemIdLists.getCollageIds();
        }

        private void refreshItems() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return thumbIds.length;
        }

        @Override
        public void onBindViewHolder(ThumbHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(ThumbHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateForeground(position);
            }
        }

        @Override
        public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThumbHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_sticker_style, parent, false));
        }
    }

    private class FontHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView preview;
        private DownloadProgressView progressView;
        /**
         * Set on every bind, and used both for download calls and to filter download callbacks.
         */
        private String fontName;

        public FontHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(ResourceIds.font_image);
            progressView = itemView.findViewById(ResourceIds.download_progress);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onDownloadStart(String name) {
            // A recycled holder may still be registered for an earlier font, so events only act
            // when the name matches the font now bound to this row.
            if (fontName != null && fontName.equals(name)) {
                // State 2 is one of the two states in which onClick ignores taps, so the row
                // cannot start a second download.
                progressView.setState(2);
                progressView.setProgress(0);
            }
        }

        @Override
        public void onDownloadEnd(String name, boolean success) {
            if (fontName != null && fontName.equals(name)) {
                // A failure returns the row to 0, the state in which a tap starts a new download;
                // success sets 3, where a tap applies the font.
                progressView.setState(success ? 3 : 0);
            }
        }

        @Override
        public void onDownloadProgress(String name, long current, long total) {
            if (fontName != null && fontName.equals(name)) {
                progressView.setState(2);
                // A fraction of the total, for example 512 of 2048 gives 0.25.
                progressView.setProgress((float) current / total);
            }
        }

        public void bind(final int index) {
            fontName = fontAdapter.fontNames[index];
            preview.setImageResource(fontAdapter.fontIcons[index]);
            updateDownloadState(index);
            updateSelection(index);
        }

        public void updateDownloadState(final int index) {
            // the first three fonts ship with the app
            if (index < 3) {
                progressView.setState(3);
            } else {
                // The manager's state code goes to the view unchanged, so both use the same
                // values. addListener on every bind keeps this holder receiving events for the
                // font it now shows.
                int status = DownloadManager2.getState(fontName);
                DownloadManager2.addListener(fontName, this);
                progressView.setState(status);
            }
        }

        public void updateSelection(final int index) {
            final TextSticker textSticker = stickerView.getCurrentTextSticker();
            // Selection is by position: the row whose index equals getTypefaceStyle is tinted.
            final boolean selected = textSticker != null && index == textSticker.getTypefaceStyle();
            // LightingColorFilter multiplies by the first color and adds the second. Selected rows
            // are multiplied by the theme color; others use -1, which is 0xFFFFFFFF and keeps the
            // colors, apart from the added 1 in the blue channel.
            preview.setColorFilter(new LightingColorFilter(selected ? ContextCompat.getColor(activity, ColorIds.color_theme) : -1, 1));
        }

        @Override
        public void onClick(View view) {
            final TextSticker textSticker = stickerView.getCurrentTextSticker();
            if (textSticker == null) return;
            final int index = getAdapterPosition();
            // Tapping the current font does nothing and records nothing.
            if (index == textSticker.getTypefaceStyle()) return;
            final Runnable runnable;
            if (index < 3) {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        Typeface typeface;
                        // Position 0 treats fontName as a system family name, and positions 1 and
                        // 2 treat it as an asset path.
                        if (index == 0) {
                            typeface = Typeface.create(fontName, Typeface.NORMAL);
                        } else {
                            typeface = Typeface.createFromAsset(activity.getAssets(), fontName);
                        }
                        applyFont(typeface, index);
                    }
                };
            } else {
                final int status = DownloadManager2.getState(fontName);
                // Taps are ignored in state 1, set below when a download is queued, and in state
                // 2, set by the start and progress callbacks.
                if (status == 2 || status == 1) {
                    return;
                }
                if (status == 0) {
                    if (!NetworkUtil.isConnected(activity)) {
                        // Without a connection only a short toast appears and the row stays in
                        // state 0.
                        ToastUtil.show(activity, StringRes.network_unavailable, 500);
                        return;
                    }
                    progressView.setState(1);
                    // The download does not apply the font; once the state leaves 0, 1 and 2, a
                    // further tap loads it from the downloaded file.
                    DownloadManager2.download(fontName, this);
                    return;
                }
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Any other state is taken as downloaded, and the font is read from the
                        // manager's file path.
                        applyFont(Typeface.createFromFile(DownloadManager2.getFilePath(fontName)), index);
                    }
                };
            }
            runWithHistory(textSticker, runnable);
            // The payload path updates only the selection tints; download states change through
            // the callbacks instead.
            fontAdapter.refreshItems();
        }
    }

    private class FontAdapter extends RecyclerView.Adapter<FontHolder> {
        /**
         * fontIcons sets the count, and fontNames is read at the same position, so it needs at
         * least as many entries.
         */
        private final int[] fontIcons;
        private final String[] fontNames;

        public FontAdapter() {
            fontNames = DownloadConfig.FONT_NAMES;
            fontIcons = ItemIdLists.getFrameIds();
        }


        private void refreshItems() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return fontIcons.length;
        }

        @Override
        public void onBindViewHolder(FontHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(FontHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @Override
        public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FontHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_sticker_font, parent, false));
        }
    }

    /**
     * Gives each item the same spacing on all four sides, so neighbors sit twice the spacing
     * apart: at 4dp, thumbnails have 8dp between them and 4dp at the list edges.
     */
    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public ItemSpacingDecoration(final int spacing) {
            super();
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.top = spacing;
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;
        }
    }
}
