/*
 * Shows an end-user agreement screen with an exit button and a call button. Every way of leaving
 * (the toolbar up arrow, the exit button and the back key) first runs closeActivity, which writes
 * resume settings into the shared RemotoOptions, and then closes the screen.
 */
package com.prisator.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.prisator.R;
import com.prisator.entity.RemotoOptions;
import com.prisator.ui.UiUtils;

public class ActivityRAEula extends AppCompatActivity implements View.OnClickListener {

    Button btnExit;
    Button btnCall;
    RemotoOptions remotoOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ra_eula);

        remotoOptions = RemotoOptions.getInstance(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarView);
        // Without a toolbar in the layout, the action bar setup is skipped and only the buttons
        // work.
        if(toolbar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setElevation(UiUtils.dip2px(4.0F));
            }

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        btnExit = (Button) findViewById(R.id.btnExit);
        btnCall = (Button) findViewById(R.id.btnCall);
        btnExit.setOnClickListener(this);
        btnCall.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                closeActivity();
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnExit:
                closeActivity();
                finish();
                break;
            case R.id.btnCall:
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed and the user places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:5550100"));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the resume check flag to true and the resume type to 0 in the shared options; it must
     * run before finish or super.onBackPressed so the values are stored whichever way the screen
     * closes.
     */
    private void closeActivity() {
        remotoOptions.setResumeCheck(true);
        remotoOptions.setResumeType(0);
    }

    @Override
    public void onBackPressed() {
        closeActivity();
        super.onBackPressed();
    }
}
