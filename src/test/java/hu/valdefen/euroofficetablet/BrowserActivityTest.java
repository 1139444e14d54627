/*
 * Drives BrowserActivity through Robolectric over a docs folder that each test builds with
 * Screens.file. Each test starts the activity with an intent extra ("dir", "searchFiles" or
 * "recentlyUsed"). It acts through menu items, long presses and alert buttons, then checks the
 * names Screens.listed reports and the files on disk. Background work such as copying, moving,
 * deleting, searching and icon loading is awaited with waitFor or by waiting for the progress
 * dialog to close.
 */
package hu.valdefen.euroofficetablet;

import static hu.valdefen.euroofficetablet.Screens.click;
import static hu.valdefen.euroofficetablet.Screens.clickRow;
import static hu.valdefen.euroofficetablet.Screens.file;
import static hu.valdefen.euroofficetablet.Screens.follow;
import static hu.valdefen.euroofficetablet.Screens.idle;
import static hu.valdefen.euroofficetablet.Screens.latestAlert;
import static hu.valdefen.euroofficetablet.Screens.listed;
import static hu.valdefen.euroofficetablet.Screens.press;
import static hu.valdefen.euroofficetablet.Screens.recentlyUsed;
import static hu.valdefen.euroofficetablet.Screens.returnTo;
import static hu.valdefen.euroofficetablet.Screens.storage;
import static hu.valdefen.euroofficetablet.Screens.waitFor;
import static hu.valdefen.euroofficetablet.Screens.writeRecentlyUsed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hu.valdefen.euroofficetablet.gui.browser.AddFileToRecentlyUsed;
import hu.valdefen.euroofficetablet.gui.browser.BrowserActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The file browser; its folder select mode is JNIConnectionTest's save browser. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * Rebuilt for every test with b.doc (2048 bytes), a.odt (10) and c.txt (300), so the name
     * order and the size order of these files differ.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = new File(storage(), "docs");
        file(dir, "b.doc", 2048);
        file(dir, "a.odt", 10);
        file(dir, "c.txt", 300);
    }

    private BrowserActivity browser(String folder) {
        // The "dir" extra picks the folder that is listed first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("dir", folder);
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    private static void menu(BrowserActivity browser, int idResource) {
        // Menu item ids are integer resources, so the id is resolved before clicking; idle then
        // runs the posted work so any dialog it opens is showing.
        shadowOf(browser).clickMenuItem(browser.getResources().getInteger(idResource));
        idle();
    }

    private static void longPress(BrowserActivity browser, String name) {
        ListView list = (ListView) browser.findViewById(R.id.browser_listview);
        // The row index comes from the listed names and is passed as both position and id, with no
        // row view.
        int row = listed(browser).indexOf(name);
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
    }

    /** Long-presses the named row, picks the copy or move menu item, types the target and presses OK. */
    private static void sendTo(BrowserActivity browser, String name, int menuResource, File target) {
        longPress(browser, name);
        menu(browser, menuResource);
        ((TextView) latestAlert().findViewById(R.id.copy_and_move_path)).setText(target.getAbsolutePath());
        press(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void listsFoldersAndOpenableFilesWithIconSizeAndDate() throws Exception {
        // A folder, a hidden folder, a hidden file, a .png and a .docx are added; the listing must
        // put folders first, then openable files by name, and leave out dot-named entries and the
        // image.
        new File(dir, "sub").mkdir();
        new File(dir, ".hidden").mkdir();
        file(dir, ".secret.odt", 1);
        file(dir, "photo.png", 1);
        file(dir, "report.docx", 1);
        BrowserActivity browser = browser(dir.getAbsolutePath());
        assertEquals(Arrays.asList("sub", "a.odt", "b.doc", "c.txt", "report.docx"), listed(browser));
        assertEquals(View.VISIBLE, browser.findViewById(R.id.browser_jump_parent).getVisibility());

        ListView list = (ListView) browser.findViewById(R.id.browser_listview);
        // Position 2 is b.doc because the folder sub takes 0 and a.odt 1; its 2048 bytes show as
        // 2.00 kB.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("b.doc", ((TextView) row.findViewById(R.id.browser_row_name)).getText().toString());
        assertEquals("2.00 kB", ((TextView) row.findViewById(R.id.browser_row_size)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.browser_row_date)).getText().length() > 0);
        ImageView icon = (ImageView) row.findViewById(R.id.browser_row_icon);
        // The icon is set in the background, so the test waits for a drawable.
        waitFor(() -> icon.getDrawable() != null);
        View folderRow = list.getAdapter().getView(0, null, list);
        // Folder rows hide their size view.
        assertEquals(View.GONE, folderRow.findViewById(R.id.browser_row_size).getVisibility());

        // Jumping to the parent lists the storage root, which holds docs.
        click(browser, R.id.browser_jump_parent);
        assertTrue(listed(browser).contains("docs"));
    }

    @Test
    public void recentlyUsedKeepsSixteenNewestFirstWithoutRepeatsOrMissingFiles() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < 17; i++) {
            paths.add(0, file(dir, "f" + i + ".odt", 1).getAbsolutePath());
            new AddFileToRecentlyUsed(app, paths.get(0)).run();
        }
        assertEquals(paths.subList(0, 16), recentlyUsed(app));

        // After f15 (paths[1]) is deleted and f11 (paths[5]) is added again, the deleted file
        // disappears and f11 moves to the front instead of appearing twice, leaving fifteen
        // entries.
        new File(paths.get(1)).delete();
        new AddFileToRecentlyUsed(app, paths.get(5)).run();
        List<String> expected = new ArrayList<String>(paths.subList(0, 16));
        expected.remove(paths.get(1));
        expected.remove(paths.get(5));
        expected.add(0, paths.get(5));
        assertEquals(expected, recentlyUsed(app));
    }

    @Test
    public void ordersByNameDateOrSizeAscendingOrDescending() {
        // Dates run b.doc oldest, then c.txt, then a.odt. Row 1 ascending gives b, c, a, which is
        // date order. Row 2 descending gives b (2048), c (300), a (10), which is size order, and
        // row 2 ascending reverses it. Row 0 descending gives c, b, a by name.
        new File(dir, "a.odt").setLastModified(3000000);
        new File(dir, "b.doc").setLastModified(1000000);
        new File(dir, "c.txt").setLastModified(2000000);
        BrowserActivity browser = browser(dir.getAbsolutePath());
        order(browser, 1, false);
        assertEquals(Arrays.asList("b.doc", "c.txt", "a.odt"), listed(browser));
        order(browser, 2, true);
        assertEquals(Arrays.asList("b.doc", "c.txt", "a.odt"), listed(browser));
        order(browser, 2, false);
        assertEquals(Arrays.asList("a.odt", "c.txt", "b.doc"), listed(browser));
        order(browser, 0, true);
        assertEquals(Arrays.asList("c.txt", "b.doc", "a.odt"), listed(browser));
    }

    /**
     * Picks a row in the order dialog, sets its descending checkbox (the dialog's custom view) and
     * confirms.
     */
    private static void order(BrowserActivity browser, int row, boolean descending) {
        menu(browser, R.integer.browser_id_menu_order);
        AlertDialog dialog = latestAlert();
        dialog.getListView().performItemClick(null, row, row);
        ((CheckBox) shadowOf(dialog).getView()).setChecked(descending);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void newFolder() {
        BrowserActivity browser = browser(dir.getAbsolutePath());
        menu(browser, R.integer.browser_id_menu_newdir);
        ((EditText) shadowOf(latestAlert()).getView()).setText("Reports");
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(dir, "Reports").isDirectory());
        // The new folder comes first because folders are listed before files.
        assertEquals("Reports", listed(browser).get(0));
    }

    @Test
    public void copyToAFolderPickedInTheFolderBrowser() throws Exception {
        new File(dir, "dest").mkdir();
        BrowserActivity browser = browser(dir.getAbsolutePath());
        longPress(browser, "a.odt");
        menu(browser, R.integer.browser_id_menu_copy);
        AlertDialog dialog = latestAlert();
        // Browse opens a second BrowserActivity in folder select mode; docs and then dest are
        // opened in it before OK. Returning delivers the chosen folder into the copy dialog, which
        // is still open, and fills its path field.
        dialog.findViewById(R.id.copy_and_move_button_browse).performClick();
        BrowserActivity picker = follow(browser, BrowserActivity.class);
        clickRow(picker, "docs");
        clickRow(picker, "dest");
        click(picker, R.id.browser_folder_select_ok);
        returnTo(browser, picker);
        assertEquals(new File(dir, "dest").getAbsolutePath(),
                ((TextView) dialog.findViewById(R.id.copy_and_move_path)).getText().toString());

        // The copy runs behind a progress dialog with the copy title; once it closes, dest holds a
        // 10-byte copy and the source is still there.
        press(AlertDialog.BUTTON_POSITIVE);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(browser.getString(R.string.browser_operation_copy_title), shadowOf(progress).getTitle().toString());
        waitFor(() -> !progress.isShowing());
        assertEquals(10, new File(dir, "dest/a.odt").length());
        assertTrue(new File(dir, "a.odt").exists());
    }

    @Test
    public void moveAndDeleteTheSelection() throws Exception {
        new File(dir, "dest").mkdir();
        BrowserActivity browser = browser(dir.getAbsolutePath());
        sendTo(browser, "a.odt", R.integer.browser_id_menu_move, new File(dir, "dest"));
        // The source disappears from the listing only after the move and the refresh finish.
        waitFor(() -> !listed(browser).contains("a.odt"));
        assertTrue(new File(dir, "dest/a.odt").exists());

        // Deleting the folder removes the a.odt that was just moved into it as well.
        longPress(browser, "dest");
        menu(browser, R.integer.browser_id_menu_delete);
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> !listed(browser).contains("dest"));
        assertFalse(new File(dir, "dest").exists());
    }

    @Test
    public void moveThatCannotCopyKeepsTheSource() throws Exception {
        File dest = new File(dir, "dest");
        // dest already holds a 3-byte a.odt.
        file(dest, "a.odt", 3);
        BrowserActivity browser = browser(dir.getAbsolutePath());
        // Moves to a folder that does not exist and to dest, where the name is taken, must both
        // keep the 10-byte source, and the existing 3-byte file must not be overwritten.
        for (File target : new File[] {new File(dir, "missing"), dest}) {
            sendTo(browser, "a.odt", R.integer.browser_id_menu_move, target);
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            waitFor(() -> !progress.isShowing());
            assertEquals(10, new File(dir, "a.odt").length());
        }
        assertEquals(3, new File(dest, "a.odt").length());
    }

    @Test
    public void searchRecreatedByRotationListsEachMatchOnce() throws Exception {
        // The "searchFiles" extra searches the storage; recreate() rebuilds the activity as a
        // rotation would. The sleep and idle give any second search time to add rows, so the
        // sorted result proves each of the three files appears exactly once.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("searchFiles", true);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().recreate().get();
        waitFor(() -> listed(browser).size() >= 3);
        Thread.sleep(300);
        idle();
        List<String> found = listed(browser);
        Collections.sort(found);
        assertEquals(Arrays.asList("a.odt", "b.doc", "c.txt"), found);
    }

    @Test
    public void folderIntoItselfIsRefused() throws Exception {
        File sub = new File(dir, "sub");
        file(sub, "x.odt", 1);
        BrowserActivity browser = browser(dir.getAbsolutePath());
        // Copying sub into a folder inside sub is refused with a toast, and no progress dialog is
        // opened.
        sendTo(browser, "sub", R.integer.browser_id_menu_copy, new File(sub, "inner"));
        assertEquals(browser.getString(R.string.browser_opreation_copy_same_directory_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void renameDialog() {
        BrowserActivity browser = browser(dir.getAbsolutePath());
        String path = new File(dir, "c.txt").getAbsolutePath();
        browser.newBrowserDialog("Rename", "New name:", browser.getResources().getInteger(R.integer.browser_operation_rename),
                path, 2).show(browser.getFragmentManager(), "renameAlert");
        idle();
        EditText name = (EditText) shadowOf(latestAlert()).getView();
        // The field starts with the current name; after the rename the listing is sorted again
        // with the new name.
        assertEquals("c.txt", name.getText().toString());
        name.setText("notes.txt");
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(dir, "notes.txt").exists());
        assertEquals(Arrays.asList("a.odt", "b.doc", "notes.txt"), listed(browser));
    }

    @Test
    public void fileItCannotOpenGivesAToast() throws Exception {
        File pdf = file(dir, "scan.pdf", 1);
        // The pdf is written straight into the recently used list so that it is listed; opening it
        // must only give the unsupported-format toast.
        writeRecentlyUsed(RuntimeEnvironment.getApplication(), pdf.getAbsolutePath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("recentlyUsed", true);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        clickRow(browser, "scan.pdf");
        assertEquals(browser.getString(R.string.browser_operation_not_supported_format_toast), ShadowToast.getTextOfLatestToast());
    }
}
