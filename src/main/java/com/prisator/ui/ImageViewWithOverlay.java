/*
 * A frame that stacks four full-size layers in drawing order: the main image (a rounded-corner
 * image view), a solid-colour overlay, a centred icon and a centred indeterminate progress
 * spinner. Only the main image is visible at first, and callers switch the other layers on and off
 * with the setShow methods. Each setMainImage overload notifies a registered change callback, and
 * the bitmap overload also hides the spinner first. A separate flag records whether the caller is
 * showing a default image; this class only stores it.
 */
package com.prisator.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.prisator.R;

public class ImageViewWithOverlay extends FrameLayout {

    /**
     * Called with no arguments after each main-image change made through setMainImage.
     */
    public abstract class MainImageChangeCallback {

        public abstract void callback();
    }

    /**
     * Kept from init so enablePaddings can convert dp values to pixels.
     */
    protected Context context;

    protected ImageView imMain;
    protected ImageView imIcon;
    protected ImageView imOverlay;

    protected LinearLayout containerIcon;
    protected LinearLayout containerProgress;
    protected ProgressBar progress;

    /**
     * Holds at most one listener: registering again replaces it, and null turns notification off.
     */
    protected MainImageChangeCallback callback = null;

    /**
     * Only stored and returned here; nothing in this class reads it to change what is drawn.
     */
    protected boolean isDefaultImageUsed;

    /**
     * When true, setShowProgress does nothing, so the spinner keeps the visibility it had when the
     * flag was set, even if that was visible.
     */
    protected boolean disableProgress = false;

    public ImageViewWithOverlay(Context context) {
        super(context);

        init(context);
    }

    public ImageViewWithOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public ImageViewWithOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * Children are added back to front, so each later layer draws over the earlier ones. Every
     * layer uses MATCH_PARENT to cover the same area, and the LinearLayout wrappers centre the
     * icon and spinner inside it.
     */
    protected void init(Context cnt) {
        context = cnt;

        //main image
        imMain = new RoundedCornerImageView(context);

        imMain.setScaleType(ImageView.ScaleType.FIT_XY);
        imMain.setAdjustViewBounds(true);

        addView(imMain, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        //overlay
        imOverlay = new ImageView(context);

        imOverlay.setScaleType(ImageView.ScaleType.FIT_XY);
        imOverlay.setAdjustViewBounds(true);

        // Black until setOverlayColor replaces it, and hidden until setShowOverlay(true).
        imOverlay.setBackgroundResource(R.color.black);
        imOverlay.setVisibility(GONE);

        addView(imOverlay, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        //icon
        containerIcon = new LinearLayout(context);
        containerIcon.setOrientation(LinearLayout.VERTICAL);
        containerIcon.setGravity(Gravity.CENTER);

        addView(containerIcon, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        imIcon = new ImageView(context);

        containerIcon.setVisibility(GONE);
        containerIcon.addView(imIcon, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        //progress
        containerProgress = new LinearLayout(context);
        containerProgress.setOrientation(LinearLayout.VERTICAL);
        containerProgress.setGravity(Gravity.CENTER);

        addView(containerProgress, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progress = new ProgressBar(context);
        progress.setIndeterminate(true);

        containerProgress.setVisibility(GONE);
        containerProgress.addView(progress, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @SuppressWarnings("UnusedDeclaration")
    public void enablePaddings(int padding) {
        // The argument is in dp and is converted to pixels by UiUtils.dip2px. The same value goes
        // on all four sides of the frame, so every layer shrinks inward together.
        int pd = UiUtils.dip2px(context, padding);
        setPadding(pd, pd, pd, pd);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void disablePaddings() {
        setPadding(0, 0, 0, 0);
    }

    public void setMainImageAdjustViewBounds(boolean value) {
        imMain.setAdjustViewBounds(value);
    }

    public void setMainImageScaleType(ImageView.ScaleType st) {
        imMain.setScaleType(st);
    }

    public void setMainImage(Bitmap bm) {
        imMain.setImageBitmap(bm);
        // Resets the scale type to FIT_XY, which overrides any earlier setMainImageScaleType call,
        // but only when a bitmap is set.
        imMain.setScaleType(ImageView.ScaleType.FIT_XY);

        //hide progress on set image action
        setShowProgress(false);

        //fire
        if (callback != null) {
            callback.callback();
        }
    }

    /**
     * Unlike the bitmap overload, this overload and the Drawable one leave the scale type and
     * spinner as they are, but they still fire the callback.
     */
    public void setMainImage(int res) {
        imMain.setImageResource(res);

        if (callback != null) {
            callback.callback();
        }
    }

    public void setIsDefaultImageUsed(boolean isDefaultImageUsed) {
        this.isDefaultImageUsed = isDefaultImageUsed;
    }

    public boolean getIsDefaultImageUsed() {
        return isDefaultImageUsed;
    }

    public void setMainImage(Drawable d) {
        imMain.setImageDrawable(d);

        if (callback != null) {
            callback.callback();
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public Drawable getMainDrawable() {
        return imMain.getDrawable();
    }

    @SuppressWarnings("UnusedDeclaration")
    public ImageView getMainImageView() {
        return imMain;
    }

    public void setIconImage(Bitmap bm) {
        imIcon.setImageBitmap(bm);
    }

    public void setIconImage(int res) {
        imIcon.setImageResource(res);
    }

    public void setIconImageGravity(int gravity) {
        // Sets the gravity of the full-size wrapper, which decides where the icon sits in the
        // frame; init starts it at CENTER.
        containerIcon.setGravity(gravity);
    }

    public void setOverlayColor(int color) {
        imOverlay.setBackgroundColor(color);
    }

    public void setShowOverlay(boolean value) {
        imOverlay.setVisibility(value ? VISIBLE : GONE);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setDisableProgress(boolean value) {
        disableProgress = value;
    }

    public void setShowProgress(boolean value) {
        // The flag is checked on every call, including the one made from setMainImage(Bitmap), so
        // a disabled spinner is never hidden or shown.
        if (!disableProgress) {
            containerProgress.setVisibility(value ? VISIBLE : GONE);
        }
    }

    public void setShowIcon(boolean value) {
        containerIcon.setVisibility(value ? VISIBLE : GONE);
    }

    public void setMainImageChangeCallback(MainImageChangeCallback callback) {
        this.callback = callback;
    }
}
