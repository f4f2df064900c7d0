package com.prisator.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.prisator.R;

/**
 * Circular progress: a faint ring with an arc over it that grows clockwise from the top.
 * Progress is in degrees, 0 to 360. Used as a hold-to-confirm timer.
 */
public class ProgressWheel extends View {

    /** Time a full turn (0 to 360) takes. */
    private static final long FULL_TURN_DURATION = 3000;
    private static final float STROKE_WIDTH_DP = 4;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int progress = 0;
    private ValueAnimator animator;

    public ProgressWheel(Context context) {
        super(context);
        init();
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The arc takes the theme's accent colour; the ring the same colour, faint.
        int color = Color.WHITE;
        TypedValue value = new TypedValue();
        if (getContext().getTheme().resolveAttribute(R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            color = value.data;
        }
        float stroke = UiUtils.dip2px(getContext(), STROKE_WIDTH_DP);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(stroke);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(color);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(stroke);
        rimPaint.setColor(Color.argb(0x40, Color.red(color), Color.green(color), Color.blue(color)));
    }

    private void setProgress(int degrees) {
        progress = Math.max(0, Math.min(360, degrees));
        invalidate();
    }

    /**
     * Animates the arc from one angle to another (degrees), telling the listener about the start,
     * every whole-degree step and the end. A null listener stops any running animation without
     * callbacks and just sets the arc to to (0, 0, null resets the wheel).
     */
    public void animateProgressTo(int from, final int to, final ProgressAnimationListener listener) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
        if (listener == null) {
            setProgress(to);
            return;
        }
        setProgress(from);
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(FULL_TURN_DURATION * Math.abs(to - from) / 360);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end value is set before the listener runs, which may reset the wheel.
                setProgress(to);
                listener.onAnimationFinish();
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                if (value != progress) {
                    setProgress(value);
                    listener.onAnimationProgress(value);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = barPaint.getStrokeWidth() / 2;
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        float left = getPaddingLeft() + (w - size) / 2;
        float top = getPaddingTop() + (h - size) / 2;
        arcBounds.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(arcBounds, 0, 360, false, rimPaint);
        if (progress > 0) {
            canvas.drawArc(arcBounds, -90, progress, false, barPaint);
        }
    }

    public interface ProgressAnimationListener {
        void onAnimationStart();

        void onAnimationFinish();

        void onAnimationProgress(int progress);
    }
}
