/*
 * Shows each popup dialog over a bare Robolectric activity and drives its control the way a user
 * would. It then checks what the dialog displays and what its OK button writes to the
 * sharedPrefStrings preferences.
 */
package hu.valdefen.euroofficetablet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import hu.valdefen.app.App;
import hu.valdefen.odfeditor.popup.ImageCacheSizeDialog;
import hu.valdefen.odfeditor.popup.ImageQualityDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dialogs that hu.valdefen.odfeditor.popup offers other callers. */
@RunWith(RobolectricTestRunner.class)
public class PopupDialogsTest {

    private Activity caller;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialogs read and write this same preferences file, so the tests seed values and
        // check results here.
        prefs = caller.getSharedPreferences("sharedPrefStrings", Context.MODE_PRIVATE);
    }

    @Test
    public void imageCacheSizeIsHeldAboveOneIconAndStored() {
        ImageCacheSizeDialog dialog = new ImageCacheSizeDialog(caller);
        dialog.show();
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.sb_img);
        TextView size = (TextView) dialog.findViewById(R.id.imgCacheSize_tv);
        assertEquals(dialog.getDefaultCacheSize(), bar.getProgress());
        assertEquals(App.getFileSizeInHumanFormat(dialog.getDefaultCacheSize()), size.getText().toString());

        bar.setProgress(10);
        // Calls the listener the way a drag reports a change (fromUser true), so the dialog
        // handles 10 as a user's choice.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 10, true);
        // The expected floor: the byte count of the gallery icon's bitmap, which the dialog should
        // put in place of the too-small 10.
        int oneIcon = ((BitmapDrawable) caller.getResources().getDrawable(android.R.drawable.ic_menu_gallery))
                .getBitmap().getByteCount();
        assertEquals(oneIcon, bar.getProgress());
        assertEquals(App.getFileSizeInHumanFormat(oneIcon), size.getText().toString());
        dialog.findViewById(R.id.bt_image_ok).performClick();
        // This is read with getLong, so the dialog must store a long; SharedPreferences throws
        // ClassCastException if the key holds an int.
        assertEquals(oneIcon, prefs.getLong("progressPoint", 0));
    }

    @Test
    public void imageQualityFromOneToTenIsStored() {
        // Seeded before the dialog is built; 60 lies above the picker's range, and the test
        // expects it shown as 10, the top.
        prefs.edit().putInt("qualityNumber", 60).commit();
        ImageQualityDialog dialog = new ImageQualityDialog(caller);
        dialog.show();
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.image_quality_picker);
        assertEquals(10, picker.getValue());
        picker.setValue(0);
        // A value below the range is expected to land on 1, the lowest.
        assertEquals(1, picker.getValue());
        picker.setValue(7);
        dialog.findViewById(R.id.bt_image_ok).performClick();
        assertEquals(7, prefs.getInt("qualityNumber", 0));
    }
}
