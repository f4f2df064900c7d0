/*
 * Shows a modal license-agreement dialog. The user must turn on a switch before Done can be
 * pressed, and pressing Done reports acceptance to the server. Tapping the agreement text opens
 * the agreement URL, prefixed with GOOGLE_DOCS, in a Custom Tab. The dialog cannot be closed by
 * keys or by touching outside it. It closes only after the server call succeeds, which also stores
 * an "agreement" flag in the default shared preferences. Error pop-ups and subscription
 * registration happen only when the host context is a StartActivity.
 */
package com.prisator.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.prisator.R;
import com.prisator.activity.StartActivity;
import com.prisator.server.RemotoConnector;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.HttpException;

public class UserAgreementDialog extends Dialog {

    private static final String GOOGLE_DOCS = "https://docs.google.com/gview?embedded=true&url=";
    private Context context;
    private Button btnDone;
    private String agreementUrl;

    public UserAgreementDialog(@NonNull Context context, String agreementUrl) {
        super(context, R.style.DlgTheme);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_agreement);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.agreementUrl = agreementUrl;
        setCanceledOnTouchOutside(false);
        // Consuming every key, including Back, keeps the user from skipping the agreement.
        setOnKeyListener((dialogInterface, i, keyEvent) -> true);

        TextView agreementText = findViewById(R.id.agreementText);
        SwitchCompat acceptSwh = findViewById(R.id.acceptSwh);
        btnDone = findViewById(R.id.btnDone);
        // The link text is wrapped in an HTML font tag so that it shows in a different color once
        // fromHtml parses the combined string.
        String text = context.getResources().getString(R.string.license_agreement)
                + "<font color=#cc0029> "
                + context.getResources().getString(R.string.license_agreement_link_text)
                + "</font>";
        ((TextView)findViewById(R.id.agreementFootText)).setText(context.getResources().getString(R.string.license_agreement_footnote_text));
        agreementText.setText(fromHtml(text));

        agreementText.setOnClickListener(v -> {
            // A null or empty URL makes the tap do nothing, rather than opening the bare
            // GOOGLE_DOCS prefix.
            if (!TextUtils.isEmpty(agreementUrl)) {
                String linkToOpen = GOOGLE_DOCS + agreementUrl;
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(getContext(), R.color.action_bar_bg));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(getContext(), Uri.parse(linkToOpen));
            }
        });

        btnDone.setOnClickListener(v -> {
            sendPostAgreement();
        });

        // Done starts disabled and gray, and from then on it follows the switch: checked enables
        // and colors it, unchecked disables it again.
        setButtonDoneEnable(false);

        acceptSwh.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            setButtonDoneEnable(isChecked);
        });
    }

    private void sendPostAgreement() {
        // The request runs on the io scheduler and its result is handled on the main thread. The
        // dialog stays open until a success arrives, so a failed call leaves it on screen for a
        // retry.
        Disposable obserable = RemotoConnector.getInstance().api().remoto().userAgreementAccept()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    //Save agreement accept status
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putBoolean("agreement", true).apply();
                    // Any exception thrown while dismissing is swallowed, so a failed dismiss does
                    // not escape from the success handler after the flag has already been saved.
                    try {
                        if (isShowing()) {
                            dismiss();
                        }
                    } catch (Exception ignore) {
                        //do nothing
                    }
                },
                throwable -> {
                    // Only HTTP errors on a StartActivity host produce a pop-up. Network errors,
                    // other exceptions and other hosts are ignored silently.
                    if (context instanceof StartActivity) {
                        if (throwable instanceof HttpException) {
                            ((StartActivity) context).appearErrorPopUpMessage(((HttpException) throwable).code(), ((HttpException) throwable).message());
                        }
                    }
                });
        // The Disposable is handed to the activity only for a StartActivity host. For any other
        // host it is not kept.
        if (context instanceof StartActivity) {
            ((StartActivity) context).register(obserable);
        }
    }

    private void setButtonDoneEnable(boolean isEnable) {
        btnDone.setEnabled(isEnable);
        // The background is wrapped so that a tint can be applied on all API levels, then
        // unwrapped and set back, recoloring the existing background instead of replacing it.
        Drawable buttonIcon = DrawableCompat.wrap(btnDone.getBackground());
        if (isEnable) {
            DrawableCompat.setTint(buttonIcon, ContextCompat.getColor(context, R.color.button_enable));
        } else {
            DrawableCompat.setTint(buttonIcon, ContextCompat.getColor(context, R.color.button_disable));
        }
        btnDone.setBackgroundDrawable(DrawableCompat.unwrap(buttonIcon));
    }

    @SuppressWarnings("deprecation")
    private static Spanned fromHtml(String html){
        Spanned result;
        // FROM_HTML_MODE_LEGACY on API 24 and later gives the same parsing as the one-argument
        // form, which is deprecated there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }
}
