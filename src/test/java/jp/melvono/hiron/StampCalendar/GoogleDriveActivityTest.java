/*
 * Runs the backup screen's Drive backup and restore from button press to result dialog against a
 * local DriveServer, and checks both the server's files and the local database. Each run presses a
 * button, picks the with-images answer, answers the account chooser, waits for
 * GoogleDriveActivity's worker thread and passes its result back to the backup screen. Files are
 * found on the server by parent id and title. The local database lives at calendar.db, but it is
 * stored on Drive under the DB title inside an AndroidBackup folder. Images go in a StampCalendar
 * folder inside it, under their full local path.
 */
package jp.melvono.hiron.StampCalendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import drive.DriveServer;

/** Drive backup and restore against the stand-in server (stubs/drive) on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveActivityTest {
	static final String DB = "jp.melvono.hiron.StampCalendar.db";
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * A new server is made for each test. Port 0 lets it take a free port, and tearDown stops it.
	 */
	DriveServer server;
	/**
	 * On Drive the photo is titled with this full path. A restore writes it back to the storage
	 * root under its file name only.
	 */
	File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/trip.jpg");
	byte[] photoBytes = { (byte) 0xff, (byte) 0xd8, 1, 2, 3 };

	@Before
	public void setUp() throws Exception {
		server = new DriveServer(0);
		// commit() stores the server address at once, before any activity reads drive_url.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("drive_url", server.url()).commit();
		// With these granted, no permission request interrupts the flow.
		shadowOf(app).grantPermissions(android.Manifest.permission.GET_ACCOUNTS, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), photoBytes);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	byte[] database() throws Exception {
		return Files.readAllBytes(app.getDatabasePath("calendar.db").toPath());
	}

	/**
	 * Presses a Drive button of the backup screen, answers its dialog (with or without images),
	 * chooses an account in GoogleDriveActivity, waits for the transfer and hands its result
	 * back. Returns the backup screen, which then shows its result dialog.
	 */
	BackupActivity run(int button, boolean images) throws Exception {
		BackupActivity backup = (BackupActivity) BackupFixture.open(BackupActivity.class, new Intent(app, BackupActivity.class));
		backup.findViewById(button).performClick();
		// POSITIVE means with images and NEGATIVE means without.
		ShadowAlertDialog.getLatestAlertDialog().getButton(images ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult start = shadowOf(backup).getNextStartedActivityForResult();
		GoogleDriveActivity drive = Robolectric.buildActivity(GoogleDriveActivity.class, start.intent).setup().get();
		// GoogleDriveActivity asks for an account first. Answering the chooser starts the
		// transfer.
		ShadowActivity.IntentForResult chooser = shadowOf(drive).getNextStartedActivityForResult();
		shadowOf(drive).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "user@example.com"));
		// awaitFinish polls up to 300 times at 100 ms, so it waits about 30 s at most.
		BackupFixture.awaitFinish(drive);
		// The backup screen receives Drive's own result code and intent, and from them it shows
		// the result dialog that ok() reads.
		shadowOf(backup).receiveResult(start.intent, shadowOf(drive).getResultCode(), shadowOf(drive).getResultIntent());
		return backup;
	}

	static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Presses OK on the result dialog. */
	static AlertDialog ok() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	@Test
	public void backupWithImagesThenWithoutReplacesTheOlderBackup() throws Exception {
		BackupFixture.addPlan(app, "歯医者", -2, "");
		// Only this plan has a picture (-1 with a file path). The -2 plan adds no image.
		BackupFixture.addPlan(app, "旅行", -1, "file://" + photo.getPath());

		BackupActivity backup = run(R.id.drive_backup_button, true);
		assertEquals("バックアップが終了しました。", message(ok()));
		assertTrue(backup.isFinishing());
		assertEquals(1, server.find(null, "AndroidBackup").size());
		String folder = server.find(null, "AndroidBackup").get(0).id;
		assertArrayEquals(database(), server.find(folder, DB).get(0).content);
		String images = server.find(folder, "StampCalendar").get(0).id;
		assertArrayEquals(photoBytes, server.find(images, photo.getPath()).get(0).content);

		BackupFixture.addPlan(app, "後の予定", -2, "");
		// The second backup runs without images. It must reuse the same folder, replace the
		// database file instead of adding one, and remove the images folder.
		run(R.id.drive_backup_button, false);
		assertEquals("バックアップが終了しました。", message(ok()));
		assertEquals(1, server.find(null, "AndroidBackup").size());
		assertEquals(1, server.find(folder, DB).size());
		assertArrayEquals(database(), server.find(folder, DB).get(0).content);
		assertTrue(server.find(folder, "StampCalendar").isEmpty());
		assertTrue(server.find(images, photo.getPath()).isEmpty());
	}

	@Test
	public void restoreWithImagesThenWithoutBringsBackTheDatabaseAndPhotos() throws Exception {
		BackupFixture.addPlan(app, "歯医者", -2, "");
		BackupFixture.addStamp(app, 60);
		// The server gets a backup of the current data. The local database is then replaced by one
		// with a different plan, so only a real restore brings the dentist plan back.
		String folder = server.put(null, "AndroidBackup", null).id;
		server.put(folder, DB, database());
		String images = server.put(folder, "StampCalendar", null).id;
		server.put(images, photo.getPath(), photoBytes);
		app.deleteDatabase("calendar.db");
		BackupFixture.addPlan(app, "後の予定", -2, "");
		File restored = new File(Environment.getExternalStorageDirectory(), "trip.jpg");

		BackupActivity restore = run(R.id.drive_restore_button, true);
		// The plan added after the deletion is gone, so the restore replaced the whole database.
		assertEquals(Arrays.asList("歯医者"), BackupFixture.planTitles(app));
		assertArrayEquals(photoBytes, Files.readAllBytes(restored.toPath()));
		assertEquals("リストアが終了しました。", message(ok()));
		// After OK, the restore screen starts the month screen, which is then opened with that
		// intent.
		Intent next = shadowOf(restore).getNextStartedActivity();
		assertEquals(MonthCalendarActivity.class.getName(), next.getComponent().getClassName());
		Activity month = BackupFixture.open(MonthCalendarActivity.class, next);
		assertTrue(BackupFixture.texts(month.getWindow().getDecorView(), new ArrayList<>()).contains("歯医者"));
		assertEquals(1, BackupFixture.icons(month.getWindow().getDecorView()));

		// The photo is removed again. A restore without images must not recreate it.
		restored.delete();
		app.deleteDatabase("calendar.db");
		BackupFixture.addPlan(app, "後の予定", -2, "");
		run(R.id.drive_restore_button, false);
		assertEquals("リストアが終了しました。", message(ok()));
		assertEquals(Arrays.asList("歯医者"), BackupFixture.planTitles(app));
		assertFalse(restored.exists());
	}

	@Test
	public void restoreWithNothingOnTheServerOrABrokenDownloadFailsAndKeepsTheData() throws Exception {
		BackupFixture.addPlan(app, "歯医者", -2, "");
		// The server is empty, so the restore fails, the screen stays open and the local plans are
		// untouched.
		BackupActivity restore = run(R.id.drive_restore_button, false);
		assertEquals("リストアに失敗しました。\nもう一度やり直してください。", message(ok()));
		assertFalse(restore.isFinishing());
		assertEquals(Arrays.asList("歯医者"), BackupFixture.planTitles(app));

		String folder = server.put(null, "AndroidBackup", null).id;
		server.put(folder, DB, database());
		// With cutDownloads set, the backup is found but its download breaks, and the local data
		// must still survive.
		server.cutDownloads = true;
		run(R.id.drive_restore_button, false);
		assertEquals("リストアに失敗しました。\nもう一度やり直してください。", message(ok()));
		assertEquals(Arrays.asList("歯医者"), BackupFixture.planTitles(app));
	}

	@Test
	public void backupThatFailsKeepsThePreviousBackupAndAddsNothing() throws Exception {
		String folder = server.put(null, "AndroidBackup", null).id;
		// A one-byte file marks the older backup, so the checks can tell whether it was
		// overwritten.
		server.put(folder, DB, new byte[] { 9 });
		BackupFixture.addPlan(app, "歯医者", -2, "");

		// refuse names one request as "METHOD path". Here listing the backup folder's children
		// fails, so the backup stops before it writes anything.
		server.refuse = "GET /drive/v2/files/" + folder + "/children";
		run(R.id.drive_backup_button, false);
		assertEquals("バックアップに失敗しました。\nもう一度やり直してください。", message(ok()));
		// "-" is set before the counts are read, so the next run can pick a new request to refuse.
		server.refuse = "-";
		assertEquals(1, server.find(null, "AndroidBackup").size());
		assertEquals(1, server.find(folder, DB).size());

		// Refusing the upload leaves the old one-byte content in place.
		server.refuse = "POST /upload/drive/v2/files";
		run(R.id.drive_backup_button, false);
		assertEquals("バックアップに失敗しました。\nもう一度やり直してください。", message(ok()));
		assertArrayEquals(new byte[] { 9 }, server.find(folder, DB).get(0).content);
	}

	@Test
	public void onlyTheFolderAndFileWithTheBackupTitlesAreUsed() throws Exception {
		// A database file at the top level, one in another folder and an unrelated file in the
		// backup folder must all be ignored or left alone.
		server.put(null, DB, new byte[] { 1 });
		String other = server.put(null, "Other", null).id;
		server.put(other, DB, new byte[] { 2 });
		String folder = server.put(null, "AndroidBackup", null).id;
		server.put(folder, "notes.txt", new byte[] { 3 });
		BackupFixture.addPlan(app, "歯医者", -2, "");
		server.put(folder, DB, database());
		app.deleteDatabase("calendar.db");

		run(R.id.drive_restore_button, false);
		assertEquals(Arrays.asList("歯医者"), BackupFixture.planTitles(app));

		BackupFixture.addPlan(app, "後の予定", -2, "");
		run(R.id.drive_backup_button, false);
		assertArrayEquals(database(), server.find(folder, DB).get(0).content);
		assertEquals(1, server.find(folder, "notes.txt").size());
		assertArrayEquals(new byte[] { 1 }, server.find(null, DB).get(0).content);
		// Backing up changed neither copy with the DB title outside AndroidBackup.
		assertArrayEquals(new byte[] { 2 }, server.find(other, DB).get(0).content);
	}
}
