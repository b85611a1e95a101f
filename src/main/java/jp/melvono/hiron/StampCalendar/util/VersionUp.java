/*
 * Runs once-per-upgrade work at startup by comparing the installed version code with the one last
 * saved under VersionCode in the default shared preferences. A first run restores settings and
 * returns there. A later upgrade adds database columns for each threshold the old version was
 * below. In every case other than a first run, the backup setting is applied. It returns false
 * only when the package information cannot be read.
 */
package jp.melvono.hiron.StampCalendar.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import jp.melvono.hiron.StampCalendar.database.MeasureDataSource;
import jp.melvono.hiron.StampCalendar.database.PlanDataSource;
import jp.melvono.hiron.StampCalendar.database.TypeDataSource;

public class VersionUp {
	public Boolean checkVersionUp(Context con) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
		int version = pref.getInt("VersionCode", -1);
		PackageInfo packageInfo = null;
		try {
			packageInfo = con.getPackageManager().getPackageInfo(con.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo == null) {
			return false;
		}
		// The new code is saved before any migration runs, so a migration that throws is not
		// retried on the next start.
		if (packageInfo.versionCode > version) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("VersionCode", packageInfo.versionCode);
			editor.commit();

			if (version <= 0) {
				// 保存されたバージョンがないとき
				MyPref myPref = new MyPref();
				myPref.setRestore(con);
				return true;
			}

			// ここから先バージョンアップ時の処理
			if (version < 30)
				addMeasureRealColumn(con);
			// The thresholds are checked independently, so a jump from version 20 runs both
			// migrations, the older one first.
			if (version < 145)
				addBackupColumn(con);
		}

		MyPref.setBackup(con);

		return true;
	}

	private void addBackupColumn(Context con) {
		MeasureDataSource measureDS = new MeasureDataSource(con);
		measureDS.open();
		measureDS.addBackupColumn();
		measureDS.close();
		PlanDataSource planDS = new PlanDataSource(con);
		planDS.open();
		planDS.addBackupColumn();
		planDS.close();
		TypeDataSource typeDS = new TypeDataSource(con);
		typeDS.open();
		typeDS.addBackupColumn();
		typeDS.close();
	}

	private void addMeasureRealColumn(Context con) {
		MeasureDataSource measureDS = new MeasureDataSource(con);
		measureDS.open();
		measureDS.addMeasureRealColumn();
		measureDS.close();
		TypeDataSource typeDS = new TypeDataSource(con);
		typeDS.open();
		typeDS.addMeasureUnitColumn();
		typeDS.close();
	}
}
