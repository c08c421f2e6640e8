/*
 * Lets the user recolor and fade parts of the sticker view's current text sticker using one shared
 * color list and one seek bar. The selected tab picks the pair of properties both controls act on:
 * text color with alpha, background color with background alpha, stroke color with stroke width,
 * or shadow color with shadow alpha. refreshSeekBar pulls the sticker's values into the controls
 * after construction, after a tab change and on refresh, and the seek-bar listener and the color
 * holder's click push values back. Color taps record an EditSnapshot around each change, while
 * seek-bar drags record one per drag only when recordHistory is true.
 */
package app.editor.sticker.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.myview.recycler.CenterLayoutManager;
import com.prisario.photoeditor.myview.sticker.StickerView;
import com.prisario.photoeditor.myview.sticker.TextSticker;
import com.lb.library.DensityUtil;

import java.util.List;

import app.editor.history.CommandHistory;
import app.editor.history.EditSnapshot;
import app.panel.GridCollageToolPanel;
import app.panel.SlidePanel;
import app.panel.StickerEditPanel;
import app.res.ids.ArrayIds;
import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import collage.decoration.SpacingDecoration;

public class StickerColorPanel extends BasePage implements View.OnClickListener {
    /**
     * Kept as a field so refreshSeekBar can smooth-scroll the marked color into view.
     */
    private CenterLayoutManager layoutManager;
    /**
     * Opened in onStartTrackingTouch and closed in onStopTrackingTouch, and null between drags.
     */
    private EditSnapshot undoRecord;
    /**
     * The four tabs double as the mode switch: selectedTab is compared by identity throughout to
     * decide which sticker property the seek bar and color list read and write.
     */
    private View spacingTab, shadowTab, selectedTab, alphaTab, borderTab;
    private RecyclerView colorList;
    private ColorAdapter colorAdapter;
    private TextView valueText;
    private ImageView previewImage;
    private SeekBar progressBar;
    private SlidePanel callback;
    private StickerView stickerView;
    /**
     * Only seek-bar drags consult this flag; color taps in ColorHolder build a snapshot either
     * way.
     */
    private boolean recordHistory;


    public StickerColorPanel(final BaseActivity activity, final SlidePanel callback, final StickerView stickerView, final boolean recordHistory) {
        super(activity);
        this.callback = callback;
        this.stickerView = stickerView;
        this.recordHistory = recordHistory;
        // initViews must run first, because refreshSeekBar uses the adapter, layout manager and
        // seek bar it creates.
        initViews();
        refreshSeekBar();
    }

    /**
     * Syncs the color markers, the list scroll and the seek bar with the current text sticker for
     * the selected tab. With no text sticker only the list is rebound, and the seek bar keeps its
     * last value.
     */
    private void refreshSeekBar() {
        colorAdapter.refreshItems();
        // The scroll is posted to a later pass of the message queue, because selectedIndex only
        // changes when updateSelection runs during the rebind requested just above.
        this.stickerView.post(new Runnable() {
            @Override
            public void run() {
                layoutManager.smoothScrollToPosition(colorList, new RecyclerView.State(), colorAdapter.getSelectedIndex());
            }
        });
        if (stickerView.getCurrentTextSticker() != null) {
            TextSticker textSticker = stickerView.getCurrentTextSticker();
            if (selectedTab == alphaTab) {
                // Changing the progress fires onProgressChanged, which writes the same value back
                // to the sticker. The explicit setText also covers an unchanged value, where
                // SeekBar fires no callback.
                progressBar.setProgress(textSticker.getAlpha());
                valueText.setText(textSticker.getAlpha() + "");
            } else if (selectedTab == spacingTab) {
                progressBar.setProgress(textSticker.getBackgroundAlpha());
                valueText.setText(textSticker.getBackgroundAlpha() + "");
            } else if (selectedTab == borderTab) {
                progressBar.setProgress(textSticker.getStrokeWidth());
                valueText.setText(textSticker.getStrokeWidth() + "");
            } else if (selectedTab == shadowTab) {
                progressBar.setProgress(textSticker.getShadowAlpha());
                valueText.setText(textSticker.getShadowAlpha() + "");
            }
        }
    }

    private void initViews() {
        view = activity.getLayoutInflater().inflate(LayoutIds.layout_sticker_color, null);
        alphaTab = view.findViewById(ResourceIds.tab_alpha);
        spacingTab = view.findViewById(ResourceIds.tab_spacing);
        borderTab = view.findViewById(ResourceIds.tab_border);
        shadowTab = view.findViewById(ResourceIds.tab_shadow);
        colorList = view.findViewById(ResourceIds.color_recycler);
        previewImage = view.findViewById(ResourceIds.preview_image);
        progressBar = view.findViewById(ResourceIds.progress_seek_bar);
        valueText = view.findViewById(ResourceIds.progress_text);
        alphaTab.setOnClickListener(this);
        spacingTab.setOnClickListener(this);
        borderTab.setOnClickListener(this);
        shadowTab.setOnClickListener(this);

        // 16dp converted to pixels, for example 48 px at density 3, passed as both spacing
        // arguments of the decoration.
        final int padding = DensityUtil.dp2px(activity, 16.0f);
        colorList.setHasFixedSize(true);
        colorList.addItemDecoration(new SpacingDecoration(0, true, false, padding, padding));
        layoutManager = new CenterLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        colorList.setLayoutManager(layoutManager);
        colorAdapter = new ColorAdapter();
        colorList.setAdapter(colorAdapter);
        // Alpha is the starting tab; selectTab needs previewImage, which is looked up above.
        selectTab(alphaTab);

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (stickerView.getCurrentTextSticker() != null) {
                    TextSticker textSticker = stickerView.getCurrentTextSticker();
                    if (selectedTab == alphaTab) {
                        textSticker.setAlpha(progress);
                    } else if (selectedTab == spacingTab) {
                        textSticker.setBackgroundAlpha(progress);
                    } else if (selectedTab == borderTab) {
                        textSticker.setStrokeWidth(progress);
                    } else if (selectedTab == shadowTab) {
                        textSticker.setShadowAlpha(progress);
                    }
                    stickerView.invalidate();
                    valueText.setText(progress + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (recordHistory && stickerView.getCurrentTextSticker() != null) {
                    // capture the state before dragging so the whole drag becomes one undo step
                    undoRecord = new EditSnapshot(stickerView.getCurrentTextSticker());
                    undoRecord.recordBefore();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (recordHistory && stickerView.getCurrentTextSticker() != null) {
                    // Null when the drag began with no text sticker, so no half-filled snapshot is
                    // pushed.
                    if (undoRecord != null) {
                        undoRecord.recordAfter();
                        CommandHistory.getInstance().addRecord(undoRecord);
                        // Cleared so that a later stop with no matching start cannot push the same
                        // snapshot twice.
                        undoRecord = null;
                    }
                }
            }
        });
    }

    /**
     * Keeps exactly one tab selected. The border tab shows a width icon in the preview, and the
     * other three share the alpha icon.
     */
    private void selectTab(View tab) {
        if (selectedTab != null) selectedTab.setSelected(false);
        selectedTab = tab;
        selectedTab.setSelected(true);
        previewImage.setImageResource(selectedTab == borderTab ? DrawableIds.ic_border_width : DrawableIds.ic_alpha);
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

    @Override
    public void onClick(View view) {
        // Tapping the tab that is already selected leaves tab null, so neither the selection nor
        // the controls change.
        int id = view.getId();
        View tab = null;
        if (id == ResourceIds.tab_alpha) {
            if (!alphaTab.isSelected()) tab = alphaTab;
        } else if (id == ResourceIds.tab_spacing) {
            if (!spacingTab.isSelected()) tab = spacingTab;
        } else if (id == ResourceIds.tab_border) {
            if (!borderTab.isSelected()) tab = borderTab;
        } else if (id == ResourceIds.tab_shadow) {
            if (!shadowTab.isSelected()) tab = shadowTab;
        }
        if (tab != null) {
            selectTab(tab);
            refreshSeekBar();
        }
    }

    public void refresh() {
        refreshSeekBar();
    }

    private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView preview;

        public ColorHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(ResourceIds.color_selected);
            itemView.setOnClickListener(this);
        }

        /**
         * Position 0 is drawn with the ic_color_none drawable instead of its array color, and
         * onClick treats it specially by setting the matching alpha to 0.
         */
        public void bindColor(int index) {
            if (index == 0) {
                itemView.setBackgroundResource(DrawableIds.ic_color_none);
            } else {
                itemView.setBackgroundColor(colorAdapter.colors[index]);
            }
            updateSelection(index);
        }

        /**
         * Marks this item when its color equals the sticker's color for the current tab. Example:
         * with the alpha tab selected and getTextColor equal to colors[5], item 5 shows the marker
         * and selectedIndex becomes 5. A miss never resets selectedIndex, so it keeps the last
         * match; if a color appears twice in the array, both items are marked and the one bound
         * last sets the index.
         */
        public void updateSelection(int index) {
            boolean preSelected;
            if (stickerView.getCurrentTextSticker() != null) {
                TextSticker textSticker = stickerView.getCurrentTextSticker();
                if (selectedTab == alphaTab) {
                    preSelected = colorAdapter.colors[index] == textSticker.getTextColor();
                } else if (selectedTab == spacingTab) {
                    preSelected = colorAdapter.colors[index] == textSticker.getBackgroundColor();
                } else if (selectedTab == borderTab) {
                    preSelected = colorAdapter.colors[index] == textSticker.getStrokeColor();
                } else if (selectedTab == shadowTab) {
                    preSelected = colorAdapter.colors[index] == textSticker.getShadowColor();
                } else {
                    preSelected = false;
                }
            } else {
                preSelected = false;
            }
            preview.setVisibility(preSelected ? View.VISIBLE : View.GONE);
            if (preSelected) {
                colorAdapter.selectedIndex = index;
            }
        }

        @Override
        public void onClick(View view) {
            // RecyclerView returns NO_POSITION while the item is being removed or the adapter has
            // pending updates, so such a tap is dropped.
            final int index = getAdapterPosition();
            if (index == RecyclerView.NO_POSITION) return;
            if (stickerView.getCurrentTextSticker() != null) {
                final TextSticker textSticker = stickerView.getCurrentTextSticker();
                // Taken before any property changes so that one undo restores color and alpha
                // together.
                EditSnapshot undoRecord = new EditSnapshot(textSticker);
                undoRecord.recordBefore();
                if (selectedTab == alphaTab) {
                    // Choosing the color the sticker already has leaves the sticker unchanged.
                    if (textSticker.getTextColor() == colorAdapter.colors[index]) return;
                    // Index 0 drops alpha to 0 and any other color restores it to 100, so a tap
                    // overrides whatever the slider held; the setProgress call also runs through
                    // onProgressChanged.
                    if (index == 0) {
                        textSticker.setAlpha(0);
                        progressBar.setProgress(0);
                        valueText.setText("0");
                    } else {
                        textSticker.setAlpha(100);
                        progressBar.setProgress(100);
                        valueText.setText("100");
                    }
                    textSticker.setTextColor(colorAdapter.colors[index]);
                    final int effect = textSticker.getEffect();
                    // a plain text color replaces any active effect
                    if (effect > 0 && effect < 14) {
                        // Effect values 1 through 13 lose their bitmap fill and the text is laid
                        // out again. If the owning panel is a StickerEditPanel or
                        // GridCollageToolPanel, it is told to refresh so its own view follows.
                        textSticker.setBitmapFill(null, 0);
                        textSticker.layoutText();
                        if (callback instanceof StickerEditPanel) {
                            ((StickerEditPanel) callback).refreshPage();
                        } else if (callback instanceof GridCollageToolPanel) {
                            ((GridCollageToolPanel) callback).refreshSecondPage();
                        }
                    }
                } else if (selectedTab == spacingTab) {
                    if (textSticker.getBackgroundColor() == colorAdapter.colors[index]) return;
                    if (index == 0) {
                        textSticker.setBackgroundAlpha(0);
                        progressBar.setProgress(0);
                        valueText.setText("0");
                    } else {
                        textSticker.setBackgroundAlpha(100);
                        progressBar.setProgress(100);
                        valueText.setText("100");
                    }
                    textSticker.setBackgroundColor(colorAdapter.colors[index]);
                } else if (selectedTab == borderTab) {
                    // The border tab only changes the stroke color; stroke width stays as the
                    // slider left it.
                    if (textSticker.getStrokeColor() == colorAdapter.colors[index]) return;
                    textSticker.setStrokeColor(colorAdapter.colors[index]);
                } else if (selectedTab == shadowTab) {
                    if (textSticker.getShadowColor() == colorAdapter.colors[index]) return;
                    if (index == 0) {
                        textSticker.setShadowAlpha(0);
                        progressBar.setProgress(0);
                        valueText.setText("0");
                    } else {
                        textSticker.setShadowAlpha(100);
                        progressBar.setProgress(100);
                        valueText.setText("100");
                    }
                    textSticker.setShadowColor(colorAdapter.colors[index]);
                }
                stickerView.invalidate();
                undoRecord.recordAfter();
                CommandHistory.getInstance().addRecord(undoRecord);
                // Rebinds every item with the "check" payload so the marker moves to the new
                // color.
                colorAdapter.refreshItems();
            }
        }
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorHolder> {
        /**
         * Loaded once from an int-array resource; its length is the item count, and index 0
         * doubles as the none entry.
         */
        private int[] colors;
        /**
         * Starts at 0, is written by updateSelection and is read by refreshSeekBar for scrolling.
         */
        private int selectedIndex;


        public ColorAdapter() {
            colors = activity.getResources().getIntArray(ArrayIds.sticker_colors);
        }

        private void refreshItems() {
            // A non-empty payload sends the rebind through the three-argument onBindViewHolder,
            // which updates only the markers and leaves backgrounds alone.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        @Override
        public void onBindViewHolder(ColorHolder holder, int position) {
            holder.bindColor(position);
        }

        @Override
        public void onBindViewHolder(ColorHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full rebind: the superclass forwards it to the
            // two-argument overload and so to bindColor.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @Override
        public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_sticker_color, parent, false));
        }
    }
}
