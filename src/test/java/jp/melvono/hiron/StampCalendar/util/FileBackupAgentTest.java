package jp.melvono.hiron.StampCalendar.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.backup.BackupHelper;
import android.app.backup.BackupManager;
import android.app.backup.FileBackupHelper;
import android.app.backup.IBackupManager;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.util.ReflectionHelpers;

import jp.melvono.hiron.StampCalendar.WidgetTimerReceiver;

/**
 * Robolectric has no native backup transport (the helpers' file reading and writing are native):
 * the test follows the agent as far as it runs, the host's backup service being a recorder.
 */
@RunWith(RobolectricTestRunner.class)
public class FileBackupAgentTest {
	Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		BackupManager.sService = null; // the sandbox keeps statics for the next test
	}

	@Test
	public void updateAsksForABackupOfTheDatabaseAndPreferencesAndARestoreRefreshes() throws Exception {
		List<String> changed = new ArrayList<>();
		BackupManager.sService = (IBackupManager) Proxy.newProxyInstance(IBackupManager.class.getClassLoader(),
				new Class<?>[] { IBackupManager.class }, (proxy, method, args) -> {
					if (method.getName().equals("dataChanged")) changed.add((String) args[0]);
					return null;
				});

		// the app was updated: the version check tells the backup service that data changed
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("VersionCode", 250).commit();
		new WidgetTimerReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
		assertEquals(Arrays.asList(app.getPackageName()), changed);

		// the service then runs the agent, whose helpers take the database and the preferences
		FileBackupAgent agent = BackupAgentController.of(new FileBackupAgent()).create().get();
		Map<String, BackupHelper> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
		FileBackupHelper files = (FileBackupHelper) helpers.get("files");
		File dir = ReflectionHelpers.getField(files, "mFilesDir");
		String[] names = ReflectionHelpers.getField(files, "mFiles");
		assertEquals(1, names.length);
		assertEquals(app.getDatabasePath("calendar.db").getCanonicalFile(), new File(dir, names[0]).getCanonicalFile());
		String[] groups = ReflectionHelpers.getField((SharedPreferencesBackupHelper) helpers.get("prefs"), "mPrefGroups");
		assertSame(PreferenceManager.getDefaultSharedPreferences(app), app.getSharedPreferences(groups[0], Context.MODE_PRIVATE));

		// after a restore the screens and widgets are told to refresh
		File state = File.createTempFile("state", null);
		agent.onRestore(BackupDataInputBuilder.newBuilder().build(), 250, ParcelFileDescriptor.open(state, ParcelFileDescriptor.MODE_READ_WRITE));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("jp.melvono.hiron.StampCalendar.ACTION_REFLESH", sent.get(sent.size() - 1).getAction());
	}
}
