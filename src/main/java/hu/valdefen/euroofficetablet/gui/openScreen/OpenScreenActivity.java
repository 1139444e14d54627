/*
 * Shows a start screen where the user either asks for a new document or picks an existing one
 * (browse, local folder, recently used list, search), then returns the choice to the activity that
 * started it through setResult and finish. onCreate binds the views, loads the local folder from
 * preferences and looks for a leftover "~" temporary copy of the last used file. onStart wires the
 * listeners, clears an incoming edit or view action and runs the version dialog logic once per
 * instance. Every browse-style button starts BrowserActivity with the same request code and
 * differs only in extras, and onActivityResult passes the returned path upward. The static
 * localFiles and myPrefs are shared with other classes through the static accessors at the end.
 */
package hu.valdefen.euroofficetablet.gui.openScreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import hu.valdefen.app.App;
import hu.valdefen.euroofficetablet.R;
import hu.valdefen.euroofficetablet.gui.browser.AddFileToRecentlyUsed;
import hu.valdefen.euroofficetablet.gui.browser.BrowserActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Open screen activity for the Euroóffice tablet application. In this activity the user can choose existing files or create new files.
 * 
 */

public class OpenScreenActivity extends Activity {

	/**
	 * Returning message key for the browser.
	 */
	public static final String BROWSER_RETURN_MSG = "browser-return";

	private final static String JNI_LOG_TITLE_MSG_TAG = "title";
	/**
	 * Copied from UserSettingsActivity when the class loads, so both classes use the same
	 * preference file name.
	 */
	private static String sharedPrefString = UserSettingsActivity.sharedPrefString;
	/**
	 * Static and assigned only in onCreate; getOwnFontFolder reads it, so some instance must have
	 * run onCreate before that getter is called.
	 */
	private static SharedPreferences myPrefs;

	/**
	 * Starts as the external storage root, is overwritten in onCreate from the "localFolder"
	 * preference, and is passed as the "dir" extra by openLocalFiles.
	 */
	public static String localFiles = Environment.getExternalStorageDirectory().getAbsolutePath();

	// window buttons
	private ImageButton btNew;
	private ImageButton btInfo;
	private ImageButton btSearch;
	private ImageButton btSettings;

	// button layouts
	private RelativeLayout btBrowse;
	private RelativeLayout btRecently;
	private RelativeLayout btLocal;


	/**
	 * Instance flag that keeps onStart from repeating the version dialog logic each time the
	 * activity comes back to the foreground; a new instance starts with it false again.
	 */
	private boolean newVersionDisplayed;
	private ImageView imageBrowse;
	private ImageView imageLocal;
	private ImageView imageRecently;
	/**
	 * Kept as a field so the dialog button listeners can read the box state after the dialog has
	 * been built.
	 */
	private CheckBox dontShowAgain;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_screen);

		// window
		btNew = (ImageButton) findViewById(R.id.bt_add);
		btInfo = (ImageButton) findViewById(R.id.bt_info);
		btSearch = (ImageButton) findViewById(R.id.bt_search);
		btSettings=(ImageButton) findViewById(R.id.bt_settings);
		
		
		
		// window buttons
		btBrowse = (RelativeLayout) findViewById(R.id.openscreen_bt_browse);
		btRecently = (RelativeLayout) findViewById(R.id.openscreen_bt_recently);
		btLocal = (RelativeLayout) findViewById(R.id.openscreen_bt_local);
		imageBrowse = (ImageView) findViewById(R.id.openScreen_browse_icon);
		imageLocal = (ImageView) findViewById(R.id.openScreen_local_icon);
		imageRecently = (ImageView) findViewById(R.id.openScreen_recently_icon);

		// Each icon later gets a forwarding click listener in onStart, so tapping the icon acts
		// like tapping its row.
		imageBrowse.setClickable(true);
		imageLocal.setClickable(true);
		imageRecently.setClickable(true);


		myPrefs = this.getSharedPreferences(sharedPrefString, MODE_PRIVATE);
		// Falls back to the external storage root when no folder has been saved.
		localFiles = myPrefs.getString("localFolder", Environment.getExternalStorageDirectory().getAbsolutePath());

		// Runs after the preferences are loaded and may show a blocking dialog over the start
		// screen.
		tempFileExists();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Builds the dialog every time but shows it only while "skipMessage" is false. All three
	 * buttons store the checkbox state under "skipMessage", and the positive and neutral ones then
	 * open a store page. For example, ticking the box and pressing close stores true, and later
	 * instances skip the dialog.
	 */
	public void newVersionInformation(){

		AlertDialog.Builder alert = new AlertDialog.Builder(OpenScreenActivity.this);
		View dialog;

		dialog = LayoutInflater.from(OpenScreenActivity.this).inflate(
				R.layout.version_information_layout, null);
		
		SharedPreferences sp = getSharedPreferences(sharedPrefString, MODE_PRIVATE);
		final boolean skipMessage = sp.getBoolean("skipMessage", false);
		

		dontShowAgain = (CheckBox) dialog.findViewById(R.id.nevershow);

		// Because the dialog is shown only when the stored value is false, the box starts
		// unchecked whenever the user actually sees it.
		dontShowAgain.setChecked(skipMessage);
		alert.setView(dialog);
		alert.setTitle(R.string.new_version_information_dialog);
		alert.setMessage(R.string.new_version_infromation_content);
		alert.setPositiveButton(R.string.new_version_download_calc,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					
					// commit() writes synchronously, so the choice is stored before the store page
					// is launched by startActivity below.
					final boolean checkBoxResult = dontShowAgain.isChecked();
					SharedPreferences.Editor editor = getSharedPreferences(
							sharedPrefString, MODE_PRIVATE).edit();
					editor.putBoolean("skipMessage", checkBoxResult);
					// Commit the changes
					editor.commit();
					
					
					// ACTION_VIEW with a web URI is handled by whichever installed app claims it.
					Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=hu.valdefen.euroofficecalc"));
					startActivity(marketIntent);
					}

				});


		alert.setNeutralButton(R.string.new_version_download_presenter,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					final boolean checkBoxResult = dontShowAgain.isChecked();
					SharedPreferences.Editor editor = getSharedPreferences(
							sharedPrefString, MODE_PRIVATE).edit();
					editor.putBoolean("skipMessage", checkBoxResult);
					// Commit the changes
					editor.commit();
					
					
					Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.valdefen.euroofficepresenter"));
					startActivity(marketIntent);
					}

				});

		alert.setNegativeButton(R.string.information_button_close,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					final boolean checkBoxResult = dontShowAgain.isChecked();
					SharedPreferences.Editor editor = getSharedPreferences(
							sharedPrefString, MODE_PRIVATE).edit();
					editor.putBoolean("skipMessage", checkBoxResult);
					// Commit the changes
					editor.commit();

					}

				});
		
		

		// Re-reads the preference instead of reusing skipMessage, with the same result, since
		// nothing changes it in between.
		if(!getSharedPreferences(sharedPrefString, MODE_PRIVATE).getBoolean("skipMessage", false)){
			alert.show();
		}
		// Set even when the dialog was suppressed, so onStart does not call this again for this
		// instance.
		newVersionDisplayed=true;
	}

	/**
	 * Creates a touch listener that mirrors the pressed state on the given image.
	 */
	private View.OnTouchListener createTouchListener(final ImageView img) {

		// Copies the row's pressed state onto its icon for ACTION_DOWN and ACTION_UP only.
		// Returning false leaves the event unconsumed, so the row's own click handling still runs.
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					img.setPressed(true);
					break;
				}
				case MotionEvent.ACTION_UP: {
					img.setPressed(false);
					break;
				}
				}
				return false;
			}
		};

	}

	/**
	 * Creates a click listener that invokes the given method on the given object.
	 */
	private View.OnClickListener createMethodClickListener(final Object obj,
			final Method method) {

		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Invokes a no-argument method reflectively; any reflection failure is printed
					// and swallowed, so the click then does nothing visible.
					method.invoke(obj);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}

		};

	}

	/**
	 * Creates a click listener that forwards the click to the given layout.
	 */
	private View.OnClickListener createForwardingClickListener(final RelativeLayout rl) {

		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the tap to the row, whose click listener then calls the reflected method.
				rl.performClick();
			}
		};

	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Registers this instance with App each time the activity starts.
		App.setOpenActivity(this);

		// creates a new file
		btNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null path means a new document; openOdfEditor turns it into the "newFile"
				// marker.
				openOdfEditor(null);
			}

		});

		// listeners to the open buttons

		try {

			// browse button
			btBrowse.setOnTouchListener(createTouchListener(imageBrowse));

			// getMethod finds only public methods, which is why the target methods are public. If
			// a lookup fails, NoSuchMethodException skips every listener after it in this try
			// block.
			Method openBrowserMethod = getClass().getMethod("openBrowser");
			btBrowse.setOnClickListener(createMethodClickListener(this, openBrowserMethod));

			imageBrowse.setOnClickListener(createForwardingClickListener(btBrowse));

			// recently open button

			btRecently.setOnTouchListener(createTouchListener(imageRecently));

			Method openRecentlyUsedFilesMethod = getClass().getMethod("openRecentlyUsedFiles");
			btRecently.setOnClickListener(createMethodClickListener(this, openRecentlyUsedFilesMethod));

			imageRecently.setOnClickListener(createForwardingClickListener(btRecently));

			// custom folder button

			btLocal.setOnTouchListener(createTouchListener(imageLocal));

			Method openLocalFilesMethod = getClass().getMethod("openLocalFiles");
			btLocal.setOnClickListener(createMethodClickListener(this, openLocalFilesMethod));

			imageLocal.setOnClickListener(createForwardingClickListener(btLocal));

			// search file button

			Method searchFilesMethod = getClass().getMethod("searchFiles");

			btSearch.setOnClickListener(createMethodClickListener(this, searchFilesMethod));

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		btInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				InformationDialog id = new InformationDialog(
						OpenScreenActivity.this);
				id.show();
			}

		});

		//for opening settings

		btSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent settingsActivity =new Intent(OpenScreenActivity.this, UserSettingsActivity.class);
				startActivity(settingsActivity);
			}
		});

		// An incoming ACTION_EDIT or ACTION_VIEW is replaced with an empty action on this
		// activity's intent, so later reads of getIntent().getAction() no longer see it.
		String action = getIntent().getAction();
		/*
		 * clear an incoming edit or view action
		 */
		if (Intent.ACTION_EDIT.equals(action))
		{

			getIntent().setAction("");

		} else 

			if (Intent.ACTION_VIEW.equals(action))
				
			{ 
			getIntent().setAction("");
			}


		// Combined with the flag set in newVersionInformation, this runs at most once per
		// instance.
		if(!newVersionDisplayed){
			newVersionInformation();
		}	
	}

	public void openBrowser() {

		Intent intent = new Intent(OpenScreenActivity.this, BrowserActivity.class);
		intent.putExtra("title", getResources().getString(R.string.openscreen_option_browse_short));
		// Browse sends no "dir" extra, unlike openLocalFiles. All four launchers share this
		// request code, so onActivityResult handles them in one branch.
		startActivityForResult(intent, getResources().getInteger(R.integer.browser_request_code));
	}
	
	public void openLocalFiles()

	{
		Intent intent = new Intent(OpenScreenActivity.this, BrowserActivity.class);
		intent.putExtra("title", getResources().getString(R.string.openscreen_option_local_short));
		intent.putExtra("dir", localFiles);
		startActivityForResult(intent, getResources().getInteger(R.integer.browser_request_code));
	}

	public void openRecentlyUsedFiles()

	{
		Intent intent = new Intent(OpenScreenActivity.this, BrowserActivity.class);
		intent.putExtra("title", getResources().getString(R.string.openscreen_option_recently_short));
		// Recently used mode turns off the browser's menus and sets the recentlyUsed flag.
		intent.putExtra("hasMenus", false);
		intent.putExtra("recentlyUsed", true);
		startActivityForResult(intent, getResources().getInteger(R.integer.browser_request_code));
		
	}

	public void searchFiles() {

		Intent intent = new Intent(OpenScreenActivity.this, BrowserActivity.class);
		intent.putExtra("title", getResources().getString(R.string.openscreen_option_search_short));
		/**
		 * ad content to intent for search files mode
		 */
		intent.putExtra("showFolders", false);
		// Search mode hides folders and turns off menus.
		intent.putExtra("searchFiles", true);
		intent.putExtra("hasMenus", false);
		startActivityForResult(intent, getResources().getInteger(R.integer.browser_request_code));
	}

	/**
	 * Returns the choice under the "fileToOpen" key, while onActivityResult returns browser picks
	 * under BROWSER_RETURN_MSG, so the caller has to check both keys. A non-null path is also
	 * added to the recently used list through AddFileToRecentlyUsed.start().
	 */
	private void openOdfEditor(CharSequence fileToOpen) {

		Intent intent = new Intent();

		if(fileToOpen != null ) { // no new file
			intent.putExtra("fileToOpen", fileToOpen);
			(new AddFileToRecentlyUsed(this, fileToOpen.toString())).start();
		} else {
			// new file
			intent.putExtra("fileToOpen", "newFile");
		}

		// finish() right after setResult hands the intent back to the caller and closes this
		// screen.
		setResult(getResources().getInteger(R.integer.activity_result_ok), intent);
		finish();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {

		// return of Browser Activity

		if (requestCode == getResources().getInteger(R.integer.browser_request_code)) {

			if (resultCode == getResources().getInteger(R.integer.activity_result_ok)) {

				// A result that carries no path is ignored, and this screen stays open.
				if(data != null && data.getCharSequenceExtra(BROWSER_RETURN_MSG)!=null)
				{
					Intent intent = new Intent();

					intent.putExtra(BROWSER_RETURN_MSG,	data.getCharSequenceExtra(BROWSER_RETURN_MSG));
					(new AddFileToRecentlyUsed(this, data.getCharSequenceExtra(BROWSER_RETURN_MSG).toString())).start();
					setResult(getResources().getInteger(R.integer.activity_result_ok), intent);
					finish();
				}

			} else if (resultCode == getResources().getInteger(R.integer.activity_result_cancel)) {

				// A cancelled browser is only logged; any other result code is ignored.
				Log.d("Browser Activity", "Call cancel!");

			}
		}

	}

	/**
	 * Check the app temporary file. If exist the app ask whether open or the app can delete that file.
	 * This method check the recent file and the current recently opened file.
	 */

	private void tempFileExists() {

		// Reads the first line of the internal file "recentlyUsed" and builds the matching
		// temporary name in the same folder. For example, "/sdcard/docs/report.odt" gives
		// "/sdcard/docs/~report.odt", and a path that already starts with "~" keeps a single "~".
		// If "recentlyUsed" does not exist, the FileNotFoundException is printed and no dialog
		// appears.
		try {
			// read the last used file
			BufferedReader in = new BufferedReader(new InputStreamReader(openFileInput("recentlyUsed")));
			String line = in.readLine();
			in.close();
			
			File lastFilePath = new File(line);

			String fileName = lastFilePath.getName();
			if (fileName.startsWith("~")) {
				fileName = fileName.substring(1);
			}
			final File crashedFile = new File(lastFilePath.getParent() + File.separator + "~" + fileName);
			if (crashedFile.exists() && crashedFile.isFile()) { // if a temp file exists ask what to do
				AlertDialog.Builder alert = new AlertDialog.Builder(this);

				alert.setTitle(getString(R.string.openscreen_temporaryfile_open_dialog_title));
				// Not cancelable, so the user must choose between opening the copy and deleting
				// it.
				alert.setCancelable(false);
				alert.setMessage(getString(R.string.openscreen_temporaryfile_open_dialog_message));

				// Yes returns the temporary file's path to the caller through openOdfEditor, which
				// also records it as recently used and finishes.
				alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					// open temp file for editing
					public void onClick(DialogInterface dialog, int whichButton) {
						/**
						 * open
						 */
						openOdfEditor(crashedFile.toString());
					}
				});

				alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					// delete temp file
					public void onClick(DialogInterface dialog, int whichButton) {
						crashedFile.delete();
					}
				});

				alert.show();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Set programs to full screen.
	 */

	public void setFullScreen() {
		// Android accepts requestWindowFeature only before setContentView, and onCreate does not
		// call this method, so a caller must do so before the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Do an alertDialog when the users press the back button in the program.
	 * The user can decide the close or not the application.
	 */

	@Override
	public void onBackPressed() {

		// Asks before closing; Yes calls finish() and No just dismisses the dialog.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.openscreen_exit_dialog_title);
		alert.setMessage(R.string.openscreen_exit_dialog_message);

		alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			// close this application
			public void onClick(DialogInterface dialog, int whichButton) {

				finish();

			}
		});

		alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			// in case of a press on the no button
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}

	/**
	 * Set method for local files directory
	 * @param fileURL
	 */
	public static void setLocalFiles(String fileURL) {
		// Changes only the static value; the "localFolder" preference is not written here, and the
		// next onCreate reloads localFiles from it, replacing this value.
		localFiles = fileURL;
	}
	
	public static String getLocalFiles( ) {
		return localFiles;
	}

	public static String getOwnFontFolder( ) {
		// Returns an empty string when no font folder has been saved.
		return myPrefs.getString("ownFontFolder", "");

	}

}
