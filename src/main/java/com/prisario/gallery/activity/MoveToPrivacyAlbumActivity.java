/*
 * Lets the user put a list of images into a named folder through HiddenImageDao.setAlbum, either
 * by choosing an existing album group or by typing a new name. start stores the images in
 * TempDataStore and launches for a result with request code 8; onViewCreated takes them back and
 * calls reloadGroups, which hands the loaded groups to FolderAdapter. The adapter shows a "new
 * folder" row at position 0 and one row per group after it. On a successful save, the screen shows
 * a toast, posts Launcher.create() on MainThreadBus, sets RESULT_OK and finishes; on failure it
 * stays open. Bus handlers rerun checkLock on a Stub event and close the screen on a Token event.
 */
package com.prisario.gallery.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import app.gallery.adapter.HeaderAdapter;
import app.ads.GalleryGroupUtils;
import app.gallery.dialog.EditDialog;
import app.gallery.event.Launcher;
import app.gallery.event.MainThreadBus;
import app.gallery.event.Stub;
import app.gallery.event.Token;
import app.hide.db.HiddenImageDao;
import app.image.ImageLoader;
import app.core.StorageUtils;
import app.core.TempDataStore;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.KeyboardUtil;
import com.lb.library.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

public class MoveToPrivacyAlbumActivity extends BaseActivity {
    private FolderAdapter adapter;
    /**
     * Row clicks read this outer list, not the adapter's copy; setGroups passes the same
     * reference, so both index the same items.
     */
    private List<GroupEntity> groups = new ArrayList<>();
    private List<ImageEntity> images = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment;
    }

    /**
     * Needs the adapter to exist, because setGroups notifies it.
     */
    private void reloadGroups() {
        groups.clear();
        StorageUtils.deleteAlbumDirectories();
        groups = GalleryGroupUtils.loadAlbumGroups();
        adapter.setGroups(groups);
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Subscribe
    public void onLockPrivate(final Stub event) {
        checkLock();
    }

    @Subscribe
    public void onCancelLock(final Token event) {
        finish();
    }

    class FolderAdapter extends HeaderAdapter {
        private final BaseActivity activity;
        /**
         * Null until setGroups is called; getItemCount and getDataCount both treat null as no data
         * rows.
         */
        private List<GroupEntity> groups;

        FolderAdapter(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getItemCount() {
            // The extra one is the "new folder" row, so an empty or unset list still shows one
            // row.
            return groups != null ? (1 + groups.size()) : 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // View type 0 at position 0 makes createItemView build the NewFolderViewHolder.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getDataCount() {
            return groups == null ? 0 : groups.size();
        }

        @Override
        public void bindItemView(HeaderViewHolder holder, int position, List<Object> payloads) {
            // Position 0 is the header, which bindItemView leaves as built; other positions map to
            // groups[position - 1], so position 3 binds groups.get(2).
            if (position > 0) {
                FolderViewHolder folderHolder = ((FolderViewHolder) holder);
                GroupEntity group = groups.get(position - 1);
                folderHolder.itemView.setAlpha(1f);
                folderHolder.nameView.setText(group.getBucketName());
                ImageLoader.loadGroupCover(activity, group, folderHolder.imageView);
                // The count shown comes from the group entity, formatted with the selected_count
                // string.
                folderHolder.sizeView.setText(activity.getString(R.string.selected_count, group.getCount()));
            }
        }

        @Override
        public HeaderViewHolder createItemView(ViewGroup parent, int viewType) {
            return viewType == 0 ? new NewFolderViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_new_album, parent, false)) :
                    new FolderViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_move, parent, false));
        }

        public void setGroups(List<GroupEntity> groups) {
            this.groups = groups;
            notifyDataSetChanged();
        }

        class FolderViewHolder extends HeaderViewHolder implements View.OnClickListener {
            private final ImageView imageView;
            private final TextView nameView;
            private final TextView sizeView;

            FolderViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.move_item_image);
                nameView = itemView.findViewById(R.id.move_item_name);
                sizeView = itemView.findViewById(R.id.move_item_size);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // position 0 is the "new folder" row
                String name = MoveToPrivacyAlbumActivity.this.groups.get(getAdapterPosition() - 1).getBucketName();
                // setAlbum reports success as a boolean; on false the screen stays open and shows
                // save_error.
                if (HiddenImageDao.getInstance().setAlbum(images, name)) {
                    // Picks the plural message for more than one image, so three images use
                    // move_to_folder_finishs with the count 3.
                    boolean multi = images.size() > 1;
                    ToastUtil.show(MoveToPrivacyAlbumActivity.this, getString(multi ? R.string.move_to_folder_finishs :
                            R.string.move_to_folder_finish, images.size()));
                    MainThreadBus.getInstance().post(Launcher.create());
                    // The launching activity, which used request code 8, receives RESULT_OK only
                    // on this success path.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.show(MoveToPrivacyAlbumActivity.this, R.string.save_error);
                }
            }
        }

        class NewFolderViewHolder extends HeaderViewHolder implements View.OnClickListener {

            NewFolderViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                TextView textView = itemView.findViewById(R.id.move_item_name);
                textView.setText(R.string.new_folder);
            }

            @Override
            public void onClick(View v) {
                showCreateFolderDialog();
            }
        }
    }

    private void showCreateFolderDialog() {
        Dialog dialog = new EditDialog(this, 5, new EditDialog.EditListener() {
            @Override
            public void bindInput(EditText editText) {
                // The suggested name is built from the current groups, and select-on-focus lets
                // typing replace it.
                editText.setText(GalleryGroupUtils.newFolderName(MoveToPrivacyAlbumActivity.this, groups));
                editText.setSelectAllOnFocus(true);
                editText.setHighlightColor(getResources().getColor(R.color.edit_text_hight_hint));
                KeyboardUtil.showSoftInput(editText, MoveToPrivacyAlbumActivity.this);
            }

            @Override
            public void onConfirm(EditDialog dialog, String text) {
                // Blank names and names already in groups leave the dialog open with a toast,
                // because dismiss is called only in the final branch.
                text = text.trim();
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.show(MoveToPrivacyAlbumActivity.this, R.string.new_album_name);
                } else if (GalleryGroupUtils.containsGroupName(text, groups)) {
                    ToastUtil.show(MoveToPrivacyAlbumActivity.this, R.string.already_exists);
                } else {
                    dialog.dismiss();
                    // Same success and failure handling as choosing an existing row, but with the
                    // typed name.
                    if (HiddenImageDao.getInstance().setAlbum(images, text)) {
                        boolean multi = images.size() > 1;
                        ToastUtil.show(MoveToPrivacyAlbumActivity.this, getString(multi ? R.string.move_to_folder_finishs :
                                R.string.move_to_folder_finish, images.size()));
                        MainThreadBus.getInstance().post(Launcher.create());
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.show(MoveToPrivacyAlbumActivity.this, R.string.save_error);
                    }
                }
            }
        });
        // Exceptions from showing the dialog are printed and swallowed, so the screen stays open
        // without it.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void start(BaseActivity activity, List<ImageEntity> list) {
        Intent intent = new Intent(activity, MoveToPrivacyAlbumActivity.class);
        // The list goes through TempDataStore under this key, which onViewCreated reads back.
        TempDataStore.put("move_list", list);
        activity.startActivityForResult(intent, 8);
    }

    @Override
    protected void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        toolbarLayout.setTitle(getString(R.string.add_to_folder));
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new FolderAdapter(this);
        recyclerView.setAdapter(adapter);
        // A null result means nothing was stored under "move_list", so the screen shows a toast
        // and finishes before reloadGroups.
        images = (List<ImageEntity>) TempDataStore.take("move_list", true);
        if (images == null) {
            ToastUtil.show(this, R.string.toast_change_setting_reoperation);
            finish();
            return;
        }
        // The adapter is attached at this point, so setGroups can notify it.
        reloadGroups();
    }
}
