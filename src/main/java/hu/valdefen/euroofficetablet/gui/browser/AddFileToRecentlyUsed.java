/*
 * Records one opened document path in the app-private "recentlyUsed" list on a background thread.
 * run() reads the stored paths and keeps up to 15 older entries that are distinct, still exist on
 * disk and differ from the new path. It then writes the new path first, followed by those entries,
 * replacing the file.
 */
package hu.valdefen.euroofficetablet.gui.browser;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class AddFileToRecentlyUsed extends Thread {

    private final String filePath;
    private final Context context;

    public static final String RECENTLY_USED_FILE_NAME = "recentlyUsed";

    public AddFileToRecentlyUsed(Context context, String filePath) {
        super();
        this.filePath = filePath;
        this.context = context;
    }

    @Override
    public void run() {
        Log.d("qtjni", "running AddFileToRecentlyUsed");
        final ArrayList<String> recent = new ArrayList<String>();
        try {
            BufferedReader bfr = new BufferedReader(new InputStreamReader(
                    context.openFileInput(RECENTLY_USED_FILE_NAME)));
            String line = bfr.readLine();
            while (line != null) {
                // The empty branches skip repeated lines and the path being added, so the new path
                // appears only once, at the top.
                if (recent.contains(line)) {
                } else if (line.equals(filePath)) {
                } else if (new File(line).exists()) {
                    // Reading goes on past the cap, but only the first 15 kept lines are stored,
                    // so the file holds at most 16 paths.
                    if (recent.size() < 15) {
                        recent.add(line);
                    }
                }
                line = bfr.readLine();
            }
            bfr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            Log.d("qtjni", "adding path: " + filePath);
            // Index 0 puts the newest path first.
            recent.add(0, filePath);

            // MODE_PRIVATE replaces the file's contents rather than appending to them.
            BufferedWriter bfw = new BufferedWriter(new OutputStreamWriter(
                    context.openFileOutput(RECENTLY_USED_FILE_NAME,
                            Context.MODE_PRIVATE)));
            try {
                for (String s : recent) {
                    bfw.write(s);
                    bfw.newLine();
                }
            } finally {
                bfw.close();
            }

        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

    }
}
