/*
 * Tests the watch app's file manager through its screens: creating, deleting, renaming, copying
 * and moving, checking rows, switching storage, settings and the keyboard. Small helpers build on
 * UiTestBase: options runs one button of the options menu, select checks rows and opens the
 * actions screen, create goes through CreateFileFolder and the keyboard, and intoDest picks the
 * "dest" folder in the copy/move chooser. Copying and moving finish on background threads, so
 * these tests poll file lengths or existence with waitUntil. Activities are closed from the
 * innermost outward, so each result reaches its opener and FileChooser ends up refilling its list.
 */
package com.galretro.wear_file_explorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

public class WatchFileManagerTest extends UiTestBase {

    /**
     * Opens ActionFileChooserOptions from the Options button, clicks one of its buttons and hands
     * the result back to the chooser.
     */
    private void options(FileChooser watch, String button) {
        click(watch, "Options");
        through(watch, (ActionFileChooserOptions options) -> click(options, button));
    }

    /** Long-presses the first name and taps the others, then opens the actions for them. */
    private <T extends android.app.Activity> T select(FileChooser watch, String... names) {
        // The long press starts checking with the first row, and each tap adds a row; the tests
        // expect one checked row to open ActionFileChooser and several to open
        // ActionFileChooserMultiple.
        longPress(list(watch), names[0]);
        for (int i = 1; i < names.length; i++) tap(list(watch), names[i]);
        click(watch, "Options");
        return open(watch);
    }

    private void create(FileChooser watch, String button, String name) {
        // The create button starts CreateFileFolder, which in turn starts the keyboard for the
        // name.
        options(watch, button);
        CreateFileFolder create = open(watch);
        through(create, (WearKeyboard keyboard) -> type(keyboard, name));
        // CreateFileFolder is closed after the keyboard's result, so FileChooser gets its result
        // and refreshes.
        close(create);
    }

    /** Takes the action's copy or move button and chooses "dest" in the destination chooser. */
    private <T extends CopyMoveFileChooser> T intoDest(android.app.Activity action, String button) {
        // The chooser opens on the watch home; tapping "dest" enters that folder, and "Here" picks
        // the folder currently shown.
        click(action, button);
        T chooser = open(action);
        tap(list(chooser), "dest");
        click(chooser, "Here");
        return chooser;
    }

    @Test
    public void createFolderWithTypedName() {
        FileChooser watch = launch(FileChooser.class);
        create(watch, "Create folder", "photos");

        assertTrue(new File(home, "photos").isDirectory());
        // The up row is always first, followed here by the single new folder.
        assertEquals(Arrays.asList("..", "photos"), rows(watch));
        assertEquals("Folder created.", lastToast());
    }

    @Test
    public void createFileOpensItForTyping() {
        FileChooser watch = launch(FileChooser.class);
        create(watch, "Create file", "notes.txt");

        FileOpenTxt txt = open(watch);
        through(txt, (WearKeyboard keyboard) -> type(keyboard, "hi 2"));
        assertEquals("hi 2", read(new File(home, "notes.txt")));
        assertEquals(Arrays.asList("..", "notes.txt"), rows(watch));
    }

    @Test
    public void createRefusesAnEmptyOrTakenName() {
        new File(home, "docs").mkdir();
        FileChooser watch = launch(FileChooser.class);

        // Typing an empty string presses only OK, so the name reaches CreateFileFolder empty.
        create(watch, "Create folder", "");
        assertEquals("The name is empty.", lastToast());
        // A file may not take the name of an existing folder; the folder is left as it was.
        create(watch, "Create file", "docs");
        assertEquals("docs already exists.", lastToast());
        assertTrue(new File(home, "docs").isDirectory());
        assertEquals(Arrays.asList("..", "docs"), rows(watch));
    }

    @Test
    public void deleteAsksFirst() {
        File doomed = write(home, "old.txt", "x");
        FileChooser watch = launch(FileChooser.class);

        ActionFileChooser action = select(watch, "old.txt");
        click(action, "Delete");
        // Answering No closes the confirmation and keeps the file; the selection is made again for
        // the second try.
        through(action, (ConfirmActivity confirm) -> click(confirm, "No"));
        assertTrue(doomed.exists());

        action = select(watch, "old.txt");
        click(action, "Delete");
        through(action, (ConfirmActivity confirm) -> click(confirm, "Yes"));
        // Closing the actions screen hands its result to the chooser, which then relists the
        // folder without the file.
        close(action);
        assertFalse(doomed.exists());
        assertEquals(Arrays.asList(".."), rows(watch));
        assertEquals("File deleted.", lastToast());
    }

    @Test
    public void deleteSeveralAfterConfirming() {
        // write also creates the folder, so this deletes a non-empty folder together with a file.
        write(new File(home, "dir"), "inner.txt", "x");
        write(home, "a.txt", "a");
        FileChooser watch = launch(FileChooser.class);

        ActionFileChooserMultiple action = select(watch, "dir", "a.txt");
        click(action, "Delete");
        through(action, (ConfirmActivity confirm) -> click(confirm, "Yes"));
        close(action);
        assertEquals(Arrays.asList(".."), rows(watch));
    }

    @Test
    public void renameTypesTheNewName() {
        write(home, "a.txt", "keep");
        FileChooser watch = launch(FileChooser.class);

        ActionFileChooser action = select(watch, "a.txt");
        click(action, "Rename");
        // RenameFileFolder starts the keyboard by itself, with the old name already in the field.
        RenameFileFolder rename = open(action);
        WearKeyboard keyboard = open(rename);
        assertEquals("a.txt", ((EditText) keyboard.findViewById(R.id.edtText)).getText().toString());
        keyboard.findViewById(R.id.btnApagar).performLongClick();
        type(keyboard, "b.txt");
        // The activities are closed from the innermost outward, so each one's result reaches its
        // opener.
        close(keyboard);
        close(rename);
        close(action);

        assertEquals("keep", read(new File(home, "b.txt")));
        assertEquals(Arrays.asList("..", "b.txt"), rows(watch));
    }

    @Test
    public void copyOneItemIntoAFolderChosenInTheChooser() {
        write(home, "a.txt", "data");
        new File(home, "dest").mkdir();
        // A file in external storage, used to tell the two storage roots apart in the chooser.
        write(Environment.getExternalStorageDirectory(), "on-storage.txt", "");
        FileChooser watch = launch(FileChooser.class);

        ActionFileChooser action = select(watch, "a.txt");
        click(action, "Copy");
        CopyMoveFileChooser chooser = open(action);
        // "Watch" lists external storage and "Home" returns to the app's files folder, so the copy
        // target is inside home.
        click(chooser, "Watch");
        assertTrue(rows(chooser).contains("on-storage.txt"));
        click(chooser, "Home");
        tap(list(chooser), "dest");
        click(chooser, "Here");
        close(chooser);
        close(action);

        File copy = new File(home, "dest/a.txt");
        // The copy finishes on a background thread; four bytes means "data" has been fully
        // written.
        waitUntil(() -> copy.length() == 4);
        assertEquals("data", read(copy));
        assertTrue(new File(home, "a.txt").exists());
    }

    @Test
    public void moveAFolderWithItsContent() {
        write(new File(home, "src"), "in.txt", "inside");
        new File(home, "dest").mkdir();
        FileChooser watch = launch(FileChooser.class);

        ActionFileChooser action = select(watch, "src");
        CopyMoveFileChooser chooser = intoDest(action, "Move");
        // The source goes once its copy has ended; the list is refilled after that.
        File moved = new File(home, "dest/src/in.txt");
        // Six bytes is the length of "inside".
        waitUntil(() -> moved.length() == 6 && !new File(home, "src").exists());
        close(chooser);
        close(action);

        // Only "dest" is left in home, since src went away after its copy finished.
        assertEquals(Arrays.asList("..", "dest"), rows(watch));
    }

    @Test
    public void moveSeveralConfirmsOverwritingEach() {
        write(home, "a.txt", "new a");
        write(home, "b.txt", "new b");
        write(new File(home, "dest"), "b.txt", "old b");
        FileChooser watch = launch(FileChooser.class);

        ActionFileChooserMultiple action = select(watch, "a.txt", "b.txt");
        CopyMoveFileChooserMultiple chooser = intoDest(action, "Move");
        // Only b.txt already exists in dest, so exactly one overwrite confirmation appears, and
        // Yes replaces "old b".
        through(chooser, (ConfirmActivity confirm) -> click(confirm, "Yes"));
        waitUntil(() -> !new File(home, "a.txt").exists() && !new File(home, "b.txt").exists());
        close(chooser);
        close(action);

        assertEquals("new a", read(new File(home, "dest/a.txt")));
        assertEquals("new b", read(new File(home, "dest/b.txt")));
        assertEquals(Arrays.asList("..", "dest"), rows(watch));
    }

    @Test
    public void copySeveralSkipsADeclinedOverwrite() {
        write(home, "a.txt", "new a");
        write(home, "b.txt", "new b");
        write(new File(home, "dest"), "a.txt", "old a");
        FileChooser watch = launch(FileChooser.class);

        ActionFileChooserMultiple action = select(watch, "a.txt", "b.txt");
        CopyMoveFileChooserMultiple chooser = intoDest(action, "Copy");
        // Declining the clash on a.txt skips that one file only, while b.txt is still copied.
        through(chooser, (ConfirmActivity confirm) -> click(confirm, "No"));

        File copy = new File(home, "dest/b.txt");
        waitUntil(() -> copy.length() == 5);
        assertEquals("old a", read(new File(home, "dest/a.txt")));
        // The chooser still reports success even though one file was skipped.
        assertTrue(shadowOf(chooser).getResultIntent().getBooleanExtra("result", false));
    }

    @Test
    public void moveIntoItsOwnSubfolderIsRefused() {
        new File(home, "docs/sub").mkdirs();
        FileChooser watch = launch(FileChooser.class);

        ActionFileChooser action = select(watch, "docs");
        click(action, "Move");
        CopyMoveFileChooser chooser = open(action);
        // Taps docs and then sub, so "Here" points at a folder inside the folder being moved.
        tap(list(chooser), "docs");
        tap(list(chooser), "sub");
        click(chooser, "Here");

        assertEquals("Can't move to a subfolder.", lastToast());
        assertTrue(new File(home, "docs/sub").isDirectory());
        // After the refusal toast, the chooser has finished without moving anything.
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void cancelInTheChooserChangesNothing() {
        write(home, "a.txt", "a");
        new File(home, "dest").mkdir();
        FileChooser watch = launch(FileChooser.class);

        ActionFileChooser action = select(watch, "a.txt");
        click(action, "Copy");
        CopyMoveFileChooser chooser = open(action);
        tap(list(chooser), "dest");
        click(chooser, "Cancel");
        // Defaulting to true means the assert passes only if Cancel explicitly stored false.
        assertFalse(shadowOf(chooser).getResultIntent().getBooleanExtra("result", true));
        assertFalse(new File(home, "dest/a.txt").exists());
    }

    @Test
    public void selectingStartsWithALongPressAndLeavesOnTheUpRow() {
        new File(home, "dir").mkdir();
        write(home, "a.txt", "a");
        write(home, "b.txt", "b");
        FileChooser watch = launch(FileChooser.class);
        ListView list = list(watch);

        longPress(list, "a.txt");
        tap(list, "b.txt");
        tap(list, "dir");
        // Tapping dir twice checks it and then unchecks it, which leaves a.txt and b.txt as the
        // two checked rows.
        tap(list, "dir");
        assertEquals(2, list.getCheckedItemCount());
        assertTrue(list.isItemChecked(row(list, "b.txt")));

        // In checking mode, tapping the up row clears every check and stays in the folder, which
        // is why dir can still be tapped to enter it.
        tap(list, "..");
        assertEquals(0, list.getCheckedItemCount());
        tap(list, "dir");
        assertEquals(Arrays.asList(".."), rows(watch));
        // Entering the empty folder lists only the up row and shows the empty-folder text.
        assertEquals(View.VISIBLE, watch.findViewById(R.id.txtEmptyFolder).getVisibility());
    }

    @Test
    public void selectAllThenActOnSeveralSkipsTheUpRow() {
        write(home, "a.txt", "a");
        write(home, "b.txt", "b");
        FileChooser watch = launch(FileChooser.class);

        options(watch, "Select all");
        // "Select all" checks every row except the up row at index 0.
        assertFalse(list(watch).isItemChecked(0));
        assertEquals(2, list(watch).getCheckedItemCount());
        click(watch, "Options");
        through(watch, (ActionFileChooserMultiple action) -> click(action, "Select all"));
        assertEquals(2, list(watch).getCheckedItemCount());
        // Tapping the up row clears the checks, so the single-item actions screen is also tested
        // with its own "Select all".
        tap(list(watch), "..");
        ActionFileChooser single = select(watch, "a.txt");
        click(single, "Select all");
        close(single);
        assertEquals(2, list(watch).getCheckedItemCount());

        // A checked ".." row, as a long press on it leaves, is no item to act on.
        longPress(list(watch), "..");
        click(watch, "Options");
        ActionFileChooserMultiple action = open(watch);
        // The extra holds full paths in list order, and the up row that the long press left
        // checked is excluded.
        assertArrayEquals(new String[]{new File(home, "a.txt").getPath(), new File(home, "b.txt").getPath()},
                action.getIntent().getStringArrayExtra("f_path_multi"));
    }

    @Test
    public void homeAndWatchHomeSwitchStorage() {
        write(Environment.getExternalStorageDirectory(), "on-storage.txt", "");
        write(home, "in-app.txt", "");
        FileChooser watch = launch(FileChooser.class);

        // "Watch home" switches to external storage, and "Home" switches back to the app's files
        // folder.
        options(watch, "Watch home");
        assertTrue(rows(watch).contains("on-storage.txt"));
        options(watch, "Home");
        assertTrue(rows(watch).contains("in-app.txt"));
    }

    @Test
    public void settingsSwitchAndDefaultFolder() {
        File target = new File(Environment.getExternalStorageDirectory(), "Received");
        target.mkdirs();
        FileChooser watch = launch(FileChooser.class);

        click(watch, "Options");
        ActionFileChooserOptions options = open(watch);
        click(options, "Settings");
        WearSettings settings = open(options);
        ((SwitchMaterial) settings.findViewById(R.id.switchDefaultPlayer)).performClick();
        // Tapping the default-folder field opens MobileFolderChooser; tapping Received enters it,
        // and btnYes picks the folder shown.
        settings.findViewById(R.id.edtDefaultFolder).performClick();
        MobileFolderChooser folders = open(settings);
        tap(list(folders), "Received");
        folders.findViewById(R.id.btnYes).performClick();
        close(folders);

        assertEquals(target.getPath(), ((EditText) settings.findViewById(R.id.edtDefaultFolder)).getText().toString());
        SharedPreferences prefs = app.getSharedPreferences("myWear_File_Exp_Prefs", Context.MODE_PRIVATE);
        // The prefs are checked without closing the settings, so both values are stored as they
        // are chosen.
        assertEquals(target.getPath(), prefs.getString("default_save_folder", null));
        // The clicked switch stored default_player as false; the true default passed to getBoolean
        // makes sure a stored value is being read.
        assertFalse(prefs.getBoolean("default_player", true));
    }

    @Test
    public void keyboardTypingRules() {
        FileChooser watch = launch(FileChooser.class);
        create(watch, "Create file", "k");
        FileOpenTxt txt = open(watch);
        WearKeyboard keyboard = open(txt);
        EditText edit = keyboard.findViewById(R.id.edtText);

        // Trace: 'a' is typed, "AA" turns on capitals so 'b' comes out as 'B', and "aa" turns them
        // off; " 7" then adds a space and, after switching to the number keys, '7'. The two Enters
        // and one delete leave a single newline.
        typeKeys(keyboard, "a");
        click(keyboard, "AA");
        typeKeys(keyboard, "b");
        click(keyboard, "aa");
        typeKeys(keyboard, " 7");
        // On the number keys, the toggle reads "abc", the label that switches back to letters.
        assertEquals("abc", ((android.widget.Button) keyboard.findViewById(R.id.btnNumLetter)).getText().toString());
        click(keyboard, "Enter");
        click(keyboard, "Enter");
        keyboard.findViewById(R.id.btnApagar).performClick();
        assertEquals("aB 7\n", edit.getText().toString());
        click(keyboard, "OK");
        // OK returns the text in the "txt" extra.
        assertEquals("aB 7\n", shadowOf(keyboard).getResultIntent().getStringExtra("txt"));

        // A long press on delete empties the field.
        keyboard.findViewById(R.id.btnApagar).performLongClick();
        assertEquals("", edit.getText().toString());

        // Deleting a selection leaves the cursor where the selection was.
        typeKeys(keyboard, "abcd");
        // Selects "bc" in "abcd"; deleting it leaves the cursor at index 1, so 'x' lands between
        // 'a' and 'd'.
        edit.setSelection(1, 3);
        keyboard.findViewById(R.id.btnApagar).performClick();
        typeKeys(keyboard, "x");
        assertEquals("axd", edit.getText().toString());
    }
}
