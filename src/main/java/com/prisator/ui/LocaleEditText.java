/*
 * Edit text that, on API 17 and above and only when the supportsRtl boolean resource is true,
 * aligns its text right for a right-to-left layout direction and left otherwise. Each constructor
 * calls init, so this alignment replaces any gravity set from attributes, however the view is
 * built.
 */
package com.prisator.ui;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.prisator.R;

public class LocaleEditText extends AppCompatEditText {

    public LocaleEditText(Context context) {
        super(context);
        init();
    }

    public LocaleEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LocaleEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (Build.VERSION.SDK_INT >= 17 && getContext().getResources().getBoolean(R.bool.supportsRtl)) {
            setGravity(getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ?
                            Gravity.RIGHT : Gravity.LEFT
            );
        }
    }
}
