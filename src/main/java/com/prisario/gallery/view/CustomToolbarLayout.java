/*
 * A vertical layout that inflates a status-bar Space and a Toolbar into itself. It installs the
 * Toolbar as the activity's support action bar and shows the title in a separate TextView. Every
 * setup variant ends in setupToolbar, which needs onFinishInflate to have found toolbar and
 * titleView first. The overflow icon resource must be set before setupToolbar runs, and only the
 * four-argument setup sets it.
 */
package com.prisario.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import com.prisario.gallery.base.BaseActivity;

import photo.view.hd.gallery.R;

public class CustomToolbarLayout extends LinearLayout {
    private Space statusSpace;
    private Toolbar toolbar;
    private int overflowIconRes;
    private TextView titleView;

    public CustomToolbarLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CustomToolbarLayout(Context context, AttributeSet attributeSet, int res) {
        super(context, attributeSet, res);
        setFitsSystemWindows(true);
        setOrientation(VERTICAL);
        // These inflated children are added in the constructor, before any children declared in
        // XML, so onFinishInflate finds them at index 0 and 1.
        LinearLayout.inflate(getContext(), R.layout.layout_custom_toolbar, this);
    }

    public void addCustomView(View view, ViewGroup.LayoutParams lp) {
        toolbar.addView(view, lp);
    }

    public void setup(final BaseActivity activity, String title) {
        setupNavigation(activity, title, R.drawable.vector_back);
    }

    public void setupNavigation(final BaseActivity activity, String title, int iconRes) {
        setupToolbar(activity, title, iconRes, new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    public void setup(final BaseActivity activity, String title, int iconRes, int menuRes) {
        overflowIconRes = menuRes;
        setupToolbar(activity, title, iconRes, new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }


    public void setupToolbar(BaseActivity activity, String title, int iconRes, OnClickListener click) {
        titleView.setText(title);
        // Clears the Toolbar's own title so only titleView shows text.
        toolbar.setTitle("");
        activity.setSupportActionBar(toolbar);
        // Called after setSupportActionBar so the activity's hook sees the toolbar already
        // installed.
        activity.onToolbarReady();
        // An iconRes of 0 leaves the toolbar with no navigation icon and no click handler.
        if (iconRes != 0) {
            toolbar.setNavigationIcon(iconRes);
            toolbar.setNavigationOnClickListener(click);
        }
        // An overflowIconRes of 0 falls back to vector_menu.
        toolbar.setOverflowIcon(AppCompatResources.getDrawable(getContext(), overflowIconRes == 0 ? R.drawable.vector_menu : overflowIconRes));
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        statusSpace = (Space) getChildAt(0);
        toolbar = (Toolbar) getChildAt(1);
        titleView = toolbar.findViewById(R.id.title_name);
    }
}
