/*
 * Draws a line of text centred over a standard progress bar and can animate the progress value
 * with callbacks. Construction reads an optional font attribute, maps it to a Roboto asset and
 * sets it on the paint. onDraw paints the current text on top of the bar each frame, and setText
 * or setTextColor trigger a redraw. animateProgressTo replaces any running animator with a new
 * three-second linear one whose update callback pushes whole-number progress into the bar and into
 * the caller's listener.
 */
package com.prisator.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import com.prisator.R;
import com.prisator.util.Log;

public class TextProgressBar extends ProgressBar {
    /**
     * Accepted values of the font attribute; init maps each to a fixed index and then to an asset
     * file name.
     */
    private static final String ROBOTO_THIN_ITALIC = "thin_italic";
    private static final String ROBOTO_ITALIC = "italic";
    private static final String ROBOTO_MEDIUM = "medium";
    private static final String ROBOTO_LIGHT_ITALIC = "light_italic";
    private static final String ROBOTO_LIGHT = "light";
    private static final String ROBOTO_BOLD_ITALIC = "bold_italic";
    private static final String ROBOTO_BOLD = "bold";
    private static final String ROBOTO_MEDIUM_ITALIC = "medium_italic";
    private static final String ROBOTO_REGULAR = "regular";
    private static final String ROBOTO_THIN = "thin";
    private static final String ROBOTO_CONDENSED_LIGHT = "condensed_light";

    private Paint textPaint;

    private String text;
    /**
     * Reused by every onDraw call to measure the text, so drawing allocates no Rect.
     */
    Rect bounds;
    /**
     * Kept so the next animateProgressTo call can stop the animation it started.
     */
    ObjectAnimator progressBarAnimator;

    boolean firstUpper;
    public TextProgressBar(Context context) {
        super(context);
        init(null);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // In the layout editor init returns before creating the paint and text, leaving them null.
        if (!isInEditMode()) {
            text = getContext().getResources().getString(R.string.emergency_unlock);

            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);

            bounds = new Rect();
        } else {
            return;
        }
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FontTextView);
            // Index 0 and 1 are the first two attributes of the FontTextView styleable: the font
            // name and the firstUpper flag.
            String fontFamily = a.getString(0);
            firstUpper = a.getBoolean(1, false);

            if (fontFamily != null) {
                try {
                    int fontId;
                    // Name to index, e.g. "light" gives 3, and index 3 below gives
                    // Roboto-Light.ttf; an unknown name gets -1 and falls back to
                    // Roboto-Regular.ttf.
                    switch (fontFamily) {
                        case ROBOTO_THIN:
                            fontId = 8;
                            break;
                        case ROBOTO_THIN_ITALIC:
                            fontId = 9;
                            break;
                        case ROBOTO_REGULAR:
                            fontId = 7;
                            break;
                        case ROBOTO_CONDENSED_LIGHT:
                            fontId = 10;
                            break;
                        case ROBOTO_LIGHT:
                            fontId = 3;
                            break;
                        case ROBOTO_LIGHT_ITALIC:
                            fontId = 4;
                            break;
                        case ROBOTO_BOLD:
                            fontId = 0;
                            break;
                        case ROBOTO_BOLD_ITALIC:
                            fontId = 1;
                            break;
                        case ROBOTO_MEDIUM:
                            fontId = 5;
                            break;
                        case ROBOTO_MEDIUM_ITALIC:
                            fontId = 6;
                            break;
                        case ROBOTO_ITALIC:
                            fontId = 2;
                            break;
                        default:
                            fontId = -1;
                            break;
                    }
                    String fontName;
                    switch (fontId) {
                        case 0:
                            fontName = "Roboto-Bold.ttf";
                            break;
                        case 1:
                            fontName = "Roboto-BoldItalic.ttf";
                            break;
                        case 2:
                            fontName = "Roboto-Italic.ttf";
                            break;
                        case 3:
                            fontName = "Roboto-Light.ttf";
                            break;
                        case 4:
                            fontName = "Roboto-LightItalic.ttf";
                            break;
                        case 5:
                            fontName = "Roboto-Medium.ttf";
                            break;
                        case 6:
                            fontName = "Roboto-MediumItalic.ttf";
                            break;
                        case 7:
                            fontName = "Roboto-Regular.ttf";
                            break;
                        case 8:
                            fontName = "Roboto-Thin.ttf";
                            break;
                        case 9:
                            fontName = "Roboto-ThinItalic.ttf";
                            break;
                        case 10:
                            fontName = "RobotoCondensed-Light.ttf";
                            break;
                        default:
                            fontName = "Roboto-Regular.ttf";
                            break;
                    }
                    Typeface myTypeface = null;

                    // Fonts load from the fonts/ asset folder; if loading throws, the typeface and
                    // the 18 dip text size below are both skipped and the paint keeps its
                    // defaults.
                    myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
                    textPaint.setTypeface(myTypeface);
                    textPaint.setTextSize(UiUtils.dip2px(18));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            // The TypedArray is returned to the pool once both attributes are read.
            a.recycle();
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Measuring fills bounds, whose centre gives the horizontal offset that centres the text
        // on the canvas.
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int x = (canvas.getWidth() / 2) - bounds.centerX();
        // The baseline sits below the centre by half the ascent-plus-descent sum; with ascent -20
        // and descent 5 that is 7.5 px, which centres the glyphs vertically.
        int y = (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2));
        canvas.drawText(text, x, y, textPaint);
    }

    /**
     * Synchronized with onDraw so the text cannot change between measuring and drawing.
     */
    public synchronized void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /**
     * Animates linearly from before to end over 3 s, and only when a listener is given. A running
     * animation is stopped first, so a null listener only stops it.
     */
    public void animateProgressTo(int before, final int end, final ProgressAnimationListener listener){
        // A before of 0 leaves the current progress in place until the first animation frame.
        if (before!=0) {
            setProgress(before);
        }
        // Listeners are removed before end() so stopping the old animation does not fire its
        // onAnimationEnd, which would set its end value and call the old listener's finish
        // callback.
        if (progressBarAnimator != null && progressBarAnimator.isRunning()){
            progressBarAnimator.removeAllListeners();
            progressBarAnimator.removeAllUpdateListeners();
            progressBarAnimator.end();
            progressBarAnimator.cancel();
        }
        if (listener!=null) {
            // The animated value is a float from before to end; progress is set from the update
            // listener below.
            progressBarAnimator = ObjectAnimator.ofFloat(this, "animateProgress", before, end);
            progressBarAnimator.setDuration(3000);
            progressBarAnimator.setInterpolator(new LinearInterpolator());
            progressBarAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    listener.onAnimationStart();
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Setting end explicitly makes the bar finish on the exact target even if the
                    // last frame's truncated value differed.
                    setProgress(end);
                    listener.onAnimationFinish();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            progressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Float values are truncated, e.g. 41.9 becomes 41; bar and listener are only
                    // touched when that whole number changes, so repeated frames within one
                    // percent produce no calls.
                    int percent = ((Float) animation.getAnimatedValue()).intValue();
                    if (percent != getProgress()) {
                        Log.d(percent + "");
                        setProgress(percent);
                        listener.onAnimationProgress(percent);

                    }

                }
            });
            progressBarAnimator.start();
        }
    }

    /**
     * Callbacks for animateProgressTo; start, each changed whole-number progress and finish are
     * invoked by this class.
     */
    public interface ProgressAnimationListener{
        void onAnimationStart();
        void onAnimationProgress(int progress);
        void onAnimationFinish();
        void onAnimationCancel();
    }
}
