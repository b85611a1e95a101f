/*
 * Checks the widget redraws that happen without user action. One is the daily alarm set just after
 * next midnight. Another is the broadcast sent after a restore, which must name this app so that
 * its manifest receiver picks it up. A third is how WidgetTimerReceiver handles boot and package
 * replacement. placed() adds a widget through WidgetHost and returns its id. alarms is
 * Robolectric's shadow AlarmManager, which lets a test read and fire scheduled alarms.
 */
package jp.melvono.hiron.StampCalendar;

import static jp.melvono.hiron.StampCalendar.CalendarData.day;
import static jp.melvono.hiron.StampCalendar.CalendarData.textNamed;
import static jp.melvono.hiron.StampCalendar.CalendarData.ymd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import jp.melvono.hiron.StampCalendar.database.Measure;
import jp.melvono.hiron.StampCalendar.util.MyPref;

@RunWith(RobolectricTestRunner.class)
public class WidgetRefreshTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	@Test
	public void dailyAlarmAtNextMidnightRedrawsBothWidgetsWithNewStampsAndPlans() throws Exception {
		int stamp = placed(WidgetProvider.class);
		// Sets up the stamp widget for the milk measure so it has records to show.
		WidgetConfigure.saveSettings(app, stamp, Measure.MEASURE_TYPE_MILK);
		int cal = placed(WidgetCalProvider.class);
		// Draws both widgets; the test then expects this to leave a repeating alarm scheduled.
		new Widget().updateAllWidgets(app);

		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// Expected trigger is tomorrow at 00:00:01.000; the scheduled time may carry up to a
		// second of leftover milliseconds, hence the window of 0 to 999 ms.
		Calendar midnight = day(1);
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 1);
		midnight.set(Calendar.MILLISECOND, 0);
		long late = alarm.triggerAtTime - midnight.getTimeInMillis();
		assertTrue(String.valueOf(late), late >= 0 && late < 1000);
		// Repeats once a day and wakes the device.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);

		// The newest record's id is checked later as the stamp widget's tap target.
		int newest = CalendarData.record(app, Measure.MEASURE_TYPE_MILK, 20240106, "07:00", 80).getId();
		CalendarData.plan(app, "Dentist", ymd(day(0)), ymd(day(0)), "", "", -1);
		// The new plan is not shown until something triggers a redraw.
		assertNull(textNamed(WidgetHost.view(cal), "Dentist"));
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();

		assertNotNull(textNamed(WidgetHost.view(cal), "Dentist"));
		// After the alarm, tapping the stamp widget's log area must open the newest record.
		WidgetHost.view(stamp).findViewById(R.id.log_layout).performClick();
		assertEquals(newest, shadowOf(app).getNextStartedActivity().getIntExtra("id", -1));
	}

	@Test
	public void refreshAfterARestoreNamesThisAppSoItsManifestReceiverRedraws() throws Exception {
		int cal = placed(WidgetCalProvider.class);
		CalendarData.plan(app, "Restored", ymd(day(0)), ymd(day(0)), "", "", -1);
		MyPref.sendBroadcast(app); // how FileBackupAgent.onRestore ends

		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The refresh is the last broadcast sent.
		Intent refresh = sent.get(sent.size() - 1);
		// from API 26 an implicit broadcast no longer reaches a manifest receiver
		assertEquals(app.getPackageName(), refresh.getPackage());
		// The explicit package lets the manifest-declared WidgetUpdateReceiver resolve the intent.
		assertEquals(WidgetUpdateReceiver.class.getName(),
				app.getPackageManager().queryBroadcastReceivers(refresh, 0).get(0).activityInfo.name);
		// Runs the receiver so the widget redraws.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(textNamed(WidgetHost.view(cal), "Restored"));
	}

	@Test
	public void bootRearmsTheTimerForACalendarWidgetAndReplacingThisAppRunsVersionUp() throws Exception {
		WidgetTimerReceiver receiver = new WidgetTimerReceiver();
		// With no calendar widget placed, boot schedules nothing.
		receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(0, alarms.getScheduledAlarms().size());

		placed(WidgetCalProvider.class);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		am.cancel(alarms.peekNextScheduledAlarm().operation); // a reboot drops alarms
		// The manifest routes BOOT_COMPLETED to WidgetTimerReceiver.
		assertEquals(WidgetTimerReceiver.class.getName(), app.getPackageManager()
				.queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), 0).get(0).activityInfo.name);
		receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Boot rearms exactly one alarm once a calendar widget exists.
		assertEquals(1, alarms.getScheduledAlarms().size());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The version value is seeded so that a change to it can be seen; another package's
		// replacement must leave it as it is.
		prefs.edit().putInt("VersionCode", 249).commit();
		receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:other.app")));
		assertEquals(249, prefs.getInt("VersionCode", -1));
		// what an update of this app delivers from API 26
		receiver.onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
		// Only this app's own replacement changes the stored value.
		assertEquals(250, prefs.getInt("VersionCode", -1));
	}

	private static int placed(Class<? extends AppWidgetProvider> provider) throws Exception {
		// Adds the widget without running its configure screen and returns its id.
		return WidgetHost.add(provider).getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
	}
}
