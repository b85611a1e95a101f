/*
 * Hooks the app into Android's key/value backup. onCreate registers a file helper for the calendar
 * database and a helper for the default SharedPreferences file. onBackup and onRestore run the
 * helpers' work while holding one shared static lock. After a restore, it calls
 * MyPref.sendBroadcast with the application context.
 */
package jp.melvono.hiron.StampCalendar.util;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;

public class FileBackupAgent extends BackupAgentHelper {
	static final String TAG = "StampCalendar";

	// データベースファイル名
	static final String FILENAME = "calendar.db";
	
	static final String FILES_BACKUP_KEY = "files";
	static final String PREFS_BACKUP_KEY = "prefs";

	// バックアップとリストアの同時実行を防ぐためのオブジェクト
	static final Object LOCK = new Object();  

	@Override
	public void onCreate() {
		try {
			// FileBackupHelper paths are relative to the app's files directory, so "../databases/"
			// reaches the database directory beside it. Any failure here is swallowed, and the
			// helpers after it stay unregistered.
			FileBackupHelper filesHelper = new FileBackupHelper(getApplicationContext(), "../databases/"+FILENAME);
			addHelper(FILES_BACKUP_KEY, filesHelper);
			SharedPreferencesBackupHelper prefsHelper = new SharedPreferencesBackupHelper(
					getApplicationContext(), getPackageName() + "_preferences");
			addHelper(PREFS_BACKUP_KEY, prefsHelper);
		} catch(Exception e) {
		}
	}

	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, 
			ParcelFileDescriptor newState) throws IOException {
		Log.d(TAG, "Backup files...");
		synchronized(LOCK) {  
			super.onBackup(oldState, data, newState);  
		}  
	}

	@Override
	public void onRestore(BackupDataInput data, int appVersionCode, 
			ParcelFileDescriptor newState) throws IOException  {
		Log.d(TAG, "Restore files...");
		synchronized(LOCK) {  
			super.onRestore(data, appVersionCode, newState);  
		}  
		// Sent after the lock is released, and only when the restore did not throw.
		MyPref.sendBroadcast(getApplicationContext());
	}
}
