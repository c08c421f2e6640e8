/*
 * Runs a slide-up panel that picks the background pattern of a JigsawModelLayout. It uses a
 * horizontal list whose first item means no pattern, resource 0, and whose other items map to the
 * patterns array. A click applies the choice to the layout at once as a preview. show records the
 * current resource in savedValue, confirm updates savedValue and hides, and cancel or hideIfShown
 * restores savedValue. The list is centred when all its items fit within the screen width.
 */
package app.collage.panel;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ids.ColorIds;
import app.res.ids.DimenIds;
import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import editor.view.animation.SlidePanel;
import collage.decoration.SpacingDecoration;
import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.lb.library.DensityUtil;
import com.lb.library.ScreenUtil;

public class PaddingPanel extends SlidePanel implements View.OnClickListener {

	private class PaddingAdapter extends RecyclerView.Adapter<PaddingHolder> {

		@Override
		public int getItemCount() {
			// One extra row for the "none" item, so positions 1 to 9 map to patterns[position -
			// 1].
			return patterns.length + 1;
		}

		@Override
		public void onBindViewHolder(PaddingHolder holder, int position) {
			holder.bind(position);
		}

		@Override
		public PaddingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new PaddingHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_pattern, parent, false));
		}

	}

	private class PaddingHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private ImageView image;
private ImageView check;

		public PaddingHolder(View itemView) {
			super(itemView);
			image = itemView.findViewById(ResourceIds.item_image);
			check = itemView.findViewById(ResourceIds.item_check);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			itemView.setOnClickListener(this);
		}

		public void bind(int position) {
			// position 0 is the "no pattern" item
			if(position == 0) {
				int padding = DensityUtil.dp2px(activity, 13.0f);
				image.setPadding(padding, padding, padding, padding);
				image.setBackgroundColor(activity.getResources().getColor(ColorIds.pattern_none_background));
				image.setImageResource(DrawableIds.ic_pattern_none);
				if(layout.getPatternResource() == 0) {
					check.setImageResource(DrawableIds.ic_selected);
					return;
				}
			} else {
				// Padding and background are reset because a holder used for the "none" row may be
				// recycled here.
				image.setPadding(0, 0, 0, 0);
				image.setBackgroundColor(Color.TRANSPARENT);
				image.setImageResource(patterns[position - 1]);
				if(layout.getPatternResource() == patterns[position - 1]) {
					check.setImageResource(DrawableIds.ic_selected);
					return;
				}
			}
			// Reached only when this row is not the current pattern. It clears any check left
			// behind by a recycled row.
			check.setImageDrawable(null);
		}

		@Override
		public void onClick(View v) {
			int index = getAdapterPosition();
			if(index == RecyclerView.NO_POSITION)
				return;
			// Choosing the current pattern again does nothing. Otherwise every row is rebound,
			// because the previously checked position is not tracked.
			int current = layout.getPatternResource();
			if(index == 0) {
				if(current == 0)
					return;
				layout.setPatternResource(0);
			} else {
				if(patterns[index - 1] == current)
					return;
				layout.setPatternResource(patterns[index - 1]);
			}
			adapter.notifyDataSetChanged();
		}

	}

	private JigsawModelLayout layout;
	private int[] patterns;
	/**
	 * The pattern resource as of show or the last confirm, where 0 means no pattern. hideIfShown
	 * reverts to it.
	 */
	private int savedValue;
	private View rootView;
	private PaddingAdapter adapter;

	public PaddingPanel(GridCollageActivity activity, JigsawModelLayout layout) {
		super(activity);
		this.layout = layout;
		rootView = activity.getLayoutInflater().inflate(LayoutIds.panel_pattern, null);
		// consume touches so they do not reach the views below
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		patterns = new int[] { DrawableIds.pattern_1, DrawableIds.pattern_2, DrawableIds.pattern_3, DrawableIds.pattern_4, DrawableIds.pattern_5,
				DrawableIds.pattern_6, DrawableIds.pattern_7, DrawableIds.pattern_8, DrawableIds.pattern_9 };

		rootView.findViewById(ResourceIds.btn_cancel).setOnClickListener(this);
		rootView.findViewById(ResourceIds.btn_confirm).setOnClickListener(this);

		RecyclerView recyclerView = rootView.findViewById(ResourceIds.pattern_list);
		int spacing = activity.getResources().getDimensionPixelSize(DimenIds.pattern_spacing);
		recyclerView.addItemDecoration(new SpacingDecoration(spacing, true, false));
		recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
		adapter = new PaddingAdapter();
		recyclerView.setAdapter(adapter);

		// center the list when all items fit on the screen
		int total = spacing * 2 * (patterns.length + 1) + (patterns.length + 1) * DensityUtil.dp2px(activity, 56.0f);
		int available = ScreenUtil.getScreenWidth(activity);
		int diff = available - total;
		if(diff > 0) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
			params.leftMargin = params.rightMargin = diff / 2;
		}
	}

	@Override
	public boolean hideIfShown() {
		// Undoes an unconfirmed preview, then rebinds the list so the check marks match the
		// restored pattern.
		if(savedValue != layout.getPatternResource()) {
			layout.setPatternResource(savedValue);
			adapter.notifyDataSetChanged();
		}
		return super.hideIfShown();
	}

	/**
	 * Pass true only the first time. Afterwards the root view already sits in the container.
	 */
	public void show(boolean shouldAdd) {
		super.show();
		if(shouldAdd) {
			container.addView(rootView);
		} else
			container.bringChildToFront(rootView);
		savedValue = layout.getPatternResource();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == ResourceIds.btn_confirm) {
			// Saving first makes the confirmed pattern the value that any later revert returns to.
			savedValue = layout.getPatternResource();
			hide();
		} else
			hideIfShown();
	}

}
