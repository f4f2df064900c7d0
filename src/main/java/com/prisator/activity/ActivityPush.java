/*
 * Displays the text passed in the PUSH_MESSAGE extra and offers one button that opens
 * StartActivity and closes this screen.
 */
package com.prisator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prisator.R;

public class ActivityPush extends Activity implements View.OnClickListener {

    public static final String PUSH_MESSAGE = "PUSH_MESSAGE";

    private Button btnExit;
    private TextView tvPushText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Empty text is shown when the intent lacks the extra.
        String text = "";
        Intent intent = getIntent();
        if (intent.hasExtra(PUSH_MESSAGE))
            text = intent.getStringExtra(PUSH_MESSAGE);

        setContentView(R.layout.activity_push);

        tvPushText = (TextView) findViewById(R.id.pushText);
        tvPushText.setText(text);

        btnExit = (Button) findViewById(R.id.btnExit);
        btnExit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnExit:
                // Finishing after the start removes this screen from the back stack.
                Intent intent = new Intent(this, StartActivity.class);
                startActivity(intent);
                finish();
                break;

            default:
                break;
        }
    }
}
