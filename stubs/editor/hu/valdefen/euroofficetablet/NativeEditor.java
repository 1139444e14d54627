// Stand-in for the native Qt editor's side of JNIConnection (the editor is not in this repo and
// can't be had). Under Robolectric this shadow receives JNIConnection's six native n_* calls: it
// prints each call with its arguments and keeps them in order in CALLS, so that a run or a test
// can read what came back. It computes nothing and answers nothing.
package hu.valdefen.euroofficetablet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(JNIConnection.class)
public class NativeEditor extends ShadowActivity {

    /** The calls received, oldest first, each as "n_name(arg, ...)". */
    public static final List<String> CALLS = new ArrayList<String>();

    private static void received(String name, String... args) {
        String call = name + "(" + String.join(", ", Arrays.asList(args)) + ")";
        System.out.println("editor <- " + call);
        CALLS.add(call);
    }

    @Implementation
    protected static void n_callExit() {
        received("n_callExit");
    }

    @Implementation
    protected static void n_converterFinished(String result, String resultFile, String errorMessage) {
        received("n_converterFinished", result, resultFile, errorMessage);
    }

    @Implementation
    protected static void n_openFile(String file) {
        received("n_openFile", file);
    }

    @Implementation
    protected static void n_openNewFile() {
        received("n_openNewFile");
    }

    @Implementation
    protected static void n_saveFile(String dir) {
        received("n_saveFile", dir);
    }

    @Implementation
    protected static void n_showMW() {
        received("n_showMW");
    }
}
