/*
 * Runs the photo-adjustment screen: seven adjustment items share one seek bar, and each item keeps
 * its own progress in a ParamFilter taken from the effect list. The fields `selectedIndex`,
 * `drawerLayout` and `textValue` must move together: `onClick` changes the index, `selectItem`
 * swaps the highlighted layouts, and `updateItemViews` repoints `textValue` and moves the seek
 * bar. `onProgressChanged` then writes the new progress into the selected item and asks the GPU
 * view to re-render through an AdjustFilterGroup built over the same list. Save reads the
 * processed bitmap on a background task, then hands it to the activity on the UI thread.
 */
package app.editor.brush;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import app.res.ids.ColorIds;
import app.res.ids.DimenIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import app.editor.gl.ParamFilter;
import app.editor.gl.effect.AdjustFilterGroup;
import app.editor.gl.effect.EffectItem;
import app.util.ItemIdLists;
import app.photo.editor.util.task.BackgroundTask;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.myview.DoubleOriSeekBar;
import com.prisario.photoeditor.myview.GPUImageView;
import com.lb.library.ScreenUtil;

import java.util.ArrayList;

public class AdjustFragment extends Fragment implements View.OnTouchListener, View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	private PhotoEditorActivity activity;
	private GPUImageView imageView;
	private AdjustFilterGroup effectRenderer;
	private EffectItem originalEffect;
	private ArrayList<EffectItem> effectItems;
	private int selectedIndex;
	private DoubleOriSeekBar seekBar;

	private TextView textValue;
	private TextView textName;
    private LinearLayout drawerLayout;
    private LinearLayout oldDrawerLayout;


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a PhotoEditorActivity, or this cast throws ClassCastException.
		activity = (PhotoEditorActivity) context;
	}

	@Override
	public void onClick(View v) {
		// Each item branch returns early when its item is already selected, so re-tapping does
		// nothing. Otherwise it reads isZero() from the outgoing item before changing the index.
		// That flag decides whether the outgoing item's value label is hidden.
		int id = v.getId();
		if (id == ResourceIds.firstAdjustItem) {
			if (selectedIndex == 0) {
				return;
			}
			boolean isZero = ((ParamFilter) effectItems.get(selectedIndex)).isZero();
			selectedIndex = 0;
			selectItem(v, isZero);
		} else if (id == ResourceIds.secondAdjustItem) {
			if (selectedIndex == 1) {
				return;
			}
			boolean isZero = ((ParamFilter) effectItems.get(selectedIndex)).isZero();
			selectedIndex = 1;
			selectItem(v, isZero);
		} else if (id == ResourceIds.thirdAdjustItem) {
			if (selectedIndex == 2) {
				return;
			}
			boolean isZero = ((ParamFilter) effectItems.get(selectedIndex)).isZero();
			selectedIndex = 2;
			selectItem(v, isZero);
		} else if (id == ResourceIds.fourthAdjustItem) {
			if (selectedIndex == 3) {
				return;
			}
			boolean isZero = ((ParamFilter) effectItems.get(selectedIndex)).isZero();
			selectedIndex = 3;
			selectItem(v, isZero);
		} else if (id == ResourceIds.fifthAdjustItem) {
			if (selectedIndex == 4) {
				return;
			}
			boolean isZero = ((ParamFilter) effectItems.get(selectedIndex)).isZero();
			selectedIndex = 4;
			selectItem(v, isZero);
		} else if (id == ResourceIds.sixthAdjustItem) {
			if (selectedIndex == 5) {
				return;
			}
			boolean isZero = ((ParamFilter) effectItems.get(selectedIndex)).isZero();
			selectedIndex = 5;
			selectItem(v, isZero);
		} else if (id == ResourceIds.seventhAdjustItem) {
			if (selectedIndex == 6) {
				return;
			}
			boolean isZero = ((ParamFilter) effectItems.get(selectedIndex)).isZero();
			selectedIndex = 6;
			selectItem(v, isZero);
		} else if(id == ResourceIds.backButton) {
			activity.onBackPressed();
		} else if (id == ResourceIds.saveButton) {
			// The bitmap is read off the UI thread while a loading indicator shows. Only the
			// result is posted back to the UI thread to replace the activity's bitmap and close
			// the screen.
			activity.showLoading(true);
			imageView.setVisibility(View.GONE);
			BackgroundTask.execute(new Runnable() {

				@Override
				public void run() {
					final Bitmap bitmap = imageView.getProcessor().getBitmap();
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							activity.showLoading(false);
							activity.setCurrentBitmap(bitmap);
							activity.onBackPressed();
						}
					});
				}
			});
		} else if(id == ResourceIds.resetButton) {
			// Moves the seek bar back to the selected item's default progress.
			int progress = ((ParamFilter )effectItems.get(selectedIndex)).getDefaultProgress();
			// When the value actually changes, this goes through onProgressChanged, which stores
			// it in the item, updates both labels and re-renders.
			seekBar.setProgress(progress);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutIds.adjustFragment, null);
		// The root listener returns true in onTouch, so touches on empty areas are consumed here.
		view.setOnTouchListener(this);
		LinearLayout adjustLayout = (LinearLayout) view.findViewById(ResourceIds.adjustItemContainer);
		int itemCount = adjustLayout.getChildCount();
		// Example: 7 items at 60px each take 420px, which is less than a 1080px screen, so the row
		// is centered. Otherwise it keeps its gravity and can scroll. The cast assumes the
		// container's parent is a FrameLayout.
		int itemWidth = activity.getResources().getDimensionPixelSize(DimenIds.adjustItemWidth);
		// Center the items when they all fit on the screen
		if (itemCount * itemWidth < ScreenUtil.getScreenWidth(activity)) {
			FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) adjustLayout.getLayoutParams();
			param.gravity = Gravity.CENTER_HORIZONTAL;
		}
		Bitmap bitmap = activity.getCurrentBitmap();
		imageView = (GPUImageView) view.findViewById(ResourceIds.gpuImageView);
		// The width/height ratio sizes the GL view to the photo's shape.
		imageView.setRatio(((float) bitmap.getWidth()) / bitmap.getHeight());
		imageView.setImage(bitmap);
		effectItems = ItemIdLists.createEffects();
		// Posted to run after the view is attached. The view's existing filter is captured first,
		// so the compare button can switch back to it.
		imageView.post(new Runnable() {

			@Override
			public void run() {
				originalEffect = imageView.getFilter();
				effectRenderer = new AdjustFilterGroup(effectItems);
				imageView.setFilter(effectRenderer);
			}
		});

		LinearLayout firstLayout = (LinearLayout) view.findViewById(ResourceIds.firstAdjustItem);
		firstLayout.setOnClickListener(this);
		LinearLayout layout = (LinearLayout) view.findViewById(ResourceIds.secondAdjustItem);
		layout.setOnClickListener(this);
		layout = (LinearLayout) view.findViewById(ResourceIds.thirdAdjustItem);
		layout.setOnClickListener(this);
		layout = (LinearLayout) view.findViewById(ResourceIds.fourthAdjustItem);
		layout.setOnClickListener(this);
		layout = (LinearLayout) view.findViewById(ResourceIds.fifthAdjustItem);
		layout.setOnClickListener(this);
		layout = (LinearLayout) view.findViewById(ResourceIds.sixthAdjustItem);
		layout.setOnClickListener(this);
		layout = (LinearLayout) view.findViewById(ResourceIds.seventhAdjustItem);
		layout.setOnClickListener(this);
		textName = (TextView) view.findViewById(ResourceIds.adjustProgressText);
		seekBar = (DoubleOriSeekBar) view.findViewById(ResourceIds.adjustSeekBar);
		seekBar.setOnSeekBarChangeListener(this);
		// `selectedIndex` starts at 0, so the first item is highlighted and loaded into the seek
		// bar with nothing to un-highlight.
		drawerLayout = firstLayout;
		oldDrawerLayout = null;
		updateItemViews(drawerLayout, oldDrawerLayout, false);
		view.findViewById(ResourceIds.backButton).setOnClickListener(this);
		view.findViewById(ResourceIds.saveButton).setOnClickListener(this);
		view.findViewById(ResourceIds.compareButton).setOnTouchListener(this);
		view.findViewById(ResourceIds.resetButton).setOnClickListener(this);
		return view;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Programmatic setProgress calls from updateItemViews and reset also land here, because
		// `fromUser` is not checked. `textValue` must already point at the selected item's label.
		synchronized (this) {
			// Example: item default 50, progress 30: both labels show "-20". For any other default
			// they show "30".
			ParamFilter item = (ParamFilter) effectItems.get(selectedIndex);
			item.setProgress(progress);
			// Both labels get the same text. An item whose default is 50 shows progress minus 50, so 50
			// shows "0".
			String text = item.getDefaultProgress() == 50 ? (progress - 50) + "" : progress + "";
			textValue.setText(text);
			textName.setText(text);
			imageView.requestRender();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While the compare button is held, the unfiltered image is shown
		if (v.getId() == ResourceIds.compareButton) {
			// ACTION_DOWN falls through to the final return true, which keeps receiving the
			// gesture. Other actions such as moves return false.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					imageView.setFilter(originalEffect);
					v.setPressed(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					imageView.setFilter(effectRenderer);
					v.setPressed(false);
					return true;
				default:
					return false;
			}
		}
		return true;
	}

	public void selectItem(View view, boolean needChangeSeekBar) {
		oldDrawerLayout = drawerLayout;
		drawerLayout = (LinearLayout) view;
		// Passing needChangeSeekBar through means the old item's value label hides only when its
		// isZero() was true.
		updateItemViews(drawerLayout, oldDrawerLayout, needChangeSeekBar);
	}

	private void updateItemViews(LinearLayout selectLayout, LinearLayout oldLayout, boolean needChangeSeekBar) {
		if (selectLayout != null) {
			// Child positions 1, 2 and 3 are assumed to be the icon, name and value views of each
			// item layout.
			ImageView imageView = (AppCompatImageView) selectLayout.getChildAt(1);
			TextView nameView = (TextView) selectLayout.getChildAt(2);
			// `textValue` is repointed before setProgress below, so any onProgressChanged call it
			// triggers writes to the new item's label.
			textValue = (TextView) selectLayout.getChildAt(3);

			int color = getResources().getColor(ColorIds.itemSelectedColor);
			imageView.setColorFilter(color);
			nameView.setTextColor(color);
			textValue.setTextColor(color);
			textValue.setVisibility(View.VISIBLE);

			ParamFilter item = (ParamFilter) effectItems.get(selectedIndex);
			int progress = item.getProgress();
			// A default of 50 means the seek bar is centered on zero
			boolean isOriMode = item.getDefaultProgress() == 50;
            // The origin mode is set before the progress so the bar draws the new value against
            // the right origin.
            seekBar.setDoubleOrigin(isOriMode);
			String text = isOriMode ? progress - 50 + "" : progress + "";
			textValue.setText(text);
			textName.setText(text);
            seekBar.setProgress(progress);
		}
		if (oldLayout != null) {
			ImageView imageView = (AppCompatImageView) oldLayout.getChildAt(1);
			TextView nameView = (TextView) oldLayout.getChildAt(2);
			TextView textView = (TextView) oldLayout.getChildAt(3);
			imageView.setColorFilter(Color.WHITE);
			nameView.setTextColor(Color.WHITE);
			textView.setTextColor(Color.WHITE);
			textView.setVisibility(needChangeSeekBar ? View.INVISIBLE : View.VISIBLE);
		}
	}
}
