/*
 * Shows a modal onboarding card whose title, description and icon depend on the integer screen
 * type passed to the constructor. The top area, and on the NEW app type also the OK button, are
 * tinted with the onboarding color. The card cannot be closed by a key press or by touching
 * outside it, so the OK button is the only way to close it. Types other than 1, 3, 4, 5, 6 and 11
 * match no case and keep whatever the layout defines.
 */
package com.prisator.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluejamesbond.text.DocumentView;
import com.prisator.Constants;
import com.prisator.R;
import com.prisator.constants.AppConstants;
import com.prisator.entity.RemotoOptions;

@SuppressWarnings("deprecation")
public class OnboardingDialog extends Dialog {

    /**
     * Read only to choose the demo-user description for the my-car screen.
     */
    RemotoOptions mRemotoOptions;
    Context mContext;

    public OnboardingDialog(@NonNull Context context, int onboardingType) {
        super(context, R.style.DlgTheme);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_onboarding);
        Window w = this.getWindow();
        assert w != null;
        w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(false);
        // Returning true consumes every key event, including Back, so the dialog ignores keys and
        // stays open until OK is pressed.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                return true;
            }
        });
        mRemotoOptions = RemotoOptions.getInstance(context);
        mContext = context;

        //Tint the top background with the onboarding color
        Drawable background = ContextCompat.getDrawable(mContext, R.drawable.dialog_background);
        if (background != null) {
            // mutate() gives this drawable its own state, so the color filter does not change the
            // shared background used by other views. SRC_IN keeps the drawable's shape and
            // replaces its pixels with the onboarding color.
            background.mutate().setColorFilter(ContextCompat.getColor(mContext, R.color.dialog_onboarding_color),
                    PorterDuff.Mode.SRC_IN);
        }
        setBackground(R.id.topCornerLayout, background);

        //Set onboarding data
        switch (onboardingType) {
            // The general description is set first and then replaced for demo users, so demo users
            // see only the demo text.
            case 1: // my car
                ((TextView) findViewById(R.id.title)).setText(mContext.getResources().getString(R.string.car_home_feminine));
                ((DocumentView) findViewById(R.id.description)).setText(mContext.getResources().getString(R.string.my_car_onboarding_description));
                if (mRemotoOptions.isDemoUser()) {
                    ((DocumentView) findViewById(R.id.description)).setText(mContext.getResources().getString(R.string.my_car_demo_onboarding_description));
                }
                ((ImageView) findViewById(R.id.icon)).setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.onboarding_home));
                break;
            case 4: // map
                ((TextView) findViewById(R.id.title)).setText(mContext.getResources().getString(R.string.car_map));
                ((DocumentView) findViewById(R.id.description)).setText(mContext.getResources().getString(R.string.map_onboarding_description));
                ((ImageView) findViewById(R.id.icon)).setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.onboarding_map));
                break;
            case 3: // history
                ((TextView) findViewById(R.id.title)).setText(mContext.getResources().getString(R.string.history_onboarding_title));
                ((DocumentView) findViewById(R.id.description)).setText(mContext.getResources().getString(R.string.history_onboarding_description));
                ((ImageView) findViewById(R.id.icon)).setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.onboarding_history));
                break;
            case 6: // settings
                ((TextView) findViewById(R.id.title)).setText(mContext.getResources().getString(R.string.car_settings));
                ((DocumentView) findViewById(R.id.description)).setText(mContext.getResources().getString(R.string.settings_onboarding_description));
                ((ImageView) findViewById(R.id.icon)).setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.onboarding_settings));
                break;
            case 5: // profile
                ((TextView) findViewById(R.id.title)).setText(mContext.getResources().getString(R.string.profile_onboarding_title));
                ((DocumentView) findViewById(R.id.description)).setText(mContext.getResources().getString(R.string.profile_onboarding_description));
                ((ImageView) findViewById(R.id.icon)).setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.onboarding_profile));
                break;
            // Only the help screen changes the OK button's label, to the close string. All other
            // types keep the layout's default label.
            case 11: // help
                ((TextView) findViewById(R.id.title)).setText(mContext.getResources().getString(R.string.car_help));
                ((DocumentView) findViewById(R.id.description)).setText(mContext.getResources().getString(R.string.help_onboarding_description));
                ((ImageView) findViewById(R.id.icon)).setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.onboarding_help));
                ((Button) findViewById(R.id.okButton)).setText(mContext.getResources().getString(R.string.notifications_close));
                break;
        }

        //Tinted round OK button for the new style
        if (Constants.AppType_2 == AppConstants.AppType.NEW) {
            // As with the top background, a null drawable skips the tint, but it is still passed
            // to setBackground, which then clears the button's background.
            Drawable okButtonBackground = ContextCompat.getDrawable(mContext, R.drawable.btn_circle_white);
            if (okButtonBackground != null) {
                okButtonBackground.mutate().setColorFilter(ContextCompat.getColor(mContext, R.color.dialog_onboarding_color), PorterDuff.Mode.SRC_IN);
            }
            setBackground(R.id.okButton, okButtonBackground);
        }

        //Set "Ok" button click listener
        findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isShowing() check avoids dismissing a dialog that is no longer showing.
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }

    /**
     * View.setBackground exists only from API 16, so older devices fall back to the deprecated
     * setBackgroundDrawable. Both versions take a null drawable, which removes the background.
     */
    private void setBackground(int id, Drawable background) {
        if (Build.VERSION.SDK_INT < 16) {
            findViewById(id).setBackgroundDrawable(background);
        } else {
            findViewById(id).setBackground(background);
        }
    }

}
