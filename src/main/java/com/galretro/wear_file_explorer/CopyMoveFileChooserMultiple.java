package com.galretro.wear_file_explorer;

import android.os.Bundle;

import java.io.File;

/**
 * CopyMoveFileChooser for several items: the folder chosen once is applied to every path in
 * "file_path_multi", one after another, each under CopyMoveFileChooser's rules (same folder,
 * subfolder, overwrite confirmation). "result" is true when any item reported true.
 */
public class CopyMoveFileChooserMultiple extends CopyMoveFileChooser {
    private String[] paths;
    private int current = 0;
    private boolean anyResult = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        paths = getIntent().getStringArrayExtra("file_path_multi");
        // CopyMoveFileChooser reads its item from these extras and starts browsing in its folder.
        getIntent().putExtra("file_path", paths[0]);
        getIntent().putExtra("file_name", new File(paths[0]).getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    void finishItem(boolean result) {
        anyResult |= result;
        current++;
        if (current < paths.length) {
            File file = new File(paths[current]);
            setItem(file, file.getName());
            destinationPath(null);
        } else {
            super.finishItem(anyResult);
        }
    }
}
