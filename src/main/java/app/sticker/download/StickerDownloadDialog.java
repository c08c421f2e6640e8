/*
 * Shows one sticker group before download: its name, sticker count, total size and a two-column
 * grid of preview images. A progress button starts the download or closes the dialog. The dialog
 * does no downloading itself. A tap on the idle button calls DownloadAction.startDownload, and
 * progress reaches the button only through setProgress and resetProgress. On creation the button
 * is set from DownloadManager2's status for the group's save folder and file URLs.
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
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.prisario.photoeditor.model.download.DownloadConfig;
import com.prisario.photoeditor.model.download.DownloadManager2;
import com.lb.library.NetworkUtil;
import com.lb.library.ScreenUtil;
import com.lb.library.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class StickerDownloadDialog extends androidx.appcompat.app.AppCompatDialog implements View.OnClickListener {
    private Activity activity;
    private ButtonProgressView downloadButton;
    private String savePath;
    private long totalSize;
    private List<DownloadBean.GroupBean.DataListBean> dataList;
    private DownloadBean.GroupBean group;
    private TextView nameView;
    private TextView countView;
    private TextView sizeView;
    private RecyclerView previewList;
    private DownloadAction callback;

    public interface DownloadAction {
        void startDownload();
    }

    public void resetProgress() {
        // State 0 is the idle state, in which a tap starts the download.
        downloadButton.setState(0);
    }

    public void setProgress(float progress) {
        downloadButton.setProgress(progress);
    }

    public StickerDownloadDialog(Activity activity, DownloadBean.GroupBean group, DownloadAction callback) {
        super(activity, ExtraResourceIds2.resourceId);
        this.activity = activity;
        this.group = group;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.btnClose) dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View root = View.inflate(activity, LayoutIds.dialogStickerDownload, null);
        setContentView(root);

        Window window = getWindow();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window takes 80% of the screen in each direction. The preview cell size is derived
        // from the same 80% width.
        lp.width = (int) (ScreenUtil.getScreenWidth(activity) * 0.8f);
        lp.height = (int) (ScreenUtil.getScreenHeight(activity) * 0.8f);
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);

        root.findViewById(ResourceIds.btnClose).setOnClickListener(this);

        downloadButton = (ButtonProgressView) root.findViewById(ResourceIds.btnDownload);

        nameView = (TextView) root.findViewById(ResourceIds.tvGroupName);
        countView = (TextView) root.findViewById(ResourceIds.tvStickerCount);
        sizeView = (TextView) root.findViewById(ResourceIds.tvTotalSize);
        previewList = (RecyclerView) root.findViewById(ResourceIds.rvPreview);

        // bindData must run before the status query below, because it sets the dataList and
        // savePath that the query uses.
        bindData();

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only state 0 starts a download and state 2 closes the dialog; a tap in any other
                // state does nothing.
                if (downloadButton.getState() == 0) {
                    if (!NetworkUtil.isConnected(activity)) {
                        // With no connection, a toast is shown and the callback is not called.
                        ToastUtil.show(activity, StringRes.networkUnavailable, 500);
                        return;
                    }
                    callback.startDownload();
                } else if (downloadButton.getState() == 2) {
                    dismiss();
                }
            }
        });
        // The URLs take the same form as the preview URLs: BASE_URL plus each item's relative
        // URL.
        List<String> downloadUrlList = new ArrayList<>();
        for (DownloadBean.GroupBean.DataListBean objects : dataList) {
            downloadUrlList.add(DownloadConfig.BASE_URL + objects.getUrl());
        }
        // show the group's current download state on the button
        int state = DownloadManager2.getStatus(group.getGroup_name(), savePath, downloadUrlList);
        // Status 0 shows the idle button, and 1 or 2 set the progress to zero. Status 3 sets state
        // 2, whose tap dismisses the dialog. Any other value leaves the button as laid out.
        switch (state) {
            case 0:
                downloadButton.setState(0);
                break;
            case 1:
            case 2:
                downloadButton.setProgress(0);
                break;
            case 3:
                downloadButton.setState(2);
                break;
        }
    }

    private void bindData() {
        // The count is the size of the group's data list, so that list must not be null here.
        countView.setText(activity.getString(StringRes.stickerCountFormat, group.getDataList().size()));
        // The group's files go under basePath/Sticker/<group name>.
        savePath = DownloadManager2.basePath + "/Sticker/" + group.getGroup_name();
        dataList = group.getDataList();

        nameView.setText(FolderNameUtil.getDisplayName(activity, group.getGroup_name()));

        // The size arrives as text. It is trimmed, and anything that is not a whole number makes
        // parseLong throw NumberFormatException.
        totalSize = Long.parseLong(group.getTotalSize().trim());
        sizeView.setText(Formatter.formatFileSize(activity, totalSize));

        // Two columns match the itemSize that PreviewAdapter computes as half the usable width.
        previewList.setLayoutManager(new GridLayoutManager(activity, 2));
        PreviewAdapter adapter = new PreviewAdapter(dataList);
        previewList.setAdapter(adapter);
    }

    class PreviewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        public PreviewHolder(View itemView, int size) {
            super(itemView);
            // Each cell is forced to a square of size by size pixels.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            image = (ImageView) itemView.findViewById(ResourceIds.ivPreview);
        }
    }

    private class PreviewAdapter extends RecyclerView.Adapter<PreviewHolder> {
        private LayoutInflater inflater;
        private List<DownloadBean.GroupBean.DataListBean> items;
        private int itemSize;

        PreviewAdapter(List<DownloadBean.GroupBean.DataListBean> items) {
            this.items = items;
            this.inflater = getLayoutInflater();
            // Half of the dialog width minus two spacings. For example, on a 1080 px screen with
            // 12 px spacing, 864 - 24 = 840, giving 420 px cells. The int cast applies before the
            // division, so the halving is integer division.
            this.itemSize = (int) (ScreenUtil.getScreenWidth(activity) * 0.8f - activity.getResources().getDimension(DimenIds.previewSpacing) * 2) / 2;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(PreviewHolder holder, int position) {
            // The view is tagged with its position under the ivPreview key. The loader receives
            // that key and position, the placeholder drawable and the preview URL built from
            // BASE_URL.
            holder.image.setTag(ResourceIds.ivPreview, position);
            ImageLoader.loadPlaceholderImage(activity, DownloadConfig.BASE_URL + items.get(position).getUrl(), DrawableIds.placeholder,
                    holder.image, ResourceIds.ivPreview, position);
        }

        @Override
        public PreviewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            return new PreviewHolder(inflater.inflate(LayoutIds.itemStickerPreview, group, false), itemSize);
        }
    }
}
