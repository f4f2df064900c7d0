/*
 * Draws one dot per page of an attached ViewPager: the selected page's dot in the theme's accent
 * colour and the others in a translucent version of it. setViewPager stores the pager, reads its
 * current item and registers a listener that updates current and redraws on each page selection.
 * onMeasure and onDraw both get the dot count from getCount, which stays 0 until a pager with an
 * adapter is attached, so the view then measures to its padding alone and draws nothing.
 */
package com.prisator.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.prisator.R;

/**
 * Row of dots under a ViewPager, one per page; the current page's dot is solid, the others faint.
 * Colour: the theme's accent colour.
 */
public class CircleIndicator extends View {

    private static final float DOT_RADIUS_DP = 4;
    private static final float DOT_GAP_DP = 8;

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    private ViewPager viewPager;
    private int current = 0;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = Color.WHITE;
        TypedValue value = new TypedValue();
        // The accent is used only when the attribute resolves to a colour int; a missing attribute
        // or another kind of value leaves the dots white.
        if (context.getTheme().resolveAttribute(R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            color = value.data;
        }
        selectedPaint.setColor(color);
        // Unselected dots keep the accent's RGB at alpha 0x60, which is 96 of 255.
        paint.setColor(Color.argb(0x60, Color.red(color), Color.green(color), Color.blue(color)));
        radius = UiUtils.dip2px(context, DOT_RADIUS_DP);
        gap = UiUtils.dip2px(context, DOT_GAP_DP);
    }

    /**
     * Follows the pager's page changes; the pager should already have its adapter.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        current = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                invalidate();
            }
        });
        // The measured width depends on the dot count, so a new pager needs a new layout pass as
        // well as a redraw.
        requestLayout();
        invalidate();
    }

    private int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // For example, with 3 pages, a radius of 8 px and a gap of 16 px: 3 * 16 + 2 * 16 = 80 px
        // plus padding. Math.max stops 0 pages from subtracting a gap.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * gap);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) return;
        float rowWidth = count * 2 * radius + (count - 1) * gap;
        // The row is centred in the space inside the padding, and x starts at the first dot's
        // centre, one radius in from the row's left edge.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x, y, radius, i == current ? selectedPaint : paint);
            x += 2 * radius + gap;
        }
    }
}
