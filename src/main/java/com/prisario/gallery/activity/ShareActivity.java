/*
 * Lets the user adjust an image selection and hand it to another app by share intent. Callers put
 * the image list and an ImageSelection into TempDataStore under fixed keys; loadShareData takes
 * them back and ends the activity if either is missing. The activity then runs itself in the
 * background to query share targets, splits them into two rows and applies them on the UI thread,
 * building the image strip the first time. Tapping an image toggles it in the shared selector and
 * may re-query apps; tapping an app builds URIs in the background and launches it, and any
 * returned result closes this screen.
 */
package com.prisario.gallery.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.GalleryGroupUtils;
import app.ads.ImageSelection;
import app.core.TempDataStore;
import app.photo.gallery.core.executor.BackgroundExecutor;
import app.gallery.adapter.HeaderAdapter;
import app.image.ImageLoader;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GridSpacingDecoration;
import com.prisario.gallery.view.square.SquareFrameLayout;
import com.prisario.gallery.view.square.SquareRatio;
import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtil;
import com.lb.library.ScreenUtil;
import com.lb.library.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

public class ShareActivity extends BaseActivity implements Runnable {
    /**
     * shareImages is the full strip; imageSelector holds what is selected; selectedCount caches
     * the selected size that queryShareApps reads to choose SEND or SEND_MULTIPLE.
     */
    private List<ImageEntity> shareImages;
    private ImageSelection imageSelector;
    private int selectedCount;

    private RecyclerView imageRecyclerView;
    private RecyclerView appRecyclerView1;
    private RecyclerView appRecyclerView2;
    private LinearLayoutManager imageLayoutManager;
    private GridLayoutManager appLayoutManager1;
    private GridLayoutManager appLayoutManager2;
    private ImageAdapter imageAdapter;
    private ShareActivity.AppAdapter appAdapter1;
    private ShareActivity.AppAdapter appAdapter2;

    /**
     * The 150-item cap is checked before anything is stored; over it a toast shows and no screen
     * starts. The caller receives request code 6.
     */
    public static void startShareForResult(BaseActivity activity, List<ImageEntity> list, ImageSelection selector) {
        if (selector == null) {
            selector = new ImageSelection();
            selector.setImages(list);
        }
        if (selector.getImages().size() > 150) {
            ToastUtil.show(activity, R.string.share_max_count);
            return;
        }
        Intent intent = new Intent(activity, ShareActivity.class);
        TempDataStore.put("share_data", list);
        TempDataStore.put("share_selector", selector);
        activity.startActivityForResult(intent, 6);
    }

    /**
     * Without a selector, one is built from the list with the given entity toggled on, so the
     * screen opens with it selected; this path has no cap check, and the cap is enforced when an
     * app is tapped.
     */
    public static void startShare(BaseActivity activity, List<ImageEntity> list, ImageSelection selector, ImageEntity entity) {
        if (selector == null) {
            selector = new ImageSelection();
            selector.setImages(list);
            selector.toggle(entity, true);
        }
        Intent intent = new Intent(activity, ShareActivity.class);
        TempDataStore.put("share_data", list);
        TempDataStore.put("share_selector", selector);
        activity.startActivity(intent);
    }

    private void updateSelectedCount() {
        // Apps are re-queried only when the count moves to or away from exactly 1, which switches
        // between single and multiple share intents: 2→1 and 1→0 re-query, 3→2 does not.
        // selectedCount is set first because queryShareApps reads it.
        if ((selectedCount != 1 && imageSelector.getImages().size() == 1) || (selectedCount == 1 && imageSelector.getImages().size() != 1)) {
            selectedCount = imageSelector.getImages().size();
            // Called on the UI thread, so its runOnUiThread applies the new lists immediately.
            run();
        }
        selectedCount = imageSelector.getImages().size();
        toolbarLayout.setTitle(getString(R.string.share_selected_count, selectedCount));
    }

    private void applyShareApps(ShareApps shareApps) {
        if (shareApps.firstApps != null) {
            // A vertical grid whose span equals the app count lays them out as one row; Math.max
            // keeps the span at least 1, as GridLayoutManager requires.
            appLayoutManager1.setSpanCount(Math.max(shareApps.firstApps.size(), 1));
            appAdapter1.setApps(shareApps.firstApps);
        }
        if (shareApps.secondApps != null) {
            appLayoutManager2.setSpanCount(Math.max(shareApps.secondApps.size(), 1));
            appAdapter2.setApps(shareApps.secondApps);
        }
        // The strip is built only on the first apply; later re-queries just replace the app lists.
        if (imageAdapter == null) {
            imageAdapter = new ImageAdapter();
            imageRecyclerView.setAdapter(imageAdapter);
            // Posted so the strip has its measured height. Item width is strip height × capped
            // ratio, and the offset centres it: screen 1080, height 400, ratio 0.75 gives width
            // 300 and offset 390. The strip was INVISIBLE since onViewCreated, so the jump is not
            // seen.
            imageRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    ImageEntity entity = imageSelector.getLastSelected();
                    float ar = imageAspectRatio(entity);
                    int itemHeight = (int) (imageRecyclerView.getHeight() * ar);
                    imageLayoutManager.scrollToPositionWithOffset(
                            shareImages.indexOf(entity),
                            (ScreenUtil.getScreenWidth(ShareActivity.this) - itemHeight) / 2);
                    imageRecyclerView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    protected void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        toolbarLayout.setTitle(getString(R.string.share));
        imageRecyclerView = (RecyclerView) findViewById(R.id.image_recyclerview);
        imageRecyclerView.setVisibility(View.INVISIBLE);
        appRecyclerView1 = (RecyclerView) findViewById(R.id.app_recyclerview1);
        appRecyclerView2 = (RecyclerView) findViewById(R.id.app_recyclerview2);
        setupImageList();
        loadShareData();
    }

    // When the apps don't fit in one row, the first row gets one screen width or the larger half
    private List<ResolveInfo> pickInitialApps(List<ResolveInfo> allApps) {
        int totalApps = allApps == null ? 0 : allApps.size();
        // When everything fits, the whole list is returned and pickRemainingApps yields an empty
        // second row.
        if (fitsInOneRow(totalApps)) return allApps;
        List<ResolveInfo> result = new ArrayList();
        // appsPerRow is how many 80dp cells fit across, e.g. 1080px at 3x density: 1080/240 = 4.
        // Under two full rows, the first row takes 4 (6 apps → 4+2); otherwise the larger half (9
        // → 5+4). Not fitting means totalApps ≥ appsPerRow, so the first loop stays in range.
        int appsPerRow = ScreenUtil.getScreenWidth(this) / DensityUtil.dp2px(this, 80.0f);
        if (allApps == null || allApps.isEmpty()) return result;
        if (totalApps < appsPerRow * 2) {
            for (int i = 0; i < appsPerRow; i++) result.add(allApps.get(i));
        } else {
            int half = (totalApps / 2) + (totalApps % 2);
            for (int i = 0; i < half; i++) result.add(allApps.get(i));
        }
        return result;
    }

    /**
     * The second row is everything after the first row's count, which holds because the first row
     * is always a prefix of the list.
     */
    private List<ResolveInfo> pickRemainingApps(List<ResolveInfo> allApps, List<ResolveInfo> firstRow) {
        List<ResolveInfo> result = new ArrayList();
        for (int i = firstRow.size(); i < allApps.size(); i++) result.add(allApps.get(i));
        return result;
    }

    /**
     * Width over height, capped at 0.75 and 0.75 when a dimension is 0: 1080×1920 gives 0.5625,
     * 1920×1080 gives 0.75.
     */
    private float imageAspectRatio(ImageEntity entity) {
        float ratio = 0.75f;
        if (entity != null && entity.getHeight() != 0 && entity.getWidth() != 0) {
            ratio = (float) entity.getWidth() / entity.getHeight();
        }
        return Math.min(ratio, 0.75f);
    }

    private List<ResolveInfo> queryShareApps() {
        Intent intent = new Intent();
        if (selectedCount == 1) {
            intent.setAction(Intent.ACTION_SEND);
            if (!imageSelector.getImages().get(0).isImageType()) intent.setType("video/*");
            else intent.setType("image/*");
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
        }
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        PackageManager pm = getPackageManager();
        return pm.queryIntentActivities(intent, 0);
    }

    private void loadShareData() {
        shareImages = (List<ImageEntity>) TempDataStore.take("share_data", false);
        imageSelector = (ImageSelection) TempDataStore.take("share_selector", false);
        // If either entry is missing the screen ends before the app lists and executor are set up.
        if (shareImages == null || imageSelector == null) {
            AndroidUtil.end(this);
            return;
        }
        selectedCount = imageSelector.getImages().size();
        toolbarLayout.setTitle(getString(R.string.share_selected_count, selectedCount));
        // Span 1 is a placeholder until applyShareApps sets it to the row's app count.
        appLayoutManager1 = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        appLayoutManager2 = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        appRecyclerView1.setLayoutManager(appLayoutManager1);
        appRecyclerView2.setLayoutManager(appLayoutManager2);
        appAdapter1 = new AppAdapter();
        appAdapter2 = new AppAdapter();
        appRecyclerView1.setAdapter(appAdapter1);
        appRecyclerView2.setAdapter(appAdapter2);
        BackgroundExecutor.getExecutor().execute(this);
    }

    private boolean fitsInOneRow(int count) {
        // Landscape always counts as one row; in portrait the apps fit when count × 80dp is below
        // the screen width.
        return ScreenUtil.isLandscape(this) || count * DensityUtil.dp2px(this, 80.0f) < ScreenUtil.getScreenWidth(this);
    }

    private void setupImageList() {
        imageLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        imageRecyclerView.setLayoutManager(imageLayoutManager);
        imageRecyclerView.addItemDecoration(new GridSpacingDecoration(4));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning result, such as request 2018 from the launched app, closes the screen; the
        // result for the caller was already set in sendToApp.
        finish();
    }

    @Override
    public void run() {
        // Runs on the executor thread from loadShareData, or directly on the UI thread from
        // updateSelectedCount; ShareApps carries both lists to applyShareApps.
        List<ResolveInfo> allApps = queryShareApps();
        ShareApps shareApps = new ShareApps();
        shareApps.firstApps = pickInitialApps(allApps);
        shareApps.secondApps = pickRemainingApps(allApps, shareApps.firstApps);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyShareApps(shareApps);
            }
        });
    }

    /**
     * Plain carrier for the two app rows passed from the query thread to the UI thread.
     */
    private static class ShareApps {
        List<ResolveInfo> firstApps;
        List<ResolveInfo> secondApps;
    }

    private class AppHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView appIcon;
        private final TextView appNameView;
        /**
         * Set on each bind, these name the activity the share intent targets when this row is
         * tapped.
         */
        private String packageName;
        private String activityName;

        AppHolder(View view) {
            super(view);
            appIcon = (ImageView) view.findViewById(R.id.item_puzzle_popup_image);
            appNameView = (TextView) view.findViewById(R.id.item_puzzle_popup_name);
            view.setOnClickListener(this);
        }

        void bindApp(Drawable icon, String name, String pkg, String activity) {
            appIcon.setImageDrawable(icon);
            appNameView.setText(name);
            packageName = pkg;
            activityName = activity;
        }

        @Override
        public void onClick(View v) {
            // Nothing selected shows a hint and more than 150 shows the cap message; neither
            // starts a share.
            if (imageSelector.getImages().isEmpty()) {
                ToastUtil.show(ShareActivity.this, R.string.selected_picture);
            } else if (imageSelector.getImages().size() > 150) {
                ToastUtil.show(ShareActivity.this, R.string.share_max_count);
            } else {
                try {
                    // The selection and the tapped app are copied before the background work, since
                    // taps on the UI thread may change them meanwhile (a selection change rebinds
                    // this holder).
                    final List<ImageEntity> selectedImages = new ArrayList<>(imageSelector.getImages());
                    final ComponentName target = new ComponentName(packageName, activityName);
                    BackgroundExecutor.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Media-store URIs are tried first and file URIs only if none come
                            // back; both run off the UI thread.
                            ArrayList<Uri> uris = GalleryGroupUtils.queryMediaUris(ShareActivity.this, selectedImages);
                            if (uris.isEmpty()) {
                                uris = GalleryGroupUtils.toFileUris(ShareActivity.this, selectedImages);
                            }
                            final ArrayList<Uri> finalUris = uris;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sendToApp(target, selectedImages, finalUris);
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * One item with a URI goes as ACTION_SEND with one stream; anything else as
         * ACTION_SEND_MULTIPLE with the list, so one item with no URIs is sent as an empty
         * multiple share. Read and write grants are added from API level 24 (N).
         */
        private void sendToApp(ComponentName target, List<ImageEntity> sendImages, ArrayList<Uri> uris) {
            Intent intent = new Intent();
            intent.setComponent(target);
            if (sendImages.size() == 1 && !uris.isEmpty()) {
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                if (!sendImages.get(0).isImageType()) intent.setType("video/*");
                else intent.setType("image/*");
            } else {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                intent.setType("image/*");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The caller hears that the items were handed on, when this screen closes.
            setResult(RESULT_OK);
            startActivityForResult(intent, 2018);
        }
    }

    private class AppAdapter extends RecyclerView.Adapter<ShareActivity.AppHolder> {
        /**
         * Starts empty so the grid can bind before the query finishes; setApps replaces the list
         * and redraws everything.
         */
        private List<ResolveInfo> apps = new ArrayList();
        private final PackageManager packageManager = ShareActivity.this.getPackageManager();

        AppAdapter() {
        }

        public void setApps(List<ResolveInfo> list) {
            apps = list;
            notifyDataSetChanged();
        }

        @Override
        public ShareActivity.AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AppHolder(getLayoutInflater().inflate(R.layout.item_share_app, parent, false));
        }

        @Override
        public void onBindViewHolder(ShareActivity.AppHolder holder, int position) {
            ResolveInfo info = apps.get(position);
            // Icon and label are loaded from PackageManager on every bind, on the UI thread.
            Drawable icon = info.loadIcon(packageManager);
            String name = info.loadLabel(packageManager).toString();
            ActivityInfo activityInfo = info.activityInfo;
            holder.bindApp(icon, name, activityInfo.packageName, activityInfo.name);
        }

        @Override
        public int getItemCount() {
            return apps != null ? apps.size() : 0;
        }
    }

    private class ImageAdapter extends HeaderAdapter {
        @Override
        protected int getDataCount() {
            // Returns 0 if the strip binds before loadShareData has set the list.
            return shareImages == null ? 0 : shareImages.size();
        }

        @Override
        public HeaderAdapter.HeaderViewHolder createItemView(ViewGroup parent, int viewType) {
            return new ImageHolder(getLayoutInflater().inflate(R.layout.item_share_image, parent, false));
        }

        @Override
        public void bindItemView(HeaderAdapter.HeaderViewHolder holder, int position, List<Object> payloads) {
            ((ImageHolder) holder).bindImage(shareImages.get(position));
        }
    }

    private class ImageHolder extends HeaderAdapter.HeaderViewHolder implements View.OnClickListener {
        private final SquareFrameLayout squareLayout;
        private final ImageView imageView;
        private final ImageView selectView;
        private final ImageView videoIcon;
        private ImageEntity entity;

        ImageHolder(View itemView) {
            super(itemView);
            squareLayout = itemView.findViewById(R.id.square_layout);
            imageView = (ImageView) itemView.findViewById(R.id.item_image_view);
            selectView = (ImageView) itemView.findViewById(R.id.item_image_select);
            videoIcon = (ImageView) itemView.findViewById(R.id.video_icon);
            itemView.setOnClickListener(this);
        }

        void bindImage(ImageEntity image) {
            entity = image;
            // The ratio is applied against height, so tile width follows the image's shape up to
            // the 0.75 cap.
            squareLayout.setSquareRatio(SquareRatio.create(SquareRatio.HEIGHT, imageAspectRatio(image)));
            selectView.setSelected(imageSelector.isSelected(entity));
            videoIcon.setVisibility(entity.isImageType() ? View.GONE : View.VISIBLE);
            ImageLoader.loadImage(ShareActivity.this, entity, imageView);
        }

        @Override
        public void onClick(View v) {
            // Toggles the shared selector that app taps copy, then updateSelectedCount refreshes
            // the title and may re-query apps.
            boolean newState = !selectView.isSelected();
            imageSelector.toggle(entity, newState);
            selectView.setSelected(newState);
            updateSelectedCount();
        }
    }
}
