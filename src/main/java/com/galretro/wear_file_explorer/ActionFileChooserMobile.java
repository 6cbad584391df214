/*
 * Shows one file picked in the phone browser and, on confirmation, sends its bytes to the paired
 * watch through the Wearable data layer. onCreate reads the name, path, icon name and extension
 * from the launching intent, shows a thumbnail or the type icon, asks for write access and wires
 * two buttons. The confirm button hands the file to sendFileExecutor, which runs on a worker
 * thread. There, createAssetFromFile reads the file into an Asset, the data item is put and
 * awaited, and a toast and finish are posted back to the main thread. The cancel button returns
 * result=false to the browser.
 */
package com.galretro.wear_file_explorer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Started by the browser with the extras f_name, f_path, f_image and f_image_ext; file is set only
 * when those extras are present.
 */
public class ActionFileChooserMobile extends Activity {

    /**
     * Request code passed with the write-storage permission prompt.
     */
    private static final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 0;
    /**
     * File to send, built from the f_path extra and shared by the thumbnail load and the confirm
     * button.
     */
    private File file;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_file_mobile);

        Context context = getApplicationContext();

        TextView txtFileFolder = findViewById(R.id.txtFileFolder);
        ImageView imgFileFolder = findViewById(R.id.imgFileFolder);
        ImageButton btnYes = findViewById(R.id.btnYes);
        ImageButton btnNo = findViewById(R.id.btnNo);

        if (getIntent().getExtras() != null) {
            String f_name = getIntent().getExtras().getString("f_name");
            String f_path = getIntent().getExtras().getString("f_path");
            String f_image = getIntent().getExtras().getString("f_image");
            String f_image_ext = getIntent().getExtras().getString("f_image_ext");

            file = new File(f_path);
            // Looks up the drawable by name, e.g. f_image "file_png" resolves to the drawable
            // named file_png; getIdentifier yields 0 when no such drawable exists.
            String resourceName = "drawable/" + f_image;
            int resId = context.getResources().getIdentifier(
                    resourceName, null, context.getPackageName());

            // Only these four extensions get a real thumbnail; the browser maps .jpeg to "jpg", so
            // those files land here too, while every other type shows just its icon.
            switch (f_image_ext) {
                case "jpg":
                case "png":
                case "gif":
                case "bmp":
                    // Picasso decodes the file itself off the main thread, showing the type icon
                    // until it loads and again if decoding fails.
                    Picasso.get().load(file)
                            .placeholder(resId)
                            .error(resId)
                            .into(imgFileFolder);
                    break;

                default:
                    imgFileFolder.setImageDrawable(ContextCompat.getDrawable
                            (this, resId));
                    break;
            }

            txtFileFolder.setText(f_name);
        }

        // Prompts each time the screen opens unless write access is already granted; the answer
        // doesn't gate sending.
        permissionWriteRequest();

        btnYes.setOnClickListener(v -> {
            // Sending needs Bluetooth on; otherwise only a toast appears and the screen stays
            // open.
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.bluetooth_off_msg),
                        Toast.LENGTH_SHORT).show();
            } else {
                // Directories and paths that no longer exist fail isFile, so the tap does nothing.
                if (file.isFile()) {
                    Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.file_sending), Toast.LENGTH_SHORT)
                            .show();
                    // A fresh single-thread executor per tap keeps the blocking wait in
                    // sendFileExecutor off the main thread; the main-looper handler carries the
                    // outcome back.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    Handler handler = new Handler(Looper.getMainLooper());
                    sendFileExecutor(file, executor, handler);
                    // shutdown still lets the already queued send run to completion but accepts no
                    // further tasks, so the thread ends after this one transfer.
                    executor.shutdown();
                }
            }
        });

        btnNo.setOnClickListener(v -> {
            Intent intent = new Intent();
            // Reports result=false with RESULT_OK; the browser relists only when result is true,
            // so cancelling leaves its listing as it was.
            intent.putExtra("result", false);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    private void permissionWriteRequest() {
        if (ContextCompat.checkSelfPermission(ActionFileChooserMobile.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ActionFileChooserMobile.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Reads the whole file into memory and wraps the bytes in an Asset; any exception, such as an
     * unreadable file, yields null, which the sender reports as an error.
     */
    private Asset createAssetFromFile(File file) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            InputStream inputStream;
            // Files.newInputStream needs API 26 (O); older devices fall back to FileInputStream.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                inputStream = Files.newInputStream(file.toPath());
            } else {
                inputStream = new FileInputStream(file);
            }

            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of file and may fill fewer than 1024 bytes on the last chunk,
            // so only len bytes are copied each time.
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            inputStream.close();
            outputStream.flush();
            outputStream.close();

            return Asset.createFromBytes(outputStream.toByteArray());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs entirely on the given executor: builds the data item, blocks until the data layer
     * accepts or rejects it, then posts the outcome to handler. error starts false and ends true
     * when the asset is null, the put fails or anything throws; the posted toast is chosen from
     * error alone.
     */
    public void sendFileExecutor(File file, ExecutorService executor,
                                        Handler handler) {
        executor.execute(() -> {
            AtomicBoolean error = new AtomicBoolean(false);
            AtomicBoolean success = new AtomicBoolean(false);

            try {
                Asset asset = createAssetFromFile(file);
                if (asset != null) {
                    // The item sits at path /file_to_watch and carries the bytes under fileData
                    // and the bare file name, without its directories, under fileName.
                    PutDataMapRequest dataMap = PutDataMapRequest.create("/file_to_watch");
                    dataMap.getDataMap().putAsset("fileData", asset);
                    dataMap.getDataMap().putString("fileName", file.getName());
                    PutDataRequest request = dataMap.asPutDataRequest();
                    // Urgent requests are synced right away instead of being batched by the data
                    // layer.
                    request.setUrgent();

                    Task<DataItem> dataItemTask = Wearable.getDataClient(getApplicationContext()).putDataItem(request);
                    dataItemTask.addOnSuccessListener(dataItem -> success.set(true));
                    dataItemTask.addOnFailureListener(e -> error.set(true));
                    // Waits for the put: a failed one throws here, so the toast below follows the
                    // outcome.
                    Tasks.await(dataItemTask);
                } else {
                    error.set(true);
                }
            } catch (Exception e) {
                error.set(true);
            }

            // Toasts need the main thread, so the outcome is posted through the main-looper
            // handler rather than shown from the worker.
            handler.post(() -> {
                if (error.get()) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.file_send_error), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.file_send_success), Toast.LENGTH_LONG).show();
                }
                // Finishing without setResult gives the browser RESULT_CANCELED, so it doesn't
                // relist after a send.
                finish(); //Terminate activity after uploading file
            });
        });
    }
}
