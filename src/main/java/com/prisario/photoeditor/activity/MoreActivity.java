/*
 * Shows a downloadable list of background or sticker groups, and lets the user open a group's
 * detail dialog or use a group that is already downloaded. loadData decides whether the catalog
 * JSON cached in AppSettings can be reused, or whether a version file, and possibly the full data
 * file, must be downloaded first; each of these paths ends in showList or showEmpty, and both stop
 * the loading indicator. The parsed DownloadBean is shared by the adapter, the view holders and
 * the detail dialog, and groupType picks which of its two lists is shown. Using a downloaded group
 * either opens PictureSelectActivity or returns the group name to the caller, depending on
 * sourceType.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import app.res.ids.StringRes;
import app.util.AppHelper;
import app.util.AppSettings;
import app.util.DownloadFiles;
import app.util.FolderNameUtil;
import app.util.ImageLoader;
import collage.decoration.SpacingDecoration;
import app.sticker.download.StoreGroupDialog;

import com.google.gson.Gson;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.prisario.photoeditor.model.download.DownloadConfig;
import com.prisario.photoeditor.model.download.DownloadListener;
import com.prisario.photoeditor.model.download.DownloadManager2;
import com.lb.library.DensityUtil;
import com.lb.library.FileUtil;
import com.lb.library.ToastUtil;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class MoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 0 lists backgrounds and 1 lists stickers; for any other value getItemCount returns 0, so the
     * list stays empty.
     */
    private int groupType = 0;
    /**
     * Sets what using a downloaded group does: 0 starts PictureSelectActivity, 1 to 3 return the
     * group name as the result, and any other value does nothing.
     */
    private int sourceType = 0;

    private FrameLayout container;
    private CircularProgressDrawable loadingDrawable;
    private GroupAdapter adapter;
    /**
     * Parsed catalog, set by loadData or downloadPack just before showList creates the adapter
     * that reads it.
     */
    private DownloadBean downloadBean;
    /**
     * Folder of the row bound most recently; bindData rewrites it for each row right before the
     * download check that reads it.
     */
    private String savePath;
    /**
     * A single intent is shared by every row and every detail dialog, so extras put by one use are
     * still present for the next.
     */
    private Intent resultIntent;

    /**
     * initView reads both extras back, and a missing extra falls back to 0, which means
     * backgrounds and the PictureSelectActivity route.
     */
    public static void startForResult(Activity activity, int groupType, int sourceType, int requestCode) {
        Intent intent = new Intent(activity, MoreActivity.class);
        intent.putExtra("INDEX_KEY", groupType);
        intent.putExtra("SOURCE_KEY", sourceType);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Only reached when the server's version code differs from the stored one. On success it
     * stores the new data JSON together with vCode, the request time and the version URL, so
     * loadData can skip the network for the next day.
     */
    private void downloadPack(final String vCode) {
        DownloadManager2.download(DownloadConfig.dataUrl,
                DownloadConfig.dataFilePath, true,
                new DownloadListener() {
                    @Override
                    public void onDownloadStart(String url) {

                    }

                    @Override
                    public void onDownloadEnd(String url, boolean success) {
                        if (success) {
                            String dataJson = FileUtil.readString(new File(DownloadConfig.dataFilePath));
                            AppSettings.getInstance().setDataJson(dataJson);
                            AppSettings.getInstance().setDataVersionCode(vCode);
                            AppSettings.getInstance().setLastRequestTime();
                            AppSettings.getInstance().setVersionPath(DownloadConfig.versionUrl);
                            // The bean is parsed from the same string that was just stored, so the
                            // cache and the list shown match.
                            downloadBean = new Gson().fromJson(dataJson, DownloadBean.class);
                            showList();
                        } else {
                            // On failure the previously cached JSON and version code are left as
                            // they were.
                            ToastUtil.show(MoreActivity.this, StringRes.Q);
                            showEmpty();
                        }
                    }

                    @Override
                    public void onDownloadProgress(String url, long bytesRead, long totalBytes) {

                    }
                });
    }

    /**
     * The list is built in code rather than taken from the layout, and added to the container that
     * fills the screen body.
     */
    private void showList() {
        setLoading(false);
        adapter = new GroupAdapter();
        RecyclerView groupList = new RecyclerView(this);
        groupList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        container.addView(groupList);
        groupList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        int interval = DensityUtil.dp2px(this, 1);
        groupList.addItemDecoration(new SpacingDecoration(interval, false, true, DensityUtil.dp2px(this, 6), 0) );
        groupList.setAdapter(adapter);
    }

    private void showEmpty() {
        setLoading(false);
        // Once inflated, a ViewStub removes itself from the hierarchy, so a later call finds null
        // and skips inflating it again.
        ViewStub emptyLayout = (ViewStub) findViewById(ResourceIds.p3);
        if (null != emptyLayout) {
            emptyLayout.inflate();
        }
    }

    private void loadData() {
        setLoading(true);
        // The cache only counts if it was fetched from the current version URL.
        boolean isSaveVersion = DownloadConfig.versionUrl.equals(AppSettings.getInstance().getVersionPath());
        long lastRequestTime = AppSettings.getInstance().getLastRequestTime();
        // the cached data is reused for one day
        if (!isSaveVersion || lastRequestTime == 0 || (System.currentTimeMillis() - lastRequestTime > 24 * 60 * 60 * 1000)) {
            // Example: a request stored 25 hours ago gives 90,000,000 ms, which is over the
            // 86,400,000 ms limit, so the version file is fetched again; a stored time of 0 means
            // no request was ever recorded.
            DownloadManager2.download(DownloadConfig.versionUrl,
                    DownloadConfig.versionFilePath, true,
                    new DownloadListener() {
                        @Override
                        public void onDownloadStart(String url) {

                        }

                        @Override
                        public void onDownloadEnd(String url, boolean success) {
                            if (success) {
                                String json = FileUtil.readString(new File(DownloadConfig.versionFilePath));
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    // The version file must be a JSON object with a string field
                                    // "code"; bad JSON or a missing field lands in the catch block
                                    // and shows the empty view.
                                    String vCode = jsonObject.getString("code");
                                    // When the codes match, the stored catalog is current and only
                                    // the small version file was downloaded; this branch does not
                                    // update the request time.
                                    if (vCode.equals(AppSettings.getInstance().getDataVersionCode())) {
                                        String dataJson = AppSettings.getInstance().getDataJson();
                                        downloadBean = new Gson().fromJson(dataJson, DownloadBean.class);
                                        showList();
                                    } else {
                                        downloadPack(vCode);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showEmpty();
                                }
                            } else {
                                ToastUtil.show(MoreActivity.this, StringRes.Q);
                                showEmpty();
                            }
                        }

                        @Override
                        public void onDownloadProgress(String url, long bytesRead, long totalBytes) {

                        }
                    });
        } else {
            // Within a day of the last recorded request, the stored JSON is used without any
            // network call.
            String json = AppSettings.getInstance().getDataJson();
            downloadBean = new Gson().fromJson(json, DownloadBean.class);
            showList();
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        groupType = getIntent().getIntExtra("INDEX_KEY", 0);
        sourceType = getIntent().getIntExtra("SOURCE_KEY", 0);

        final Toolbar toolbar = (Toolbar) findViewById(ResourceIds.f5);
        toolbar.setNavigationOnClickListener(this);
        // The title follows groupType: 0 gets the background title and any other value the sticker
        // title.
        toolbar.setTitle(groupType == 0 ? StringRes.c : StringRes.N0 );

        container = (FrameLayout) MoreActivity.this.findViewById(ResourceIds.J0);

        loadingDrawable = AppHelper.createLoadingIndicator( this);
        // The loading drawable is drawn as the background of a view, and setLoading only starts or
        // stops its animation.
        findViewById(ResourceIds.D3).setBackground(loadingDrawable);
        // Created before loadData, so it already exists when rows are clicked or the dialog is
        // opened.
        resultIntent = new Intent();
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.d;
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar navigation button is registered with this listener, so any click here
        // means back.
        onBackPressed();
    }

    /**
     * A single row: it shows the group icon, its name, its item count and a download button whose
     * state drives what a click does.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView nameText;
        private TextView countText;
        private ButtonProgressView progressButton;

        public GroupViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(ResourceIds.W1);
            nameText = (TextView) itemView.findViewById(ResourceIds.X1);
            countText = (TextView) itemView.findViewById(ResourceIds.Y1);
            progressButton = (ButtonProgressView) itemView.findViewById(ResourceIds.U1);
            itemView.setOnClickListener(this);
            progressButton.setOnClickListener(this);
        }

        /**
         * Picks the group from the list matching groupType, formats the item count into a
         * localized string, and writes savePath before isDownloaded reads it. Because getItemCount
         * returns 0 for other groupType values, rows are only bound for 0 or 1.
         */
        public void bindData(int position) {
            DownloadBean.GroupBean groupItem = null;
            String countText = null;

            switch (groupType) {
                case 0:
                    groupItem = downloadBean.getBackgrounds().get(position);
                    countText = String.format(getString(StringRes.h), groupItem.getDataList().size());
                    savePath = DownloadManager2.basePath + "/Background/" + groupItem.getGroup_name();
                    break;
                case 1:
                    groupItem = downloadBean.getStickers().get(position);
                    countText = String.format(getString(StringRes.O0), groupItem.getDataList().size());
                    savePath = DownloadManager2.basePath + "/Sticker/" + groupItem.getGroup_name();
                    break;
            }
            nameText.setText(FolderNameUtil.getDisplayName(MoreActivity.this, groupItem.getGroup_name()));
            this.countText.setText(countText);
            final List<DownloadBean.GroupBean.DataListBean> dataListBeans = groupItem.getDataList();

            icon.setTag(ResourceIds.W1, position);
            String iconUrl = DownloadConfig.BASE_URL + groupItem.getPreview_bg_url();
            ImageLoader.loadPlaceholderImage(MoreActivity.this, iconUrl, DrawableIds.C2, icon, ResourceIds.W1, position);
            // State 2 is set when DownloadFiles reports the group as downloaded under savePath,
            // and 0 otherwise; onClick branches on these same two values.
            if (DownloadFiles.isDownloaded(dataListBeans, MoreActivity.this.savePath)) {
                progressButton.setState(2);
            } else {
                progressButton.setState(0);
            }
        }

        /**
         * The dialog receives the whole catalog, the row position and the shared result intent,
         * and looks the group up itself.
         */
        public void showDetailDialog(int position) {
            StoreGroupDialog groupDialog = new StoreGroupDialog(MoreActivity.this, groupType, sourceType, downloadBean, position, resultIntent);
            groupDialog.show();
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION occurs while the adapter is updating; the click is ignored then.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // A click on the row, or on the button while it is in state 0, opens the detail
            // dialog. A button click in state 2 uses the group, and a button click in any other
            // state does nothing.
            if (v.getId() == ResourceIds.U1
                    && progressButton.getState() != 0) {
                if (progressButton.getState() == 2) {
                    String usePackName = groupType == 0 ? downloadBean.getBackgrounds().get(position).getGroup_name()
                            : downloadBean.getStickers().get(position).getGroup_name();
                    // Source 0 opens the picker in collage mode (module 1) with the chosen group;
                    // sources 1 to 3 return the group name to the caller through the same intent.
                    if (sourceType == 0) {
                        resultIntent.setClass(MoreActivity.this, PictureSelectActivity.class);
                        resultIntent.putExtra("MODULE_ID", 1);
                        resultIntent.putExtra("OPEN_KEY", groupType);
                        resultIntent.putExtra("OPEN_GROUP_NAME", usePackName);
                        startActivity(resultIntent);
                    } else if (sourceType == 1 || sourceType == 2 || sourceType == 3 ) {
                        resultIntent.putExtra("USE_GROUP", usePackName);
                        setResult(RESULT_OK, resultIntent);
                    } else {
                        // Unknown sources return before finish, so the screen stays open.
                        return;
                    }
                    finish();
                }
            } else {
                showDetailDialog(position);
            }
        }
    }

    /**
     * Builds rows from the layout inflater and delegates binding to the holder; the item count
     * follows groupType in the same way as bindData.
     */
    private class GroupAdapter extends RecyclerView.Adapter<GroupViewHolder> {

        private LayoutInflater inflater;

        public GroupAdapter() {
            inflater = MoreActivity.this.getLayoutInflater();
        }

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GroupViewHolder(inflater.inflate(LayoutIds.V, parent, false));
        }

        @Override
        public void onBindViewHolder(GroupViewHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            if (groupType == 0) {
                return downloadBean.getBackgrounds().size();
            }
            if (groupType == 1) {
                return downloadBean.getStickers().size();
            }
            return 0;
        }
    }

    /**
     * The drawable is created in initView, so this must not run before then.
     */
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            loadingDrawable.start();
        } else {
            loadingDrawable.stop();
        }
    }

    /**
     * Rebinds every row so the download states are checked again; before showList has created the
     * adapter it does nothing.
     */
    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The download manager is released together with this screen.
        DownloadManager2.release();
    }
}
