/*
 * Receives files sent over the Wearable data layer and writes them into a save folder. onCreate
 * settles the folder once from the "default_save_folder" preference, falling back to a per-API
 * default when the stored path is missing, not a folder or not writable. onDataChanged picks
 * changed items on "/file_to_watch" or "/file_to_mobile". It hands each file's name and asset to
 * receiveFileExecutor on a new single-thread executor, which drops names that resolve outside the
 * folder and then streams the asset to disk.
 */
package com.galretro.wear_file_explorer;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
Service listening for dataItems (files) sent on "/file_to_watch" (to the watch)
and "/file_to_mobile" (to the phone), and saving them to the destination folder
*/
public class FileListenerService extends WearableListenerService {
    /**
     * Save folder, fixed in onCreate; a changed preference takes effect only when the service is
     * created again.
     */
    private String pathName;

    public void onCreate(){
        super.onCreate();

        // Preferences + destination folder
        SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences("myWear_File_Exp_Prefs", MODE_PRIVATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pathName = sharedPrefs.getString("default_save_folder", getApplicationContext().getFilesDir().getPath());
        }else {
            pathName = sharedPrefs.getString("default_save_folder", Environment.getExternalStorageDirectory().getPath());
        }
        File f = new File(pathName);
        // For example, a stored folder that was deleted or is read-only is replaced by the app's
        // files folder on Android 13+, or by the external storage root below it.
        if (!f.exists() || !f.isDirectory() || !f.canWrite()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pathName = getApplicationContext().getFilesDir().getPath();
            }else {
                pathName = Environment.getExternalStorageDirectory().getPath();
            }
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        for (DataEvent event : dataEventBuffer) {
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                String path = event.getDataItem().getUri().getPath();
                if (Objects.equals(path, "/file_to_watch") || Objects.equals(path, "/file_to_mobile")) {
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
                    Asset fileAsset = dataMapItem.getDataMap().getAsset("fileData");
                    String fileName = dataMapItem.getDataMap().getString("fileName");

                    // A new executor per event. shutdown lets the already submitted copy run to
                    // the end, then the thread exits.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    receiveFileExecutor(fileName, fileAsset, executor);
                    executor.shutdown();
                }
            }
        }
    }

    /**
     * The copy runs on the executor because Tasks.await blocks and must not run on the main
     * thread. The asset's stream is read in 1024-byte chunks into pathName/fileName, overwriting
     * any existing file of that name. Errors while fetching or copying are ignored.
     */
    public void receiveFileExecutor(String fileName, Asset asset, ExecutorService executor){
        executor.execute(() -> {
            File file = new File(pathName + "/" + fileName);
            // A name such as "../x" resolves outside the save folder and is dropped without
            // writing anything.
            if (!isInsideFolder(new File(pathName), file)) {
                return;
            }

            Task<DataClient.GetFdForAssetResponse> getFdForAssetResponseTask =
                    Wearable.getDataClient(getApplicationContext()).getFdForAsset(asset);

            try {
                DataClient.GetFdForAssetResponse getFdForAssetResponse = Tasks.await(getFdForAssetResponseTask);
                InputStream asset_in = getFdForAssetResponse.getInputStream();
                OutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                }catch (FileNotFoundException e){
                    //Folder not writable: the data is read but not saved
                }
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = asset_in.read(buf)) != -1) {
                        if (out!=null) {
                            out.write(buf, 0, len);
                        }
                    }
                    asset_in.close();
                    if (out!=null) {
                        out.flush();
                        out.close();
                    }
                } catch (IOException e) {
                }
            } catch (ExecutionException | InterruptedException e) {
            }
        });
    }

    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Appending the separator keeps sibling names from matching: base /a/files does not
            // accept /a/files2/x. The base path itself also fails, since it lacks the trailing
            // separator.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
