/*
 * Lists the user's album groups, leaving out system groups, each with a cover, photo and video
 * counts and a switch that marks the group hidden. Loading runs on the background executor through
 * run(), which loads the default groups and hands them to showAlbums on the UI thread. A Flags
 * event on the bus reruns that same path. A switch tap changes the entity in memory at once,
 * writes it through ImageDbManager off the main thread and sets excludeChanged, which onPause
 * checks before posting its event. groupEntities is written only by showAlbums on the UI thread
 * and is read by the adapter.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.squareup.otto.Subscribe;
import app.gallery.adapter.HeaderAdapter;
import app.ads.GalleryGroupUtils;
import app.core.CountFormatter;
import app.photo.gallery.core.executor.BackgroundExecutor;
import app.gallery.data.ImageDbManager;
import app.gallery.event.Flags;
import app.gallery.event.MainThreadBus;
import app.gallery.event.PositionedImage;
import app.image.ImageLoader;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.lb.library.DensityUtil;
import com.lb.library.FileUtil;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

public class ExcludeAlbumActivity extends BaseActivity implements Runnable {
    private AlbumAdapter adapter;
    private View emptyView;
    private GalleryRecyclerView recyclerView;
    private LottieAnimationView loadAnimView;
    /**
     * Backing list for AlbumAdapter. It is refilled in place rather than replaced, so the adapter
     * always reads this same list.
     */
    private final List<GroupEntity> groupEntities = new ArrayList<>();
    /**
     * Set by any switch tap and never reset. Every later pause therefore posts, even if the user
     * toggled a switch back to its first state.
     */
    private boolean excludeChanged = false;

    /**
     * Drops every group that GalleryGroupUtils reports as a system group. For example, 5 loaded
     * groups with 2 system ones give 3 rows.
     */
    private void showAlbums(List<GroupEntity> imageFolders) {
        groupEntities.clear();
        for (GroupEntity groupEntity : imageFolders) {
            if (!GalleryGroupUtils.isSystemGroup(groupEntity)) {
                groupEntities.add(groupEntity);
            }
        }
        // A full refresh, since the list is rebuilt wholesale and stable ids are off.
        adapter.notifyDataSetChanged();
        // The empty view is attached only once data has arrived. Until then the loading animation
        // stands in its place.
        recyclerView.setEmptyView(emptyView);
        // Hides the loader after the first result. Later reloads from Flags events leave it
        // hidden.
        loadAnimView.setVisibility(View.GONE);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ExcludeAlbumActivity.class));
    }

    @Override
    protected void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        toolbarLayout.setTitle(getString(R.string.exclude_album));
        loadAnimView = findViewById(R.id.load_anim_view);
        loadAnimView.setVisibility(View.VISIBLE);
        // Keeps playing until showAlbums hides it after the first load.
        loadAnimView.playAnimation();
        recyclerView = findViewById(R.id.recyclerview);
        emptyView = findViewById(R.id.empty_view);
        TextView emptyText = emptyView.findViewById(R.id.empty_message);
        TextView emptyTextMessage = emptyView.findViewById(R.id.empty_message_info);
        emptyText.setText(getString(R.string.image_no_items));
        emptyTextMessage.setText(getString(R.string.image_no_items_info));
        recyclerView.setHasFixedSize(false);
        // Converts 2dp to pixels for the screen density, for example 4px at density 2.0. The same
        // value pads all four sides.
        int dp2 = DensityUtil.dp2px(this, 2.0F);
        recyclerView.setPadding(dp2, dp2, dp2, dp2);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new AlbumAdapter();
        adapter.setHasStableIds(false);
        recyclerView.setAdapter(adapter);
        // Starts the first load. run() executes on the background executor, not on this thread.
        BackgroundExecutor.getExecutor().execute(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment;
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Subscribe
    public void onDataChange(Flags flags) {
        // Any Flags event reloads the whole list through the same run() path.
        BackgroundExecutor.getExecutor().execute(this);
    }

    @Override
    protected void onPause() {
        // Tell the rest of the app that the excluded albums have changed
        if (excludeChanged) {
            MainThreadBus.getInstance().post(PositionedImage.of(0));
        }
        super.onPause();
    }

    @Override
    public void run() {
        // Runs off the UI thread. The result is captured as a final local and handed to the UI
        // thread, because showAlbums touches views.
        final List<GroupEntity> imageFolders = GalleryGroupUtils.loadDefaultGroups(this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAlbums(imageFolders);
            }
        });
    }

    /**
     * Row holder. entity holds the group last bound, and the switch click acts on it.
     */
    class AlbumViewHolder extends HeaderAdapter.HeaderViewHolder implements View.OnClickListener {
        ImageView sdcardIcon;
        ImageView switchView;
        ImageView albumImage;
        TextView titleView;
        TextView extraView;
        GroupEntity entity;

        AlbumViewHolder(View root) {
            super(root);
            albumImage = root.findViewById(R.id.album_item_image);
            sdcardIcon = root.findViewById(R.id.album_item_sdcard);
            titleView = root.findViewById(R.id.album_item_title);
            extraView = root.findViewById(R.id.album_item_extra);
            switchView = root.findViewById(R.id.exclude_switch);
            // Only the switch has a click listener, so a tap elsewhere on the row does nothing
            // here.
            switchView.setOnClickListener(this);
        }

        public void bind(GroupEntity entity) {
            ImageLoader.loadGroupCover(ExcludeAlbumActivity.this, entity, albumImage);
            // The SD-card icon is shown only for non-system groups whose path FileUtil reports as
            // on the SD card.
            boolean onSdCard = !GalleryGroupUtils.isSystemGroup(entity) && FileUtil.isOnSdCard(ExcludeAlbumActivity.this, entity.getPath());
            sdcardIcon.setVisibility(onSdCard ? View.VISIBLE : View.GONE);
            // The entity's position and rank fields are read here as the photo and video counts.
            int pictureCount = entity.getPosition();
            int videoCount = entity.getRank();
            StringBuilder nums = new StringBuilder();
            String pictureString = "";
            String videoString = "";
            // Counts above 1 use the plural format, exactly 1 uses the singular format, and 0 or
            // less leaves the string empty so it is skipped. Example: 3 photos and 1 video give
            // the photos text, ", ", then the video text. 0 photos and 2 videos give only the
            // videos text, with no leading comma.
            if ((pictureCount) > 1) {
                pictureString = getString(R.string.photos_format, CountFormatter.format(pictureCount));
            } else if (pictureCount == 1) {
                pictureString = getString(R.string.photo_format, CountFormatter.format(pictureCount));
            }
            if (!TextUtils.isEmpty(pictureString)) {
                nums.append(pictureString);
            }
            if (videoCount > 1) {
                videoString = getString(R.string.videos_format, CountFormatter.format(videoCount));
            } else if (videoCount == 1) {
                videoString = getString(R.string.video_format, CountFormatter.format(videoCount));
            }
            if (!TextUtils.isEmpty(videoString)) {
                if (nums.length() > 0) {
                    nums.append(", ").append(videoString);
                } else {
                    nums.append(videoString);
                }
            }
            extraView.setText(nums.toString());
            titleView.setText(entity.getBucketName());
            // Stored before updateSwitch, which reads this field.
            this.entity = entity;
            updateSwitch();
        }

        void updateSwitch() {
            switchView.setSelected(entity.isHidden());
        }

        @Override
        public void onClick(View v) {
            // The view passed in is the switch, the only view with this listener, so this flips
            // its current selected state.
            boolean checked = !v.isSelected();
            switchView.setSelected(checked);
            // Setting the entity at once means a rebind shows the new state even before the
            // database write finishes.
            entity.setHidden(checked);
            excludeChanged = true;
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Reads the holder's entity field at the time the task runs on the background
                    // executor.
                    ImageDbManager.getInstance().setGroupExcluded(entity);
                }
            });
        }
    }

    class AlbumAdapter extends HeaderAdapter {
        @Override
        protected int getDataCount() {
            return groupEntities.size();
        }

        @Override
        public void bindItemView(HeaderViewHolder holder, int position, List<Object> payloads) {
            AlbumViewHolder viewHolder = (AlbumViewHolder) holder;
            // A non-empty payload means only the switch state needs refreshing. Otherwise the row
            // is fully bound.
            if (payloads == null || payloads.isEmpty()) {
                viewHolder.bind(groupEntities.get(position));
            } else {
                viewHolder.updateSwitch();
            }
        }

        @Override
        public HeaderViewHolder createItemView(ViewGroup parent, int viewType) {
            // Inflated against the parent for its layout params but not attached; RecyclerView
            // attaches it.
            return new AlbumViewHolder(getLayoutInflater().inflate(R.layout.item_exclude_album, parent, false));
        }
    }
}
