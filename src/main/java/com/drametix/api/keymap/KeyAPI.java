package com.drametix.api.keymap;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * This is the KeyAPIs, including API of importing, exporting and resetting
 * configuration.
 * <p>
 * Here is an example:
 * <blockquote>
 * <pre>
 * public class ImportExportExample extends Activity implements View.OnClickListener {
 *
 * 	protected void onCreate(Bundle savedInstanceState){
 * 		super.onCreate(savedInstanceState);
 * 		setContentView(R.layout.activity_main);
 * 		Button btnImport = (Button)findViewById(R.id.btnImport);
 * 		Button btnExport = (Button)findViewById(R.id.btnExport);
 *
 * 		btnImport.setOnClickListener(this);
 * 		btnExport.setOnClickListener(this);
 * 	}
 * 	public void onClick(View button){
 * 		switch(button.getId()){
 * 		case R.id.btnImport:
 * 			KeyAPI.importSettings(this);
 * 			break;
 * 		case R.id.btnExport:
 * 			KeyAPI.exportSettings(this);
 * 			break;
 * 		}
 * 	}
 * }
 * </pre>
 * </blockquote>
 * <p>
 *
 */
public class KeyAPI {

	/** The Constant CLS_NAME_EXPORT. */
	public static final String CLS_NAME_EXPORT = "com.android.settings.ProgrammableKeyExport";

	/** The Constant CLS_NAME_IMPORT. */
	public static final String CLS_NAME_IMPORT = "com.android.settings.ProgrammableKeyImport";

	/** The Constant CLS_NAME_RESET. */
	public static final String CLS_NAME_RESET = "com.android.settings.ProgrammableKeyReset";

	/** The Constant EXTRA_FILE_PATH. */
	public static final String EXTRA_FILE_PATH = "filepath";

	/** The Constant PKG_NAME. */
	public static final String PKG_NAME = "com.android.settings";

	/**
	 * Import settings of "KeyMapping" from the default folder.
	 *
	 * @param act the act
	 * @param requestCode requestCode
	 */
	public static void importSettings(Activity act, int requestCode) {
		// A null path makes the main overload send no filepath extra.
		importSettings(act, null, requestCode);
	}

	/**
	 * Import settings of "KeyMapping" from the default folder.
	 *
	 * @param context the context
	 */
	public static void importSettings(Context context) {
		importSettings(context, null);
	}

	/**
	 * Import settings from a user-defined folder path, or from the default folder 
	 * if the path is null or empty.
	 *
	 * @param context the context
	 * @param pathFolder the path folder
	 */
	public static void importSettings(Context context, String pathFolder) {
		Intent intent = new Intent();
		// Explicit component in com.android.settings. startActivity throws
		// ActivityNotFoundException if the device has no such activity.
		intent.setComponent(new ComponentName(PKG_NAME, CLS_NAME_IMPORT));
		// Null and empty paths both omit the extra instead of sending an empty string.
		if (pathFolder != null && pathFolder.length() > 0)
			intent.putExtra(EXTRA_FILE_PATH, pathFolder);
		// The context may not be an Activity. Starting an activity from a non-Activity context
		// needs FLAG_ACTIVITY_NEW_TASK, and no result comes back to the caller.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Import settings from a user-defined folder path, or from the default folder 
	 * if the path is null or empty.
	 *
	 * @param act the act
	 * @param pathFolder the path folder
	 * @param requestCode requestCode
	 */
	public static void importSettings(Activity act, String pathFolder,
			int requestCode) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(PKG_NAME, CLS_NAME_IMPORT));
		if (pathFolder != null && pathFolder.length() > 0)
			intent.putExtra(EXTRA_FILE_PATH, pathFolder);
		// No NEW_TASK flag here, so the result reaches act's onActivityResult with requestCode.
		act.startActivityForResult(intent, requestCode);
	}

	/**
	 * Export settings of "KeyMapping" to the default folder.
	 *
	 * @param act the act
	 * @param requestCode requestCode
	 */
	public static void exportSettings(Activity act, int requestCode) {
		exportSettings(act, null, requestCode);
	}

	/**
	 * Export settings of "KeyMapping" to the default folder.
	 *
	 * @param context the context
	 */
	public static void exportSettings(Context context) {
		exportSettings(context, null);
	}

	/**
	 * Export settings to a user-defined folder path, or to the default folder 
	 * if the path is null or empty.
	 *
	 * @param context the context
	 * @param pathFolder the path folder
	 */
	public static void exportSettings(Context context, String pathFolder) {
		// Same intent shape as importSettings(Context, String), but it targets CLS_NAME_EXPORT.
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(PKG_NAME, CLS_NAME_EXPORT));
		if (pathFolder != null && pathFolder.length() > 0)
			intent.putExtra(EXTRA_FILE_PATH, pathFolder);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Export settings to a user-defined folder path, or to the default folder 
	 * if the path is null or empty.
	 *
	 * @param act the act
	 * @param pathFolder the path folder
	 * @param requestCode requestCode
	 */
	public static void exportSettings(Activity act, String pathFolder,
			int requestCode) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(PKG_NAME, CLS_NAME_EXPORT));
		if (pathFolder != null && pathFolder.length() > 0)
			intent.putExtra(EXTRA_FILE_PATH, pathFolder);
		act.startActivityForResult(intent, requestCode);
	}

	/**
	 * Reset "KeyMapping" settings to default.
	 *
	 * @param act the act
	 * @param requestCode requestCode
	 */
	public static void resetSettings(Activity act, int requestCode) {
		// Reset carries no path; only the component is set.
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(PKG_NAME, CLS_NAME_RESET));
		act.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Reset "KeyMapping" settings to default.
	 *
	 * @param context the context
	 */
	public static void resetSettings(Context context) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(PKG_NAME, CLS_NAME_RESET));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
