/*
 * Lists folders and the document files it can open (.odt, .doc, .docx, .txt), and returns a chosen
 * path to the activity that started it. loadFileList fills the dirs and files lists from one of
 * three sources: a recently-used record kept in app-private storage, a background walk of external
 * storage, or the current folder. setFileListVisible then sorts those lists and copies them into
 * browserFileList, which the BrowserAdapter shows. Row clicks enter a folder or ask through a
 * BrowserDialog to open a file; after a long press they toggle check marks instead. Dialog answers
 * come back through the BrowserDialogCallBackListener methods. The mode flags are read from the
 * intent once in onCreate, while currentDir, orderBy and orderDesc are carried across recreation
 * in the saved state bundle.
 */
package hu.valdefen.euroofficetablet.gui.browser;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import hu.valdefen.euroofficetablet.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BrowserActivity extends Activity implements BrowserDialog.BrowserDialogCallBackListener {

    /**
     * Key of the result extra that carries the chosen absolute path. It is set both by the
     * folder-select button and by confirming that a file should be opened.
     */
    public static final String BROWSER_RETURN = "browser-return";

    /**
     * Keys written by startBrowserActivityForResult and read in onCreate. INTENT_EXTRA_TITLE is
     * also reused as the title key in the dialog arguments built by newBrowserDialog.
     */
    public static final String INTENT_EXTRA_TITLE = "title";
    public static final String INTENT_EXTRA_DIR = "dir";
    public static final String INTENT_EXTRA_SHOW_FOLDERS = "showFolders";
    public static final String INTENT_EXTRA_SHOW_FILES = "showFiles";
    public static final String INTENT_EXTRA_SELECTABLE_FOLDERS = "selectableFolders";
    public static final String INTENT_EXTRA_HAS_MENUS = "hasMenus";
    /**
     * Besides being an extra key, this string is the name of the app-private file that
     * loadFileList reads the recently used paths from.
     */
    public static final String INTENT_EXTRA_RECENTLY_USED = "recentlyUsed";
    public static final String INTENT_EXTRA_SEARCH = "searchFiles";

    /**
     * Keys of the argument Bundle that newBrowserDialog hands to each BrowserDialog.
     */
    public static final String ARG_OPERATION = "operation";
    public static final String ARG_MESSAGE = "message";
    public static final String ARG_FILE_PATH = "filePath";
    public static final String ARG_LIST_ITEM_POSITION = "listItemPosition";

    public static final String LOG_DIALOG_TAG = "dialog";

    /**
     * Checked with a case-sensitive endsWith when a row is clicked, so "NOTES.TXT" counts as not
     * openable. The listing and search filters spell out the same four suffixes on their own, so
     * editing this array does not change which files are listed.
     */
    private static final String[] OPENABLE_FILE_EXTENSIONS = {".odt", ".doc", ".docx", ".txt"};

    /**
     * Folder being listed. Row clicks, the parent button, renames and state restore each change it
     * and then call loadFileList.
     */
    protected File currentDir;

    /**
     * Compared with the browser_order_by_date and browser_order_by_size resource integers in
     * setFileListVisible; a value matching neither sorts by name.
     */
    public int orderBy;
    public boolean orderDesc;
    private boolean isShowFiles;
    private boolean isShowFolders;
    private boolean hasMenus;
    private boolean recentlyUsed;
    private boolean searchFiles;

    private ListView listView;
    private EditText searchField;
    private ImageButton searchButton;

    private BrowserAdapter browserAdapter;
    /**
     * Rows actually shown. The adapter holds this same list, so it is cleared and refilled in
     * place rather than replaced.
     */
    protected ArrayList<BrowserAdapterItem> browserFileList;
    /**
     * Unfiltered source lists. The search text is applied only while copying into browserFileList,
     * so changing the text re-filters without walking the storage again.
     */
    private ArrayList<File> dirs;
    private ArrayList<File> files;

    private Context context;
    private GridLayout browserJumpParent;

    /**
     * Icon cache handed to the adapter. onDestroy empties it and drops the reference.
     */
    private LruCache<Integer, Drawable> iconsCache;

    /**
     * Most recently started search thread. Results posted by an older thread are told apart by
     * comparing against this field.
     */
    private SearchOpenableFiles searchFileOnThread;
    private Handler threadHandler;

    /**
     * Row click handling in normal (not checkable) mode.
     */
    private class ListItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> listView, View row, int position, long id){

            // A folder click makes it the current folder and reloads the list, which also updates
            // the path label and parent row.
            if (browserAdapter.getItem(position).getFile().isDirectory()) {
                currentDir = browserAdapter.getItem(position).getFile().getAbsoluteFile();
                loadFileList();
            } else { // ha file, akkor csinálunk vele valamit
                boolean openable = false;
                String fileName = browserAdapter.getItem(position).getFile().getName();

                // megnézzük, hogy a klikkelt file kiterjesztése megnyitható-e
                for (String extension : OPENABLE_FILE_EXTENSIONS) {
                    // None of the four suffixes ends with another one, so at most one of them
                    // matches and at most one dialog is shown per click.
                    if (fileName.endsWith(extension)) {
                        openable = true;
                        // The row position travels in the dialog arguments so
                        // onOpenDialogPositiveClick can look the file up again in browserFileList.
                        BrowserDialog openingAlert = newBrowserDialog(getResources().getString(R.string.browser_operation_open_title),
                                getResources().getString(R.string.browser_operation_open_message),
                                getResources().getInteger(R.integer.browser_operation_open),
                                browserAdapter.getItem(position).getFile().getAbsolutePath(), position);
                        openingAlert.show(getFragmentManager(), "openingAlert");
                    }
                }
                if (!openable) { // ha nem azonosítható file kiterjesztését adja, akkor csak egy felugró üzenetben elmondjuk, hogy nem kezeljük
                    CharSequence text = getResources().getString(R.string.browser_operation_not_supported_format_toast);
                    int duration = Toast.LENGTH_SHORT;
                    Toast notSupportedFormat = Toast.makeText(context, text, duration);
                    notSupportedFormat.show();
                }
            }
        }
    }

    /**
     * Row click handling in check mode: each click flips the row's mark and redraws the list.
     */
    private class ListItemCheckableClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> listView, View row, int position, long id) {
            browserAdapter.getItem(position).setChecked(! browserAdapter.getItem(position).isChecked());
            browserAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A long press switches check mode on or off.
     */
    private class ListItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> listView, View row, int position, long id) {
            // Set before the branch so entering check mode toggles marks; the else branch replaces
            // it again with the normal listener.
            BrowserActivity.this.listView.setOnItemClickListener(new ListItemCheckableClickListener());

            // ha a lista nem kijelölhető, akkor legyen az, egyébként kapcsoljuk ki
            if (! browserAdapter.isCheckable()) {
                browserAdapter.setCheckable(true);
            } else {
                browserAdapter.setCheckable(false);
                BrowserActivity.this.listView.setOnItemClickListener(new ListItemClickListener());
                browserAdapter.notifyDataSetChanged();
            }

            // a hosszan nyomott elemet bejelöljük
            browserAdapter.getItem(position).setChecked(true);
            browserAdapter.notifyDataSetChanged();

            // Makes onPrepareOptionsMenu run again, so move, copy and delete appear or hide along
            // with check mode.
            invalidateOptionsMenu();

            // Return true if the listener has consumed the event, false otherwise.
            return true;
        }
    }

    /**
     * Reads the mode flags, wires the optional folder-select and search panels and builds the
     * adapter. The list itself is not filled here; onStart calls loadFileList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.browser);

        orderDesc = false;

        setTitle(getIntent().getStringExtra(INTENT_EXTRA_TITLE));

        String dir = getIntent().getStringExtra(INTENT_EXTRA_DIR);
        // Without a dir extra, the listing starts at the root of external storage.
        if (dir == null) {
            currentDir = Environment.getExternalStorageDirectory();
        } else {
            currentDir = new File(dir);
        }

        // Defaults when an extra is missing: files, folders and menus shown; folder selection,
        // recently-used and search modes off.
        isShowFiles = getIntent().getBooleanExtra(INTENT_EXTRA_SHOW_FILES, true);
        isShowFolders = getIntent().getBooleanExtra(INTENT_EXTRA_SHOW_FOLDERS, true);
        hasMenus = getIntent().getBooleanExtra(INTENT_EXTRA_HAS_MENUS, true);
        boolean isSelectableFolders = getIntent().getBooleanExtra(INTENT_EXTRA_SELECTABLE_FOLDERS, false);
        recentlyUsed = getIntent().getBooleanExtra(INTENT_EXTRA_RECENTLY_USED, false);
        searchFiles = getIntent().getBooleanExtra(INTENT_EXTRA_SEARCH, false);

        LinearLayout selectFolderLayout = ((LinearLayout) findViewById(R.id.browser_folder_selector));
        // The OK and cancel buttons of the folder selector get listeners only when folder
        // selection is on.
        if (! isSelectableFolders) {
            selectFolderLayout.setVisibility(View.GONE);
        } else {
            selectFolderLayout.setVisibility(View.VISIBLE);
            Button dirSelect = ((Button) findViewById(R.id.browser_folder_select_ok));
            dirSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    // Returns the folder currently shown, not any checked row.
                    data.putExtra(BROWSER_RETURN, currentDir.getAbsolutePath());
                    // Result codes come from resource integers, so the caller must compare against
                    // the same resources.
                    setResult(getResources().getInteger(R.integer.activity_result_ok), data);
                    Log.d("selectedDir", currentDir.getAbsolutePath());
                    finish();
                }
            });

            Button dirSelectCancel = ((Button) findViewById(R.id.browser_folder_select_cancel));
            dirSelectCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     setResult(getResources().getInteger(R.integer.activity_result_cancel));
                     finish();
                }
            });
        }

        RelativeLayout searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
        // The search field and button are bound only in search mode. Elsewhere searchField stays
        // null, and the search thread's posts read it.
        if (! searchFiles) {
            searchLayout.setVisibility(View.GONE);
        } else {
            searchLayout.setVisibility(View.VISIBLE);
            searchField = (EditText) searchLayout.findViewById(R.id.browser_search_field);
            searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    Log.d("search", "Enter pressed.");
                    // Re-filters the files found so far by the typed text, without sorting.
                    // Returning false leaves the key event unconsumed.
                    setFileListVisible(false, v.getText().toString());
                    return false;
                }
            });

            searchButton = (ImageButton) searchLayout.findViewById(R.id.browser_search_button);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("search", "Button pressed.");
                    setFileListVisible(false, searchField.getText().toString());
                }
            });

        }

        // Stored for the Toast and the adapter.
        context = this;
        browserFileList = new ArrayList<BrowserAdapterItem>();
        dirs = new ArrayList<File>();
        files = new ArrayList<File>();

        // A plain LruCache counts each entry as 1, so this limit of 524288 caps the number of
        // icons, not bytes.
        int cacheMaxSize = 1024 * 1024 / 2;
        if (iconsCache == null) {
            iconsCache = new LruCache<Integer, Drawable>(cacheMaxSize);
        }

        browserAdapter = new BrowserAdapter(context,
                R.layout.browser_row,
                browserFileList,
                iconsCache);

        // Hidden until loadFileList decides whether the current folder has a parent to show.
        browserJumpParent = (GridLayout) findViewById(R.id.browser_jump_parent);
        browserJumpParent.setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.browser_listview);
        listView.setAdapter(browserAdapter);

        listView.setOnItemClickListener(new ListItemClickListener());

        // Check mode is reachable only when menus are on, because it exists to serve the move,
        // copy and delete menu items.
        if (hasMenus) {
            listView.setOnItemLongClickListener(new ListItemLongClickListener());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("Browser", "onPause delete listener");
        // While paused, row clicks do nothing. onResume installs the listener of the list's mode
        // again.
        listView.setOnItemClickListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("Browser", "onResume create listener");
        if (listView != null) {
            // The mode is read from the adapter, so a list left in check mode keeps toggling marks
            // after a pause.
            listView.setOnItemClickListener(browserAdapter.isCheckable()
                    ? new ListItemCheckableClickListener() : new ListItemClickListener());
        }
    }

    /**
     * Saves only the folder and sort order; check marks and search text are not kept.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (currentDir != null) {
            savedInstanceState.putString("currentDir", currentDir.getAbsolutePath());
        }
        savedInstanceState.putInt("orderBy", orderBy);
        savedInstanceState.putBoolean("orderDesc", orderDesc);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key leaves currentDir as onCreate set it from the intent.
        if (savedInstanceState.getString("currentDir") != null) {
            currentDir = new File(savedInstanceState.getString("currentDir"));
        }
        orderBy = savedInstanceState.getInt("orderBy");
        orderDesc = savedInstanceState.getBoolean("orderDesc");
        // This runs after onStart, so after recreation the list loads a second time, now with the
        // restored folder and order.
        loadFileList();
    }

    @Override
    protected void onStart() {
        // The list is reloaded every time the activity becomes visible. In search mode this starts
        // a new search thread each time, in place of the one before.
        loadFileList();
        // The list is loaded before super.onStart.
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // kijelölő módban először csak abból lépünk ki
        if (browserAdapter.isCheckable()) {
            // The first back press only leaves check mode and restores normal row clicks; a second
            // one closes the activity.
            browserAdapter.setCheckable(false);
            listView.setOnItemClickListener(new ListItemClickListener());
            browserAdapter.notifyDataSetChanged();
        } else {
            // Closing with back reports the cancel code with no data.
            setResult(getResources().getInteger(R.integer.activity_result_cancel));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Interrupting makes the walk stop at its next isInterrupted check; posts already queued
        // still arrive.
        if (searchFileOnThread != null) {
            searchFileOnThread.interrupt();
        }
        // Emptying the cache and dropping it releases the icon drawables with the activity.
        iconsCache.evictAll();
        iconsCache = null;
        super.onDestroy();
    }

    /**
     * Rebuilds dirs and files from the recently-used record, from a new search thread, or from
     * currentDir, then shows them. In search mode the lists fill later, as the thread posts each
     * find.
     */
    protected void loadFileList() {
        // dirs and files are cleared in the same step because onCreate creates all three lists
        // together.
        if (browserFileList != null) {
            browserFileList.clear();
            files.clear();
            dirs.clear();
        }

        if (recentlyUsed) {
            try {
                // Reads one absolute path per line; paths whose file no longer exists are skipped.
                // The rows keep the file's order and are not sorted.
                BufferedReader bfr = new BufferedReader(new InputStreamReader(openFileInput(INTENT_EXTRA_RECENTLY_USED)));
                String line = bfr.readLine();
                File f;
                while (line != null) {
                    f = new File(line);
                    if (f.exists()) {
                        files.add(f);
                    }
                    line = bfr.readLine();
                }
                bfr.close();
                setFileListVisible(false, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (searchFiles) {
                // Created on the UI thread, so Runnables the search posts run there and may touch
                // the lists and views.
                threadHandler = new Handler();
                // The earlier walk is stopped before its replacement starts, so two walks do not
                // add to files at once.
                if (searchFileOnThread != null) {
                    searchFileOnThread.interrupt();
                }
                searchFileOnThread = new SearchOpenableFiles(threadHandler);
                // Priority 2 of the 1 to 10 thread range, below the default of 5, so the walk
                // yields to the UI.
                searchFileOnThread.setPriority(Thread.MIN_PRIORITY + 1);
                searchFileOnThread.start();
            } else {
                TextView browserShowParentDir = ((TextView) findViewById(R.id.browser_parent_dir));
                // Shows the current folder's path above the list.
                browserShowParentDir.setText(currentDir.getPath());

                // csak gyökérkönyvtárban nem jelenik meg a "Szülő"
                if (currentDir.getAbsolutePath().equals("/")) {
                    browserJumpParent.setVisibility(View.GONE);
                } else {
                    // A fresh listener is installed on each reload; it reads currentDir when
                    // clicked, not when installed.
                    browserJumpParent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            currentDir = currentDir.getParentFile();
                            loadFileList();
                        }
                    });
                    browserJumpParent.setVisibility(View.VISIBLE);
                }


                // mit kell kiírni
                File[] fileArray = currentDir.listFiles();
                // listFiles returns null when the folder cannot be read or is not a folder; the
                // list then stays empty.
                if (fileArray != null) {
                    for (File f : fileArray) {
                        // Hidden entries are skipped. Other folders are all kept, while files are
                        // kept only with one of the four openable suffixes.
                        if (! f.isHidden()) {
                            if (f.isDirectory()) {
                                dirs.add(f);
                            } else if (f.isFile() && (f.getName().endsWith(".odt") || f.getName().endsWith(".doc") || f.getName().endsWith(".docx") || f.getName().endsWith(".txt"))) {
                                files.add(f);
                            }
                        }
                    }
                }

                // Sorted according to orderBy and orderDesc, with no search filter.
                setFileListVisible(true, null);
            }
        }
    }

    /**
     * When isOrder is true, dirs and files are sorted in place. browserFileList is then rebuilt
     * with folders first and files after. A non-null search keeps only files whose name contains
     * it, ignoring case; folders are never filtered. For example, "rep" keeps "Report.odt" and
     * "myREP.txt" but drops "notes.doc".
     */
    public void setFileListVisible(boolean isOrder, String search) {

        if (isOrder) {
            // Each branch uses one comparator type for both lists, so folders and files always
            // follow the same order.
            if (orderBy == getResources().getInteger(R.integer.browser_order_by_date)) {
                if (isShowFolders) {
                    Collections.sort(dirs, new DateOfFileComparator(orderDesc));
                }
                if (isShowFiles) {
                    Collections.sort(files, new DateOfFileComparator(orderDesc));
                }
            } else if (orderBy == getResources().getInteger(R.integer.browser_order_by_size)){
                if (isShowFolders) {
                    Collections.sort(dirs, new SizeOfFileComparator(orderDesc));
                }
                if (isShowFiles) {
                    Collections.sort(files, new SizeOfFileComparator(orderDesc));
                }
            } else {
                if (isShowFolders) {
                    Collections.sort(dirs, new NameOfFileComparator(orderDesc));
                }
                if (isShowFiles) {
                    Collections.sort(files, new NameOfFileComparator(orderDesc));
                }
            }
        }

        if (browserFileList != null) {
            browserFileList.clear();

        }
            // Folders are added before files, so sorting never mixes the two groups.
            if (isShowFolders) {
            for (File folder : dirs) {
                browserFileList.add(new BrowserAdapterItem(folder));
            }
        }

        if (isShowFiles) {
            for (File file : files) {
                // An empty search string is contained in every name, so it keeps all files.
                if (search != null) {
                    if (file.getName().toLowerCase().contains(search.toLowerCase())) {
                        browserFileList.add(new BrowserAdapterItem(file));
                    }
                } else {
                    browserFileList.add(new BrowserAdapterItem(file));
                }
            }
        }

        // Tells the adapter that browserFileList changed so the ListView redraws its rows.
        browserAdapter.notifyDataSetChanged();
        listView.refreshDrawableState();
    }

     @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // options and optionsValue are parallel arrays: the item id at index i gets the title at
        // the same index.
        int[] options = new int[] {getResources().getInteger(R.integer.browser_id_menu_order),
                getResources().getInteger(R.integer.browser_id_menu_newdir),
                getResources().getInteger(R.integer.browser_id_menu_move),
                getResources().getInteger(R.integer.browser_id_menu_copy),
                getResources().getInteger(R.integer.browser_id_menu_delete)};
        String[] optionsValue = new String[] {getResources().getString(R.string.browser_options_menu_order),
                getResources().getString(R.string.browser_options_menu_newdir),
                getResources().getString(R.string.browser_options_menu_move),
                getResources().getString(R.string.browser_options_menu_copy),
                getResources().getString(R.string.browser_options_menu_delete)};
        int menuId = getResources().getInteger(R.integer.browser_id_options_menu);
        // j counts only the items actually added. In search mode the new-folder item is skipped,
        // so order, move, copy and delete get positions 0 to 3.
        int j = 0; // a hozzáadott menüpontok sorrendje

        if (hasMenus) {
            for (int i = 0; i < options.length; i++) {
                // keresés esetén ne legyen új mappa menüpont
                if (!(options[i] == getResources().getInteger(R.integer.browser_id_menu_newdir)
                        && searchFiles)) {
                    menu.add(menuId, options[i], j, optionsValue[i]);
                    j++;
                }
            }
        } else {
            // Without menus, sorting is the only option.
            menu.add(menuId, getResources().getInteger(R.integer.browser_id_menu_order), j,
                    getResources().getString(R.string.browser_options_menu_order));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        if (hasMenus) {
            // kijelölő módban látszik az áthelyezés, a másolás és a törlés
            boolean checkable = browserAdapter.isCheckable();
            // Move, copy and delete are added only when hasMenus is true, which this branch
            // requires, so findItem finds them here.
            menu.findItem(getResources().getInteger(R.integer.browser_id_menu_move)).setVisible(checkable);
            menu.findItem(getResources().getInteger(R.integer.browser_id_menu_copy)).setVisible(checkable);
            menu.findItem(getResources().getInteger(R.integer.browser_id_menu_delete)).setVisible(checkable);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        String parentPath;

        if (item.getItemId() == getResources().getInteger(R.integer.browser_id_menu_newdir)) {
            // The dialog title shows only the current folder's own name, for example
            // ".../Documents/".
            parentPath = ".../" + currentDir.getName() + "/";
            BrowserDialog newDir = newBrowserDialog(getResources().getString(R.string.browser_operation_new_dir_title)
                    + " " + parentPath, getResources().getString(R.string.browser_operation_new_dir_message),
                    getResources().getInteger(R.integer.browser_operation_newdir));
            newDir.show(getFragmentManager(), "newDirAlert");
        } else if (item.getItemId() == getResources().getInteger(R.integer.browser_id_menu_order)) {
            BrowserDialog order = newBrowserDialog(getResources().getString(R.string.browser_operation_order_title), null,
                    getResources().getInteger(R.integer.browser_operation_order));
            order.show(getFragmentManager(), "orderAlert");
        } else if (item.getItemId() == getResources().getInteger(R.integer.browser_id_menu_delete)) {
            BrowserDialog delete = newBrowserDialog(getResources().getString(R.string.browser_operation_delete_title),
                    getResources().getString(R.string.browser_operation_delete_message),
                    getResources().getInteger(R.integer.browser_operation_delete));
            delete.show(getFragmentManager(), "deleteAlert");
        } else if (item.getItemId() == getResources().getInteger(R.integer.browser_id_menu_copy)) {
            // Copy and move use one helper and differ only in the operation integer passed to the
            // dialog.
            showBrowserDialogToCopyOrMove("copyAlert", R.integer.browser_operation_copy);
       } else if (item.getItemId() == getResources().getInteger(R.integer.browser_id_menu_move)) {
            showBrowserDialogToCopyOrMove("moveAlert", R.integer.browser_operation_move);
        } else {
            Log.d("optionsmenuselected error", "" + item.getTitle());
            return false;
        }
        return true;
    }

    /**
     * operationRAddress is a resource id resolved here to the operation number. The current folder
     * goes in as the file path, with no row position (-1).
     */
    private void showBrowserDialogToCopyOrMove(String tag, int operationRAddress) {
        BrowserDialog dialog = newBrowserDialog(getResources().getString(R.string.browser_operation_copy_title),
                getResources().getString(R.string.browser_operation_copy_message),
                getResources().getInteger(operationRAddress), currentDir.getAbsolutePath(), -1);
        dialog.show(getFragmentManager(), tag);
    }

    /**
     * Packs every dialog input into an arguments Bundle, which BrowserDialog reads when shown.
     */
    public BrowserDialog newBrowserDialog (String title, String message, int operation, String filePath, int position) {
        BrowserDialog dialog = new BrowserDialog();
        Bundle dialogArguments = new Bundle();
        dialogArguments.putString(INTENT_EXTRA_TITLE, title);
        dialogArguments.putString(ARG_MESSAGE, message);
        dialogArguments.putInt(ARG_OPERATION, operation);
        dialogArguments.putString(ARG_FILE_PATH, filePath);
        dialogArguments.putInt(ARG_LIST_ITEM_POSITION, position);
        dialog.setArguments(dialogArguments);
        return dialog;
    }


    /**
     * For dialogs not tied to a file or row: empty path and position -1.
     */
    public BrowserDialog newBrowserDialog (String title, String message, int operation) {
        return newBrowserDialog(title, message, operation, "", -1);
    }

    /**
     * Builds the path from the current folder and the typed name. mkdirs also creates any missing
     * parents; its result is not checked before the reload.
     */
    @Override
    public void onNewDirDialogPositiveClick(DialogFragment dialog, String newDirName) {
        File newDir = new File(currentDir.getAbsolutePath() + File.separator + newDirName);
        Log.d("newDir", newDir.getAbsolutePath());
        newDir.mkdirs();
        loadFileList();
        Log.d(LOG_DIALOG_TAG, "Dialog call new directory.");
    }

    /**
     * The chosen order is stored in the fields that onSaveInstanceState keeps.
     */
    @Override
    public void onOrderListener(DialogFragment dialog, int orderNumber, boolean descending) {
        orderBy = orderNumber;
        orderDesc = descending;

        // Re-sorts the lists already loaded instead of reading the folder again. A null search
        // shows every found file, whatever text is in the search field.
        setFileListVisible(true, null);
        Log.d(LOG_DIALOG_TAG, "Dialog call ordering.");
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        Log.d(LOG_DIALOG_TAG, "Dialog canceled.");
    }

    /**
     * itemPosition indexes browserFileList, so it points at the right file only if the list has
     * not changed since the dialog opened.
     */
    @Override
    public void onOpenDialogPositiveClick(DialogFragment dialog, int itemPosition) {
        Log.d(LOG_DIALOG_TAG, "user touch OK and the filePath: " + browserFileList.get(itemPosition).getFile().getAbsolutePath());
        // Stops a running walk before leaving, so it does not keep posting into a finished
        // activity.
        if (searchFileOnThread != null && searchFileOnThread.isAlive()) {
            searchFileOnThread.interrupt();
        }
        Intent data = new Intent();
        data.putExtra(BROWSER_RETURN, browserFileList.get(itemPosition).getFile().getAbsolutePath());
        setResult(getResources().getInteger(R.integer.activity_result_ok), data);
        // Records the opened path on its own thread, started just before finish.
        AddFileToRecentlyUsed recentlyUsedFileWriter = new AddFileToRecentlyUsed(this, browserFileList.get(itemPosition).getFile().getAbsolutePath());
        recentlyUsedFileWriter.start();
        finish();
    }

    @Override
    public void onCopyDialogPositiveClick(DialogFragment dialog, String newDest, ArrayList<File> filesToCopy) {
        // For copy: delete false, copy true. Move below passes both true.
        onDialogPositiveClick(filesToCopy, newDest, false, true);
    }

    @Override
    public void onMoveDialogPositiveClick(DialogFragment dialog, String newDest, ArrayList<File> filesToMove) {
        onDialogPositiveClick(filesToMove, newDest, true, true);
    }

    /**
     * Runs the copy, move or delete on a BrowserFileOperationThread while a progress dialog shows.
     * Check mode is left right away, without waiting for the thread to finish.
     */
    private void onDialogPositiveClick (ArrayList<File> files, String newDestination, boolean delete, boolean copy) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        BrowserFileOperationThread progressThread = new BrowserFileOperationThread(this, files, progressDialog, delete, copy, newDestination);
        progressDialog.show();
        // Priority 3, below the default of 5.
        progressThread.setPriority(3);
        progressThread.start();
        browserAdapter.notifyDataSetChanged();
        browserAdapter.setCheckable(false); // ez állítja vissza alaphelyzetbe, hogy nem lehet semmilyen logikai értéket jelölni
        listView.setOnItemClickListener(new ListItemClickListener());
    }

    @Override
    public void onDeleteDialogPositiveClick(DialogFragment dialog) {
        // The files to delete are the checked rows in the list as currently shown.
        ArrayList<File> filesToDelete = new ArrayList<File>();
        for (BrowserAdapterItem fileItem : browserFileList) {
            if (fileItem.isChecked()) {
                filesToDelete.add(fileItem.getFile());
            }
        }
        Log.d(LOG_DIALOG_TAG, "Dialog call directory delete.");
        // Delete passes no destination: delete true, copy false.
        onDialogPositiveClick(filesToDelete, null, true, false);
    }

    @Override
    public void onRenameDialogPositiveClick(DialogFragment dialog, String filePath, int itemPosition) {
        // átnevezés után a file könyvtárát töltjük újra
        currentDir = new File(filePath).getParentFile();
        // The folder holding the renamed file becomes the current folder, which can differ from
        // the one shown before.
        loadFileList();
        Log.d(LOG_DIALOG_TAG, "Dialog call file rename.");
    }

    @Override
    public void onDialogBackPressed() {
        Log.d(LOG_DIALOG_TAG, "Dialog closed.");
    }

    /**
     * Only builds the Intent; the caller passes it to startActivityForResult and reads
     * BROWSER_RETURN from the result.
     */
    public static Intent startBrowserActivityForResult(Context context, String title, String dir, boolean showFiles,
                                                       boolean showFolders, boolean selectableFolders, boolean hasMenus,
                                                       boolean recentlyUsed, boolean searchFiles) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(INTENT_EXTRA_TITLE, title);
        // A null dir leaves the extra out, so onCreate falls back to external storage.
        if (dir != null) {
            intent.putExtra(INTENT_EXTRA_DIR, dir);
        }
        intent.putExtra(INTENT_EXTRA_SHOW_FILES, showFiles);
        intent.putExtra(INTENT_EXTRA_SHOW_FOLDERS, showFolders);
        intent.putExtra(INTENT_EXTRA_SELECTABLE_FOLDERS, selectableFolders);
        intent.putExtra(INTENT_EXTRA_HAS_MENUS, hasMenus);
        intent.putExtra(INTENT_EXTRA_RECENTLY_USED, recentlyUsed);
        intent.putExtra(INTENT_EXTRA_SEARCH, searchFiles);
        return intent;
    }

    public static Intent startBrowserActivityForFolderSelect(Context context, String title) {
        // Preset for choosing a folder: folders only, folder-select buttons on, no menus, no
        // recently-used or search mode.
        return startBrowserActivityForResult(context, title, null, false, true, true, false, false, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One list row: a file plus its check mark in check mode. The file is fixed; only the mark
     * changes.
     */
    public class BrowserAdapterItem {

        private boolean checked = false;
        private final File file;

        public BrowserAdapterItem(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean isChecked) {
            this.checked = isChecked;
        }

    }

    /**
     * Orders by File.length(). It returns -1, 0 or 1 from explicit comparisons rather than
     * subtracting the long lengths. For example, 10 and 20 bytes give -1 ascending and 1
     * descending.
     */
    private class SizeOfFileComparator implements Comparator<File> {

        private final boolean desc;

        public SizeOfFileComparator(boolean descent) {
            desc = descent;
        }

        @Override
        public int compare(File lhs, File rhs) {
            return lhs.length() < rhs.length() ? (desc ? 1 : -1) : (lhs.length() > rhs.length() ? (desc ? -1 : 1) : 0);
        }
    }

    /**
     * Orders by name ignoring case, so "b.txt" comes after "A.txt". Descending negates the result.
     */
    private class NameOfFileComparator implements Comparator<File> {

        private final boolean desc;

        public NameOfFileComparator(boolean descent) {
            desc = descent;
        }

        @Override
        public int compare(File lhs, File rhs) {
            int result = lhs.getName().compareToIgnoreCase(rhs.getName());
            if (desc) {
                result *= -1;
            }
            return result;
        }
    }

    /**
     * Orders by lastModified time, older first unless descending; equal times compare as 0.
     */
    private class DateOfFileComparator implements Comparator<File> {

        private final boolean desc;

        public DateOfFileComparator(boolean descent) {
            desc = descent;
        }

        @Override
        public int compare(File lhs, File rhs) {
            return lhs.lastModified() < rhs.lastModified() ? (desc ? 1 : -1) : (lhs.lastModified() > rhs.lastModified() ? (desc ? -1 : 1) : 0);
        }
    }

    /**
     * Walks the whole external storage tree recursively, so recursion depth equals folder depth.
     * Unlike the folder listing, hidden files are not skipped here. An interrupted walk stops,
     * and only the newest search's finds reach the list.
     */
    private class SearchOpenableFiles extends Thread {

        /**
         * Handler of the UI thread, used to hand each find over to it.
         */
        private final Handler handler;

        public SearchOpenableFiles(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // The walk always starts at the external storage root, whatever currentDir is.
            search(Environment.getExternalStorageDirectory());
        }

        private void search(File dir) {
            // A null result (unreadable or not a folder) skips that branch.
            File[] content = dir.listFiles();
            if (content != null) {
                for (final File child : content) {
                    // Checked before each entry, so an interrupt takes effect within one entry of
                    // the current folder, at every depth of the recursion.
                    if (isInterrupted()) {
                        return;
                    }
                    if (child.isFile() && (child.getName().endsWith(".odt") || child.getName().endsWith(".doc") || child.getName().endsWith(".docx") || child.getName().endsWith(".txt"))) {
                        // The list is changed only inside the posted Runnable, on the UI thread,
                        // never on the search thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (searchFileOnThread != SearchOpenableFiles.this) {
                                    return;
                                }
                                // Finds are added in walk order, unsorted. Each find re-filters
                                // the whole list with the current search text.
                                files.add(child);
                                setFileListVisible(false, searchField.getText().toString());
                            }
                        });
                    } else if (child.isDirectory()) {
                        search(child);
                    }
                }
            }
        }
    }

}
