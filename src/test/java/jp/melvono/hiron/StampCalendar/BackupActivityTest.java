/*
 * Drives BackupActivity through its buttons with Robolectric. It answers the system document
 * pickers with URIs from TestDocumentsProvider that point at temporary folders or files.
 * BackupFixture supplies plans, stamps, media players whose playing marks success, and helpers
 * that open activities and read their screens. The tests cover a backup written into a picked
 * folder, and a restore that replaces calendar.db, refreshes the widget and starts the month
 * screen. They also cover failures that toast and keep the activity open, and a repeat of the
 * drive backup after an authorization answer.
 */
package jp.melvono.hiron.StampCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import jp.melvono.hiron.StampCalendar.util.MyAction;

@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {
	Application app = RuntimeEnvironment.getApplication();
	List<MediaPlayer> chimes;

	@Before
	public void setUp() throws Throwable {
		// The provider is registered before each test so that the tree and document URIs handed to
		// the activity resolve; chimes collects the players that played checks later.
		TestDocumentsProvider.register();
		chimes = BackupFixture.chimes(app);
	}

	/** As the month screen's "backup" menu starts it. */
	BackupActivity open() {
		return (BackupActivity) BackupFixture.open(BackupActivity.class, new Intent(app, BackupActivity.class));
	}

	@Test
	public void localBackupPutsTheDatabaseIntoThePickedFolder() throws Exception {
		// One plan has image -2 and no path; the other has image -1 and a file URI, which the
		// backup must store as a plain path.
		BackupFixture.addPlan(app, "歯医者", -2, "");
		BackupFixture.addPlan(app, "旅行", -1, "file:///sdcard/DCIM/trip.jpg");
		BackupActivity backup = open();
		backup.findViewById(R.id.backup_backup_button).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(backup).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());

		File dir = Files.createTempDirectory("picked").toFile();
		// Answering the tree picker with RESULT_OK makes the activity write the backup into the
		// temporary folder before receiveResult returns, since the folder is listed right after.
		shadowOf(backup).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(TestDocumentsProvider.treeUri(dir)));

		File[] files = dir.listFiles();
		assertEquals(1, files.length);
		// The name is StampCalendar, twelve digits and .db, for example
		// StampCalendar202401020304.db; the folder must hold exactly that one file.
		assertTrue(files[0].getName(), files[0].getName().matches("StampCalendar\\d{12}\\.db"));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(files[0].getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select title, backup_photo from plan order by _id", null);
		assertTrue(c.moveToFirst());
		assertEquals("歯医者", c.getString(0));
		assertTrue(c.moveToNext());
		assertEquals("/sdcard/DCIM/trip.jpg", c.getString(1)); // the photo is found again after a restore
		c.close();
		db.close();
		// A successful backup plays the chime and finishes the activity.
		assertTrue(BackupFixture.played(chimes));
		assertTrue(backup.isFinishing());
	}

	@Test
	public void localRestoreReplacesTheDatabaseAndShowsItOnTheMonthScreen() throws Exception {
		BackupFixture.addPlan(app, "歯医者", -2, "");
		BackupFixture.addStamp(app, 60);
		// The saved copy holds 歯医者 and one stamp. Deleting calendar.db and adding 後の予定 makes the
		// live data differ, so only a real restore yields exactly [歯医者].
		File saved = new File(Files.createTempDirectory("picked").toFile(), "StampCalendar202401020304.db");
		Files.copy(app.getDatabasePath("calendar.db").toPath(), saved.toPath());
		app.deleteDatabase("calendar.db");
		BackupFixture.addPlan(app, "後の予定", -2, "");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// With views recreated on every update, a refreshed widget returns a new View object, so
		// assertNotSame shows the restore updated the widget.
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		int widget = widgets.createWidget(WidgetCalProvider.class, R.layout.widget_calendar);
		View before = widgets.getViewFor(widget);

		BackupActivity restore = open();
		restore.findViewById(R.id.backup_restore_button).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(restore).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
		shadowOf(restore).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(TestDocumentsProvider.documentUri(saved)));

		assertEquals(Arrays.asList("歯医者"), BackupFixture.planTitles(app));
		assertNotSame(before, widgets.getViewFor(widget));
		assertTrue(BackupFixture.played(chimes));
		assertTrue(restore.isFinishing());
		// The restore starts the month screen. Opening that intent must show the restored plan's
		// title and exactly one icon, as counted by BackupFixture.icons.
		Intent next = shadowOf(restore).getNextStartedActivity();
		assertEquals(MonthCalendarActivity.class.getName(), next.getComponent().getClassName());
		Activity month = BackupFixture.open(MonthCalendarActivity.class, next);
		View screen = month.getWindow().getDecorView();
		assertTrue(BackupFixture.texts(screen, new ArrayList<>()).contains("歯医者"));
		assertEquals(1, BackupFixture.icons(screen));
	}

	@Test
	public void localBackupOrRestoreThatFailsSaysSoAndStays() throws Exception {
		BackupFixture.addPlan(app, "歯医者", -2, "");
		BackupActivity backup = open();
		backup.findViewById(R.id.backup_backup_button).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(backup).getNextStartedActivityForResult();
		// The folder is deleted at once, so its tree URI points at nothing and the backup write
		// fails. Idling the main looper delivers the toast before it is read.
		File gone = Files.createTempDirectory("picked").toFile();
		gone.delete();
		shadowOf(backup).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(TestDocumentsProvider.treeUri(gone)));
		ShadowLooper.idleMainLooper();
		assertEquals("バックアップを中断しました。", ShadowToast.getTextOfLatestToast());
		assertFalse(backup.isFinishing());

		backup.findViewById(R.id.backup_restore_button).performClick();
		picker = shadowOf(backup).getNextStartedActivityForResult();
		// Restoring a file inside the deleted folder fails the same way. No chime plays, the
		// activity stays open and the live plans are unchanged.
		shadowOf(backup).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(TestDocumentsProvider.documentUri(new File(gone, "StampCalendar202401020304.db"))));
		ShadowLooper.idleMainLooper();
		assertEquals("リストアを中断しました。\nもう一度やり直してください。", ShadowToast.getTextOfLatestToast());
		assertFalse(backup.isFinishing());
		assertFalse(BackupFixture.played(chimes));
		assertEquals(Arrays.asList("歯医者"), BackupFixture.planTitles(app));
	}

	@Test
	public void driveAuthorizationRetryKeepsTheDirectionAndImages() {
		// Granting the account and storage permissions up front lets the drive backup button reach
		// its dialog without a permission request.
		shadowOf(app).grantPermissions(android.Manifest.permission.GET_ACCOUNTS, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		BackupActivity backup = open();
		backup.findViewById(R.id.drive_backup_button).performClick();
		// The positive choice includes images, so the repeated request must carry backup_image
		// true.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 画像もする
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult drive = shadowOf(backup).getNextStartedActivityForResult();

		// GoogleDriveActivity answers -2 when it had to ask for authorization first
		shadowOf(backup).receiveResult(drive.intent, Activity.RESULT_OK, new Intent().putExtra("action", -2));

		// The -2 answer makes BackupActivity start GoogleDriveActivity again with ACTIVITY_CREATE.
		// It keeps mode 1 from the backup button and backup_image true, so the retry repeats the
		// same backup with images.
		ShadowActivity.IntentForResult again = shadowOf(backup).getNextStartedActivityForResult();
		assertEquals(GoogleDriveActivity.class.getName(), again.intent.getComponent().getClassName());
		assertEquals(MyAction.ACTIVITY_CREATE, again.requestCode);
		assertEquals(1, again.intent.getIntExtra("mode", -1));
		assertTrue(again.intent.getBooleanExtra("backup_image", false));
	}
}
