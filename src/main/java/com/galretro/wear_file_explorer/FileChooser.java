/*
 * Lists one folder at a time in a multiple-choice ListView and routes each tap into the folder,
 * into a viewer for the file, or into a selection of rows for the action screens. fill(File)
 * rebuilds the adapter for currentDir with folders first, then files, and a ".." row at index 0
 * unless the parent is "/". rootDir records whether that row is absent, and getCheckedItemsCount,
 * selectAll and fileChooserOptions offset their indices by it. A long press sets multiSelectMode,
 * after which taps toggle checks instead of opening. Action screens report back through
 * onActivityResult, which clears the checks and then, by request code, refreshes the list, changes
 * folder or opens a new text file.
 */
package com.galretro.wear_file_explorer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.splashscreen.SplashScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/*
File Chooser
 */
public class FileChooser extends Activity {
    /**
     * Folder currently listed. Row taps and the home commands change it, and it is passed as the
     * target folder to the create-file and create-folder screens.
     */
    private File currentDir;
    /**
     * Rebuilt on every fill, so row positions index the current listing only.
     */
    private FileArrayAdapterMobile adapter;
    private ListView listFileChooser;
    /**
     * Made visible by fill when the listing has no rows besides the ".." row.
     */
    private TextView txtEmptyFolder;
    private SharedPreferences sharedPrefs;
    /**
     * True while taps toggle row checks instead of opening. A long press or selectAll sets it;
     * tapping "..", unchecking the last row, opening a file or any activity result clears it.
     */
    private boolean multiSelectMode = false;
    /**
     * Request codes for the two runtime permission requests used below Android 11;
     * onRequestPermissionsResult accepts either.
     */
    private static final int MY_PERMISSIONS_READ_EXTERNAL_STORAGE = 0;
    private static final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * True when fill added no ".." row, so row 0 is a real entry. Code that counts or selects rows
     * then starts at index 0, and at 1 otherwise.
     */
    private boolean rootDir = false;

    /**
     * Posts the settings task two seconds after the permission toast, so the toast is seen before
     * the settings screen covers it.
     */
    private final Handler mHandler = new Handler();
    /**
     * Opens the system details screen for this app's package, where the user grants the storage or
     * media permissions by hand.
     */
    private final Runnable mOpenAppSettingsTask = () -> {
        Intent intentSetting = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intentSetting.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
        startActivity(intentSetting);
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The androidx splash screen must be installed before super.onCreate runs.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_chooser);

        listFileChooser = findViewById(R.id.listFileChooser);
        txtEmptyFolder = findViewById(R.id.txtEmptyFolder);

        // This only shows a hint or starts a request; the listing below runs at once, whether or
        // not access has been granted yet.
        permissionRequest();
        listFileChooser.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Android 13 and above start in the app's private files folder; older versions start at
        // the root of shared external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            currentDir = getApplicationContext().getFilesDir();
        }else {
            String path = Environment.getExternalStorageDirectory().getPath();
            currentDir = new File(path);
        }

        fill(currentDir);

        listFileChooser.setOnItemClickListener((arg0, arg1, position, arg3) -> {
            Item o = adapter.getItem(position);
            //if not multiSelectMode
            if (!multiSelectMode) {
                // Both the folder icon and the ".." row navigate. The ".." row's path is the
                // parent folder, so the same code moves up or down.
                if (o.getImage().equalsIgnoreCase("directory_icon") || o.getImage().equalsIgnoreCase("directory_up")) {
                    //Load sub-items or previous folder
                    currentDir = new File(o.getPath());
                    fill(currentDir);
                } else {//File
                    onFileClick(o);
                }
            } else {//if multiSelectMode
                // Tapping ".." while selecting leaves selection mode and clears every check,
                // instead of moving up.
                if (o.getImage().equalsIgnoreCase("directory_up")) {
                    //Exit multiSelect
                    multiSelectMode = false;
                    for (int i = 0; i < listFileChooser.getCount(); i++) {
                        listFileChooser.setItemChecked(i, false);
                    }
                } else {
                    //If item checked
                    if (listFileChooser.isItemChecked(position)) {
                        listFileChooser.setItemChecked(position, true);
                    } else {
                        listFileChooser.setItemChecked(position, false);
                        //Nothing selected
                        if (getCheckedItemsCount(listFileChooser) == 0) {
                            multiSelectMode = false;
                        }
                    }
                }
            }
        });

        // Returning true consumes the long press, so the item click listener does not also fire
        // for the same touch.
        listFileChooser.setOnItemLongClickListener((arg0, v, position, id) -> {
            //Long click starts multi-selection with this item checked
            multiSelectMode = true;
            listFileChooser.setItemChecked(position, true);
            return true;
        });

        listFileChooser.requestFocus();

        //Preferences
        sharedPrefs = getApplicationContext().getSharedPreferences("myWear_File_Exp_Prefs", MODE_PRIVATE);
    }

    /**
     * Empties the cache folder each time the activity pauses. Any failure is ignored, so the pause
     * still reaches super.onPause.
     */
    protected void onPause (){
        try {
            clearCache();
        }catch (Exception e){
        }

        super.onPause();
    }

    /**
     * Lists f into a fresh adapter. Each direct entry becomes an Item: folders are labelled with
     * their own entry count, and files are typed by name suffix. The two groups are then sorted
     * apart and joined folders-first. Failures while listing are swallowed, so entries added
     * before an exception remain and the rest are dropped.
     */
    private void fill(File f) {
        File[] dirs = f.listFiles();
        txtEmptyFolder.setVisibility(View.INVISIBLE);

        List<Item> dir = new ArrayList<Item>();
        List<Item> fls = new ArrayList<Item>();
        try {
            //Unreadable folder: listFiles() returns null and the list stays empty
            for (File ff : Objects.requireNonNull(dirs)) {
                if (ff.isDirectory()) {
                    File[] fbuf = ff.listFiles();
                    // Unreadable subfolders count as 0. The label reads "1 item" for one and
                    // "items" otherwise, e.g. "0 items", "5 items".
                    int buf = 0;
                    if (fbuf != null) {
                        buf = fbuf.length;
                    } else buf = 0;

                    String num_item = String.valueOf(buf);
                    if (buf == 1) num_item = num_item + " item";
                    else num_item = num_item + " items";

                    dir.add(new Item(ff.getName(), num_item, ff.getAbsolutePath(), "directory_icon", ""));

                } else {
                    // Suffixes are compared on the lower-cased name and the first match wins. For
                    // example, "Notes.TXT" gives file_txt/"txt" and "deck.pptx" gives
                    // file_ppt/"ppt"; unknown names get file_icon and an empty type.
                    if (ff.getName().toLowerCase().endsWith(".apk")) {
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_apk", "apk"));
                    } else if (ff.getName().toLowerCase().endsWith(".txt")) {
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_txt", "txt"));
                    } else if (ff.getName().toLowerCase().endsWith(".xml")) {
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_xml", "xml"));
                    } else if (ff.getName().toLowerCase().endsWith(".html")) {
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_html", "html"));
                    } else if (ff.getName().toLowerCase().endsWith(".doc") || ff.getName().toLowerCase().endsWith(".docx")) {
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_doc", "doc"));
                    } else if (ff.getName().toLowerCase().endsWith(".xls") || ff.getName().toLowerCase().endsWith(".xlsx")) {
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_xls", "xls"));
                    } else if (ff.getName().toLowerCase().endsWith(".ppt") || ff.getName().toLowerCase().endsWith(".pptx")) {
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_ppt", "ppt"));
                    } else if (ff.getName().toLowerCase().endsWith(".pdf")) {
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_pdf", "pdf"));
                    } else if (ff.getName().toLowerCase().endsWith(".epub")) {
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_epub", "epub"));
                    } else if (ff.getName().toLowerCase().endsWith(".png")) {
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_png", "png"));
                    } else if (ff.getName().toLowerCase().endsWith(".jpg") || ff.getName().toLowerCase().endsWith(".jpeg")) {
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_jpg", "jpg"));
                    } else if (ff.getName().toLowerCase().endsWith(".gif")) {
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_gif", "gif"));
                    } else if (ff.getName().toLowerCase().endsWith(".bmp")) {
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_bmp", "bmp"));
                    } else if (ff.getName().toLowerCase().endsWith(".mp3")) {
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_mp3", "mp3"));
                    } else if (ff.getName().toLowerCase().endsWith(".mp4")) {
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_mp4", "mp4"));
                    } else if (ff.getName().toLowerCase().endsWith(".avi")) {
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_avi", "avi"));
                    } else if (ff.getName().toLowerCase().endsWith(".zip")) {
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_zip", "zip"));
                    } else if (ff.getName().toLowerCase().endsWith(".rar")) {
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_rar", "rar"));
                    } else {
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_icon", ""));
                    }
                }
            }
        } catch (Exception e) {
        }
        // Sorting uses Item's natural ordering and is applied to each group on its own, so folders
        // stay above files.
        Collections.sort(dir);
        Collections.sort(fls);
        dir.addAll(fls);
        rootDir = false;
        // The ".." row carries the parent's path, so tapping it lists the parent. A folder
        // directly under "/" gets no such row: /storage lists without it, while /storage/emulated
        // has one.
        if (!Objects.equals(f.getParent(), "/")) {
            dir.add(0, new Item("", "  . .", f.getParent(), "directory_up", ""));
        } else {
            rootDir = true;
        }

        adapter = new FileArrayAdapterMobile(FileChooser.this, dir);
        listFileChooser.setAdapter(adapter);
        // A list holding nothing but the ".." row, where there is one, counts as empty.
        if (dir.size() <= (rootDir ? 0 : 1)) {
            txtEmptyFolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks how to open a file by its name suffix. A fixed group goes to another app, media goes
     * to the in-app player or an external one, images, PDF and EPUB go to their viewers, and
     * everything else goes to the text viewer. Whatever branch runs, all checks are cleared and
     * selection mode ends afterwards.
     */
    private void onFileClick(Item o) {
        boolean isOffice = false;
        if (o.getName().toLowerCase().endsWith(".html") ||
                o.getName().toLowerCase().endsWith(".doc") || o.getName().toLowerCase().endsWith(".zip") ||
                o.getName().toLowerCase().endsWith(".apk") || o.getName().toLowerCase().endsWith(".rar") ||
                o.getName().toLowerCase().endsWith(".docx")  ||
                o.getName().toLowerCase().endsWith(".xls") || o.getName().toLowerCase().endsWith(".xlsx") ||
                o.getName().toLowerCase().endsWith(".ogg")) {
            //Handed over to another application
            isOffice = true;
        }//office

        // The file is shared as a content URI with a read grant, typed from the item's stored
        // extension through MimeTypeMap. If no app handles the intent, startActivity throws and a
        // toast reports it.
        if (isOffice){//Open
            File file = new File(o.getPath());
            String type = null;
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(o.getFileExtension());

            Uri content = contentUri(file);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(content, type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(intent);
            } catch (Exception e){
                ToastCustom.failure_message(FileChooser.this,"No application can open this file type.");
            }
        } else if (o.getName().toLowerCase().endsWith(".mp4")) {
            // The "default_player" preference, true when unset, chooses the in-app player.
            // Otherwise an external player is tried first, and the in-app one is the fallback when
            // that start throws.
            if (sharedPrefs.getBoolean("default_player", true)) {
                try {
                    Intent intent = new Intent(getApplicationContext(), FileOpenAudioVideo.class);
                    intent.putExtra("filePath", o.getPath());
                    intent.putExtra("isAudio", false); //video
                    startActivity(intent);

                } catch (Exception e) {
                    ToastCustom.failure_message(FileChooser.this,"Error loading the video.");
                }
            } else {//Use existent video player
                try {
                    // Any failure here, including building the content URI, lands in the catch and
                    // falls back to the in-app player.
                    Uri videoUri = contentUri(new File(o.getPath()));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(videoUri, "video/*");
                    startActivity(intent);
                } catch (Exception e) {
                    try {
                        Intent intent = new Intent(getApplicationContext(), FileOpenAudioVideo.class);
                        intent.putExtra("filePath", o.getPath());
                        intent.putExtra("isAudio", false); //video
                        startActivity(intent);
                    } catch (Exception e1) {
                        ToastCustom.failure_message(FileChooser.this,"Error loading the video.");
                    }
                }
            }
        } else if (o.getName().toLowerCase().endsWith(".mp3")) {
            if (sharedPrefs.getBoolean("default_player", true)) {
                try {
                    Intent intent = new Intent(getApplicationContext(), FileOpenAudioVideo.class);
                    intent.putExtra("filePath", o.getPath());
                    intent.putExtra("isAudio", true); //audio
                    // Audio is started for a result with code 1. onActivityResult has no case for
                    // 1, so on return it only clears checks and selection mode.
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                    ToastCustom.failure_message(FileChooser.this,"Error loading the audio.");
                }
            } else {//Use existent audio player
                try {
                    Uri audioUri = contentUri(new File(o.getPath()));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(audioUri, "audio/*");
                    startActivity(intent);
                } catch (Exception e) {
                    try {
                        Intent intent = new Intent(getApplicationContext(), FileOpenAudioVideo.class);
                        intent.putExtra("filePath", o.getPath());
                        intent.putExtra("isAudio", true); //audio
                        startActivityForResult(intent, 1);
                    } catch (Exception e1) {
                        ToastCustom.failure_message(FileChooser.this, "Error loading the audio.");
                    }
                }
            }
        } else if (o.getName().toLowerCase().endsWith(".png") || o.getName().toLowerCase().endsWith(".jpg")
                || o.getName().toLowerCase().endsWith(".jpeg") || o.getName().toLowerCase().endsWith(".gif")
                || o.getName().toLowerCase().endsWith(".bmp")) {

            Intent intent = new Intent(getApplicationContext(), FileOpenImg.class);
            intent.putExtra("filePath", o.getPath());
            startActivityForResult(intent, 1);
        } else if (o.getName().toLowerCase().endsWith(".pdf")) {

            Intent intent = new Intent(getApplicationContext(), FileOpenPdf.class);
            intent.putExtra("filePath", o.getPath());
            startActivityForResult(intent, 1);
        } else if (o.getName().toLowerCase().endsWith(".epub")) {

            Intent intent = new Intent(getApplicationContext(), FileOpenEpub.class);
            intent.putExtra("filePath", o.getPath());
            startActivityForResult(intent, 1);
        } else { //Open it as text
            Intent intent = new Intent(getApplicationContext(), FileOpenTxt.class);
            intent.putExtra("filePath", o.getPath());
            intent.putExtra("newFile", false);
            startActivityForResult(intent, 1);
        }

        for (int i = 0; i < listFileChooser.getCount(); i++) {
            listFileChooser.setItemChecked(i, false);
        }
        multiSelectMode = false;
    }

    /** The URI under which the manifest's FileProvider lets another app read the file. */
    private Uri contentUri(File file) {
        // getUriForFile throws IllegalArgumentException for a file outside the paths configured
        // for that provider authority.
        return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
    }

    /**
     * Chooses by API level. Android 13+ needs the three media read permissions, Android 11–12
     * needs all-files access, and older versions use runtime read/write requests. The first two
     * cases only show a toast and open the app's settings screen two seconds later.
     */
    private void permissionRequest(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //Android 13: media permissions
            if ((ContextCompat.checkSelfPermission(FileChooser.this, android.Manifest.permission.READ_MEDIA_IMAGES)
                    != PackageManager.PERMISSION_GRANTED)
                    ||
                    (ContextCompat.checkSelfPermission(FileChooser.this, android.Manifest.permission.READ_MEDIA_VIDEO)
                            != PackageManager.PERMISSION_GRANTED) ||
                    (ContextCompat.checkSelfPermission(FileChooser.this, android.Manifest.permission.READ_MEDIA_AUDIO)
                            != PackageManager.PERMISSION_GRANTED)
            ){
                ToastCustom.message(FileChooser.this,
                        "Please, enable: Permissions", 4000);
                mHandler.postDelayed(mOpenAppSettingsTask, 2000);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//Android 11 and above.
            //Ask All_FILES permission
            if (!Environment.isExternalStorageManager()){
                ToastCustom.message(FileChooser.this,
                        "Please, enable: Permissions > Files and media > Allow all the time",
                        4000);
                mHandler.postDelayed(mOpenAppSettingsTask, 2000);
            }
        } else {//Request normal read/write permission
            permissionReadWriteRequest();
        }
    }

    //Make sure that you have any runtime permissions
    private void permissionReadWriteRequest() {
        // Read and write are asked in separate requests with their own codes; each answer is
        // handled in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(FileChooser.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(FileChooser.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(FileChooser.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(FileChooser.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * When the first result of either request is granted, the activity is recreated so onCreate
     * lists the folder again with the new access. A denial leaves the screen as it is.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_READ_EXTERNAL_STORAGE || requestCode == MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.recreate();
            }
        }
    }

    /**
     * Every return first clears all checks and ends selection mode, then acts by request code.
     * Code 20 comes from the options screen and carries a command string. Codes 10 and 4 report a
     * change to refresh or a select-all, and code 5 reports a created text file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Uncheck what they are
        for (int i = 0; i < listFileChooser.getCount(); i++) {
            listFileChooser.setItemChecked(i, false);
        }
        multiSelectMode = false;

        switch (requestCode){
            case 20: //ActionFileChooserOptions
                if (resultCode == RESULT_OK && data.getExtras() != null) { //Contains flag
                    String dataString = data.getExtras().getString("command");
                    if (dataString == null) {
                        break;
                    }
                    switch (dataString) {
                        case "home" :
                            // Home matches onCreate's starting folder for the running API level.
                            String path = "";
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                path = getApplicationContext().getFilesDir().getPath();
                            }else {
                                path = Environment.getExternalStorageDirectory().getPath();
                            }
                            currentDir = new File(path);
                            fill(currentDir);
                            break;
                        case "watch_home" :
                            // This picks the opposite folder to "home": shared external storage on
                            // Android 13+, and the app's files folder below it.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                path = Environment.getExternalStorageDirectory().getPath();
                            }else {
                                path = getApplicationContext().getFilesDir().getPath();
                            }
                            currentDir = new File(path);
                            fill(currentDir);
                            break;
                        // The create screen also gets its request code as an extra, and its result
                        // comes back under the same code: 5 for a file, 4 for a folder.
                        case "create_file" :
                            Intent intentFile = new Intent(getApplicationContext(), CreateFileFolder.class);
                            intentFile.putExtra("path", currentDir.getPath());
                            intentFile.putExtra("requestCode", 5);
                            startActivityForResult(intentFile, 5);
                            break;
                        case "create_folder" :
                            Intent intentFolder = new Intent(getApplicationContext(), CreateFileFolder.class);
                            intentFolder.putExtra("path", currentDir.getPath());
                            intentFolder.putExtra("requestCode", 4);
                            startActivityForResult(intentFolder, 4);
                            break;
                        case "selectAll" :
                            selectAll();
                            break;
                    }
                }
                break;
            case 10: //ActionFileChooser
            case 4: //CreateFolder
                // Single and multiple action screens both report under code 10. A true "result"
                // with action "selectAll" checks every row; anything else re-lists currentDir.
                if (resultCode == RESULT_OK && data.getExtras() != null &&
                        data.getExtras().getBoolean("result")) { //Contains true
                    if (Objects.equals(data.getExtras().getString("action"), "selectAll")){
                        selectAll();
                    } else {
                        //refresh items
                        fill(currentDir);
                    }
                }
                break;
            // After a new text file is reported, the list is refreshed and the file at the
            // returned "FilePath" is opened with "newFile" set to true.
            case 5: //CreateTxtFile
                if(resultCode==RESULT_OK && data.getExtras() != null &&
                        data.getExtras().getBoolean("result")) { //Contains true
                    //refresh items
                    fill(currentDir);

                    //Open it as text
                    Intent intent = new Intent(getApplicationContext(), FileOpenTxt.class);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.putExtra("filePath", data.getExtras().getString("FilePath"));
                    intent.putExtra("newFile", true);
                    startActivity(intent);
                }
                break;
            default: break;
        }
    }

    /**
     * Deletes the direct entries of the app's cache folder. File.delete does not remove a folder
     * that still has contents, and failures are not reported.
     */
    private void clearCache() {
        File dir = this.getApplicationContext().getCacheDir();
        if (dir!= null && dir.isDirectory()) {
            File[] list = dir.listFiles();
            if (list != null) {
                for (File item : list) {
                    item.delete();
                }
            }
        }
    }

    /**
     * Opens the action screen that fits the number of checked rows, with the ".." row not counted.
     * None opens the general options under code 20. One opens the single-item actions and more
     * than one the multi-item actions, both under code 10.
     */
    public void fileChooserOptions(View v) {
        int checkedItems = getCheckedItemsCount(listFileChooser);
        if (checkedItems == 0) {
            Intent intentOption_1 = new Intent(getApplicationContext(), ActionFileChooserOptions.class);
            startActivityForResult(intentOption_1, 20); //create file/folder
        } else if (checkedItems == 1) {
            // The loop keeps the highest checked index, so with one counted row it lands on that
            // row even if a checked ".." at index 0 exists.
            int item_clicked = 0;
            for (int i = 0; i < listFileChooser.getCount(); i++) {
                if (listFileChooser.isItemChecked(i)) {
                    //Item selected
                    item_clicked = i;
                }
            }
            Item o = adapter.getItem(item_clicked);
            Intent intent = new Intent(getApplicationContext(), ActionFileChooser.class);
            intent.putExtra("f_name", o.getName());
            intent.putExtra("f_path", o.getPath());
            intent.putExtra("f_image", o.getImage());
            startActivityForResult(intent, 10);
        } else if (checkedItems > 1) {
            // Arrays are sized from the counted rows, so the fill loop skips the ".." row as
            // getCheckedItemsCount does.
            Item[] o = new Item[checkedItems];
            String[] paths = new String[checkedItems];
            int count = 0;
            for (int i = rootDir ? 0 : 1; i < listFileChooser.getCount(); i++) {
                if (listFileChooser.isItemChecked(i)) {
                    //Item selected
                    o[count] = adapter.getItem(i);
                    paths[count] = Objects.requireNonNull(o[count]).getPath();
                    count++;
                }

            }
            Intent intent = new Intent(getApplicationContext(), ActionFileChooserMultiple.class);
            // Only the paths are passed on, as a String array under "f_path_multi".
            intent.putExtra("f_path_multi", paths);
            startActivityForResult(intent, 10);
        }
    }

    /**
     * Counts checked rows, skipping index 0 when it holds the ".." row. For example, rows "..", a,
     * b, c with "..", a and c checked give 2.
     */
    private int getCheckedItemsCount(ListView mListView){
        // number of checked items
        int cntChoice = 0;
        //if not root dir
        int startPosition = 0;
        if (!rootDir) {
            startPosition = 1;
        }

        for (int i =startPosition; i < mListView.getCount(); i++){
            if (mListView.isItemChecked(i)){
                cntChoice++;
            }
        }

        return cntChoice;
    }

    //Select all checkBoxes on the list except ..
    private void selectAll(){
        for (int i = 0; i < listFileChooser.getCount(); i++) {
            if (!rootDir) { //Dont select ".." if there
                if (i != 0) {
                    listFileChooser.setItemChecked(i, true);
                }
            } else {
                listFileChooser.setItemChecked(i, true);
            }
        }
        // Selection mode is turned on so the next taps toggle rows instead of opening them.
        multiSelectMode = true;
    }
}
