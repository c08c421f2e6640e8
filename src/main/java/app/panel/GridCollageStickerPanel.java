/*
 * Lets the user browse sticker groups in a bottom panel of the grid collage screen. A horizontal
 * tab strip and a pager both read one groups list, so tab i and page i name the same group, and
 * currentPage tracks both. refresh() rebuilds that list from the JSON stored in AppSettings, with
 * an empty group in front. It runs once at construction and again when DownloadManager reports a
 * successful load. A page swipe or a tab tap updates currentPage, repaints the tab highlights and
 * scrolls the strip to the chosen tab.
 */
package app.panel;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import app.photoeditor.sticker.adapter.StickerPagerAdapter;
import app.util.AppSettings;
import app.util.ImageLoader;

import com.google.gson.Gson;
import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.activity.MoreActivity;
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

public class GridCollageStickerPanel extends GridCollagePanel implements View.OnClickListener {
    /**
     * Index of the selected tab and page. It starts at 0, the leading empty group.
     */
    private int currentPage;

    private View panelView;
    private StickerView stickerView;
    private StickerGroupAdapter tabAdapter;
    private RecyclerView tabList;
    private CenterLayoutManager tabLayoutManager;
    private ViewPager pager;
    private StickerPagerAdapter pagerAdapter;
    /**
     * Groups parsed from the stored JSON, without the leading placeholder. It stays null until a
     * refresh finds data and is not cleared when later JSON is "0".
     */
    List<DownloadBean.GroupBean> stickerGroups;

    private List<DownloadBean.GroupBean> groups = new ArrayList<>();

    public GridCollageStickerPanel(GridCollageActivity activity, StickerView stickerView) {
        super(activity);

        this.stickerView = stickerView;

        panelView = activity.getLayoutInflater().inflate(LayoutIds.panelSticker, null);
        panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch stops taps on empty parts of the panel from falling
                // through to the collage underneath.
                return true;
            }
        });

        panelView.findViewById(ResourceIds.btnMore).setOnClickListener(this);
        panelView.findViewById(ResourceIds.btnHide).setOnClickListener(this);

        tabList = (RecyclerView) panelView.findViewById(ResourceIds.rvGroupTabs);
        pager = (ViewPager) panelView.findViewById(ResourceIds.stickerPager);
        tabList.setHasFixedSize(true);
        tabLayoutManager = new CenterLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        tabList.setLayoutManager(tabLayoutManager);

        tabAdapter = new StickerGroupAdapter();
        tabList.setAdapter(tabAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // This check matters when a tab tap has already set currentPage before moving the
                // pager: the tabs are then not refreshed and scrolled a second time.
                if (currentPage != position) {
                    currentPage = position;
                    tabAdapter.refreshSelection();
                    tabLayoutManager.smoothScrollToPosition(tabList, new RecyclerView.State(), position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Fills tabs and pages from whatever JSON is already stored, then asks DownloadManager for
        // data and refreshes again on success.
        refresh();
        loadStickers(true);
    }

    /**
     * The first flag is passed straight to DownloadManager.loadData. On failure the given string
     * resource is shown as a toast and the lists stay as they are.
     */
    private void loadStickers(boolean first) {
        DownloadManager.loadData(activity, new DownloadManager.DownloadCallback() {
            @Override
            public void onError(int connectionErrorRes) {
                ToastUtil.show(activity, connectionErrorRes);
            }

            @Override
            public void onSuccess() {
                refresh();
            }
        }, first);
    }

    public void refresh() {
        // Clearing and refilling the same list object keeps the tab adapter's indices in step with
        // the pager adapter built below.
        groups.clear();
        DownloadBean.GroupBean recentUsePlaceholder = new DownloadBean.GroupBean();
        // The empty group at index 0 shifts every downloaded group one place to the right, in both
        // the tabs and the pages.
        groups.add(recentUsePlaceholder);
        String json = AppSettings.getInstance().getDataJson();
        // When the stored JSON is the string "0", nothing is parsed and groups holds only the
        // placeholder.
        if (!json.equals("0")){
            Gson gson = new Gson();
            DownloadBean downloadBean = gson.fromJson(json,DownloadBean.class);
            stickerGroups = downloadBean.getStickers();
            groups.addAll(stickerGroups);
        }
        tabAdapter.notifyDataSetChanged();
        // The pager adapter is rebuilt on every refresh. The tab adapter reads the shared groups
        // list directly. The page shown stays, so a refresh after scrollToGroup keeps that group.
        int page = pager.getCurrentItem();
        pagerAdapter = new StickerPagerAdapter(activity, stickerView, groups);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(page, false);
    }
    /**
     * Finds the name in stickerGroups and moves the pager there with a smooth scroll. For example,
     * a group at index 2 opens page 3. The first match wins. An unknown name, or no parsed data,
     * leaves the page unchanged. The page change reaches onPageSelected, which updates currentPage
     * and the tabs.
     */
    public void scrollToGroup(String group_name) {
        if (stickerGroups!=null){
            for ( DownloadBean.GroupBean group : stickerGroups  ) {
                if (group.getGroup_name().equals(group_name)){
                    int index = stickerGroups.indexOf(group);
                    // +1 skips the group that refresh() adds in front
                    pager.setCurrentItem(index+1);
                    break;
                }
            }

        }

    }


    private class StickerGroupAdapter extends RecyclerView.Adapter<StickerGroupHolder> {
        @Override
        public int getItemCount() {
            return groups == null ? 0 : groups.size();
        }

        @Override
        public void onBindViewHolder(StickerGroupHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(StickerGroupHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full rebind, including the icon load. The "select"
            // payload sent by refreshSelection only repaints the highlight, so icons are not
            // reloaded on each selection change.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @Override
        public StickerGroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StickerGroupHolder(LayoutInflater.from(activity).inflate(LayoutIds.itemStickerGroup, parent, false));
        }

        private void refreshSelection() {
            notifyItemRangeChanged(0, getItemCount(), "select");
        }
    }

    private class StickerGroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FrameLayout background;
        private ImageView image;
        private DownloadBean.GroupBean group;

        public StickerGroupHolder(View itemView) {
            super(itemView);
            background = (FrameLayout) itemView.findViewById(ResourceIds.tabBackground);
            image = (ImageView) itemView.findViewById(ResourceIds.ivTabIcon);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            group = groups.get(position);
            // Positions 0 to 10, the placeholder included, take their icon from
            // ImageLoader.getGroupUrl(1, position). Later groups use their own background URL.
            if (position < 11) {
                ImageLoader.loadThumbnail(activity, ImageLoader.getGroupUrl(1, position), image);
            } else {
                // cached group icon, downloaded on first display
                String path = DownloadConfig.CACHE_PATH + group.getGroup_bg_url().hashCode();
                // The cache file is named by the hash code of the relative URL, so a second bind
                // of the same group finds the file and loads it from disk.
                if (new File(path).exists()) {
                    ImageLoader.loadThumbnail(activity, path, image);
                } else {
                    image.setTag(ResourceIds.ivTabIcon, position);
                    ImageLoader.loadPlaceholderImage(activity, DownloadConfig.BASE_URL + group.getGroup_bg_url(), DrawableIds.placeholder, image, ResourceIds.ivTabIcon, position);
                    // While the file is missing, the image is loaded from BASE_URL plus the
                    // relative URL with a placeholder drawable. The same URL is also saved to the
                    // cache path, so later binds take the local branch.
                    DownloadManager2.download(DownloadConfig.BASE_URL + group.getGroup_bg_url(), path, true, null);
                }
            }

            updateSelection(position);
        }

        public void updateSelection(int position) {
            // Only the tab at currentPage gets a faint translucent white; every other tab is
            // transparent.
            background.setBackgroundColor(currentPage == position ? 0x1affffff : Color.TRANSPARENT);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // The holder can have no adapter position, for example while its item is being
            // removed, so such a tap is ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (currentPage != position) {
                currentPage = position;
                // currentPage is set before the pager moves, so onPageSelected sees no change and
                // leaves the tab update to the two lines below.
                pager.setCurrentItem(currentPage, false);
                tabAdapter.refreshSelection();
                tabLayoutManager.smoothScrollToPosition(tabList, new RecyclerView.State(), position);
            }
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.btnMore) {
            MoreActivity.startForResult(activity, 1, 2, 8);
        } else if (id == ResourceIds.btnHide) {
            hidePanel(true);
        }
    }

    public void showPanel(boolean showAnim, boolean addViewToContainer) {
        super.show(showAnim);
        if (addViewToContainer) {
            // Pass true only on the first call. panelView is inflated without a parent, and
            // addView throws if it already has one. Later calls just bring it above the other
            // panels in the shared container.
            container.addView(panelView);
        } else {
            container.bringChildToFront(panelView);
        }
    }
}
