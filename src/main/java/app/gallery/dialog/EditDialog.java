/*
 * A single-line text dialog used for renaming, for two play-time settings and for a new folder
 * name, with the title chosen by mode. A length filter and a trimming watcher together cap input
 * at 60 characters. Any inserted text that CountFormatter reports as holding illegal characters is
 * rejected with a toast. The listener sets up the field and receives the text on confirm, and it
 * decides whether to close. Dismissing hides the keyboard.
 */
package app.gallery.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.gallery.base.BaseDialog;
import com.lb.library.KeyboardUtil;
import com.lb.library.ToastUtil;

import app.core.CountFormatter;
import photo.view.hd.gallery.R;

public class EditDialog extends BaseDialog {
    private EditText editText;
    private final EditListener listener;
    private final int mode;

    public EditDialog(Context context, int mode, EditListener editListener) {
        super(context);
        this.listener = editListener;
        this.mode = mode;
    }

    @Override
    protected View createContentView() {
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_edittext, null);
        TextView textView = (TextView) inflate.findViewById(R.id.dialog_title);
        int mode = this.mode;
        // Modes 1 and 2 share the rename title, and a mode outside 1 to 5 keeps the layout's
        // title.
        if (mode == 1 || mode == 2) {
            textView.setText(context.getString(R.string.main_rename));
        } else if (mode == 3) {
            textView.setText(context.getString(R.string.setting_set_play_time));
        } else if (mode == 4) {
            textView.setText(context.getString(R.string.setting_set_auto_play_time));
        } else if (mode == 5) {
            textView.setText(R.string.new_folder);
        }
        EditText editText2 = (EditText) inflate.findViewById(R.id.dialog_edittext);
        this.editText = editText2;
        editText2.addTextChangedListener(new TextWatcher() {
            // Set in onTextChanged, which runs before afterTextChanged, so it holds the text just
            // edited.
            private CharSequence lastText;

            @Override
            public void afterTextChanged(Editable s) {
                int selectionStart = editText.getSelectionStart();
                int selectionEnd = editText.getSelectionEnd();
                // The filter lets 61 characters through; typing the 61st with the cursor at 61
                // makes the length exceed 60, and the range from 60 to 61 is deleted, leaving 60.
                // A cursor at 0 is left alone.
                if (lastText.length() > 60 && selectionStart != 0) {
                    ToastUtil.show(context, R.string.rename_max_length);
                    int deleteStart = selectionStart - 1;
                    s.delete(deleteStart, selectionEnd);
                    // Writing s back re-runs the filters and this watcher, and the cursor is then
                    // put at the end.
                    editText.setText(s);
                    editText.setSelection(s.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.lastText = s;
            }
        });
        // The filters run in order: the length cap first, then the illegal-character check on
        // whatever is left.
        this.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(61), new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String invalidChars = CountFormatter.findIllegalChars(source.toString());
                // Null or empty means nothing illegal was found, and returning null accepts the
                // insert unchanged.
                if (invalidChars == null || "".equals(invalidChars)) {
                    return null;
                }
                ToastUtil.show(context, String.format(context.getString(R.string.rename_input_fliter), invalidChars));
                // Returning an empty string drops the whole inserted chunk, not just the bad
                // characters.
                return "";
            }
        }});
        // The listener gets the field after the filters are in place, and it must be non-null
        // since it is called directly.
        this.listener.bindInput(this.editText);
        inflate.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm does not dismiss; the listener receives the dialog so it can check the
                // text and close it itself.
                listener.onConfirm(EditDialog.this, editText.getText().toString());
            }
        });
        inflate.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs for confirm-driven closes, cancel and any other dismissal alike.
                KeyboardUtil.hideSoftInput(editText, context);
            }
        });
        return inflate;
    }

    public interface EditListener {
        void bindInput(EditText editText);

        void onConfirm(EditDialog dialog, String text);
    }
}
