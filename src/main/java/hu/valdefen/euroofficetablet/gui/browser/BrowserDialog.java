/*
 * Shows one confirmation or input dialog for a file-browser action and reports the user's answer
 * to the host activity. onAttach reads the host's current sort order and direction and takes the
 * host as a BrowserDialogCallBackListener. onCreateDialog reads the title, message, operation,
 * listItemPosition and filePath arguments, then calls the builder method for that operation, which
 * adds the view and a positive button that calls one listener method. A No button calling
 * onDialogNegativeClick is added to every variant, and onStop calls onDialogBackPressed. The copy
 * and move dialogs gather the host's checked items and can start a folder-picking BrowserActivity,
 * whose answer updates the shown destination.
 */
package hu.valdefen.euroofficetablet.gui.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import hu.valdefen.euroofficetablet.R;

import java.io.File;
import java.util.ArrayList;

public class BrowserDialog extends DialogFragment {

    /**
     * Set in onAttach; every button handler reports through it.
     */
    protected BrowserDialogCallBackListener mListener;
    private String title;
    private String message;
    private String fileAbsolutePath;
    /**
     * Row of the item the dialog is about; the open and rename handlers pass it back unchanged.
     */
    private int listItemPosition;
    /**
     * Input field of the rename or new-directory dialog, read when OK is pressed.
     */
    private EditText textField;
    private int operation;
    /**
     * After onAttach this holds a row index (0 name, 1 date, 2 size) used to preselect the order
     * list. orderDialogBuilder then replaces it with a host order constant, and that constant is
     * what OK reports.
     */
    private int choice;
    /**
     * Descending flag, taken from the host and changed by the order dialog's checkbox.
     */
    private boolean desc;
    /**
     * Destination path shown by the copy and move dialogs; onActivityResult writes the picked
     * folder here and the OK handler reads it back.
     */
    private TextView newDestination;

    /**
     * Implemented by the host activity, with one method per positive button plus the No button and
     * the stop callback.
     */
    public static interface BrowserDialogCallBackListener {

        public void onDeleteDialogPositiveClick(DialogFragment dialog);

        public void onOpenDialogPositiveClick(DialogFragment dialog, int position);

        public void onRenameDialogPositiveClick(DialogFragment dialog, String path, int position);

        public void onNewDirDialogPositiveClick(DialogFragment dialog, String newDir);

        public void onOrderListener(DialogFragment dialog, int order, boolean desc);

        public void onCopyDialogPositiveClick(DialogFragment dialog, String newDest, ArrayList<File> files);

        public void onMoveDialogPositiveClick(DialogFragment dialog, String newDest, ArrayList<File> files);

        public void onDialogNegativeClick(DialogFragment dialog);

        public void onDialogBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BrowserActivity; these casts run before the listener check below.
        choice = ((BrowserActivity) activity).orderBy;
        desc = ((BrowserActivity) activity).orderDesc;

        // Turns the host's order constant into the list row to preselect; a value that matches
        // none of the three is kept unchanged.
        if (choice == getResources().getInteger(R.integer.browser_order_by_name)) {
            choice = 0;
        } else if (choice == getResources().getInteger(R.integer.browser_order_by_date)) {
            choice = 1;
        } else if (choice == getResources().getInteger(R.integer.browser_order_by_size)) {
            choice = 2;
        }

        try {
            mListener = (BrowserDialogCallBackListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement BrowserDialogCallBackListener");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs whenever the fragment stops, including after any button has closed the dialog, not
        // only when Back is pressed.
        mListener.onDialogBackPressed();
    }

    private AlertDialog.Builder openDialogBuilder(final AlertDialog.Builder builder) {
        // A bold, centred label shows the file name above the question.
        final TextView textView = new TextView(builder.getContext());
        // Takes the text after the last slash as the file name: "/sdcard/docs/a.odt" gives
        // "a.odt". String.split drops trailing empty parts, so "/sdcard/docs/" gives "docs".
        final String[] nameSplitter = fileAbsolutePath.split("/");
        String filename = nameSplitter[nameSplitter.length - 1];
        textView.setText(filename);
        textView.setTextSize(18);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setPadding(0, 0, 0, 20);

        builder.setView(textView);
        builder.setMessage(getMessage())
                .setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                // Send the positive button event back to the host activity
                mListener.onOpenDialogPositiveClick(BrowserDialog.this, listItemPosition);
            }
        });

        return builder;
    }

    private AlertDialog.Builder deleteDialogBuilder(final AlertDialog.Builder builder) {
        builder.setMessage(getMessage())
                .setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                // Send the positive button event back to the host activity
                mListener.onDeleteDialogPositiveClick(BrowserDialog.this);
            }
        });
        return builder;
    }

    private AlertDialog.Builder renameDialogBuilder(final AlertDialog.Builder builder) {
        builder.setMessage(getMessage());
        textField = new EditText(builder.getContext());

        final String[] nameSplitter = fileAbsolutePath.split("/");
        final String filename = nameSplitter[nameSplitter.length - 1];
        // The field starts with the current name, so pressing OK without editing targets the same
        // path.
        textField.setText(filename);

        builder.setView(textField);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Rebuilds the parent directory and appends the typed name. "/sdcard/docs/a.odt"
                // splits into "", "sdcard", "docs", "a.odt"; the loop adds "sdcard/" and "docs/"
                // to "/", and typing "b.odt" gives "/sdcard/docs/b.odt". Index 0 is skipped
                // because it is the empty part before the leading slash.
                String fileNewName = "/";
                final String[] nameSplitter = fileAbsolutePath.split("/");
                for (int i = 1; i < nameSplitter.length - 1; i++) {
                    fileNewName = fileNewName + nameSplitter[i];
                    fileNewName += "/";
                }
                fileNewName += textField.getText();

                File fileToRename = new File(fileAbsolutePath);
                File newFile = new File(fileNewName);
                // The rename result is only logged; the listener below is called with the old path
                // whether or not the rename succeeded.
                boolean succeeded = fileToRename.renameTo(newFile);
                if (succeeded) {
                    Log.d("renameFile", fileAbsolutePath + " ===> " + fileNewName + " succeeded!");
                }

                mListener.onRenameDialogPositiveClick(BrowserDialog.this, fileAbsolutePath, listItemPosition);
            }
        });
        return builder;
    }

    private AlertDialog.Builder moveDialogBuilder(final AlertDialog.Builder builder) {
        final ArrayList<File> list = new ArrayList<File>();
        for (BrowserActivity.BrowserAdapterItem fileItem : ((BrowserActivity) getActivity()).browserFileList) {
            if (fileItem.isChecked()) {
                list.add(fileItem.getFile());
            }
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.copy_and_move_dialog_custom_view, null);
        newDestination = (TextView) view.findViewById(R.id.copy_and_move_path);
        newDestination.setText(((BrowserActivity) getActivity()).currentDir.getPath());
        newDestination.setSelected(true);

        final Button viewButton = (Button) view.findViewById(R.id.copy_and_move_button_browse);
        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent(BrowserDialog.this.getActivity(), BrowserActivity.class);
                intent.putExtra("title", getResources().getString(R.string.browser_operation_folder_select));
                intent.putExtra("showFiles", false);
                intent.putExtra("hasMenus", false);
                intent.putExtra("selectableFolders", true);
                BrowserDialog.this.startActivityForResult(intent, getResources().getInteger(R.integer.browser_request_code));
            }
        });

        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                boolean canRun = true;
                for (final File listElement : list) {
                    if (listElement.isDirectory()) {
                        if ((newDestination.getText().toString() + "/").startsWith(listElement.getAbsolutePath() + "/")) {
                            Toast.makeText(BrowserDialog.this.getActivity(),
                                    getResources().getText(R.string.browser_opreation_copy_same_directory_toast), Toast.LENGTH_SHORT)
                                    .show();
                            canRun = false;
                        }
                    }
                }
                if (canRun) {
                    mListener.onMoveDialogPositiveClick(BrowserDialog.this, newDestination.getText().toString(), list);
                }
            }
        });
        return builder;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((resultCode == getResources().getInteger(R.integer.activity_result_ok))
                && data.getCharSequenceExtra("browser-return") != null) {
            newDestination.setText(data.getCharSequenceExtra("browser-return"));
        }
    }

    /**
     * Serves both copy and move; the move flag only chooses which listener method OK calls.
     */
    private AlertDialog.Builder copyDialogBuilder(final AlertDialog.Builder builder, final boolean move) {
        // The checked items are collected when the dialog is built, so later changes to the host's
        // checks are not seen.
        final ArrayList<File> list = new ArrayList<File>();
        for (BrowserActivity.BrowserAdapterItem fileItem : ((BrowserActivity) getActivity()).browserFileList) {
            if (fileItem.isChecked()) {
                list.add(fileItem.getFile());
            }
        }

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") final View view = inflater.inflate(R.layout.copy_and_move_dialog_custom_view, null);
        newDestination = (TextView) view.findViewById(R.id.copy_and_move_path);
        // The destination defaults to the host's current directory.
        newDestination.setText(((BrowserActivity) getActivity()).currentDir.getPath());
        newDestination.setSelected(true);

        final Button viewButton = (Button) view.findViewById(R.id.copy_and_move_button_browse);
        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Started from the fragment so the result comes back to this dialog's
                // onActivityResult.
                startActivityForResult(BrowserActivity.startBrowserActivityForFolderSelect(getActivity(),
                        title), getResources().getInteger(R.integer.browser_request_code));
            }
        });

        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // A selected directory that is the destination or one of its parents blocks the
                // operation, e.g. "/sdcard/docs" into "/sdcard/docs/sub", but not into
                // "/sdcard/docs2". A toast is shown for each such directory, and the listener is
                // not called.
                boolean canRun = true;
                for (final File listElement : list) {
                    if (listElement.isDirectory()) {
                        if ((newDestination.getText().toString() + "/").startsWith(listElement.getAbsolutePath() + "/")) {
                            Toast.makeText(getActivity(),
                                    getResources().getText(R.string.browser_opreation_copy_same_directory_toast), Toast.LENGTH_SHORT)
                                    .show();
                            canRun = false;
                        }
                    }
                }
                if (canRun) {
                    // Both listener methods receive the same destination text and the same
                    // snapshot list.
                    if (move) {
                        mListener.onMoveDialogPositiveClick(BrowserDialog.this, newDestination.getText().toString(), list);
                    } else {
                        mListener.onCopyDialogPositiveClick(BrowserDialog.this, newDestination.getText().toString(), list);
                    }
                }
            }
        });
        return builder;
    }

    private AlertDialog.Builder newDirectoryDialogBuilder(final AlertDialog.Builder builder) {
        builder.setMessage(getMessage());
        textField = new EditText(builder.getContext());
        textField.setPadding(20, 10, 20, 10);
        builder.setView(textField);
        // The typed text goes to the host unchanged as the new directory name.
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                // Send the positive button event back to the host activity
                mListener.onNewDirDialogPositiveClick(BrowserDialog.this, textField.getText().toString());
            }
        });
        return builder;
    }

    private AlertDialog.Builder orderDialogBuilder(final AlertDialog.Builder builder) {
        // The rows come from the string array and are preselected by the row index set in
        // onAttach.
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.browser_operation_order_single_options),
                choice, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        int whichOrderSelected;

                        // Rows 0, 1 and 2 map to the name, date and size order constants, and any
                        // other index falls to size. For example, tapping row 1 stores the date
                        // constant. Tapping a row only stores the choice; OK sends it.
                        if (which == 0) {
                            whichOrderSelected = getResources().getInteger(R.integer.browser_order_by_name);
                        } else if (which == 1) {
                            whichOrderSelected = getResources().getInteger(R.integer.browser_order_by_date);
                        } else {
                            whichOrderSelected = getResources().getInteger(R.integer.browser_order_by_size);
                        }
                        choice = whichOrderSelected;
                    }
                });
        // The list has taken the row. Until a row is tapped, OK reports the host's order constant.
        choice = ((BrowserActivity) getActivity()).orderBy;
        // This checkbox is the dialog's custom view, shown alongside the choice list.
        final CheckBox descCheckbox = new CheckBox(getActivity());
        descCheckbox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        descCheckbox.setText(getResources()
                .getString(R.string.browser_operation_order_descent));
        descCheckbox.setGravity(Gravity.CENTER_VERTICAL);
        // Starts from the host's direction; toggling it updates desc, which OK reports together
        // with choice.
        descCheckbox.setChecked(desc);
        descCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView,
                    final boolean isChecked) {
                desc = isChecked;
            }
        });
        builder.setView(descCheckbox);
        builder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Send the positive button event back to the host
                        // activity
                        mListener.onOrderListener(BrowserDialog.this, choice, desc);
                    }
                });
        return builder;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been set on the fragment; a missing key yields null for strings and
        // 0 for ints.
        title = getArguments().getString("title");
        message = getArguments().getString("message");
        operation = getArguments().getInt("operation");
        listItemPosition = getArguments().getInt("listItemPosition");
        fileAbsolutePath = getArguments().getString("filePath");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getTitle());
        // The open, delete, rename and new-directory builders set this same message again.
        builder.setMessage(message);

        // Operations are compared with integer resources; an operation that matches none leaves
        // only the title, the message and the No button.
        if (operation == getResources().getInteger(R.integer.browser_operation_open)) {
            builder = openDialogBuilder(builder);
        } else if (operation == getResources().getInteger(R.integer.browser_operation_delete)) {
            builder = deleteDialogBuilder(builder);
        } else if (operation == getResources().getInteger(R.integer.browser_operation_rename)) {
            builder = renameDialogBuilder(builder);
        } else if (operation == getResources().getInteger(R.integer.browser_operation_newdir)) {
            builder = newDirectoryDialogBuilder(builder);
        } else if (operation == getResources().getInteger(R.integer.browser_operation_order)) {
            builder = orderDialogBuilder(builder);
        } else if (operation == getResources().getInteger(R.integer.browser_operation_copy)) {
            builder = copyDialogBuilder(builder, false);
        } else if (operation == getResources().getInteger(R.integer.browser_operation_move)) {
            builder = copyDialogBuilder(builder, true);
        }
        // Added after the operation's builder, so every variant has it.
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                // Send the negative button event back to the host activity
                mListener.onDialogNegativeClick(BrowserDialog.this);
            }
        });
        return builder.create();
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
