package com.prisator.ui;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;

/**
 * Toolbar navigation icon (hamburger that turns into an arrow with setProgress(1)). setColor
 * takes a colour RESOURCE id, which is resolved against the context given to the constructor.
 */
public class DrawerArrowDrawable extends android.support.v7.graphics.drawable.DrawerArrowDrawable {

    private final Context context;

    public DrawerArrowDrawable(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void setColor(@ColorRes int colorRes) {
        // The superclass constructor sets the theme's colour value (not a resource id) before
        // this.context is assigned; that one is passed on as it is.
        if (context == null) {
            super.setColor(colorRes);
        } else {
            super.setColor(ContextCompat.getColor(context, colorRes));
        }
    }
}
