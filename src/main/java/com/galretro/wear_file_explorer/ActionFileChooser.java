/*
 * Shows one chosen file or folder with its icon and name, and offers actions on it. Delete asks
 * for confirmation first; move, copy and rename run in other activities. There is also a
 * select-all signal, and a file's bytes can be sent to the paired phone over the Wearable data
 * layer. The path and name arrive as intent extras in onCreate and are kept in fields that every
 * later action reads. Each child screen starts under its own request code (1 confirm, 2 move, 3
 * copy, 5 rename), and onActivityResult turns its boolean reply into this activity's own result
 * before finishing.
 */
package com.galretro.wear_file_explorer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActionFileChooser extends Activity {
    /**
     * Request code used to tag the write-permission prompt.
     */
    private static final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 0;
    /**
     * Name and path of the selected item, copied from the launching intent and passed on unchanged
     * to the move, copy and rename screens.
     */
    private String fName, fPath;
    private File file;
    /**
     * Either "File" or "Folder", used only in toast text; it stays null when the path is neither
     * an existing file nor a directory.
     */
    private String fileType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
        This is the activity where the file/folder actions take place.
        Check whether the selected item is a folder or a file and perform accordingly.
         */
        setContentView(R.layout.activity_action_file);

        Context context = getApplicationContext();

        EditText edtFile = findViewById(R.id.edtFileFolder);
        ImageView imgFile = findViewById(R.id.imgFileFolder);

        // Without extras none of the fields are set and the layout keeps its default icon and
        // text.
        if (getIntent().getExtras() != null) {
            fName = getIntent().getExtras().getString("f_name");
            fPath = getIntent().getExtras().getString("f_path");
            String imgPath = getIntent().getExtras().getString("f_image");

            // isFile and isDirectory ask the file system at this moment; a path that does not
            // exist matches neither, so fileType is left unset.
            file = new File(fPath);
            if (file.isFile()) {
                fileType = "File";
            } else if (file.isDirectory()){
                fileType = "Folder";
            }

            // f_image carries a drawable resource name that is resolved at run time: an image name
            // such as icon becomes drawable/icon, looked up in this app's package.
            String drawableObj = "drawable/" + imgPath;
            // getIdentifier returns 0 when no resource of that name exists.
            int imageBtnId = context.getResources().getIdentifier(drawableObj,null, context.getPackageName());
            Drawable drawable = ContextCompat.getDrawable(this, imageBtnId);
            imgFile.setImageDrawable(drawable);
            edtFile.setText(fName);
        }
    }

    /**
     * Only opens ConfirmActivity under request code 1; the deletion itself happens in
     * onActivityResult after the user answers yes. The message calls the item a folder or a file,
     * and a path that is neither starts no confirmation screen.
     */
    public void deleteFile(View v) {
        /*
        If the item is a folder, request confirmation.
        If the item is a file, request confirmation.
        Start the confirmation intent.
         */
        permissionWriteRequest();
        Intent confirm = new Intent(this.getApplicationContext(), ConfirmActivity.class);

        if (file.isDirectory()) {
            confirm.putExtra("msg", "Are you sure you want to delete the folder " + fName + " ?");
            startActivityForResult(confirm, 1);
        } else if (file.isFile()) {
            confirm.putExtra("msg", "Are you sure you want to delete the file " + fName + " ?");
            startActivityForResult(confirm, 1);
        }

    }

    /**
     * Sends the path and name to CopyMoveFileChooser with mode 2, the same value as the request
     * code, so the reply comes back through the move/copy branch of onActivityResult.
     */
    public void moveFile(View v) {
        /*
        Start CopyMoveFileChooser with the desired action flag (move)
         */
        permissionWriteRequest();
        Intent choose_file = new Intent(this.getApplicationContext(), CopyMoveFileChooser.class);
        choose_file.putExtra("copy_or_move", 2);
        choose_file.putExtra("file_path", fPath);
        choose_file.putExtra("file_name", fName);
        startActivityForResult(choose_file, 2);
    }

    /**
     * Same as moveFile, but mode and request code 3 select copy.
     */
    public void copyFile(View v) {

        /*
        Start CopyMoveFileChooser with the desired action flag (copy)
         */
        permissionWriteRequest();
        Intent choose_file = new Intent(this.getApplicationContext(), CopyMoveFileChooser.class);
        choose_file.putExtra("copy_or_move", 3);
        choose_file.putExtra("file_path", fPath);
        choose_file.putExtra("file_name", fName);
        startActivityForResult(choose_file, 3);
    }

    /**
     * Prompts only when the permission is missing; requestPermissions does not wait for the user's
     * answer, so the caller carries on at once.
     */
    private void permissionWriteRequest() {
        // Check for write permission
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
        }
    }


    /**
     * Called when a child screen returns. Request 1 is the delete confirmation; 2, 3 and 5 are
     * move, copy and rename, and their boolean result is passed straight back to this activity's
     * caller.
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
                        // delete acts on the file field set in onCreate and shows its own failure
                        // toasts.
                        boolean deletion_result = delete(file);
                        if (deletion_result) {
                            returnIntent.putExtra("result", true);
                            ToastCustom.success_message(this, fileType + " deleted.");
                        } else {
                            returnIntent.putExtra("result", false);
                        }
                        // RESULT_OK is used for both outcomes, so the caller must read the result
                        // extra to tell success from failure.
                        setResult(RESULT_OK, returnIntent);
                    }
                    // Finishes whether or not the user confirmed; a declined confirmation sets no
                    // result, so the caller receives RESULT_CANCELED.
                    finish();
                }
            }
        }

        // Request 5 is the rename screen; it shares this branch because it also replies with a
        // boolean result extra.
        if (requestCode == 2 || requestCode == 3 || requestCode == 5) {
            if (resultCode == RESULT_OK) {
                if (data.getExtras() != null) {
                    // getBoolean gives false when the child left out the extra, and that counts as
                    // failure.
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
     * Returns whether the file system delete succeeded. result starts as true, so a path that is
     * neither file nor directory counts as deleted. A thrown exception and a false result each
     * show a different failure toast.
     */
    private boolean delete(File file) {
        /*
        Delete the files/folders.
         */
        boolean result = true;
        try {
            if (file.isFile()) {
                result = file.delete();
            } else if (file.isDirectory()){
                result = deleteRecursive(file);
            }
        } catch (Exception e) {
            // fileType is lower-cased for the message, so "Folder" gives "Error deleting folder.".
            ToastCustom.failure_message(this, "Error deleting " + fileType.toLowerCase() + ".");
            return false;
        }
        if (!result) {
            ToastCustom.failure_message(this, "Couldn't delete " + fileType.toLowerCase() + ". Permission denied.");
        }
        return result;
    }

    /**
     * Deletes children depth-first before the directory itself, since a non-empty directory cannot
     * be removed. Child results are not collected: if any child remains, the parent's final delete
     * returns false, and that is what the caller sees. listFiles returns null for an unreadable
     * directory, and requireNonNull then throws, which delete catches.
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
     * Opens RenameFileFolder under request code 5; its reply is handled together with the move and
     * copy results.
     */
    public void renameFile(View v) {
        /*
        Start the renameFolderFile with the required path to perform actions.
         */
        permissionWriteRequest();
        Intent renameFolderFile = new Intent(this.getApplicationContext(), RenameFileFolder.class);
        renameFolderFile.putExtra("f_path", fPath);
        renameFolderFile.putExtra("f_name", fName);
        startActivityForResult(renameFolderFile, 5);
    }

    /**
     * Finishes at once with result true and action selectAll; no file operation runs here.
     */
    public void selectAll(View v) {

        Intent actionFileOptions = new Intent();
        actionFileOptions.putExtra("result", true);
        actionFileOptions.putExtra("action", "selectAll");
        setResult(RESULT_OK, actionFileOptions);
        finish();

    }

    /* Send file to mobile */
    public void sendToMobile(View v) {

        // Folders are refused; only a single regular file is packed into an asset.
        if (file.isFile()) {
            ToastCustom.success_message(this, getResources().getString(R.string.file_sending));
            // A new single-thread executor per send keeps the blocking data-layer call off the
            // main thread, and the Handler on the main looper brings the outcome back for toasts
            // and finish.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());
            sendFileExecutor(file, executorService, handler);
            // shutdown refuses new tasks but lets the send that was already submitted run to
            // completion.
            executorService.shutdown();
        } else {
            ToastCustom.failure_message(this, getResources().getString(R.string.send_folder_error));
        }
    }


    /**
     * Reads the whole file into memory in 1 KB chunks and wraps the bytes in a Wearable Asset, so
     * memory use is at least the file size (a 5 MB file gives a 5 MB byte array). Any read error
     * returns null, which sendFileExecutor treats as a failed send.
     */
    private Asset createAssetFromFile(File file) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        /* Copy file contents to the byteArrayOutputStream */
        try (InputStream inputStream = Files.newInputStream(file.toPath())) {
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream; a pass may fill fewer than 1024 bytes, so only len
            // bytes are copied each time.
            while ((len = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            inputStream.close();

            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();
            return Asset.createFromBytes(byteArrayOutputStream.toByteArray());
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Runs the send on the given executor and reports back on the handler's thread, finishing the
     * activity after either outcome.
     */
    public void sendFileExecutor(File file, ExecutorService executorService, Handler handler) {

        executorService.execute(() -> {
            // Atomic because the Task listeners may set them from another thread. This thread waits
            // for the put, and a failed put throws from Tasks.await, so error is set before the
            // post below reads it.
            AtomicBoolean error = new AtomicBoolean(false);
            AtomicBoolean success = new AtomicBoolean(false);

            // Data item path for the sent file; the bytes go under key fileData and the file name
            // under fileName.
            String path = "/file_to_mobile";
            try {
                Asset asset = createAssetFromFile(file);
                if (asset != null) { // Send file to mobile
                    PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(path);
                    putDataMapRequest.getDataMap().putAsset("fileData", asset);
                    putDataMapRequest.getDataMap().putString("fileName", file.getName());

                    PutDataRequest request = putDataMapRequest.asPutDataRequest();
                    // setUrgent asks the data layer to sync this item right away instead of
                    // batching it.
                    request.setUrgent();

                    // Tasks.await blocks this worker thread until the put completes and throws if
                    // the task fails; the catch below records that as an error.
                    Tasks.await(Wearable.getDataClient(getApplicationContext())
                            .putDataItem(request)
                            .addOnSuccessListener(dataItem -> success.set(true))
                            .addOnFailureListener(e -> error.set(true)));
                } else {
                    error.set(true);
                }
            } catch (Exception e) {
                error.set(true);
            }

            // Switch back to the main thread for UI interaction
            handler.post(() -> {
                // Only error decides the message, so a put that finished without failure counts as
                // a success.
                if (error.get()) {
                    ToastCustom.failure_message(this, getResources().getString(R.string.file_send_error));
                } else {
                    ToastCustom.success_message(this, getResources().getString(R.string.file_send_success));
                }
                finish();
            });
        });
    }
}
