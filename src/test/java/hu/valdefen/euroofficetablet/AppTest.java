/*
 * Robolectric tests of App's static helpers: the screen figures that App holds once the open
 * screen is up, showing the soft keyboard, formatting byte counts and the two unsupported-content
 * flags.
 */
package hu.valdefen.euroofficetablet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import hu.valdefen.app.App;
import hu.valdefen.euroofficetablet.gui.openScreen.OpenScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void screenFiguresOnceTheOpenScreenIsUp() {
        OpenScreenActivity screen = Robolectric.buildActivity(OpenScreenActivity.class).setup().get();
        assertSame(screen, App.getOpenActivity());
        assertArrayEquals(new int[] {1280, 800}, App.getScreenSize());
        assertEquals(736, App.getMaxSizeOfDrawable());
        assertArrayEquals(new double[] {1280, 800}, App.getCurrentScreenSize(), 0);
        assertArrayEquals(new float[] {160, 160}, App.getDpi(), 0);
        assertArrayEquals(new double[] {8.0, 5.0}, App.getScreenPhisicalSize(), 0);
    }

    @Test
    public void showKeyboardOnEditorShowsTheSoftKeyboard() {
        Screens.launch();
        InputMethodManager imm = (InputMethodManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard starts hidden, so the next assertion shows that the call itself made it
        // visible.
        assertFalse(shadowOf(imm).isSoftInputVisible());
        App.showKeyboardOnEditor();
        assertTrue(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void fileSizeInHumanFormat() {
        // 1023 stays in bytes; 1536/1024 = 1.50 kB; 5242880 = 5x1024² gives 5.00 MB; 2147483648 =
        // 2x1024³ gives 2.00 GB and needs a long literal because it is past the int range.
        assertEquals("1023 B", App.getFileSizeInHumanFormat(1023));
        assertEquals("1.50 kB", App.getFileSizeInHumanFormat(1536));
        assertEquals("5.00 MB", App.getFileSizeInHumanFormat(5242880));
        assertEquals("2.00 GB", App.getFileSizeInHumanFormat(2147483648L));
    }

    @Test
    public void unsupportedContentFlags() {
        // Setting the flags to opposite values checks that the two setters do not share one value.
        App.setHasUnsupportedTags(true);
        App.setTableHasUnsupportedTags(false);
        assertTrue(App.hasUnsupportedTag());
        assertFalse(App.isTableHasUnsupportedTag());
    }
}
