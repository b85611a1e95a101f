/*
 * Checks under Robolectric that a fresh database from MySQLiteHelper has the six expected tables
 * and its seeded stamp types, and that a failed restore of a text backup leaves those stamp types
 * in place. Each test opens a data source, reads from it and closes it before checking the result.
 */
package jp.melvono.hiron.StampCalendar.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MySQLiteHelperTest {

	@Test
	public void newInstallHasTablesAndInitialStampTypes() {
		// getWritableDatabase is the call that builds the tables on a new install, so
		// sqlite_master lists them only after this call.
		SQLiteDatabase db = new MySQLiteHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		List<String> tables = new ArrayList<String>();
		Cursor c = db.rawQuery("select name from sqlite_master where type='table'", null);
		while (c.moveToNext()) tables.add(c.getString(0));
		c.close();
		for (String t : new String[] { "dbversion", "plan", "person", "tag", "measuretype", "measure" }) {
			assertTrue(t, tables.contains(t));
		}

		TypeDataSource types = new TypeDataSource(RuntimeEnvironment.getApplication());
		types.open();
		List<Type> bar = types.getActiveData();
		types.close();
		// The number of active types is compared to the constant Measure.MEASURE_TYPE_DIALY, so
		// this test ties the count of seeded stamp types to that constant's value.
		assertEquals(Measure.MEASURE_TYPE_DIALY, bar.size());
		assertEquals(Measure.MEASURE_TYPE_WEIGHT, bar.get(0).getId());
		assertEquals("体重", bar.get(0).getName());
		assertEquals("kg", bar.get(0).getUnitReal());
		assertEquals(1, bar.get(1).getWriteEndTime());
	}

	@Test
	public void restoringAMissingTextBackupKeepsTheData() {
		DBVersionDataSource db = new DBVersionDataSource(RuntimeEnvironment.getApplication());
		db.open();
		try {
			// A path that does not exist must throw IOException; if restoreBackup returns
			// normally, fail() ends the test.
			db.restoreBackup("/no/such/backup.csv");
			fail();
		} catch (IOException e) {
			// the caller reports it
		}
		db.close();
		TypeDataSource types = new TypeDataSource(RuntimeEnvironment.getApplication());
		types.open();
		// The seeded types must still be active after the failed call, so a restore that cannot
		// read its file has to leave the tables as they were.
		assertEquals(Measure.MEASURE_TYPE_DIALY, types.getActiveData().size());
		types.close();
	}
}
