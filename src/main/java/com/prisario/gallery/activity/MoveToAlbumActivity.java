/*
 * Lets the user pick a destination album for a list of images, or create a new one, and hands the
 * images and chosen group to ImageActions.addToAlbumAndFinish. The static starters put the list
 * into TempDataStore, and onViewCreated takes it back out under the same key. onViewCreated then
 * attaches an AlbumAdapter with a "new album" header row and calls loadAlbums, which fills groups
 * and marks the album that every image already shares. The adapter must exist before loadAlbums
 * runs, because loadAlbums ends by notifying it.
 */
package com.prisario.gallery.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.adapter.HeaderAdapter;
import app.gallery.adapter.HeaderAdapter.HeaderViewHolder;
import app.ads.GalleryGroupUtils;
import app.gallery.dialog.NewAlbumDialog;
import app.image.ImageLoader;
import app.core.ImageActions;
import app.core.StorageUtils;
import app.core.TempDataStore;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.FileUtil;
import com.lb.library.KeyboardUtil;
import com.lb.library.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

public class MoveToAlbumActivity extends BaseActivity {

    /**
     * Replaced wholesale by loadAlbums; the adapter and holders read this field through the outer
     * instance, so they always see the current list.
     */
    private List<GroupEntity> groups = new ArrayList<>();

    /**
     * Returns the bucket id shared by every image, or 0 when images is null, empty or spans
     * several buckets. For example, buckets 5,5,5 give 5 and buckets 5,7 give 0.
     */
    private int getCommonAlbumId() {
        if (images != null && images.size() == 1) {
            return images.get(0).getBucketId();
        } else if (images != null && !images.isEmpty()) {
            int bucketId = images.get(0).getBucketId();
            for (ImageEntity item : images) {
                if (bucketId != item.getBucketId()) {
                    // The first image from another bucket ends the scan, because the selection
                    // then has no single source album.
                    return 0;
                }
            }
            return bucketId;
        }
        return 0;
    }

    class AlbumViewHolder extends HeaderViewHolder implements View.OnClickListener {
        public TextView nameView, sizeView;
        ImageView image, sdcardIcon;

        AlbumViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.move_item_image);
            sdcardIcon = itemView.findViewById(R.id.album_item_sdcard);
            nameView = itemView.findViewById(R.id.move_item_name);
            sizeView = itemView.findViewById(R.id.move_item_size);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A click can arrive while the holder has no adapter position, for example during
            // removal, and then indexing groups would be meaningless.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // position 0 is the header view
            int index = getAdapterPosition() - 1;
            // Tapping the row found in loadAlbums as the images' shared album does nothing.
            if (index == selectedIndex) {
                return;
            }
            ImageActions.addToAlbumAndFinish(MoveToAlbumActivity.this, images, groups.get(index));
        }
    }

    class AlbumAdapter extends HeaderAdapter {

        @Override
        public void bindItemView(HeaderViewHolder holder, int position, List<Object> payloads) {
            if (holder instanceof AlbumViewHolder) {
                AlbumViewHolder itemView = (AlbumViewHolder) holder;
                GroupEntity group = groups.get(position);
                // Rows of the shared source album are drawn at 30% opacity; the selectedAlbumId !=
                // 0 check keeps a mixed-bucket selection from dimming any row.
                itemView.itemView.setAlpha(selectedAlbumId != 0 && selectedAlbumId == group.getBucketId() ? 0.3f : 1f);
                itemView.nameView.setText(group.getBucketName());
                ImageLoader.loadGroupCover(MoveToAlbumActivity.this, group, itemView.image);
                // The SD card badge appears only for non-system groups whose path lies on
                // removable storage.
                boolean showSdcard = !GalleryGroupUtils.isSystemGroup(group) && FileUtil.isOnSdCard(MoveToAlbumActivity.this, group.getPath());
                itemView.sdcardIcon.setVisibility(showSdcard ? View.VISIBLE : View.GONE);
                itemView.sizeView.setText(getString(R.string.integer_format, group.getCount()));
            }
        }

        @Override
        public HeaderViewHolder createItemView(ViewGroup parent, int viewType) {
            return new AlbumViewHolder(getLayoutInflater().inflate(R.layout.item_move, parent, false));
        }

        @Override
        protected int getDataCount() {
            // Counts only the data rows; bindItemView indexes groups with its position directly,
            // while onClick subtracts one from the adapter position for the header.
            return groups.size();
        }
    }

    private void showCreateAlbumDialog() {
        Dialog dialog = new NewAlbumDialog(this, new NewAlbumDialog.NewAlbumListener() {
            @Override
            public void bindEditText(EditText editText) {
                // The generated name is prefilled and selected on focus, so typing replaces it
                // whole.
                editText.setText(StorageUtils.generateAlbumName(MoveToAlbumActivity.this));
                editText.setSelectAllOnFocus(true);
                editText.setHighlightColor(getResources().getColor(R.color.edit_text_hight_hint));
                KeyboardUtil.showSoftInput(editText, MoveToAlbumActivity.this);
            }

            @Override
            public void onCreateAlbum(Dialog dialog, String albumPath) {
                dialog.dismiss();
                // The dialog is already dismissed here, so after this toast the user must reopen
                // it to try another name.
                if (GalleryGroupUtils.hasGroupNamed(albumPath)) {
                    ToastUtil.show(MoveToAlbumActivity.this, R.string.already_exists);
                    return;
                }
                dialog.dismiss();
                // Only the path and name are set on this new group, and addToAlbumAndFinish
                // receives it the same way as a stored group.
                GroupEntity group = new GroupEntity();
                group.setAlbumPath(albumPath);
                group.setBucketName(FileUtil.getName(albumPath));
                ImageActions.addToAlbumAndFinish(MoveToAlbumActivity.this, images, group);
            }
        });
        // Any exception from showing the dialog is printed and swallowed, so the screen stays open
        // without the dialog.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AlbumAdapter adapter;
    private int selectedAlbumId;
    private int selectedIndex = -1;
    private List<ImageEntity> images = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        // This layout must contain R.id.recyclerview, which onViewCreated looks up.
        return R.layout.activity_comment;
    }

    /**
     * Must run after onViewCreated has created the adapter, since the final step notifies it.
     */
    private void loadAlbums() {
        groups.clear();
        StorageUtils.deleteAlbumDirectories();
        groups = GalleryGroupUtils.loadStoredGroups(this, GalleryGroupUtils.defaultMode);
        int albumId = getCommonAlbumId();
        // When the images span several buckets, selectedAlbumId keeps its previous value.
        if (albumId != 0) {
            selectedAlbumId = albumId;
        }
        int size = groups.size();
        // Records the first group whose bucket id equals albumId and stops there.
        for (int i = 0; i < size; i++) {
            if (groups.get(i).getBucketId() == albumId) {
                selectedIndex = i;
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public static void start(Context context, List<ImageEntity> list) {
        Intent intent = new Intent(context, MoveToAlbumActivity.class);
        // The list travels through TempDataStore rather than the Intent; onViewCreated reads this
        // exact key back.
        TempDataStore.put("move_or_cpoy_list", list);
        context.startActivity(intent);
    }

    public static void startForPreview(Context context, List<ImageEntity> list) {
        Intent intent = new Intent(context, MoveToAlbumActivity.class);
        intent.putExtra("is_in_preview", true);
        TempDataStore.put("move_or_cpoy_list", list);
        context.startActivity(intent);
    }

    @Override
    protected void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        toolbarLayout.setTitle(getString(R.string.main_add_to_album));
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        adapter = new AlbumAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        //添加header
        View newAlbumView = getLayoutInflater().inflate(R.layout.item_new_album, recyclerView, false);
        newAlbumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateAlbumDialog();
            }
        });
        // The header row is set before the adapter is attached, so the first layout already
        // includes it.
        adapter.setHasStableIds(false);
        adapter.setHeaderView(newAlbumView);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);
        // The key must match the one written by start and startForPreview.
        images = (List<ImageEntity>) TempDataStore.take("move_or_cpoy_list", true);

        // With no stored list there is nothing to move, so the screen shows a toast and closes
        // before loadAlbums touches the adapter.
        if (images == null) {
            ToastUtil.show(this, R.string.toast_change_setting_reoperation);
            finish();
            return;
        }
        loadAlbums();
    }

}
