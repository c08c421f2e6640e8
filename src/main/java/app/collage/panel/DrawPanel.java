/*
 * Runs a slide-up drawing panel around a DrawView taken from the activity. Tool buttons set its
 * mode, a horizontal color list sets its color, a SizeView picks the stroke width, and undo, redo,
 * cancel and confirm forward to it. The DrawView reports back through updateUndoRedo and
 * onSizeAnimationEnd. The inner adapter and holder share selectedIndex with the panel. Picking a
 * color rebinds the old and new rows, updates both views, and turns an active eraser back into the
 * pen. show(true) attaches the root view, later calls bring it forward, and hide turns drawing
 * off.
 */
package app.collage.panel;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ids.ArrayIds;
import app.res.ids.DimenIds;
import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import editor.view.animation.SlidePanel;
import collage.decoration.SpacingDecoration;
import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.DrawView;
import com.prisario.photoeditor.myview.SizeView;

public class DrawPanel extends SlidePanel implements View.OnClickListener, DrawView.UndoRedoListener, SizeView.ColorSelectListener, Runnable, DrawView.SizeListener {

	/**
	 * Colors come from the draw_colors array. The constructor preselects index 8, so the array
	 * needs at least nine entries.
	 */
	private class DrawAdapter extends RecyclerView.Adapter<DrawHolder> {

		private final int[] colors;

		public DrawAdapter() {
			colors = activity.getResources().getIntArray(ArrayIds.draw_colors);
			selectedIndex = 8;
			// The DrawView starts drawing in the preselected color before any row is bound.
			drawView.setColor(colors[selectedIndex]);
		}

		@Override
		public int getItemCount() {
			return colors.length;
		}

		@Override
		public void onBindViewHolder(DrawHolder holder, int position) {
			holder.bind(position);
		}

		@Override
		public DrawHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new DrawHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_draw_color, parent, false));
		}

	}

	private class DrawHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private final ImageView image;

		public DrawHolder(View itemView) {
			super(itemView);

			image = itemView.findViewById(ResourceIds.color_image);
			itemView.setOnClickListener(this);
		}

		public void bind(int position) {
			Drawable background = ContextCompat.getDrawable(activity, DrawableIds.bg_color_circle);
			// A LightingColorFilter with the color as multiplier and 0 as addition turns white
			// parts of the circle exactly into that color.
			background.setColorFilter(new LightingColorFilter(adapter.colors[position], 0));
			image.setBackground(background);
			// Only the row equal to selectedIndex shows the check. Every other row clears it,
			// which matters because views are recycled.
			if(selectedIndex == position)
				image.setImageResource(DrawableIds.ic_color_checked);
			else
				image.setImageDrawable(null);
		}

		@Override
		public void onClick(View v) {
			// Ignores clicks on a row that is being removed or has not been laid out yet.
			if(getAdapterPosition() == RecyclerView.NO_POSITION)
				return;
			// The old row is notified before selectedIndex changes, so both the old and the new
			// row rebind.
			adapter.notifyItemChanged(selectedIndex);
			selectedIndex = getAdapterPosition();
			adapter.notifyItemChanged(selectedIndex);
			drawView.setColor(adapter.colors[selectedIndex]);
			// picking a color while erasing switches back to the pen
			if(drawView.getMode() == DrawView.Mode.ERASER)
				DrawPanel.this.onClick(penButton);
			sizeView.setColor(adapter.colors[selectedIndex]);
		}

	}

	private DrawView drawView;
	private DrawAdapter adapter;
	/**
	 * Holds 2, 4 or 7, chosen by SizeView index 0, 1 or 2. It starts at 4 to match index 1 passed
	 * to sizeView.setColors below.
	 */
	private int strokeWidth;
	private int selectedIndex;
	private View penButton;
	private View undoButton;
	private View redoButton;
	private View selectedTool;
	private View rootView;
	private SizeView sizeView;

	public DrawPanel(GridCollageActivity activity) {
		super(activity);
		drawView = activity.findViewById(ResourceIds.draw_view);
		strokeWidth = 4;
		drawView.setStrokeWidth(strokeWidth);
		drawView.setUndoRedoListener(this);
		drawView.setSizeListener(this);

		// Inflated without a parent. show(true) attaches it to the container.
		rootView = activity.getLayoutInflater().inflate(LayoutIds.panel_draw, null);
		// consume touches so they do not reach the views below
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		rootView.findViewById(ResourceIds.btn_cancel).setOnClickListener(this);
		rootView.findViewById(ResourceIds.btn_confirm).setOnClickListener(this);
		undoButton = rootView.findViewById(ResourceIds.btn_undo);
		undoButton.setOnClickListener(this);
		// Undo and redo start dimmed and disabled until updateUndoRedo reports history.
		undoButton.setAlpha(0.4f);
		undoButton.setEnabled(false);
		redoButton = rootView.findViewById(ResourceIds.btn_redo);
		redoButton.setOnClickListener(this);
		redoButton.setAlpha(0.4f);
		redoButton.setEnabled(false);
		penButton = rootView.findViewById(ResourceIds.tool_pen);
		penButton.setOnClickListener(this);
		// The pen starts as the selected tool. selectTool depends on selectedTool never being
		// null.
		selectedTool = penButton;
		selectedTool.setSelected(true);
		rootView.findViewById(ResourceIds.tool_line).setOnClickListener(this);
		rootView.findViewById(ResourceIds.tool_rect).setOnClickListener(this);
		rootView.findViewById(ResourceIds.tool_oval).setOnClickListener(this);
		rootView.findViewById(ResourceIds.tool_arrow).setOnClickListener(this);
		rootView.findViewById(ResourceIds.tool_eraser).setOnClickListener(this);

		RecyclerView recyclerView = rootView.findViewById(ResourceIds.color_list);
		int spacing = activity.getResources().getDimensionPixelSize(DimenIds.draw_color_spacing);
		recyclerView.addItemDecoration(new SpacingDecoration(spacing, true, false));
		LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(manager);
		adapter = new DrawAdapter();
		recyclerView.setAdapter(adapter);

		sizeView = activity.findViewById(ResourceIds.size_view);
		sizeView.setColors(1, adapter.colors[selectedIndex]);
		sizeView.setColorSelectListener(this);
		// Collapses the SizeView after 3 seconds unless a size is picked first, because
		// onColorSelected removes this callback.
		sizeView.postDelayed(this, 3000);
		// Scrolls so that the preselected color, index 8, sits at the start of the list.
		manager.scrollToPositionWithOffset(selectedIndex, 0);
	}

	private void selectTool(View v) {
		selectedTool.setSelected(false);
		selectedTool = v;
		selectedTool.setSelected(true);
	}

	@Override
	public void updateUndoRedo(int undoNum, int redoNum) {
		// Example: undoNum 2 and redoNum 0 leave undo fully opaque and enabled, and redo at 0.4
		// alpha and disabled.
		undoButton.setAlpha(undoNum > 0 ? 1.0f : 0.4f);
		undoButton.setEnabled(undoNum > 0);
		redoButton.setAlpha(redoNum > 0 ? 1.0f : 0.4f);
		redoButton.setEnabled(redoNum > 0);
	}

	@Override
	public void onSizeAnimationEnd() {
		sizeView.collapse();
	}

	@Override
	public void hide() {
		super.hide();
		sizeView.setVisibility(View.INVISIBLE);
		drawView.setDrawEnabled(false);
	}

	@Override
	public void onColorSelected(int index) {
		// The index selects a stroke width. An index outside 0 to 2 keeps the current width and
		// just reapplies it.
		switch (index) {
		case 0:
			strokeWidth = 2;
			break;
		case 1:
			strokeWidth = 4;
			break;
		case 2:
			strokeWidth = 7;
			break;
		}
		drawView.setStrokeWidth(strokeWidth);
		// Cancels the pending automatic collapse posted in the constructor.
		sizeView.removeCallbacks(this);
	}

	@Override
	public boolean hideIfShown() {
		drawView.discard();
		return super.hideIfShown();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Tool ids fall through to selectTool at the end. Action buttons and unknown ids return
		// early, so the tool highlight stays where it was.
		if(id == ResourceIds.tool_eraser)
			drawView.setMode(DrawView.Mode.ERASER);
		else if(id == ResourceIds.tool_pen)
			drawView.setMode(DrawView.Mode.PEN);
		else if(id == ResourceIds.tool_line)
			drawView.setMode(DrawView.Mode.LINE);
		else if(id == ResourceIds.tool_rect)
			drawView.setMode(DrawView.Mode.RECT);
		else if(id == ResourceIds.tool_oval)
			drawView.setMode(DrawView.Mode.OVAL);
		else if(id == ResourceIds.tool_arrow)
			drawView.setMode(DrawView.Mode.ARROW);
		else if(id == ResourceIds.btn_cancel) {
			// Cancel discards the pending strokes and confirm commits them. Both then hide the
			// panel.
			drawView.discard();
			hide();
			return;
		} else if(id == ResourceIds.btn_confirm) {
			drawView.confirm();
			hide();
			return;
		} else if(id == ResourceIds.btn_undo) {
			drawView.undo();
			return;
		} else if(id == ResourceIds.btn_redo) {
			drawView.redo();
			return;
		} else
			return;
		selectTool(v);
	}

	/**
	 * Pass true only on the first showing. Adding rootView again while it already has a parent
	 * would make addView throw.
	 */
	public void show(boolean shouldAdd) {
		super.show();
		if(shouldAdd) {
			container.addView(rootView);
		} else
			container.bringChildToFront(rootView);
		sizeView.setVisibility(View.VISIBLE);
		drawView.setDrawEnabled(true);
	}

	@Override
	public void run() {
		sizeView.collapse();
	}

}
