/*
 * Drives the settings screen under Robolectric and checks what its preferences write to
 * sharedPrefStrings. A folder preference opens a BrowserActivity in folder-select mode, and the
 * test hands a folder back as that browser's result instead of driving it. Switches are toggled by
 * clicking their rows, and the icon size picker is turned with userStep, which fires the picker's
 * listener the way a wheel turn does.
 */
package hu.valdefen.euroofficetablet;

import static hu.valdefen.euroofficetablet.Screens.follow;
import static hu.valdefen.euroofficetablet.Screens.idle;
import static hu.valdefen.euroofficetablet.Screens.storage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import hu.valdefen.euroofficetablet.gui.browser.BrowserActivity;
import hu.valdefen.euroofficetablet.gui.openScreen.OpenScreenActivity;
import hu.valdefen.euroofficetablet.gui.openScreen.UserSettingsActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserSettingsActivityTest {

    private SharedPreferences prefs;
    private UserSettingsActivity settings;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("sharedPrefStrings", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("skipMessage", true).commit();
        // The settings screen is opened from the open screen, which loads the stored folders.
        Robolectric.buildActivity(OpenScreenActivity.class).setup();
        settings = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        idle();
    }

    /** Clicks the preference with the given key in the settings list. */
    private void clickPreference(String key) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // A key that is missing from the list, for example a hidden preference, fails the test
        // here.
        throw new AssertionError(key + " is not shown");
    }

    /** Picks a folder in the folder browser that the preference opens. */
    private void pickFolder(String key, File folder) {
        clickPreference(key);
        BrowserActivity picker = follow(settings, BrowserActivity.class);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.browser_folder_selector).getVisibility());
        // The result reaches the settings screen as if the browser had finished with RESULT_OK and
        // the path under browser-return.
        shadowOf(settings).receiveResult(picker.getIntent(), Activity.RESULT_OK,
                new Intent().putExtra("browser-return", folder.getAbsolutePath()));
    }

    @Test
    public void defaultFolderIsStoredWhenWritable() {
        File folder = new File(storage(), "Documents");
        folder.mkdirs();
        // mkdirs made this folder, so the test expects it stored, shown as the summary and read
        // back by OpenScreenActivity.
        pickFolder("pref_browser_call", folder);
        assertEquals(folder.getAbsolutePath(), prefs.getString("localFolder", null));
        assertEquals(folder.getAbsolutePath(), settings.getBrowserSummary());
        assertEquals(folder.getAbsolutePath(), OpenScreenActivity.getLocalFiles());
    }

    @Test
    public void defaultFolderThatCannotBeWrittenIsRefused() {
        // This folder is never created, so the test expects nothing stored under localFolder.
        pickFolder("pref_browser_call", new File(storage(), "absent/folder"));
        assertFalse(prefs.contains("localFolder"));
    }

    @Test
    public void ownFontFolderIsStored() {
        File fonts = new File(storage(), "fonts");
        // Unlike the default folder, the font folder is not created here, yet the test expects it
        // stored.
        pickFolder("pref_fontdirectory_call", fonts);
        assertEquals(fonts.getAbsolutePath(), prefs.getString("ownFontFolder", null));
    }

    @Test
    public void switchesAreStored() {
        clickPreference("scrollbar_switch_pref");
        clickPreference("rulers_switch_pref");
        clickPreference("statusbar_switch_pref");
        // Each getBoolean default is the opposite of the expected value, so the assertion fails if
        // the key was never written. Scrollbar and rulers start on and statusbar starts off, since
        // one click flips each.
        assertFalse(prefs.getBoolean("showScrollbar", true));
        assertFalse(prefs.getBoolean("showRulers", true));
        assertTrue(prefs.getBoolean("showStatusbar", false));
        clickPreference("statusbar_switch_pref");
        assertFalse(prefs.getBoolean("showStatusbar", true));
    }

    @Test
    public void iconSizeStepsByFiveWithinFortyToHundred() {
        clickPreference("icon_size_dialog_pref");
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.image_quality_picker);
        assertEquals(60, picker.getValue());
        // From 60, a step up to 61 is expected to land on 65, the next multiple of five.
        userStep(picker, 61);
        assertEquals(65, picker.getValue());
        // 65 down to 64 should land on 60, and 60 down to 59 on 55.
        userStep(picker, 64);
        userStep(picker, 59);
        assertEquals(55, picker.getValue());
        dialog.findViewById(R.id.bt_image_ok).performClick();
        // The icon size dialog stores under qualityNumber, the key the image quality dialog uses
        // too.
        assertEquals(55, prefs.getInt("qualityNumber", 0));

        picker.setValue(40);
        // 40 is the floor, so a step down to 39 should stay at 40.
        userStep(picker, 39);
        assertEquals(40, picker.getValue());
        dialog.findViewById(R.id.bt_image_cancel).performClick();
        // Cancel should set the picker back to the stored 55, dropping the unsaved 40.
        assertEquals(55, picker.getValue());
    }

    /** What a user's turn of the wheel does: the picker takes the new value and tells its listener. */
    static void userStep(NumberPicker picker, int newValue) {
        int old = picker.getValue();
        picker.setValue(newValue);
        // NumberPicker.setValue does not notify its OnValueChangeListener, so the call a wheel
        // turn makes is made here with the old and new values.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, newValue);
    }
}
