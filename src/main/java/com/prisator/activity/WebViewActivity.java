/*
 * Opens a fixed support page in a WebView under a toolbar with an up arrow. Leaving by either the
 * up arrow or the back key first sets the same two resume values in the shared RemotoOptions
 * instance. The screen that resumes next therefore sees the same state whichever way the user
 * left.
 */
package com.prisator.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prisator.R;
import com.prisator.entity.RemotoOptions;
import com.prisator.ui.UiUtils;

/**
 * Активити со страницей списка изменений прошивки.
 */
public class WebViewActivity extends ActionBarActivity {
    /**
     * Loaded once in onCreate, after JavaScript is enabled.
     */
    String urlSupport = "https://support.vendor.example/hc/ru/articles/203468105-Список-изменений-прошивки";
    RemotoOptions remotoOptions;
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        remotoOptions = RemotoOptions.getInstance(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarView);
        if (toolbar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setElevation exists only from Lollipop on, so older devices keep the toolbar
                // flat.
                toolbar.setElevation(UiUtils.dip2px(4.0F));
            }
            setSupportActionBar(toolbar);
            // The title is hidden, so the toolbar shows only the up arrow.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(urlSupport);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // These are the same resume values as in onBackPressed. They are set before finish
                // so they are in place when the previous screen resumes.
                remotoOptions.setResumeCheck(true);
                remotoOptions.setResumeType(0);
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        remotoOptions.setResumeCheck(true);
        remotoOptions.setResumeType(0);

        super.onBackPressed();
    }

}
