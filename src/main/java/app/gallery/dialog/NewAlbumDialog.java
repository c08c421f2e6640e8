/*
 * Collects a new album name and, when at least two storage roots exist, whether the album goes on
 * the first root (phone) or the second (SD card), then builds a folder path from them.
 * createContentView inflates the layout, fills in the storage choice, and guards the name field
 * with a length cap and a character filter. onClick reacts to the storage rows and to the two
 * buttons, and usePhoneStorage is the state they share. The confirm branch never calls dismiss;
 * instead it passes the dialog itself and the path to NewAlbumListener.onCreateAlbum.
 */
package app.gallery.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.gallery.base.BaseDialog;
import com.lb.library.KeyboardUtil;
import com.lb.library.storage.StorageHelper;
import com.lb.library.ToastUtil;

import java.io.File;
import java.util.List;

import app.ads.GalleryGroupUtils;
import app.core.CountFormatter;
import app.core.StorageUtils;
import photo.view.hd.gallery.R;

public class NewAlbumDialog extends BaseDialog implements View.OnClickListener {
    private final NewAlbumListener listener;
    /**
     * Storage roots are read once, at construction. Index 0 is treated as phone storage and index
     * 1 as the SD card; only those two are ever used.
     */
    private final List<String> storagePaths;
    /**
     * phoneChecked and sdcardChecked stay null when fewer than two roots exist. The click handlers
     * that touch them are only registered in that case.
     */
    private ImageView phoneChecked;
    private ImageView sdcardChecked;
    /**
     * Defaults to phone storage, which is also the only choice when the storage row is hidden.
     */
    private boolean usePhoneStorage = true;
    private EditText nameEdit;

    public NewAlbumDialog(Context context, NewAlbumListener listener) {
        super(context);
        this.listener = listener;
        this.storagePaths = StorageHelper.getStoragePaths(context);
    }

    @Override
    protected View createContentView() {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.dialog_new_album, null);
        View selectPath = inflate.findViewById(R.id.select_path_view);
        // With zero or one root there is nothing to choose, so the row is hidden and
        // usePhoneStorage stays true.
        if (this.storagePaths.size() < 2) {
            selectPath.setVisibility(View.GONE);
        } else {
            StorageHelper.StorageInfo phone = StorageHelper.getStorageInfo(this.storagePaths.get(0));
            StorageHelper.StorageInfo sdcard = StorageHelper.getStorageInfo(this.storagePaths.get(1));
            selectPath.findViewById(R.id.phone_layout).setOnClickListener(this);
            selectPath.findViewById(R.id.sdcard_layout).setOnClickListener(this);
            TextView phoneText = selectPath.findViewById(R.id.phone_text);
            this.phoneChecked = selectPath.findViewById(R.id.phone_checked);
            // Each row label embeds that root's size, formatted by android.text.format.Formatter,
            // into its string resource.
            phoneText.setText(this.context.getString(R.string.phone_storage, Formatter.formatFileSize(this.context, phone.size)));
            // Phone is preselected to match the default value of usePhoneStorage.
            this.phoneChecked.setSelected(true);
            TextView sdcardText = selectPath.findViewById(R.id.sdcard_text);
            this.sdcardChecked = selectPath.findViewById(R.id.sdcard_checked);
            sdcardText.setText(this.context.getString(R.string.sdcard_storage, Formatter.formatFileSize(this.context, sdcard.size)));
        }
        this.nameEdit = inflate.findViewById(R.id.dialog_edittext);
        this.nameEdit.addTextChangedListener(new TextWatcher() {
            // Text captured in onTextChanged and read in afterTextChanged to decide whether the
            // length limit was passed.
            private CharSequence previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.previousText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                int selectionStart = NewAlbumDialog.this.nameEdit.getSelectionStart();
                int selectionEnd = NewAlbumDialog.this.nameEdit.getSelectionEnd();
                // With more than 60 characters and the cursor not at the start, the character just
                // before the cursor (plus any selected span) is removed. For example, 61
                // characters with the cursor at 61 deletes index 60, leaving 60. The LengthFilter
                // of 61 below admits the 61st character, which is what lets this branch fire and
                // show the toast.
                if (this.previousText.length() > 60 && selectionStart != 0) {
                    ToastUtil.show(NewAlbumDialog.this.context, R.string.rename_max_length);
                    int deleteStart = selectionStart - 1;
                    s.delete(deleteStart, selectionEnd);
                    // Re-setting the text and moving the cursor to the end keeps the caret inside
                    // the shortened text.
                    NewAlbumDialog.this.nameEdit.setText(s);
                    NewAlbumDialog.this.nameEdit.setSelection(s.length());
                }
            }
        });
        this.nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(61), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Rejects a whole inserted chunk if CountFormatter reports any illegal characters
                // in it. Returning "" drops the insertion and the toast lists the offending
                // characters; returning null keeps the input as typed.
                String invalidChars = CountFormatter.findIllegalChars(source.toString());
                if (invalidChars == null || "".equals(invalidChars)) {
                    return null;
                }
                ToastUtil.show(NewAlbumDialog.this.context, String.format(NewAlbumDialog.this.context.getString(R.string.rename_input_fliter), invalidChars));
                return "";
            }
        }});
        // The listener receives the field only after the watcher and both filters are attached.
        this.listener.bindEditText(this.nameEdit);
        inflate.findViewById(R.id.dialog_confirm).setOnClickListener(this);
        inflate.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        // Hides the soft keyboard whenever the dialog closes, whichever way it was closed.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtil.hideSoftInput(NewAlbumDialog.this.nameEdit, NewAlbumDialog.this.context);
            }
        });
        return inflate;
    }

    @Override
    public void onClick(View v) {
        String albumPath;
        int id = v.getId();
        if (id == R.id.dialog_confirm) {
            // Without a listener, confirm does nothing, since there is nowhere to deliver the
            // path.
            if (this.listener != null) {
                String albumName = this.nameEdit.getText().toString();
                // A name made only of whitespace is rejected, but a valid name is used untrimmed,
                // so leading or trailing spaces stay in the folder name.
                if (TextUtils.isEmpty(albumName.trim())) {
                    ToastUtil.show(this.context, R.string.new_album_name);
                    return;
                }
                if (this.usePhoneStorage) {
                    // Both branches end the path with a separator. For example, the name "Trip" on
                    // the SD card gives the second root, a fixed album folder, then "/Trip/".
                    albumPath = StorageUtils.getAlbumDir(albumName).getAbsolutePath() + File.separator;
                } else {
                    albumPath = this.storagePaths.get(1) + "/GalleryAndroid3D/Album" + File.separator + albumName + File.separator;
                }
                // An existing path is refused with a toast, and the dialog stays open for another
                // name.
                if (GalleryGroupUtils.isPathExists(albumPath)) {
                    ToastUtil.show(this.context, R.string.already_exists);
                    return;
                } else {
                    this.listener.onCreateAlbum(this, albumPath);
                    return;
                }
            }
            return;
        }
        if (id == R.id.dialog_cancel) {
            // dismiss is wrapped so that a failure while closing is only logged.
            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.phone_layout) {
            this.phoneChecked.setSelected(true);
            this.sdcardChecked.setSelected(false);
            this.usePhoneStorage = true;
        } else if (id == R.id.sdcard_layout) {
            this.phoneChecked.setSelected(false);
            this.sdcardChecked.setSelected(true);
            this.usePhoneStorage = false;
        }
    }

    public interface NewAlbumListener {
        void bindEditText(EditText editText);

        void onCreateAlbum(Dialog dialog, String albumPath);
    }
}
