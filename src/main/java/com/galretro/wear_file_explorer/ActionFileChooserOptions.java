/*
 * Presents a menu in which each button finishes with RESULT_OK and a command extra (create_folder,
 * create_file, home, watch_home or selectAll) for the launching screen to read. The settings
 * button instead opens WearSettings and closes this menu once that screen returns.
 */
package com.galretro.wear_file_explorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ActionFileChooserOptions extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_file_options);
    }

    public void createFolder(View v) {
        Intent actionFileOptions = new Intent();
        actionFileOptions.putExtra("command", "create_folder");
        setResult(RESULT_OK, actionFileOptions);
        finish();
    }

    public void createFile(View v) {
        Intent actionFileOptions = new Intent();
        actionFileOptions.putExtra("command", "create_file");
        setResult(RESULT_OK, actionFileOptions);
        finish();
    }

    public void home(View v) {
        Intent actionFileOptions = new Intent();
        actionFileOptions.putExtra("command", "home");
        setResult(RESULT_OK, actionFileOptions);
        finish();
    }

    public void watchHome(View v) {
        Intent actionFileOptions = new Intent();
        actionFileOptions.putExtra("command", "watch_home");
        setResult(RESULT_OK, actionFileOptions);
        finish();
    }

    public void selectAll(View v) {
        Intent actionFileOptions = new Intent();
        actionFileOptions.putExtra("command", "selectAll");
        setResult(RESULT_OK, actionFileOptions);
        finish();
    }

    /**
     * Uses request code 1 and sets no result, so the caller of this menu receives RESULT_CANCELED
     * when it closes.
     */
    public void settings(View v) {
        Intent settings = new Intent(this.getApplicationContext(), WearSettings.class);
        startActivityForResult(settings, 1);
    }



    /**
     * Any return from settings, whatever its result code, also closes the menu.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            finish();
        }
    }

}
