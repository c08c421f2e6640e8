/*
 * Shows the pattern lock in place of the private album, with a retry countdown driven by
 * CountdownManager ticks that resets input when it finishes. Resetting the pattern, cancelling it
 * or a Placeholder event each hand control to a new PrivacyAlbumPage through MainActivity. Bus
 * events and layout reloads for orientation reach the lock view only while the page is attached.
 */
package app.gallery.album;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import app.core.CountdownManager;
import app.core.DefaultValues;
import app.gallery.menu.PopupItem;
import app.gallery.event.Builder;
import app.gallery.event.ConfigHolder;
import app.gallery.event.MainThreadBus;
import app.gallery.event.Placeholder;

import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.SetSecurityActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.lock.LockView;
import com.prisario.gallery.view.lock.PatternStateListener;
import com.lb.library.AndroidUtil;
import com.lb.library.ScreenUtil;
import com.lb.library.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

/**
 * Lock screen for the private album. Resetting the password or cancelling the pattern sets
 * DefaultValues.FLAG_TWO and swaps in a new PrivacyAlbumPage.
 */
public class PrivacyLockPage extends BasePage implements PatternStateListener, CountdownManager.Listener {

	private LockView lockView;

	public PrivacyLockPage(BaseActivity activity) {
		super(activity);
		initView();
	}

	private void initView() {
		// The countdown listener is added at construction, not on attach, and removed on detach,
		// which happens only when the page is replaced.
		CountdownManager.getInstance().addListener(this);
		rootView = activity.getLayoutInflater().inflate(R.layout.layout_lock, null);
		lockView = rootView.findViewById(R.id.lock_view);
		lockView.setCallback(this);
	}

	@Override
	public void attach(ViewGroup container) {
		MainThreadBus.getInstance().register(this);
		super.attach(container);
	}

	@Override
	public void detach() {
		MainThreadBus.getInstance().unregister(this);
		CountdownManager.getInstance().removeListener(this);
		super.detach();
	}

	@Override
	public void onTick2(long remainingSeconds) {
		try {
			if (lockView != null) {
				// The null check and catch mean a tick that cannot update the lock view is
				// ignored.
				lockView.showRetryCountdown(remainingSeconds);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFinish2() {
		// When the countdown ends, input is enabled again and the shared countdown is cancelled.
		lockView.resetInput();
		CountdownManager.getInstance().cancel();
	}

	@Override
	public void onClick(View v) {

	}

	@com.squareup.otto.Subscribe
	public void onConfigChange(ConfigHolder event) {
		if (lockView != null) {
			lockView.reloadLayout(event.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		}
	}

	@com.squareup.otto.Subscribe
	public void onPasswordReset(Placeholder event) {
		DefaultValues.FLAG_TWO = true;
		((MainActivity) activity).switchOperation(new PrivacyAlbumPage(activity));
	}

	@com.squareup.otto.Subscribe
	public void onResume(Builder event) {
		if (lockView != null) {
			// Orientation is read from the screen here, since this event carries no configuration.
			lockView.reloadLayout(ScreenUtil.isLandscape(activity));
		}
	}

	@Override
	public void onPatternCancel() {
		DefaultValues.FLAG_TWO = true;
		ToastUtil.show(activity, R.string.pwd_save_success);
		AndroidUtil.start(activity, SetSecurityActivity.class);
		// The album page is swapped in 500 ms after SetSecurityActivity is started.
		lockView.postDelayed(new Runnable() {
			@Override
			public void run() {
				((MainActivity) activity).switchOperation(new PrivacyAlbumPage(activity));
			}
		}, 500);
	}

	@Override
	public void onPatternReset() {
		DefaultValues.FLAG_TWO = true;
		((MainActivity) activity).switchOperation(new PrivacyAlbumPage(activity));
	}

	@Override
	public List<PopupItem> getOptionMenus() {
		List<PopupItem> list = new ArrayList<>();
		list.add(PopupItem.ofRes(R.string.camera));
		list.add(PopupItem.ofRes(R.string.trash));
		list.add(PopupItem.ofRes(R.string.setting));
		return list;
	}

	@Override
	public boolean onBackPressed() {
		// The lock page never consumes back, so the host handles it.
		return false;
	}
}
