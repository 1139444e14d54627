// Stand-in for the native Qt editor at start (the editor is not in this repo): the README's start
// command runs this under Robolectric. It launches the manifest's launcher activity as Android
// would, then does the editor's part once it is up: asks getInitParams() and getSettings(), calls
// openOpenScreen(), brings up the screen that this asks for, prints what shows and saves a
// screenshot to target/open-screen.png. It is no test of the suite.
package hu.valdefen.euroofficetablet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class EditorStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("application: " + app.getClass().getName());
        System.out.println("launcher activity: " + launcher.getClass().getName());
        System.out.println("getInitParams: " + JNIConnection.getInitParams());
        System.out.println("getSettings: " + JNIConnection.getSettings());

        JNIConnection.openOpenScreen();
        Intent next = shadowOf(launcher).getNextStartedActivityForResult().intent;
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog over it:");
            print(dialog.getWindow().getDecorView(), "  ");
        }

        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/open-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/open-screen.png");
    }

    /** Prints the shown views that have an id or words: their kind, id and text. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean ours = view.getId() != View.NO_ID && (view.getId() >>> 24) == 0x7f;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : "";
        if (ours || text.length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName()
                    + (ours ? " " + view.getResources().getResourceEntryName(view.getId()) : "")
                    + (text.length() > 0 ? " \"" + text + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
