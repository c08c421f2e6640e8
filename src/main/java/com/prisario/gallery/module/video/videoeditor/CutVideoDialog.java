/*
 * Asks the user for a file name for a cut video, proposing an unused "Cut_" name in the camera
 * folder with the source's extension. show() builds the dialog and fills in the suggestion;
 * onClick checks the typed name on confirm and hands name plus extension to OnPathChosenListener.
 * The dialog stays open when the name is empty or already used. The extension field is set in
 * show() and read by both the suggestion loop and the confirm check, so show() must run before any
 * click.
 */
package com.prisario.gallery.module.video.videoeditor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.EditTextUtil;
import com.lb.library.FileUtil;
import com.lb.library.KeyboardUtil;
import com.lb.library.ToastUtil;

import java.io.File;

import app.core.StorageUtils;
import photo.view.hd.gallery.R;

public class CutVideoDialog implements View.OnClickListener {
    private final Context context;
    private final ImageEntity entity;
    private EditText nameInput;
    private AlertDialog dialog;
    private OnPathChosenListener listener;
    /**
     * Extension of the source file, ".mp4" when it has none; appended to every name that is
     * checked or returned.
     */
    private String extension;

    public CutVideoDialog(Context context, ImageEntity entity, OnPathChosenListener listener) {
        this.context = context;
        this.entity = entity;
        this.listener = listener;
    }

    /**
     * A name counts as taken when a file with that name plus the current extension already exists
     * in the camera directory.
     */
    private boolean isNameTaken(String name) {
        String fileName = name + extension;
        File file = new File(StorageUtils.getCameraPath(fileName));
        return file.exists();
    }

    public void show() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_cut_video, null);
        nameInput = view.findViewById(R.id.dialog_edittext);
        // Caps typed names at 120 characters.
        EditTextUtil.setMaxLength(nameInput, 120);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_confirm).setOnClickListener(this);
        if (entity != null) {
            String name = FileUtil.getNameWithoutExtension(entity.getFilePath());
            extension = FileUtil.getExtension(entity.getFilePath(), true);
            if (TextUtils.isEmpty(extension))
                extension = ".mp4";
            String cutName = "Cut_" + name;
            int i = 1;
            // Tries Cut_<name>, then Cut_<name>_1 up to _999. For clip.mp4, with Cut_clip.mp4 and
            // Cut_clip_1.mp4 present, it stops at Cut_clip_2. After 999 tries the last candidate
            // is shown even if taken, and the confirm check then rejects it.
            while (i < 1000 && isNameTaken(cutName)) {
                cutName = "Cut_" + name + "_" + i;
                i++;
            }
            nameInput.setText(cutName);
            nameInput.setSelectAllOnFocus(true);
            KeyboardUtil.showSoftInput(nameInput, context);
        }
        dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK).setView(view).create();
        dialog.setCancelable(true);
        view.findViewById(R.id.dialog_confirm).setOnClickListener(this);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Hides the keyboard opened in show(), whichever way the dialog closes.
                KeyboardUtil.hideSoftInput(nameInput, context);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_confirm) {
            // Surrounding spaces are dropped first, and the trimmed text, not the raw input, is
            // what gets checked and returned.
            String trim = nameInput.getText().toString().trim();
            if (TextUtils.isEmpty(trim)) {
                ToastUtil.show(context, R.string.input_error);
            } else {
                if (isNameTaken(trim)) {
                    ToastUtil.show(context, R.string.already_exists);
                } else {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (listener != null) {
                        // Passes a bare file name such as Cut_clip_2.mp4, not a full path, after
                        // the dialog has been dismissed.
                        listener.onPathChosen(trim+ extension);
                    }
                }
            }
        } else if (id == R.id.dialog_cancel) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface OnPathChosenListener {
        void onPathChosen(String name);
    }
}
