/*
 * Runs the collage editor screen. It loads the photo paths from the launch intent into a
 * JigsawModelLayout and wires the toolbar buttons to bottom panels, each built on first use and
 * reused after. Taps on stickers and cells go to the panel that edits them. Back presses and cell
 * taps first close the innermost open layer, in a fixed order. Results from child screens are
 * matched by request code to the cell being edited or to the menus. Saving draws three views into
 * one bitmap and writes it on a background task, then finishes back on the UI thread.
 */
package com.prisario.photoeditor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.collage.panel.CollageMenu;
import app.collage.panel.CollageOptionsPanel;
import app.collage.panel.CollagePanel;
import app.collage.panel.DrawPanel;
import app.collage.panel.PaddingPanel;
import app.collage.panel.PanelContainer;
import app.collage.panel.TemplatePanel;
import app.editor.gl.repository.EffectRepository;
import app.panel.GridCollagePanel;
import app.panel.GridCollageStickerPanel;
import app.panel.GridCollageToolPanel;
import app.photo.editor.util.task.BackgroundTask;
import app.res.ids.LayoutIds;
import app.util.AppHelper;
import app.util.AppSettings;
import app.util.MediaScanner;
import editor.view.animation.SlidePanel;

import com.lb.library.ToastUtil;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.myview.DrawView;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelView;
import com.prisario.photoeditor.myview.sticker.Sticker;
import com.prisario.photoeditor.myview.sticker.StickerView;
import com.prisario.photoeditor.myview.sticker.TextSticker;

import java.io.File;
import java.util.ArrayList;

import photo.view.hd.gallery.R;

/**
 * The collage editor. PHOTO_DATUM brings the photos; OPEN_KEY 0 or 1 with OPEN_GROUP_NAME opens
 * a background or sticker group at once. One bottom panel is open at a time, and back closes it
 * before it leaves. Leaving returns the collage's photos (RESULT_OK), saving returns result 17 so
 * the picker closes too.
 */
public class GridCollageActivity extends BaseActivity implements View.OnClickListener,
        CollagePanel.PanelListener, JigsawModelLayout.OnModelClickListener {

    private View previewArea;
    private View frameView;
    private View toolBar;
    private JigsawModelLayout collageLayout;
    private DrawView drawView;
    private StickerView stickerView;
    private ArrayList<String> photoPaths;
    private EffectRepository effectRepository;

    /**
     * Given to the collage menu; dismissing it is the first step of every close sequence below.
     */
    private PanelContainer popupHost;
    private CollageMenu collageMenu;
    private CollagePanel collagePanel;
    /**
     * The cell the photo panel is editing. It is cleared when a panel hides, and request codes 3
     * to 5 need it to apply their results.
     */
    private JigsawModelView editingView;
    private TemplatePanel templatePanel;
    private CollageOptionsPanel optionsPanel;
    private DrawPanel drawPanel;
    private PaddingPanel paddingPanel;
    /**
     * The last slide panel opened from the toolbar; it is the only one of those panels that
     * closeSlidePanels asks to hide.
     */
    private SlidePanel openPanel;
    private GridCollageStickerPanel stickerPanel;
    private GridCollageToolPanel toolPanel;

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_grid_collage;
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        previewArea = findViewById(R.id.preview_area);
        frameView = findViewById(R.id.frame_view);
        toolBar = findViewById(R.id.collage_toolbar);
        collageLayout = findViewById(R.id.collage_layout);
        drawView = findViewById(R.id.draw_view);
        stickerView = findViewById(R.id.sticker_view);
        // Lifting a finger from a text sticker opens the tool panel, and clicking one opens the
        // text dialog; other sticker types get neither.
        stickerView.setStickerListener(new StickerView.OnStickerListener() {
            @Override
            public void onStickerTouchUp(Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    showToolPanel();
                }
            }

            @Override
            public void onStickerClicked(Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    editStickerText((TextSticker) sticker);
                }
            }
        });
        // Every toolbar button shares onClick, which branches on the view id.
        findViewById(R.id.collage_back).setOnClickListener(this);
        findViewById(R.id.collage_save).setOnClickListener(this);
        findViewById(R.id.collage_tool_layout).setOnClickListener(this);
        findViewById(R.id.collage_tool_filter).setOnClickListener(this);
        findViewById(R.id.collage_tool_adjust).setOnClickListener(this);
        findViewById(R.id.collage_tool_doodle).setOnClickListener(this);
        findViewById(R.id.collage_tool_pattern).setOnClickListener(this);
        findViewById(R.id.collage_tool_sticker).setOnClickListener(this);
        findViewById(R.id.collage_tool_text).setOnClickListener(this);

        // A missing extra leaves an empty list rather than null, so the layout and getPhotoPaths
        // always get a list.
        photoPaths = new ArrayList<>();
        ArrayList<Photo> photos = getIntent().getParcelableArrayListExtra("PHOTO_DATUM");
        if (photos != null) {
            for (Photo photo : photos) {
                photoPaths.add(photo.getPath());
            }
        }
        effectRepository = new EffectRepository(this);
        popupHost = new PanelContainer(this);
        // The menu and photo panel are built before the posted runnable below, which uses them.
        collageMenu = new CollageMenu(this, popupHost, collageLayout);
        collagePanel = new CollagePanel(this, collageLayout, this);
        collageLayout.setOnModelClickListener(this);
        collageLayout.setPhotos(photoPaths);

        // -1 is the default, so without OPEN_KEY neither branch below runs; the group name may be
        // null.
        final int openKey = getIntent().getIntExtra("OPEN_KEY", -1);
        final String groupName = getIntent().getStringExtra("OPEN_GROUP_NAME");
        // The collage is sized once the preview area has its size.
        previewArea.post(new Runnable() {
            @Override
            public void run() {
                // A 1:1 ratio in a 1080x1500 preview area: 1 is greater than 0.72, so the frame
                // becomes 1080 by 1080.
                resizeCollage(1, 1, true);
                if (openKey == 0) {
                    // Opens menu panel 3 and fills its text input with the group name.
                    collageMenu.showPanel(3);
                    collageMenu.setTextInput(groupName);
                } else if (openKey == 1) {
                    showStickerPanel();
                    // showStickerPanel has just created the sticker panel if it was missing, so it
                    // is not null here.
                    stickerPanel.scrollToGroup(groupName);
                }
            }
        });
    }

    /**
     * Sizes the collage frame. With fitPreview the two values are only a width to height ratio,
     * and the frame becomes the largest of that ratio inside the preview area.
     */
    public void resizeCollage(int width, int height, boolean fitPreview) {
        if (fitPreview) {
            float ratio = (float) width / height;
            // 16:9 (1.78) against a 1080x1500 area (0.72) is wider, so the width is 1080 and the
            // height is (int)(607.5 + 0.5) = 608. 9:16 (0.5625) is narrower, so the height is 1500
            // and the width is (int)(843.75 + 0.5) = 844. The 0.5 rounds to the nearest pixel.
            if (ratio > (float) previewArea.getWidth() / previewArea.getHeight()) {
                width = previewArea.getWidth();
                height = (int) (width / ratio + 0.5f);
            } else {
                height = previewArea.getHeight();
                width = (int) (height * ratio + 0.5f);
            }
        }
        // Only the frame's layout params change; the collage layout is asked to lay out again
        // against the new frame size.
        ViewGroup.LayoutParams params = frameView.getLayoutParams();
        params.width = width;
        params.height = height;
        frameView.setLayoutParams(params);
        collageLayout.requestLayout();
    }

    /**
     * The longer side of a blurred background, half the collage's: the blur hides the rest.
     */
    public int getBackgroundSize() {
        // A 1080x1620 collage gives 810.
        return Math.max(collageLayout.getWidth(), collageLayout.getHeight()) / 2;
    }

    public ArrayList<String> getPhotoPaths() {
        return photoPaths;
    }

    public EffectRepository getEffectRepository() {
        return effectRepository;
    }

    /**
     * A cell shows a new picture: the photo panel follows when it is editing that cell.
     */
    public void updateModelView(JigsawModelView view) {
        // No update is needed if the changed cell is not the one being edited, or if the photo
        // panel is hidden.
        if (view == editingView && collagePanel.isShown()) {
            collagePanel.attachJigsaw(view);
        }
    }

    /**
     * The tool panel's action adds another sticker.
     */
    public void onToolActionClick() {
        showStickerPanel();
    }

    /**
     * A bottom panel slides over the tool bar, so the bar is hidden while one is shown.
     */
    @Override
    public void onPanelShown() {
        toolBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPanelHidden() {
        // Any panel hide reported here also ends cell editing, so the cell loses its selection and
        // editingView stops pointing at it.
        toolBar.setVisibility(View.VISIBLE);
        if (editingView != null) {
            editingView.setSelected(false);
            editingView = null;
        }
    }

    /**
     * Shows and hides the tool bar the same way the panels do, but leaves the edited cell alone.
     */
    public void onMenuShown() {
        toolBar.setVisibility(View.INVISIBLE);
    }

    public void onMenuHidden() {
        toolBar.setVisibility(View.VISIBLE);
    }

    /**
     * A tap on a cell closes whatever other panel is open; otherwise the photo panel edits that
     * cell.
     */
    @Override
    public void onModelClick(JigsawModelView view) {
        // The checks short-circuit, so a tap that closes something does not also start editing.
        // The photo panel is not among the layers closed here, so tapping another cell while it is
        // open moves it to that cell.
        if (popupHost.dismiss() || closeSlidePanels()) {
            return;
        }
        // Only one cell is selected at a time.
        if (editingView != null) {
            editingView.setSelected(false);
        }
        editingView = view;
        view.setSelected(true);
        collagePanel.attachJigsaw(view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.collage_back) {
            onBackPressed();
        } else if (id == R.id.collage_save) {
            save();
        } else if (id == R.id.collage_tool_layout) {
            // The layout button opens menu panel 0.
            collageMenu.showPanel(0);
        } else if (id == R.id.collage_tool_filter) {
            // Filter, adjust, doodle and pattern each build their panel on the first click and
            // show it with true; later clicks reuse the panel and pass false.
            if (templatePanel == null) {
                templatePanel = new TemplatePanel(this, collageLayout);
                templatePanel.showPanel(true);
            } else {
                templatePanel.showPanel(false);
            }
            // Remembered so that a back press or a cell tap can hide it.
            openPanel = templatePanel;
        } else if (id == R.id.collage_tool_adjust) {
            if (optionsPanel == null) {
                optionsPanel = new CollageOptionsPanel(this, collageLayout);
                optionsPanel.showPanel(true);
            } else {
                optionsPanel.showPanel(false);
            }
            openPanel = optionsPanel;
        } else if (id == R.id.collage_tool_doodle) {
            if (drawPanel == null) {
                drawPanel = new DrawPanel(this);
                drawPanel.show(true);
            } else {
                drawPanel.show(false);
            }
            openPanel = drawPanel;
        } else if (id == R.id.collage_tool_pattern) {
            if (paddingPanel == null) {
                paddingPanel = new PaddingPanel(this, collageLayout);
                paddingPanel.show(true);
            } else {
                paddingPanel.show(false);
            }
            openPanel = paddingPanel;
        } else if (id == R.id.collage_tool_sticker) {
            showStickerPanel();
        } else if (id == R.id.collage_tool_text) {
            // Seven or more stickers of any kind block adding text, and the info dialog appears
            // instead.
            if (stickerView.getStickerCount() >= 7) {
                AppHelper.showInfoDialog(this);
                return;
            }
            // The new text sticker starts with the hint string and is laid out before it is added,
            // then the tool panel opens for it.
            stickerView.addSticker(new TextSticker(this, 0).setText(getString(R.string.sticker_text_hint)).layoutText());
            showToolPanel();
        }
    }

    private void editStickerText(final TextSticker sticker) {
        // The text is edited in the EditText; the sticker changes only when the user confirms.
        final EditText editText = new EditText(this);
        editText.setText(sticker.getText());
        editText.setSelectAllOnFocus(true);
        new AlertDialog.Builder(this)
                .setTitle(R.string.sticker_edit_text)
                .setView(editText)
                .setPositiveButton(R.string.confirm_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = editText.getText().toString();
                        // Blank or whitespace-only input leaves the sticker unchanged; non-blank
                        // input is kept untrimmed.
                        if (!text.trim().isEmpty()) {
                            sticker.setText(text).layoutText();
                            // Redraws after the text and its layout change; the tool panel's
                            // controls are then reset if that panel exists.
                            stickerView.invalidate();
                            if (toolPanel != null) {
                                toolPanel.resetAll();
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.confirm_negative, null)
                .show();
    }

    private void showStickerPanel() {
        if (stickerPanel == null) {
            stickerPanel = new GridCollageStickerPanel(this, stickerView);
            // The second flag is true only on the call that creates the panel.
            stickerPanel.showPanel(false, true);
        } else {
            stickerPanel.showPanel(false, false);
        }
    }

    private void showToolPanel() {
        if (toolPanel == null) {
            toolPanel = new GridCollageToolPanel(this, stickerView);
            toolPanel.showPanel(true, true);
        } else {
            toolPanel.showPanel(true, false);
        }
        // The reset runs on every show, for a new panel and a reused one alike.
        toolPanel.resetAll();
    }

    /**
     * Closes the innermost open layer: the popup, the photo panel, a slide panel, the sticker
     * panels, then the collage menu. Returns false when none was open.
     */
    private boolean closeOpenPanel() {
        // Each step runs only if every step before it closed nothing.
        return popupHost.dismiss() || collagePanel.hidePanels(true) || closeSlidePanels();
    }

    private boolean closeSlidePanels() {
        // Checks the last toolbar slide panel first, then the tool and sticker panels in that
        // order, then the collage menu's own back handling.
        if (openPanel != null && openPanel.hideIfShown()) {
            return true;
        }
        for (GridCollagePanel panel : new GridCollagePanel[]{toolPanel, stickerPanel}) {
            // A null entry is a panel that was never created, so it is skipped.
            if (panel != null && panel.hide()) {
                return true;
            }
        }
        return collageMenu.handleBack();
    }

    @Override
    public void onBackPressed() {
        // Each back press closes one layer; the leave dialog appears only when nothing is open.
        if (closeOpenPanel()) {
            return;
        }
        AppHelper.showConfirmDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On confirm, the collage's current photos are rebuilt and returned under
                // PHOTO_DATUM, the same key the launch intent used.
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("PHOTO_DATUM", currentPhotos()));
                finish();
            }
        }, null);
    }

    /**
     * The photos now in the collage, for the picker's tray.
     */
    private ArrayList<Photo> currentPhotos() {
        ArrayList<Photo> photos = new ArrayList<>();
        for (CollagePhoto photo : collageLayout.getCollagePhotos()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding reads each file's width and height without loading pixels; for
            // a file that cannot be decoded, the sizes come back as -1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photo.getPath(), options);
            photos.add(new Photo(photo.getPath(), options.outWidth, options.outHeight));
        }
        return photos;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored for every request code.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case 3:
                // Code 3 replaces the edited cell's photo with the picked one; it is dropped if
                // editing has already ended.
                Photo photo = data.getParcelableExtra("PHOTO_DATUM");
                if (photo != null && editingView != null) {
                    collageLayout.replacePhoto(editingView.getPhoto(), photo.getPath());
                }
                break;
            case 4:
            case 5:
                // Codes 4 and 5 share their handling and differ only by extra key: CROP_PATH for 4
                // and MOSAIC_PATH for 5.
                String path = data.getStringExtra(requestCode == 4 ? "CROP_PATH" : "MOSAIC_PATH");
                if (path != null && editingView != null) {
                    collageLayout.setPhotoPath(editingView.getPhoto(), path);
                }
                break;
            case 6:
                // Code 6 passes the returned URI to the collage menu as text.
                if (data.getData() != null) {
                    collageMenu.setText(data.getData().toString());
                }
                break;
            case 7:
                // Code 7 fills the menu input with a chosen group; otherwise a change to local
                // data clears it.
                if (data.hasExtra("USE_GROUP")) {
                    collageMenu.setTextInput(data.getStringExtra("USE_GROUP"));
                } else if (data.getBooleanExtra("LOCAL_DATA_CHANGE", false)) {
                    collageMenu.clearTextInput();
                }
                break;
            case 8:
                // Code 8 refreshes the sticker panel and then scrolls to a chosen group; nothing
                // happens if the panel was never created.
                if (stickerPanel != null) {
                    stickerPanel.refresh();
                    if (data.hasExtra("USE_GROUP")) {
                        stickerPanel.scrollToGroup(data.getStringExtra("USE_GROUP"));
                    }
                }
                break;
        }
    }

    /**
     * Draws the collage with its stickers and doodle, writes it under the save path (PNG when the
     * background is transparent) and has the media store scan it, so the gallery lists it.
     */
    private void save() {
        // The edited cell and the current sticker are cleared first, so neither is drawn in a
        // selected state.
        if (editingView != null) {
            editingView.setSelected(false);
        }
        stickerView.setCurrentSticker(null);
        // The bitmap takes the collage layout's size, and createBitmap throws if either side is 0.
        // Drawing order is collage, then stickers, then doodle, so the doodle ends up on top.
        final Bitmap bitmap = Bitmap.createBitmap(collageLayout.getWidth(), collageLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        collageLayout.draw(canvas);
        stickerView.draw(canvas);
        drawView.draw(canvas);
        // A background object equal to Integer 0 counts as transparent; that picks the .png name
        // and is passed to write, while any other background gets .jpg.
        final boolean transparent = Integer.valueOf(0).equals(collageLayout.getBackgroundObject());
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                // The file name carries the current time in milliseconds and goes under the save
                // path from AppSettings.
                final File file = new File(AppSettings.getInstance().getSavePath(),
                        "Collage_" + System.currentTimeMillis() + (transparent ? ".png" : ".jpg"));
                final boolean written = write(bitmap, file, transparent);
                // The toasts, the media scan and finish must run on the UI thread, so the outcome
                // is posted back to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!written) {
                            ToastUtil.show(GridCollageActivity.this, R.string.save_error);
                            return;
                        }
                        new MediaScanner(getApplicationContext(), file, null, null);
                        ToastUtil.show(GridCollageActivity.this, getString(R.string.collage_saved, file.getAbsolutePath()));
                        setResult(17);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The menu is released after the activity's own teardown has run.
        collageMenu.release();
    }
}
