package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import photo.view.hd.gallery.R;

/**
 * Keeps the title of the group at the top of the list pinned over the rows. A group starts where
 * the title differs from the row before; its first row is the in-list header, whose height the
 * pinned header takes. The next group's header pushes the pinned one up.
 */
public class GroupItemDecoration extends RecyclerView.ItemDecoration {
    private final SelectionListener titleProvider;
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textLeft;
    private int headerHeight;

    public GroupItemDecoration(Context context, SelectionListener titleProvider) {
        this.titleProvider = titleProvider;
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{android.R.attr.colorBackground, android.R.attr.textColorPrimary});
        backgroundPaint.setColor(typedArray.getColor(0, Color.WHITE));
        textPaint.setColor(typedArray.getColor(1, Color.BLACK));
        typedArray.recycle();
        textPaint.setTextSize(context.getResources().getDimension(R.dimen.font_size_small));
        textLeft = 16 * context.getResources().getDisplayMetrics().density;
    }

    private boolean isGroupStart(int position) {
        return position == 0 || !TextUtils.equals(titleProvider.getGroupHeaderTitle(position), titleProvider.getGroupHeaderTitle(position - 1));
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        View first = parent.getChildAt(0);
        int firstPosition = parent.getChildAdapterPosition(first);
        if (firstPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int bottom = -1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && isGroupStart(position)) {
                headerHeight = child.getHeight();
                if (position > firstPosition && bottom < 0) {
                    bottom = Math.min(headerHeight, child.getTop());
                }
            }
        }
        // Nothing to pin while the group's own header is fully shown, or before a header was seen.
        if (headerHeight == 0 || (isGroupStart(firstPosition) && first.getTop() >= 0)) {
            return;
        }
        if (bottom < 0) {
            bottom = headerHeight;
        }
        String title = titleProvider.getGroupHeaderTitle(firstPosition);
        if (title == null) {
            return;
        }
        int top = bottom - headerHeight;
        canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom, backgroundPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baseline = top + (headerHeight - metrics.ascent - metrics.descent) / 2f;
        canvas.drawText(title, parent.getPaddingLeft() + textLeft, baseline, textPaint);
    }
}
