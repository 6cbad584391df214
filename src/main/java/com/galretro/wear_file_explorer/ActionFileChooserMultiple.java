/*
 * Offers delete, move, copy and select-all for several items at once, whose paths arrive as the
 * string array f_path_multi. Delete is confirmed through ConfirmActivity under request 1 and then
 * carried out here item by item. Move and copy pass the whole array to CopyMoveFileChooserMultiple
 * with mode and request code 2 or 3. onActivityResult turns each child's boolean reply into this
 * activity's result and finishes.
 */
package com.galretro.wear_file_explorer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.Objects;

public class ActionFileChooserMultiple extends Activity {
    private static final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 0;
    /**
     * Paths of the selected items; fileMulti gets matching File objects, index for index, but only
     * while deleting.
     */
    private String[] pathMulti;
    private File[] fileMulti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_file_multiple);

        if (getIntent().getExtras() != null) {
            pathMulti = getIntent().getExtras().getStringArray("f_path_multi");
        }

        // The array is sized from pathMulti, so the launching intent has to supply f_path_multi.
        fileMulti = new File[pathMulti.length];
    }

    public void deleteFileMultiple(View v) {
        permissionWriteRequest();

        Intent confirm = new Intent(this.getApplicationContext(), ConfirmActivity.class);
        confirm.putExtra("msg", "Are you sure you want to delete?");
        // The message does not list the items; the paths are only read once the user confirms.
        startActivityForResult(confirm, 1);

    }

    public void moveFileMultiple(View v) {
        permissionWriteRequest();

        Intent choose_file = new Intent(this.getApplicationContext(), CopyMoveFileChooserMultiple.class);
        choose_file.putExtra("copy_or_move", 2);
        choose_file.putExtra("file_path_multi", pathMulti);

        startActivityForResult(choose_file, 2);
    }

    public void copyFileMultiple(View v) {
        permissionWriteRequest();
        Intent choose_file = new Intent(this.getApplicationContext(), CopyMoveFileChooserMultiple.class);
        choose_file.putExtra("copy_or_move", 3);
        choose_file.putExtra("file_path_multi", pathMulti);
        startActivityForResult(choose_file, 3);
    }

    /**
     * Prompts only when write permission is missing and does not wait for the answer.
     */
    private void permissionWriteRequest() {
        // Check for write permission
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);

        }
    }

    /**
     * Request 1 runs the deletion after a yes; 2 and 3 pass the move or copy result back. A
     * declined confirmation finishes without setResult, so the caller receives RESULT_CANCELED.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent returnIntent = new Intent();

        if (requestCode == 1) {
            // Confirmation request
            if (resultCode == RESULT_OK) {
                if (data.getExtras() != null) {
                    boolean confirmation = data.getExtras().getBoolean("result");
                    if (confirmation) {
                        boolean deletion_result = deleteMultiple(pathMulti);
                        if (deletion_result) {
                            returnIntent.putExtra("result", true);
                            ToastCustom.success_message(this, "Files/Folders deleted.");
                        } else {
                            returnIntent.putExtra("result", false);
                        }
                        setResult(RESULT_OK, returnIntent);
                    }
                    finish();
                }
            }
        }

        if (requestCode == 2 || requestCode == 3 || requestCode == 5) {
            if (resultCode == RESULT_OK) {
                if (data.getExtras() != null) {
                    // A missing result extra reads as false.
                    boolean move_copy_result = data.getExtras().getBoolean("result");
                    if (move_copy_result) {
                        returnIntent.putExtra("result", true);
                        setResult(RESULT_OK, returnIntent);
                    } else {
                        returnIntent.putExtra("result", false);
                        setResult(RESULT_OK, returnIntent);
                    }
                    finish();
                }
            }
        }
    }

    /**
     * Stops at the first item that fails and returns false, so earlier items stay deleted and
     * later ones are left alone. For paths a, b, c where b cannot be removed, a is gone, a toast
     * names b, and c remains. A path that is neither file nor directory keeps result at true and
     * is passed over.
     */
    private boolean deleteMultiple(String[] pathMulti) {
        boolean result = true;
        for (int i = 0; i < pathMulti.length; i++) {
            fileMulti[i] = new File(pathMulti[i]);
            try {
                if (fileMulti[i].isFile()) {
                    result = fileMulti[i].delete();
                } else if (fileMulti[i].isDirectory()) {
                    result = deleteRecursive(fileMulti[i]);
                }
            } catch (Exception e) {
                // The item name is lower-cased only for the message text.
                ToastCustom.failure_message(this, "Error deleting " + fileMulti[i].getName().toLowerCase() + ".");
                return false;
            }
            if (!result) {
                ToastCustom.failure_message(this, "Couldn't delete " + fileMulti[i].getName().toLowerCase() + ". Permission denied.");
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes the contents before the directory itself; only the directory's own delete result is
     * returned, and it is false if any child remained.
     */
    private boolean deleteRecursive(File fileOrDirectory) {
        /*
        Deletes recursively (if file is folder)
         */
        if (fileOrDirectory.isDirectory())
            for (File child : Objects.requireNonNull(fileOrDirectory.listFiles()))
                deleteRecursive(child);

        return fileOrDirectory.delete();
    }

    /**
     * Finishes at once with result true and action selectAll; no file is touched.
     */
    public void selectAll(View v) {
        Intent actionFileOptions = new Intent();
        actionFileOptions.putExtra("result", true);
        actionFileOptions.putExtra("action", "selectAll");
        setResult(RESULT_OK, actionFileOptions);
        finish();
    }

}
