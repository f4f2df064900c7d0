package com.prisator.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The PagerContainer of the week pager (one page per week).
 */
public class PagerContainerWeek extends PagerContainer {

    public PagerContainerWeek(Context context) {
        super(context);
    }

    public PagerContainerWeek(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerContainerWeek(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
