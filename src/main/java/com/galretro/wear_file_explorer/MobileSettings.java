/*
 * Shows the default save folder kept in shared preferences, falling back to the external storage
 * root, and lets the user change it by picking a folder in MobileFolderChooser.
 */
package com.galretro.wear_file_explorer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;

public class MobileSettings extends Activity {

    private EditText edtDefSaveFolder;
    private String defaultFolder;
    private SharedPreferences sharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        edtDefSaveFolder = findViewById(R.id.edtDefaultFolder);
        sharedPrefs = getApplicationContext().getSharedPreferences("myWear_File_Exp_Prefs", MODE_PRIVATE);
        defaultFolder = sharedPrefs.getString("default_save_folder", Environment.getExternalStorageDirectory().getPath());
        edtDefSaveFolder.setText(defaultFolder);
        // Request code 1 ties the chooser's result to onActivityResult.
        edtDefSaveFolder.setOnClickListener(v -> startActivityForResult(new Intent(getApplicationContext(), MobileFolderChooser.class), 1));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Only a result carrying extras is saved, so cancelling leaves the stored folder
                // unchanged.
                if (data.getExtras() != null) {
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString("default_save_folder", data.getExtras().getString("result_folder"));
                    editor.apply();
                    // Re-reads the preference so the field shows the value just applied.
                    defaultFolder = sharedPrefs.getString("default_save_folder", "");
                    edtDefSaveFolder.setText(defaultFolder);
                }
            }
        }
    }

}
