/*
 * Renames a file or folder in place in two steps. onCreate opens WearKeyboard prefilled with the
 * old name. onActivityResult checks the typed name with CreateFileFolder.isFreeName and then calls
 * renameTo within the same parent folder. The outcome goes back as "result", and leaving the
 * keyboard without confirming finishes without setting a result.
 */
package com.galretro.wear_file_explorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

/**
 * Renames the file or folder of the "f_path" extra within its folder. The new name is typed on
 * WearKeyboard, starting from the old one ("f_name"), and "result" tells whether it was renamed.
 */
public class RenameFileFolder extends Activity {
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent keyboard = new Intent(getApplicationContext(), WearKeyboard.class);
        if (getIntent().getExtras() != null) {
            file = new File(getIntent().getExtras().getString("f_path"));
            keyboard.putExtra("valor", getIntent().getExtras().getString("f_name"));
        }
        startActivityForResult(keyboard, 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            String name = data.getExtras().getString("txt");
            // The new name is resolved against the old parent, so "b.txt" typed for /x/a.txt
            // targets /x/b.txt.
            File renamed = new File(file.getParentFile(), name);
            boolean result = false;

            if (CreateFileFolder.isFreeName(this, renamed, name)) {
                // renameTo reports only a boolean, so any failure is shown as denied permission.
                result = file.renameTo(renamed);
                if (result) {
                    ToastCustom.success_message(this, "Renamed to " + name + ".");
                } else {
                    ToastCustom.failure_message(this, "Couldn't rename " + file.getName() + ". Permission denied.");
                }
            }

            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", result);
            setResult(RESULT_OK, returnIntent);
        }
        finish();
    }
}
