/*
 * Static entry point that connects the app to the ad and app-wall libraries. initAdsAndWall sets
 * up both library singletons, registers the four interstitial and banner keys and installs the
 * photo editor's container callback; the show methods later pass those same key strings back to
 * AdvManager. The class keeps two pieces of state across calls. The interstitialPending flag is
 * written by setInterstitialPending and read and cleared by showPendingInterstitial. The
 * launched-from-view flag is set by handleViewIntent and reset by showExitInterstitial.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import app.editor.PhotoEditorLauncher;

import com.prisario.adv.AdvConfig;
import com.prisario.adv.AdvManager;
import com.prisario.adv.request.ExitRequest;
import com.prisario.adv.request.FeatureRequest;
import com.prisario.adv.request.InterstitialRequest;
import com.prisario.appwall.AppWallConfig;
import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.callback.ActivityFilter;
import com.prisario.appwall.gift.filter.GiftFilter;
import com.prisario.appwall.image.GiftImageLoader;
import com.prisario.gallery.activity.MainActivity;
import com.lb.library.Logger;

import java.util.List;

import photo.view.hd.gallery.R;

public class AdManager {

    /**
     * Written only by setInterstitialPending, and reset to false by every showPendingInterstitial
     * call, whether or not an ad was shown.
     */
    private static boolean interstitialPending;

    public static void handleViewIntent(Intent intent) {
        // Only an ACTION_VIEW intent sets the flag, and only when it is not already set. It then
        // stays set until showExitInterstitial clears it.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && !AdvManager.getInstance().isLaunchedFromView())
            AdvManager.getInstance().setLaunchedFromView(true);
    }

    public static void initAd(Context context) {
        AdvManager.getInstance().prepare(context);
    }

    public static void initAdsAndWall(Context context) {
        AppWallManager appWallManager = AppWallManager.getInstance();
        AppWallConfig appWallConfig = new AppWallConfig();
        appWallConfig.setAutoLoad(false);
        appWallManager.init(context, appWallConfig);

        AdvManager advManager = AdvManager.getInstance();
        AdvConfig advConfig = new AdvConfig();
        // Accepts only MainActivity instances whose canGoBack returns true. Any other activity, or
        // a MainActivity that cannot go back, is rejected.
        advConfig.setActivityFilter(new ActivityFilter() {
            @Override
            public boolean accept(Activity activity) {
                return activity instanceof MainActivity && ((MainActivity) activity).canGoBack();
            }
        });
        advManager.init(context, advConfig);
        // The show methods below pass these exact strings, so a key renamed here must also be
        // renamed at its show call.
        AdvManager.getInstance().setAdKeys("ADMOB_INTERSTITIAL_MAIN", "ADMOB_BANNER", "ADMOB_INTERSTITIAL_FEATURES", "ADMOB_INTERSTITIAL_EXIT");
        if (Logger.DEBUG)
            AdvManager.getInstance().enableTestMode();

        // When the editor reports its container, the editor looks for a suitable gift and adds a
        // button for it. If no gift matches, the container is left unchanged.
        PhotoEditorLauncher.setContainerCallback(new PhotoEditorLauncher.ContainerCallback() {
            @Override
            public void onContainerReady(ViewGroup container) {
                GiftEntity giftEntity = AppWallManager.getInstance().getGiftProvider().findGift(new GiftFilter<GiftEntity>() {
                    @Override
                    public GiftEntity filter(List<GiftEntity> list) {
                        // Returns the first entry in list order that is enabled, not installed,
                        // and whose package name contains "photoeditor". Entries with a null
                        // package name are skipped.
                        for (GiftEntity e : list) {
                            String pkg = e.getPackageName();
                            if (pkg != null && pkg.contains("photoeditor") && !e.isInstalled() && e.isEnabled())
                                return e;
                        }
                        return null;
                    }
                });
                if (giftEntity != null) {
                    Context context = container.getContext();
                    // Inflated without a parent, because the layout params are supplied when the
                    // view is added to the container below.
                    View view = LayoutInflater.from(context).inflate(R.layout.photo_editor_gift_layout, null, false);
                    ImageView icon = view.findViewById(R.id.btn_icon);
                    TextView name = view.findViewById(R.id.btn_name);
                    // The label is always the fixed text "Editor", whatever the gift's own name.
                    name.setText("Editor");
                    // Loads the gift's icon path into the button and passes the bundled default
                    // gift icon as the extra drawable argument.
                    GiftImageLoader.load(icon, giftEntity.getIconPath(), AppCompatResources.getDrawable(context, R.drawable.gift_default_icon));
                    // Index 0 makes the gift button the container's first child.
                    container.addView(view, 0, new LinearLayout.LayoutParams(context.getResources().getDimensionPixelOffset(R.dimen.image_button_w), LinearLayout.LayoutParams.MATCH_PARENT));
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the gift that was found when the container became ready, not
                            // one looked up again at click time.
                            AppWallManager.getInstance().openGift(giftEntity);
                        }
                    });
                }
            }
        });
    }

    public static void showBanner(Context context) {
        AdvManager.getInstance().update(context);
    }

    public static void setInterstitialPending(boolean pending) {
        interstitialPending = pending;
    }

    public static void showMainInterstitial(Activity activity, Runnable runnable) {
        AdvManager advManager = AdvManager.getInstance();
        InterstitialRequest request = new InterstitialRequest(activity);
        // The main request shows a loading indicator, and the runnable is handed over as the
        // on-finished callback.
        request.setShowLoading(true);
        request.setOnFinished(runnable);
        advManager.show("ADMOB_INTERSTITIAL_MAIN", request);
    }

    public static void showExitInterstitial(Activity activity, Runnable runnable) {
        AdvManager advManager = AdvManager.getInstance();
        ExitRequest request = new ExitRequest(activity);
        // The exit request turns off both the loading indicator and the dialog.
        request.setShowLoading(false);
        request.setShowDialog(false);
        request.setOnFinished(runnable);
        advManager.show("ADMOB_INTERSTITIAL_EXIT", request);
        // Runs right after show returns, whatever the outcome of the ad, so a later exit no longer
        // counts as a launch from a view intent.
        AdvManager.getInstance().setLaunchedFromView(false);
    }

    public static void showFeatureInterstitial(Activity activity, boolean isMainUse, Runnable runnable) {
        AdvManager advManager = AdvManager.getInstance();
        FeatureRequest request = new FeatureRequest(activity, "gallery", isMainUse ? "main" : "extra");
        // A main use passes "main" with an interval of 5; any other use passes "extra" with an
        // interval of 1. Both use the "gallery" group.
        request.setInterval(isMainUse ? 5 : 1);
        // setOnFinished returns the request itself, which lets the call be chained inside show.
        advManager.show("ADMOB_INTERSTITIAL_FEATURES", request.setOnFinished(runnable));
    }

    public static void showPendingInterstitial(MainActivity activity) {
        // A pending ad is shown only if the flag is set and the activity can go back. No
        // completion callback is passed.
        if (interstitialPending && activity.canGoBack())
            AdvManager.getInstance().showPending(activity, null);
        // Cleared every time, so a pending request made while canGoBack was false is dropped
        // rather than kept for a later call.
        interstitialPending = false;
    }

}
