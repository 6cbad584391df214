/*
 * Lets the user browse device storage and pick a writable folder, whose absolute path is returned
 * to the calling activity in the "result_folder" extra. The browsing state lives in currentDir.
 * onCreate, the menu handler, list clicks and the back key each set it and then call fill, which
 * lists that folder into a new adapter. The confirm button returns only when currentDir is
 * writable, while the cancel button returns RESULT_OK with no extras.
 */
package com.galretro.wear_file_explorer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class MobileFolderChooser extends Activity {

    /**
     * The folder being shown, and the one returned on confirm; each change of it is followed by
     * fill so the list matches it.
     */
    private File currentDir;
    private ListView listFileChooser;
    /**
     * Replaced on every fill call; the item-click listener reads rows from whichever adapter is
     * current.
     */
    private FileArrayAdapterMobile adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_chooser);

        listFileChooser = findViewById(R.id.listFileChooser);

        ImageButton btnYes = findViewById(R.id.btnYes);
        ImageButton btnNo = findViewById(R.id.btnNo);

        // Browsing starts at the primary external storage root.
        String newDir = Environment.getExternalStorageDirectory().getPath();
        currentDir = new File(newDir);
        fill(currentDir);

        listFileChooser.setOnItemClickListener((parent, v, position, id) -> {
            Item itemClicked = adapter.getItem(position);
            // Only folder rows and the up row navigate, matched by their icon name; clicks on file
            // rows are ignored.
            if (itemClicked.getImage().equalsIgnoreCase("directory_icon") ||
                    itemClicked.getImage().equalsIgnoreCase("directory_up")){
                currentDir = new File(itemClicked.getPath());
                fill(currentDir);
            }
        });

        btnYes.setOnClickListener(v -> {
            // A folder the process cannot write to is refused with a toast, and the chooser stays
            // open.
            if (currentDir.canWrite()) {
                Intent intent = new Intent();
                intent.putExtra("result_folder", currentDir.getAbsolutePath());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(this, "You can't save files in this folder.", Toast.LENGTH_SHORT).show();
            }
        });
        btnNo.setOnClickListener(v -> {
            // Cancel still reports RESULT_OK but adds no extras, so a caller that checks for
            // extras keeps its previous folder.
            setResult(RESULT_OK, new Intent());
            finish();
        });
        listFileChooser.requestFocus();
    }

    /**
     * Builds the rows for folder f: subfolders first, then files, each group sorted by Item's
     * natural ordering, with an up row on top when a parent is shown.
     */
    private void fill(File f) {
        File[] dirs = f.listFiles();
        List<Item> dir = new ArrayList<>();
        List<Item> fls = new ArrayList<>();

        try{
            // listFiles returns null for an unreadable folder; requireNonNull turns that into an
            // exception caught below, so only the up row appears. An exception partway through
            // keeps the rows gathered so far.
            for(File ff: Objects.requireNonNull(dirs)){
                if(ff.isDirectory()){
                    File[] fbuf = ff.listFiles();
                    // The subtitle counts entries one level down, e.g. 1 gives "1 item" and 3
                    // gives "3 items"; an unreadable subfolder gives "0 items".
                    int buf = fbuf != null ? fbuf.length : 0;
                    StringBuilder num_item = new StringBuilder(String.valueOf(buf));
                    num_item = num_item.append(buf == 1 ? " item" : " items");
                    dir.add(new Item(ff.getName(),num_item.toString(),ff.getAbsolutePath(),"directory_icon",""));
                } else {
                    // Extensions are checked case-sensitively in this order, so any other name,
                    // including an upper-case extension, gets the generic file icon and an empty
                    // type.
                    if (ff.getName().endsWith(".apk"))
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_apk", "apk"));
                    else if (ff.getName().endsWith(".txt"))
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_txt", "txt"));
                    else if (ff.getName().endsWith(".xml"))
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_xml", "xml"));
                    else if (ff.getName().endsWith(".html"))
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_html", "html"));
                    else if (ff.getName().endsWith(".doc") || ff.getName().endsWith(".docx"))
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_doc", "doc"));
                    else if (ff.getName().endsWith(".xls") || ff.getName().endsWith(".xlsx"))
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_xls", "xls"));
                    else if (ff.getName().endsWith(".ppt") || ff.getName().endsWith(".pptx"))
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_ppt", "ppt"));
                    else if (ff.getName().endsWith(".pdf"))
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_pdf", "pdf"));
                    else if (ff.getName().endsWith(".png"))
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_png", "png"));
                    else if (ff.getName().endsWith(".jpg") || ff.getName().endsWith(".jpeg"))
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_jpg", "jpg"));
                    else if (ff.getName().endsWith(".gif"))
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_gif", "gif"));
                    else if (ff.getName().endsWith(".bmp"))
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_bmp", "bmp"));
                    else if (ff.getName().endsWith(".mp3"))
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_mp3", "mp3"));
                    else if (ff.getName().endsWith(".mp4"))
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_mp4", "mp4"));
                    else if (ff.getName().endsWith(".avi"))
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_avi", "avi"));
                    else if (ff.getName().endsWith(".zip"))
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_zip", "zip"));
                    else if (ff.getName().endsWith(".rar"))
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_rar", "rar"));
                    else
                        fls.add(new Item(ff.getName(), ff.length(), ff.getAbsolutePath(), "file_icon", ""));
                }
            }
        } catch(Exception e) {
            /// Ignore.
        }
        Collections.sort(dir);
        Collections.sort(fls);
        // Files are appended after all folders.
        dir.addAll(fls);
        // From Android N on, the up row is hidden when the parent is "/", so browsing stops one
        // level below root; on older versions it is hidden only when there is no parent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            if(!Objects.equals(f.getParent(), "/"))
                dir.add(0,new Item("","  . .",f.getParent(),"directory_up",""));
        } else {
            if(f.getParent() != null)
                dir.add(0,new Item("","  . .",f.getParent(),"directory_up",""));
        }
        adapter = new FileArrayAdapterMobile(MobileFolderChooser.this,dir);
        listFileChooser.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_folder_chooser, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.internal_storage) {
            String newDir = Environment.getExternalStorageDirectory().getPath();
            currentDir = new File(newDir);
            fill(currentDir);
            return true;
        }

        if (id == R.id.sd_card) {
            try {
                // A null result clears the list; an exception, such as there being no second
                // storage volume, shows a not-found toast instead.
                String newDir = getExternalDirectory(this.getApplicationContext());
                if (newDir != null) {
                    currentDir = new File(newDir);
                    fill(currentDir);
                } else {
                    listFileChooser.setAdapter(null);
                }
            } catch (Exception ignored) {
                Toast.makeText(MobileFolderChooser.this, getResources().getString(R.string.sd_card_not_found), Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private static String getExternalDirectory(Context context) {
        try {
            // Index 1 is the app's files folder on a secondary storage volume; with only one
            // volume the array access throws, which is not caught here and reaches the caller.
            String sdcard = ContextCompat.getExternalFilesDirs(context, null)[1].toString();
            int root_slash = sdcard.indexOf("/");
            // Keeps the path up to its second folder, e.g. "/storage/ABCD-1234/Android/data/..."
            // gives root_slash 0 and secondary_slash 18, hence "/storage/ABCD-1234/".
            int secondary_slash = sdcard.indexOf("/", sdcard.indexOf("/", root_slash+1)+1);
            sdcard = sdcard.substring(root_slash, secondary_slash + 1);
            if (!Objects.equals(sdcard, "")) {
                return sdcard;
            }
        } catch (NullPointerException ignored) {}
        return null;
    }

    @Override
    public void onBackPressed() {
        // At the top level (parent "/" from N on, no parent before) the default back handling
        // runs; execution then continues to the step below in every case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                if (Objects.equals(currentDir.getParent(), "/")) {
                    super.onBackPressed();
                }
            } catch (Exception ignored) {
                super.onBackPressed();
            }
        } else {
            try {
                if (currentDir.getParent() == null) {
                    super.onBackPressed();
                }
            } catch (Exception ignored) {
                super.onBackPressed();
            }
        }
        try {
            // Back moves to the parent folder; a null parent makes requireNonNull throw, and the
            // activity finishes.
            currentDir = new File(Objects.requireNonNull(currentDir.getParent()));
            fill(currentDir);
        } catch (Exception exception) {
            finish();
        }
    }

}
