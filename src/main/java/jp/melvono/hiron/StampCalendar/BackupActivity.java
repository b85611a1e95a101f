/*
 * Backs up and restores the app's database through three routes: the system document pickers, an
 * in-app file browser dialog, and GoogleDriveActivity. Before a backup, makePhoto copies each
 * image reference into a backup-photo column as a file path, and after a restore remakePhoto
 * rebuilds image references from those stored paths. The fields backup_flag, saveGoogleDrive and
 * saveImage are set by button and list handlers and read later by permission callbacks and
 * activity results, so they carry the chosen operation across these asynchronous steps.
 * Browser-driven backups and restores run on a worker thread behind a progress dialog, and
 * exec_status marks that span for dispatchKeyEvent. Outcomes reach the user through done or error
 * dialogs, or through toasts posted via handler.
 */
package jp.melvono.hiron.StampCalendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import jp.melvono.hiron.StampCalendar.database.DBVersionDataSource;
import jp.melvono.hiron.StampCalendar.database.Measure;
import jp.melvono.hiron.StampCalendar.database.MeasureDataSource;
import jp.melvono.hiron.StampCalendar.database.Plan;
import jp.melvono.hiron.StampCalendar.database.PlanDataSource;
import jp.melvono.hiron.StampCalendar.database.Type;
import jp.melvono.hiron.StampCalendar.database.TypeDataSource;
import jp.melvono.hiron.StampCalendar.gui.BackupFileListAdapter;
import jp.melvono.hiron.StampCalendar.util.DBCopy;
import jp.melvono.hiron.StampCalendar.util.FileInfo;
import jp.melvono.hiron.StampCalendar.util.MyAction;
import jp.melvono.hiron.StampCalendar.util.MyAdMob;
import jp.melvono.hiron.StampCalendar.util.MyStrage;
import jp.melvono.hiron.StampCalendar.util.SDCheck;
import jp.melvono.hiron.StampCalendar.util.Sound;

/**
 * データベースをバックアップする
 */
public class BackupActivity extends Activity {

	/* ダイアログ用 */
	static String APP_NAME = "StampCalendar";
	/**
	 * Ids passed to showDialog and resolved in onCreateDialog; with managed dialogs each id's
	 * dialog is built once and then reused.
	 */
	static int BACKUP_DIALOG = 11;
	static int RESTORE_DIALOG = 12;
	static int BACKUP_GOOGLE_DIALOG = 31;
	static int RESTORE_GOOGLE_DIALOG = 32;
	static int BACKUP_DONE_DIALOG = 41;
	static int RESTORE_DONE_DIALOG = 42;
	static int BACKUP_ERROR_DIALOG = 51;
	static int RESTORE_ERROR_DIALOG = 52;
	static int BACKUP_CONFIRM = 61;
	static int RESTORE_CONFIRM = 63;
	/**
	 * Shared first part of both Drive confirmation messages; each dialog appends its own question
	 * to it.
	 */
	static String GOOGLE_DRIVE_MSG = "※通信環境の良いところで\n　実行してください。\n\n画像も";

	static int BACKUP_IMAGE_CONFIRM = 71;
	static int RESTORE_IMAGE_CONFIRM = 72;

	/**
	 * Non-null only while a worker thread runs; exec_done dismisses it and sets it back to null.
	 */
	ProgressDialog progressDialog;
	BackupFileListAdapter adapter;
	/**
	 * The entries shown by the list view, in adapter order, so a click position indexes straight
	 * into it.
	 */
	ArrayList<FileInfo> filelist;

	TextView textView;
	/**
	 * The browser's current directory as one FileInfo per path segment; getCurrentPath joins them
	 * back into a path.
	 */
	ArrayList<FileInfo> current_path;

	/**
	 * These pieces are joined under the storage mount point in sdcheck and showListDialog to form
	 * the app's files directory.
	 */
	String data_dir = "/Android/data/";
	String FILES_DIR = "/files";
	String DEFAULT_PATH = data_dir + APP_NAME + FILES_DIR;
	String EXTENSION = ".db";
	String CSVEXTENSION = ".csv";

	/**
	 * True for backup and false for restore; every entry point sets it, and dialogs, list clicks
	 * and onActivityResult read it to pick a direction.
	 */
	Boolean backup_flag = false;
	/**
	 * Last "action" extra returned by GoogleDriveActivity; the done dialog's OK button leaves the
	 * activity only when it is zero or above.
	 */
	int action = 0;
	private String backup_filename;
	private String restore_filename;
	Boolean isCSV = false;
	/**
	 * Starts true and is cleared only in sdcheck; when false, the Drive routes skip the
	 * image-choice dialog and start Drive without images.
	 */
	Boolean sdCheck = true;
	/**
	 * Converts between content URIs and file paths for makePhoto and remakePhoto; onCreate creates
	 * it before any of them can run.
	 */
	private MyStrage my_strage = null;
	/**
	 * Tells the storage-permission callback whether to resume a Drive transfer or open the file
	 * browser.
	 */
	Boolean saveGoogleDrive = false;
	/**
	 * The image choice made in a Drive dialog, reused when a permission grant or a -2 result
	 * restarts GoogleDriveActivity.
	 */
	Boolean saveImage = false;
	MyAdMob myAdMob = null;

	/**
	 * Request codes for the document pickers, matched in onActivityResult; results with any other
	 * request code take the Drive branch.
	 */
	int REQUEST_BACKUP_FOLDER = 1001;
	int REQUEST_RESTORE_FILE = 1002;
	Handler handler;
	/**
	 * False from the start of a worker runnable until exec_done; while false, dispatchKeyEvent
	 * holds back the back key.
	 */
	private Boolean exec_status = true;
	/**
	 * Request codes for runtime permissions, dispatched in onRequestPermissionsResult.
	 */
	private static final int PERMISSIONS_REQUEST_ACCOUNTS = 101;
	private static final int PERMISSIONS_REQUEST_STORAGE = 102;

	/**
	 * Wires the four buttons and shows the ad. Local backup asks for a folder through
	 * ACTION_OPEN_DOCUMENT_TREE and local restore for a single document; both answers return to
	 * onActivityResult. The Drive buttons check GET_ACCOUNTS first, and when it is missing the
	 * flow stops here and resumes in onRequestPermissionsResult.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_backup);
		my_strage = new MyStrage();
		setTitle("バックアップ");
		handler = new Handler();
		Button bButton = (Button) findViewById(R.id.backup_backup_button);
		bButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backup_flag = true;
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
				startActivityForResult(intent, REQUEST_BACKUP_FOLDER);
			}
		});
		Button rButton = (Button) findViewById(R.id.backup_restore_button);
		rButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backup_flag = false;
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.setType("*/*");
				startActivityForResult(intent, REQUEST_RESTORE_FILE);
			}
		});
		Button gBButton = (Button) findViewById(R.id.drive_backup_button);
		gBButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backup_flag = true;
				saveGoogleDrive = true;
				// With sdCheck set, the user picks whether images are included in
				// BACKUP_GOOGLE_DIALOG; otherwise Drive starts at once in mode 1 with images off.
				if (sdCheck) {
					if (!checkAccountPermission()) {
						return;
					}
					showDialog(BACKUP_GOOGLE_DIALOG);
				} else {
					Intent intent = new Intent(BackupActivity.this, GoogleDriveActivity.class);
					intent.putExtra("mode", 1);
					intent.putExtra("backup_image", false);
					startActivityForResult(intent, MyAction.ACTIVITY_CREATE);
				}

			}
		});
		Button gRButton = (Button) findViewById(R.id.drive_restore_button);
		gRButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backup_flag = false;
				saveGoogleDrive = true;
				// Same split as the Drive backup button, using RESTORE_GOOGLE_DIALOG and mode 2.
				if (sdCheck) {
					if (!checkAccountPermission()) {
						return;
					}
					showDialog(RESTORE_GOOGLE_DIALOG);
				} else {
					Intent intent = new Intent(BackupActivity.this, GoogleDriveActivity.class);
					intent.putExtra("mode", 2);
					intent.putExtra("backup_image", false);
					startActivityForResult(intent, MyAction.ACTIVITY_CREATE);
				}
			}
		});
		myAdMob = new MyAdMob();
		LinearLayout layout = (LinearLayout) findViewById(R.id.AdMob);
		myAdMob.show_admob(this, layout);
	}

	/**
	 * 広告を破棄する
	 */
	@Override
	public void onDestroy() {
		if (myAdMob != null)
			myAdMob.destroy();
		super.onDestroy();
	}

	/**
	 * Records whether SDCheck passes, then creates mount/Android, then data, then the package
	 * directory, then files, one level per step, because File.mkdir creates only the last segment
	 * of a path.
	 */
	private void sdcheck() {
		SDCheck sdc = new SDCheck();
		if (!sdc.check(this)) {
			sdCheck = false;
		}
		my_strage = new MyStrage();
		String dir = my_strage.getMount_sd() + "/Android/";
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdir();
		}
		dir = my_strage.getMount_sd() + data_dir;
		file = new File(dir);
		if (!file.exists()) {
			file.mkdir();
		}
		dir = my_strage.getMount_sd() + data_dir + getPackageName();
		file = new File(dir);
		if (!file.exists()) {
			file.mkdir();
		}
		dir = my_strage.getMount_sd() + data_dir + getPackageName() + FILES_DIR;
		file = new File(dir);
		if (!file.exists()) {
			file.mkdir();
		}
	}

	private void backupFileList(Context context, Boolean flag) {
		backup_flag = flag;

		if (flag)
			showDialog(BackupActivity.BACKUP_DIALOG);
		else
			showDialog(BackupActivity.RESTORE_DIALOG);
	}

	/**
	 * Builds the in-app file browser. From API R on it starts in a backups directory under
	 * external storage, created when missing; from KITKAT it uses the last entry of
	 * getExternalFilesDirs; older versions use the directory that sdcheck prepares. The start path
	 * is split into a fresh current_path, and setList is called with root_flag true so the Drive
	 * entry is offered at the start.
	 */
	private Dialog showListDialog(String message) {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View layout = inflater.inflate(R.layout.fileselect_dialog, (ViewGroup) findViewById(R.id.fileselect_dialog), false);

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogCustomTheme);
		builder.setView(layout);
		builder.setMessage(message);
		current_path = new ArrayList<FileInfo>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			String dir = Environment.getExternalStorageDirectory() + "/backups";
			File file = new File(dir);
			if (!file.exists()) {
				file.mkdir();
			}
			setCurrentPath(dir);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			File[] files = getExternalFilesDirs("");
			// getExternalFilesDirs yields null for a volume that is unavailable; only the last
			// entry is tested, and the first entry is the fallback.
			if ((files.length > 0) && (files[files.length - 1] != null)) {
				setCurrentPath(files[files.length - 1].toString()); // 外部ストレージの最後を表示する
			} else {
				setCurrentPath(files[0].toString()); // 外部ストレージの一番目を表示する
			}
		} else {
			if (my_strage == null)
				sdcheck();
			setCurrentPath(my_strage.getMount_sd() + data_dir + getPackageName() + FILES_DIR);

		}
		final ListView listView = (ListView) layout.findViewById(R.id.filelist);
		textView = (TextView) layout.findViewById(R.id.path);
		setList(listView, true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores clicks on positions beyond the current list.
				if (filelist.size() <= position)
					return;
				switch (filelist.get(position).type) {
				case FileInfo.FILEINFO_UP: // 上のディレクトリへ
					// FILEINFO_UP is only listed below "/", so current_path has at least one segment to
					// remove here.
					current_path.remove(current_path.size() - 1);
					setList(listView, false);
					break;
				// Entering a directory appends one segment and rebuilds with root_flag false, so
				// the Drive entry shows again only at "/".
				case FileInfo.FILEINFO_DIR: // ディレクトリ
					FileInfo item = new FileInfo();
					item.filename = filelist.get(position).filename;
					current_path.add(item);
					setList(listView, false);
					break;
				// An existing file becomes the backup target, which writeSQL deletes and rewrites,
				// or the restore source; the browser is dismissed before the confirmation dialog
				// appears.
				case FileInfo.FILEINFO_FILE: // ファイル
					if (backup_flag) {
						dismissDialog(BACKUP_DIALOG);
						backup_filename = getCurrentPath() + filelist.get(position).filename;
						showDialog(BACKUP_CONFIRM);
					} else {
						dismissDialog(RESTORE_DIALOG);
						restore_filename = getCurrentPath() + filelist.get(position).filename;
						showDialog(RESTORE_CONFIRM);
					}
					break;
				// Targets a new timestamped name in the current directory, leaving the browser
				// open behind the confirmation.
				case FileInfo.FILEINFO_CREATE: // 新規作成
					backup_filename = getCurrentPath() + backupFilename();
					showDialog(BACKUP_CONFIRM);
					break;
				// Mirrors the Drive buttons in onCreate but closes the browser first; when sdCheck
				// is false a backup runs makePhoto before starting Drive.
				case FileInfo.FILEINFO_GOOGLEDRIVE: // Google Drive
					saveGoogleDrive = true;
					if (sdCheck) {
						if (backup_flag) {
							dismissDialog(BACKUP_DIALOG);
							if (!checkAccountPermission()) {
								break;
							}
							showDialog(BACKUP_GOOGLE_DIALOG);
						} else {
							dismissDialog(RESTORE_DIALOG);
							if (!checkAccountPermission()) {
								break;
							}
							showDialog(RESTORE_GOOGLE_DIALOG);
						}
					} else {
						if (backup_flag) {
							dismissDialog(BACKUP_DIALOG);
							makePhoto(BackupActivity.this);
							Intent intent = new Intent(BackupActivity.this, GoogleDriveActivity.class);
							intent.putExtra("mode", 1);
							intent.putExtra("backup_image", false);
							startActivityForResult(intent, MyAction.ACTIVITY_CREATE);
						} else {
							dismissDialog(RESTORE_DIALOG);
							Intent intent = new Intent(BackupActivity.this, GoogleDriveActivity.class);
							intent.putExtra("mode", 2);
							intent.putExtra("backup_image", false);
							startActivityForResult(intent, MyAction.ACTIVITY_CREATE);
						}
					}
					break;
				}
			}
		});

		// The dialog is returned unshown; onCreateDialog hands it to the dialog manager, while
		// onRequestPermissionsResult shows it directly.
		return builder.create();
	}

	/**
	 * Builds the finish dialog; its title joins "Google Drive", the particle and the operation
	 * name. OK acts only when action is zero or above: after a backup the action is returned to
	 * the caller through setResult, and after a restore MonthCalendarActivity is brought up with
	 * CLEAR_TOP; both then finish. It cannot be cancelled, so OK is the only way out.
	 */
	private Dialog showDoneDialog(String prep, String action) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogCustomTheme);
		builder.setTitle("Google Drive" + prep + action);
		builder.setMessage(action + "が終了しました。");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (BackupActivity.this.action >= 0) {
					if (backup_flag) {
						Intent intent = new Intent();
						intent.putExtra("action", BackupActivity.this.action);
						setResult(Activity.RESULT_OK, intent);
					} else {
						Intent intent = new Intent(BackupActivity.this, MonthCalendarActivity.class);
						intent.setAction(Intent.ACTION_MAIN);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					finish();
				}
			}
		});
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * Builds the failure dialog; OK only closes it, leaving this activity open so the user can try
	 * again.
	 */
	private Dialog showErrorDialog(String prep, String action) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogCustomTheme);
		builder.setTitle("Google Drive" + prep + action);
		builder.setMessage(action + "に失敗しました。\nもう一度やり直してください。");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * Returns true below API M or when GET_ACCOUNTS is already granted. Otherwise it requests the
	 * permission and returns false, the caller stops, and onRequestPermissionsResult picks the
	 * flow up again.
	 */
	public boolean checkAccountPermission() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.GET_ACCOUNTS);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.GET_ACCOUNTS)) {
				ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.GET_ACCOUNTS }, PERMISSIONS_REQUEST_ACCOUNTS);
			} else {
				ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.GET_ACCOUNTS }, PERMISSIONS_REQUEST_ACCOUNTS);
			}
			return false;
		}
		return true;
	}

	/**
	 * Same contract as checkAccountPermission for WRITE_EXTERNAL_STORAGE, answered under
	 * PERMISSIONS_REQUEST_STORAGE.
	 */
	public boolean checkStoragePermission() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSIONS_REQUEST_STORAGE);
			} else {
				ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSIONS_REQUEST_STORAGE);
			}
			return false;
		}
		return true;
	}

	/**
	 * Acts only when the first result is a grant; a denial does nothing and leaves the screen as
	 * it is. An account grant reopens the Drive choice dialog for the direction in backup_flag. A
	 * storage grant resumes a Drive transfer with the saved image choice, running makePhoto first
	 * for a backup, or opens the file browser when Drive was not chosen.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			switch (requestCode) {
			case PERMISSIONS_REQUEST_ACCOUNTS:
				if (backup_flag) {
					showDialog(BACKUP_GOOGLE_DIALOG);
				} else {
					showDialog(RESTORE_GOOGLE_DIALOG);
				}
				break;
			case PERMISSIONS_REQUEST_STORAGE:
				if (saveGoogleDrive) {
					if (backup_flag) {
						makePhoto(BackupActivity.this);
						Intent intent = new Intent(BackupActivity.this, GoogleDriveActivity.class);
						intent.putExtra("mode", 1);
						intent.putExtra("backup_image", saveImage);
						startActivityForResult(intent, MyAction.ACTIVITY_CREATE);
					} else {
						Intent intent = new Intent(BackupActivity.this, GoogleDriveActivity.class);
						intent.putExtra("mode", 2);
						intent.putExtra("backup_image", saveImage);
						startActivityForResult(intent, MyAction.ACTIVITY_CREATE);
					}
				} else {
					showListDialog("バックアップファイルを選択してください").show();
				}
				break;
			}
		}
	}

	/**
	 * Maps each dialog id to its dialog; the platform calls it once per id, and unknown ids get
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		if (id == BackupActivity.BACKUP_DIALOG) {
			return showListDialog("保存先を選択してください");
		} else if (id == BackupActivity.RESTORE_DIALOG) {
			return showListDialog("バックアップファイルを選択してください");
		} else if (id == BACKUP_GOOGLE_DIALOG) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogCustomTheme);
			builder.setTitle("Google Driveへのバックアップ");
			builder.setMessage(GOOGLE_DRIVE_MSG + "バックアップしますか？");
			builder.setPositiveButton("画像もする", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveImage = true;
					// saveImage is set before the check so that the permission callback can start
					// Drive with the same choice.
					if (!checkStoragePermission()) {
						return;
					}
					// makePhoto fills the backup-photo columns before the database is handed to
					// Drive.
					makePhoto(BackupActivity.this);
					Intent intent = new Intent(BackupActivity.this, GoogleDriveActivity.class);
					intent.putExtra("mode", 1);
					intent.putExtra("backup_image", true);
					startActivityForResult(intent, MyAction.ACTIVITY_CREATE);
				}
			});
			builder.setNegativeButton("画像はしない", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveImage = false;
					if (!checkStoragePermission()) {
						return;
					}
					makePhoto(BackupActivity.this);
					Intent intent = new Intent(BackupActivity.this, GoogleDriveActivity.class);
					intent.putExtra("mode", 1);
					intent.putExtra("backup_image", false);
					startActivityForResult(intent, MyAction.ACTIVITY_CREATE);
				}
			});
			Dialog dialog = builder.create();
			dialog.setCancelable(false);
			return dialog;
		} else if (id == RESTORE_GOOGLE_DIALOG) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogCustomTheme);
			builder.setTitle("Google Driveからリストア");
			builder.setMessage(GOOGLE_DRIVE_MSG + "リストアしますか？");
			builder.setPositiveButton("画像もする", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveImage = true;
					if (!checkStoragePermission()) {
						return;
					}
					Intent intent = new Intent(BackupActivity.this, GoogleDriveActivity.class);
					intent.putExtra("mode", 2);
					intent.putExtra("backup_image", true);
					startActivityForResult(intent, MyAction.ACTIVITY_CREATE);
				}
			});
			// Restoring without images starts Drive without a storage check.
			builder.setNegativeButton("画像はしない", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveImage = false;
					Intent intent = new Intent(BackupActivity.this, GoogleDriveActivity.class);
					intent.putExtra("mode", 2);
					intent.putExtra("backup_image", false);
					startActivityForResult(intent, MyAction.ACTIVITY_CREATE);
				}
			});
			Dialog dialog = builder.create();
			dialog.setCancelable(false);
			return dialog;
		} else if (id == BACKUP_DONE_DIALOG) {
			return showDoneDialog("へ", "バックアップ");
		} else if (id == RESTORE_DONE_DIALOG) {
			// Widgets refresh when this dialog is built, which with managed dialogs is the first
			// time this id is shown.
			Widget widget = new Widget();
			widget.updateAllWidgets(BackupActivity.this);
			return showDoneDialog("から", "リストア");
		} else if (id == BACKUP_ERROR_DIALOG) {
			return showErrorDialog("へ", "バックアップ");
		} else if (id == RESTORE_ERROR_DIALOG) {
			return showErrorDialog("から", "リストア");
		} else if (id == BACKUP_CONFIRM) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogCustomTheme);
			builder.setTitle("バックアップ");
			// The message holds backup_filename as it was when the dialog was built; later shows
			// of this id reuse that dialog.
			builder.setMessage("次のファイル名でバックアップをとります\n\n" + backup_filename);
			builder.setPositiveButton("実行", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Starts the worker thread; cancelling only closes the dialog.
					selectBackupFile();
				}
			});
			builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			Dialog dialog = builder.create();
			dialog.setCancelable(false);
			return dialog;
		} else if (id == RESTORE_CONFIRM) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogCustomTheme);
			builder.setTitle("リストア");
			builder.setMessage("次のファイルをリストアします\n\n" + restore_filename);
			builder.setPositiveButton("実行", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					selectRestoreFile();
				}
			});
			builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			Dialog dialog = builder.create();
			dialog.setCancelable(false);
			return dialog;
		}
		return null;
	}

	/**
	 * Twelve zero-padded digits in the order year, month, day, hour, minute, between the
	 * 13-character prefix and the 3-character extension: a 28-character name.
	 */
	private String backupFilename() {
		final Calendar now = Calendar.getInstance();
		int dYear = now.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so one is added to get 1 through 12.
		int dMonth = now.get(Calendar.MONTH) + 1;
		int dDate = now.get(Calendar.DAY_OF_MONTH);
		int dHour = now.get(Calendar.HOUR_OF_DAY);
		int dMinute = now.get(Calendar.MINUTE);
		String filedate = String.format("%04d%02d%02d%02d%02d", dYear, dMonth, dDate, dHour, dMinute);
		return APP_NAME + filedate + EXTENSION;
	}

	/**
	 * Temporary file named backup.db in the first app-specific external files directory, shared by
	 * saveFileUri and by picker restores.
	 */
	private String tempFilename() {
		File[] files = getExternalFilesDirs("");
		return files[0].toString() + "/backup.db";
	}

	private void deleteTempFile(File outFile) {
		if (outFile.exists()) {
			outFile.delete();
		}
	}

	/**
	 * Turns image URIs into paths, dumps the database into the temp file, then copies it into a
	 * new timestamped document inside the picked folder. The temp file is deleted only when the
	 * copy completes. Returns false when the dump or the copy fails.
	 */
	private Boolean saveFileUri(Uri uri) {
		File outFile = new File(tempFilename());
		makePhoto(this);
		if (!backupDB(this, outFile)) {
			return false;
		}
		DocumentFile pickedDir = DocumentFile.fromTreeUri(this, uri);
		// createFile yields null when the provider cannot create the document, and the method then
		// returns false.
		DocumentFile newFile = pickedDir.createFile("*/*", backupFilename());
		if (newFile == null) {
			return false;
		}
		try (FileInputStream in = new FileInputStream(outFile);
				OutputStream os = getContentResolver().openOutputStream(newFile.getUri())) {
			FileOutputStream out = (FileOutputStream) os;
			byte[] buffer = new byte[1024];
			int len;
			// Copies in 1024-byte chunks until read reports the end of the stream.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
			deleteTempFile(outFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Handles three kinds of result: a folder picked for backup, a document picked for restore,
	 * and any OK result from GoogleDriveActivity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent it) {
		// Every other OK result comes from GoogleDriveActivity.
		if (requestCode == REQUEST_BACKUP_FOLDER && resultCode == RESULT_OK) {
			Uri uri = null;
			if (it != null) {
				uri = it.getData();
			}
			if (uri != null) {
				// A failed save leaves the activity open with a toast; a successful one plays a
				// sound and closes without a dialog.
				if (!saveFileUri(uri)) {
					asyncToast("バックアップを中断しました。");
					return;
				}
				Sound.pon(this);
				finish();
			}
		} else if (requestCode == REQUEST_RESTORE_FILE && resultCode == RESULT_OK) {
			Uri uri = null;
			if (it != null) {
				uri = it.getData();
			}
			if (uri != null) {
				// restore_filename is pointed at the temp path here, not at the picked document.
				restore_filename = tempFilename();
				// The picked document is staged in the temp file and copied into the database. The
				// temp file is then removed before the widgets and the calendar are refreshed. One
				// left by a failed backup is removed first, so it is never restored in its place.
				deleteTempFile(new File(restore_filename));
				File outFile = readSQL(uri, restore_filename);
				Boolean restored = restoreDB(outFile);
				deleteTempFile(outFile);
				if (!restored) {
					asyncToast("リストアを中断しました。\nもう一度やり直してください。");
					return;
				}
				Widget widget = new Widget();
				widget.updateAllWidgets(BackupActivity.this);
				Sound.pon(this);
				Intent intent = new Intent(BackupActivity.this, MonthCalendarActivity.class);
				intent.setAction(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		} else {
			if (resultCode == RESULT_OK) {
				// it is read without a null check, so a Drive OK result has to carry an Intent
				// with extras.
				Bundle extras = it.getExtras();
				// The value is -1 when the extra is missing. A value of -2 starts
				// GoogleDriveActivity again with the same mode and image choice. Zero and above
				// count as success, and other negatives as failure.
				action = extras.getInt("action", -1);
				if (this.action == -2) {
					Intent intent = new Intent(BackupActivity.this, GoogleDriveActivity.class);
					intent.putExtra("mode", backup_flag ? 1 : 2);
					intent.putExtra("backup_image", saveImage);
					startActivityForResult(intent, MyAction.ACTIVITY_CREATE);
				} else {
					// remakePhoto runs only when the returned action is 1, rebuilding image
					// references from stored paths; other values skip it.
					if (action == 1) {
						remakePhoto(this);
					}
					Sound.pon(this);
					if (this.action >= 0) {
						if (backup_flag) {
							showDialog(BACKUP_DONE_DIALOG);
						} else {
							showDialog(RESTORE_DONE_DIALOG);
						}
					} else {
						if (backup_flag) {
							showDialog(BACKUP_ERROR_DIALOG);
						} else {
							showDialog(RESTORE_ERROR_DIALOG);
						}
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the list for getCurrentPath. Order: the Drive entry (only at the start or at "/"
	 * and with an active network), then the parent and, for backup, the create-new entry, then
	 * sorted directories and files. Outside the app's own data directory a file is listed only if
	 * its name is longer than "StampCalendar.db", contains APP_NAME and ends in ".db":
	 * "StampCalendar_old.db" (20 characters) is listed, while "StampCalendar.db" (16) is not.
	 */
	private void setList(ListView listview, Boolean root_flag) {
		String dir = getCurrentPath();
		File file = new File(dir);
		textView.setText(dir);

		ArrayList<FileInfo> list = new ArrayList<FileInfo>();

		if (root_flag || dir.length() == 1) {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					FileInfo item = new FileInfo();
					item.type = FileInfo.FILEINFO_GOOGLEDRIVE;
					item.filename = "(Google Drive)";
					list.add(item);
				}
			}
		}

		// At "/" there is no parent entry, so FILEINFO_UP is never offered when current_path is empty.
		if (dir.length() > 1) {
			FileInfo item = new FileInfo();
			item.type = FileInfo.FILEINFO_UP;
			item.filename = "(上のディレクトリへ)";
			list.add(item);
			if (backup_flag) {
				FileInfo item1 = new FileInfo();
				item1.type = FileInfo.FILEINFO_CREATE;
				item1.filename = "(このディレクトリに新規作成)";
				list.add(item1);
			}
		}
		File files[] = listSortedFiles(file);
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					FileInfo item = new FileInfo();
					item.type = FileInfo.FILEINFO_DIR;
					item.filename = files[i].getName();
					list.add(item);
				} else if ((Environment.getExternalStorageDirectory().getPath() + "/data/" + APP_NAME + "/").equals(dir)) {
					FileInfo item = new FileInfo();
					item.type = FileInfo.FILEINFO_FILE;
					item.filename = files[i].getName();
					list.add(item);
				} else {
					String filename = files[i].getName();
					if ((filename.length() > (APP_NAME + EXTENSION).length()) && (filename.indexOf(APP_NAME) > -1)
							&& (EXTENSION.equals(filename.substring(filename.length() - EXTENSION.length())))) {
						FileInfo item = new FileInfo();
						item.type = FileInfo.FILEINFO_FILE;
						item.filename = files[i].getName();
						list.add(item);
					}
				}
			}
		}
		adapter = new BackupFileListAdapter(this, list);
		listview.setAdapter(adapter);
		// filelist is replaced together with the adapter, so click positions keep matching the
		// entries on screen.
		filelist = list;
	}

	/**
	 * Joins the segments with a leading "/" and a trailing "/" after each: [storage, emulated, 0]
	 * gives "/storage/emulated/0/", so a file name can be appended directly. An empty list gives
	 * "/".
	 */
	private String getCurrentPath() {
		String dir = "/";

		for (int i = 0; i < current_path.size(); i++) {
			dir += current_path.get(i).filename + "/";
		}
		return dir;
	}

	/**
	 * Appends segments without clearing current_path, so callers must start from an empty list.
	 * Empty pieces from leading or doubled slashes are skipped: "/storage//0" adds storage and 0.
	 */
	public void setCurrentPath(String path) {
		String[] dir = path.split("/");
		for (int i = 0; i < dir.length; i++) {
			if (dir[i].length() > 0) {
				FileInfo item = new FileInfo();
				item.type = FileInfo.FILEINFO_DIR;
				item.filename = dir[i];
				current_path.add(item);
			}
		}
	}

	/**
	 * Returns null when listFiles does; otherwise the same files ordered by FileWrapper's
	 * compareTo, which Arrays.sort uses.
	 */
	public static File[] listSortedFiles(File dir) {
		File[] array = dir.listFiles();
		if (array == null)
			return null;
		FileWrapper[] fwArray = new FileWrapper[array.length];
		for (int i = 0; i < array.length; i++) {
			fwArray[i] = new FileWrapper(array[i]);
		}
		Arrays.sort(fwArray);
		File[] sortedFile = new File[array.length];
		for (int i = 0; i < array.length; i++) {
			sortedFile[i] = fwArray[i].getFile();
		}
		return sortedFile;
	}

	/**
	 * Shows a non-cancelable spinner, then runs backupRunnable on a new thread; exceptions during
	 * setup are caught and ignored.
	 */
	private void selectBackupFile() {
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.backup_backup_message));
			progressDialog.setCancelable(false);
			progressDialog.show();
			new Thread(backupRunnable).start();
		} catch (Exception e) {
		}
	}

	/**
	 * Writes the database to backup_filename off the main thread. Success dismisses the spinner,
	 * plays a sound and finishes; a false result or any exception goes to cancel_backup, which
	 * removes the partial file.
	 */
	private Runnable backupRunnable = new Runnable() {
		@Override
		public void run() {
			exec_status = false;
			try {
				if (writeSQL(BackupActivity.this, backup_filename)) {
					exec_done();
					Sound.pon(BackupActivity.this);
					finish();
				} else {
					cancel_backup(backup_filename);
				}
			} catch (Exception e) {
				cancel_backup(backup_filename);
			}
		}
	};

	/**
	 * Deletes whatever is at filename, ends the busy state and tells the user the backup stopped.
	 */
	private void cancel_backup(String filename) {
		File file = new File(filename);
		if (file.exists()) {
			file.delete();
		}
		exec_done();
		dismissDialog(BACKUP_DIALOG);
		asyncToast("バックアップを中断しました。");
	}

	/**
	 * Removes an existing file so the copy starts empty, then runs makePhoto so the copied
	 * database holds current paths before backupDB copies it.
	 */
	public Boolean writeSQL(Context context, String filename) {
		File file = new File(filename);
		if (file.exists()) {
			file.delete();
		}
		makePhoto(context);
		return backupDB(context, file);
	}

	/**
	 * Opens and closes each data source in turn: measures, then plans, then types.
	 */
	private void makePhoto(Context context) {
		makeMeasure(context);
		makePlan(context);
		makeType(context);
	}

	private void makeMeasure(Context context) {
		MeasureDataSource datasource = new MeasureDataSource(context);
		datasource.open();
		List<Measure> measureList = datasource.getAllData();
		for (int i = 0; i < measureList.size(); i++) {
			Measure measure = measureList.get(i);
			// Only measure photos stored as content URIs are converted, and both the photo and the
			// backup photo receive the path; a row that fails is skipped.
			if ((measure.getPhoto() != null) && measure.getPhoto().startsWith("content:")) {
				try {
					String photo_path = my_strage.UriToPath(context, measure.getPhoto());
					measure.setPhoto(photo_path);
					measure.setBackupPhoto(photo_path);
					datasource.update(measure);
				} catch (Exception e) {
				}
			}
		}
		datasource.close();
	}

	private void makeType(Context context) {
		TypeDataSource datasource = new TypeDataSource(context);
		datasource.open();
		List<Type> typeList = datasource.getAllData();
		for (int i = 0; i < typeList.size(); i++) {
			Type type = typeList.get(i);
			// For types and plans any non-empty image path is converted, and only the backup photo
			// is set, leaving the image path as it was.
			if ((type.getImagePath() != null) && (type.getImagePath().length() > 0)) {
				try {
					String photo_path = my_strage.UriToPath(context, type.getImagePath());
					type.setBackupPhoto(photo_path);
					datasource.update(type);
				} catch (Exception e) {
				}
			}
		}
		datasource.close();
	}

	private void makePlan(Context context) {
		PlanDataSource datasource = new PlanDataSource(context);
		datasource.open();
		List<Plan> planList = datasource.getAllPlans();
		for (int i = 0; i < planList.size(); i++) {
			Plan plan = planList.get(i);
			if ((plan.getImagePath() != null) && (plan.getImagePath().length() > 0)) {
				try {
					String photo_path = my_strage.UriToPath(context, plan.getImagePath());
					plan.setBackupPhoto(photo_path);
					datasource.updatePlan(plan);
				} catch (Exception e) {
				}
			}
		}
		datasource.close();
	}

	/**
	 * Same setup as selectBackupFile, running restoreRunnable instead.
	 */
	private void selectRestoreFile() {
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.backup_restor_message));
			progressDialog.setCancelable(false);
			progressDialog.show();
			new Thread(restoreRunnable).start();
		} catch (Exception e) {

		}
	}

	/**
	 * Restores from restore_filename off the main thread. On failure it ends the busy state and
	 * shows a toast; on success it finishes, starts MonthCalendarActivity with CLEAR_TOP and
	 * NEW_TASK, and refreshes the widgets.
	 */
	private Runnable restoreRunnable = new Runnable() {
		@Override
		public void run() {
			exec_status = false;
			try {
				readSQL(restore_filename);
				exec_done();
			} catch (Exception e) {
				exec_done();
				asyncToast("リストアを中断しました。\nもう一度やり直してください。");
				return;
			}
			Sound.pon(BackupActivity.this);
			finish();
			Intent intent = new Intent(BackupActivity.this, MonthCalendarActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			Widget widget = new Widget();
			widget.updateAllWidgets(BackupActivity.this);
		}
	};

	/**
	 * Copies the picked document into filename, overwriting it because append is false. I/O errors
	 * are printed rather than thrown, and a File for filename is returned in every case, so the
	 * caller's restoreDB sees whatever was written.
	 */
	private File readSQL(Uri uri, String filename) {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			out = new FileOutputStream(filename, false);

			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return new File(filename);
	}

	/**
	 * A missing file shows a toast and finishes. Otherwise the second line decides the format:
	 * text that starts with "INSERT" and is longer than six characters goes to
	 * DBVersionDataSource.restoreBackup, and anything else to restoreDB. A failed restoreDB in
	 * that branch throws inside the inner try, so the inner catch calls restoreDB once more before
	 * throwing. Read errors and FileNotFoundException also fall back to restoreDB, and a failure
	 * there becomes an IOException for the runnable.
	 */
	private void readSQL(String filename) throws IOException {
		File file = new File(filename);
		if (!file.exists()) {
			asyncToast(getString(R.string.backup_error_message));
			finish();
			return;
		}
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			try {
				String line = br.readLine(); // skip
				line = br.readLine();
				if (line.length() > 6 && line.substring(0, 6).equals("INSERT")) {
					DBVersionDataSource dbVersionDatasource = new DBVersionDataSource(this);
					dbVersionDatasource.open();
					try {
						dbVersionDatasource.restoreBackup(filename);
					} catch (Exception e) {
						asyncToast("リストアできませんでした。");
					}
					dbVersionDatasource.close();
				} else {
					if (!restoreDB(file)) {
						throw new IOException();
					}
				}
				br.close();
			} catch (IOException e) {
				if (!restoreDB(file)) {
					throw new IOException();
				}
			}
		} catch (FileNotFoundException e) {
			if (!restoreDB(file)) {
				throw new IOException();
			}
		}
	}

	/**
	 * DBCopy.fromDB copies the database into outfile; an IOException turns into false, while other
	 * exceptions reach the caller.
	 */
	private Boolean backupDB(Context c, File outfile) {
		try {
			DBCopy dbCopy = new DBCopy();
			dbCopy.fromDB(c, outfile);
			return true;
		} catch (IOException e) {
		}
		return false;
	}

	/**
	 * Copies infile over the database, then rebuilds image references from the stored paths; an
	 * IOException turns into false.
	 */
	private Boolean restoreDB(File infile) {
		try {
			DBCopy dbCopy = new DBCopy();
			dbCopy.toDB(this, infile);
			remakePhoto(this);
			return true;
		} catch (IOException e) {
		}
		return false;
	}

	/**
	 * Reverses makePhoto. Plans and types are updated only when getImage() is below zero and a
	 * backup photo is stored, measures whenever a backup photo is stored. PathToUri gets both the
	 * current value and the stored path; a row that fails is skipped.
	 */
	private void remakePhoto(Context context) {
		PlanDataSource datasource = new PlanDataSource(context);
		datasource.open();
		List<Plan> planList = datasource.getAllPlans();
		for (int i = 0; i < planList.size(); i++) {
			Plan plan = planList.get(i);
			if (plan.getImage() < 0 && plan.getBackupPhoto() != null && plan.getBackupPhoto().length() > 0) {
				try {
					String uriStr = my_strage.PathToUri(context, plan.getImagePath(), plan.getBackupPhoto());
					plan.setImagePath(uriStr);
					datasource.updatePlan(plan);
				} catch (Exception e) {
				}
			}
		}
		datasource.close();
		MeasureDataSource measureDatasource = new MeasureDataSource(context);
		measureDatasource.open();
		List<Measure> measureList = measureDatasource.getAllData();
		for (int j = 0; j < measureList.size(); j++) {
			Measure measure = measureList.get(j);
			if (measure.getBackupPhoto() != null && measure.getBackupPhoto().length() > 0) {
				try {
					String measureUriStr = my_strage.PathToUri(context, measure.getPhoto(), measure.getBackupPhoto());
					measure.setPhoto(measureUriStr);
					measureDatasource.update(measure);
				} catch (Exception e) {
				}
			}
		}
		measureDatasource.close();
		TypeDataSource typeDatasource = new TypeDataSource(context);
		typeDatasource.open();
		List<Type> typeList = typeDatasource.getAllData();
		for (int k = 0; k < typeList.size(); k++) {
			Type type = typeList.get(k);
			if (type.getImage() < 0 && type.getBackupPhoto() != null && type.getBackupPhoto().length() > 0) {
				try {
					String uriStr = my_strage.PathToUri(context, type.getImagePath(), type.getBackupPhoto());
					type.setImagePath(uriStr);
					typeDatasource.update(type);
				} catch (Exception e) {
				}
			}
		}
		typeDatasource.close();
	}

	/**
	 * Posts the toast to handler, which onCreate creates on the main thread, so worker threads can
	 * call it.
	 */
	private void asyncToast(String msg) {
		final String msg1 = msg;
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), msg1, Toast.LENGTH_LONG).show();
			}
		});
	}

	private Boolean exec_status() {
		if (progressDialog != null) {
			asyncToast("処理中です");
			return false;
		}
		return true;
	}

	/**
	 * Does nothing to a dialog when none is showing, and always resets exec_status so that the
	 * back key works again.
	 */
	private void exec_done() {
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
		exec_status = true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		// The back key is swallowed with a notice while a backup or restore thread runs.
		case KeyEvent.KEYCODE_BACK:
			if (!exec_status) {
				asyncToast("処理中です");
				return true;
			}
			return super.dispatchKeyEvent(event);
		default:
			return super.dispatchKeyEvent(event);
		}
	}
}
