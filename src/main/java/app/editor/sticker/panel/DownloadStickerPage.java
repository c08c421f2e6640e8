/*
 * Shows one downloadable sticker group in a four-column grid, together with a progress button.
 * updateState builds the group folder path and the remote URLs, asks DownloadManager2 for the
 * group's status, and then fills the grid with either local files (status 3) or remote previews.
 * download starts or follows the group download; its listener mirrors progress to the button and
 * to the download dialog while that dialog is showing, and re-runs updateState when the download
 * ends. Tapping an item that is not downloaded opens the dialog, and tapping a downloaded item
 * adds it to the StickerView, up to seven stickers.
 */
package app.editor.sticker.panel;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import app.res.ids.StringRes;
import app.sticker.download.StickerDownloadDialog;
import app.util.AppHelper;
import app.util.DownloadFiles;
import app.util.ImageLoader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.prisario.photoeditor.model.download.DownloadConfig;
import com.prisario.photoeditor.model.download.DownloadListener;
import com.prisario.photoeditor.model.download.DownloadManager2;
import com.prisario.photoeditor.myview.SquareImageView;
import com.prisario.photoeditor.myview.sticker.DrawableSticker;
import com.prisario.photoeditor.myview.sticker.StickerView;
import com.lb.library.NetworkUtil;
import com.lb.library.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class DownloadStickerPage extends BasePage implements View.OnClickListener {
    private StickerView stickerView;
    private StickerItemAdapter adapter;
    private ButtonProgressView progressView;
    private DownloadBean.GroupBean group;
    private RecyclerView recyclerView;
    private String groupPath;
    /**
     * Reused across calls: updateState clears and refills it from the group's data list.
     */
    private List<String> urls = new ArrayList<>();
    /**
     * Holds the dialog last opened from an item tap; the download listener updates it only while
     * it is showing.
     */
    private StickerDownloadDialog dialog;

    public DownloadStickerPage(BaseActivity activity, StickerView stickerView,
                               DownloadBean.GroupBean group) {
        super(activity);
        this.stickerView = stickerView;
        this.group = group;
        // initView must run first because updateState uses progressView and adapter.
        initView();
        updateState();
    }

    @Override
    public void attach(ViewGroup group) {
        super.attach(group);
    }

    @Override
    public void detach() {
        super.detach();
    }

    @Override
    public View getView() {
        return super.getView();
    }

    public void updateState() {
        // The group folder is basePath + "/Sticker/" + group name, and the same folder is passed
        // to both the status check and the download.
        groupPath = DownloadManager2.basePath + "/Sticker/" + group.getGroup_name();
        urls.clear();
        for (DownloadBean.GroupBean.DataListBean d : group.getDataList()) {
            urls.add(DownloadConfig.BASE_URL + d.getUrl());
        }
        // Local file paths are built from the same data list as the URLs; they are used only when
        // the status is 3.
        List<String> paths = DownloadFiles.buildFilePaths(group.getDataList(), group.getGroup_name(), 1);
        int state = DownloadManager2.getStatus(group.getGroup_name(), groupPath, urls);
        switch (state) {
            // all files are present: show the local stickers
            case 3:
                progressView.setVisibility(View.GONE);
                adapter.setData(paths, true);
                break;
            // a download of this group is running: follow it
            case 2:
                progressView.setVisibility(View.VISIBLE);
                adapter.setData(urls, false);
                download();
                break;
            // Shows the button at zero progress without starting a download.
            case 1:
                progressView.setVisibility(View.VISIBLE);
                adapter.setData(urls, false);
                progressView.setProgress(0);
                break;
            default:
                progressView.setVisibility(View.VISIBLE);
                adapter.setData(urls, false);
                // State 0 is the state in which onClick starts a download when the button is
                // tapped.
                progressView.setState(0);
                break;
        }
    }

    public void initView() {
        view = activity.getLayoutInflater().inflate(LayoutIds.sticker_download_page, null);
        recyclerView = view.findViewById(ResourceIds.sticker_download_list);
        progressView = view.findViewById(ResourceIds.download_progress);
        progressView.setOnClickListener(this);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter = new StickerItemAdapter());
    }

    public void download() {
        progressView.setProgress(0f);
        // The manager gets its own copy, so a later updateState that clears and refills this.urls
        // does not change the list it is working on.
        ArrayList urls = new ArrayList<>(this.urls);
        DownloadManager2.download(group.getGroup_name(),  urls,
                Long.parseLong(group.getTotalSize().trim()), groupPath, new DownloadListener() {
            @Override
            public void onDownloadStart(String taskId) {

            }

            @Override
            public void onDownloadEnd(String taskId, boolean succeed) {
                // Re-reads the status first, so the grid and the button reflect whatever the
                // download left on disk before any message is shown.
                updateState();
                if (!succeed) {
                    ToastUtil.show(activity, StringRes.download_failed, 500);
                    if (null != dialog  && dialog.isShowing()) {
                        dialog.resetProgress();
                    }
                } else {
                    if (null != dialog && dialog.isShowing()) {
                        dialog.setProgress(100);
                    }
                }
            }

            @Override
            public void onDownloadProgress(String taskId, long curBytes, long totalBytes) {
                // Example: 512 of 2048 bytes gives 0.25 × 100 = 25. The division is done in float,
                // so a totalBytes of zero yields NaN or infinity instead of throwing.
                float percent = (float) curBytes / (float) totalBytes * 100;
                progressView.setProgress(percent);
                if (null != dialog && dialog.isShowing()) {
                    dialog.setProgress(percent);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only a button in state 0 starts a download; taps in any other state are ignored.
        if (progressView.getState() == 0) {
            if (!NetworkUtil.isConnected(activity)) {
                ToastUtil.show(activity, StringRes.network_unavailable, 500);
            } else {
                download();
            }
        }
    }

    private class StickerItemAdapter extends RecyclerView.Adapter<StickerItemHolder> {
        private List<String> paths;
        /**
         * Says whether paths holds local files (true) or remote URLs (false); each holder copies
         * it when bound.
         */
        private boolean downloaded;

        @Override
        public int getItemCount() {
            return paths == null ? 0 : paths.size();
        }

        @Override
        public void onBindViewHolder(StickerItemHolder holder, int position) {
            holder.bind(paths.get(position), downloaded);
        }

        @Override
        public StickerItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StickerItemHolder(LayoutInflater.from(activity)
                    .inflate(LayoutIds.sticker_download_item, parent, false));
        }

        public void setData(List<String> data, boolean downloaded) {
            paths = data;
            this.downloaded = downloaded;
            notifyDataSetChanged();
        }
    }

    private class StickerItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SquareImageView image;
        private String path;
        private boolean downloaded;

        public StickerItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(ResourceIds.sticker_image);
            itemView.setOnClickListener(this);
        }

        public void bind(String path, boolean downloaded) {
            this.path = path;
            this.downloaded = downloaded;
            if (downloaded) {
                ImageLoader.loadThumbnail(activity, path, image);
            } else {
                // Tags the image with the adapter position under the sticker_image key; the same
                // key and position are also passed to loadPlaceholderImage.
                image.setTag(ResourceIds.sticker_image, getAdapterPosition());
                ImageLoader.loadPlaceholderImage(activity, path, DrawableIds.sticker_placeholder, image,
                        ResourceIds.sticker_image, getAdapterPosition());
            }
        }

        @Override
        public void onClick(View v) {
            if (!downloaded) {
                // A new dialog is created on every tap and replaces the field, so progress updates
                // go only to the newest dialog; its start action runs the same download as the
                // progress button.
                dialog = new StickerDownloadDialog(activity, group, new StickerDownloadDialog.DownloadAction() {
                    @Override
                    public void startDownload() {
                        download();
                    }
                });
                dialog.show();
            } else {
                // Same seven-sticker limit as the built-in page; at the limit an info dialog is
                // shown and nothing is loaded.
                if (stickerView.getStickerCount() >= 7) {
                    AppHelper.showInfoDialog(activity);
                    return;
                }
                RequestBuilder<Drawable> request = Glide.with(activity).asDrawable();
                request.load(path);
                request.dontAnimate().skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                stickerView.addSticker(new DrawableSticker(resource));
                            }
                        });
            }
        }
    }
}
