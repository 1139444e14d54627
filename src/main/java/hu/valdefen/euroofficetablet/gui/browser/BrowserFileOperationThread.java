/*
 * Copies, moves or deletes a list of files and folders on a background thread while driving a
 * horizontal ProgressDialog. The constructor checks the copy destination and sizes the dialog from
 * a recursive count of every entry. It also picks the title from the two flags: delete alone
 * deletes, copy with delete moves, and copy alone copies. run passes each top-level entry to
 * doFileOperation, which copies with copySrc before removing with deleteSrc. It then dismisses the
 * dialog and posts a file-list reload through a Handler bound to the looper of the thread that
 * built the object.
 */
package hu.valdefen.euroofficetablet.gui.browser;

import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import hu.valdefen.euroofficetablet.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class BrowserFileOperationThread extends Thread {

    private final ArrayList<File> files;
    private final boolean copy;
    private final boolean delete;
    private final Handler loadHandler;
    private final ProgressDialog dialog;
    private final BrowserActivity activity;
    private final String dest;


    public BrowserFileOperationThread(BrowserActivity activity, ArrayList<File> files, ProgressDialog dialog, boolean delete, boolean copy, String newDestination) {
        this.files = files;
        this.dialog = dialog;
        this.copy = copy;
        this.dest = newDestination;
        this.delete = delete;
        this.activity = activity;
        loadHandler = new Handler();

        if (copy) {

            // This is a substring test, not a prefix test. A copy or move whose destination does
            // not contain the external storage path fails here with a RuntimeException before the
            // thread starts.
            if (!newDestination.contains(Environment.getExternalStorageDirectory().toString())) {
                Log.d("HIBA van a másoláskor", "hibaaaaaaa");
                throw new RuntimeException();
            }
        }

        // The dialog maximum is the sum of contentCounter over the selected entries. For example,
        // one file plus a folder holding two files gives 1 + 3 = 4.
        int dialogMaxCounter = 0;
        for (File file : files) {
            dialogMaxCounter += contentCounter(file);
        }

        // With both flags false, no title or message is set and run leaves the files alone.
        if (!copy && delete) {
            dialog.setTitle(this.activity.getResources().getString(R.string.browser_operation_delete_title));
            dialog.setMessage(this.activity.getResources().getString(R.string.browser_operation_delete_progress));
        } else if (copy && delete) {
            dialog.setTitle(this.activity.getResources().getString(R.string.browser_operation_move_title));
            dialog.setMessage(this.activity.getResources().getString(R.string.browser_operation_move_progress));
        } else if (copy && !delete) {
            dialog.setTitle(this.activity.getResources().getString(R.string.browser_operation_copy_title));
            dialog.setMessage(this.activity.getResources().getString(R.string.browser_operation_copy_progress));
        }

        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setProgress(0);
        dialog.setMax(dialogMaxCounter);
    }

    @Override
    public void run() {
        try {
            for (File file : files) {
                doFileOperation(file);
                // An InterruptedException from either sleep skips the remaining entries, the
                // dismissal and the reload.
                Thread.sleep(250);
            }
            Thread.sleep(1000);
            dialog.dismiss();
            loadHandler.post(new Runnable() {
                @Override
                public void run() {
                    activity.loadFileList();
                }
            });
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void doFileOperation(File file) {
        // For example, dest "/sdcard/Docs" and entry "a.txt" give "/sdcard/Docs/a.txt"; for a
        // folder this is the new folder itself.
        File destFolder = new File(dest + "/" + file.getName());
        // Copy runs before delete, which makes a move. An IOException during the copy is only
        // printed, and the source is then kept.
        if (copy) {
            try {
                copySrc(file, destFolder);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        if (delete) {
            deleteSrc(file);
        }
    }

    private void copySrc(File src, File destFolder) throws IOException {
        if (src.isDirectory()) {
            // mkdir creates a single level, and its parent is dest or a folder made by the
            // enclosing call.
            if (!destFolder.exists())
                destFolder.mkdir();
            String[] files = src.list();
            for (String fileListElements : files) {
                File srcFile = new File(src, fileListElements);
                File destFile = new File(destFolder, fileListElements);
                // Progress advances once per listed child before recursing, and each copied file
                // adds one more step.
                dialog.incrementProgressBy(1);
                copySrc(srcFile, destFile);
            }
        } else if (src.isFile()) {
            // copyFileToAnother leaves an existing file as it is, so a move must not delete a
            // source whose content it did not copy.
            if (delete && destFolder.exists()) {
                throw new IOException(destFolder + " already exists");
            }
            copyFileToAnother(src, destFolder);
            dialog.incrementProgressBy(1);
        }
    }

    private void deleteSrc(File src) {
        // Plain files and empty folders are removed directly. File.delete cannot remove a folder
        // that still has content, so the last branch empties it first.
        if (src.isFile()) {
            src.delete();
            dialog.incrementProgressBy(1);
        } else if (src.isDirectory() && src.list().length == 0) {
            src.delete();
            dialog.incrementProgressBy(1);
        } else if (src.isDirectory()) {
            String[] children = src.list();
            // Subfolders recurse and add one progress step afterwards. Plain children are deleted
            // without a progress step, and a failed delete is only logged.
            for (int i = 0; i < children.length; i++) {
                File temp = new File(src, children[i]);
                if (temp.isDirectory()) {
                    deleteSrc(temp);
                    dialog.incrementProgressBy(1);
                } else {
                    boolean b = temp.delete();
                    if (b == false) {
                        Log.d("DeleteRecursive", "DELETE FAIL");
                    }
                }
            }
            src.delete();
        }
    }

    /**
     * Ennyi fájlt - mappát fog az operáció összesen érinteni +1.
     */

    private int contentCounter(File dir) {
        // Counts the entry itself plus everything beneath it. listFiles returns null for a plain
        // file, so a file counts as 1 and a folder holding two files counts as 3.
        int counter;
        if (dir.listFiles() == null) {
            counter = 1;
        } else {
            counter = 1;
            for (File file : dir.listFiles()) {
                counter += contentCounter(file);
            }
        }

        return counter;
    }

    /**
     * Fájl másolás.
     */
    public static void copyFileToAnother(File fromFile, File toFile) throws FileNotFoundException, IOException {
        // createNewFile returns false when the target exists, so an existing file is left
        // untouched without any exception.
        if (toFile.createNewFile()) {
            FileInputStream fin = new FileInputStream(fromFile);
            FileOutputStream fout = new FileOutputStream(toFile);

            // Transfer bytes from in to out
            FileChannel inChannel = fin.getChannel();
            FileChannel outChannel = fout.getChannel();
            try {
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } finally {
                // The channels and streams are closed in finally, so they are released even when
                // transferTo throws.
                inChannel.close();
                outChannel.close();
                fin.close();
                fout.close();
            }

        }


    }
}
