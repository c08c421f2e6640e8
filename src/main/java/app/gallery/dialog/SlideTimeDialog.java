/*
 * Lets the user pick a slideshow interval in seconds for one of two settings, chosen by autoPlay:
 * presets 3, 5, 8, 10 and 15, or a custom number. createContentView loads the current value, marks
 * the matching check image, and shows a non-preset value in the custom field. Clicks move
 * selectedTime and the check marks, while typing switches to custom. On confirm, saveTime resolves
 * the final value, writes it to both DefaultValues and AppPreferences, reports it as a string and
 * closes.
 */
package app.gallery.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.gallery.base.BaseDialog;
import com.lb.library.ToastUtil;

import app.core.AppPreferences;
import app.core.DefaultValues;
import photo.view.hd.gallery.R;

public class SlideTimeDialog extends BaseDialog implements View.OnClickListener, TextWatcher {
    /**
     * Chooses which setting is read and written: the auto-slide seconds when true, the other slide
     * time otherwise. It also picks the title, the hint and the allowed input length.
     */
    private final boolean autoPlay;
    private final SlideTimeListener listener;
    /**
     * Holds the chosen preset value. For custom, it keeps the previous value until saveTime parses
     * the field.
     */
    private int selectedTime;
    private EditText customEdit;
    private ImageView s3Checked;
    private ImageView s5Checked;
    private ImageView s8Checked;
    private ImageView s10Checked;
    private ImageView s15Checked;
    private ImageView customChecked;

    public SlideTimeDialog(Context context, boolean autoPlay, SlideTimeListener listener) {
        super(context);
        this.autoPlay = autoPlay;
        this.listener = listener;
    }

    private void selectCustom() {
        clearSelection();
        this.customChecked.setSelected(true);
    }

    private void selectByTime() {
        clearSelection();
        // Exactly one check image is marked at a time, because clearSelection runs first.
        getTimeChecked(this.selectedTime).setSelected(true);
    }

    /**
     * Any value that is not a preset maps to the custom check; for example, a stored 12 marks
     * custom.
     */
    private ImageView getTimeChecked(int time) {
        switch (time) {
            case 3:
                return this.s3Checked;
            case 5:
                return this.s5Checked;
            case 8:
                return this.s8Checked;
            case 10:
                return this.s10Checked;
            case 15:
                return this.s15Checked;
            default:
                return customChecked;
        }
    }

    private void clearSelection() {
        this.s3Checked.setSelected(false);
        this.s5Checked.setSelected(false);
        this.s8Checked.setSelected(false);
        this.s10Checked.setSelected(false);
        this.s15Checked.setSelected(false);
        this.customChecked.setSelected(false);
    }

    private void saveTime() {
        // Custom text is used only when the custom check is marked; a preset selection ignores
        // whatever is typed.
        if (this.customChecked.isSelected()) {
            // Empty or unparsable text leaves time at 0, as does "0" itself. All of these show the
            // error toast and keep the dialog open.
            int time = 0;
            try {
                time = Integer.parseInt(this.customEdit.getText().toString());
            } catch (Exception e) {
            }
            if (time == 0) {
                ToastUtil.show(this.context, R.string.input_error);
                return;
            }
            this.selectedTime = time;
        }
        // The static default is updated together with the preference, so code reading
        // DefaultValues sees the new value.
        if (this.autoPlay) {
            DefaultValues.DEFAULT_AUTO_SLIDE_SECONDS = this.selectedTime;
            AppPreferences.getInstance().setAutoSlideTime(DefaultValues.DEFAULT_AUTO_SLIDE_SECONDS);
        } else {
            DefaultValues.TYPE_THIRD = this.selectedTime;
            AppPreferences.getInstance().setSlideTime(DefaultValues.TYPE_THIRD);
        }
        // The listener is optional; it receives the seconds as a decimal string such as "8".
        SlideTimeListener listenerCopy = this.listener;
        if (listenerCopy != null) {
            listenerCopy.onTimeSet(String.valueOf(this.selectedTime));
        }
        dismiss();
    }

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(this.context).inflate(R.layout.dialog_slide_time, null);
        ((TextView) root.findViewById(R.id.dialog_title)).setText(this.autoPlay ? R.string.setting_set_auto_play_time : R.string.setting_set_play_time);
        root.findViewById(R.id.s3_layout).setOnClickListener(this);
        root.findViewById(R.id.s5_layout).setOnClickListener(this);
        root.findViewById(R.id.s8_layout).setOnClickListener(this);
        root.findViewById(R.id.s10_layout).setOnClickListener(this);
        root.findViewById(R.id.s15_layout).setOnClickListener(this);
        root.findViewById(R.id.custom_layout).setOnClickListener(this);
        root.findViewById(R.id.dialog_confirm).setOnClickListener(this);
        root.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        this.s3Checked = root.findViewById(R.id.s3_checked);
        this.s5Checked = root.findViewById(R.id.s5_checked);
        this.s8Checked = root.findViewById(R.id.s8_checked);
        this.s10Checked = root.findViewById(R.id.s10_checked);
        this.s15Checked = root.findViewById(R.id.s15_checked);
        this.customChecked = root.findViewById(R.id.custom_checked);
        this.customEdit = root.findViewById(R.id.custom_edittext);
        // The watcher is attached before the initial setText below, so that call also runs
        // afterTextChanged, which reselects custom.
        this.customEdit.addTextChangedListener(this);
        int maxLength;
        // Auto-play allows three digits, the other setting two, enforced by the LengthFilter and
        // matched by the hint. A value of 0 is refused later by saveTime.
        if (this.autoPlay) {
            this.selectedTime = DefaultValues.DEFAULT_AUTO_SLIDE_SECONDS;
            this.customEdit.setHint("1-999");
            maxLength = 3;
        } else {
            this.selectedTime = DefaultValues.TYPE_THIRD;
            this.customEdit.setHint("1-99");
            maxLength = 2;
        }
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
        // TYPE_CLASS_NUMBER gives a digits-only keyboard without a sign.
        this.customEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.customEdit.setFilters(filters);
        this.customEdit.setHighlightColor(this.context.getResources().getColor(R.color.edit_text_hight_hint));
        // Marks the stored value's check before deciding whether to fill the custom field.
        selectByTime();
        // Only a non-preset stored value is copied into the field. Select-all on focus means new
        // typing replaces it.
        if (this.customChecked.isSelected()) {
            this.customEdit.setText(String.valueOf(this.selectedTime));
            this.customEdit.setSelectAllOnFocus(true);
        }
        return root;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.s3_layout) {
            // Each preset click sets the value and moves the mark; typing afterwards marks custom
            // again.
            this.selectedTime = 3;
            selectByTime();
            return;
        }
        if (id == R.id.s5_layout) {
            this.selectedTime = 5;
            selectByTime();
            return;
        }
        if (id == R.id.s8_layout) {
            this.selectedTime = 8;
            selectByTime();
            return;
        }
        if (id == R.id.s10_layout) {
            this.selectedTime = 10;
            selectByTime();
            return;
        }
        if (id == R.id.s15_layout) {
            this.selectedTime = 15;
            selectByTime();
            return;
        }
        if (id == R.id.custom_layout) {
            selectCustom();
            return;
        }
        if (id == R.id.dialog_confirm) {
            saveTime();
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
        // Any edit, including clearing the field, marks custom, so the typed text is what saveTime
        // will parse.
        selectCustom();
    }

    public interface SlideTimeListener {
        void onTimeSet(String time);
    }
}
