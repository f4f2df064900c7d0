package com.prisator.ui;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.prisator.util.Callback;
import com.prisator.util.PageItemClickListener;

/**
 * Frame around a narrower ViewPager (its first child in the layout) so the neighbouring pages
 * show at the sides. Swipes anywhere in the frame move the pager; a tap on a neighbouring page
 * clicks that page. Each page selection is reported to callback.CallbackOperation(position).
 */
public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

    public Callback callback;

    private ViewPager pager;
    private PageItemClickListener pageItemClickListener;
    private final Point center = new Point();
    private final Point initialTouch = new Point();
    private final int touchSlop;
    private boolean isTap;
    private boolean needsRedraw = false;

    public PagerContainer(Context context) {
        this(context, null);
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The neighbouring pages lie outside the pager's bounds.
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pager = (ViewPager) getChildAt(0);
        pager.setClipChildren(false);
        pager.addOnPageChangeListener(this);
    }

    public ViewPager getViewPager() {
        return pager;
    }

    public void setPageItemClickListener(PageItemClickListener listener) {
        pageItemClickListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        center.x = w / 2;
        center.y = h / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialTouch.x = (int) ev.getX();
                initialTouch.y = (int) ev.getY();
                isTap = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - initialTouch.x) > touchSlop || Math.abs(ev.getY() - initialTouch.y) > touchSlop) {
                    isTap = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isTap) {
                    // The pager must not take the tap as a click on the centre page.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    pager.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    clickPageAt(initialTouch.x, initialTouch.y);
                    return true;
                }
                break;
        }
        // Touches outside the pager are handed to it as if they started at its centre.
        ev.offsetLocation(center.x - initialTouch.x, center.y - initialTouch.y);
        return pager.dispatchTouchEvent(ev);
    }

    /**
     * Finds the page drawn at (x, y) in this frame's coordinates and clicks it.
     */
    private void clickPageAt(int x, int y) {
        float pagerX = x - pager.getLeft() + pager.getScrollX();
        float pagerY = y - pager.getTop() + pager.getScrollY();
        int pageWidth = pager.getWidth() - pager.getPaddingLeft() - pager.getPaddingRight() + pager.getPageMargin();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (pagerX >= child.getLeft() && pagerX < child.getRight()
                    && pagerY >= child.getTop() && pagerY < child.getBottom()) {
                // ViewPager lays page n out at n page widths (plus margins) from the start.
                int position = pageWidth > 0 ? Math.round((child.getLeft() - pager.getPaddingLeft()) / (float) pageWidth) : 0;
                if (pageItemClickListener != null) {
                    pageItemClickListener.onItemClick(child, position);
                }
                child.performClick();
                return;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The pages outside the pager are only redrawn when this frame is.
        if (needsRedraw) invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        if (callback != null) {
            callback.CallbackOperation(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        needsRedraw = state != ViewPager.SCROLL_STATE_IDLE;
    }
}
