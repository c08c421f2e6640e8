/*
 * Runs a drawing screen over the activity's current bitmap. An EditorView created here gets a
 * history, a brush controller, a tool and a draw mode, and is inserted beneath the paint
 * container's other children. Tool buttons map to Tool and DrawMode pairs, the colour list sets
 * the paint colour, and the size view picks one of three brush sizes, scaled by the view's scale
 * factor and multiplied by four for the eraser. History callbacks enable undo and redo, and saving
 * goes through the editor view, whose onApply stores the bitmap and leaves the screen.
 */
package app.editor.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ids.ArrayIds;
import app.res.ids.DimenIds;
import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;

import collage.decoration.SpacingDecoration;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.myview.SizeView;
import com.prisario.photoeditor.myview.doodle.BrushController;
import com.prisario.photoeditor.myview.doodle.DrawMode;
import com.prisario.photoeditor.myview.doodle.EditorCallback;
import com.prisario.photoeditor.myview.doodle.EditorView;
import com.prisario.photoeditor.myview.doodle.PaintBrush;
import com.prisario.photoeditor.myview.doodle.PaintHistory;
import com.prisario.photoeditor.myview.doodle.Tool;
import com.prisario.photoeditor.myview.doodle.item.BrushOptions;
import com.prisario.photoeditor.myview.doodle.item.ItemSelector;

public class BrushFragment extends Fragment implements
        View.OnTouchListener, View.OnClickListener,
        EditorView.HistoryListener, SizeView.ColorSelectListener, Runnable,
        EditorView.OnPaintStateListener {

    private PhotoEditorActivity activity;
    private EditorView paintView;
    private View undoButton;
    private View redoButton;
    private View brushButton;
    private View selectedToolView;
    private SizeView sizeView;

    private ColorAdapter colorAdapter;
    /**
     * Index into colorAdapter.colors of the swatch showing the selected mark; the adapter's
     * constructor assigns it.
     */
    private int selectedColorIndex;
    /**
     * Base size multiplier: 4 at start, then 2, 4 or 7 from the size view.
     */
    private int brushSize;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PhotoEditorActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_brush, null);

        view.setOnTouchListener(this);

        view.findViewById(ResourceIds.back).setOnClickListener(this);

        view.findViewById(ResourceIds.save).setOnClickListener(this);

        undoButton = view.findViewById(ResourceIds.undo);
        undoButton.setOnClickListener(this);
        // Dimmed to 0.4 and disabled until updateUndoRedoState reports entries.
        undoButton.setAlpha(0.4f);
        undoButton.setEnabled(false);

        redoButton = view.findViewById(ResourceIds.redo);
        redoButton.setOnClickListener(this);
        redoButton.setAlpha(0.4f);
        redoButton.setEnabled(false);

        brushButton = view.findViewById(ResourceIds.tool_brush);
        brushButton.setOnClickListener(this);
        // Brush starts selected, matching the BRUSH tool and HAND_WRITE mode set on the paint view
        // below.
        selectedToolView = brushButton;
        selectedToolView.setSelected(true);

        view.findViewById(ResourceIds.tool_line).setOnClickListener(this);
        view.findViewById(ResourceIds.tool_round_rect).setOnClickListener(this);
        view.findViewById(ResourceIds.tool_oval).setOnClickListener(this);
        view.findViewById(ResourceIds.tool_arrow).setOnClickListener(this);
        view.findViewById(ResourceIds.tool_eraser).setOnClickListener(this);

        RecyclerView recyclerView = view.findViewById(ResourceIds.color_list);
        int itemSpace = activity.getResources().getDimensionPixelSize(DimenIds.color_item_space);
        recyclerView.addItemDecoration(new SpacingDecoration(itemSpace, true, false));
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Must be created before colors or selectedColorIndex are read further down, because its
        // constructor sets both.
        colorAdapter = new ColorAdapter();
        recyclerView.setAdapter(colorAdapter);

        // Same value as size position 1, which sizeView.setColors(1, ...) marks below.
        this.brushSize = 4;

        paintView = new EditorView(activity, activity.getCurrentBitmap(), true, new EditorCallback() {

            @Override
            public void onPrepareOptions(BrushOptions options) {
                // Scales the options' size by the current multiplier, e.g. a size of 3 becomes 12
                // while brushSize is 4.
                options.setSize(options.getSize() * brushSize);
            }

            @Override
            public void onApply(BrushOptions brush, Bitmap bitmap, Runnable completeCallback) {
                activity.setCurrentBitmap(bitmap);
                activity.onBackPressed();
            }

        }, null);

        paintView.setHistoryListener(this);
        // The history wraps the paint view and is handed to the controller that drives it.
        PaintHistory paintHistory = new PaintHistory(paintView, null);
        BrushController controller = new BrushController(activity, paintHistory);
        paintView.setController(controller);

        paintView.setTool(Tool.BRUSH);
        paintView.setDrawMode(DrawMode.HAND_WRITE);
        paintView.setPaintBrush(new PaintBrush(colorAdapter.colors[selectedColorIndex]));

        FrameLayout paintContainer = view.findViewById(ResourceIds.paint_container);
        // Index 0 places the paint view behind the container's other children.
        paintContainer.addView(paintView, 0);
        paintView.setOnPaintStateListener(this);

        sizeView = view.findViewById(ResourceIds.size_view);
        sizeView.setColors(1, colorAdapter.colors[selectedColorIndex]);
        sizeView.setColorSelectListener(this);
        // Collapses the size preview after 3 seconds unless a size is picked first, since
        // onColorSelected removes this callback.
        sizeView.postDelayed(this, 3000);

        // Scrolls so the selected swatch starts at the left edge.
        layoutManager.scrollToPositionWithOffset(selectedColorIndex, 0);

        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.back) {
            activity.onBackPressed();
        } else if (id == ResourceIds.undo) {
            paintView.undo();
        } else if (id == ResourceIds.redo) {
            paintView.redo();
        } else if (id == ResourceIds.save) {
            // The result comes back through onApply in the callback given to the EditorView.
            paintView.save();
        } else {
            Tool tool;
            DrawMode mode;
            // Both brush and eraser draw by hand; the shape buttons keep the BRUSH tool and change
            // only the mode.
            if (id == ResourceIds.tool_brush) {
                tool = Tool.BRUSH;
                mode = DrawMode.HAND_WRITE;
            } else if (id == ResourceIds.tool_eraser) {
                tool = Tool.ERASER;
                mode = DrawMode.HAND_WRITE;
            } else if (id == ResourceIds.tool_line) {
                tool = Tool.BRUSH;
                mode = DrawMode.LINE;
            } else if (id == ResourceIds.tool_round_rect) {
                tool = Tool.BRUSH;
                mode = DrawMode.HOLLOW_ROUND_RECT;
            } else if (id == ResourceIds.tool_oval) {
                tool = Tool.BRUSH;
                mode = DrawMode.HOLLOW_OVAL;
            } else if (id == ResourceIds.tool_arrow) {
                tool = Tool.BRUSH;
                mode = DrawMode.ARROW;
            } else {
                return;
            }
            selectTool(v, tool, mode);
        }
    }

    /**
     * Moves the selected state to the tapped button, then sets the size: brushSize 4 with a scale
     * factor of 2 gives 8 for the brush and 32 for the eraser.
     */
    private void selectTool(View selectedView, ItemSelector tool, DrawMode mode) {
        selectedToolView.setSelected(false);
        selectedToolView = selectedView;
        selectedToolView.setSelected(true);
        paintView.setTool(tool);
        paintView.setDrawMode(mode);
        if (tool == Tool.ERASER) {
            paintView.setSize(brushSize * 4 * paintView.getScaleFactor());
        } else {
            paintView.setSize(brushSize * paintView.getScaleFactor());
        }
    }

    // Consumes all touches so they do not reach views below the fragment
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void updateUndoRedoState(int undoSize, int redoSize) {
        // Each button is fully opaque and enabled only while its stack has entries.
        undoButton.setAlpha(undoSize > 0 ? 1 : 0.4f);
        undoButton.setEnabled(undoSize > 0);

        redoButton.setAlpha(redoSize > 0 ? 1 : 0.4f);
        redoButton.setEnabled(redoSize > 0);
    }

    @Override
    public void hideSizePreview() {
        // Called by the editor view's paint-state listener to fold away the size preview.
        sizeView.collapse();
    }

    @Override
    public void onColorSelected(int position) {
        // Positions 0, 1 and 2 map to 2, 4 and 7; any other position keeps the old multiplier, but
        // the size is still reapplied.
        switch (position) {
            case 0:
                brushSize = 2;
                break;
            case 1:
                brushSize = 4;
                break;
            case 2:
                brushSize = 7;
                break;
        }
        if (paintView.getTool() == Tool.ERASER) {
            paintView.setSize(brushSize * 4 * paintView.getScaleFactor());
        } else {
            paintView.setSize(brushSize * paintView.getScaleFactor());
        }
        // Cancels the pending auto-collapse posted in onCreateView.
        sizeView.removeCallbacks(this);
    }

    @Override
    public void run() {
        // Runs as the delayed callback posted on sizeView.
        sizeView.collapse();
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorHolder> {
        private final int[] colors;

        public ColorAdapter() {
            colors = activity.getResources()
                    .getIntArray(ArrayIds.brush_colors);
            // Set here so it is ready before onCreateView reads colors at this index; the colour
            // array needs at least nine entries.
            selectedColorIndex = 8;
        }

        @Override
        public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorHolder(LayoutInflater.from(activity)
                    .inflate(LayoutIds.item_color, parent, false));
        }

        @Override
        public void onBindViewHolder(ColorHolder holder, int position) {
            holder.bindColor(position);
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }
    }

    private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView swatchView;

        public ColorHolder(View itemView) {
            super(itemView);
            swatchView = itemView.findViewById(ResourceIds.color_swatch);
            itemView.setOnClickListener(this);
        }

        public void bindColor(int position) {
            Drawable background = ContextCompat.getDrawable(activity, DrawableIds.color_swatch_background);
            // A LightingColorFilter with the colour as multiplier and 0 added scales each channel,
            // so a white background takes exactly the swatch colour.
            background.setColorFilter(new LightingColorFilter(colorAdapter.colors[position], 0));
            swatchView.setBackground(background);

            if (selectedColorIndex == position) {
                swatchView.setImageResource(DrawableIds.color_selected);
            } else {
                // Clears the mark on recycled holders that are not selected.
                swatchView.setImageDrawable(null);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION appears while adapter updates are pending; the click is dropped then.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Picking a colour always switches the paint view back to the brush tool.
            paintView.setTool(Tool.BRUSH);
            paintView.setPaintBrush(new PaintBrush(colorAdapter.colors[position]));
            int oldPosition = selectedColorIndex;
            selectedColorIndex = position;
            // Rebinding the old and new positions moves the selected mark.
            colorAdapter.notifyItemChanged(oldPosition);
            colorAdapter.notifyItemChanged(selectedColorIndex);
            // If the eraser was active, going through onClick also updates the selected button,
            // the mode and the size, not just the tool.
            if (selectedToolView.getId() == ResourceIds.tool_eraser) {
                BrushFragment.this.onClick(brushButton);
            }
            sizeView.setColor(colorAdapter.colors[position]);
        }
    }
}
