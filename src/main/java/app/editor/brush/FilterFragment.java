/*
 * Shows a GL preview with one of three effects: none, brightness or exposure. The user moves the
 * effect's mouse point by dragging, resizes it by pinching, and sets its strength with a seek bar.
 * `currentEffect` is the one piece of state that the click, seek bar, scroll and scale handlers
 * all act on. Each MouseFilter stores its last progress through setDefaultProgress, so
 * selectEffect can restore the bar when the user switches back. Save reads the processed bitmap
 * off the UI thread and returns it to the activity.
 */
package app.editor.brush;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import app.res.ids.ColorIds;
import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import app.res.ids.StringRes;
import app.editor.gl.BrightnessEffect;
import app.editor.gl.ExposureEffect;
import app.editor.gl.MouseFilter;
import app.editor.gl.NoneEffect;
import app.photo.editor.util.task.BackgroundTask;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.myview.GPUImageView;
import com.prisario.photoeditor.myview.doodle.ScaleDetector;

import java.util.ArrayList;

public class FilterFragment extends Fragment implements View.OnTouchListener, View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, ScaleDetector.ScaleListener {
	private PhotoEditorActivity activity;
	private LinearLayout selectedLayout;
	private AppCompatSeekBar seekBar;
	private GPUImageView imageView;
	private TextView valueText;
	private MouseFilter currentEffect;
	private ArrayList<MouseFilter> effectList;
	private GestureDetector gestureDetector;
	private ScaleDetector gestureHandler;
	private int selectedColor;

	private void setItemSelected(LinearLayout layout, boolean isSelect) {
		// Assumes child 0 is the icon and child 1 the name. Both are tinted with the selected
		// color, or white when deselected.
		ImageView imageView = (AppCompatImageView) layout.getChildAt(0);
		int color = isSelect ? selectedColor : Color.WHITE;
		imageView.setColorFilter(color);
		TextView textView = (TextView) layout.getChildAt(1);
		textView.setTextColor(color);
		layout.setSelected(isSelect);
	}

	@Override
	public boolean onScaleBegin(ScaleDetector gestureHandler) {
		return true;
	}

	@Override
	public boolean onScale(ScaleDetector gestureHandler) {
		synchronized (this) {
			// The factor is turned into a relative change: 1.2 becomes 0.2 and 0.8 becomes -0.2.
			currentEffect.scaleMouseSize(gestureHandler.getScaleFactor() - 1);
			imageView.requestRender();
			return true;
		}
	}

	@Override
	public void onScaleEnd(ScaleDetector gestureHandler) {
	}

	private void setupItem(LinearLayout layout, int drawableId, int stringId) {
		((AppCompatImageView) layout.findViewById(ResourceIds.itemIcon)).setImageResource(drawableId);
		((TextView) layout.findViewById(ResourceIds.itemName)).setText(stringId);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (PhotoEditorActivity) context;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceIds.noneEffectItem) {
			// The flag is false when the tapped effect is already current. In that case only the
			// highlight is redone and the filter and bar stay as they are.
			selectEffect(!(currentEffect instanceof NoneEffect), 0, v);
		} else if (id == ResourceIds.brightnessEffectItem) {
			selectEffect(!(currentEffect instanceof BrightnessEffect), 1, v);
		} else if (id == ResourceIds.exposureEffectItem) {
			selectEffect(!(currentEffect instanceof ExposureEffect), 2, v);
		} else if(id == ResourceIds.backButton) {
			activity.onBackPressed();
		} else if (id == ResourceIds.saveButton) {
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
			// Nothing is done when the label already reads "50". Because setProgress here is not
			// from the user, onProgressChanged skips it, so the value is applied by hand below.
			if("50".contentEquals(valueText.getText())) {
				return;
			}
			seekBar.setProgress(50);
			valueText.setText("50");
			currentEffect.setDefaultProgress(50);
			// 0.0102 equals (50 + 1) / 5000, the same exposure mapping onProgressChanged uses for
			// progress 50.
			currentEffect.applyValue(currentEffect instanceof ExposureEffect?0.0102f:50);
			imageView.requestRender();
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutIds.filterFragment, null);
		view.setOnTouchListener(this);
		Bitmap bitmap = activity.getCurrentBitmap();
		selectedColor = activity.getResources().getColor(ColorIds.itemSelectedColor);
		imageView = (GPUImageView) view.findViewById(ResourceIds.gpuImageView);
		int clearColor = activity.getResources().getColor(ColorIds.imageBackground);
		// Color channels 0–255 are scaled to the 0–1 floats GL expects. For example, 128 becomes
		// about 0.502.
		imageView.setClearColor(Color.red(clearColor) / 255.0f, Color.green(clearColor) / 255.0f, Color.blue(clearColor) / 255.0f);
		imageView.setRatio(((float) bitmap.getWidth()) / bitmap.getHeight());
		imageView.setImage(bitmap);
		// List positions 0, 1 and 2 must match the indices passed to selectEffect in onClick.
		effectList = new ArrayList<>();
		effectList.add(new NoneEffect(activity));
		effectList.add(new BrightnessEffect(activity));
		effectList.add(new ExposureEffect(activity));
		currentEffect = this.effectList.get(0);
		imageView.setFilter(currentEffect);
		imageView.setOnTouchListener(this);
		gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				synchronized (this) {
					// Only single-finger drags move the mouse point, so two-finger pinches reach
					// the scale detector alone.
					if (e1.getPointerCount() == 1 && e2.getPointerCount() == 1) {
						currentEffect.moveMouse(distanceX, distanceY);
						imageView.requestRender();
					}
					return true;
				}
			}
		});
		gestureHandler = new ScaleDetector(activity, this);
		gestureHandler.setScaleLimit(5);
		gestureHandler.setScaleSpeed(5);
		seekBar = (AppCompatSeekBar) view.findViewById(ResourceIds.filterSeekBar);
		seekBar.setProgress(50);
		seekBar.setOnSeekBarChangeListener(this);
		valueText = (TextView) view.findViewById(ResourceIds.filterProgressText);
		valueText.setText("50");
		LinearLayout layout = (LinearLayout) view.findViewById(ResourceIds.noneEffectItem);
		layout.setOnClickListener(this);
		setupItem(layout, DrawableIds.noneEffectIcon, StringRes.noneEffectName);
		selectedLayout = layout;
		layout = (LinearLayout) view.findViewById(ResourceIds.brightnessEffectItem);
		layout.setOnClickListener(this);
		setupItem(layout, DrawableIds.brightnessEffectIcon, StringRes.brightnessEffectName);
		layout = (LinearLayout) view.findViewById(ResourceIds.exposureEffectItem);
		layout.setOnClickListener(this);
		setupItem(layout, DrawableIds.exposureEffectIcon, StringRes.exposureEffectName);
		
		setItemSelected(selectedLayout, true);
		
		view.findViewById(ResourceIds.backButton).setOnClickListener(this);
		view.findViewById(ResourceIds.saveButton).setOnClickListener(this);
		view.findViewById(ResourceIds.resetButton).setOnClickListener(this);
		return view;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags apply values. Programmatic moves from reset and selectEffect are ignored
		// here.
		if(fromUser) {
			synchronized (this) {
				valueText.setText(progress + "");
				// Exposure gets (progress + 1) / 5000: 0 gives 0.0002 and 50 gives 0.0102. Other
				// effects get the raw progress. The progress is also stored as the effect's
				// default, so it comes back when the effect is reselected.
				currentEffect.applyValue(currentEffect instanceof ExposureEffect?(float) (progress + 1) / 5000.0f:progress);
				currentEffect.setDefaultProgress(progress);
				imageView.requestRender();
			}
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
		// Every image-view event goes to both detectors. Returning true consumes touches on the
		// root view as well.
		if (v.getId() == ResourceIds.gpuImageView) {
			gestureDetector.onTouchEvent(event);
			gestureHandler.onTouchEvent(event);
		}
		return true;
	}

	public void selectEffect(boolean isSelect, int index, View view) {
		if(isSelect) {
			currentEffect =  effectList.get(index);
			imageView.setFilter(currentEffect);
			// Moving the bar here is not from the user, so the effect's stored value is not
			// reapplied. The label is set directly instead.
			seekBar.setProgress(currentEffect.getDefaultProgress());
			valueText.setText(currentEffect.getDefaultProgress() + "");
		}
		setItemSelected(selectedLayout, false);
		selectedLayout = (LinearLayout) view;
		setItemSelected(selectedLayout, true);
	}
}
