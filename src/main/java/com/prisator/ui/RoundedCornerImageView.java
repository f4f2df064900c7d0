/*
 * Clips the image to a rounded rectangle the size of the view, using a 4 dp corner radius
 * converted to pixels once in the constructor. Each onDraw rebuilds the path from the current
 * size, clips to it, lets ImageView draw, then restores the canvas.
 */
package com.prisator.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * ImageView that clips its content to a rectangle with rounded corners (4 dp).
 */
public class RoundedCornerImageView extends ImageView {

    private static final float CORNER_RADIUS_DP = 4;

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private final float radius;

    public RoundedCornerImageView(Context context) {
        super(context);
        radius = UiUtils.dip2px(context, CORNER_RADIUS_DP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The clip is undone by restoreToCount, so it does not affect later drawing on the same
        // canvas.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
