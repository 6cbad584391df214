package com.galretro.wear_file_explorer;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

public class AppStartTest extends UiTestBase {

    @Test
    public void watchAppListsItsHomeFolderFoldersFirst() {
        write(home, "b.txt", "hello");
        write(home, "A.pdf", "%PDF-1.4");
        new File(home, "zeta").mkdirs();
        write(new File(home, "docs"), "one.txt", "1");

        FileChooser watch = launch(FileChooser.class);

        ListView list = watch.findViewById(R.id.listFileChooser);
        assertEquals(Arrays.asList("..", "docs", "zeta", "A.pdf", "b.txt"), rows(list));
        assertEquals("1 item", ((Item) list.getAdapter().getItem(1)).getData());
        assertEquals("0 items", ((Item) list.getAdapter().getItem(2)).getData());
        assertEquals("5 B", ((Item) list.getAdapter().getItem(4)).getData());
        assertEquals("file_pdf", ((Item) list.getAdapter().getItem(3)).getImage());
    }

    @Test
    public void phoneAppListsExternalStorage() {
        File storage = Environment.getExternalStorageDirectory();
        write(storage, "photo.JPG", "x");
        new File(storage, "Music").mkdirs();

        FileChooserMobile phone = launch(FileChooserMobile.class);

        assertEquals(storage.getPath(), ((EditText) phone.findViewById(R.id.edtPath)).getText().toString());
        ListView list = phone.findViewById(R.id.listFileChooser);
        assertEquals(Arrays.asList("..", "Music", "photo.JPG"), rows(list));
        assertEquals("file_jpg", ((Item) list.getAdapter().getItem(2)).getImage());
    }
}
