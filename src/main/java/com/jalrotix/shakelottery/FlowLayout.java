/*
 * Wraps its children into rows: the parent measures with onMeasure, which measures every child and
 * then runs place without moving anything, to learn the widest row and the total height. Then
 * onLayout runs place again on the final width and positions each child. The private mRight is
 * written only by place and read straight after it in onMeasure.
 */
package com.jalrotix.shakelottery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places its children left to right and starts a new line when the next one doesn't fit, so a row
 * of ball buttons wraps.
 */
public class FlowLayout extends ViewGroup {
    /**
     * Right edge of the widest line, set by place.
     */
    private int mRight;

    public FlowLayout(Context context) {
        super(context);
    }

    /**
     * Constructor used when the view is inflated from a layout file.
     */
    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int iWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Unspecified width means no limit, so every child stays on one line.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) iWidth = Integer.MAX_VALUE;
        // place reads measured sizes, so the children must be measured first.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int iBottom = place(iWidth, false);
        // Left and top padding are already inside mRight and iBottom; resolveSize then fits the
        // wanted size to the parent's spec.
        setMeasuredDimension(resolveSize(mRight + getPaddingRight(), widthMeasureSpec),
                resolveSize(iBottom + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The final width given by the parent, which may differ from the measured one.
        place(r - l, true);
    }

    /**
     * Walks the children line by line within the given width, laying them out when asked, and
     * returns the bottom of the last line.
     */
    private int place(int iWidth, boolean bLayout) {
        // Starts at the top-left corner inside the padding.
        int x = getPaddingLeft(), y = getPaddingTop(), iLineHeight = 0;
        mRight = x;
        for (int ii = 0; ii < getChildCount(); ii++) {
            View child = getChildAt(ii);
            // GONE children take no space.
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // Wraps only if the line already holds a child, so a child wider than the line gets a
            // line of its own. With width 100, x = 60 and w = 50, 110 > 100 and the child moves
            // down by the tallest height of the line just ended.
            if (x > getPaddingLeft() && x + w > iWidth - getPaddingRight()) {
                x = getPaddingLeft();
                y += iLineHeight;
                iLineHeight = 0;
            }
            if (bLayout) child.layout(x, y, x + w, y + h);
            x += w;
            mRight = Math.max(mRight, x);
            iLineHeight = Math.max(iLineHeight, h);
        }
        // The last line's height is added here because no wrap follows it.
        return y + iLineHeight;
    }
}
