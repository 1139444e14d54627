/*
 * Hosts the Qt editor and links it to the Java screens. Public static methods start the browser,
 * open screen, converter and print activities, or answer queries about the launch file, the
 * settings and whether the converter is installed. They all go through mInstance, the most
 * recently constructed instance, so one must exist before any of them runs. Activities started for
 * a result return in onActivityResult, which matches the request code and hands paths or outcomes
 * to the native n_ methods. onStart turns a VIEW or EDIT launch into the path that getInitParams
 * returns.
 */
package hu.valdefen.euroofficetablet;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.Log;
import android.widget.Toast;

import hu.valdefen.euroofficetablet.gui.browser.BrowserActivity;
import hu.valdefen.euroofficetablet.gui.openScreen.OpenScreenActivity;
import hu.valdefen.euroofficetablet.gui.openScreen.UserSettingsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.qtproject.qt5.android.bindings.QtActivity;

public class JNIConnection extends QtActivity {
    private static final String JNI_LOG_MSG_TAG = "QtJni";
    private static final String JNI_LOG_FILEOPEN_TAG = "fileToOpen";
    private static final String JNI_COMMAND_MSG = "n_openFile: ";
    /**
     * The request codes are distinct so that onActivityResult can tell which started activity is
     * returning.
     */
    private static final int BROWSER_REQUEST_CODE = 22360;
    private static final int BROWSER_EDITOR_REQUEST_CODE = 22363;
    private static final int BROWSER_SAVE_REQUEST_CODE = 22361;
    private static final int OPENSCREEEN_REQUEST_CODE = 22362;
    /**
     * These are extra keys shared with the converter: callConverter sends the document, format and
     * destination keys, and onActivityResult reads back the result keys below.
     */
    protected static final String EXTRA_MESSAGE_DOCUMENT = "hu.valdefen.euroofficeconverter.document";
    protected static final String EXTRA_MESSAGE_FORMAT = "hu.valdefen.euroofficeconverter.format";
    protected static final String EXTRA_MESSAGE_DESTINATION = "hu.valdefen.euroofficeconverter.destination";

    protected static final String EXTRA_MESSAGE_RESULT = "hu.valdefen.euroofficeconverter.result";
    protected static final String EXTRA_MESSAGE_CONVERTEDFILE = "hu.valdefen.euroofficeconverter.convertedfile";
    protected static final String EXTRA_MESSAGE_ERRORMESSAGE = "hu.valdefen.euroofficeconverter.errormessage";

    private static final int CONVERTER_REQUEST_CODE = 22365;


    /**
     * Set by the constructor, so each new instance replaces the last; every static method
     * dereferences it.
     */
    private static JNIConnection mInstance = null;
      /**
       * Stays null until onStart handles a VIEW or EDIT launch.
       */
      private static String initParam;
    private static String sharedPrefString = UserSettingsActivity.sharedPrefString;
    /**
     * Default folder for the browsers and the settings string when the localFolder preference is
     * missing.
     */
    public static final String LOCAL_FILES = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static boolean onCreateCalled = false;
    private static Thread workerThread;
    /**
     * getSettings clears this each time the settings are read.
     */
    public static boolean settingsChanged;
    /**
     * Holds the latest command name, or the n_openFile prefix followed by the chosen path.
     */
    private static String lastCommand;
    private static String toastMessage;

    public JNIConnection() {
        mInstance = this;

    }
    @Override
    protected void onStart() {

        super.onStart();
        // For VIEW or EDIT launches, the path of a file link, or of a content link's copy, becomes
        // initParam. The action is cleared so a later onStart with the same intent does not set it
        // again.
        if ("android.intent.action.EDIT".equals(getIntent().getAction()) || "android.intent.action.VIEW".equals(getIntent().getAction())) {
            getIntent().setAction("");
            Log.d("JNIConnection", "Started with params: " + getIntent().getData().getPath());
            initParam = "content".equals(getIntent().getData().getScheme())
                    ? copyToCache(getIntent().getData()) : getIntent().getData().getPath();
            onCreateCalled = false;
        } else {
            onCreateCalled = false;
        }


    }

    /**
     * A content link has no file path that the editor can open, so its document is copied into
     * the cache under its display name, or the link's last segment, and the copy's path is used.
     */
    private String copyToCache(Uri uri) {
        // The link's last segment is the fallback name when the provider gives no cursor or no
        // row.
        String name = uri.getLastPathSegment();
        Cursor cursor = getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        // getName keeps only the final path component, so a display name such as a/b.docx is saved
        // as b.docx directly in the cache folder, overwriting an earlier copy of that name.
        File copy = new File(getCacheDir(), new File(name).getName());
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                // The loop ends when read returns -1 at the end of the stream.
                for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            Log.d("JNIConnection", "Could not copy " + uri, e);
        }
        // The path is returned even after an IOException, when the copy may be partial or absent.
        return copy.getAbsolutePath();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }
    @Override
    protected void onStop() {
        super.onStop();


    }





    public static String getInitParams() {
        Log.d(JNI_LOG_MSG_TAG, "getInitParams called");
        return initParam;

    }
    public static void openInEditorBrowser() {

        lastCommand = "openInEditorBrowser";
        SharedPreferences myPrefs = mInstance.getSharedPreferences(sharedPrefString, MODE_PRIVATE);
        // The browser opens in the user's chosen folder, or in LOCAL_FILES when none is stored.
        String localfolder = myPrefs.getString("localFolder", LOCAL_FILES);
        Intent intent;
        intent = new Intent(mInstance, BrowserActivity.class);
        intent.putExtra("title", mInstance.getResources().getString(R.string.openscreen_option_browse_short));
        intent.putExtra("dir", localfolder);
        mInstance.startActivityForResult(intent, BROWSER_EDITOR_REQUEST_CODE);

    }

    public static void openBrowser() {
        lastCommand = "openBrowser";
        Intent intent;
        intent = new Intent(mInstance, BrowserActivity.class);
        intent.putExtra("title", mInstance.getResources().getString(R.string.openscreen_option_browse_short));
        // No start folder is passed here, unlike the other two browser launchers.
        mInstance.startActivityForResult(intent, BROWSER_REQUEST_CODE);


    }
    public static void openSaveBrowser() {
        lastCommand = "openSaveBrowser";
        SharedPreferences myPrefs = mInstance.getSharedPreferences(sharedPrefString, MODE_PRIVATE);
        String localfolder = myPrefs.getString("localFolder", LOCAL_FILES);
        Log.d(JNI_LOG_MSG_TAG, "Starting save browser dialog");
        Intent intent;
        intent = new Intent(mInstance, BrowserActivity.class);
        intent.putExtra("title", mInstance.getResources().getString(R.string.openscreen_option_browse_short));
        intent.putExtra("dir", localfolder);
        // Files are hidden and folders can be selected, so the returned path is a destination
        // folder for n_saveFile.
        intent.putExtra("showFiles", false);
        intent.putExtra("selectableFolders", true);
        intent.putExtra("hasMenus",false);
        mInstance.startActivityForResult(intent, BROWSER_SAVE_REQUEST_CODE);


    }

    public static void openOpenScreen() {
        lastCommand = "openOpenScreen";
        Intent intent;
        intent = new Intent(mInstance, OpenScreenActivity.class);
        mInstance.startActivityForResult(intent, OPENSCREEEN_REQUEST_CODE);


    }
    /**
     * Builds one semicolon-separated key:value string; with every preference at its default it
     * reads
     * icon:60;location:<LOCAL_FILES>;scrollbar:true;rulers:true;statusbar:false;lang:en;fontlib:
     * with an empty font folder.
     */
    public static String getSettings() {
        settingsChanged = false;
        Log.d("result", "getSettings called");
        SharedPreferences myPrefs = mInstance.getSharedPreferences(sharedPrefString, MODE_PRIVATE);
        String localfolder = myPrefs.getString("localFolder", LOCAL_FILES);
        boolean scrollbar = myPrefs.getBoolean("showScrollbar", true);
        boolean rulers = myPrefs.getBoolean("showRulers", true);
        boolean statusbar = myPrefs.getBoolean("showStatusbar", false);
        int iconSize = myPrefs.getInt("qualityNumber", 60);
        String ownFontLibary = myPrefs.getString("ownFontFolder", "");
        String lang = "en";
        // getDisplayLanguage names the language in the default locale, so this matches a Hungarian
        // default locale; every other language gives en.
        if (Locale.getDefault().getDisplayLanguage().equals("magyar")) {
            lang = "hu";
        }
        String result = "icon:" + Integer.toString(iconSize) + ";location:" + localfolder
                + ";scrollbar:" + scrollbar + ";rulers:" + rulers + ";statusbar:" + statusbar + ";lang:" + lang + ";fontlib:" + ownFontLibary;
        Log.d("result", result);
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(JNI_LOG_MSG_TAG, " activity result called");
        Log.d(JNI_LOG_MSG_TAG, requestCode+"");
        // With non-null data, each handled case returns early. Any other result falls through to
        // n_callExit and finish(): an unknown request code or a missing extra. The converter's
        // answer always reaches the editor, whatever its result code.
        if (data != null) {
            if (requestCode == BROWSER_REQUEST_CODE) {
                // browser-return carries the chosen path; without it this case falls through to
                // the exit at the end.
                if (data.getCharSequenceExtra("browser-return") != null) {
                    Log.d(JNI_LOG_MSG_TAG, "browser return ok");
                    lastCommand = JNI_COMMAND_MSG + data.getCharSequenceExtra("browser-return").toString();

                    n_openFile(data.getCharSequenceExtra("browser-return").toString());
                    return;
                }
            } else if (requestCode == BROWSER_EDITOR_REQUEST_CODE) {
                if (data.getCharSequenceExtra("browser-return") != null) {
                    Log.d(JNI_LOG_MSG_TAG, "in-editor browser return ok");
                    lastCommand = JNI_COMMAND_MSG + data.getCharSequenceExtra("browser-return").toString();

                    n_openFile(data.getCharSequenceExtra("browser-return").toString());
                    return;
                }
            } else if (requestCode == OPENSCREEEN_REQUEST_CODE) {
                // The open screen may return either fileToOpen or browser-return, and fileToOpen
                // is checked first; its value newFile asks for an empty document instead of naming
                // a path.
                if (data.getCharSequenceExtra(JNI_LOG_FILEOPEN_TAG) != null) {
                    Log.d(JNI_LOG_MSG_TAG, "fileToOpen ok");
                    if (data.getCharSequenceExtra(JNI_LOG_FILEOPEN_TAG).toString().equals("newFile")) {
                        lastCommand = "n_openNewFile";
                        n_openNewFile();
                        return;
                    } else {
                        lastCommand = JNI_COMMAND_MSG + data.getCharSequenceExtra(JNI_LOG_FILEOPEN_TAG).toString();
                        n_openFile(data.getCharSequenceExtra(JNI_LOG_FILEOPEN_TAG).toString());
                        return;
                    }
                } else if (data.getCharSequenceExtra("browser-return") != null) {
                    Log.d(JNI_LOG_MSG_TAG, "browser-return ok");
                    lastCommand = JNI_COMMAND_MSG + data.getCharSequenceExtra("browser-return").toString();

                    n_openFile(data.getCharSequenceExtra("browser-return").toString());
                    return;
                }
            } else if (requestCode == BROWSER_SAVE_REQUEST_CODE) {
                if (data.getCharSequenceExtra("browser-return") != null) {
                    Log.d(JNI_LOG_MSG_TAG, "save browser-return ok");
                    // The chosen folder goes to n_saveFile; lastCommand is not updated for saves.
                    n_saveFile(data.getCharSequenceExtra("browser-return").toString());
                    return;
                }
            } else if (requestCode == CONVERTER_REQUEST_CODE) {
                Log.d(JNI_LOG_MSG_TAG, "converter return ok");
                // getStringExtra gives null for a missing key, so n_converterFinished may receive
                // nulls; n_showMW follows so the main window is shown again after the converter.
                String result = data.getStringExtra(EXTRA_MESSAGE_RESULT);
                String convertedFile = data.getStringExtra(EXTRA_MESSAGE_CONVERTEDFILE);
                String errorMessage = data.getStringExtra(EXTRA_MESSAGE_ERRORMESSAGE);
                if ("converted".equals(result)) {
                    Log.d(JNI_LOG_MSG_TAG, "Converterted: " + convertedFile);
                } else if (errorMessage != null) {
                    Log.d(JNI_LOG_MSG_TAG, "Not converterted: " + errorMessage);

                }
                n_converterFinished(result, convertedFile, errorMessage);
                n_showMW();
                return;
            }

        } else {
            Log.d(JNI_LOG_MSG_TAG, "data null!!!!!!!!!");
            // Without data the outcome depends on the request: the file browser returns silently,
            // the in-editor browser shows the main window again, and the save browser sends an
            // empty folder. The open screen falls through and closes the editor.
            if (requestCode == BROWSER_REQUEST_CODE) {
                return;
            } else if (requestCode == BROWSER_EDITOR_REQUEST_CODE) {
                lastCommand = "n_showMW";
                n_showMW();
                return;
            } else if (requestCode == BROWSER_SAVE_REQUEST_CODE) {
                n_saveFile("");
                return;
            } else if (requestCode == CONVERTER_REQUEST_CODE) {
                // A converter that returns no data, e.g. cancelled, reports a failed conversion.
                n_converterFinished("", "", "");
                n_showMW();
                return;
            }

        }
        // Any result not handled above closes the editor
        n_callExit();
        finish();
    }
    /**
     * Hands the file to the print dialog as a file URI with the PDF MIME type; no result is
     * awaited.
     */
    public static void openPrint(String filePath, String title) {

        Intent printIntent = new Intent(mInstance, PrintDialogActivity.class);

        Uri uri = Uri.fromFile(new File(filePath));
        Log.d("printlog", uri.toString());
        printIntent.setDataAndType(uri, "application/pdf");
        printIntent.putExtra("title", title);
        mInstance.startActivity(printIntent);
    }
    public static String isConverterInstalled() {
        PackageManager pm = mInstance.getPackageManager();
        String installed = "false";
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which leaves
            // the answer as the string false.
            pm.getPackageInfo("hu.valdefen.euroofficeconverter", PackageManager.GET_ACTIVITIES);
            installed = "true";
        } catch (PackageManager.NameNotFoundException e) {

        }

        return installed;

    }

    public static void callConverter(String filePath, String format, String destDir) {
        // In this package/.Class form, unflattenFromString expands the leading dot to the package
        // name, giving an explicit intent.
        String activity = "hu.valdefen.euroofficeconverter/.ConvertActivity";
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(ComponentName.unflattenFromString(activity));

        intent.putExtra(EXTRA_MESSAGE_DOCUMENT, filePath);//file path
        intent.putExtra(EXTRA_MESSAGE_FORMAT, format);//extension
        intent.putExtra(EXTRA_MESSAGE_DESTINATION, destDir); //dir
        try {
            // If the activity is missing, the exception is only logged and onActivityResult never
            // runs, so n_converterFinished is not called.
            mInstance.startActivityForResult(intent, CONVERTER_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.d("CallConverter", "EuroOffice Converter not found");
        }
    }
    /**
     * These are implemented in native code; onActivityResult is their only caller in this class.
     */
    private static native void n_callExit();
    private static native void n_converterFinished(String result, String resultFile, String errorMessage);
    private static native void n_openFile(String file);
    private static native void n_openNewFile();
    private static native void n_saveFile(String dir);
    private static native void n_showMW();
    /**
     * The message is kept in a static field. createToastOnUiThread reads it before posting, so a
     * later message does not replace one that is still waiting to be shown.
     */
    public static void makeToast(String message) {
        toastMessage = message;
        mInstance.createToastOnUiThread();

    }

    public void createToastOnUiThread() {
        // The Runnable runs later on the UI thread and needs a final variable, so the message is
        // copied here; runOnUiThread lets the toast be shown even when makeToast is called from
        // another thread.
        final String message = toastMessage;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mInstance, message, Toast.LENGTH_SHORT).show();

            }
        });
    }
}
