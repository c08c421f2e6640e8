/*
 * Shows a horizontal strip of background pictures for the collage and previews a tapped one on the
 * JigsawModelLayout straight away. attach snapshots the layout's background object, path and blur
 * progress, and marks the list item whose drawable matches. apply writes that snapshot back unless
 * confirm first replaced it with the current background, and then asks the listener to update the
 * foreground. The holders share selectedPosition, adapter and container with the panel, so the
 * selected row draws the marker.
 */
package app.collage.panel;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import collage.decoration.SpacingDecoration;
import app.photo.editor.common.callback.PanelCallback;
import app.util.ItemIdLists;
import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.lb.library.DensityUtil;

public class BackgroundPanel2 implements View.OnClickListener, PanelCallback {

	class BackgroundHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private ImageView image;
		
		public BackgroundHolder(View itemView) {
			super(itemView);
			image = (ImageView) itemView;
			itemView.setOnClickListener(this);
		}

		/**
		 * Each row shows its picture as its background. The selected row also gets the adapter's
		 * placeholder drawn on top, and binding it clears any foreground left on the collage
		 * container.
		 */
		public void bind(int position) {
			image.setBackgroundResource(ItemIdLists.ids[position]);
			if(selectedPosition == getAdapterPosition()) {
				image.setImageDrawable(adapter.placeholder);
				if(container.getForeground() != null)
					container.setForeground(null);
			} else
				image.setImageDrawable(null);
		}

		@Override
		public void onClick(View v) {
			if(getAdapterPosition() == RecyclerView.NO_POSITION)
				return;
			// The old row is redrawn first so that its marker goes away; -1 means no row has been
			// selected yet.
			if(selectedPosition >= 0)
				adapter.notifyItemChanged(selectedPosition);
			selectedPosition = getAdapterPosition();
			adapter.notifyItemChanged(selectedPosition);
			// A tapped picture clears any background path and sets the blur progress to 125 along
			// with the new drawable.
			modelLayout.setBackgroundPath("");
			modelLayout.setBlurProgress(125);
			modelLayout.setBackgroundObject(activity.getResources().getDrawable(ItemIdLists.ids[getAdapterPosition()]));
		}

	}

	class BackgroundAdapter extends RecyclerView.Adapter<BackgroundHolder> {

		private Drawable placeholder;

		public BackgroundAdapter() {
			placeholder = ContextCompat.getDrawable(activity, DrawableIds.ic_selected);
		}

		@Override
		public int getItemCount() {
			return ItemIdLists.ids.length;
		}

		@Override
		public void onBindViewHolder(BackgroundHolder holder, int position) {
			holder.bind(position);
		}

		@Override
		public BackgroundHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new BackgroundHolder(activity.getLayoutInflater().inflate(LayoutIds.item_background, parent, false));
		}

	}

	/**
	 * Part of the snapshot taken in attach, together with pendingPath and pendingValue, which
	 * apply writes back.
	 */
	private Object pendingImage;
	private BackgroundAdapter adapter;
	/**
	 * Compared with getAdapterPosition in bind; -1 matches no row.
	 */
	private int selectedPosition = -1;
	private final GridCollageActivity activity;
	private CollageBackgroundPanel listener;
	private final JigsawModelLayout modelLayout;

	private FrameLayout container;
	private final View panelView;
	private String pendingPath;
	private int pendingValue;

	public BackgroundPanel2(GridCollageActivity activity, JigsawModelLayout modelLayout, CollageBackgroundPanel listener) {
		this.activity = activity;
		this.modelLayout = modelLayout;
		this.listener = listener;
		container = activity.findViewById(ResourceIds.collage_container);
		panelView = activity.getLayoutInflater().inflate(LayoutIds.panel_background_picker, null);

		// consume touches so they do not reach the views below
		panelView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		panelView.findViewById(ResourceIds.btn_cancel).setOnClickListener(this);
		panelView.findViewById(ResourceIds.btn_confirm).setOnClickListener(this);

		RecyclerView recyclerView = panelView.findViewById(ResourceIds.background_list);

		// 4 dp converted to pixels for this screen's density.
		int spacing = DensityUtil.dp2px(activity, 4.0f);
		recyclerView.addItemDecoration(new SpacingDecoration(spacing, true, false));
		recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
		adapter = new BackgroundAdapter();
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void apply() {
		// This is a reference comparison. After confirm, pendingImage is the current object, so
		// nothing is restored. After cancel, the previewed background is replaced by the snapshot.
		if(!(pendingImage == modelLayout.getBackgroundObject())) {
			modelLayout.setBackgroundObject(pendingImage);
			modelLayout.setBackgroundPath(pendingPath);
			modelLayout.setBlurProgress(pendingValue);
		}
		listener.updateForeground();
	}

	/**
	 * Shows this panel in the PanelContainer and remembers the current background so it can be restored.
	 */
	public void attach(PanelContainer container) {
		container.show(this, panelView);

		pendingImage = modelLayout.getBackgroundObject();
		pendingPath = modelLayout.getBackgroundPath();
		pendingValue = modelLayout.getBlurProgress();

		// Only a drawable background can match a list item. The loop has no break, so the last
		// index whose constant state matches wins.
		if(pendingImage instanceof Drawable) {
			for(int i = 0; i < ItemIdLists.ids.length; i++) {
				Drawable ins = activity.getResources().getDrawable(ItemIdLists.ids[i]);
				if(ins.getCurrent().getConstantState().equals(((Drawable)pendingImage).getConstantState()))
					selectedPosition = i;
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Confirm makes the previewed background the pending one, so apply keeps it; views with
		// any other id than the two buttons are ignored.
		if(id == ResourceIds.btn_confirm)
			pendingImage = modelLayout.getBackgroundObject();
		else if(id != ResourceIds.btn_cancel)
			return;
		// Both buttons leave the panel through the activity's back handling.
		activity.onBackPressed();
	}

}
