/*
 * A text view that, when built from layout attributes, loads a Roboto typeface from the app's
 * assets by a font-type key, can align its text left or right by layout direction, and can
 * upper-case the first character of any text it is given. All three constructors funnel into init,
 * which reads the styleable attributes once. The upper-case flag read there is kept in a field so
 * the setText override can apply it on every later text change. Instances created in code pass
 * null attributes and so get no custom font or gravity.
 */
package com.prisator.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.prisator.R;

@SuppressWarnings("UnusedDeclaration")
public class FontTextView extends AppCompatTextView {

    /**
     * Keys accepted in the font-type attribute; each one maps to a single asset file in the switch
     * inside init.
     */
    private static final String ROBOTO_BOLD_ITALIC = "bold_italic";
    private static final String ROBOTO_BOLD = "bold";
    private static final String ROBOTO_ITALIC = "italic";
    private static final String ROBOTO_LIGHT = "light";

    private static final String ROBOTO_LIGHT_ITALIC = "light_italic";
    private static final String ROBOTO_MEDIUM = "medium";
    private static final String ROBOTO_MEDIUM_ITALIC = "medium_italic";
    private static final String ROBOTO_REGULAR = "regular";

    private static final String ROBOTO_THIN = "thin";
    private static final String ROBOTO_THIN_ITALIC = "thin_italic";

    private static final String ROBOTO_CONDENSED_LIGHT = "condensed_light";

    /**
     * Set only from the attributes in init and read by setText on every call, so it stays false
     * for views built with the single-argument constructor.
     */
    @SuppressWarnings("FieldCanBeLocal")
    boolean firstUpper;

    public FontTextView(Context context) {
        super(context);
        init(null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @SuppressLint("RtlHardcoded")
    private void init(AttributeSet attrs) {

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.FontTextView);

            // styleable indices: 0 = font type, 1 = first letter upper case, 2 = follow RTL layout direction
            String fontType = ta.getString(0);
            firstUpper = ta.getBoolean(1, false);
            boolean allRtl = ta.getBoolean(2, false);

            // The typeface load and the gravity change share this try, so an exception while
            // loading the font also skips the gravity step; the exception is only printed and the
            // view keeps its inherited typeface.
            try {

                // A missing font attribute leaves the typeface untouched, while an unrecognised
                // key reaches the default branch and still loads Roboto-Regular.
                if (fontType != null) {
                    String fontName;
                    switch (fontType) {
                        case ROBOTO_BOLD_ITALIC:
                            fontName = "Roboto-BoldItalic.ttf";
                            break;
                        case ROBOTO_BOLD:
                            fontName = "Roboto-Bold.ttf";
                            break;
                        case ROBOTO_ITALIC:
                            fontName = "Roboto-Italic.ttf";
                            break;
                        case ROBOTO_LIGHT:
                            fontName = "Roboto-Light.ttf";
                            break;
                        case ROBOTO_LIGHT_ITALIC:
                            fontName = "Roboto-LightItalic.ttf";
                            break;
                        case ROBOTO_MEDIUM:
                            fontName = "Roboto-Medium.ttf";
                            break;
                        case ROBOTO_MEDIUM_ITALIC:
                            fontName = "Roboto-MediumItalic.ttf";
                            break;
                        case ROBOTO_REGULAR:
                            fontName = "Roboto-Regular.ttf";
                            break;
                        case ROBOTO_THIN:
                            fontName = "Roboto-Thin.ttf";
                            break;
                        case ROBOTO_THIN_ITALIC:
                            fontName = "Roboto-ThinItalic.ttf";
                            break;
                        case ROBOTO_CONDENSED_LIGHT:
                            fontName = "RobotoCondensed-Light.ttf";
                            break;
                        default:
                            fontName = "Roboto-Regular.ttf";
                            break;
                    }

                    // The path is relative to the assets root, so "bold" gives
                    // "fonts/Roboto-Bold.ttf"; a new Typeface is created for each inflated view.
                    Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
                    setTypeface(myTypeface);
                }

                // All three must hold: the attribute is true, the device runs API 17 or later, and
                // the supportsRtl boolean resource is true. The gravity then follows the current
                // configuration: RTL gives right alignment, anything else gives left, and both
                // keep the text vertically centered.
                if (allRtl && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getContext().getResources().getBoolean(R.bool.supportsRtl)) {
                    setGravity(getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after the catch has swallowed any failure, so the attribute array is released
            // even when font loading throws.
            ta.recycle();
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Only the first character is upper-cased, using the default locale, and the rest is
        // appended unchanged, so "hello World" becomes "Hello World". The concatenation yields a
        // plain String, so styling spans in the input are dropped. Null and empty text pass
        // through as given.
        super.setText(firstUpper && text != null && text.length() > 0 ? String.valueOf(text.charAt(0)).toUpperCase() + text.subSequence(1, text.length()) : text, type);
    }
}
