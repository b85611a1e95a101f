/*
 * Simulates starting after an old install. The test builds the current database, drops the columns
 * that later versions added and stores version code 20. It then starts the month screen and checks
 * that the columns are back, that the stored code is 250, and that the icon bar reads the upgraded
 * stamp types.
 */
package jp.melvono.hiron.StampCalendar.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.melvono.hiron.StampCalendar.MonthCalendarActivity;
import jp.melvono.hiron.StampCalendar.R;
import jp.melvono.hiron.StampCalendar.database.MySQLiteHelper;

@RunWith(RobolectricTestRunner.class)
public class VersionUpTest {
	private final Context con = RuntimeEnvironment.getApplication();

	@Test
	public void startAfterAnOldVersionAddsItsColumns() {
		// an install older than version 30: no reals, units or photo backups yet
		SQLiteDatabase db = new MySQLiteHelper(con).getWritableDatabase();
		for (String drop : new String[] { "measure drop column real", "measure drop column backup_photo",
				"plan drop column backup_photo", "measuretype drop column unit_number",
				"measuretype drop column unit_real", "measuretype drop column backup_photo" }) {
			db.execSQL("alter table " + drop);
		}
		db.close();
		// The stored VersionCode is what the app's version check reads, so 20 marks this install
		// as old.
		PreferenceManager.getDefaultSharedPreferences(con).edit().putInt("VersionCode", 20).commit();

		MonthCalendarActivity month = Robolectric.setupActivity(MonthCalendarActivity.class);

		// each query fails on a missing column
		db = SQLiteDatabase.openDatabase(con.getDatabasePath("calendar.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// rawQuery compiles the statement at once, so a missing column throws here and fails the
		// test; the cursor is closed without being read.
		db.rawQuery("select real, backup_photo from measure", null).close();
		db.rawQuery("select unit_number, unit_real, backup_photo from measuretype", null).close();
		db.rawQuery("select backup_photo from plan", null).close();
		db.close();
		// After the upgrade, the version check must have replaced the stored 20 with the current
		// code, 250.
		assertEquals(250, PreferenceManager.getDefaultSharedPreferences(con).getInt("VersionCode", 0));
		// the icon bar reads the upgraded table: seven stamp types, then toggle, gear and help
		assertEquals(10, ((LinearLayout) month.findViewById(R.id.icon_bar)).getChildCount());
	}
}
