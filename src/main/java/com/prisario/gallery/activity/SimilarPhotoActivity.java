/*
 * Shows groups of similar pictures handed over through TempDataStore and lets the user select them
 * and act on them. start stores the groups under a key and launches the screen, and
 * interceptCreate takes them back, finishing at once if none are there. onViewCreated builds the
 * views, and initList wires the adapter and starts the load. loadInBackground prunes missing files
 * and numbers the sets, and onDataLoaded passes the result to the adapter and sets the first
 * selection. Selection callbacks keep the count, the select-all state and the bottom bar in step,
 * and each PositionedImage event reruns the load.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.squareup.otto.Subscribe;
import app.gallery.adapter.SelectableSubsetGroupAdapter;
import app.gallery.event.PositionedImage;
import app.gallery.menu.PopupItem;
import app.ads.GalleryGroupUtils;
import app.ads.ImageSelection;
import app.core.AppPreferences;
import app.core.TempDataStore;

import com.prisario.gallery.base.BaseImageActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingDecoration;
import com.prisario.gallery.view.recyclerview.GroupItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.lb.library.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

public class SimilarPhotoActivity extends BaseImageActivity implements ImageSelection.SelectionListener {

    private SlidingSelectLayout slidingLayout;
    private GalleryRecyclerView recyclerView;
    private SelectableSubsetGroupAdapter adapter;
    private View emptyView;
    /**
     * This class's own copy of the outer list passed to start. loadInBackground removes entries
     * from it in place and returns this same list.
     */
    private List<ImageGroupEntity> groups;
    /**
     * Rebuilt on each setupLayoutManager call, and the span lookup reads its current span count.
     */
    private GridLayoutManager layoutManager;

    /**
     * The adapter is created only on the first call, but a GroupItemDecoration is added on every
     * call. The decoration needs the adapter, so it must come after the null check.
     */
    private void initList() {
        setupLayoutManager();
        if (adapter == null) {
            adapter = new SelectableSubsetGroupAdapter(this);
            adapter.setSlidingLayout(slidingLayout);
            recyclerView.setAdapter(adapter);
            adapter.getSelector().setListener(this);
        }
        recyclerView.addItemDecoration(new GroupItemDecoration(this, adapter));
        // Each reload in this class goes through runInBackground, both here and in onDataChange.
        runInBackground();

    }

    /**
     * The groups travel through TempDataStore rather than the Intent. The "group_entity" key must
     * match the one that interceptCreate reads.
     */
    public static void start(Context context, List<ImageGroupEntity> groups) {
        Intent intent = new Intent(context, SimilarPhotoActivity.class);
        TempDataStore.put("group_entity", groups);
        context.startActivity(intent);
    }


    private void setSelectAllState(boolean selected) {
        selectAllView.setSelected(selected);
    }


    private void setupLayoutManager() {
        // The column count is read from the user's preference each time the list is set up.
        layoutManager = new GridLayoutManager(this, AppPreferences.getInstance().getImageColumn());
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header takes the whole row, so each group starts on a new line. For example,
                // with 4 columns a header spans 4 cells and each picture spans 1.
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    protected List<ImageEntity> getSelectedItems() {
        // Returns a new list, so callers hold a snapshot that later selection changes do not
        // alter. The entries are copies too: the actions set the moved file's new path on the
        // entries they get, and the groups shown here must keep the old path to drop them.
        List<ImageEntity> selected = new ArrayList<>();
        for (ImageEntity image : adapter.getSelector().getImages()) {
            selected.add(image.copy());
        }
        return selected;
    }

    @Override
    protected void setupViews() {
        bottomOperation.setBackground(ContextCompat.getDrawable(this, R.drawable.main_bottom_background));
        // Hide, share, delete and more are sent to this activity's onClick, while unhide and
        // set-as are removed from the bar.
        bottomOperation.findViewById(R.id.bottom_menu_hide).setOnClickListener(this);
        bottomOperation.findViewById(R.id.bottom_menu_unhide).setVisibility(View.GONE);
        bottomOperation.findViewById(R.id.bottom_menu_setas).setVisibility(View.GONE);
        bottomOperation.findViewById(R.id.bottom_menu_share).setOnClickListener(this);
        bottomOperation.findViewById(R.id.bottom_menu_delete).setOnClickListener(this);
        bottomOperation.findViewById(R.id.bottom_menu_more).setOnClickListener(this);
    }

    @Override
    protected Object loadInBackground() {
        // Drop images whose file is gone, and groups left empty by that
        try {
            // After a removal, k steps back so the element that shifted down is not skipped. For
            // example, removing image 2 of 5 sets k to 1, and k++ brings it back to 2, which is
            // now the former image 3. When a group empties, it is removed, i steps back the same
            // way, and break leaves that group's loop.
            for (int i = 0; i < groups.size(); i++) {
                for (int k = 0; k < groups.get(i).getImages().size(); k++) {
                    String path = groups.get(i).getImages().get(k).getFilePath();
                    // A path with an empty file name counts as missing, just like a file that does
                    // not exist.
                    if (TextUtils.isEmpty(FileUtil.getName(path))
                            || !new File(path).exists()
                    ) {
                        groups.get(i).getImages().remove(k);
                        k--;
                        if (groups.get(i).getImages().size() <= 0) {
                            groups.remove(i);
                            i--;
                            break;
                        }
                    }
                }

            }
        } catch (Exception ex) {

        }

        // Names are set after pruning, so the sets are numbered 1, 2, 3 with no gaps left by
        // removed groups.
        for (int i = 0; i < groups.size(); i++) {
            groups.get(i).setName(getString(R.string.set_index, i + 1));
        }
        return groups;
    }

    @Override
    protected void onDataLoaded(Object data) {
        List<ImageGroupEntity> list = (List<ImageGroupEntity>) data;
        adapter.setGroups(list);
        selectCountView.setText(getString(R.string.share_selected_count, adapter.getSelector().getImages().size()));
        recyclerView.setEmptyView(emptyView);
        // An empty result ends any selection mode. A non-empty result calls setAllSelected only
        // when no selection mode is active, so a reload made while selecting does not call it
        // again.
        if (list.isEmpty() && adapter.getSelector().isSelectionMode()) {
            adapter.exitSelectMode();
        } else if (!list.isEmpty()) {
            if (!adapter.getSelector().isSelectionMode()) {
                // The screen opens with every picture but the first of each group selected
                adapter.setAllSelected(true);
            }
        }
    }

    @Override
    protected void shareSelected() {
        ShareActivity.startShareForResult(this, adapter.getAllImages(), adapter.getSelector());
    }

    @Override
    public View getMainContainer() {
        return recyclerView;
    }

    @Override
    public void onChanged() {
        adapter.refreshAll();
    }

    @Override
    protected void refreshAfterAction() {

    }

    /**
     * Select-all is lit only when the count equals countItems. collected records isAllLocked, and
     * getBottomMenuItems reads it to choose between the two collection labels.
     */
    @Override
    public void onCountChanged(int count) {
        selectCountView.setText(getString(R.string.share_selected_count, count));
        setSelectAllState(count == adapter.countItems());
        collected = adapter.getSelector().isAllLocked();
    }

    @Override
    public void onModeChanged(boolean enter) {
        // The count and select-all are reset on both entry and exit. Entering makes the bottom bar
        // visible before animating it in, while leaving only starts the out animation.
        selectCountView.setText(getString(R.string.share_selected_count, 0));
        selectAllView.setSelected(false);
        if (enter) {
            titleSwitcher.setDisplayedChild(1);
            bottomOperation.clearAnimation();
            bottomOperation.setVisibility(View.VISIBLE);
            bottomOperation.startAnimation(popupAnimIn);
        } else {
            titleSwitcher.setDisplayedChild(0);
            bottomOperation.clearAnimation();
            bottomOperation.startAnimation(popupAnimOut);
        }
    }

    @Override
    protected void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        toolbarLayout.setTitle(getString(R.string.similar_photos));
        slidingLayout = (SlidingSelectLayout) findViewById(R.id.sliding_select_layout);
        recyclerView = (GalleryRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.addItemDecoration(new GridSpacingDecoration(2));
        recyclerView.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty_view);
        TextView emptyMessage = (TextView) emptyView.findViewById(R.id.empty_message);
        TextView emptyMessageInfo = (TextView) emptyView.findViewById(R.id.empty_message_info);
        emptyMessage.setText(getString(R.string.similar_photo_no_items));
        emptyMessageInfo.setVisibility(View.GONE);
        // Bounds come from the drawable's minimum size because setCompoundDrawables draws with the
        // bounds already set. A null drawable leaves the top slot empty.
        Drawable drawable = AppCompatResources.getDrawable(this, R.drawable.image_empty);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        emptyMessage.setCompoundDrawables(null, drawable, null, null);
        initList();
    }

    @Override
    public List<PopupItem> getBottomMenuItems() {

        // The menu is built from the current selection. Collage is added only when allPublic is
        // false for the selected images, and the set-up option only when exactly one image is
        // selected and hasVisibleImage is false.
        List<ImageEntity> list = adapter.getSelector().getImages();
        List<PopupItem> popupItems = new ArrayList<>();
        popupItems.add(PopupItem.ofRes(R.string.main_add_to_album));
        if (!GalleryGroupUtils.allPublic(list)) {
            popupItems.add(PopupItem.ofRes(R.string.collage));
        }
        popupItems.add(PopupItem.ofRes(collected ? R.string.remove_collection : R.string.collection));
        if (list.size() == 1 && !GalleryGroupUtils.hasVisibleImage(list)) {
            popupItems.add(PopupItem.ofRes(R.string.set_up_photos));
        }
        popupItems.add(PopupItem.ofRes(R.string.main_exif));
        return popupItems;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_bottom;
    }

    @Subscribe
    public void onDataChange(PositionedImage event) {
        // Reruns the pruning load, so files that were moved or deleted drop out of the groups.
        runInBackground();
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    protected void setAllSelected(boolean selected) {
        adapter.setAllSelected(selected);
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        List<ImageGroupEntity> data = (List<ImageGroupEntity>) TempDataStore.take("group_entity", false);
        if (data == null) {
            finish();
            return true;
        }
        // The outer list is copied, so removing groups leaves the caller's list alone. The group
        // objects and the image lists inside them are still shared, so removing images changes
        // them for every holder.
        groups = new ArrayList<ImageGroupEntity>(data);
        return super.interceptCreate(savedInstanceState);
    }
}
