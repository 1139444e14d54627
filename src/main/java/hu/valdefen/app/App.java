/*
 * Keeps process-wide static state. onCreate captures the application context and the input method
 * manager. setOpenActivity records the current activity and caches its display size in pixels. The
 * display getters read the registered activity or the cached size, so setOpenActivity must run
 * before them; until then the cached size is 0 by 0 and the metric getters have no activity to
 * query. The keyboard call needs onCreate to have run. Two boolean flags and a byte-count
 * formatter are also offered.
 */
package hu.valdefen.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.inputmethod.InputMethodManager;

import hu.valdefen.euroofficetablet.gui.openScreen.OpenScreenActivity;

public class App extends Application {

    private static InputMethodManager imm;
    private static Activity openActivity;
    private static int screenWidth;
    private static int screenHeight;
    private static boolean hasUnsupportedTags = false;
    private static boolean tableHasUnsupportedTags = false;
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        context = getApplicationContext();
    }
    public static void setOpenActivity(Activity newActivity) {
        openActivity = newActivity;
        // Only setDimensions writes the cached width and height, and only here, so they reflect
        // the display when an activity is registered and not later rotations.
        setDimensions();
    }
    public static OpenScreenActivity getOpenActivity() {
        // The registered activity must be an OpenScreenActivity, or this cast throws
        // ClassCastException.
        return (OpenScreenActivity) openActivity;
    }
    private static void setDimensions() {
        Display display = openActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }
    public static Context getContext() {
        return context;
    }
    public static void showKeyboardOnEditor() {
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
    public static int[] getScreenSize() {
        int[] size = new int[2];
        size[0] = screenWidth;
        size[1] = screenHeight;
        return size;
    }
    public static int getMaxSizeOfDrawable() {
        final float DRAWABLE_PERCENT_OF_SCREEN = 0.92f;
        // The shorter side is used, so a 1200 by 1920 display gives round(1200 * 0.92) = 1104; the
        // result is 0 while no activity has been registered.
        if (screenWidth < screenHeight) {
            return Math.round(screenWidth * DRAWABLE_PERCENT_OF_SCREEN);
        } else {
            return Math.round(screenHeight * DRAWABLE_PERCENT_OF_SCREEN);
        }
    }

    public static double[] getScreenPhisicalSize() {
        DisplayMetrics dm = new DisplayMetrics();
       openActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
       // Pixels divided by dots per inch gives inches, e.g. 1200 px at 200 dpi is 6.0.
       double x = dm.widthPixels / dm.xdpi;
       double y = dm.heightPixels / dm.ydpi;

        double[] phisicalScreenSize = {x, y};
        return phisicalScreenSize;
    }
    public static double[] getCurrentScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        openActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Unlike getScreenSize, these pixel counts are read fresh from the display on each call.
        double[] physicalScreenSize = {dm.widthPixels, dm.heightPixels};
        return physicalScreenSize;
    }

    public static float[] getDpi() {
        DisplayMetrics dm = new DisplayMetrics();
        openActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float[] dpi = {dm.xdpi, dm.ydpi};
        return dpi;
    }

    public static String getFileSizeInHumanFormat(long bytes) {
        String sizeString;
        int unit = 1024;
        if (bytes < unit) { sizeString= bytes + " B"; }
        else {
            // exp picks the unit: for 1536 bytes, log(1536)/log(1024) is about 1.06, so exp is 1,
            // the prefix is k and 1536/1024 formats as 1.50 kB, with the default locale's decimal
            // separator.
            int exp = (int) (Math.log(bytes) / Math.log(unit));
            char pre = ("kMG").charAt(exp-1);
            double result = bytes / Math.pow(unit, exp);
            sizeString = String.format("%.2f %sB", result, pre);
        }
        return sizeString;
    }
    /**
     * Both flags stay set until a caller changes them; nothing in this class resets them.
     */
    public static void setHasUnsupportedTags(boolean value) {
        hasUnsupportedTags = value;
    }
    public static boolean hasUnsupportedTag() {
        return hasUnsupportedTags;
    }
    public static void setTableHasUnsupportedTags(boolean value) {
        tableHasUnsupportedTags = value;
    }
    public static boolean isTableHasUnsupportedTag() {
        return tableHasUnsupportedTags;
    }
};
