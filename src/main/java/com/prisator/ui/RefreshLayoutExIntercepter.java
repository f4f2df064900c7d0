package com.prisator.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * SwipeRefreshLayout whose touch interception can be switched off, so a drag on a child (a seek
 * bar) is not taken for pull-to-refresh.
 */
public class RefreshLayoutExIntercepter extends SwipeRefreshLayout {

    private boolean interceptDisabled = false;

    public RefreshLayoutExIntercepter(Context context) {
        super(context);
    }

    public RefreshLayoutExIntercepter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void disableInterceptTouchEvent(boolean disable) {
        interceptDisabled = disable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !interceptDisabled && super.onInterceptTouchEvent(ev);
    }
}
