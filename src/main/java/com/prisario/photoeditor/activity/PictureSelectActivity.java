/*
 * Photo picker with two tabs, an all-photos grid and an album list, plus a separate grid for one
 * opened album and a strip of selected photos. Loading runs off the UI thread: reloadPhotos
 * queries all photos and refreshes both tabs, while loadAlbum runs AlbumLoadTask, whose
 * AlbumResultTask writes back into the package-visible toolbar, photoRecycler and photoAdapter and
 * reads moduleId. Before another screen is opened, the current tab, the open album and the first
 * visible row are saved to AppSettings and DataCache, and they are restored when the collage
 * screen returns. In single-pick mode a chosen photo goes straight to the editor or back to the
 * caller; otherwise up to nine photos are collected, and OK opens GridCollageActivity when
 * moduleId is 1.
 */
package com.prisario.photoeditor.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.res.ids.DrawableIds;
import app.res.ids.ExtraResourceIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import app.res.ids.StringRes;
import app.picker.AlbumAdapter;
import app.picker.OriginalPhotoAdapter;
import app.picker.SelectedPhotoAdapter;
import app.picker.TabPagerAdapter;
import app.editor.cache.MediaStoreObserver;
import app.editor.cache.OriginalPhotoCache;
import app.util.ActivityLauncher;
import app.util.AppSettings;
import app.util.MediaQuery;
import app.photo.editor.util.task.BackgroundTask;
import editor.view.PhotoPreviewPanel;
import collage.decoration.SpacingDecoration;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.OriginalPhoto;
import com.prisario.photoeditor.entity.Photo;
import com.lb.library.DataCache;
import com.lb.library.DensityUtil;
import com.lb.library.ToastUtil;
import app.photo.gallery.core.executor.BackgroundExecutor;

import java.io.File;
import java.util.ArrayList;

public class PictureSelectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Package-visible so AlbumResultTask can set the album name as the title.
     */
    Toolbar toolbar;
    private ViewPager viewPager;
    private RecyclerView selectedRecycler;
    private PhotoPreviewPanel folderPopup;
    private AlbumAdapter albumListAdapter;
    private OriginalPhotoAdapter albumGridAdapter;
    private SelectedPhotoAdapter selectedAdapter;
    /**
     * Grid for the album opened from the album list. Whether it is shown decides what back does,
     * which grid's scroll state is saved and whether saveState stores the album.
     */
    RecyclerView photoRecycler;
    OriginalPhotoAdapter photoAdapter;
    /**
     * photoGridManager drives photoRecycler and gridManager drives the all-photos tab; saving and
     * restoring the scroll position pick between them by whether photoRecycler is shown.
     */
    private GridLayoutManager photoGridManager;
    private GridLayoutManager gridManager;
    private AppCompatImageView addButton;
    private MediaStoreObserver contentObserver;
    /**
     * The album last passed to loadAlbum; reloadPhotos and saveState reuse it.
     */
    private Album album;
    /**
     * Blocks a second editor launch until onResume clears it, so several quick picks start only
     * one editor.
     */
    private boolean cropPending;
    private String action;
    /**
     * -1 when the intent has no MODULE_ID. 0 sends a single pick to the editor, and 1 makes OK
     * open the collage screen.
     */
    int moduleId;
    /**
     * Passed on to GridCollageActivity, with groupName, only when it is 0 or 1.
     */
    private int openKey;
    private String groupName;

    /**
     * Applies the first visible position and pixel offset saved by saveScrollPosition to whichever
     * grid is on screen, and only when both values exist. Example: position 12 with offset -40
     * puts item 12 at the top, 40 px above the edge.
     */
    final void restoreScrollPosition() {
        Object y = DataCache.get("RecyclerView_lastOffset", false);
        Object x = DataCache.get("RecyclerView_lastPosition", false);
        if (x != null && y != null) {
            int position = (Integer) x;
            int offset = (Integer) y;
            final GridLayoutManager manager = photoRecycler.isShown() ? photoGridManager : gridManager;
            manager.scrollToPositionWithOffset(position, offset);
        }
    }

    /**
     * Reopens the tab and album stored by saveState. An empty stored album means the album grid
     * was closed, so only the tab changes; needPosition is passed on so the album result can
     * restore the scroll position.
     */
    private void restoreAlbum(boolean needPosition) {
        viewPager.setCurrentItem(AppSettings.getInstance().getLastOpenPager(), false);
        String lastOpenAlbum = AppSettings.getInstance().getLastOpenAlbum();
        if (!lastOpenAlbum.equals("")) {
            Album album = new Gson().fromJson(lastOpenAlbum, Album.class);
            loadAlbum(album, false, needPosition);
        }
    }

    /**
     * The first attached child supplies the adapter position and its top edge in pixels. At the
     * very top (position 0, top 0) nothing is written, which leaves any values saved earlier in
     * DataCache.
     */
    private void saveScrollPosition() {
        final GridLayoutManager manager = photoRecycler.isShown() ? photoGridManager : gridManager;
        View view = manager.getChildAt(0);
        if (view != null) {
            int top = view.getTop();
            int position = manager.getPosition(view);
            if (top != 0 || position != 0) {
                DataCache.put("RecyclerView_lastOffset", top);
                DataCache.put("RecyclerView_lastPosition", position);
            }
        }
    }

    // 保存tab页和当前打开的相册
    private void saveState() {
        AppSettings.getInstance().setLastOpenPager(viewPager.getCurrentItem());
        if (photoRecycler.isShown()) {
            // The album is stored as Gson JSON so restoreAlbum can rebuild it from the string.
            AppSettings.getInstance().setLastOpenAlbum(new Gson().toJson(album));
        } else {
            AppSettings.getInstance().setLastOpenAlbum("");
        }
    }

    /**
     * The full query and the file checks run on BackgroundExecutor, and the adapters are only
     * changed inside the runOnUiThread block. Selected photos whose files no longer exist are
     * dropped: if two of five selected files were deleted, remindPhotos holds those two and the
     * strip keeps three.
     */
    private void reloadPhotos() {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<OriginalPhoto> newPhotos = MediaQuery.queryAllPhotos(getContentResolver());
                OriginalPhotoCache.getInstance().cachePhotos(newPhotos);
                final ArrayList<Photo> photos = selectedAdapter.getPhotos();
                final ArrayList<Photo> remindPhotos = new ArrayList<>();
                if (photos != null && !photos.isEmpty()) {
                    for (Photo photo : photos) {
                        if (!new File(photo.getPath()).exists()) {
                            remindPhotos.add(photo);
                        }
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (remindPhotos.size() > 0) {
                            selectedAdapter.removePhotos(remindPhotos);
                        }
                        albumGridAdapter.setPhotos(newPhotos);
                        albumListAdapter.loadAlbums();
                    }
                });
            }
        });
        // The open album is reloaded separately through AlbumLoadTask, with no scroll to the top
        // and no position restore, while the full query is still running.
        if (photoRecycler.isShown())
            loadAlbum(album, false, false);

    }

    // 显示相册标题
    public void showAlbumTitle(String title) {
        toolbar.setTitle(title);
        // The add button is shown together with the title, with an icon that depends on whether
        // moduleId is 0.
        addButton.setVisibility(View.VISIBLE);
        addButton.setImageResource(moduleId == 0 ?
                DrawableIds.C5 : DrawableIds.A4);
    }

    // 加载相册列表图片
    public void loadAlbum(Album album, boolean scrollToTop, boolean needPosition) {
        // A null album is ignored, so callers can pass one without checking it.
        if (album == null) {
            return;
        }
        // Stored before the task starts, so saveState and reloadPhotos see the album being loaded.
        this.album = album;
        BackgroundTask.execute(new AlbumLoadTask(this, album, scrollToTop, needPosition));
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        // Every launch option comes from the starting intent: the action selects single-pick mode,
        // and the extras default to -1 or null.
        action = getIntent().getAction();
        moduleId = getIntent().getIntExtra("MODULE_ID", -1);
        openKey = getIntent().getIntExtra("OPEN_KEY", -1);
        groupName = getIntent().getStringExtra("OPEN_GROUP_NAME");

        toolbar = findViewById(ResourceIds.f5);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        addButton = findViewById(ResourceIds.f);
        addButton.setOnClickListener(this);

        // Both photo grids share the span count from resources and the 2 dp spacing.
        int spanCount = getResources().getInteger(ExtraResourceIds.a);
        int space = DensityUtil.dp2px(this, 2);
        boolean includeEdge = true;

        // Both pages are inflated from the same layout, whose root is a RecyclerView; the first
        // becomes the all-photos grid and the second the album list, in the tab order added below.
        View pageAllAlbum = getLayoutInflater().inflate(LayoutIds.Z, null);
        RecyclerView gridView = (RecyclerView) pageAllAlbum;
        gridView.setLayoutManager(gridManager = new GridLayoutManager(this, spanCount, RecyclerView.VERTICAL, false));
        gridView.addItemDecoration(new SpacingDecoration(space, true, includeEdge));
        albumGridAdapter = new OriginalPhotoAdapter(this);
        gridView.setAdapter(albumGridAdapter);

        View pageAllFolder = getLayoutInflater().inflate(LayoutIds.Z, null);
        RecyclerView folderListView = (RecyclerView) pageAllFolder;
        folderListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        albumListAdapter = new AlbumAdapter(this);
        folderListView.setAdapter(albumListAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(ResourceIds.X4);
        viewPager = (ViewPager) findViewById(ResourceIds.y4);
        tabLayout.setupWithViewPager(viewPager);
        ArrayList<View> pageViews = new ArrayList<>();
        pageViews.add(pageAllAlbum);
        pageViews.add(pageAllFolder);
        viewPager.setAdapter(new TabPagerAdapter(this, pageViews));

        photoRecycler = findViewById(ResourceIds.p);
        photoGridManager = new GridLayoutManager(this, spanCount, RecyclerView.VERTICAL, false);
        photoRecycler.setLayoutManager(photoGridManager);
        photoRecycler.addItemDecoration(new SpacingDecoration(space, true, includeEdge));
        photoAdapter = new OriginalPhotoAdapter(this);
        photoRecycler.setAdapter(photoAdapter);

        selectedRecycler = (RecyclerView) findViewById(ResourceIds.x4);
        selectedRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        selectedAdapter = new SelectedPhotoAdapter(this);
        selectedRecycler.setAdapter(selectedAdapter);
        TextView countText = (TextView) findViewById(ResourceIds.z4);
        countText.setText(String.format(getString(StringRes.J0), 0));
        TextView okButton = (TextView) findViewById(ResourceIds.v4);
        okButton.setOnClickListener(this);
        // The adapter keeps the count text and the OK button in step with the selection, starting
        // from the 0 set just above.
        selectedAdapter.bindCountViews(countText, okButton);

        View hintBg = findViewById(ResourceIds.B3);
        View arrow = findViewById(ResourceIds.M2);
        View deleteButton = findViewById( ResourceIds.u4);
        deleteButton.setOnClickListener(this);

        // Single-pick mode hides everything used to build a multi-photo selection.
        if ("PICTURE_SELECT_ACTIVITY_SELECT_ONE".equals(action)) {
            hintBg.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);
            selectedRecycler.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
        }

        // Preview panel: updateFolderPhotos opens it, the add button adds its current photo, and
        // back closes it before anything else.
        folderPopup = new PhotoPreviewPanel(this);

        // Paths handed in by the caller go through addPhoto, so the nine-photo limit and the
        // aspect check apply to them too.
        ArrayList<String> pathList = getIntent().getStringArrayListExtra("SELECTED_PATH");
        if (pathList != null && pathList.size() > 0) {
            for (String path : pathList) {
                addPhoto(path);
            }
        }

        // The saved tab and album are restored before the observer is registered and the first
        // full reload starts.
        restoreAlbum(false);
        contentObserver = new MediaStoreObserver();
        // notifyForDescendants is true, so changes under any image URI trigger reloadPhotos;
        // onPause and onResume pause and resume the observer, and onDestroy unregisters it.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
        contentObserver.setListener(new MediaStoreObserver.ChangeListener() {
            @Override
            public void onMediaChanged() {
                reloadPhotos();
            }
        });
        reloadPhotos();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.f;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 17 is the collage screen started from onClick. With RESULT_OK, the returned
        // photos replace the strip and the saved album and scroll position are reopened. A result
        // code of 17 from any request is passed on to this screen's caller and closes this screen.
        if (requestCode == 17
                && resultCode == RESULT_OK) {
            ArrayList<Photo> photos = data.getParcelableArrayListExtra("PHOTO_DATUM");
            selectedAdapter.setPhotos(photos);
            selectedRecycler.smoothScrollToPosition(selectedAdapter.getItemCount());
            restoreAlbum(true);
        } else if (resultCode == 17) {
            setResult(17);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the preview first, then the open album grid, and only then the screen.
        if (folderPopup.isShowing()) {
            folderPopup.hide();
            if (photoRecycler.isShown())
                toolbar.setTitle(album.getName());
            else toolbar.setTitle(StringRes.I0);
            // The add button is hidden whenever the preview closes; showAlbumTitle shows it again.
            addButton.setVisibility(View.INVISIBLE);
        } else if (photoRecycler.isShown()) {
            photoRecycler.setVisibility(View.GONE);
            toolbar.setTitle(StringRes.I0);
        } else super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.u4) {
            if (selectedAdapter.getItemCount() > 0) {
                selectedAdapter.clearPhotos();
            }
        } else if (id == ResourceIds.v4) {
            if (selectedAdapter.getItemCount() > 0) {
                // For other module ids OK only saves state and starts no screen.
                if (moduleId == 1) {
                    Intent intent = new Intent(this, GridCollageActivity.class);
                    intent.putParcelableArrayListExtra("PHOTO_DATUM", selectedAdapter.getPhotos());
                    if (openKey == 0) {
                        intent.putExtra("OPEN_KEY", 0);
                        intent.putExtra("OPEN_GROUP_NAME", groupName);
                    }
                    if (openKey == 1) {
                        intent.putExtra("OPEN_KEY", 1);
                        intent.putExtra("OPEN_GROUP_NAME", groupName);
                    }
                    startActivityForResult(intent, 17);
                }
                // Saved before the collage screen returns, so onActivityResult can reopen the same
                // album at the same scroll position.
                saveState();
                saveScrollPosition();
            }
        } else if (id == ResourceIds.f) {
            // The nine-photo limit is checked before the preview is looked at, so the toast
            // appears even when the preview is closed.
            if (selectedAdapter.getItemCount() >= 9) {
                ToastUtil.show(this, getString(StringRes.m, 9));
                return;
            }
            if (folderPopup.isShowing()) {
                addPhoto(folderPopup.getCurrentPath());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (contentObserver != null) {
            getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (contentObserver != null)
            contentObserver.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cropPending = false;
        if (contentObserver != null) {
            contentObserver.resume();
            // A media change recorded while the observer was paused is applied here with a full
            // reload.
            if (contentObserver.hasPendingChange()) {
                contentObserver.resume();
                reloadPhotos();
            }
        }
    }

    /**
     * Only the image bounds are decoded (inJustDecodeBounds), so no pixels are loaded to check the
     * size.
     */
    public void addPhoto(String filePath) {
        if (selectedAdapter.getItemCount() >= 9) {
            ToastUtil.show(this, getString(StringRes.m, 9));
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // The ratio must lie strictly between 0.25 and 4: a 1000x3000 image gives 0.33 and is
        // accepted, while a 1000x5000 image gives 0.2 and is refused with a toast.
        float aspectRatio = (float) options.outWidth / options.outHeight;
        if ((double) aspectRatio > 0.25d && (double) aspectRatio < 4.0d) {
            Photo photo = new Photo(filePath, options.outWidth, options.outHeight);
            // State is saved here as well, because a single pick leaves this screen or opens the
            // editor.
            if ("PICTURE_SELECT_ACTIVITY_SELECT_ONE".equals(action)) {
                saveState();
                saveScrollPosition();
                if (moduleId == 0) {
                    if (!cropPending) {
                        cropPending = true;
                        // For module 0 the file path is opened in the editor with request code 2,
                        // and this screen stays open.
                        Uri uri = Uri.parse("file://" + filePath);
                        ActivityLauncher.startEditor(this, uri, 2);
                    }
                } else {
                    // Any other module returns the Photo, with its width and height, to the caller
                    // as PHOTO_DATUM and closes this screen.
                    Intent intent = new Intent();
                    intent.putExtra("PHOTO_DATUM", photo);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                selectedAdapter.addPhoto(photo);
                selectedRecycler.smoothScrollToPosition(selectedAdapter.getItemCount());
            }
        } else {
            ToastUtil.show(this, StringRes.C0, 3500);
        }
    }

    public void updateFolderPhotos(final ArrayList<OriginalPhoto> photos, int position) {
        // The preview opens at the given index, which is what getCurrentPath later reports when
        // the add button is clicked.
        folderPopup.show(photos, position);
    }
}
