/*
 * Builds a two-category settings screen in code and wires handlers to its entries in onCreate. The
 * two folder entries start BrowserActivity for a folder-only result and set a flag that
 * onActivityResult reads to decide which entry gets the returned path. Each accepted path becomes
 * that entry's summary and is committed to the private preference file named by sharedPrefString.
 * The three editor switches copy each new value into static fields and into that same file under
 * their own keys, and the icon-size entry opens one IconSizeDialog created in onCreate.
 * createPreferenceHierarchy must be installed before any findPreference call, because the keys it
 * assigns are the ones looked up.
 */
package hu.valdefen.euroofficetablet.gui.openScreen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.Log;

import hu.valdefen.euroofficetablet.R;
import hu.valdefen.euroofficetablet.gui.browser.BrowserActivity;
import hu.valdefen.odfeditor.popup.IconSizeDialog;

import java.io.File;
import java.io.IOException;

public class UserSettingsActivity extends PreferenceActivity {

    /**
     * Public and static so the popup dialogs open the same preference file; renaming it moves
     * every value they and this screen store.
     */
    public static String sharedPrefString = "sharedPrefStrings";
    public boolean ownFontDirectoryCall;
    /**
     * Tells onActivityResult which entry started the browser: true means the default folder, false
     * means the own-font folder.
     */
    public boolean defaultDirectoryCall;

    public SharedPreferences sharedPrefs;

    private Preference browserPref;
    private Preference ownFontPref;
    private Preference scrollbarSwitchPref, rulersSwitchPref, statusbarSwitchPref;

    private IconSizeDialog iconSizeDialog;

    private SharedPreferences.Editor sharedEditor;

    private String localFolder, ownFontFolder;

    /**
     * Static, so the last switch states outlive this activity instance; written by the change
     * listeners and read by the click listeners.
     */
    private static boolean isEditable, showScrollbar, showRulers, showStatusbar;

    /**
     * Installs the screen, then looks up each entry by the key createPreferenceHierarchy gave it
     * and attaches its handler.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first: findPreference searches the current screen, so the lookups below would
        // find nothing before it.
        this.setPreferenceScreen(createPreferenceHierarchy());

        /** A korábbi beállítások lekérése */
        sharedPrefs = getSharedPreferences(sharedPrefString, MODE_PRIVATE);

        // Created once and reused on every click; its constructor reads the stored value, so the
        // picker starts at the last saved size.
        iconSizeDialog = new IconSizeDialog(this);

        /** Alapértelmezett mappa kiválasztása a böngészővel */
        browserPref = findPreference("pref_browser_call");
        browserPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Routes the coming result to the writability-checked default-folder branch.
                defaultDirectoryCall = true;
                final Intent intent = new Intent(getApplicationContext(), BrowserActivity.class);
                // The extras ask the browser for folders only, without menus, with folders
                // selectable; the font-folder entry sends the same set.
                intent.putExtra("title", getResources().getString(R.string.browser_operation_folder_select));
                intent.putExtra("showFiles", false);
                intent.putExtra("hasMenus", false);
                intent.putExtra("selectableFolders", true);
                // Both entries use this one request code, so the flags, not the code, tell their
                // results apart.
                startActivityForResult(intent, getResources().getInteger(R.integer.browser_request_code));

                return true;
            }
        });

        /** Saját font library mappájának kiválasztása a böngészővel */
        ownFontPref = findPreference("pref_fontdirectory_call");
        ownFontPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ownFontDirectoryCall = true;
                // Cleared so the result lands in the font branch even if an earlier default-folder
                // pick was left unfinished and the flag is still true.
                defaultDirectoryCall = false;
                final Intent intent = new Intent(getApplicationContext(), BrowserActivity.class);
                intent.putExtra("title", getResources().getString(R.string.browser_operation_folder_select));
                intent.putExtra("showFiles", false);
                intent.putExtra("hasMenus", false);
                intent.putExtra("selectableFolders", true);
                startActivityForResult(intent, getResources().getInteger(R.integer.browser_request_code));

                return true;
            }
        });

        /** Scrollbar megjelenítésének beállítása */
        scrollbarSwitchPref = findPreference("scrollbar_switch_pref");
        scrollbarSwitchPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Fallback read from the switch's own preference storage, not from sharedPrefs; it
                // is replaced whenever newValue is a Boolean.
                showScrollbar = scrollbarSwitchPref.getSharedPreferences().getBoolean("scrollbar_switch_pref", false);

                if (newValue instanceof Boolean) {
                    showScrollbar = (Boolean) newValue;
                }
                // Mirrors the value under a separate key in the app's own file; commit writes it
                // synchronously.
                sharedEditor = sharedPrefs.edit();
                sharedEditor.putBoolean("showScrollbar", showScrollbar);
                sharedEditor.commit();
                // Returning true lets the switch accept and save the new state.
                return true;
            }
        });

        scrollbarSwitchPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Sets the switch's default value to the opposite of showScrollbar as it stands
                // when this handler runs.
                scrollbarSwitchPref.setDefaultValue(!showScrollbar);
                return true;
            }
        });

        /** Szerkesztősík segédvonalainak megjelenítésének beállítása */
        rulersSwitchPref = findPreference("rulers_switch_pref");
        rulersSwitchPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Same steps as the scrollbar switch, with the rulers key and field.
                showRulers = rulersSwitchPref.getSharedPreferences().getBoolean("rulers_switch_pref", false);

                if (newValue instanceof Boolean) {
                    showRulers = (Boolean) newValue;
                }
                sharedEditor = sharedPrefs.edit();
                sharedEditor.putBoolean("showRulers", showRulers);
                sharedEditor.commit();
                return true;
            }
        });

        rulersSwitchPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                rulersSwitchPref.setDefaultValue(!showRulers);
                return true;
            }
        });

        /** Státuszpanel megjelenítésének beállítása */
        statusbarSwitchPref = findPreference("statusbar_switch_pref");
        statusbarSwitchPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Same steps as the scrollbar switch, stored as showStatusbar.
                showStatusbar = statusbarSwitchPref.getSharedPreferences().getBoolean("statusbar_switch_pref", false);

                if (newValue instanceof Boolean) {
                    showStatusbar = (Boolean) newValue;
                }
                sharedEditor = sharedPrefs.edit();
                sharedEditor.putBoolean("showStatusbar", showStatusbar);
                sharedEditor.commit();
                return true;
            }
        });

        statusbarSwitchPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                statusbarSwitchPref.setDefaultValue(!showStatusbar);
                return true;
            }
        });

        /** Ikonok méretének beállítására szolgáló dialog elérhetősége */
        Preference iconSizePref = findPreference("icon_size_dialog_pref");
        iconSizePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The dialog itself commits the chosen value on OK; nothing is saved here.
                iconSizeDialog.show();
                return true;
            }
        });
    }

    /** A böngészőben kiválasztott mappa feldolgozása */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only when the result code matches the resource value and the browser returned a
        // path; otherwise the flags and stored folders stay as they were.
        if (resultCode == this.getResources().getInteger(R.integer.activity_result_ok)
                && data.getCharSequenceExtra("browser-return") != null) {

            // The returned folder; only the default-folder branch uses it, to probe writability.
            File tempFolder = new File(data.getCharSequenceExtra("browser-return").toString());

            if (defaultDirectoryCall) {
                try {
                    // Írhatóság ellenőrzése egy ideiglenes fájllal
                    File exploreFile = File.createTempFile("test", ".txt", tempFolder);
                    // createTempFile throws IOException when the folder cannot take a new file, so
                    // reaching here means the folder is writable.
                    if (exploreFile.exists()) {
                        // The probe file is removed before the path is saved, leaving nothing
                        // behind in the chosen folder.
                        exploreFile.delete();
                        browserPref.setSummary(data.getCharSequenceExtra("browser-return")
                                .toString());
                        // Hands the same path to OpenScreenActivity's static setter as well as to
                        // the preference file below.
                        OpenScreenActivity.setLocalFiles(data
                                .getCharSequenceExtra("browser-return").toString());
                        // Reads the path back from the summary just set, so localFolder equals the
                        // returned string.
                        localFolder = getBrowserSummary();
                        sharedEditor = sharedPrefs.edit();
                        sharedEditor.putString("localFolder", localFolder);
                        sharedEditor.commit();
                        // Cleared only on success; after a failed check the flag stays true and
                        // the next result again goes to this branch.
                        defaultDirectoryCall = false;
                    }
                } catch (IOException ex) {
                    // A folder that fails the check is only logged; summary, stored value and flag
                    // are left unchanged.
                    Log.d("PermissionException", "Írási ellenőrzés");
                }
            } else {
                // The own-font folder is stored without any writability check.
                ownFontPref.setSummary(data.getCharSequenceExtra("browser-return").toString());
                ownFontFolder = getFontSummary();
                sharedEditor = sharedPrefs.edit();
                sharedEditor.putString("ownFontFolder", ownFontFolder);
                sharedEditor.commit();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedInstanceState.getInt("cacheDialogProgressNumber");
        savedInstanceState.getInt("progressNumber");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns the default-folder entry's summary, which after a successful pick is the chosen
     * path.
     */
    public String getBrowserSummary() {
        return browserPref.getSummary().toString();
    }

    /** Kiolvassa a Saját font library beállítást */
    public String getFontSummary() {
        return ownFontPref.getSummary().toString();
    }

    public String getSdCardNumber() {
        return getSdCardNumber();
    }

    /** Felépíti a beállítások kategóriáit és elemeit */
    private PreferenceScreen createPreferenceHierarchy() {

        // The keys assigned here are the lookup keys used in onCreate, and the two folder
        // summaries start from OpenScreenActivity's current values.
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

        PreferenceCategory storagePrefCat = new PreferenceCategory(this);
        storagePrefCat.setTitle(R.string.openscreen_preference_storage_title);
        root.addPreference(storagePrefCat);

        Preference defaultLibraryPref = new Preference(this);
        defaultLibraryPref.setTitle(R.string.openscreen_preference_storage_default_folder);
        defaultLibraryPref.setSummary(OpenScreenActivity.getLocalFiles());
        defaultLibraryPref.setKey("pref_browser_call");
        storagePrefCat.addPreference(defaultLibraryPref);

        // This local shadows the ownFontPref field; the field is filled later by findPreference in
        // onCreate.
        Preference ownFontPref = new Preference(this);
        ownFontPref.setTitle(R.string.openscreen_preference_add_own_font_libary);
        ownFontPref.setSummary(OpenScreenActivity.getOwnFontFolder());
        ownFontPref.setKey("pref_fontdirectory_call");
        storagePrefCat.addPreference(ownFontPref);

        PreferenceCategory editorPrefCat = new PreferenceCategory(this);
        editorPrefCat.setTitle(R.string.openscreen_preference_editor_title);
        root.addPreference(editorPrefCat);

        SwitchPreference editorScrollbar = new SwitchPreference(this);
        // Scrollbar and rulers default to on, the status bar to off; these defaults apply to each
        // switch's own storage, while the change listeners' fallback reads use false.
        editorScrollbar.setDefaultValue(true);
        editorScrollbar.setKey("scrollbar_switch_pref");
        editorScrollbar.setTitle(R.string.openscreen_preference_show_scrollbar_title);
        editorScrollbar.setSummaryOn(R.string.openscreen_preference_show_scrollbar_on);
        editorScrollbar.setSummaryOff(R.string.openscreen_preference_show_scrollbar_off);
        editorPrefCat.addPreference(editorScrollbar);

        SwitchPreference editorRulers = new SwitchPreference(this);
        editorRulers.setDefaultValue(true);
        editorRulers.setKey("rulers_switch_pref");
        editorRulers.setTitle(R.string.openscreen_preference_show_rulers);
        editorRulers.setSummaryOn(R.string.openscreen_preference_show_rulers_on);
        editorRulers.setSummaryOff(R.string.openscreen_preference_show_rulers_off);
        editorPrefCat.addPreference(editorRulers);

        SwitchPreference editorStatusbar = new SwitchPreference(this);
        editorStatusbar.setDefaultValue(false);
        editorStatusbar.setKey("statusbar_switch_pref");
        editorStatusbar.setTitle(R.string.openscreen_preference_show_statusbar);
        editorStatusbar.setSummaryOn(R.string.openscreen_preference_show_statusbar_on);
        editorStatusbar.setSummaryOff(R.string.openscreen_preference_show_statusbar_off);
        editorPrefCat.addPreference(editorStatusbar);

        // Has no summary; its click opens the icon-size dialog, wired in onCreate.
        Preference iconSizePref = new Preference(this);
        iconSizePref.setTitle(R.string.openscreen_preference_icon_size);
        iconSizePref.setKey("icon_size_dialog_pref");
        editorPrefCat.addPreference(iconSizePref);

        return root;
    }

}
