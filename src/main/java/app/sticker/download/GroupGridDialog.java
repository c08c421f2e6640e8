/*
 * Shows one background or sticker group in a dialog, with a two-column grid of thumbnails, the
 * group's display name, item count and total size, and a button that downloads every item.
 * onCreate sizes the window and finds its views. bindGroupInfo then picks the group from the
 * DownloadBean by type and index and fills the texts and the grid. onCreate next asks
 * DownloadManager2 for the group's status and sets the button from it, and startDownload feeds
 * progress and failure back into that same button. The ActionListener hears about a successful
 * download and about the button being used in state 2, and every dismiss calls
 * DownloadManager2.stopAll.
 */
package app.sticker.download;

import android.app.Activity;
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

import app.res.ids.DimenIds;
import app.res.ids.DrawableIds;
import app.res.ids.ExtraResourceIds2;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import app.res.ids.StringRes;
import app.util.FolderNameUtil;
import app.util.ImageLoader;

import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.entity.DownloadBean.GroupBean;
import com.prisario.photoeditor.entity.DownloadBean.GroupBean.DataListBean;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.prisario.photoeditor.model.download.DownloadConfig;
import com.prisario.photoeditor.model.download.DownloadListener;
import com.prisario.photoeditor.model.download.DownloadManager2;
import com.lb.library.NetworkUtil;
import com.lb.library.ScreenUtil;
import com.lb.library.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupGridDialog extends androidx.appcompat.app.AppCompatDialog implements View.OnClickListener {
    /**
     * Each cell's layout params are replaced by an imageSize by imageSize square, so all
     * thumbnails share one width and height whatever the item layout declares.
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
     * Callbacks to the dialog's owner. onDownloadComplete is called from the download callback on
     * success and from onCreate when the status check returns 3. onUse is called after dismiss
     * when the button is tapped in state 2.
     */
    public interface ActionListener {
        void onDownloadComplete();

        void onUse();
    }

    private class ThumbAdapter extends RecyclerView.Adapter<ImageViewHolder> {
        private LayoutInflater inflater;
        private List<DataListBean> items;
        private int itemSize = 0;

        /**
         * The cell size is worked out once per adapter. For a 1080 px wide screen and a
         * dialogPadding of 16 px, it is (864 - 32) / 2 = 416 px, and the integer division drops
         * any odd pixel.
         */
        ThumbAdapter(List<DataListBean> items) {
            this.items = items;
            this.inflater = GroupGridDialog.this.getLayoutInflater();
            // two columns inside a dialog that is 80% of the screen width
            this.itemSize = ((int) ((ScreenUtil.getScreenWidth(GroupGridDialog.this.activity) * 0.8f) - (GroupGridDialog.this.activity.getResources().getDimension(DimenIds.dialogPadding) * 2.0f))) / 2;
        }

        public int getItemCount() {
            return this.items == null ? 0 : this.items.size();
        }

        public void onBindViewHolder(ImageViewHolder imageViewHolder, int pos) {
            // The position is tagged on the view under the thumbImage key and passed to
            // ImageLoader with that same key, which ties each load request to the position the
            // recycled view currently shows.
            imageViewHolder.thumb.setTag(ResourceIds.thumbImage, Integer.valueOf(pos));
            ImageLoader.loadPlaceholderImage(GroupGridDialog.this.activity, DownloadConfig.BASE_URL + this.items.get(pos).getUrl(), DrawableIds.placeholder, imageViewHolder.thumb, ResourceIds.thumbImage, pos);
        }

        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
            return new ImageViewHolder(this.inflater.inflate(LayoutIds.thumbItem, parent, false), this.itemSize);
        }
    }

    private Activity activity;
    private TextView countText;
    private ButtonProgressView downloadButton;
    private DownloadBean data;
    /**
     * group, items, savePath and totalSize are filled in by bindGroupInfo and read by
     * startDownload and the status check, so bindGroupInfo has to run before either of them.
     */
    private GroupBean group;
    private int index;
    private List<DataListBean> items;
    private ActionListener listener;
    private RecyclerView recyclerView;
    private String savePath;
    private TextView sizeText;
    private long totalSize;
    private TextView titleView;
    private int type;

    /**
     * type chooses the list inside data (0 for backgrounds, 1 for stickers) and index chooses the
     * group in that list. Nothing is read from data until onCreate.
     */
    public GroupGridDialog(Activity activity, int themeId, int type, DownloadBean data, int index, ActionListener listener) {
        super(activity, themeId);
        this.activity = activity;
        this.type = type;
        this.data = data;
        this.index = index;
        this.listener = listener;
    }

    public GroupGridDialog(Activity activity, int type, DownloadBean data, int index, ActionListener listener) {
        this(activity, ExtraResourceIds2.resourceId, type, data, index, listener);
    }

    /**
     * Builds the full URL of every item in list order and hands the group name, URLs, expected
     * total size and save folder to DownloadManager2.download. The button is set to progress 0
     * once the call returns.
     */
    private void startDownload() {
        List<String> urlList = new ArrayList();
        for (int i = 0; i < this.items.size(); i++) {
            urlList.add(DownloadConfig.BASE_URL + this.items.get(i).getUrl());
        }
        DownloadManager2.download(this.group.getGroup_name(), urlList, this.totalSize, this.savePath, new DownloadListener() {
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
                // On success only the listener is told and the button state is left alone. On
                // failure a toast is shown and the button goes back to state 0, which the click
                // handler treats as ready to start again.
                if (success) {
                    listener.onDownloadComplete();
                } else {
                    ToastUtil.show(activity, StringRes.downloadFailed, 500);
                    downloadButton.setState(0);
                }

            }
        });
        this.downloadButton.setProgress(0.0f);
    }

    /**
     * Type 0 reads the backgrounds list and saves under basePath/Background/<group name>, and type
     * 1 reads the stickers list and saves under basePath/Sticker/<group name>. The count text
     * shows how many items the group holds.
     */
    private void bindGroupInfo() {
        switch (this.type) {
            case 0:
                this.group = this.data.getBackgrounds().get(this.index);
                this.countText.setText(String.format(this.activity.getString(StringRes.backgroundCount), new Object[]{Integer.valueOf(this.group.getDataList().size())}));
                this.savePath = DownloadManager2.basePath + "/Background/" + this.group.getGroup_name();
                break;
            case 1:
                this.group = this.data.getStickers().get(this.index);
                this.countText.setText(String.format(this.activity.getString(StringRes.stickerCount), new Object[]{Integer.valueOf(this.group.getDataList().size())}));
                this.savePath = DownloadManager2.basePath + "/Sticker/" + this.group.getGroup_name();
                break;

        }
        this.items = this.group.getDataList();
        this.titleView.setText(FolderNameUtil.getDisplayName(this.activity, this.group.getGroup_name()));
        // The total size arrives as a string and is trimmed before parsing, so " 10485760 "
        // becomes 10485760. A value that is not a plain long throws NumberFormatException here.
        this.totalSize = Long.parseLong(this.group.getTotalSize().trim());
        this.sizeText.setText(Formatter.formatFileSize(this.activity, this.totalSize));
        this.recyclerView.setLayoutManager(new GridLayoutManager(this.activity, 2));
        ThumbAdapter adapter = new ThumbAdapter(this.items);
        this.recyclerView.setAdapter(adapter);
    }

    /**
     * stopAll runs after every dismiss, whether from the close button, the use action or anything
     * else that dismisses the dialog.
     */
    public void dismiss() {
        super.dismiss();
        DownloadManager2.stopAll();
    }

    /**
     * Only the close button is routed here, because the download button has its own listener set
     * in onCreate.
     */
    public void onClick(View view) {
        if (view.getId() == ResourceIds.closeButton) {
            dismiss();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = View.inflate(this.activity, LayoutIds.groupGridDialog, null);
        setContentView(rootView);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // The window takes 80% of the screen each way, with a transparent background.
        attributes.width = (int) (ScreenUtil.getScreenWidth(this.activity) * 0.8f);
        attributes.height = (int) (ScreenUtil.getScreenHeight(this.activity) * 0.8f);
        window.setAttributes(attributes);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        rootView.findViewById(ResourceIds.closeButton).setOnClickListener(this);
        this.downloadButton = (ButtonProgressView) rootView.findViewById(ResourceIds.downloadButton);
        this.titleView = (TextView) rootView.findViewById(ResourceIds.titleText);
        this.countText = (TextView) rootView.findViewById(ResourceIds.countText);
        this.sizeText = (TextView) rootView.findViewById(ResourceIds.sizeText);
        this.recyclerView = (RecyclerView) rootView.findViewById(ResourceIds.recyclerView);
        // This must come after the findViewById calls, because bindGroupInfo writes to titleView,
        // countText, sizeText and recyclerView.
        bindGroupInfo();

        this.downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // In state 0 a download starts if the network is connected, and a toast is shown
                // otherwise. In state 2 the dialog is dismissed, which also calls stopAll, and
                // then onUse is called. Any other state is ignored.
                if (GroupGridDialog.this.downloadButton.getState() == 0) {
                    if (NetworkUtil.isConnected(GroupGridDialog.this.activity)) {
                        GroupGridDialog.this.startDownload();
                    } else {
                        ToastUtil.show(GroupGridDialog.this.activity, StringRes.networkUnavailable, 500);
                    }
                } else if (GroupGridDialog.this.downloadButton.getState() == 2) {
                    GroupGridDialog.this.dismiss();
                    listener.onUse();
                }
            }
        });

        // The status is looked up by group name, save folder and the full list of item URLs.
        List<String> urlList = new ArrayList();
        for (DataListBean item : this.items) {
            urlList.add(DownloadConfig.BASE_URL + item.getUrl());
        }
        // Status 0 sets button state 0, 1 sets progress 0, 2 calls startDownload straight away,
        // and 3 sets state 2 and reports completion. Any other value leaves the button untouched.
        switch (DownloadManager2.getStatus(this.group.getGroup_name(), this.savePath, urlList)) {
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
                listener.onDownloadComplete();
                return;
            default:
                return;
        }
    }
}
