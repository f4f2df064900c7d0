/*
 * Shows one special offer fetched by id: onCreate reads the offer id and push flag from the
 * launching intent, load fetches the offer off the main thread, and initUI fills the title, an
 * HTML body in a WebView and a call button. The body passes through prepareOfferHtml, fixHtmlCode
 * and splitLongString before display. The fromPush flag set in onCreate decides, in onBack,
 * whether leaving goes back normally or restarts StartActivity.
 */
package com.prisator.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.prisator.R;
import com.prisator.RemotoBuildConfiguration;
import com.prisator.api.RemotoPreferences;
import com.prisator.api.model.SpecialItem;
import com.prisator.api.server.Remoto;
import com.prisator.entity.RemotoOptions;
import com.prisator.ui.UiUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

public class ActivityNotification extends AppCompatActivity {
    public static final String EXTRA_OFFER_ID = "offer_id";
    public static final String EXTRA_FROM_PUSH = "from_push";

    private TextView tvTitle;
    private Button btPhone;
    private WebView wvContent;

    /**
     * Set whenever the launching intent carries EXTRA_FROM_PUSH, whatever its value; makes back
     * and up open StartActivity instead of returning.
     */
    private boolean fromPush = false;

	/* views */
    private View viewer = null;
    private View loadingProgress = null;
    /**
     * Filled only by a successful fetch; the call button listener reads it, so it stays null when
     * nothing loaded.
     */
    private SpecialItem item;
    private RemotoOptions mRemotoOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notifications);

        tvTitle = (TextView) findViewById(R.id.NotificationViewer_TextTitle);
        btPhone = (Button) findViewById(R.id.NotificationViewer_ButtonCall);
        wvContent = (WebView) findViewById(R.id.NotificationViewer_Browser);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(UiUtils.dip2px(4.0F));
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mRemotoOptions = RemotoOptions.getInstance(this);
        loadingProgress = findViewById(R.id.NotificationViewer_Loading);
        viewer = findViewById(R.id.NotificationViewer_Viewer);

        // The spinner stays up until the fetch finishes and the content stays hidden until initUI
        // runs after a successful fetch; with no id or for a demo user both stay that way.
        loadingProgress.setVisibility(View.VISIBLE);
        viewer.setVisibility(View.GONE);

        fromPush = false;
        Bundle extras = getIntent().getExtras();
        // The offer is fetched only for a non-empty id and a non-demo user; otherwise the spinner
        // shows with no content.
        if (extras != null && extras.containsKey(EXTRA_OFFER_ID)) {
            String offerId = extras.getString(EXTRA_OFFER_ID);
            if (!TextUtils.isEmpty(offerId) && !mRemotoOptions.isDemoUser())
                load(offerId);
        }
        if (extras != null && extras.containsKey(EXTRA_FROM_PUSH))
            fromPush = true;
    }

    /**
     * Does nothing unless both phone and pin are stored, leaving the spinner up. Builds a fresh
     * client per call, runs the request on the io scheduler and delivers the result or error on
     * the main thread, so initUI and the Toast touch views from the UI thread.
     */
    private void load(String id){
        String phone = RemotoPreferences.getInstance().getPhone();
        String pin = RemotoPreferences.getInstance().getPin();
        if(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pin)) {
            Remoto remoto = new Remoto.Builder(Locale.getDefault().toString(), "YOUR_API_KEY", false)
                    .apiRemoto(RemotoBuildConfiguration.serverUrl("https://api.example/"), phone, pin)
                    .build();

            remoto.remoto().specials(id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(specialItem -> {
                        item = specialItem;
                        initUI();
                    }, throwable -> {
                        // On failure the spinner is hidden but the viewer stays gone, so only the
                        // Toast remains; the message falls back to toString when the throwable has
                        // no localized message.
                        loadingProgress.setVisibility(View.GONE);
                        String message = throwable.getLocalizedMessage();
                        Toast.makeText(this, message != null ? message : throwable.toString(), Toast.LENGTH_LONG).show();
                    });
        }
    }

    protected void initUI() {
        loadingProgress.setVisibility(View.GONE);
        viewer.setVisibility(View.VISIBLE);

        tvTitle.setText(item.getTitle());

        // Zero is a fully transparent color, so the activity background shows through the page.
        wvContent.setBackgroundColor(0);
        wvContent.getSettings().setAllowContentAccess(false);
        // loadData treats the string as URL data, which is why the content is percent-escaped
        // first.
        wvContent.loadData(prepareOfferHtml(item.getContent()), "text/html; charset=UTF-8", "utf-8");

        // A demo user gets an explanatory dialog instead of a dial. Otherwise ACTION_DIAL opens
        // the dialer prefilled with the contact number without placing the call; a missing number
        // does nothing and a device with no dialer just swallows ActivityNotFoundException.
        btPhone.setOnClickListener(v -> {
			if(!mRemotoOptions.isDemoUser()) {
				if (item != null) {
					String phone = item.getCallContact();
					if (phone != null) try {
						Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
						startActivity(i);
					} catch (ActivityNotFoundException ignored) { }
				}
			}else {
				AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(ActivityNotification.this);
				builder.setMessage(R.string.changepswdemo);
				builder.setPositiveButton(R.string.roadassistance_ok, (dialog, which) -> dialog.dismiss());
				builder.show();
			}
		});
    }

    private String prepareOfferHtml(String content) {
        return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8, width=device-width, user-scalable=no\"/></head><body style=\"color: black; font-size:11pt;\">"+fixHtmlCode(content)+"</body></html>";
    }

    /**
     * Replaces each apostrophe, '#', '%' and '?' with its percent escape so loadData does not read
     * them as URL syntax; for example "50% off?" becomes "50%25 off%3f". The string is then passed
     * on for word wrapping.
     */
    private String fixHtmlCode(String html) {
        final StringBuilder buf = new StringBuilder(html.length());
        for(final char ch : html.toCharArray()) {
            switch (ch) {
                case '\'':
                    buf.append("%27");
                    break;
                case '#':
                    buf.append("%23");
                    break;
                case '%':
                    buf.append("%25");
                    break;
                case '?':
                    buf.append("%3f");
                    break;
                default:
                    buf.append(ch);
                    break;
            }
        }
        return splitLongString(buf.toString());
    }

    /**
     * Splits on single whitespace characters and rejoins with one space after each part plus a
     * leading space, so newlines and tabs become spaces and consecutive whitespace leaves empty
     * parts that add extra spaces. Words over 40 characters are broken so the page can wrap them.
     */
    private String splitLongString(String html) {
        int maxLenWord = 40;
        String result=" ";
        String[] parts = html.split("\\s");
        for(int i=0;i<parts.length;i++)
        {
            if(parts[i].length()>maxLenWord && !parts[i].matches("\\W")){
                parts[i] = split(parts[i], maxLenWord);
            }
        }
        for(String aStr : parts)
            result+=aStr+" ";
        return result;
    }

    /**
     * Cuts src into ceil(length/len) chunks, each followed by a space; a 95-character word with
     * len 40 gives chunks of 40, 40 and 15 characters.
     */
    private static String split(String src, int len) {
        String result = "";
        String[] resultSplit = new String[(int)Math.ceil((double)src.length()/(double)len)];
        for (int i=0; i<resultSplit.length; i++) {
            resultSplit[i] = src.substring(i*len, Math.min(src.length(), (i+1)*len));
            result = result + resultSplit[i]+ " ";
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow passes false so onBack goes through the overridden onBackPressed
                // rather than straight to the superclass.
                onBack(false);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Opened from a push, there may be no earlier screen to return to, so StartActivity is started
     * and this one finished. Otherwise the keyboard is hidden first. isFromButton true must call
     * super.onBackPressed, because the overridden onBackPressed calls back here with true and
     * would otherwise loop; the false path re-enters once and then finishes.
     */
    private void onBack(boolean isFromButton) {
        if (!fromPush) {
            if (getCurrentFocus() != null) {
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            if (isFromButton) {
                super.onBackPressed();
            } else {
                onBackPressed();
            }
        } else {
            Intent intent = new Intent(this, StartActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        onBack(true);
    }
}
