/*
 * Shows sticker groups as a horizontal thumbnail strip above a pager with one sticker page per
 * group, and keeps the two in step through the shared selectedIndex. The item list always starts
 * with an empty default group, followed by groups parsed from the JSON kept in AppSettings. The
 * constructor shows what is stored, then asks DownloadManager for data and rebuilds the list on
 * success. Selecting in either view updates selectedIndex, repaints the strip's highlights with a
 * "select" payload, and scrolls the strip to the chosen group.
 */
package app.panel;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import app.photoeditor.sticker.adapter.StickerPagerAdapter;
import app.util.AppSettings;
import app.util.ImageLoader;

import com.google.gson.Gson;
import com.prisario.photoeditor.activity.MoreActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.model.download.DownloadConfig;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadManager2;
import com.prisario.photoeditor.myview.recycler.CenterLayoutManager;
import com.prisario.photoeditor.myview.sticker.StickerView;
import com.lb.library.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerGroupPanel extends PhotoEditorPanel implements View.OnClickListener {
    private View rootView;
    private StickerView stickerView;

    private RecyclerView groupList;
    private ViewPager viewPager;

    private CenterLayoutManager layoutManager;

    /**
     * Backing list for both the strip and the pager. Index 0 is the default group, so each
     * downloaded group sits one position after its index in groups.
     */
    private List<DownloadBean.GroupBean> items = new ArrayList<>();
    private StickerPagerAdapter pagerAdapter;
    /**
     * Index shared by the strip and the pager; the row at this index gets the highlight
     * background.
     */
    private int selectedIndex;
    private GroupAdapter groupAdapter;
    List<DownloadBean.GroupBean> groups;


    public StickerGroupPanel(PhotoEditorActivity activity, StickerView stickerView) {
        super(activity);
        this.stickerView = stickerView;
        rootView = activity.getLayoutInflater().inflate(LayoutIds.panel_sticker_group, null);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rootView.findViewById(ResourceIds.more).setOnClickListener(this);
        rootView.findViewById(ResourceIds.close).setOnClickListener(this);

        groupList = rootView.findViewById(ResourceIds.group_list);
        viewPager = rootView.findViewById(ResourceIds.sticker_pager);

        groupList.setHasFixedSize(true);
        layoutManager = new CenterLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        groupList.setLayoutManager(layoutManager);
        groupAdapter = new GroupAdapter();
        groupList.setAdapter(groupAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The check stops a repeat when a strip click has already set selectedIndex before
                // calling setCurrentItem. For example, clicking row 3 sets it to 3, so the
                // following onPageSelected(3) does nothing.
                if (selectedIndex != position) {
                    selectedIndex = position;
                    groupAdapter.refreshSelection();
                    layoutManager.smoothScrollToPosition(groupList, new RecyclerView.State(), position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Stored groups are shown at once, before any download result arrives.
        reloadGroups();
        loadDownloads(true);
    }

    private void loadDownloads(boolean refresh) {
        DownloadManager.DownloadCallback downloadCallback = new DownloadManager.DownloadCallback() {

            @Override
            public void onError(int size) {
                ToastUtil.show(activity, size);
            }

            @Override
            public void onSuccess() {
                reloadGroups();
            }
        };
        // The refresh flag is passed through unchanged; on success reloadGroups reads the settings
        // JSON again and rebuilds both views.
        DownloadManager.loadData(activity, downloadCallback, refresh);
    }

    /**
     * Rebuilds both views from scratch: the default group goes first, then the parsed groups. A
     * new StickerPagerAdapter is created each time because the pager builds its pages from this
     * same list.
     */
    public void reloadGroups() {
        items.clear();
        DownloadBean.GroupBean defaultGroup = new DownloadBean.GroupBean();
        items.add(defaultGroup);

        String groupsJson = AppSettings.getInstance().getDataJson();
        // The stored value "0" means no group data, which leaves only the default group; in that
        // case groups keeps whatever it held before.
        if (!groupsJson.equals("0")){
            groups = new Gson().fromJson(groupsJson, DownloadBean.class).getStickers();
            items.addAll(groups);
        }

        // Selection returns to the first entry, the default group.
        selectedIndex = 0;
        groupAdapter.notifyDataSetChanged();

        pagerAdapter = new StickerPagerAdapter(activity, stickerView, items);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Finds the group by name and moves the pager to it, one past its index in groups because of
     * the default entry: a match at index 2 opens page 3. onPageSelected then syncs the strip.
     * With no match, or no parsed groups, nothing changes.
     */
    public void scrollToGroup(String groupName) {
        if (groups != null){
            for (DownloadBean.GroupBean groupBean : groups) {
                //通过group_name跳转
                if (groupBean.getGroup_name().equals(groupName)){
                    int position = groups.indexOf(groupBean) + 1;
                    viewPager.setCurrentItem(position);
                    return;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.more) {
            MoreActivity.startForResult(activity, 1, 1, 17);
        } else if (id == ResourceIds.close) {
            hidePanel(true);
        }
    }

    public void showPanel(boolean show, boolean isRootView) {
        super.show(show);
        if (isRootView) {
            container.addView(rootView);
        } else {
            container.bringChildToFront(rootView);
        }
    }

    /**
     * One row of the group strip: binds a group's thumbnail, toggles its highlight, and on click
     * makes that group the current one.
     */
    private class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FrameLayout container;
        private ImageView thumbView;
        private DownloadBean.GroupBean group;

        public GroupViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ResourceIds.item_layout);
            thumbView = itemView.findViewById(ResourceIds.item_thumb);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // Positions 0 to 10 take their thumbnails from ImageLoader.getGroupUrl. Later
            // positions use a copy cached under DownloadConfig.CACHE_PATH, named by the hash code
            // of the group's background URL, so a hash of -42 gives CACHE_PATH + "-42".
            group = items.get(position);

            // load group thumb
            if (position < 11) {
                ImageLoader.loadThumbnail(activity, ImageLoader.getGroupUrl(1, position), thumbView);
            } else {
                String path = DownloadConfig.CACHE_PATH + group.getGroup_bg_url().hashCode();
                if (new File(path).exists()){
                    ImageLoader.loadThumbnail(activity, path, thumbView);
                }else {
                    // With no cached file, the view is tagged with its position and that key is
                    // passed to loadPlaceholderImage along with thumb_placeholder.
                    // DownloadManager2 meanwhile saves the image to the cache path, so a later
                    // bind loads it from disk.
                    thumbView.setTag(ResourceIds.item_thumb, position);
                    ImageLoader.loadPlaceholderImage(activity,
                            DownloadConfig.BASE_URL + group.getGroup_bg_url(), DrawableIds.thumb_placeholder, thumbView, ResourceIds.item_thumb, position);
                    DownloadManager2.download(DownloadConfig.BASE_URL + group.getGroup_bg_url(),
                            path, true, null);
                }
            }

            // refresh selection
            updateSelection(position);
        }

        /**
         * Reads the outer selectedIndex, so the highlight is right after any rebind without the
         * holder storing extra state.
         */
        public void updateSelection(int position) {
            container.setBackgroundColor(selectedIndex == position ? 0x1affffff : Color.TRANSPARENT);
        }

        @Override
        public void onClick(View v) {
            // A row has NO_POSITION while the adapter's data is changing; the click is then
            // ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (selectedIndex != position) {
                selectedIndex = position;

                // Passing false switches pages without animation; onPageSelected then finds
                // selectedIndex already equal and skips its own update.
                viewPager.setCurrentItem(selectedIndex, false);

                groupAdapter.refreshSelection();

                layoutManager.smoothScrollToPosition(groupList, new RecyclerView.State(), position);
            }
        }
    }

    private class GroupAdapter extends RecyclerView.Adapter<GroupViewHolder> {

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GroupViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_sticker_group, parent, false));
        }

        @Override
        public void onBindViewHolder(GroupViewHolder holder, int position, List<Object> payloads) {

            // Empty payloads go to the full bind through the two-argument method. The "select"
            // payload from refreshSelection only repaints the background, so thumbnails are not
            // reloaded.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @Override
        public void onBindViewHolder(GroupViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Marks every row as changed with a payload instead of fully rebinding; called after
         * selectedIndex moves.
         */
        private void refreshSelection() {
            notifyItemRangeChanged(0, getItemCount(), "select");
        }
    }
}
