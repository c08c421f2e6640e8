package com.prisario.photoeditor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.editor.PhotoEditorLauncher;
import app.editor.history.CommandHistory;
import app.editor.history.EditSnapshot;
import app.panel.StickerEditPanel;
import app.panel.StickerGroupPanel;
import app.util.ActivityLauncher;
import app.util.AppHelper;
import app.editor.brush.BrushFragment;
import app.editor.brush.BrushFragment2;
import app.editor.brush.CropRatioFragment;
import app.editor.brush.MirrorFragment;
import app.photo.editor.util.task.BackgroundTask;
import app.util.AppSettings;
import app.util.MediaScanner;

import com.lb.library.ToastUtil;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.myview.sticker.Sticker;
import com.prisario.photoeditor.myview.sticker.StickerView;
import com.prisario.photoeditor.myview.sticker.TextSticker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import photo.view.hd.gallery.R;

/**
 * The photo editor. It opens the picture given as intent data and shows it; each tool opens over
 * it as a fragment, hands its result back through setCurrentBitmap and closes through
 * onBackPressed. Save writes the current picture under the save path and returns RESULT_OK.
 */
public class PhotoEditorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A tool with an inner panel of its own, which back closes before the tool.
     */
    public interface PanelTool {
        boolean hidePanel();
    }

    /**
     * Tool buttons and the fragment class each one opens. A tool whose class is not in the build
     * yet keeps its button hidden.
     */
    private static final int[] TOOL_BUTTONS = {
            R.id.tool_adjust, R.id.tool_tune, R.id.tool_filter, R.id.tool_effect, R.id.tool_spot,
            R.id.tool_enhance
    };
    private static final String[] TOOL_FRAGMENTS = {
            "app.editor.brush.AdjustFragment",
            "app.editor.brush.AdjustFragment2",
            "app.editor.brush.EffectPanelFragment",
            "app.editor.brush.EffectPanelFragment2",
            "app.editor.brush.FilterFragment",
            "app.editor.brush.GlEffectFragment"
    };
    /**
     * Tool buttons whose fragment is opened directly (see onClick).
     */
    private static final int[] DIRECT_TOOL_BUTTONS = {
            R.id.tool_doodle, R.id.tool_mosaic, R.id.tool_crop, R.id.tool_mirror
    };

    private ImageView imageView;
    private View toolBar;
    private View loadingView;
    private Bitmap currentBitmap;
    private StickerView stickerView;
    private StickerGroupPanel stickerGroupPanel;
    private StickerEditPanel stickerEditPanel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_editor;
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        imageView = findViewById(R.id.editor_image);
        toolBar = findViewById(R.id.editor_tools);
        loadingView = findViewById(R.id.editor_loading);
        findViewById(R.id.editor_back).setOnClickListener(this);
        findViewById(R.id.editor_save).setOnClickListener(this);
        findViewById(R.id.editor_undo).setOnClickListener(this);
        findViewById(R.id.editor_redo).setOnClickListener(this);
        findViewById(R.id.tool_sticker).setOnClickListener(this);
        findViewById(R.id.tool_text).setOnClickListener(this);
        stickerView = findViewById(R.id.editor_sticker_view);
        stickerView.setStickerListener(new StickerView.OnStickerListener() {
            @Override
            public void onStickerTouchUp(Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    showStickerEditPanel();
                }
            }

            @Override
            public void onStickerClicked(Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    editStickerText((TextSticker) sticker);
                }
            }
        });
        // The undo steps of an earlier editor belong to its stickers.
        CommandHistory.getInstance().clear();
        for (int i = 0; i < TOOL_BUTTONS.length; i++) {
            View button = findViewById(TOOL_BUTTONS[i]);
            button.setOnClickListener(this);
            try {
                Class.forName(TOOL_FRAGMENTS[i]);
            } catch (ClassNotFoundException e) {
                button.setVisibility(View.GONE);
            }
        }
        for (int id : DIRECT_TOOL_BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }
        // The app wall may add its gift button to the row that holds save.
        PhotoEditorLauncher.ContainerCallback callback = PhotoEditorLauncher.getContainerCallback();
        if (callback != null) {
            callback.onContainerReady((ViewGroup) findViewById(R.id.editor_actions));
        }
        loadBitmap(getIntent().getData());
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    /**
     * Takes a tool's result as the picture being edited.
     */
    public void setCurrentBitmap(Bitmap bitmap) {
        currentBitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    /**
     * The loading layer also takes every touch, so nothing is tapped while work runs.
     */
    public void showLoading(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * A bottom panel slides over the tool bar, so the bar is hidden while one is shown.
     */
    public void onPanelShown() {
        toolBar.setVisibility(View.INVISIBLE);
    }

    public void onPanelHidden() {
        toolBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editor_back) {
            onBackPressed();
        } else if (id == R.id.editor_save) {
            save();
        } else if (id == R.id.editor_undo) {
            if (CommandHistory.getInstance().undo()) {
                onStickerHistoryChanged();
            }
        } else if (id == R.id.editor_redo) {
            if (CommandHistory.getInstance().redo()) {
                onStickerHistoryChanged();
            }
        } else if (id == R.id.tool_sticker) {
            showStickerGroupPanel();
        } else if (id == R.id.tool_text) {
            addSticker();
        } else if (id == R.id.tool_doodle) {
            openTool(new BrushFragment());
        } else if (id == R.id.tool_mosaic) {
            openTool(new BrushFragment2());
        } else if (id == R.id.tool_crop) {
            openTool(new CropRatioFragment());
        } else if (id == R.id.tool_mirror) {
            openTool(new MirrorFragment());
        } else {
            for (int i = 0; i < TOOL_BUTTONS.length; i++) {
                if (TOOL_BUTTONS[i] == id) {
                    openTool(TOOL_FRAGMENTS[i]);
                }
            }
        }
    }

    /**
     * Back first closes a tool's inner panel, then the open tool, then the editor.
     */
    @Override
    public void onBackPressed() {
        if (stickerEditPanel != null && stickerEditPanel.hide() || stickerGroupPanel != null && stickerGroupPanel.hide()) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        Fragment tool = manager.findFragmentById(R.id.editor_tool_container);
        if (tool instanceof PanelTool && ((PanelTool) tool).hidePanel()) {
            return;
        }
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
            return;
        }
        super.onBackPressed();
    }

    private void openTool(String className) {
        openTool(getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), className));
    }

    private void openTool(Fragment tool) {
        applyStickers();
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction().add(R.id.editor_tool_container, tool).addToBackStack(null).commit();
    }

    /**
     * Adds a text sticker with the hint text and opens its edit panel; tapping the sticker again
     * edits the text. At most seven stickers are kept, as on the sticker pages.
     */
    public void addSticker() {
        if (stickerView.getStickerCount() >= 7) {
            AppHelper.showInfoDialog(this);
            return;
        }
        stickerView.addSticker(new TextSticker(this, 0).setText(getString(R.string.sticker_text_hint)).layoutText());
        showStickerEditPanel();
    }

    private void showStickerGroupPanel() {
        if (stickerGroupPanel == null) {
            stickerGroupPanel = new StickerGroupPanel(this, stickerView);
            stickerGroupPanel.showPanel(true, true);
        } else {
            stickerGroupPanel.showPanel(true, false);
        }
    }

    private void showStickerEditPanel() {
        if (stickerEditPanel == null) {
            stickerEditPanel = new StickerEditPanel(this, stickerView);
            stickerEditPanel.showPanel(true, true);
        } else {
            stickerEditPanel.showPanel(true, false);
        }
        stickerEditPanel.refreshAllPages();
    }

    private void onStickerHistoryChanged() {
        stickerView.invalidate();
        if (stickerEditPanel != null) {
            stickerEditPanel.refreshAllPages();
        }
    }

    /**
     * The typed text replaces the sticker's text as one undo step.
     */
    private void editStickerText(final TextSticker sticker) {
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
                        if (text.trim().isEmpty() || text.equals(sticker.getText())) {
                            return;
                        }
                        EditSnapshot snapshot = new EditSnapshot(sticker);
                        snapshot.recordBefore();
                        sticker.setText(text).layoutText();
                        snapshot.recordAfter();
                        CommandHistory.getInstance().addRecord(snapshot);
                        stickerView.invalidate();
                    }
                })
                .setNegativeButton(R.string.confirm_negative, null)
                .show();
    }

    /**
     * Draws the stickers into the picture where they are seen over it and removes them, so the
     * tools and save work on the picture with its stickers.
     */
    private void applyStickers() {
        if (stickerGroupPanel != null) {
            stickerGroupPanel.hide();
        }
        if (stickerEditPanel != null) {
            stickerEditPanel.hide();
        }
        if (stickerView.getStickerCount() == 0 || currentBitmap == null) {
            return;
        }
        stickerView.setCurrentSticker(null);
        Bitmap bitmap = currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix();
        imageView.getImageMatrix().invert(matrix);
        canvas.concat(matrix);
        stickerView.draw(canvas);
        stickerView.removeAllStickers();
        CommandHistory.getInstance().clear();
        setCurrentBitmap(bitmap);
    }

    /**
     * The sticker store, opened from the sticker panel, may have downloaded groups and may name
     * the group to show.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 17 && stickerGroupPanel != null) {
            stickerGroupPanel.reloadGroups();
            if (data != null && data.hasExtra("USE_GROUP")) {
                stickerGroupPanel.scrollToGroup(data.getStringExtra("USE_GROUP"));
            }
        }
    }

    private void loadBitmap(final Uri uri) {
        showLoading(true);
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decodeBitmap(uri);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(false);
                        if (bitmap == null) {
                            ToastUtil.show(PhotoEditorActivity.this, R.string.open_failed);
                            finish();
                        } else {
                            setCurrentBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the picture turned upright by its EXIF orientation and shrunk to fit the editor's size
     * limits. Returns null when it cannot be read.
     */
    private Bitmap decodeBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        int maxWidth = AppSettings.getInstance().getMaxWidth();
        int maxHeight = AppSettings.getInstance().getMaxHeight();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // Halves while the picture stays over twice the limits, which keeps decoding cheap.
            options.inSampleSize = 1;
            while (options.outWidth / options.inSampleSize > 2 * maxWidth
                    || options.outHeight / options.inSampleSize > 2 * maxHeight) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            int degrees;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                degrees = new ExifInterface(in).getRotationDegrees();
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(bounds);
            float scale = Math.min(1f, Math.min(maxWidth / bounds.width(), maxHeight / bounds.height()));
            matrix.postScale(scale, scale);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The media store learns of the file before the editor closes, so the gallery's scan on
     * RESULT_OK finds it.
     */
    private void save() {
        applyStickers();
        showLoading(true);
        final Bitmap bitmap = currentBitmap;
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                final File file = new File(AppSettings.getInstance().getSavePath(),
                        "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
                final boolean written = write(bitmap, file, false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!written) {
                            showLoading(false);
                            ToastUtil.show(PhotoEditorActivity.this, R.string.save_error);
                            return;
                        }
                        new MediaScanner(getApplicationContext(), file, null, new MediaScanner.ScanCallback() {
                            @Override
                            public void onScanned(final String path, Uri uri) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showLoading(false);
                                        ToastUtil.show(PhotoEditorActivity.this, getString(R.string.editor_saved, path));
                                        // The saved picture opens in the share screen.
                                        ActivityLauncher.startShare(PhotoEditorActivity.this, file.getAbsolutePath());
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }
}
