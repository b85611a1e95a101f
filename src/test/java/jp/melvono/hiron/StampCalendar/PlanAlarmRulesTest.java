/*
 * Tests how WakeUp.setAlarm turns a plan into alarms, and how AlarmBroadcastReceiver turns an
 * alarm into a notification, using Robolectric's shadow AlarmManager and NotificationManager.
 * Plans made by `plan` start at 09:00. Alarms are checked through their trigger time, formatted by
 * `at`, and the extras of their PendingIntent.
 */
package jp.melvono.hiron.StampCalendar;

import static jp.melvono.hiron.StampCalendar.CalendarData.day;
import static jp.melvono.hiron.StampCalendar.CalendarData.ymd;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import jp.melvono.hiron.StampCalendar.database.Plan;
import jp.melvono.hiron.StampCalendar.database.PlanDataSource;
import jp.melvono.hiron.StampCalendar.util.MyWeek;
import jp.melvono.hiron.StampCalendar.util.WakeUp;

@RunWith(RobolectricTestRunner.class)
public class PlanAlarmRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

	@Test
	public void singleDayAlarmFiresNotifyMinutesAnd30SecondsBeforeStart() {
		// Start 09:00 minus 10 minutes minus 30 seconds gives 08:49:30. With notify 0 the alarm is
		// at 08:59:30 and uses the "on time" title.
		Calendar c = day(1);
		WakeUp.setAlarm(app, plan(ymd(c), ymd(c), 10, 3));
		WakeUp.setAlarm(app, plan(ymd(c), ymd(c), 0, 4));
		// A plan that ended yesterday schedules nothing, so only two alarms exist.
		WakeUp.setAlarm(app, plan(ymd(day(-1)), ymd(day(-1)), 0, 5));	// past: none
		List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		assertEquals(2, alarms.size());
		assertEquals(ymd(c) + " 08:49:30", at(alarms.get(0)));
		assertEquals("予定10分前です", shadowOf(alarms.get(0).operation).getSavedIntent().getStringExtra("title"));
		assertEquals(ymd(c) + " 08:59:30", at(alarms.get(1)));
		assertEquals("予定の時間です", shadowOf(alarms.get(1).operation).getSavedIntent().getStringExtra("title"));
	}

	@Test
	public void runningMultiDayPlanRepeatsDailyFromTheNextStart() {
		// The plan runs from three days ago to three days ahead. Its alarm repeats every day, and
		// the first trigger is the next 08:49:30 within one day.
		WakeUp.setAlarm(app, plan(ymd(day(-3)), ymd(day(3)), 10, 3));
		ScheduledAlarm alarm = shadowOf(am).getScheduledAlarms().get(0);
		assertEquals(DateUtils.DAY_IN_MILLIS, alarm.interval);
		long wait = alarm.triggerAtTime - System.currentTimeMillis();
		assertTrue(wait > 0 && wait <= DateUtils.DAY_IN_MILLIS);
		assertTrue(at(alarm).endsWith(" 08:49:30"));
	}

	@Test
	public void weekdayRepeatNotifiesOnlyOnItsWeekday() {
		Calendar monday = Calendar.getInstance();
		monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		Calendar sunday = Calendar.getInstance();
		sunday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		// getMySpinnerWeek gives an index into R.array.Week, as the Monday and Sunday checks
		// confirm.
		String[] week = app.getResources().getStringArray(R.array.Week);
		assertEquals("月", week[MyWeek.getMySpinnerWeek(monday)]);
		assertEquals("日", week[MyWeek.getMySpinnerWeek(sunday)]);

		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		int today = MyWeek.getMySpinnerWeek(Calendar.getInstance());
		// today % 7 + 1 differs from today for any index 0 to 7: for example 3 becomes 4 and 7
		// becomes 1. This gives a plan for another weekday.
		Plan other = store(today % 7 + 1, 1);
		Plan mine = store(today, 2);
		AlarmBroadcastReceiver receiver = new AlarmBroadcastReceiver();
		// The receiver posts nothing for a plan whose weekday is not today. For today's plan it
		// posts one notification, using the plan's id.
		receiver.onReceive(app, alarmIntent(other));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		receiver.onReceive(app, alarmIntent(mine));
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertNotNull(shadowOf(nm).getNotification(mine.getId()));
	}

	/**
	 * Formats the trigger time in the default time zone as yyyyMMdd HH:mm:ss, so it can be
	 * compared with ymd(c) plus a time.
	 */
	private static String at(ScheduledAlarm a) {
		return String.format("%tY%<tm%<td %<tT", a.triggerAtTime);
	}

	private static Plan plan(int sdate, int edate, int notify, int notifyId) {
		Plan p = new Plan();
		p.setTitle("予定");
		p.setSdate(sdate);
		p.setEdate(edate);
		p.setStime("09:00");
		p.setNotify(notify);
		p.setNotifyId(notifyId);
		return p;
	}

	/**
	 * Stores a weekly-repeat plan running from a week ago to a week ahead, with notify 0 and the
	 * given notify id.
	 */
	private Plan store(int week, int notifyId) {
		Plan p = plan(ymd(day(-7)), ymd(day(7)), 0, notifyId);
		p.setWeek(week);
		PlanDataSource ds = new PlanDataSource(app);
		ds.open();
		return ds.createPlan(p);
	}

	/**
	 * Arms the plan, then picks the scheduled intent whose "id" extra equals the plan's notify id.
	 * It fails when none matches.
	 */
	private Intent alarmIntent(Plan p) {
		WakeUp.setAlarm(app, p);
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			if (i.getIntExtra("id", -1) == p.getNotifyId()) return i;
		}
		throw new AssertionError("no alarm");
	}
}
