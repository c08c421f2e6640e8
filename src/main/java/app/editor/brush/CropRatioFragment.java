/*
 * Lets the user crop the editor's current bitmap by choosing a preset aspect ratio, typing an
 * exact width or height, locking the current proportion, or rotating and flipping before
 * confirming. onCreateView takes the bitmap from the host activity, passes it to the crop view,
 * and wires every control to the single onClick dispatcher. Typed digits go through an EditText
 * whose watcher copies them into the width and height labels, and confirming checks them against
 * the image bounds and the crop view's minimum before applying them. The crop view reports size
 * changes back through onSizeChanged, and onCropFinished stores the result on the host and leaves.
 * onAttach must run before onCreateView, because view creation uses the host it stores.
 */
package app.editor.brush;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import app.util.KeyboardWatcher;

import app.res.ids.ColorIds;
import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import app.res.ids.StringRes;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.myview.crop.CropImageView;
import com.lb.library.ToastUtil;

/**
 * Acts as the click, touch, text and crop callback target for all of its own views, so every
 * control dispatches back into this one object.
 */
public class CropRatioFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, TextWatcher,
        CropImageView.OnCropListener, CropImageView.OnCropSizeListener {
    /**
     * Set in onAttach and used to read and replace the bitmap, resolve strings and navigate back.
     */
    private PhotoEditorActivity activity;

    private CropImageView cropView;
    private ImageView lockIcon;

    private ImageView backButton;
    private ImageView cropButton;

    private LinearLayout widthLayout;
    private LinearLayout heightLayout;
    private LinearLayout lockLayout;

    /**
     * The ratio item currently highlighted. It starts as the free item and is un-highlighted by
     * selectRatio before being replaced.
     */
    private LinearLayout selectedRatioLayout;

    private TextView widthText;
    private TextView heightText;

    private FrameLayout inputPanel;
    private EditText sizeEdit;

    private int selectedColor;

    /**
     * Upper bounds that typed sizes are checked against. They begin as the bitmap's dimensions and
     * are swapped on each rotate.
     */
    private int imageWidth;

    private int imageHeight;

    /**
     * Last crop size either reported by the crop view or applied from the input panel. It is
     * written back into the labels when the keyboard hides, which discards unconfirmed typing.
     */
    private int cropWidth;

    private int cropHeight;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is any other activity type.
        this.activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.back) {
            activity.onBackPressed();
        } else if (id == ResourceIds.crop_confirm) {
            cropView.crop();
        } else if (id == ResourceIds.width_layout) {
            // The side is selected before the edit text is filled, because the setText below
            // triggers onTextChanged, which writes into whichever label is selected.
            setSizeSelection(true, false);
            sizeEdit.setText(widthText.getText());
            // Puts the caret at the end so further typing appends to the prefilled value.
            sizeEdit.setSelection(sizeEdit.getText().length());
            showKeyboard();
        } else if (id == ResourceIds.height_layout) {
            setSizeSelection(false, true);
            sizeEdit.setText(heightText.getText());
            sizeEdit.setSelection(sizeEdit.getText().length());
            showKeyboard();
        } else if (id == ResourceIds.lock_layout) {
            // Toggling locks the crop to whatever width and height the labels currently show (see
            // setRatioLocked).
            setRatioLocked(!lockLayout.isSelected());
        } else if (id == ResourceIds.input_cancel) {
            setSizeSelection(false, false);
            hideInputPanel();
        } else if (id == ResourceIds.input_confirm) {

            // The labels, not the edit text, hold the values to apply, because onTextChanged has
            // already copied the typed side and computed the other one in fixed-ratio mode.
            int ratioWidth = Integer.parseInt(widthText.getText().toString());
            int ratioHeight = Integer.parseInt(heightText.getText().toString());

            // Example: with an image 1000 wide and a minimum crop width of 50, typing 1200 shows
            // the hint with "50*1000" and keeps the panel open for correction.
            if (ratioWidth > imageWidth || ratioWidth < cropView.getMinCropWidth()) {
                ToastUtil.show(activity, activity.getString(StringRes.width_range_hint,
                        cropView.getMinCropWidth() + "*" + imageWidth));
                return;
            }
            if (ratioHeight > imageHeight || ratioHeight < cropView.getMinCropHeight()) {
                ToastUtil.show(activity, activity.getString(StringRes.height_range_hint,
                        cropView.getMinCropHeight() + "*" + imageHeight));
                return;
            }

            // setCropSize updates cropWidth and cropHeight before the keyboard hides, so the hide
            // callback restores the newly applied values rather than the old ones.
            setSizeSelection(false, false);
            setCropSize(ratioWidth, ratioHeight);

            hideInputPanel();
        } else if (id == ResourceIds.ratio_free) {
            // Free mode passes no ratio, so selectRatio unlocks the crop view and shows the manual
            // lock toggle.
            selectRatio(v, false, 0, 0);
        } else if (id == ResourceIds.ratio_ig_1_1) {
            selectRatio(v, true, 1, 1);
        } else if (id == ResourceIds.ratio_ig_4_5) {
            selectRatio(v, true, 4, 5);
        } else if (id == ResourceIds.ratio_ins_story) {
            // Preset ratios are passed as width then height, and selectRatio uses only the first
            // two values.
            selectRatio(v, true, 76, 135);
        } else if (id == ResourceIds.ratio_movie) {
            selectRatio(v, true, 40, 17);
        } else if (id == ResourceIds.ratio_5_4) {
            selectRatio(v, true, 5, 4);
        } else if (id == ResourceIds.ratio_3_4) {
            selectRatio(v, true, 3, 4);
        } else if (id == ResourceIds.ratio_4_3) {
            selectRatio(v, true, 4, 3);
        } else if (id == ResourceIds.ratio_post_4_3) {
            // A separate item with the same 4:3 proportion as ratio_4_3. The highlight is tracked
            // per item view, so each can be selected on its own.
            selectRatio(v, true, 4, 3);
        } else if (id == ResourceIds.ratio_cover_45_17) {
            selectRatio(v, true, 45, 17);
        } else if (id == ResourceIds.ratio_post_2_3) {
            selectRatio(v, true, 2, 3);
        } else if (id == ResourceIds.ratio_3_2) {
            selectRatio(v, true, 3, 2);
        } else if (id == ResourceIds.ratio_2_3) {
            selectRatio(v, true, 2, 3);
        } else if (id == ResourceIds.ratio_9_16) {
            selectRatio(v, true, 9, 16);
        } else if (id == ResourceIds.ratio_16_9) {
            selectRatio(v, true, 16, 9);
        } else if (id == ResourceIds.ratio_1_2) {
            selectRatio(v, true, 1, 2);
        } else if (id == ResourceIds.ratio_cover_135_76) {
            selectRatio(v, true, 135, 76);
        } else if (id == ResourceIds.ratio_post_2_1) {
            selectRatio(v, true, 2, 1);
        }else if (id == ResourceIds.ratio_header) {
            selectRatio(v, true, 3, 1);
        }else if (id == ResourceIds.ratio_a4) {
            selectRatio(v, true, 210, 297);
        }else if (id == ResourceIds.ratio_a5) {
            selectRatio(v, true, 148, 210);
        } else if (id == ResourceIds.rotate) {
            cropView.rotate(90);
            // A quarter turn swaps the sides that typed sizes are checked against.
            int width = imageWidth;
            imageWidth = imageHeight;
            imageHeight = width;
        } else if (id == ResourceIds.flip_horizontal) {
            // Flips keep the dimensions, so unlike rotate they leave imageWidth and imageHeight
            // alone.
            cropView.flipHorizontal();
        } else if (id == ResourceIds.flip_vertical) {
            cropView.flipVertical();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied
        // against the container.
        View view = inflater.inflate(LayoutIds.fragment_crop, null);
        // Registers onTouch on the root so touches on empty areas stop here.
        view.setOnTouchListener(this);

        backButton = view.findViewById(ResourceIds.back);
        cropButton = view.findViewById(ResourceIds.crop_confirm);
        widthLayout = view.findViewById(ResourceIds.width_layout);
        heightLayout = view.findViewById(ResourceIds.height_layout);
        lockLayout = view.findViewById(ResourceIds.lock_layout);

        widthLayout.setOnClickListener(this);
        heightLayout.setOnClickListener(this);
        lockLayout.setOnClickListener(this);

        widthText = view.findViewById(ResourceIds.width_text);
        heightText = view.findViewById(ResourceIds.height_text);
        lockIcon = view.findViewById(ResourceIds.lock_icon);
        inputPanel = view.findViewById(ResourceIds.input_panel);
        sizeEdit = view.findViewById(ResourceIds.size_edit);
        sizeEdit.addTextChangedListener(this);
        view.findViewById(ResourceIds.input_cancel).setOnClickListener(this);
        view.findViewById(ResourceIds.input_confirm).setOnClickListener(this);

        // The size input panel follows the soft keyboard: it sits above it while shown and
        // the last applied crop size is restored once it is hidden.
        KeyboardWatcher.register(activity, new KeyboardWatcher.KeyboardCallback() {
            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                // Hiding the keyboard in any way, not only through cancel or confirm, closes the
                // panel and restores the labels to the last applied size.
                inputPanel.setVisibility(View.GONE);
                setSizeSelection(false, false);
                widthText.setText(String.valueOf(cropWidth));
                heightText.setText(String.valueOf(cropHeight));

                backButton.setVisibility(View.VISIBLE);
                cropButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onKeyboardShown(int keyboardHeight) {
                // Bottom padding equal to the keyboard height keeps the panel's content just above
                // the keyboard.
                inputPanel.setPadding(0, 0, 0, keyboardHeight);
                inputPanel.setVisibility(View.VISIBLE);
                // The back and crop buttons are hidden while typing so they cannot be pressed with
                // an unconfirmed size, and the hide callback brings them back.
                backButton.setVisibility(View.GONE);
                cropButton.setVisibility(View.GONE);
            }
        });
        // Bounds are read from the bitmap before it is handed to the crop view, and both crop
        // listeners are attached before setSourceBitmap.
        Bitmap bitmap = activity.getCurrentBitmap();
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        cropView = view.findViewById(ResourceIds.crop_view);
        cropView.setOnCropListener(this);
        cropView.setOnCropSizeListener(this);
        cropView.setSourceBitmap(bitmap);
        selectedColor = activity.getResources().getColor(ColorIds.selected);
        // The free item starts selected and takes its title from a string resource. The other
        // items below get literal labels through setItemIconAndText.
        LinearLayout free = view.findViewById(ResourceIds.ratio_free);
        free.setOnClickListener(this);
        selectedRatioLayout = free;
        setItemIconAndTitle(selectedRatioLayout, DrawableIds.ic_ratio_free, StringRes.free);
        updateItemState(selectedRatioLayout, true);
        LinearLayout oneByOne=view.findViewById(ResourceIds.ratio_ig_1_1);
        oneByOne.setOnClickListener(this);
        setItemIconAndText(oneByOne, DrawableIds.ic_ratio_ig_1_1, "IG 1:1");

        LinearLayout igPost = view.findViewById(ResourceIds.ratio_ig_4_5);
        igPost.setOnClickListener(this);
        setItemIconAndText(igPost, DrawableIds.ic_ratio_ig_4_5, "IG 4:5");
        LinearLayout story = view.findViewById(ResourceIds.ratio_ins_story);
        story.setOnClickListener(this);
        setItemIconAndText(story, DrawableIds.ic_ratio_ins_story, "Ins Story");
        LinearLayout movie=view.findViewById(ResourceIds.ratio_movie);
        movie.setOnClickListener(this);
        setItemIconAndText(movie, DrawableIds.ic_ratio_movie, "Movie");
        LinearLayout tv = view.findViewById(ResourceIds.ratio_5_4);
        tv.setOnClickListener(this);
        setItemIconAndText(tv, DrawableIds.ic_ratio_5_4, "5:4");
        LinearLayout fiveByFour = view.findViewById(ResourceIds.ratio_3_4);
        fiveByFour.setOnClickListener(this);
        setItemIconAndText(fiveByFour, DrawableIds.ic_ratio_3_4, "3:4");
        LinearLayout photo = view.findViewById(ResourceIds.ratio_4_3);
        photo.setOnClickListener(this);
        setItemIconAndText(photo, DrawableIds.ic_ratio_4_3, "4:3");
        LinearLayout lgPhoto = view.findViewById(ResourceIds.ratio_post_4_3);
        lgPhoto.setOnClickListener(this);
        // Several items share the labels "Post" and "Cover". They are told apart by their icon and
        // by the ratio onClick maps to their id.
        setItemIconAndText(lgPhoto, DrawableIds.ic_ratio_post_4_3, "Post");
        LinearLayout youtubeCover = view.findViewById(ResourceIds.ratio_cover_45_17);
        youtubeCover.setOnClickListener(this);
        setItemIconAndText(youtubeCover, DrawableIds.ic_ratio_cover_45_17, "Cover");
        LinearLayout fixed = view.findViewById(ResourceIds.ratio_post_2_3);
        fixed.setOnClickListener(this);
        setItemIconAndText(fixed, DrawableIds.ic_ratio_post_2_3, "Post");
        LinearLayout byphoto = view.findViewById(ResourceIds.ratio_3_2);
        byphoto.setOnClickListener(this);
        setItemIconAndText(byphoto, DrawableIds.ic_ratio_3_2, "3:2");
        LinearLayout a7Paper = view.findViewById(ResourceIds.ratio_2_3);
        a7Paper.setOnClickListener(this);
        setItemIconAndText(a7Paper, DrawableIds.ic_ratio_2_3, "2:3");
        LinearLayout mobile = view.findViewById(ResourceIds.ratio_9_16);
        mobile.setOnClickListener(this);
        setItemIconAndText(mobile, DrawableIds.ic_ratio_9_16, "9:16");
        LinearLayout dealtWay = view.findViewById(ResourceIds.ratio_16_9);
        dealtWay.setOnClickListener(this);
        setItemIconAndText(dealtWay, DrawableIds.ic_ratio_16_9, "16:9");
        LinearLayout byHalf = view.findViewById(ResourceIds.ratio_1_2);
        byHalf.setOnClickListener(this);
        setItemIconAndText(byHalf, DrawableIds.ic_ratio_1_2, "1:2");
        LinearLayout you4kCover = view.findViewById(ResourceIds.ratio_cover_135_76);
        you4kCover.setOnClickListener(this);
        setItemIconAndText(you4kCover, DrawableIds.ic_ratio_cover_135_76, "Cover");
        LinearLayout doubleWay = view.findViewById(ResourceIds.ratio_post_2_1);
        doubleWay.setOnClickListener(this);
        setItemIconAndText(doubleWay, DrawableIds.ic_ratio_post_2_1, "Post");
        LinearLayout triple = view.findViewById(ResourceIds.ratio_header);
        triple.setOnClickListener(this);
        setItemIconAndText(triple, DrawableIds.ic_ratio_header, "Header");

        LinearLayout a4Paper=view.findViewById(ResourceIds.ratio_a4);
        a4Paper.setOnClickListener(this);
        setItemIconAndText(a4Paper, DrawableIds.ic_ratio_a4, "A4");
        LinearLayout a5Paper=view.findViewById(ResourceIds.ratio_a5);
        a5Paper.setOnClickListener(this);
        setItemIconAndText(a5Paper, DrawableIds.ic_ratio_a5, "A5");



        // These buttons are wired after the ratio items, and all of them dispatch through onClick.
        view.findViewById(ResourceIds.back).setOnClickListener(this);
        view.findViewById(ResourceIds.crop_confirm).setOnClickListener(this);
        view.findViewById(ResourceIds.rotate).setOnClickListener(this);
        view.findViewById(ResourceIds.flip_horizontal).setOnClickListener(this);
        view.findViewById(ResourceIds.flip_vertical).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the crop callback and the keyboard watcher so neither can reach this fragment's
        // views after they are gone.
        cropView.setOnCropListener(null);
        KeyboardWatcher.unregister(activity);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty field is treated as 0 so parseInt below has a number and the labels show 0
        // instead of going blank.
        String text = s.toString().trim();
        if (text.length() == 0) {
            text = "0";
        }

        if (cropView.isFixedAspectRatio()) {
            // Keep the other side in proportion to the fixed aspect ratio
            Pair<Integer, Integer> ratioPair = cropView.getAspectRatio();
            // Example: with a 4:5 ratio, ratio is 0.8. Typing width 400 gives height (int)(400 /
            // 0.8 + 0.5) = 500, and typing height 500 gives width (int)(500 * 0.8 + 0.5) = 400.
            // The +0.5 rounds to the nearest integer for non-negative values.
            float ratio = (float) ratioPair.first / ratioPair.second;
            if (widthLayout.isSelected()) {
                widthText.setText(text);
                heightText.setText(String.valueOf((int) (Integer.parseInt(text) / ratio + 0.5f)));
            } else {
                widthText.setText(String.valueOf((int) (Integer.parseInt(text) * ratio + 0.5f)));
                heightText.setText(text);
            }
        } else {
            // When the width side is not selected, the text goes to the height label.
            if (widthLayout.isSelected()) {
                widthText.setText(text);
            } else {
                heightText.setText(text);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consume touches so they do not reach the views below this fragment
        return true;
    }

    public void selectRatio(View view, boolean locked, int... ratio) {
        // Tapping the already selected item does nothing, so the lock state and ratio are not
        // reset.
        if (!view.isSelected()) {
            // The manual lock toggle is shown only for free mode, because a preset already fixes
            // the ratio. Its selected state is cleared on every switch so a lock never carries
            // over.
            lockLayout.setVisibility(locked ? View.GONE : View.VISIBLE);
            lockLayout.setSelected(false);
            lockIcon.setSelected(false);
            updateItemState(selectedRatioLayout, false);
            selectedRatioLayout = (LinearLayout) view;
            cropView.setFixedAspectRatio(locked);
            if (locked) {
                // The ratio is set only when locked. Switching to free mode just turns off fixing
                // and leaves the crop view's stored ratio unchanged.
                cropView.setAspectRatio(ratio[0], ratio[1]);
            }
            updateItemState(selectedRatioLayout, true);
        }
    }

    public void setRatioLocked(boolean locked) {
        lockLayout.setSelected(locked);
        lockIcon.setSelected(locked);
        // The current label values become the ratio directly. For example, 300 by 200 locks a
        // 300:200 proportion.
        int widthInt = Integer.parseInt(widthText.getText().toString());
        int heightInt = Integer.parseInt(heightText.getText().toString());
        cropView.setFixedAspectRatio(locked);
        if (locked) {
            cropView.setAspectRatio(widthInt, heightInt);
        }
    }

    /**
     * Used for confirmed typed sizes. It records the size here as well as in the crop view, so the
     * keyboard-hide restore shows it.
     */
    public void setCropSize(int width, int height) {
        cropWidth = width;
        cropHeight = height;
        cropView.setCropSize(width, height);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        cropWidth = width;
        cropHeight = height;
        widthText.setText(String.valueOf(width));
        heightText.setText(String.valueOf(height));
    }

    @Override
    public void onCropFinished(CropImageView cropImageView, CropImageView.CropResult cropResult) {
        // A null result leaves the current bitmap unchanged, but the fragment is closed either
        // way.
        if (cropResult.getBitmap() != null) {
            activity.setCurrentBitmap(cropResult.getBitmap());
        }
        activity.onBackPressed();
    }

    /**
     * Controls which label the edit text writes into. Both false means neither is highlighted, as
     * after cancel or confirm.
     */
    private void setSizeSelection(boolean width, boolean height) {
        widthLayout.setSelected(width);
        heightLayout.setSelected(height);
        widthText.setSelected(width);
        heightText.setSelected(height);
    }

    private void hideInputPanel() {
        // The panel is hidden right away rather than waiting for the keyboard callback. The
        // keyboard is dismissed through the decor view's window token.
        inputPanel.setVisibility(View.GONE);
        InputMethodManager inputMethodManager = (InputMethodManager) sizeEdit.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    private void showKeyboard() {
        // Focus is requested first so the soft input has a focused editor to attach to.
        sizeEdit.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) sizeEdit.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(sizeEdit, 0);
    }

    private void updateItemState(LinearLayout itemLayout, boolean selected) {
        // Assumes each ratio item has its icon as child 0 and its title as child 1. Selected items
        // use selectedColor and others use a fixed grey tint.
        AppCompatImageView icon = (AppCompatImageView) itemLayout.getChildAt(0);
        int color = selected ? selectedColor : 0xff646464;
        icon.setColorFilter(color);
        TextView text = (TextView) itemLayout.getChildAt(1);
        text.setTextColor(color);
        itemLayout.setSelected(selected);
    }

    private void setItemIconAndText(LinearLayout itemLayout, int imageRes, String textContent) {
        AppCompatImageView icon = (AppCompatImageView) itemLayout.findViewById(ResourceIds.item_icon);
        icon.setImageResource(imageRes);
        TextView text = (TextView) itemLayout.findViewById(ResourceIds.item_title);
        text.setText(textContent);
    }
    /**
     * Same as setItemIconAndText but takes a string resource id, which TextView resolves to its
     * text.
     */
    private void setItemIconAndTitle(LinearLayout itemLayout, int imageRes, int textContent) {
        AppCompatImageView icon = (AppCompatImageView) itemLayout.findViewById(ResourceIds.item_icon);
        icon.setImageResource(imageRes);
        TextView text = (TextView) itemLayout.findViewById(ResourceIds.item_title);
        text.setText(textContent);
    }
}
