/*
 * Copies the app's database file out with DBCopy.fromDB and back in with toDB. It checks that the
 * copy matches byte for byte, and that copying back over a file that has since grown restores the
 * smaller file exactly. The helper methods open and close their own PlanDataSource, so the test
 * holds no connection while DBCopy reads or writes the file.
 */
package jp.melvono.hiron.StampCalendar.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.melvono.hiron.StampCalendar.database.MySQLiteHelper;
import jp.melvono.hiron.StampCalendar.database.Plan;
import jp.melvono.hiron.StampCalendar.database.PlanDataSource;

@RunWith(RobolectricTestRunner.class)
public class DBCopyTest {
	Application app = RuntimeEnvironment.getApplication();

	void addPlans(int count) {
		PlanDataSource plans = new PlanDataSource(app);
		plans.open();
		for (int i = 0; i < count; i++) {
			Plan plan = new Plan();
			plan.setTitle("予定" + i);
			plans.createPlan(plan);
		}
		plans.close();
	}

	int planCount() {
		PlanDataSource plans = new PlanDataSource(app);
		plans.open();
		int n = plans.getAllPlans().size();
		plans.close();
		return n;
	}

	@Test
	public void copyOutAndBackOverALargerDatabaseGivesTheCopyBack() throws Exception {
		addPlans(3);
		File copy = File.createTempFile("calendar", ".db");
		new DBCopy().fromDB(app, copy);
		File db = app.getDatabasePath(MySQLiteHelper.DATABASE_NAME);
		// These bytes are read after fromDB, with every data source closed, so they are the state
		// both the copy and the later restore must match.
		byte[] saved = Files.readAllBytes(db.toPath());
		assertArrayEquals(saved, Files.readAllBytes(copy.toPath()));

		addPlans(500); // the database grows past the copy
		// The test depends on the live file being larger than the copy. A restore that wrote the
		// copy's bytes over the start of the file but kept the longer tail would fail the next
		// byte comparison.
		assertTrue(db.length() > saved.length);
		new DBCopy().toDB(app, copy);

		assertArrayEquals(saved, Files.readAllBytes(db.toPath()));
		assertEquals(3, planCount());
		// Reopening the file read-only and running integrity_check, which returns the single row
		// "ok" when SQLite finds no problem, checks the restored file as a database, not only as
		// bytes.
		SQLiteDatabase check = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals("ok", android.database.DatabaseUtils.stringForQuery(check, "pragma integrity_check", null));
		check.close();
	}
}
