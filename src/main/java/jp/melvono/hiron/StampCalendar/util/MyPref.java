/*
 * Static helpers around the app's default SharedPreferences, plus PendingIntent flag choice,
 * backup and restore requests, and an in-app refresh broadcast. Each setter writes one key and
 * commits synchronously, and its matching getter reads that key with a fixed default, so a value
 * is visible to the next read as soon as the setter returns. loadAccount reads a cached "account"
 * value before it falls back to the account database, and it writes that cache once the stored
 * status has passed its time limit.
 */
package jp.melvono.hiron.StampCalendar.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.Calendar;

import com.google.api.services.drive.Drive;

import jp.melvono.hiron.StampCalendar.database.Account;
import jp.melvono.hiron.StampCalendar.database.AccountDataSource;

public class MyPref {
	//リフレッシュのアクション名
	private static final String ACTION_REFLESH = "jp.melvono.hiron.StampCalendar.ACTION_REFLESH";
	
    /**
     * On API 31 (S) and later a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
     * added there. FLAG_CANCEL_CURRENT is kept on every level so that a matching existing
     * PendingIntent is cancelled and replaced.
     */
    public static int pendingFlags(){
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
    		return PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;	// APIレベル31以降
    	} else {
			return PendingIntent.FLAG_CANCEL_CURRENT;
		}
    }

    /**
     * Unlike pendingFlags, this one uses FLAG_MUTABLE on API 31 and later. FLAG_UPDATE_CURRENT
     * keeps an existing matching PendingIntent and replaces its extras.
     */
    public static int pendingActivityFlags(){
    	return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)?
    		PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
    			: PendingIntent.FLAG_UPDATE_CURRENT;
    }

	/**
	 * Below API 23 (M) nothing happens. From API 23 the whole task is sent to the back only when
	 * the usage-stats service reports that the app is not inactive.
	 */
	public static void moveActivityToBack(Activity mContext){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {			// アプリがスリーブ状態ではないことを確認
			UsageStatsManager mUsageStatsManager =
					(UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
			if (!mUsageStatsManager.isAppInactive(mContext.getPackageName()))
				mContext.moveTaskToBack( true );				//バックグラウンドに回す
		}
	}

    //ユーザーの広告表示状態を返す（問題があれば広告を削除）
	public static int loadAccount(Context con){
		// A positive cached value is returned without opening the database. The default of -1
		// means nothing is cached. Only status 2, after its time has passed, is ever written here,
		// so later calls return early.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
        int status = prefs.getInt("account", -1);
        if(status > 0)
            return status;

        AccountDataSource mAccount = new AccountDataSource();
        // A null from open() means the database is unusable, and the result is then -1, the same
        // as the empty-cache default.
        if(mAccount.open() == null)
            return -1;

        //DBからアカウント情報の取得
        Account status_data = mAccount.getAccountStatus("sample.user");

        if(status_data.getStatus() == 2){
            // The current time in minutes is shifted by a fixed constant and then compared with
            // the stored time. For example, a stored time of 100 and a now of 150 give end = 50,
            // which is past the limit.
            int now = (int)((Calendar.getInstance().getTime().getTime() / 1000 / 60)-22824350);
            int end = now - status_data.getTime();
            if(end > 0) {
                //期限を過ぎていれば状態を保存して通知
                SharedPreferences.Editor mEdit = prefs.edit();
                mEdit.putInt("account", status_data.getStatus());
                // commit() writes synchronously, so the cache check at the top of the next call
                // already sees this status.
                mEdit.commit();
                Toast.makeText(con, "広告を完全に削除しました" , Toast.LENGTH_LONG).show();
            }
        }
        // Statuses other than 2, and status 2 before its limit, are returned but never cached, so
        // each of those calls reads the database again.
        return status_data.getStatus();
		}

	public static void setWhichWay(Context con, int set_data){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
		SharedPreferences.Editor mEdit = prefs.edit();
		// Read back by getWitchWay, which returns 1 when this key was never set.
		mEdit.putInt("which_way", set_data);
		mEdit.commit();
	}
	public static int getWitchWay(Context con){
		SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(con);
		return mPref.getInt("which_way", 1);
	}

	public static void setNeedExtraOutput(Context con, int set_data){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
		SharedPreferences.Editor mEdit = prefs.edit();
		mEdit.putInt("camera_extra_output", set_data);
		mEdit.commit();
	}
	public static Integer isNeedExtraOutput(Context con){
		SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(con);
		// Returns -1, boxed as an Integer, when setNeedExtraOutput was never called.
		return mPref.getInt("camera_extra_output", -1);
	}

	public static void setShowStamp(Context con, Boolean show){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
		SharedPreferences.Editor mEdit = prefs.edit();
		mEdit.putBoolean("show_stamp", show);
		mEdit.commit();
	}

	public static Boolean getShowStamp(Context con){
		SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(con);
		// The stamp is shown by default when the key is absent.
		return mPref.getBoolean("show_stamp", true);
	}

	public static void saveUserAndPass(Context con, String user, String pass){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
		// Both keys go into one editor and one commit, so the user name and password are saved
		// together. loadUser and loadPassword return "" when they are absent.
		SharedPreferences.Editor mEdit = prefs.edit();
		mEdit.putString("upload_user", user);
		mEdit.putString("upload_password", pass);
		mEdit.commit();
	}
	public static String loadUser(Context con){
		SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(con);
		return mPref.getString("upload_user", "");
	}
	public static String loadPassword(Context con){
		SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(con);
		return mPref.getString("upload_password", "");
	}

	public static String getBBSUrl(Context con){
		SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(con);
		return mPref.getString("bbs_url", "http://bbs-host.example/StampCalendar");
	}

	/**
	 * The root URL of the Drive server; a run here points it at the stand-in (stubs/drive).
	 */
	public static String getDriveUrl(Context con){
		SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(con);
		// Falls back to the Drive client library's default root URL when no "drive_url" preference
		// is stored.
		return mPref.getString("drive_url", Drive.DEFAULT_ROOT_URL);
	}

	public static int getWeekStart(Context con){
		SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(con);
		// Returns 0 when setWeekStart was never called.
		return mPref.getInt("WeekStart", 0);
	}
	public static void setWeekStart(Context con, int week){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
		SharedPreferences.Editor mEdit = prefs.edit();
		mEdit.putInt("WeekStart", week);
		mEdit.commit();
	}

	/**
	 * This only tells the backup service that data changed. The service decides when the backup
	 * actually runs.
	 */
	public static void setBackup(Context con){
		//バックアップしてみる
		BackupManager.dataChanged(con.getPackageName());
	}

    /**
     * Unlike the other helpers this is an instance method, so it needs a MyPref object. The
     * observer's callbacks do nothing, so the caller gets no progress or result.
     */
    public void setRestore(Context con){
        BackupManager backupManager = new BackupManager(con);
        backupManager.requestRestore(
            new RestoreObserver() {
                @Override
                    public void restoreStarting(int numPackages) {
                    }

                @Override
                    public void onUpdate(int nowBeingRestored, String currentPackage) {
                    }

                @Override
                    public void restoreFinished(int error) {
                    }

            }
        );
	}

	/**
	 * Only receivers filtering on ACTION_REFLESH get it. Naming this package lets it still reach
	 * manifest-declared receivers from API 26, which no longer get implicit broadcasts.
	 */
	public static void sendBroadcast(Context context) {
		Intent intent = new Intent();
		intent.setAction(ACTION_REFLESH); // intentに action をset
		// Setting the package makes this an explicit broadcast limited to this app.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
