/*
 * Browses the phone's storage as a list and opens the send screen for a chosen file. onCreate
 * requests storage access, points currentDir at the primary external storage and calls fill. fill
 * lists that directory into a new FileArrayAdapterMobile: folders first, then files, each group
 * sorted, with an up entry on top. Taps on folders or the up entry move currentDir and refill;
 * taps on files start ActionFileChooserMobile with request code 10. Back, the menu and permission
 * results each end in another fill or in leaving the activity.
 */
package com.galretro.wear_file_explorer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class FileChooserMobile extends Activity {

    /**
     * Request codes for the two runtime prompts; onRequestPermissionsResult accepts either one.
     */
    private static final int MY_PERMISSIONS_READ_EXTERNAL_STORAGE = 0;
    private static final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * Directory currently listed; each navigation path sets it and then calls fill.
     */
    private File currentDir;
    /**
     * Replaced by a new adapter on every fill except for the filesystem root.
     */
    private FileArrayAdapterMobile adapter;
    private EditText edtPath;
    private ListView listFileChooser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_chooser_mobile);
        listFileChooser = findViewById(R.id.listFileChooser);
        edtPath = findViewById(R.id.edtPath);

        // Ask to grant all-file access (API 30+) or read/write permission (older than 30)
        permissionRequest();

        // Listing starts at the primary external storage path, the same place the internal storage
        // menu item returns to.
        currentDir = new File(Environment.getExternalStorageDirectory().getPath());
        fill(currentDir);

        listFileChooser.setOnItemClickListener((parent, view, which, id) -> {
            Item o = adapter.getItem(which);
            // Folders are told apart from files by the icon name fill gave them, not by asking the
            // filesystem again.
            if(o.getImage().equalsIgnoreCase("directory_icon") ||
                    o.getImage().equalsIgnoreCase("directory_up")){
                currentDir = new File(o.getPath());
                fill(currentDir);
            } else {
                onFileClick(o);
            }
        });

        // Title of the FileChooserActivity
        setTitle(getString(R.string.send_via_bluetooth));
        // Moves focus to the list instead of the editable path field.
        listFileChooser.requestFocus();
    }

    // On BackPressed when inside root: leave, otherwise go up to the parent directory
    @Override
    public void onBackPressed() {

        // From API 24 (N) back leaves when the parent is "/", e.g. at /storage; older devices
        // leave only at "/" itself, whose parent is null. Either way this matches where fill stops
        // adding the up entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                if (Objects.equals(currentDir.getParent(), "/")) {
                    // The app cache is emptied only when back leaves from the top level.
                    clearCache();
                    super.onBackPressed(); //terminate activity
                    return;
                }
            } catch (Exception ignored) {
                // Any failure here, such as currentDir being null, leaves at once without clearing
                // the cache.
                super.onBackPressed(); //terminate activity
                return;
            }
        } else {
            try {
                if (currentDir.getParent() == null) {
                    clearCache();
                    super.onBackPressed(); //terminate activity
                    return;
                }
            } catch (Exception ignored) {
                super.onBackPressed(); //terminate activity
                return;
            }
        }
        try {
            // Otherwise moves up one level, e.g. /storage/emulated/0/Download to
            // /storage/emulated/0, and relists; a null parent makes requireNonNull throw and the
            // activity closes.
            currentDir = new File(Objects.requireNonNull(currentDir.getParent()));
            fill(currentDir);
        } catch (Exception ignored) {
            finish(); //terminate activity
        }
    }

    /**
     * Fill list view with files names and info
     * @param f file directory
     */
    private void fill(File f) {
        File[] dirs = f.listFiles();
        // The path field shows f even when listing it fails below.
        edtPath.setText(f.getPath());
        List<Item> fileChooser = new ArrayList<>();
        List<Item> files = new ArrayList<>();
        try {
            // listFiles returns null when f can't be listed; requireNonNull then throws inside the
            // try, the loop is skipped and the list holds only the up entry, if any. A failure
            // partway keeps the entries already collected.
            for (File file : Objects.requireNonNull(dirs)) {
                if(file.isDirectory()){
                    int num_items;
                    File[] filesArray = file.listFiles();
                    // A folder that can't be listed counts as 0 items instead of aborting the
                    // listing.
                    if(filesArray != null){
                        num_items = filesArray.length;
                    } else {
                        num_items = 0;
                    }
                    String num_item = String.valueOf(num_items);
                    // Singular only for exactly one: 1 gives "1 item", while 0 and 5 give "0
                    // items" and "5 items".
                    if (num_items == 1)
                        num_item = num_item + " item";
                    else
                        num_item = num_item + " items";
                    fileChooser.add(new Item(file.getName(), num_item,
                            file.getAbsolutePath(), "directory_icon", ""));
                } else {
                    // Matching uses the lower-cased name, so PHOTO.JPG counts as jpg; .jpeg,
                    // .docx, .xlsx and .pptx share the icon and extension of jpg, doc, xls and
                    // ppt. The extension is what the send screen uses to choose a thumbnail, and
                    // unknown types get file_icon with an empty extension.
                    if (file.getName().toLowerCase().endsWith(".apk"))
                        files.add(new Item(file.getName(), file.length(),
                                file.getAbsolutePath(),
                                "file_apk", "apk"));
                    else if (file.getName().toLowerCase().endsWith(".txt"))
                        files.add(new Item(file.getName(), file.length(),
                                file.getAbsolutePath(),
                                "file_txt", "txt"));
                    else if (file.getName().toLowerCase().endsWith(".xml"))
                        files.add(new Item(file.getName(), file.length(),
                                file.getAbsolutePath(),
                                "file_xml", "xml"));
                    else if (file.getName().toLowerCase().endsWith(".html"))
                        files.add(new Item(file.getName(), file.length(),
                                file.getAbsolutePath(),
                                "file_html", "html"));
                    else if (file.getName().toLowerCase().endsWith(".doc"))
                        files.add(new Item(file.getName(), file.length(),
                                file.getAbsolutePath(),
                                "file_doc", "doc"));
                    else if (file.getName().toLowerCase().endsWith(".docx"))
                        files.add(new Item(file.getName(), file.length(),
                                file.getAbsolutePath(),
                                "file_doc", "doc"));
                    else if (file.getName().toLowerCase().endsWith(".xls"))
                        files.add(new Item(file.getName(), file.length(),
                                file.getAbsolutePath(),
                                "file_xls", "xls"));
                    else if (file.getName().toLowerCase().endsWith(".xlsx"))
                        files.add(new Item(file.getName(), file.length(),
                                file.getAbsolutePath(),
                                "file_xls", "xls"));
                    else if (file.getName().toLowerCase().endsWith(".ppt"))
                        files.add(new Item(file.getName(), file.length(),
                                file.getAbsolutePath(),
                                "file_ppt", "ppt"));
                    else if (file.getName().toLowerCase().endsWith(".pptx"))
                        files.add(new Item(file.getName(), file.length(),
                                file.getAbsolutePath(),
                                "file_ppt", "ppt"));
                    else if (file.getName().toLowerCase().endsWith(".pdf"))
                        files.add(new Item(file.getName(), file.length(),
                                file.getAbsolutePath(),
                                "file_pdf", "pdf"));
                    else if (file.getName().toLowerCase().endsWith(".epub"))
                        files.add(new Item(file.getName(), file.length(),
                                file.getAbsolutePath(),
                                "file_epub", "epub"));
                    else if (file.getName().toLowerCase().endsWith(".png"))
                        files.add(new Item(file.getName(), file.length(),
                                file.getAbsolutePath(),
                                "file_png", "png"));
                    else if (file.getName().toLowerCase().endsWith(".jpg"))
                        files.add(new Item(file.getName(), file.length(),
                                file.getAbsolutePath(),
                                "file_jpg", "jpg"));
                    else if (file.getName().toLowerCase().endsWith(".jpeg"))
                        files.add(new Item(file.getName(), file.length(),
                                file.getAbsolutePath(),
                                "file_jpg", "jpg"));
                    else if (file.getName().toLowerCase().endsWith(".gif"))
                        files.add(new Item(file.getName(), file.length(),
                                file.getAbsolutePath(),
                                "file_gif", "gif"));
                    else if (file.getName().toLowerCase().endsWith(".bmp"))
                        files.add(new Item(file.getName(), file.length(),
                                file.getAbsolutePath(),
                                "file_bmp", "bmp"));
                    else if (file.getName().toLowerCase().endsWith(".mp3"))
                        files.add(new Item(file.getName(), file.length(),
                                file.getAbsolutePath(),
                                "file_mp3", "mp3"));
                    else if (file.getName().toLowerCase().endsWith(".mp4"))
                        files.add(new Item(file.getName(), file.length(),
                                file.getAbsolutePath(),
                                "file_mp4", "mp4"));
                    else if (file.getName().toLowerCase().endsWith(".avi"))
                        files.add(new Item(file.getName(), file.length(),
                                file.getAbsolutePath(),
                                "file_avi", "avi"));
                    else if (file.getName().toLowerCase().endsWith(".zip"))
                        files.add(new Item(file.getName(), file.length(),
                                file.getAbsolutePath(),
                                "file_zip", "zip"));
                    else if (file.getName().toLowerCase().endsWith(".rar"))
                        files.add(new Item(file.getName(), file.length(),
                                file.getAbsolutePath(),
                                "file_rar", "rar"));
                    else
                        files.add(new Item(file.getName(), file.length(),
                                file.getAbsolutePath(),
                                "file_icon", ""));
                }
            }
        } catch (Exception ignored) {
        }

        // Sorting uses Item's natural ordering; the two groups are sorted separately and then
        // joined, so every folder stays above every file.
        Collections.sort(fileChooser);
        Collections.sort(files);
        fileChooser.addAll(files);
        // Add an entry to go up to the parent directory
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The up entry goes in at index 0, pointing at the parent path, with an empty name and
            // "  . ." as its data line; where it stops mirrors onBackPressed.
            if (!Objects.equals(f.getParent(), "/")) {
                fileChooser.add(0, new Item("", "  . .",
                        f.getParent(), "directory_up", ""));
            }
        } else {
            if (f.getParent() != null) {
                fileChooser.add(0, new Item("", "  . .",
                        f.getParent(), "directory_up", ""));
            }
        }

        // At "/" the adapter isn't replaced, so the earlier listing stays on screen while the path
        // field already reads "/".
        if (!f.getPath().equals("/")) {
            adapter = new FileArrayAdapterMobile(FileChooserMobile.this, fileChooser);
            listFileChooser.setAdapter(adapter);
        }
    }

    /**
     *  On file (or image) click open activity to upload the file to Watch
     * @param o Item, file to send (file/image)
     */
    private void onFileClick(Item o) {
        Intent intent = new Intent(getApplicationContext(), ActionFileChooserMobile.class);
        // The up entry never opens the send screen; any other item passes its name, path, icon
        // name and extension as the extras that screen reads.
        if(!o.getImage().equalsIgnoreCase("directory_up")){
            intent.putExtra("f_name", o.getName());
            intent.putExtra("f_path", o.getPath());
            intent.putExtra("f_image", o.getImage());
            intent.putExtra("f_image_ext", o.getFileExtension());
            // Request code 10 is one that onActivityResult accepts.
            startActivityForResult(intent, 10);
        }
    }

    private void permissionRequest() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                if (!Environment.isExternalStorageManager()){
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                            Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }

            } catch (Exception ignored) {
                permissionReadWriteRequest();
            }
        } else {
            permissionReadWriteRequest();
        }
    }

    /**
     * Each missing permission gets its own prompt, read with code 0 and write with code 1.
     */
    private void permissionReadWriteRequest() {
        if (ContextCompat.checkSelfPermission(FileChooserMobile.this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(FileChooserMobile.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(FileChooserMobile.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(FileChooserMobile.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Checking only the first grant result is enough because each prompt asks for a single
        // permission.
        if ((requestCode == MY_PERMISSIONS_READ_EXTERNAL_STORAGE
                || requestCode == MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE)
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Recreating reruns onCreate, so the list is rebuilt now that storage can be read.
            recreate();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Relists only for RESULT_OK carrying result=true; the send screen's cancel button sends
        // false, and after a send it finishes without a result, so neither refreshes.
        if (((requestCode == 10) || (requestCode == 4) || (requestCode == 5))
                && resultCode == RESULT_OK && data.getExtras() != null) {
            boolean result = data.getExtras().getBoolean("result");
            if(result) {
                fill(currentDir);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_file_chooser, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.internal_storage) {
            currentDir = new File(Environment.getExternalStorageDirectory().getPath());
            fill(currentDir);
            return true;
        } else if (item.getItemId() == R.id.sd_card) {
            try {
                // A null directory clears the list; a throw, e.g. when there is no secondary
                // volume, shows a not-found message in the path field and as a toast.
                String sdCardDir = getExternalDirectory(getApplicationContext());
                if (sdCardDir != null){
                    currentDir = new File(sdCardDir);
                    fill(currentDir);
                } else {
                    listFileChooser.setAdapter(null);
                }
            } catch (Exception e){
                edtPath.setText(getResources().getString(R.string.sd_card_not_found));
                Toast.makeText(FileChooserMobile.this,
                        getResources().getString(R.string.sd_card_not_found),
                        Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (item.getItemId() == R.id.refresh) {
            fill(currentDir);
            return true;
        } else if (item.getItemId() == R.id.settings) {
            // Settings opens MobileSettings as a separate screen on top of the browser.
            Intent intent = new Intent(getApplicationContext(), MobileSettings.class);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static String getExternalDirectory(Context context){
        try {
            String directory = null;
            // Root of the second external storage: the path up to and including its second slash
            String externalFilesDir = ContextCompat.getExternalFilesDirs(context, null)[1].toString();
            // E.g. for /storage/ABCD-1234/Android/data/pkg/files the indexes are 0, 8 and 18,
            // giving /storage/ABCD-1234/ with its trailing slash. With fewer than three slashes
            // the last index is -1, the substring is empty and null is returned; a null entry from
            // getExternalFilesDirs also yields null, but a missing second entry throws out to the
            // caller.
            int indexOfSlash = externalFilesDir.indexOf("/");
            int indexOfSlashFromSlash = externalFilesDir.indexOf("/", indexOfSlash+1);
            int indexOfSlashFromSlashPlus = externalFilesDir.indexOf("/", indexOfSlashFromSlash+1);
            directory = externalFilesDir.substring(indexOfSlash, indexOfSlashFromSlashPlus + 1);
            if(!Objects.equals(directory, "")) {
                return directory;
            } else {
                return null;
            }
        }catch (NullPointerException ignored) {
            // do nothing, return null
        }
        return null;
    }

    /**
     * clear cache files
     */
    private void clearCache() {
        // Deletes only the direct children of the app cache directory; File.delete fails on
        // non-empty subfolders, which stay in place, and its result is ignored.
        File dir = getApplicationContext().getCacheDir();
        if (dir != null && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }
}
