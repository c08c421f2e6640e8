/*
 * Shows a swipeable set of background or sticker groups in a dialog, one page per group, each page
 * a two-column thumbnail grid, together with the current group's name, item count, size and a
 * single shared download button. bindGroupInfo prepares the group at the starting index.
 * setupPager builds the pages and, on each page change, calls DownloadManager2.stopAll and rebinds
 * currentGroup, currentItems, savePath, totalSize and the button to the new group. startDownload
 * reads those fields. The arrow buttons move the same pager, and once a download has started,
 * dismiss refreshes the owning MoreActivity's list and sets its result. Using a finished group
 * either opens PictureSelectActivity or finishes with USE_GROUP, depending on the open key.
 */
package app.sticker.download;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.res.ids.DimenIds;
import app.res.ids.DrawableIds;
import app.res.ids.ExtraResourceIds2;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import app.res.ids.StringRes;
import app.util.FolderNameUtil;
import app.util.ImageLoader;

import com.prisario.photoeditor.activity.MoreActivity;
import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.entity.DownloadBean.GroupBean;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.prisario.photoeditor.model.download.DownloadConfig;
import com.prisario.photoeditor.model.download.DownloadListener;
import com.prisario.photoeditor.model.download.DownloadManager2;
import com.lb.library.NetworkUtil;
import com.lb.library.ScreenUtil;
import com.lb.library.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class StoreGroupDialog extends androidx.appcompat.app.AppCompatDialog implements View.OnClickListener {
    /**
     * Each cell's layout params are replaced by an imageSize by imageSize square, so every
     * thumbnail on every page has the same size.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumb;

        public ImageViewHolder(View view, int imageSize) {
            super(view);
            view.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
            this.thumb = (ImageView) view.findViewById(ResourceIds.thumbImage);
        }
    }

    /**
     * Supplies one page per group in the list passed in. Each page is a RecyclerView grid created
     * on demand and removed when the pager releases it.
     */
    class GroupPagerAdapter extends PagerAdapter {
        LayoutInflater inflater;
        List<GroupBean> pages;

        public GroupPagerAdapter(List<GroupBean> pages) {
            this.pages = pages;
            this.inflater = LayoutInflater.from(StoreGroupDialog.this.activity);
        }

        /**
         * object is the RecyclerView that instantiateItem returned, so it can be removed from the
         * container directly.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public int getCount() {
            return this.pages == null ? 0 : this.pages.size();
        }

        /**
         * The page is inflated without attaching and then added by hand. The view itself is
         * returned as the page key, which isViewFromObject compares by identity and destroyItem removes.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            // Passing the pager as parent with attach set to false lets the page's layout params
            // be built against it, while the container still adds the page itself below.
            RecyclerView pageView = (RecyclerView) this.inflater.inflate(LayoutIds.groupPage, StoreGroupDialog.this.viewPager, false);
            pageView.setLayoutManager(new GridLayoutManager(StoreGroupDialog.this.activity, 2));
            // Each page gets its own ThumbAdapter over that page's group. The grid therefore does
            // not depend on currentItems, which follows only the selected page.
            ThumbAdapter thumbAdapter = new ThumbAdapter(this.pages.get(position).getDataList());
            pageView.setAdapter(thumbAdapter);
            container.addView(pageView);
            return pageView;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private class ThumbAdapter extends RecyclerView.Adapter<ImageViewHolder> {
        private LayoutInflater inflater;
        private List<GroupBean.DataListBean> items;
        private int itemSize = 0;

        /**
         * The size is recomputed for each page's adapter. On a 1080 px wide screen with a
         * dialogPadding of 16 px, it is (864 - 32) / 2 = 416 px per cell.
         */
        ThumbAdapter(List<GroupBean.DataListBean> items) {
            this.items = items;
            this.inflater = StoreGroupDialog.this.getLayoutInflater();
            // two columns inside a dialog that is 80% of the screen width
            this.itemSize = ((int) ((ScreenUtil.getScreenWidth(StoreGroupDialog.this.activity) * 0.8f) - (StoreGroupDialog.this.activity.getResources().getDimension(DimenIds.dialogPadding) * 2.0f))) / 2;
        }

        public int getItemCount() {
            return this.items == null ? 0 : this.items.size();
        }

        public void onBindViewHolder(ImageViewHolder imageViewHolder, int pos) {
            imageViewHolder.thumb.setTag(ResourceIds.thumbImage, Integer.valueOf(pos));
            ImageLoader.loadPlaceholderImage(StoreGroupDialog.this.activity, DownloadConfig.BASE_URL + this.items.get(pos).getUrl(), DrawableIds.placeholder, imageViewHolder.thumb, ResourceIds.thumbImage, pos);
        }

        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
            return new ImageViewHolder(this.inflater.inflate(LayoutIds.thumbItem, parent, false), this.itemSize);
        }
    }

    private MoreActivity activity;
    private TextView countText;
    private ButtonProgressView downloadButton;
    /**
     * Set to true by startDownload and never cleared in this class. dismiss reads it to decide
     * whether the owning activity is told that local data changed.
     */
    private boolean downloadStarted;
    private DownloadBean data;
    private List<GroupBean> groups;
    private GroupBean currentGroup;
    private List<GroupBean.DataListBean> currentItems;
    private int currentIndex;
    private int groupCount;
    private GroupPagerAdapter pagerAdapter;
    private ImageView nextArrow;
    private ImageView prevArrow;
    /**
     * One intent serves as the activity result and also as the intent that starts
     * PictureSelectActivity, so extras added in one place travel along with the others.
     */
    private Intent resultIntent;
    private String savePath;
    private TextView sizeText;
    private long totalSize;
    private TextView titleView;
    private int type;
    /**
     * The open key passed to the constructor. It picks what the use action does when a finished
     * group's button is tapped.
     */
    private int from;
    private ViewPager viewPager;

    /**
     * The owner has to be a MoreActivity because dismiss calls its refreshList. type picks
     * backgrounds (0) or stickers (1), and index is the page shown first.
     */
    public StoreGroupDialog(MoreActivity activity, int themeId, int type, int openKey, DownloadBean data, int index, Intent resultIntent) {
        super(activity, themeId);
        this.activity = activity;
        this.type = type;
        this.from = openKey;
        this.data = data;
        this.currentIndex = index;
        this.resultIntent = resultIntent;
    }

    public StoreGroupDialog(MoreActivity activity, int type, int openKey, DownloadBean data, int index, Intent resultIntent) {
        this(activity, ExtraResourceIds2.resourceId, type, openKey, data, index, resultIntent);
    }

    /**
     * Downloads the group that is current at the moment of the call, using its item URLs in list
     * order, its total size and its save folder. The callbacks drive the shared downloadButton
     * field, so progress appears on whichever page is showing at that time.
     */
    private void startDownload() {
        List<String> urlList = new ArrayList();
        for (GroupBean.DataListBean item : this.currentItems) {
            urlList.add(DownloadConfig.BASE_URL + item.getUrl());
        }
        DownloadManager2.download(this.currentGroup.getGroup_name(), urlList, this.totalSize, this.savePath, new DownloadListener() {
            @Override
            public void onDownloadStart(String id) {

            }

            @Override
            public void onDownloadProgress(String id, long currentByte, long totalByte) {
                // Progress is reported as a percentage, so 2,500,000 of 10,000,000 bytes gives
                // 25.0.
                downloadButton.setProgress((((float) currentByte) / ((float) totalByte)) * 100.0f);
            }

            @Override
            public void onDownloadEnd(String id, boolean success) {
                // Only failure is handled here: a toast is shown and the button goes back to state
                // 0. Success leaves the button untouched.
                if (!success) {
                    ToastUtil.show(activity, StringRes.downloadFailed, 500);
                    downloadButton.setState(0);
                }

            }
        });
        this.downloadButton.setProgress(0.0f);
        // Set after the call so that closing the dialog later tells MoreActivity its local data
        // may have changed.
        this.downloadStarted = true;
    }

    /**
     * Runs once from onCreate, before setupPager. It fixes groups and groupCount, which the pager
     * and arrows depend on, and binds the starting group and its button state.
     */
    private void bindGroupInfo() {
        switch (type) {
            case 0:
                this.groups = data.getBackgrounds();
                this.currentGroup = this.groups.get(this.currentIndex);
                this.currentItems = this.currentGroup.getDataList();
                this.countText.setText(String.format(activity.getString(StringRes.backgroundCount), new Object[]{Integer.valueOf(this.currentItems.size())}));
                this.savePath = DownloadManager2.basePath + "/Background/" + this.currentGroup.getGroup_name();
                break;
            case 1:
                this.groups = data.getStickers();
                this.currentGroup = this.groups.get(this.currentIndex);
                this.currentItems = this.currentGroup.getDataList();
                this.countText.setText(String.format(activity.getString(StringRes.stickerCount), new Object[]{Integer.valueOf(this.currentItems.size())}));
                this.savePath = DownloadManager2.basePath + "/Sticker/" + this.currentGroup.getGroup_name();
                break;
        }
        // groupCount is used by the arrow logic to tell when the last page is showing.
        this.groupCount = this.groups.size();
        this.titleView.setText(FolderNameUtil.getDisplayName(this.activity, this.currentGroup.getGroup_name()));
        // The total size is stored as a string and is trimmed before parsing, so " 10485760 "
        // becomes 10485760.
        this.totalSize = Long.parseLong(this.currentGroup.getTotalSize().trim());
        this.sizeText.setText(Formatter.formatFileSize(this.activity, this.totalSize));
        List<String> urlList = new ArrayList();
        for (GroupBean.DataListBean item : this.currentItems) {
            urlList.add(DownloadConfig.BASE_URL + item.getUrl());
        }
        // Status 0 sets button state 0, 1 sets progress 0, 2 starts the download straight away,
        // and 3 sets state 2. Unlike the single-group dialog, there is no listener to notify here.
        switch (DownloadManager2.getStatus(this.currentGroup.getGroup_name(), this.savePath, urlList)) {
            case 0:
                this.downloadButton.setState(0);
                return;
            case 1:
                this.downloadButton.setProgress(0.0f);
                return;
            case 2:
                startDownload();
                return;
            case 3:
                this.downloadButton.setState(2);
                return;
            default:
                return;
        }
    }

    /**
     * The listener is attached before setCurrentItem. For a starting index other than 0, the pager
     * then reports the page as selected, so onPageSelected runs the same rebinding and status
     * check again for that group. For index 0 it does not, which is why the arrow visibility is
     * also set by hand at the end.
     */
    private void setupPager() {
        this.pagerAdapter = new GroupPagerAdapter(this.groups);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                // stopAll runs before the fields switch to the new group, because all pages share
                // one downloadButton and one set of current fields.
                DownloadManager2.stopAll();
                StoreGroupDialog.this.currentIndex = position;
                // The next arrow is hidden on the last page and the previous arrow on the first.
                if (position == StoreGroupDialog.this.groupCount - 1) {
                    StoreGroupDialog.this.nextArrow.setVisibility(View.INVISIBLE);
                } else {
                    StoreGroupDialog.this.nextArrow.setVisibility(View.VISIBLE);
                }
                if (position == 0) {
                    StoreGroupDialog.this.prevArrow.setVisibility(View.INVISIBLE);
                } else {
                    StoreGroupDialog.this.prevArrow.setVisibility(View.VISIBLE);
                }
                // Every field that startDownload and the status check read is rebuilt from the
                // newly selected group, in the same way bindGroupInfo builds it for the first
                // group.
                StoreGroupDialog.this.currentGroup = StoreGroupDialog.this.groups.get(StoreGroupDialog.this.currentIndex);
                StoreGroupDialog.this.currentItems = StoreGroupDialog.this.currentGroup.getDataList();
                StoreGroupDialog.this.titleView.setText(FolderNameUtil.getDisplayName(StoreGroupDialog.this.activity, StoreGroupDialog.this.currentGroup.getGroup_name()));
                StoreGroupDialog.this.totalSize = Long.parseLong(StoreGroupDialog.this.currentGroup.getTotalSize().trim());
                StoreGroupDialog.this.sizeText.setText(Formatter.formatFileSize(StoreGroupDialog.this.activity, StoreGroupDialog.this.totalSize));
                switch (StoreGroupDialog.this.type) {
                    case 0:
                        StoreGroupDialog.this.countText.setText(String.format(StoreGroupDialog.this.activity.getString(StringRes.backgroundCount), new Object[]{Integer.valueOf(StoreGroupDialog.this.currentItems.size())}));
                        StoreGroupDialog.this.savePath = DownloadManager2.basePath + "/Background/" + StoreGroupDialog.this.currentGroup.getGroup_name();
                        break;
                    case 1:
                        StoreGroupDialog.this.countText.setText(String.format(StoreGroupDialog.this.activity.getString(StringRes.stickerCount), new Object[]{Integer.valueOf(StoreGroupDialog.this.currentItems.size())}));
                        StoreGroupDialog.this.savePath = DownloadManager2.basePath + "/Sticker/" + StoreGroupDialog.this.currentGroup.getGroup_name();
                        break;

                }
                List<String> urlList = new ArrayList();
                for (GroupBean.DataListBean item : StoreGroupDialog.this.currentItems) {
                    urlList.add(DownloadConfig.BASE_URL + item.getUrl());
                }
                // A status of 2 starts a download as soon as the user swipes to that group,
                // without the button being tapped.
                switch (DownloadManager2.getStatus(StoreGroupDialog.this.currentGroup.getGroup_name(), StoreGroupDialog.this.savePath, urlList)) {
                    case 0:
                        StoreGroupDialog.this.downloadButton.setState(0);
                        return;
                    case 1:
                        StoreGroupDialog.this.downloadButton.setProgress(0.0f);
                        return;
                    case 2:
                        StoreGroupDialog.this.startDownload();
                        return;
                    case 3:
                        StoreGroupDialog.this.downloadButton.setState(2);
                        return;
                    default:
                        return;
                }
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
        // The arrows are set by hand here because selecting page 0 on a fresh pager does not reach
        // onPageSelected.
        this.viewPager.setCurrentItem(this.currentIndex);
        if (this.currentIndex == 0) {
            this.prevArrow.setVisibility(View.INVISIBLE);
        }
        if (this.currentIndex == this.groupCount - 1) {
            this.nextArrow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The caller is told only if a download was started. Its list is refreshed and RESULT_OK
     * carries LOCAL_DATA_CHANGE. stopAll runs on every dismiss, so closing the dialog cancels any
     * download still running.
     */
    public void dismiss() {
        super.dismiss();
        if (this.downloadStarted) {
            this.activity.refreshList();
            // The extra and RESULT_OK are set on the shared resultIntent. When dismiss is called
            // from the use action, the extras added afterwards end up on this same intent.
            this.resultIntent.putExtra("LOCAL_DATA_CHANGE", true);
            this.activity.setResult(Activity.RESULT_OK, this.resultIntent);
        }
        DownloadManager2.stopAll();
    }

    /**
     * Each arrow only changes currentIndex and moves the pager. onPageSelected then stores the
     * index again and rebinds every field and the button for the new group.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.closeButton) {
            dismiss();
        } else if (id == ResourceIds.previousButton) {
            if (this.currentIndex != 0) {
                this.currentIndex--;
                this.viewPager.setCurrentItem(this.currentIndex);
            }
        } else if (id == ResourceIds.nextButton) {
            if (this.currentIndex != this.pagerAdapter.getCount()) {
                this.currentIndex++;
                this.viewPager.setCurrentItem(this.currentIndex);
            }
        }
    }

    /**
     * The order matters: the views are found first, then bindGroupInfo fills the texts and groups,
     * then setupPager uses groups and groupCount, and only then is the download button's listener
     * attached.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = View.inflate(this.activity, LayoutIds.storeGroupDialog, null);
        setContentView(rootView);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // The window takes 80% of the screen in each direction, e.g. 1080 x 1920 px gives 864 x
        // 1536. The window background is transparent, so only the layout's own background shows.
        attributes.width = (int) (ScreenUtil.getScreenWidth(this.activity) * 0.8f);
        attributes.height = (int) (ScreenUtil.getScreenHeight(this.activity) * 0.8f);
        window.setAttributes(attributes);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        rootView.findViewById(ResourceIds.closeButton).setOnClickListener(this);
        this.prevArrow = (ImageView) rootView.findViewById(ResourceIds.previousButton);
        this.prevArrow.setOnClickListener(this);
        this.nextArrow = (ImageView) rootView.findViewById(ResourceIds.nextButton);
        this.nextArrow.setOnClickListener(this);
        this.downloadButton = (ButtonProgressView) rootView.findViewById(ResourceIds.downloadButton);
        this.titleView = (TextView) rootView.findViewById(ResourceIds.titleText);
        this.countText = (TextView) rootView.findViewById(ResourceIds.countText);
        this.sizeText = (TextView) rootView.findViewById(ResourceIds.sizeText);
        this.viewPager = (ViewPager) rootView.findViewById(ResourceIds.viewPager);
        bindGroupInfo();
        setupPager();
        this.downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // In state 0 a download starts if the network is connected, and a toast is shown
                // otherwise. In state 2 the group is used, and any other state is ignored.
                if (StoreGroupDialog.this.downloadButton.getState() == 0) {
                    if (NetworkUtil.isConnected(StoreGroupDialog.this.activity)) {
                        StoreGroupDialog.this.startDownload();
                    } else {
                        ToastUtil.show(StoreGroupDialog.this.activity, StringRes.networkUnavailable, 500);
                    }
                } else if (StoreGroupDialog.this.downloadButton.getState() == 2) {
                    // dismiss runs first, so if a download had started, RESULT_OK with
                    // LOCAL_DATA_CHANGE is already on resultIntent before the branches below add
                    // their own extras.
                    StoreGroupDialog.this.dismiss();
                    // Open key 0 launches PictureSelectActivity with MODULE_ID 1, the type and the
                    // group name, then finishes MoreActivity. Keys 1 to 3 return RESULT_OK with
                    // USE_GROUP and finish. Any other key only dismisses the dialog.
                    switch (StoreGroupDialog.this.from) {
                        case 0:
                            StoreGroupDialog.this.resultIntent.setClass(StoreGroupDialog.this.activity, PictureSelectActivity.class);
                            StoreGroupDialog.this.resultIntent.putExtra("MODULE_ID", 1);
                            StoreGroupDialog.this.resultIntent.putExtra("OPEN_KEY", StoreGroupDialog.this.type);
                            StoreGroupDialog.this.resultIntent.putExtra("OPEN_GROUP_NAME", StoreGroupDialog.this.currentGroup.getGroup_name());
                            StoreGroupDialog.this.activity.startActivity(StoreGroupDialog.this.resultIntent);
                            StoreGroupDialog.this.activity.finish();
                            return;
                        case 1:
                        case 2:
                        case 3:
                            StoreGroupDialog.this.resultIntent.putExtra("USE_GROUP", StoreGroupDialog.this.currentGroup.getGroup_name());
                            StoreGroupDialog.this.activity.setResult(Activity.RESULT_OK, StoreGroupDialog.this.resultIntent);
                            StoreGroupDialog.this.activity.finish();
                            return;
                        default:
                            return;
                    }
                }
            }
        });
    }
}
