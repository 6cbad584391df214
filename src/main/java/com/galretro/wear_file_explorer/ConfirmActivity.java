/*
 * Shows the question passed in the msg extra and replies with a boolean result extra under
 * RESULT_OK: true for yes, false for no. Leaving any other way sets no result, so the caller
 * receives RESULT_CANCELED.
 */
package com.galretro.wear_file_explorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ConfirmActivity extends Activity {
    private Intent returnIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);

        TextView msg = findViewById(R.id.txtMsg);

        // Without extras the layout's default text stays in place.
        if (getIntent().getExtras() != null) {
            msg.setText(getIntent().getExtras().getString("msg"));
        }
    }

    public void returnYes(View v) {
        returnIntent = new Intent();
        returnIntent.putExtra("result", true);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    public void returnNo(View v) {
        returnIntent = new Intent();
        returnIntent.putExtra("result", false);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
