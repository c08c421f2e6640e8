/*
 * Drives a bottom tab bar that slides by animating its bottom margin between minus its own height
 * and zero, and whose four tabs each open one panel inside a shared frame. showPanel and hidePanel
 * each cancel the other animator before starting their own. Both animators feed the same
 * onAnimationUpdate, which writes the animated value into the layoutParams field captured by
 * showPanel. Tab clicks go through onClick to selectTab, which updates the selection, creates or
 * raises the matching panel, and on Lollipop and later plays a circular reveal. The text methods
 * forward to the fourth tab's panel.
 */
package app.collage.panel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.res.ids.ResourceIds;
import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.lb.library.ScreenUtil;
import com.lb.library.SimpleAnimatorListener;

public class CollageMenu implements ValueAnimator.AnimatorUpdateListener, View.OnClickListener {

	private GridCollageActivity activity;
	private CollageItemPanel bgPanel;
	private AspectRatioPanel pagePanel;
	private LinearLayout tabBar;
	private ValueAnimator showAnimator;
	private ValueAnimator hideAnimator;
	/**
	 * Assigned only in showPanel. onAnimationUpdate writes into it for both animators, and
	 * isHidden reads it.
	 */
	private FrameLayout.LayoutParams layoutParams;
	private View tabOne;
	private View tabTwo;
	private View tabThree;
	private View tabFour;
	private FrameLayout panelContainer;
	private CollageBackgroundPanel textPanel;
	private SpacingPanel borderPanel;
	private PanelContainer panelHost;
private final JigsawModelLayout layout;

	public CollageMenu(GridCollageActivity activity, PanelContainer container, final JigsawModelLayout layout) {
		this.activity = activity;
		this.layout = layout;
		this.panelHost = container;
		tabBar = activity.findViewById(ResourceIds.menu_bar);
		// Built with no values. Each show or hide call supplies its start and end margins through
		// setIntValues.
		showAnimator = ObjectAnimator.ofInt();
		showAnimator.addUpdateListener(this);
		// The bar becomes visible when the slide-in starts so it is drawn while moving. The hide
		// listener sets it GONE only after the slide-out ends, and handleBack relies on that
		// state.
		showAnimator.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				tabBar.setVisibility(View.VISIBLE);
			}
		});
		hideAnimator = ObjectAnimator.ofInt();
		hideAnimator.addUpdateListener(this);
		hideAnimator.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				tabBar.setVisibility(View.GONE);
			}
		});
		// A close click reaches onClick, which forwards it to activity.onBackPressed.
		tabBar.findViewById(ResourceIds.btn_close).setOnClickListener(this);
		tabOne = tabBar.findViewById(ResourceIds.tab_ratio);
		tabOne.setOnClickListener(this);
		tabTwo = tabBar.findViewById(ResourceIds.tab_item);
		tabTwo.setOnClickListener(this);
		tabThree = tabBar.findViewById(ResourceIds.tab_spacing);
		tabThree.setOnClickListener(this);
		tabFour = tabBar.findViewById(ResourceIds.tab_background);
		tabFour.setOnClickListener(this);
		panelContainer = tabBar.findViewById(ResourceIds.panel_container);
	}

	/**
	 * Grows a circular clip on the panel from radius 0 to the full screen width over 400 ms,
	 * centred at position[0], position[1].
	 */
	private void revealCircular(View panel, int[] position) {
		Animator reveal = ViewAnimationUtils.createCircularReveal(panel, position[0], position[1], 0,
				ScreenUtil.getScreenWidth(activity));
		reveal.setDuration(400);
		reveal.start();
	}

	public void hidePanel() {
		// Slides the bar down from its current margin to minus its own height. Example: height 200
		// moves bottomMargin from 0 to -200.
		showAnimator.cancel();
		hideAnimator.setIntValues(((FrameLayout.LayoutParams) tabBar.getLayoutParams()).bottomMargin, -tabBar.getHeight());
		hideAnimator.start();
		// The activity is notified right away, not when the slide-out animation finishes.
		activity.onMenuHidden();
	}

	public boolean isHidden() {
		// A null layoutParams means showPanel has never run, so the bar counts as hidden. Example:
		// with height 200, a margin of -200 gives true, while -100 partway through the slide gives
		// false.
		return layoutParams == null || layoutParams.bottomMargin == -tabBar.getHeight() ;
	}

	/**
	 * Consumes back for as long as the bar is visible, including during the slide-out, but starts
	 * hidePanel only if no hide is already in progress. Once the hide ends and the bar is GONE, it
	 * returns false.
	 */
	public boolean handleBack() {
		if(tabBar.getVisibility() == View.VISIBLE) {
			if(!hideAnimator.isStarted() && !hideAnimator.isRunning())
				hidePanel();
			return true;
		} else
			return false;
	}

	/**
	 * Detaches this object and the visibility listeners from both animators, so they no longer
	 * update the bar.
	 */
	public void release() {
		showAnimator.removeAllListeners();
		showAnimator.removeUpdateListener(this);
		hideAnimator.removeAllListeners();
		hideAnimator.removeUpdateListener(this);
	}

/**
 * Expects the fourth tab's panel to exist already, which happens after selectTab(3, ...) has run
 * once.
 */
public void setText(String s) {
 textPanel.notifyImageSelected(s);
}

/**
 * Does nothing until the fourth tab's panel has been created.
 */
public void setTextInput(String in) {
if(textPanel != null) {
 textPanel.selectFolder(in);
}
}

public void clearTextInput() {
if(textPanel != null) {
 textPanel.initFolders();
}
}

	/**
	 * Valid indexes are 0 to 3. Any other value clears all four tab selections and neither creates
	 * nor raises a panel.
	 */
	public void selectTab(int index, View anchor) {
		tabOne.setSelected(index == 0);
		tabTwo.setSelected(1 == index);
		tabThree.setSelected(2 == index);
		tabFour.setSelected(3 == index);
		// panels are created lazily on first selection
		if(index == 0) {
			if(pagePanel == null) {
				pagePanel = new AspectRatioPanel(activity);
				pagePanel.showIn(panelContainer);
			} else {
pagePanel.bringToFront(panelContainer);
}
		} else if(index == 1) {
			if(bgPanel == null) {
				bgPanel = new CollageItemPanel(activity, layout);
				bgPanel.showIn(panelContainer);
			} else
				bgPanel.bringToFront(panelContainer);
		} else if(index == 2) {
			if(borderPanel == null) {
				borderPanel = new SpacingPanel(activity, layout);
				borderPanel.attachTo(panelContainer);
			} else
				borderPanel.bringToFront(panelContainer);
		} else if(index == 3) {
			if(textPanel == null) {
				textPanel = new CollageBackgroundPanel(activity, layout, panelHost);
				textPanel.addPanelTo(panelContainer);
			} else
				textPanel.bringPanelToFront(panelContainer);
		}

		// A reveal plays only for real tab clicks, which pass an anchor, and only on API 21 or
		// later, where createCircularReveal exists.
		if(anchor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int[] position = new int[2];
			anchor.getLocationOnScreen(position);
			// Example: an anchor at screen x 300 with width 100 and height 80 gives the centre
			// (350, 40). The y value is half the anchor's height, not its screen position.
			position[1] = anchor.getHeight() / 2;
			position[0] += anchor.getWidth() / 2;
			// Expects the panel that was just shown or raised to be the container's last child.
			revealCircular(panelContainer.getChildAt(panelContainer.getChildCount() - 1), position);
		}
	}

	public void showPanel(int index) {
		hideAnimator.cancel();
		// These are the params that onAnimationUpdate later mutates, and they must be captured
		// before the animator starts.
		layoutParams = (FrameLayout.LayoutParams) tabBar.getLayoutParams();
		showAnimator.setIntValues(layoutParams.bottomMargin, 0);
		showAnimator.start();
		activity.onMenuShown();
		// Passes no anchor, so opening the menu never plays the reveal.
		selectTab(index, null);
	}
	
	/**
	 * Affects only the second tab's panel, and only once that panel exists.
	 */
	public void hideNow() {
		if(bgPanel != null)
			bgPanel.updateList(false);
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// The cast to Integer matches the ofInt animators. The params are reassigned so the new
		// margin triggers a layout pass.
		layoutParams.bottomMargin = (Integer) animation.getAnimatedValue();
		tabBar.setLayoutParams(layoutParams);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == ResourceIds.btn_close)
			activity.onBackPressed();
		else if(id == ResourceIds.tab_ratio) {
			// Clicking the tab that is already selected returns early, so its panel is not raised
			// again and no reveal replays.
			if(v.isSelected())
				return;
			selectTab(0, v);
		} else if(id == ResourceIds.tab_item) {
			if(v.isSelected())
				return;
			selectTab(1, v);
		} else if(id == ResourceIds.tab_spacing) {
			if(v.isSelected())
				return;
			selectTab(2, v);
		} else if(id == ResourceIds.tab_background) {
			if(v.isSelected())
				return;
			selectTab(3, v);
		}
	}
}
