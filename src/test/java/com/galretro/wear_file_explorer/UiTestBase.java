/*
 * Base for the Robolectric UI tests, which drive the apps the way a user would. Before each test,
 * setUpApp grants the storage and media permissions, registers the Picasso provider and sets home
 * to the app's files folder. launch starts a launcher entry from the manifest. open builds
 * whatever activity its parent started last and records that child's start intent and parent, so
 * close can hand the child's result code and data back to the parent. through chains open, an
 * action and close. The remaining helpers find rows by their shown name, click buttons by their
 * text, type on WearKeyboard, run the main looper and poll background work with waitUntil.
 */
package com.galretro.wear_file_explorer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Drives the apps as a user would: starts the launcher entries, follows each started activity,
 * hands results back to the activity that asked for them, taps rows and buttons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UiTestBase {
    /**
     * Set in setUpApp before each test; write and the tests use it to reach prefs, strings and the
     * content resolver.
     */
    protected Application app;
    /** The watch app's home: its files folder from Android 13 on. */
    protected File home;
    /**
     * Maps each child built by open to the intent that started it; close hands this intent to
     * receiveResult, which uses it to find the request code the parent started the child with.
     */
    private final Map<Activity, Intent> startIntents = new HashMap<>();
    /**
     * Maps each child built by open to the activity that started it; close looks the parent up
     * here, so close works only on children obtained through open.
     */
    private final Map<Activity, Activity> starters = new HashMap<>();
    /**
     * Holds every service built by startListener, so stopServices can destroy it after the test.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so permission checks in the app pass in every test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Android creates the manifest's providers at start; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The watch app's home in these tests; Start also lists this folder when it runs the watch
        // app.
        home = app.getFilesDir();
    }

    @After
    public void stopServices() {
        // JUnit builds a new test instance for each test, so this list only holds the services
        // started by the current test.
        for (ServiceController<?> service : services) {
            service.destroy();
        }
    }

    /** Starts the paired side's listener, as Play services does when an item arrives. */
    protected FileListenerService startListener() {
        // Only create() runs; the service is neither started with an intent nor bound.
        ServiceController<FileListenerService> service = Robolectric.buildService(FileListenerService.class).create();
        services.add(service);
        return service.get();
    }

    /** Starts the launcher entry of the given activity from the manifest, as Android would. */
    protected <T extends Activity> T launch(Class<T> entry) {
        // A launcher intent limited to this package; queryIntentActivities answers from the
        // manifest's intent filters.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
            if (info.activityInfo.name.equals(entry.getName())) {
                // setClassName makes the intent explicit, so the activity gets the same MAIN
                // launcher intent Android would send; setup() runs it through create, start and
                // resume.
                return Robolectric.buildActivity(entry, main.setClassName(app, info.activityInfo.name)).setup().get();
            }
        }
        // Also reached when the class exists but has no MAIN/LAUNCHER filter in the manifest.
        throw new AssertionError(entry.getName() + " is no launcher entry");
    }

    /** Opens the activity that parent started last. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Activity parent) {
        // getNextStartedActivity consumes the intent, so a second open for the same start fails
        // with "nothing was started".
        Intent intent = shadowOf(parent).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        try {
            // Unchecked cast: if the caller's T differs from the started component's class, the
            // ClassCastException surfaces at the call site.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T child = Robolectric.buildActivity(type, intent).setup().get();
            startIntents.put(child, intent);
            starters.put(child, parent);
            return child;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the finished child's result to the activity that started it. */
    protected void close(Activity child) {
        // Runs the main looper first, so work the child has posted is done before its result code
        // and data are read.
        idle();
        shadowOf(starters.get(child)).receiveResult(startIntents.get(child),
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Runs the main looper again, so whatever the parent posts while handling the result is
        // done before the caller's asserts.
        idle();
    }

    /** Opens what parent started, lets act work in it, and hands its result back. */
    protected <T extends Activity> void through(Activity parent, Consumer<T> act) {
        T child = open(parent);
        act.accept(child);
        close(child);
    }

    protected static ListView list(Activity activity) {
        return activity.findViewById(R.id.listFileChooser);
    }

    protected static List<String> rows(Activity activity) {
        return rows(list(activity));
    }

    /**
     * An item with an empty name is the up row; it is listed as "..", so tests can tap or find it
     * by that name.
     */
    protected static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Item item = (Item) list.getAdapter().getItem(i);
            names.add(item.getName().isEmpty() ? ".." : item.getName());
        }
        return names;
    }

    protected static int row(ListView list, String name) {
        // indexOf returns the first match, so when two rows share a name, the first one is used.
        int index = rows(list).indexOf(name);
        if (index < 0) throw new AssertionError(name + " not in " + rows(list));
        return index;
    }

    protected static void tap(ListView list, String name) {
        int index = row(list, name);
        // Builds a fresh row view (null convertView) and passes the index as both position and id,
        // so the list's OnItemClickListener runs as it would on a real tap.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
    }

    protected static void longPress(ListView list, String name) {
        int index = row(list, name);
        // Calls the long-click listener directly, with a null view and the index as both position
        // and id; if the list has no such listener set, this throws NullPointerException.
        list.getOnItemLongClickListener().onItemLongClick(list, null, index, index);
    }

    /** Clicks the button that shows text, which runs its android:onClick handler. */
    protected static void click(Activity activity, String text) {
        // Searches the activity's whole view tree depth-first, so the first Button whose text
        // matches, in layout order, is the one clicked.
        View button = find(activity.getWindow().getDecorView(), text);
        if (button == null) throw new AssertionError("no button " + text);
        button.performClick();
        // Runs the main looper, so the handler's posted effects, such as started activities and
        // toasts, are in place on return.
        idle();
    }

    private static View find(View view, String text) {
        // Only Button views, including their subclasses, are matched; contentEquals compares
        // characters, so styled text matches too.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Types lower-case letters, digits, signs and spaces on WearKeyboard's own keys, switching
     * between its letter and number keys as needed.
     */
    protected static void typeKeys(WearKeyboard keyboard, String text) {
        for (char c : text.toCharArray()) {
            if (c == ' ') {
                click(keyboard, "Space");
                continue;
            }
            // Letters are looked up in txt_keyboard, and every other character in num_keyboard.
            // Example: for "a7", the 'a' uses the letter keys, then '7' needs the number keys.
            View keys = keyboard.findViewById(Character.isLetter(c) ? R.id.txt_keyboard : R.id.num_keyboard);
            // When the needed key set is hidden, press the toggle by whatever label it shows at
            // that moment, which switches the visible key set.
            if (keys.getVisibility() != View.VISIBLE) {
                click(keyboard, ((Button) keyboard.findViewById(R.id.btnNumLetter)).getText().toString());
            }
            // Presses the key directly, without running the looper between keys; a character with
            // no matching key leaves find returning null and throws NullPointerException.
            find(keys, String.valueOf(c)).performClick();
        }
    }

    /** Types text and confirms it. */
    protected static void type(WearKeyboard keyboard, String text) {
        typeKeys(keyboard, text);
        // Only presses OK; the caller still has to call close to hand the keyboard's result to the
        // activity that opened it.
        click(keyboard, "OK");
    }

    protected static String lastToast() {
        // Runs the main looper first, so a toast that was posted has been shown; if no toast was
        // shown, getLatestToast is null and this throws.
        idle();
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app's background threads, running what they post to the main thread. */
    protected static void waitUntil(BooleanSupplier done) {
        // A ten-second wall-clock limit, after which the test fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each pass runs what background threads posted to the main looper, then yields so
            // those threads can move on.
            idle();
            Thread.yield();
        }
        // A last run catches posts made just as the condition became true.
        idle();
    }

    protected static File write(File dir, String name, String text) {
        File file = new File(dir, name);
        try {
            // Creates any missing parent folders, so write(new File(home, "dir"), ...) also makes
            // dir; a failed write then surfaces as an AssertionError.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    protected static String read(File file) {
        try {
            // Reads the whole file and decodes it as UTF-8, the same charset write uses.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
