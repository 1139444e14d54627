/*
 * Robolectric tests standing in for the native editor. NativeEditor.CALLS records each native call
 * that JNIConnection makes as a string, and assertCalls compares the whole list in order. Before
 * each test the record is cleared and the editor activity is started with Screens.launch. Each
 * test then calls a static JNIConnection entry point, walks the activities it starts with follow
 * and returnTo, and checks what came back.
 */
package hu.valdefen.euroofficetablet;

import static hu.valdefen.euroofficetablet.Screens.click;
import static hu.valdefen.euroofficetablet.Screens.file;
import static hu.valdefen.euroofficetablet.Screens.follow;
import static hu.valdefen.euroofficetablet.Screens.open;
import static hu.valdefen.euroofficetablet.Screens.press;
import static hu.valdefen.euroofficetablet.Screens.returnTo;
import static hu.valdefen.euroofficetablet.Screens.storage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import hu.valdefen.app.App;
import hu.valdefen.euroofficetablet.gui.browser.BrowserActivity;
import hu.valdefen.euroofficetablet.gui.openScreen.OpenScreenActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The calls that the Qt editor makes on JNIConnection, and what comes back to it. */
@RunWith(RobolectricTestRunner.class)
public class JNIConnectionTest {

    private Context app;
    private JNIConnection editor;

    @Before
    public void start() {
        // CALLS is static, so without clearing, calls from earlier tests would stay in the list.
        NativeEditor.CALLS.clear();
        app = RuntimeEnvironment.getApplication();
        editor = Screens.launch();
    }

    @After
    public void resetLocale() {
        // The default locale is process-wide, and settingsFromTheStoredPreferences sets Hungarian.
        Locale.setDefault(Locale.US);
    }

    private void assertCalls(String... calls) {
        assertEquals(Arrays.asList(calls), NativeEditor.CALLS);
    }

    @Test
    public void startsWithAppAsTheApplication() {
        assertTrue(app instanceof App);
    }

    @Test
    public void documentOpenedWithViewGivesItsPath() throws Exception {
        // A file URI hands over its path unchanged.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File("/sdcard/letter.odt")));
        Robolectric.buildActivity(JNIConnection.class, view).setup();
        assertEquals("/sdcard/letter.odt", JNIConnection.getInitParams());

        Uri link = Uri.parse("content://mail.attachments/42/minutes.odt");
        // The content resolver serves three bytes for this content URI. The URI has no file path,
        // so the editor gets a copy named after its last segment, holding the same bytes.
        shadowOf(app.getContentResolver()).registerInputStream(link, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        Robolectric.buildActivity(JNIConnection.class, new Intent(Intent.ACTION_EDIT, link)).setup();
        File copy = new File(JNIConnection.getInitParams());
        assertEquals("minutes.odt", copy.getName());
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void openScreenNewDocument() {
        JNIConnection.openOpenScreen();
        OpenScreenActivity screen = follow(editor, OpenScreenActivity.class);
        click(screen, R.id.bt_add);
        returnTo(editor, screen);
        // The new document button leads to exactly one n_openNewFile call.
        assertCalls("n_openNewFile()");
    }

    @Test
    public void openScreenChosenFile() throws Exception {
        File doc = file(storage(), "report.odt", 10);
        JNIConnection.openOpenScreen();
        OpenScreenActivity screen = follow(editor, OpenScreenActivity.class);
        click(screen, R.id.openscreen_bt_browse);
        BrowserActivity browser = follow(screen, BrowserActivity.class);
        open(browser, "report.odt");
        // The chosen file goes back through the open screen before it reaches the editor, so two
        // returnTo steps are needed.
        returnTo(screen, browser);
        returnTo(editor, screen);
        assertCalls("n_openFile(" + doc.getAbsolutePath() + ")");
    }

    @Test
    public void leavingTheOpenScreenExits() {
        JNIConnection.openOpenScreen();
        OpenScreenActivity screen = follow(editor, OpenScreenActivity.class);
        screen.onBackPressed();
        // Confirming the exit dialog makes the editor call n_callExit and finish.
        press(AlertDialog.BUTTON_POSITIVE);
        returnTo(editor, screen);
        assertCalls("n_callExit()");
        assertTrue(editor.isFinishing());
    }

    @Test
    public void browserAtTheStorageRoot() throws Exception {
        File doc = file(storage(), "notes.txt", 3);
        JNIConnection.openBrowser();
        BrowserActivity browser = follow(editor, BrowserActivity.class);
        open(browser, "notes.txt");
        returnTo(editor, browser);
        assertCalls("n_openFile(" + doc.getAbsolutePath() + ")");
    }

    @Test
    public void inEditorBrowserAtTheDefaultFolder() throws Exception {
        File folder = new File(storage(), "work");
        File doc = file(folder, "plan.docx", 3);
        // "localFolder" in the "sharedPrefs" file "sharedPrefStrings" is the folder the in-editor
        // browser opens at.
        app.getSharedPreferences("sharedPrefStrings", Context.MODE_PRIVATE).edit()
                .putString("localFolder", folder.getAbsolutePath()).commit();
        JNIConnection.openInEditorBrowser();
        BrowserActivity browser = follow(editor, BrowserActivity.class);
        open(browser, "plan.docx");
        returnTo(editor, browser);

        JNIConnection.openInEditorBrowser();
        BrowserActivity backedOut = follow(editor, BrowserActivity.class);
        // Backing out of the browser without choosing a file gives n_showMW instead of an open
        // call.
        backedOut.onBackPressed();
        returnTo(editor, backedOut);
        assertCalls("n_openFile(" + doc.getAbsolutePath() + ")", "n_showMW()");
    }

    @Test
    public void saveBrowserGivesTheFolderOrNothing() {
        File folder = new File(storage(), "saved");
        folder.mkdirs();
        app.getSharedPreferences("sharedPrefStrings", Context.MODE_PRIVATE).edit()
                .putString("localFolder", folder.getAbsolutePath()).commit();
        JNIConnection.openSaveBrowser();
        BrowserActivity picker = follow(editor, BrowserActivity.class);
        // OK returns the folder shown, here localFolder, as n_saveFile(path); cancel gives
        // n_saveFile() with no argument.
        click(picker, R.id.browser_folder_select_ok);
        returnTo(editor, picker);

        JNIConnection.openSaveBrowser();
        BrowserActivity cancelled = follow(editor, BrowserActivity.class);
        click(cancelled, R.id.browser_folder_select_cancel);
        returnTo(editor, cancelled);
        assertCalls("n_saveFile(" + folder.getAbsolutePath() + ")", "n_saveFile()");
    }

    @Test
    public void settingsFromTheStoredPreferences() {
        // With no stored preferences: icon 60, location LOCAL_FILES, scrollbar and rulers on,
        // status bar off, lang from the US default (en), and an empty fontlib.
        assertEquals("icon:60;location:" + JNIConnection.LOCAL_FILES
                + ";scrollbar:true;rulers:true;statusbar:false;lang:en;fontlib:", JNIConnection.getSettings());
        app.getSharedPreferences("sharedPrefStrings", Context.MODE_PRIVATE).edit()
                .putString("localFolder", "/docs").putBoolean("showScrollbar", false).putBoolean("showRulers", false)
                .putBoolean("showStatusbar", true).putInt("qualityNumber", 85).putString("ownFontFolder", "/fonts").commit();
        Locale.setDefault(new Locale("hu"));
        // qualityNumber becomes icon, localFolder becomes location, ownFontFolder becomes fontlib,
        // and lang follows the default locale; the flag set here must be cleared again by
        // getSettings.
        JNIConnection.settingsChanged = true;
        assertEquals("icon:85;location:/docs;scrollbar:false;rulers:false;statusbar:true;lang:hu;fontlib:/fonts",
                JNIConnection.getSettings());
        assertTrue(!JNIConnection.settingsChanged);
    }

    @Test
    public void printHandsTheDocumentToThePrintPage() throws Exception {
        File pdf = new File(storage(), "out.pdf");
        byte[] content = "%PDF-1.4 test".getBytes("US-ASCII");
        storage().mkdirs();
        Files.write(pdf.toPath(), content);
        // The bridge must report application/pdf for this file, the title as given, and content
        // that decodes to the exact bytes written.
        JNIConnection.openPrint(pdf.getAbsolutePath(), "Out");
        PrintDialogActivity print = follow(editor, PrintDialogActivity.class);
        WebView page = (WebView) print.findViewById(R.id.webview);
        assertEquals(print.getString(R.string.print_dialog_url), shadowOf(page).getLastLoadedUrl());

        PrintDialogActivity.PrintDialogJavaScriptInterface handed =
                (PrintDialogActivity.PrintDialogJavaScriptInterface) shadowOf(page).getJavascriptInterface("AndroidPrintDialog");
        assertEquals("application/pdf", handed.getType());
        assertEquals("Out", handed.getTitle());
        assertArrayEquals(content, Base64.decode(handed.getContent(), Base64.DEFAULT));
        handed.onPostMessage("cp-dialog-on-close");
        assertTrue(print.isFinishing());
    }

    @Test
    public void converterInstalledByThePackageManager() {
        // Returned as the strings "false" and "true", depending on whether the converter package
        // is installed.
        assertEquals("false", JNIConnection.isConverterInstalled());
        PackageInfo converter = new PackageInfo();
        converter.packageName = "hu.valdefen.euroofficeconverter";
        shadowOf(app.getPackageManager()).installPackage(converter);
        assertEquals("true", JNIConnection.isConverterInstalled());
    }

    @Test
    public void converterAnswerReachesTheEditor() {
        // The request starts an activity in the converter package, with document, format and
        // destination as extras.
        JNIConnection.callConverter("/docs/a.odt", "pdf", "/docs");
        Intent asked = shadowOf(editor).getNextStartedActivity();
        assertEquals("hu.valdefen.euroofficeconverter", asked.getComponent().getPackageName());
        assertEquals("/docs/a.odt", asked.getStringExtra(JNIConnection.EXTRA_MESSAGE_DOCUMENT));
        assertEquals("pdf", asked.getStringExtra(JNIConnection.EXTRA_MESSAGE_FORMAT));
        assertEquals("/docs", asked.getStringExtra(JNIConnection.EXTRA_MESSAGE_DESTINATION));

        Intent answer = new Intent().putExtra(JNIConnection.EXTRA_MESSAGE_RESULT, "converted")
                .putExtra(JNIConnection.EXTRA_MESSAGE_CONVERTEDFILE, "/docs/a.pdf");
        // RESULT_OK passes the result and converted-file extras with a null error.
        // RESULT_FIRST_USER passes only the error, and RESULT_CANCELED with no intent gives three
        // empty strings. Each is followed by n_showMW, and the editor keeps running.
        shadowOf(editor).receiveResult(asked, Activity.RESULT_OK, answer);
        Intent failed = new Intent().putExtra(JNIConnection.EXTRA_MESSAGE_ERRORMESSAGE, "disk full");
        shadowOf(editor).receiveResult(asked, Activity.RESULT_FIRST_USER, failed);
        shadowOf(editor).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertCalls("n_converterFinished(converted, /docs/a.pdf, null)", "n_showMW()",
                "n_converterFinished(null, null, disk full)", "n_showMW()", "n_converterFinished(, , )", "n_showMW()");
        assertFalse(editor.isFinishing());
    }

    @Test
    public void toastOnTheUiThread() throws Exception {
        // Called from a thread that is not the UI thread, as the native editor would call it;
        // after join, idle runs the posted toast on the main looper.
        Thread editorThread = new Thread(() -> JNIConnection.makeToast("Saved"));
        editorThread.start();
        editorThread.join();
        Screens.idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }
}
