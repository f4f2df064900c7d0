/*
 * A button that can load a Roboto font file from the app's assets, chosen by a font attribute in
 * XML. The attribute is resolved in two steps: the string is mapped to a number from 0 to 10, or
 * -1 if unknown, and that number is mapped to a file name under fonts/. Unknown names fall back to
 * the regular file. Loading failures are caught, so the button keeps its default typeface. In the
 * layout preview no font is loaded.
 */
package com.prisator.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.prisator.R;

public class FontButton extends AppCompatButton {

    /**
     * These are the accepted attribute values. The switch in init matches them exactly, so case
     * and spelling must agree.
     */
    private static final String ROBOTO_BOLD = "bold";
    private static final String ROBOTO_BOLD_ITALIC = "bold_italic";
    private static final String ROBOTO_ITALIC = "italic";
    private static final String ROBOTO_LIGHT = "light";
    private static final String ROBOTO_LIGHT_ITALIC = "light_italic";
    private static final String ROBOTO_MEDIUM = "medium";
    private static final String ROBOTO_MEDIUM_ITALIC = "medium_italic";
    private static final String ROBOTO_REGULAR = "regular";
    private static final String ROBOTO_THIN = "thin";
    private static final String ROBOTO_THIN_ITALIC = "thin_italic";
    private static final String ROBOTO_CONDENSED_LIGHT = "condensed_light";

    public FontButton(Context context) {
        super(context);
        // No attributes means init does nothing, so a button made in code keeps the default
        // typeface.
        init(null);
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // isInEditMode is true in the IDE layout preview, where the asset loading below is skipped
        // entirely.
        if (!isInEditMode()) {
            if (attrs != null) {
                // Uses the FontTextView styleable, which FontSwitchCompat also reads; index 0 is
                // read as the font name string.
                TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.FontTextView);
                String fontName = ta.getString(0);
                // With no font attribute nothing is loaded, but the array is still recycled below.
                if (fontName != null) {
                    try {
                        int fontType;
                        // Any string not listed, for example "Bold" with a capital letter, reaches
                        // the default and becomes -1.
                        switch (fontName) {
                            case ROBOTO_BOLD:
                                fontType = 0;
                                break;

                            case ROBOTO_BOLD_ITALIC:
                                fontType = 1;
                                break;

                            case ROBOTO_ITALIC:
                                fontType = 2;
                                break;

                            case ROBOTO_LIGHT:
                                fontType = 3;
                                break;

                            case ROBOTO_LIGHT_ITALIC:
                                fontType = 4;
                                break;

                            case ROBOTO_MEDIUM:
                                fontType = 5;
                                break;

                            case ROBOTO_MEDIUM_ITALIC:
                                fontType = 6;
                                break;

                            case ROBOTO_REGULAR:
                                fontType = 7;
                                break;

                            case ROBOTO_THIN:
                                fontType = 8;
                                break;

                            case ROBOTO_THIN_ITALIC:
                                fontType = 9;
                                break;

                            case ROBOTO_CONDENSED_LIGHT:
                                fontType = 10;
                                break;

                            default:
                                fontType = -1;
                                break;
                        }

                        String fontFile;
                        // Example: "light_italic" becomes 4, which selects Roboto-LightItalic.ttf.
                        // A -1 reaches the default and loads Roboto-Regular.ttf, the same file as
                        // "regular".
                        switch (fontType) {
                            case 0:
                                fontFile = "Roboto-Bold.ttf";
                                break;

                            case 1:
                                fontFile = "Roboto-BoldItalic.ttf";
                                break;

                            case 2:
                                fontFile = "Roboto-Italic.ttf";
                                break;

                            case 3:
                                fontFile = "Roboto-Light.ttf";
                                break;

                            case 4:
                                fontFile = "Roboto-LightItalic.ttf";
                                break;

                            case 5:
                                fontFile = "Roboto-Medium.ttf";
                                break;

                            case 6:
                                fontFile = "Roboto-MediumItalic.ttf";
                                break;

                            case 7:
                                fontFile = "Roboto-Regular.ttf";
                                break;

                            case 8:
                                fontFile = "Roboto-Thin.ttf";
                                break;

                            case 9:
                                fontFile = "Roboto-ThinItalic.ttf";
                                break;

                            case 10:
                                fontFile = "RobotoCondensed-Light.ttf";
                                break;

                            default:
                                fontFile = "Roboto-Regular.ttf";
                                break;
                        }
                        // Reads from fonts/ in the assets. If the file cannot be loaded, the
                        // exception goes to the catch below, which prints the stack trace and
                        // leaves the typeface as it was.
                        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontFile);
                        setTypeface(myTypeface);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Placed after the try, so it also runs when loading the font failed.
                ta.recycle();
            }
        }
    }

}
