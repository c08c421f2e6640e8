/*
 * Lets the user choose how many days items stay in the trash: immediately (0), 30, 60, or a custom
 * number. The value from DefaultValues seeds the selection in createContentView. Option clicks
 * change trashDays and the single check mark, and typing in the custom field marks the custom
 * option. saveDays resolves the final number, stores it in DefaultValues and AppPreferences,
 * informs the optional listener and closes; cancel closes without saving.
 */
package app.gallery.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.prisario.gallery.base.BaseDialog;
import com.lb.library.ToastUtil;

import app.core.AppPreferences;
import app.core.DefaultValues;
import photo.view.hd.gallery.R;

public class TrashTimeDialog extends BaseDialog implements View.OnClickListener, TextWatcher {
    private final TrashTimeListener listener;
    /**
     * Day count for the preset choices, where 0 is the immediately option. Custom text replaces it
     * only inside saveDays.
     */
    private int trashDays;
    private EditText customEdit;
    private ImageView immediatelyChecked;
    private ImageView days30Checked;
    private ImageView days60Checked;
    private ImageView customChecked;

    public TrashTimeDialog(Context context, TrashTimeListener listener) {
        super(context);
        this.listener = listener;
    }

    private void selectCustom() {
        clearSelection();
        this.customChecked.setSelected(true);
    }

    private void selectByDays() {
        clearSelection();
        getDaysChecked(this.trashDays).setSelected(true);
    }

    /**
     * Values other than 0, 30 and 60 map to the custom mark; for example, a stored 7 marks custom.
     */
    private ImageView getDaysChecked(int days) {
        switch (days) {
            case 0:
                return this.immediatelyChecked;
            case 30:
                return this.days30Checked;
            case 60:
                return this.days60Checked;
            default:
                return customChecked;
        }
    }

    private void clearSelection() {
        this.immediatelyChecked.setSelected(false);
        this.days30Checked.setSelected(false);
        this.days60Checked.setSelected(false);
        this.customChecked.setSelected(false);
    }

    private void saveDays() {
        // A custom value of 0, an empty field, or text that does not parse as an int (including
        // numbers beyond the int range) keeps days at 0. It then shows the error and leaves the
        // dialog open, so 0 can only be chosen through its own row.
        if (this.customChecked.isSelected()) {
            int days = 0;
            try {
                days = Integer.parseInt(this.customEdit.getText().toString());
            } catch (Exception e) {
            }
            if (days == 0) {
                ToastUtil.show(this.context, R.string.input_error);
                return;
            }
            this.trashDays = days;
        }
        // The static default and the preference receive the same value, so both stay in step.
        DefaultValues.DEFAULT_TRASH_DAYS = this.trashDays;
        AppPreferences.getInstance().setTrashTime(this.trashDays);
        TrashTimeListener listenerCopy = this.listener;
        if (listenerCopy != null) {
            listenerCopy.onDaysSet(this.trashDays);
        }
        dismiss();
    }

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(this.context).inflate(R.layout.dialog_trash_time, null);
        root.findViewById(R.id.immediately_layout).setOnClickListener(this);
        root.findViewById(R.id.days_30_layout).setOnClickListener(this);
        root.findViewById(R.id.days_60_layout).setOnClickListener(this);
        root.findViewById(R.id.custom_layout).setOnClickListener(this);
        root.findViewById(R.id.dialog_confirm).setOnClickListener(this);
        root.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        this.immediatelyChecked = root.findViewById(R.id.immediately_checked);
        this.days30Checked = root.findViewById(R.id.days_30_checked);
        this.days60Checked = root.findViewById(R.id.days_60_checked);
        this.customChecked = root.findViewById(R.id.custom_checked);
        this.customEdit = root.findViewById(R.id.custom_edittext);
        // Added before the setText below, which therefore reselects custom through
        // afterTextChanged. Custom is already marked at that point, so the result is unchanged.
        this.customEdit.addTextChangedListener(this);
        this.trashDays = DefaultValues.DEFAULT_TRASH_DAYS;
        selectByDays();
        // Only a non-preset stored value is put in the field. Select-all on focus means new typing
        // replaces it.
        if (this.customChecked.isSelected()) {
            this.customEdit.setText(String.valueOf(this.trashDays));
            this.customEdit.setSelectAllOnFocus(true);
        }
        return root;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.immediately_layout) {
            // Preset clicks set the count directly, with no parsing or validation.
            this.trashDays = 0;
            selectByDays();
            return;
        }
        if (id == R.id.days_30_layout) {
            this.trashDays = 30;
            selectByDays();
            return;
        }
        if (id == R.id.days_60_layout) {
            this.trashDays = 60;
            selectByDays();
            return;
        }
        if (id == R.id.custom_layout) {
            selectCustom();
            return;
        }
        if (id == R.id.dialog_confirm) {
            saveDays();
            return;
        }
        if (id == R.id.dialog_cancel) {
            dismiss();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit, even deleting all the text, switches to custom, so confirming then parses the
        // field.
        selectCustom();
    }

    public interface TrashTimeListener {
        void onDaysSet(int days);
    }
}
