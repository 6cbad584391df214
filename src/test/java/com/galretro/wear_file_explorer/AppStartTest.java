/*
 * Robolectric tests for what the two browsers show when they start. The watch browser,
 * FileChooser, is expected to list the test home folder with a ".." row first, then folders, then
 * files, each group ordered by name ignoring case. Folder rows give an item count, file rows give
 * a size, and file icons are chosen by extension. The phone browser, FileChooserMobile, starts at
 * external storage and shows that path. A third test checks that a denied media permission gives a
 * toast and later opens the app-details settings, and that pausing empties the cache folder.
 */
package com.galretro.wear_file_explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class AppStartTest extends UiTestBase {

    @Test
    public void watchAppListsItsHomeFolderFoldersFirst() {
        write(home, "b.txt", "hello");
        write(home, "A.pdf", "%PDF-1.4");
        new File(home, "zeta").mkdirs();
        write(new File(home, "docs"), "one.txt", "1");

        FileChooser watch = launch(FileChooser.class);

        ListView list = watch.findViewById(R.id.listFileChooser);
        // Folders come first: "docs" and "zeta" precede "A.pdf" and "b.txt", and "A.pdf" sorts
        // before "b.txt" because case is ignored.
        assertEquals(Arrays.asList("..", "docs", "zeta", "A.pdf", "b.txt"), rows(list));
        // Counts use the singular for one item: docs holds one.txt, while zeta is empty and reads
        // "0 items".
        assertEquals("1 item", ((Item) list.getAdapter().getItem(1)).getData());
        assertEquals("0 items", ((Item) list.getAdapter().getItem(2)).getData());
        // b.txt holds five bytes, and sizes under 1024 bytes print in plain bytes.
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
        // Expected icon "file_jpg" for "photo.JPG", so the extension match ignores case.
        assertEquals("file_jpg", ((Item) list.getAdapter().getItem(2)).getImage());
    }

    @Test
    public void watchAsksForMediaAccessAndClearsItsCacheOnPause() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        File cached = write(app.getCacheDir(), "thumb.tmp", "x");
        ActivityController<FileChooser> watch = Robolectric.buildActivity(FileChooser.class).setup();

        assertEquals("Please, enable: Permissions", lastToast());
        // The settings screen opens only after a delay, so the main looper is advanced two seconds
        // before checking it.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(watch.get()).getNextStartedActivity().getAction());

        watch.pause();
        assertFalse(cached.exists());
    }
}
