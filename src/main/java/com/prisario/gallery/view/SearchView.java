/*
 * Builds its field and clear button in code and reports to one OnSearchListener. afterTextChanged
 * maps the trimmed text to performSearch or onSearchClosed. The clear button and setSearchText
 * both take that same path by changing the text. The search key only hides the keyboard.
 */
package com.prisario.gallery.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.library.DensityUtil;

import app.core.ViewUtils;
import photo.view.hd.gallery.R;

/**
 * Search box for the toolbar: a rounded text field and a clear button. Every change of the text
 * searches again; clearing the text closes the search.
 */
public class SearchView extends LinearLayout implements TextWatcher, View.OnClickListener {
    private final EditText editText;
    private final TextView clearView;
    /**
     * Null until it is set; text changes then still toggle the clear button but report nothing.
     */
    private OnSearchListener listener;

    public interface OnSearchListener {
        void performSearch(String searchText);

        void onSearchClosed();
    }

    public SearchView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DensityUtil.dp2px(context, 12);
        // 12 dp of padding at the start, and half that at the end beside the clear button.
        setPadding(padding, 0, padding / 2, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x14000000);
        background.setCornerRadius(DensityUtil.dp2px(context, 20));
        setBackground(background);

        editText = new EditText(context);
        editText.setBackground(null);
        editText.setSingleLine(true);
        editText.setHint(R.string.main_search);
        editText.setTextSize(15);
        editText.setTextColor(context.getResources().getColor(R.color.fonts_black_color));
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hiding the keyboard needs an Activity; in any other context the key is still
                // consumed by returning true.
                if (getContext() instanceof Activity) {
                    ViewUtils.hideSoftInput((Activity) getContext());
                }
                return true;
            }
        });
        addView(editText, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        clearView = new TextView(context);
        clearView.setText("\u2715");
        clearView.setTextColor(Color.GRAY);
        clearView.setGravity(Gravity.CENTER);
        clearView.setVisibility(GONE);
        clearView.setOnClickListener(this);
        int size = DensityUtil.dp2px(context, 32);
        addView(clearView, new LayoutParams(size, size));
        // Focus is requested at construction so the field is ready for typing.
        editText.requestFocus();
    }

    public void setOnSearchListener(OnSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the text in the field and runs the search for it at once.
     */
    public void setSearchText(String text) {
        editText.setText(text);
        // Moves the caret to the end of the new text.
        editText.setSelection(editText.length());
    }

    @Override
    public void onClick(View v) {
        // Emptying the text goes through afterTextChanged, which hides the button and reports
        // onSearchClosed.
        setSearchText("");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text is trimmed, so whitespace-only text counts as empty and closes the search.
        // Example: "  cat " leads to performSearch("cat").
        String text = s.toString().trim();
        clearView.setVisibility(text.isEmpty() ? GONE : VISIBLE);
        if (listener == null) {
            return;
        }
        if (text.isEmpty()) {
            listener.onSearchClosed();
        } else {
            listener.performSearch(text);
        }
    }
}
