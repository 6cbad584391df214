package com.galretro.wear_file_explorer;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * Starts one app under Robolectric from its launcher entry in the manifest and prints its first
 * screen: -Dapp=watch (FileChooser) or -Dapp=phone (FileChooserMobile). -Dfiles=folder first
 * copies that folder's content into the app's storage folder, as pushing files onto the device.
 * Not a test: the README's start runs it by name.
 */
public class Start extends UiTestBase {

    @Test
    public void start() throws IOException {
        boolean watch = !"phone".equals(System.getProperty("app", "watch"));
        File storage = watch ? home : Environment.getExternalStorageDirectory();
        String files = System.getProperty("files", "");
        if (!files.isEmpty()) {
            Path from = Paths.get(files);
            try (Stream<Path> paths = Files.walk(from)) {
                for (Path path : (Iterable<Path>) paths::iterator) {
                    Path to = storage.toPath().resolve(from.relativize(path).toString());
                    if (Files.isDirectory(path)) Files.createDirectories(to);
                    else Files.copy(path, to);
                }
            }
        }

        Activity screen = watch ? launch(FileChooser.class) : launch(FileChooserMobile.class);
        ListView list = list(screen);
        System.out.println(screen.getClass().getSimpleName() + " (" + screen.getTitle() + ") lists " + storage + ":");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Item item = (Item) list.getAdapter().getItem(i);
            System.out.printf("  %-16s %-30s %s%n", item.getImage(), item.getName().isEmpty() ? ".." : item.getName(), item.getData().trim());
        }
        View empty = screen.findViewById(R.id.txtEmptyFolder);
        if (empty != null && empty.getVisibility() == View.VISIBLE) {
            System.out.println("  (" + app.getString(R.string.empty_folder) + ")");
        }
    }
}
