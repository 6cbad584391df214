package com.galretro.wear_file_explorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;

/**
 * Creates a folder (extra "requestCode" 4) or an empty file (5) in the folder of the "path" extra,
 * under a name typed on WearKeyboard. Returns "result", and for a file its path in "FilePath".
 * Leaving the keyboard without confirming closes this screen with RESULT_CANCELED.
 */
public class CreateFileFolder extends Activity {
    private String path;
    private int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getExtras() != null) {
            path = getIntent().getExtras().getString("path");
            requestCode = getIntent().getExtras().getInt("requestCode");
        }

        Intent keyboard = new Intent(getApplicationContext(), WearKeyboard.class);
        keyboard.putExtra("valor", "");
        startActivityForResult(keyboard, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            String name = data.getExtras().getString("txt");
            File newFile = new File(path, name);
            boolean result = false;

            if (isFreeName(this, newFile, name)) {
                if (requestCode == 4) {
                    result = newFile.mkdir();
                } else {
                    try {
                        result = newFile.createNewFile();
                    } catch (IOException ignored) {
                    }
                }
                if (result) {
                    ToastCustom.success_message(this, (requestCode == 4 ? "Folder" : "File") + " created.");
                } else {
                    ToastCustom.failure_message(this, "Couldn't create " + name + ". Permission denied.");
                }
            }

            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", result);
            returnIntent.putExtra("FilePath", newFile.getPath());
            setResult(RESULT_OK, returnIntent);
        }
        finish();
    }

    /**
     * A typed name must not be empty nor taken in its folder; otherwise a failure toast says why.
     * RenameFileFolder checks its new name the same way.
     */
    static boolean isFreeName(Activity activity, File file, String name) {
        if (name.trim().isEmpty()) {
            ToastCustom.failure_message(activity, "The name is empty.");
            return false;
        }
        if (file.exists()) {
            ToastCustom.failure_message(activity, name + " already exists.");
            return false;
        }
        return true;
    }
}
