/*
 * Robolectric tests of OpenScreenActivity's buttons and startup dialogs, each on a freshly built
 * screen. The browse, recently used, local and search buttons each start BrowserActivity with
 * different contents, checked through follow and listed. The info, settings, notice, exit and
 * temporary-file dialogs are checked through shadow dialogs and the screen's result intent. State
 * shared with the screen lives in the "sharedPrefStrings" preferences: the default folder and the
 * flag that hides the startup notice.
 */
package hu.valdefen.euroofficetablet;

import static hu.valdefen.euroofficetablet.Screens.click;
import static hu.valdefen.euroofficetablet.Screens.file;
import static hu.valdefen.euroofficetablet.Screens.follow;
import static hu.valdefen.euroofficetablet.Screens.latestAlert;
import static hu.valdefen.euroofficetablet.Screens.listed;
import static hu.valdefen.euroofficetablet.Screens.open;
import static hu.valdefen.euroofficetablet.Screens.press;
import static hu.valdefen.euroofficetablet.Screens.recentlyUsed;
import static hu.valdefen.euroofficetablet.Screens.returnTo;
import static hu.valdefen.euroofficetablet.Screens.storage;
import static hu.valdefen.euroofficetablet.Screens.waitFor;
import static hu.valdefen.euroofficetablet.Screens.writeRecentlyUsed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import hu.valdefen.euroofficetablet.gui.browser.BrowserActivity;
import hu.valdefen.euroofficetablet.gui.openScreen.NotifyDialog;
import hu.valdefen.euroofficetablet.gui.openScreen.OpenScreenActivity;
import hu.valdefen.euroofficetablet.gui.openScreen.UserSettingsActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the open screen does; its new document and the way back out are in JNIConnectionTest. */
@RunWith(RobolectricTestRunner.class)
public class OpenScreenActivityTest {

    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("sharedPrefStrings", Context.MODE_PRIVATE);
    }

    private OpenScreenActivity openScreen() {
        return Robolectric.buildActivity(OpenScreenActivity.class).setup().get();
    }

    @Test
    public void browsedFileIsReturnedAndJoinsTheRecentlyUsedList() throws Exception {
        File doc = file(storage(), "minutes.doc", 5);
        OpenScreenActivity screen = openScreen();
        click(screen, R.id.openScreen_browse_icon);
        BrowserActivity browser = follow(screen, BrowserActivity.class);
        open(browser, "minutes.doc");
        returnTo(screen, browser);
        // The picked path comes back as a CharSequence extra named "browser-return"; the recently
        // used list is updated in the background, hence waitFor.
        assertEquals(doc.getAbsolutePath(), shadowOf(screen).getResultIntent().getCharSequenceExtra("browser-return").toString());
        waitFor(() -> recentlyUsed(app).equals(Arrays.asList(doc.getAbsolutePath())));
    }

    @Test
    public void recentlyUsedFilesListedNewestFirst() throws Exception {
        File older = file(storage(), "older.odt", 1);
        File newer = file(storage(), "newer.odt", 1);
        // The missing path is dropped from the listing, and the remaining entries keep the stored
        // newest-first order.
        writeRecentlyUsed(app, newer.getAbsolutePath(), "/gone/missing.odt", older.getAbsolutePath());
        OpenScreenActivity screen = openScreen();
        click(screen, R.id.openscreen_bt_recently);
        BrowserActivity browser = follow(screen, BrowserActivity.class);
        assertEquals(Arrays.asList("newer.odt", "older.odt"), listed(browser));
    }

    @Test
    public void localFilesShowTheDefaultFolder() throws Exception {
        File local = new File(storage(), "local");
        file(local, "draft.odt", 1);
        prefs.edit().putString("localFolder", local.getAbsolutePath()).commit();
        OpenScreenActivity screen = openScreen();
        click(screen, R.id.openscreen_bt_local);
        BrowserActivity browser = follow(screen, BrowserActivity.class);
        // browser_parent_dir shows the folder being listed.
        assertEquals(local.getAbsolutePath(), ((TextView) browser.findViewById(R.id.browser_parent_dir)).getText().toString());
        assertEquals(Arrays.asList("draft.odt"), listed(browser));
    }

    @Test
    public void searchFindsOpenableFilesFilteredByTheTypedText() throws Exception {
        // The pdf is not openable, so the first search across nested folders finds three files.
        // Typing BUDGET in capitals still matches both budget files, and letter.docx drops out.
        file(new File(storage(), "a/b"), "budget.odt", 1);
        file(new File(storage(), "c"), "budget.txt", 1);
        file(storage(), "letter.docx", 1);
        file(storage(), "budget.pdf", 1);
        OpenScreenActivity screen = openScreen();
        click(screen, R.id.bt_search);
        BrowserActivity browser = follow(screen, BrowserActivity.class);
        waitFor(() -> listed(browser).size() == 3);
        ((EditText) browser.findViewById(R.id.browser_search_field)).setText("BUDGET");
        click(browser, R.id.browser_search_button);
        assertEquals(Arrays.asList("budget.odt", "budget.txt"), sorted(listed(browser)));
    }

    private static List<String> sorted(List<String> names) {
        // Sorting with null uses natural order, since the search does not fix an order.
        names.sort(null);
        return names;
    }

    @Test
    public void informationDialogRatesShowsOtherAppsAndCloses() {
        OpenScreenActivity screen = openScreen();
        click(screen, R.id.bt_info);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(Html.fromHtml(app.getString(R.string.infromation_content)).toString(),
                ((TextView) info.findViewById(R.id.information_content)).getText().toString());
        info.findViewById(R.id.information_rate).performClick();
        // The rate link starts a VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());

        info.findViewById(R.id.information_others).performClick();
        Dialog notify = ShadowDialog.getLatestDialog();
        assertTrue(notify instanceof NotifyDialog && notify.isShowing());
        // Each app button in the notify dialog starts one VIEW intent, so two started activities
        // are read.
        notify.findViewById(R.id.calcButton).performClick();
        notify.findViewById(R.id.presenterButton).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());

        info.findViewById(R.id.information_close).performClick();
        assertFalse(info.isShowing());
    }

    @Test
    public void settingsButtonOpensTheSettings() {
        OpenScreenActivity screen = openScreen();
        click(screen, R.id.bt_settings);
        assertEquals(UserSettingsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newVersionNoticeKeepsDontShowAgain() {
        openScreen();
        // On first start a new-version notice shows. Ticking nevershow and pressing the negative
        // button stores skipMessage as true.
        AlertDialog notice = latestAlert();
        assertTrue(notice.isShowing());
        ((CheckBox) notice.findViewById(R.id.nevershow)).setChecked(true);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean("skipMessage", false));

        // Clearing the remembered dialogs means null below proves the second screen showed none.
        ShadowDialog.reset();
        openScreen();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backAnsweredNoStays() {
        OpenScreenActivity screen = openScreen();
        screen.onBackPressed();
        assertEquals(app.getString(R.string.openscreen_exit_dialog_message),
                shadowOf(latestAlert()).getMessage().toString());
        // Answering no to the exit question keeps the screen open.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void crashTempFileIsOfferedToOpenOrDelete() throws Exception {
        // skipMessage hides the startup notice, so the latest alert is the one about the temporary
        // file.
        prefs.edit().putBoolean("skipMessage", true).commit();
        File doc = file(storage(), "thesis.odt", 4);
        // A file named with a "~" prefix next to a recently used document is offered at start: the
        // positive button returns its path in "fileToOpen".
        File temp = file(storage(), "~thesis.odt", 4);
        writeRecentlyUsed(app, doc.getAbsolutePath());

        OpenScreenActivity screen = openScreen();
        assertEquals(app.getString(R.string.openscreen_temporaryfile_open_dialog_title),
                shadowOf(latestAlert()).getTitle().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(temp.getAbsolutePath(), shadowOf(screen).getResultIntent().getCharSequenceExtra("fileToOpen").toString());

        openScreen();
        // On a second screen the negative button deletes the temporary file.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(temp.exists());
    }
}
