/*
 * Text view that, on API 17 and above and only when the supportsRtl boolean resource is true,
 * aligns its text right for a right-to-left layout direction and left otherwise, with vertical
 * centering in both cases. Every constructor runs init, so the rule holds however the view is
 * created.
 */
package com.prisator.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.prisator.R;

public class LocaleTextView extends TextView {

    public LocaleTextView(Context context) {
        super(context);
        init();
    }

    public LocaleTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LocaleTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (Build.VERSION.SDK_INT >= 17 && getContext().getResources().getBoolean(R.bool.supportsRtl)) {
            setGravity(getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ?
                            Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.LEFT | Gravity.CENTER_VERTICAL
            );
        }
    }

}
