/*
 * Drives the collage's background folder strip, a panel view inflated in the constructor and
 * attached to a host FrameLayout by the caller. initFolders fills one shared list with five fixed
 * entries and then one entry per background group, built either from built-in titles or from JSON
 * stored in AppSettings. A tap starts MoreActivity, flips the overlay mode on the
 * JigsawModelLayout, or opens a sub-panel in panelHost; undownloaded groups go through
 * GroupGridDialog first. normalMode and the saved background fields are shared by the toggle item,
 * bind and updateForeground, which keep the overlay drawable, the layout state and item 1 in step.
 */
package app.collage.panel;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.activity.MoreActivity;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.entity.GroupFolder;
import com.prisario.photoeditor.model.download.DownloadConfig;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadManager2;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.lb.library.DensityUtil;
import com.lb.library.ToastUtil;

import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import app.res.ids.StringRes;
import app.sticker.download.GroupGridDialog;
import app.util.AppSettings;
import app.util.DownloadFiles;
import app.util.FolderNameUtil;
import app.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CollageBackgroundPanel implements View.OnClickListener {
    private final GridCollageActivity activity;
    private final JigsawModelLayout jigsawLayout;
    /**
     * Container in which every sub-panel opened from this strip is shown.
     */
    private PanelContainer panelHost;
    private View panelView;
    /**
     * Collage container from the activity; a non-null foreground drawable on it is the visible
     * sign of overlay mode.
     */
    private FrameLayout frameLayout;

    private RecyclerView folderRecycler;
    private FolderAdapter folderAdapter;

    /**
     * 背景大图菜单
     */
    private int[] tabTitleIds = new int[]{
            StringRes.background_group_1,
            StringRes.background_group_2,
            StringRes.background_group_3
    };

    /**
     * Positions 0 to 4 are the fixed entries and position 5 onward are background groups, so group
     * i from the JSON sits at folder position i + 5. initFolders clears and refills this same list
     * instance.
     */
    private List<GroupFolder> folders;
    /**
     * 13dp converted to pixels, used as inset padding on icon thumbnails.
     */
    private int thumbPadding;
    /**
     * Parsed from the stored JSON in initFolders and null while that JSON is "0"; it is read only
     * from downloadable folders that have image paths, and only the parsed-JSON branch gives them
     * paths.
     */
    private DownloadBean downloadBean;
    /**
     * True while the regular background is shown and false while the overlay toggle is on; it also
     * picks item 1's title and icon.
     */
    private boolean normalMode = true;
    /**
     * Background object, path and blur progress saved when the toggle turns the overlay on, and
     * put back when it turns off.
     */
    private Object savedBackground;
    private String savedPath;
    private int savedProgress;
    /**
     * Created on the first tap of position 2 and reused afterwards, so notifyImageSelected needs
     * that tap to have happened.
     */
    private CollageImagePanel imagePanel;

    /**
     * Row view for one folder; every branch reads the shared folders list by position, so it
     * reflects the latest initFolders rebuild.
     */
    private class FolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumbnail;
        private TextView titleView;
        private ImageView downloadIcon;

        public FolderHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(ResourceIds.folder_thumbnail);
            downloadIcon = (ImageView) itemView.findViewById(ResourceIds.folder_download);
            titleView = (TextView) itemView.findViewById(ResourceIds.folder_title);
            itemView.setOnClickListener(this);
        }

        public void bind(int index) {
            titleView.setText(folders.get(index).getFolderName());
            if (folders.get(index).isNeedDownload()) {
                downloadIcon.setVisibility(View.VISIBLE);
            } else {
                downloadIcon.setVisibility(View.GONE);
            }
            // Holders are recycled, so padding is reset on every bind; positions 4 and above clear
            // it again so their thumbnails fill the view.
            thumbnail.setPadding(thumbPadding, thumbPadding, thumbPadding, thumbPadding);
            // Tags the view with its position under the thumbnail id key, and the same key and
            // position go to ImageLoader with each load.
            thumbnail.setTag(ResourceIds.folder_thumbnail, index);
            if (index == 0) {
                ImageLoader.loadResourceImage(activity, DrawableIds.ic_folder_more, thumbnail, ResourceIds.folder_thumbnail, index);
            } else if (index == 1) {
                if (normalMode) {
                    // Position 1's label comes from normalMode here, not from the folder name set
                    // in initFolders.
                    titleView.setText(activity.getResources().getString(StringRes.folder_toggle));
                    ImageLoader.loadResourceImage(activity, DrawableIds.ic_folder_toggle, thumbnail, ResourceIds.folder_thumbnail, index);
                } else {
                    titleView.setText(activity.getResources().getString(StringRes.folder_toggle_on));
                    ImageLoader.loadResourceImage(activity, DrawableIds.ic_folder_toggle_on, thumbnail, ResourceIds.folder_thumbnail, index);
                }
            } else if (index == 2) {
                ImageLoader.loadResourceImage(activity, DrawableIds.ic_folder_photo, thumbnail, ResourceIds.folder_thumbnail, index);
            } else if (index == 3) {
                ImageLoader.loadResourceImage(activity, DrawableIds.ic_folder_background, thumbnail, ResourceIds.folder_thumbnail, index);
            } else if (index == 4) {
                thumbnail.setPadding(0, 0, 0, 0);
                ImageLoader.loadResourceImage(activity, DrawableIds.ic_folder_background_second, thumbnail, ResourceIds.folder_thumbnail, index);
            } else {
                thumbnail.setPadding(0, 0, 0, 0);
                // Group thumbnails use getBgPath, which initFolders sets to either a cached file
                // path or a remote URL.
                ImageLoader.loadPlaceholderImage(activity, folders.get(index).getBgPath(), DrawableIds.folder_placeholder, thumbnail, ResourceIds.folder_thumbnail, index);
            }
        }

        @Override
        public void onClick(View v) {
            // Position at click time; the dialog callbacks below capture it and look it up in
            // folders again when they fire.
            final int itemIndex = getAdapterPosition();
            if (itemIndex == 0) {
                MoreActivity.startForResult(activity, 0, 2, 7);
            } else if (itemIndex == 1) {
                if (normalMode) {
                    // The snapshot has to be taken before path, blur and colour are overwritten
                    // below, or switching the toggle off would have nothing to restore.
                    savedBackground = jigsawLayout.getBackgroundObject();
                    savedPath = jigsawLayout.getBackgroundPath();
                    savedProgress = jigsawLayout.getBlurProgress();
                    // Only Bitmap backgrounds go through Bitmap.createBitmap before being kept;
                    // other object types are kept as they are.
                    if (savedBackground instanceof Bitmap) {
                        Bitmap bitmap = (Bitmap) savedBackground;
                        bitmap = Bitmap.createBitmap(bitmap);
                        savedBackground = bitmap;
                    }
                    jigsawLayout.setBackgroundPath("");
                    jigsawLayout.setBlurProgress(125);
                    jigsawLayout.setBackgroundColor(0);
                    frameLayout.setForeground(activity.getResources().getDrawable(DrawableIds.collage_foreground));
                    normalMode = false;
                } else {
                    // Switching off writes the three saved values back to the layout and removes
                    // the overlay drawable.
                    jigsawLayout.setBackgroundObject(savedBackground);
                    jigsawLayout.setBackgroundPath(savedPath);
                    jigsawLayout.setBlurProgress(savedProgress);
                    frameLayout.setForeground(null);
                    normalMode = true;
                }
                // Rebinds position 1 so that its title and icon follow the new normalMode.
                folderAdapter.notifyItemChanged(1);
            } else if (itemIndex == 2) {
                if (imagePanel == null)
                    imagePanel = new CollageImagePanel(activity, jigsawLayout, CollageBackgroundPanel.this);
                imagePanel.show(panelHost);
            } else if (itemIndex == 3) {
                // Positions 3 and 4 build a new panel object on every tap, unlike the photo panel,
                // which is reused.
                new BackgroundPanel(activity, jigsawLayout, CollageBackgroundPanel.this).open(panelHost);
            } else if (itemIndex == 4) {
                new BackgroundPanel2(activity, jigsawLayout, CollageBackgroundPanel.this).attach(panelHost);
            } else if (folders.get(itemIndex).isNeedDownload()) {
                // Null image paths mean initFolders took the "0" branch and has no group data, so
                // the data is fetched again with refresh instead of opening the dialog.
                if (folders.get(itemIndex).getImagePaths() == null) {
                    fetchBackgroundData(true);
                } else {
                    GroupGridDialog groupGridDialog = new GroupGridDialog(activity, 0, downloadBean, folders.get(itemIndex).getNeedDownloadIndex(), new GroupGridDialog.ActionListener() {
                        @Override
                        public void onDownloadComplete() {
                            // The local file paths are rebuilt from the same DownloadBean group
                            // the dialog was given and replace the remote URLs; the item is then
                            // redrawn without its download icon.
                            int needIndex = folders.get(itemIndex).getNeedDownloadIndex();
                            List<String> imagePaths = DownloadFiles.buildFilePaths(downloadBean.getBackgrounds().get(needIndex).getDataList(), downloadBean.getBackgrounds().get(needIndex).getGroup_name(), 0);
                            folders.get(itemIndex).setImagePaths(imagePaths);
                            folders.get(itemIndex).setNeedDownload(false);
                            folderAdapter.notifyItemChanged(itemIndex);
                        }

                        @Override
                        public void onUse() {
                            new BackgroundPickerPanel(activity, jigsawLayout, CollageBackgroundPanel.this, folders.get(itemIndex).getImagePaths(), folders.get(itemIndex).getFolderName()).showIn(panelHost);
                        }
                    });
                    groupGridDialog.show();
                }
            } else {
                // Already-downloaded groups open the picker directly on their local paths.
                new BackgroundPickerPanel(activity, jigsawLayout, CollageBackgroundPanel.this, folders.get(itemIndex).getImagePaths(), folders.get(itemIndex).getFolderName()).showIn(panelHost);
            }
        }
    }

    private class FolderAdapter extends RecyclerView.Adapter<FolderHolder> {
        @Override
        public int getItemCount() {
            // Count follows the shared list and is 0 before initFolders has run.
            return folders == null ? 0 : folders.size();
        }

        @Override
        public void onBindViewHolder(FolderHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FolderHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_background_folder, parent, false));
        }
    }

    /**
     * The adapter has to exist before initFolders runs, because initFolders ends with
     * notifyDataSetChanged. The list is first built from whatever JSON AppSettings already holds,
     * and fetchBackgroundData(false) rebuilds it when loading succeeds.
     */
    public CollageBackgroundPanel(GridCollageActivity activity, JigsawModelLayout jigsawLayout, PanelContainer panelHost) {
        this.activity = activity;
        this.jigsawLayout = jigsawLayout;
        this.panelHost = panelHost;
        thumbPadding = DensityUtil.dp2px(activity, 13.0F);
        frameLayout = activity.findViewById(ResourceIds.collage_container);

        panelView = activity.getLayoutInflater().inflate(LayoutIds.panel_background, null);
        folderRecycler = panelView.findViewById(ResourceIds.folder_recycler);
        folderRecycler.setHasFixedSize(true);
        folderRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        folderAdapter = new FolderAdapter();
        folderRecycler.setAdapter(folderAdapter);

        initFolders();
        fetchBackgroundData(false);
    }


    /**
     * Passes needRefresh to DownloadManager.loadData; on success the folder list is rebuilt from
     * AppSettings, and on error the code is shown as a toast.
     */
    private void fetchBackgroundData(boolean needRefresh) {
        DownloadManager.loadData(activity, new DownloadManager.DownloadCallback() {
            @Override
            public void onError(int errorCode) {
                ToastUtil.show(activity, errorCode);
            }

            @Override
            public void onSuccess() {
                initFolders();
            }
        }, needRefresh);

    }

    /**
     * Returns true only when the first folder whose name equals listName's display name has image
     * paths; the picker then opens on it and the strip scrolls to it. If that folder has no paths,
     * or no name matches, it returns false.
     */
    private boolean selectFolderByName(String listName) {
        for (GroupFolder folder : folders) {
            if (folder.getFolderName().equals(FolderNameUtil.getDisplayName(activity, listName))) {
                int folderIndex = folders.indexOf(folder);
                if (folders.get(folderIndex).getImagePaths() == null) {
                    return false;
                }
                new BackgroundPickerPanel(activity, jigsawLayout, this, folders.get(folderIndex).getImagePaths(), folders.get(folderIndex).getFolderName()).showIn(panelHost);
                folderRecycler.scrollToPosition(folderIndex);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    public void addPanelTo(FrameLayout parent) {
        parent.addView(panelView);
    }

    public void bringPanelToFront(FrameLayout parent) {
        parent.bringChildToFront(panelView);
    }

    /**
     * Forwards a picked image to the photo panel, which adds it to its list and applies it as the
     * background.
     */
    public void notifyImageSelected(String path) {
        imagePanel.addAndSelectPath(path);
    }

    public void selectFolder(String listName) {
        if (folders != null && folderRecycler != null) {
            // When the first lookup fails, the list is rebuilt from the current JSON and the
            // lookup runs once more; a second failure is ignored.
            if (!selectFolderByName(listName)) {
                initFolders();
                selectFolderByName(listName);
            }
        }
    }

    /**
     * Rebuilds the shared list in place: five fixed entries, then either three placeholder groups
     * when the stored JSON is "0" or one entry per parsed group.
     */
    public void initFolders() {
        if (folders == null) {
            folders = new ArrayList<GroupFolder>();
        } else {
            folders.clear();
        }
        GroupFolder moreFolder = new GroupFolder();
        moreFolder.setFolderName(activity.getResources().getString(StringRes.folder_more));
        folders.add(moreFolder);
        GroupFolder toggleFolder = new GroupFolder();
        toggleFolder.setFolderName(activity.getResources().getString(StringRes.folder_toggle));
        folders.add(toggleFolder);
        GroupFolder photoFolder = new GroupFolder();
        photoFolder.setFolderName(activity.getResources().getString(StringRes.folder_photo));
        folders.add(photoFolder);
        GroupFolder backgroundFolder = new GroupFolder();
        backgroundFolder.setFolderName(activity.getResources().getString(StringRes.folder_background));
        folders.add(backgroundFolder);
        GroupFolder secondBackgroundFolder = new GroupFolder();
        secondBackgroundFolder.setFolderName(activity.getResources().getString(StringRes.folder_background_second));
        folders.add(secondBackgroundFolder);
        String json = AppSettings.getInstance().getDataJson();
        // The "0" branch uses built-in titles and remote thumbnails from
        // ImageLoader.getGroupUrl(0, i); these folders need download and carry no image paths.
        if(json.equals("0")) {
            for (int i = 0; i < tabTitleIds.length; i++) {
                GroupFolder folder = new GroupFolder();
                folder.setFolderName(activity.getResources().getString(tabTitleIds[i]));
                folder.setBgPath(ImageLoader.getGroupUrl(0,i));
                folder.setNeedDownload(true);
                folder.setNeedDownloadIndex(i);
                folders.add(folder);
            }
        }else{
            Gson gson = new Gson();
            downloadBean = gson.fromJson(json,DownloadBean.class);
            List<DownloadBean.GroupBean> groups = downloadBean.getBackgrounds();
            for (int i = 0; i < groups.size(); i++) {
                DownloadBean.GroupBean groupBean = groups.get(i);
                // Directory key under BACKGROUND_PATH that DownloadFiles.isDownloaded is checked
                // against for this group.
                String folderKey = DownloadConfig.BACKGROUND_PATH + groupBean.getGroup_name();
                GroupFolder folder = new GroupFolder();

                folder.setFolderName(FolderNameUtil.getDisplayName(activity, groupBean.getGroup_name()));
                // The cache file is named by the hash code of the thumbnail URL, so the same URL
                // always maps to the same file. When the file is missing, the remote URL is shown
                // for now and the file is downloaded for later rebuilds.
                String bgFilePath = DownloadConfig.CACHE_PATH +groupBean.getGroup_bg_url().hashCode();
                if(new File(bgFilePath).exists()){
                    folder.setBgPath(bgFilePath);
                }else{
                    folder.setBgPath(DownloadConfig.BASE_URL + groupBean.getGroup_bg_url());
                    DownloadManager2.download(DownloadConfig.BASE_URL + groupBean.getGroup_bg_url(),bgFilePath,true,null);
                }
                if (DownloadFiles.isDownloaded(groupBean.getDataList(), folderKey)) {
                    List<String> imagePaths = DownloadFiles.buildFilePaths(groupBean.getDataList(), groupBean.getGroup_name(), 0);
                    folder.setImagePaths(imagePaths);
                    folder.setNeedDownload(false);
                } else {
                    // Undownloaded groups still get image paths, built from the full remote URLs,
                    // so a tap opens GroupGridDialog instead of refetching. needDownloadIndex i
                    // points back into downloadBean.getBackgrounds().
                    List<String> paths = new ArrayList<>();
                    for (DownloadBean.GroupBean.DataListBean dataList : groupBean.getDataList()) {
                        paths.add(DownloadConfig.BASE_URL + dataList.getUrl());
                    }
                    folder.setImagePaths(paths);
                    folder.setNeedDownload(true);
                    folder.setNeedDownloadIndex(i);
                }
                folders.add(folder);
            }
        }
        // A full refresh is needed because both the count and every item can change.
        folderAdapter.notifyDataSetChanged();
    }

    /**
     * Called from the photo panel's apply to bring normalMode and the overlay in line with the
     * layout's background. Item 1 is rebound only when normalMode actually changes; otherwise the
     * method returns early.
     */
    public void updateForeground() {
        // An Integer background of 0 shows the foreground overlay
        Object background = jigsawLayout.getBackgroundObject();
        // Any non-Integer background, such as a Bitmap, maps to -1 and so counts as not 0.
        int mode = background instanceof Integer ? ((Integer) background) : -1;
        if (mode == 0) {
            // Already in overlay mode: the drawable is applied again and the method returns
            // without rebinding item 1.
            if (!normalMode) {
                frameLayout.setForeground(activity.getResources().getDrawable(DrawableIds.collage_foreground));
                return;
            } else {
                frameLayout.setForeground(activity.getResources().getDrawable(DrawableIds.collage_foreground));
                normalMode = false;
            }
        } else {
            if (normalMode) {
                return;
            } else {
                frameLayout.setForeground(null);
                normalMode = true;
            }
        }
        folderAdapter.notifyItemChanged(1);
    }
}
