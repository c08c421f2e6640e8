/*
 * Hosts a popup view in the activity's popup frame. show adds the view, remembers its callback and
 * makes the frame visible. dismiss calls the callback's apply, hides the frame and removes the
 * first child, returning whether one existed.
 */
package app.collage.panel;

import android.view.View;
import android.widget.FrameLayout;

import app.res.ids.ResourceIds;
import app.photo.editor.common.callback.PanelCallback;
import com.prisario.photoeditor.activity.GridCollageActivity;

public class PanelContainer {

	private GridCollageActivity activity;
	private FrameLayout container;
	private PanelCallback listener;

	public PanelContainer(GridCollageActivity activity) {
		this.activity = activity;
		container = activity.findViewById(ResourceIds.popup_container);
	}

	public void show(PanelCallback listener, View view) {
		this.listener = listener;
		container.addView(view);
		container.setVisibility(View.VISIBLE);
	}

	public boolean dismiss() {
		// When the frame has no child, dismiss returns false without calling the callback.
		View panelView = container.getChildAt(0);
		if(panelView != null) {
			if(listener != null)
				listener.apply();
			container.setVisibility(View.GONE);
			container.removeView(panelView);
			return true;
		}
		return false;
	}

}
