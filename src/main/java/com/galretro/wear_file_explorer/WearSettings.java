/*
 * Screen for two stored settings, the default save folder and the default-player switch, both kept
 * in the "myWear_File_Exp_Prefs" preferences file. The switch writes its value as soon as it
 * changes. The folder is picked by starting MobileFolderChooser for a result with request code 1,
 * and onActivityResult stores the returned path and shows it.
 */
package com.galretro.wear_file_explorer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.switchmaterial.SwitchMaterial;

public class WearSettings  extends Activity {
    private String defaultFolder;
    private SharedPreferences sharedPrefs;
    private EditText edtDefSaveFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        edtDefSaveFolder = findViewById(R.id.edtDefaultFolder);
        SwitchMaterial btnDefPlayer = findViewById(R.id.switchDefaultPlayer);

        // Anything else reading these settings needs the same file name and keys.
        sharedPrefs = getApplicationContext().getSharedPreferences("myWear_File_Exp_Prefs", MODE_PRIVATE);

        // A stored folder is used when there is one; otherwise the default is the app's private
        // files directory on Android 13 and later, and the external storage root on older
        // versions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            defaultFolder = sharedPrefs.getString("default_save_folder", getApplicationContext().getFilesDir().getPath());
        }else{
            defaultFolder = sharedPrefs.getString("default_save_folder", Environment.getExternalStorageDirectory().getPath());
        }

        // The player switch is on when no value has been stored yet.
        boolean switchPlayerChecked = sharedPrefs.getBoolean("default_player", true);

        edtDefSaveFolder.setText(defaultFolder);
        btnDefPlayer.setChecked(switchPlayerChecked);

        btnDefPlayer.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putBoolean("default_player", isChecked);
            // apply saves in the background but updates the in-memory values right away.
            editor.apply();
        });
    }

    public void chooseFolder(View view){
        Intent intent = new Intent(getApplicationContext(), MobileFolderChooser.class);
        // Request code 1 is the one onActivityResult checks for.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1){
            if(resultCode == RESULT_OK) {
                if(data.getExtras() != null) {
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    // The chosen path comes back in the "result_folder" extra.
                    editor.putString("default_save_folder", data.getExtras().getString("result_folder"));
                    editor.apply();

                    // Reading back from the preferences returns the value just put, because apply
                    // has already updated the in-memory map.
                    defaultFolder = sharedPrefs.getString("default_save_folder", "");
                    edtDefSaveFolder.setText(defaultFolder);
                }
            }
        }
    }
}
