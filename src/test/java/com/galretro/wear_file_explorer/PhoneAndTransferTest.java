/*
 * Robolectric tests for sending files between the phone and the watch, and for the phone-side
 * browser and settings. Each test starts with Bluetooth enabled and external storage as the
 * phone's root. Transfers run within the test process: startListener returns the
 * FileListenerService that receives files. Tests wait for the received file to reach its full
 * length and for the sending screen to finish before comparing bytes and the toast. Other tests
 * cover a send with no paired device, Bluetooth off, declining, refusing a folder, dropping names
 * with "..", back and menu navigation, and a settings folder that vanishes before confirmation.
 */
package com.galretro.wear_file_explorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.wearable.Asset;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PhoneAndTransferTest extends UiTestBase {
    private File storage;

    @Before
    public void setUpPhone() {
        storage = Environment.getExternalStorageDirectory();
        // Sends check the adapter first, so it is enabled here, and bluetoothOffSendsNothing turns
        // it back off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * Tapping a file row is expected to start ActionFileChooserMobile, which open hands back for
     * the test to drive.
     */
    private ActionFileChooserMobile pickOnPhone(String name) {
        FileChooserMobile phone = launch(FileChooserMobile.class);
        tap(list(phone), name);
        return open(phone);
    }

    private static String phoneToast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void fileSentFromThePhoneArrivesOnTheWatch() throws IOException {
        // A fixed seed gives the same 3000 random bytes on every run, so any mismatch is
        // repeatable.
        byte[] bytes = new byte[3000];
        new Random(7).nextBytes(bytes);
        Files.write(new File(storage, "pic.bin").toPath(), bytes);
        startListener();

        ActionFileChooserMobile send = pickOnPhone("pic.bin");
        assertEquals("pic.bin", ((TextView) send.findViewById(R.id.txtFileFolder)).getText().toString());
        assertNotNull(((ImageView) send.findViewById(R.id.imgFileFolder)).getDrawable());
        send.findViewById(R.id.btnYes).performClick();

        File received = new File(home, "pic.bin");
        // The file can reach full size before the send screen finishes, so both conditions are
        // awaited.
        waitUntil(() -> received.length() == bytes.length && send.isFinishing());
        assertArrayEquals(bytes, Files.readAllBytes(received.toPath()));
        assertEquals(app.getString(R.string.file_send_success), phoneToast());
    }

    @Test
    public void putReachingNoPairedDeviceShowsTheError() {
        write(storage, "a.txt", "a");
        ActionFileChooserMobile send = pickOnPhone("a.txt");
        send.findViewById(R.id.btnYes).performClick();

        waitUntil(send::isFinishing);
        assertEquals(app.getString(R.string.file_send_error), phoneToast());
    }

    @Test
    public void bluetoothOffSendsNothing() {
        write(storage, "a.txt", "a");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ActionFileChooserMobile send = pickOnPhone("a.txt");
        send.findViewById(R.id.btnYes).performClick();

        assertEquals(app.getString(R.string.bluetooth_off_msg), phoneToast());
        // With Bluetooth off, nothing is sent and the send screen stays open.
        assertFalse(send.isFinishing());
    }

    @Test
    public void noReturnsWithoutSending() {
        write(storage, "a.txt", "a");
        ActionFileChooserMobile send = pickOnPhone("a.txt");
        send.findViewById(R.id.btnNo).performClick();

        assertTrue(send.isFinishing());
        // The default true in getBooleanExtra makes the check fail if "result" is missing, so it
        // proves an explicit false.
        assertFalse(shadowOf(send).getResultIntent().getBooleanExtra("result", true));
    }

    @Test
    public void fileSentFromTheWatchArrivesInThePhonesSaveFolder() {
        File inbox = new File(storage, "Inbox");
        inbox.mkdirs();
        FileChooserMobile phone = launch(FileChooserMobile.class);
        // The save folder is first set through the phone UI: settings, folder chooser, "Inbox",
        // confirm. The field must then show Inbox's path before the watch sends.
        shadowOf(phone).clickMenuItem(R.id.settings);
        MobileSettings settings = open(phone);
        settings.findViewById(R.id.edtDefaultFolder).performClick();
        MobileFolderChooser folders = open(settings);
        tap(list(folders), "Inbox");
        folders.findViewById(R.id.btnYes).performClick();
        close(folders);
        assertEquals(inbox.getPath(), ((EditText) settings.findViewById(R.id.edtDefaultFolder)).getText().toString());
        startListener();

        write(home, "note.txt", "from the watch");
        FileChooser watch = launch(FileChooser.class);
        longPress(list(watch), "note.txt");
        click(watch, "Options");
        ActionFileChooser action = open(watch);
        click(action, "Send to phone");

        File received = new File(inbox, "note.txt");
        // "from the watch" is 14 bytes in UTF-8, the full length to wait for.
        waitUntil(() -> received.length() == 14 && action.isFinishing());
        assertEquals("from the watch", read(received));
        assertEquals(app.getString(R.string.file_send_success), lastToast());
    }

    @Test
    public void aFolderIsNotSent() {
        new File(home, "dir").mkdir();
        FileChooser watch = launch(FileChooser.class);
        longPress(list(watch), "dir");
        click(watch, "Options");
        ActionFileChooser action = open(watch);
        click(action, "Send to phone");
        assertEquals(app.getString(R.string.send_folder_error), lastToast());
    }

    @Test
    public void aNameLeavingTheSaveFolderIsDropped() throws InterruptedException {
        FileListenerService listener = startListener();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // receiveFileExecutor is driven directly with a one-thread executor, so both receives run
        // in order and awaitTermination waits for both.
        listener.receiveFileExecutor("../escaped.txt", Asset.createFromBytes(new byte[]{1}), executor);
        listener.receiveFileExecutor("kept.txt", Asset.createFromBytes(new byte[]{1}), executor);
        executor.shutdown();
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));

        // "../escaped.txt" would resolve to home's parent. No file may appear there, while the
        // plain name beside it is written into home.
        assertFalse(new File(home.getParentFile(), "escaped.txt").exists());
        assertTrue(new File(home, "kept.txt").exists());
    }

    @Test
    public void phoneBrowsingBackAndMenu() {
        write(new File(storage, "Music"), "song.mp3", "");
        FileChooserMobile phone = launch(FileChooserMobile.class);
        EditText path = phone.findViewById(R.id.edtPath);

        tap(list(phone), "Music");
        // Tapping a folder moves into it, and the path field follows.
        assertEquals(new File(storage, "Music").getPath(), path.getText().toString());
        assertEquals(Arrays.asList("..", "song.mp3"), rows(phone));
        write(new File(storage, "Music"), "new.mp3", "");
        // Refresh rereads the folder, picking up new.mp3, which was written after the listing.
        shadowOf(phone).clickMenuItem(R.id.refresh);
        assertEquals(Arrays.asList("..", "new.mp3", "song.mp3"), rows(phone));

        // Back goes up one folder, to the storage root.
        phone.onBackPressed();
        assertEquals(storage.getPath(), path.getText().toString());
        tap(list(phone), "Music");
        // internal_storage jumps from a subfolder back to the storage root.
        shadowOf(phone).clickMenuItem(R.id.internal_storage);
        assertEquals(storage.getPath(), path.getText().toString());

        shadowOf(phone).clickMenuItem(R.id.sd_card);
        // With no SD card found, the item reports it in a toast.
        assertEquals(app.getString(R.string.sd_card_not_found), phoneToast());
    }

    @Test
    public void settingsTakeOnlyAWritableFolderAndCancelKeepsTheOld() {
        new File(storage, "gone").mkdirs();
        // A stored save folder of "/old" is the value that cancelling must leave in place.
        app.getSharedPreferences("myWear_File_Exp_Prefs", Context.MODE_PRIVATE).edit()
                .putString("default_save_folder", "/old").commit();
        FileChooserMobile phone = launch(FileChooserMobile.class);
        shadowOf(phone).clickMenuItem(R.id.settings);
        MobileSettings settings = open(phone);

        settings.findViewById(R.id.edtDefaultFolder).performClick();
        MobileFolderChooser folders = open(settings);
        tap(list(folders), "gone");
        // Deleting the chosen folder before confirming makes it unwritable at confirm time, so the
        // chooser refuses it and stays open.
        new File(storage, "gone").delete();
        folders.findViewById(R.id.btnYes).performClick();
        assertEquals("You can't save files in this folder.", phoneToast());
        assertFalse(folders.isFinishing());

        folders.findViewById(R.id.btnNo).performClick();
        // Cancelling closes the chooser without touching the setting, so the field still shows
        // "/old".
        close(folders);
        assertEquals("/old", ((EditText) settings.findViewById(R.id.edtDefaultFolder)).getText().toString());
    }
}
