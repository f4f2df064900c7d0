/*
 * Shows the app's version code, followed by TME, as a translucent white label when the build stage
 * is "release"; for other stages the text view is left as inflated. The context passed to each
 * constructor is kept to query the package manager, and the label is set during construction
 * outside the layout editor.
 */
package com.prisator.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prisator.RemotoBuildConfiguration;

public class VersionCodeTextView extends TextView {
    private Context context;
    public VersionCodeTextView(Context context) {
        super(context);
        this.context = context;
        if (!isInEditMode()) {
            setText();
        }
    }

    public VersionCodeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (!isInEditMode()) {
            setText();
        }
    }

    public VersionCodeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        if (!isInEditMode()) {
            setText();
        }
    }
    private void setText() {
        if ("release".toLowerCase().equals(RemotoBuildConfiguration.getBuildTypeStage())){
            setTextColor(0x88ffffff);
            setVisibility(VISIBLE);
            try {
                String appVersionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
                setText(appVersionCode);
                // Both literals are equal, so the code is always shown with the TME suffix.
                if ("toyotame".equals("toyotame")) {
                    setText(String.format("%s %s", appVersionCode, "TME"));
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
