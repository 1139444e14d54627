package hu.valdefen.euroofficetablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import hu.valdefen.euroofficetablet.gui.browser.BrowserActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test helpers that move between screens the way Android does. */
final class Screens {

    private Screens() {
    }

    /** Starts the app the way the launcher does: the package's launch intent, which names JNIConnection. */
    static JNIConnection launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(JNIConnection.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(JNIConnection.class, launch).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Brings up the activity that parent started last, with the intent it was started with. */
    static <T extends Activity> T follow(Activity parent, Class<T> type) {
        Intent started = shadowOf(parent).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Hands the finished child's result back to the parent that started it. */
    static void returnTo(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the dialog shown last. */
    static void press(int which) {
        latestAlert().getButton(which).performClick();
        idle();
    }

    /** Clicks the browser's row that shows the named file or folder. */
    static void clickRow(BrowserActivity browser, String name) {
        int row = listed(browser).indexOf(name);
        assertTrue(name + " is not listed", row >= 0);
        ((ListView) browser.findViewById(R.id.browser_listview)).performItemClick((View) null, row, row);
        idle();
    }

    /** Picks the named file in the browser: its row, then yes in the open dialog. */
    static void open(BrowserActivity browser, String name) {
        clickRow(browser, name);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /** Runs the main looper until the condition holds, for work that other threads hand to it. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The recently used list as AddFileToRecentlyUsed keeps it. */
    static List<String> recentlyUsed(Context context) {
        File list = context.getFileStreamPath("recentlyUsed");
        try {
            return list.exists() ? Files.readAllLines(list.toPath()) : Collections.<String>emptyList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void writeRecentlyUsed(Context context, String... paths) throws IOException {
        Files.write(context.getFileStreamPath("recentlyUsed").toPath(), Arrays.asList(paths));
    }

    /** The names that the browser lists, in order. */
    static List<String> listed(BrowserActivity browser) {
        ListView list = (ListView) browser.findViewById(R.id.browser_listview);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((BrowserActivity.BrowserAdapterItem) list.getAdapter().getItem(i)).getFile().getName());
        }
        return names;
    }

    static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    static File file(File dir, String name, int bytes) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        return f;
    }
}
