/*
 * Shows one push message as text under a toolbar titled "Push". The message travels as a string
 * intent extra under a single key. show both sets that extra and starts the screen, while
 * fillIntent only adds the extra to an intent the caller builds and starts. Both Back and Up
 * finish this screen and open StartActivity.
 */
package com.prisator.activitynew;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.prisator.R;
import com.prisator.activity.StartActivity;

public class PushMessageActivity extends AppCompatActivity {

    /**
     * show, fillIntent and onCreate must all use this same key, or the message is not found.
     */
    private static final String PARAMETER_MESSAGE = "parameter.message";

    public static void show(Context context, String message) {
        Intent intent = new Intent(context, PushMessageActivity.class);
        intent.putExtra(PARAMETER_MESSAGE, message);
        context.startActivity(intent);
    }

    /**
     * Adds only the extra; the caller must aim the intent at this activity and start it.
     */
    public static void fillIntent(Intent intent, String message) {
        intent.putExtra(PARAMETER_MESSAGE, message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_push_simple);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarView);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Push");
        }
        // If the extra is missing, getStringExtra returns null and the text view is left empty.
        String message = getIntent().getStringExtra(PARAMETER_MESSAGE);
        TextView textView = (TextView) findViewById(R.id.txt_message);
        textView.setText(message);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is handled here; any other item goes to the superclass, whose result is returned.
        boolean result = true;
        switch (item.getItemId()) {
        // Respond to a click on the "Up" arrow button in the app bar
        case android.R.id.home:
            onBackPressed();
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // finish is called before StartActivity starts, so this screen leaves the back stack and
        // Back cannot return to it.
        Intent intent = new Intent(this, StartActivity.class);
        finish();
        startActivity(intent);
    }
}
