/*
 * Robolectric tests of adding, editing, deleting and notifying plans through PlanEditActivity,
 * reached from the day, month and search screens. A flow reads the intent the caller started
 * (`openFrom`), fills fields with CalendarData.type and saves with `save`. `save` hands the result
 * back to the caller, so its page redraws. Results are checked in the database through a fresh
 * PlanDataSource and on the caller's shown page. Dialog helpers act on the most recent
 * AlertDialog.
 */
package jp.melvono.hiron.StampCalendar;

import static jp.melvono.hiron.StampCalendar.CalendarData.shownPage;
import static jp.melvono.hiron.StampCalendar.CalendarData.started;
import static jp.melvono.hiron.StampCalendar.CalendarData.text;
import static jp.melvono.hiron.StampCalendar.CalendarData.textNamed;
import static jp.melvono.hiron.StampCalendar.CalendarData.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import jp.melvono.hiron.StampCalendar.database.Plan;
import jp.melvono.hiron.StampCalendar.database.PlanDataSource;
import jp.melvono.hiron.StampCalendar.util.WakeUp;

@RunWith(RobolectricTestRunner.class)
public class PlanEditActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow AlarmManager records scheduled alarms, so the tests can count and fire them.
	 */
	private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

	/**
	 * Runs before each test, so notification and image steps are not stopped by a permission
	 * check.
	 */
	@Before
	public void grant() {
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
				Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	@Test
	public void addFromDayButtonAndMonthLongPressShowsOnThatDay() {
		ActivityController<DailyCalendarActivity> dc = day14();
		DailyCalendarActivity daily = dc.get();
		shownPage(daily, daily.mPager).findViewById(R.id.add_plan).performClick();
		PlanEditActivity edit = openFrom(daily);
		type(edit, R.id.plan_title, "歯医者");
		save(edit, dc);
		// An add from the 14 March 2030 day screen stores a one-day plan: start and end both
		// 20300314.
		Plan p = plans().get(0);
		assertEquals(20300314, p.getSdate());
		assertEquals(20300314, p.getEdate());
		assertEquals(0, p.getWeek());
		assertNotNull(textNamed(shownPage(daily, daily.mPager), "歯医者"));

		// The month screen opens on March 2030 from its extras, without idling the looper.
		ActivityController<MonthCalendarActivity> mc = Robolectric.buildActivity(MonthCalendarActivity.class,
				new Intent().putExtra("year", 2030).putExtra("month", 3)).setup();
		MonthCalendarActivity month = mc.get();
		((View) textNamed(shownPage(month, month.mPager), "12").getParent()).performLongClick();
		edit = openFrom(month);
		type(edit, R.id.plan_title, "発表会");
		save(edit, mc);
		assertEquals(20300312, plans().get(1).getSdate());
		assertNotNull(textNamed(shownPage(month, month.mPager), "発表会"));
		// The month page shows both plans, the new one on the 12th and the earlier one on the
		// 14th.
		assertNotNull(textNamed(shownPage(month, month.mPager), "歯医者"));
	}

	@Test
	public void editFromDayRowAndSearchResult() {
		// notify -1 and notify id -1 give the fixture no alarm.
		Plan p = fixture("会議", 20300314, -1, -1);
		// Made before the edit screen opens. Tag-dialog item 1 is expected to be this tag, as the
		// tag check after saving confirms.
		int tagId = CalendarData.tag(app, 0, 5);

		ActivityController<DailyCalendarActivity> dc = day14();
		DailyCalendarActivity daily = dc.get();
		View row = textNamed(shownPage(daily, daily.mPager), "会議");
		while (!"PLAN".equals(row.getTag())) row = (View) row.getParent();
		row.performClick();
		PlanEditActivity edit = openFrom(daily);
		assertEquals("会議", text(edit, R.id.plan_title));
		type(edit, R.id.plan_title, "定例会議");
		pickDate(edit, R.id.edate, 2030, 3, 16);
		type(edit, R.id.edit_hour_start, "13");
		type(edit, R.id.edit_minute_start, "30");
		type(edit, R.id.edit_hour_end, "15");
		type(edit, R.id.edit_minute_end, "00");
		((LinearLayout) edit.findViewById(R.id.tag_layout)).getChildAt(0).performClick();
		shadowOf(dlg()).clickOnItem(1);
		edit.findViewById(R.id.icon).performClick();
		((GridView) shadowOf(dlg()).getView()).performItemClick(null, 3, 3);
		save(edit, dc);
		Plan q = plan(p.getId());
		assertEquals("定例会議", q.getTitle());
		assertEquals(20300316, q.getEdate());
		assertEquals("13:30", q.getStime());
		assertEquals("15:00", q.getEtime());
		assertEquals(tagId, q.getTag());
		assertEquals(3, q.getImage());
		assertNotNull(textNamed(shownPage(daily, daily.mPager), "定例会議"));

		// SearchActivity shows its search dialog as soon as it starts, so dlg() returns it.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((EditText) dlg().findViewById(R.id.search_title)).setText("定例");
		// Both date-limit boxes are toggled from their initial state before the search runs.
		dlg().findViewById(R.id.search_before_checkbox).performClick();
		dlg().findViewById(R.id.search_after_checkbox).performClick();
		ok(dlg());
		ListView list = (ListView) search.findViewById(R.id.search_list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		edit = openFrom(search);
		// Moving the end date to the 10th, before the start on the 14th, is refused. A toast
		// shows, the screen stays open and the stored end date stays 16 March.
		pickDate(edit, R.id.edate, 2030, 3, 10);
		edit.findViewById(R.id.regist).performClick();
		assertEquals("終了日が開始日より前です", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertEquals(20300316, plan(p.getId()).getEdate());
	}

	@Test
	public void deleteAfterConfirmationCancelsItsAlarm() {
		// A far-future plan with a 10-minute notice, so exactly one alarm is armed.
		Plan p = fixture("旅行", 20991231, 10, 4);
		WakeUp.setAlarm(app, p);
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		Intent fromRow = new Intent(app, PlanEditActivity.class).putExtra("id", p.getId());
		PlanEditActivity edit = Robolectric.buildActivity(PlanEditActivity.class, fromRow).setup().get();
		// Delete only asks for confirmation; the plan stays until OK is pressed.
		edit.findViewById(R.id.delete).performClick();
		assertNotNull(plan(p.getId()));
		ok(dlg());
		assertTrue(edit.isFinishing());
		// Deleting also returns action 1 and cancels the plan's alarm.
		assertEquals(1, shadowOf(edit).getResultIntent().getIntExtra("action", -1));
		assertNull(plan(p.getId()));
		assertEquals(0, shadowOf(am).getScheduledAlarms().size());

		// Reopening the deleted id only needs onCreate: the activity finishes itself and shows a
		// not-found toast.
		PlanEditActivity gone = Robolectric.buildActivity(PlanEditActivity.class, fromRow).create().get();
		assertTrue(gone.isFinishing());
		assertEquals("予定が見つかりません。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void notificationBeforeStartFiresAndOpensThePlan() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		// Id 0 means a new plan, dated tomorrow.
		PlanEditActivity edit = Robolectric.buildActivity(PlanEditActivity.class, new Intent(app, PlanEditActivity.class)
				.putExtra("id", 0).putExtra("year", c.get(Calendar.YEAR))
				.putExtra("month", c.get(Calendar.MONTH) + 1).putExtra("day", c.get(Calendar.DATE))).setup().get();
		type(edit, R.id.plan_title, "通院");
		type(edit, R.id.edit_hour_start, "10");
		type(edit, R.id.edit_minute_start, "00");
		// The notify switch is turned on first, then the lead time of 15 minutes is set.
		edit.findViewById(R.id.notify).performClick();
		type(edit, R.id.notify_minute, "15");
		edit.findViewById(R.id.regist).performClick();
		assertTrue(edit.isFinishing());
		assertEquals("通知設定しました", ShadowToast.getTextOfLatestToast());
		Plan p = plans().get(0);
		assertEquals(15, p.getNotify());
		assertTrue(p.getNotifyId() >= 0);

		// 10:00 minus 15 minutes minus 30 seconds gives 09:44:30 tomorrow. Both sides are cut to
		// whole seconds, because c keeps the current milliseconds.
		c.set(Calendar.HOUR_OF_DAY, 9);
		c.set(Calendar.MINUTE, 44);
		c.set(Calendar.SECOND, 30);
		List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertEquals(c.getTimeInMillis() / 1000, alarms.get(0).triggerAtTime / 1000);
		// Firing the alarm posts one notification titled with the plan title plus the lead time.
		// Its tap intent reopens this plan in the edit screen.
		shadowOf(am).fireAlarm(alarms.get(0));
		ShadowLooper.idleMainLooper();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("通院15分前です", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
		Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		PlanEditActivity opened = Robolectric.buildActivity(PlanEditActivity.class, tap).setup().get();
		assertEquals("通院", text(opened, R.id.plan_title));

		// after a reboot WakeUp arms it again
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) am.cancel(a.operation);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(am).getScheduledAlarms().stream()
				.anyMatch(a -> a.triggerAtTime / 1000 == c.getTimeInMillis() / 1000));
	}

	@Test
	public void withNotificationsOffSavingOpensTheAppsSettings() {
		shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
		shadowOf(app).checkActivities(true); // no screen answers the notification settings action
		android.content.ComponentName details = new android.content.ComponentName("com.android.settings", "AppDetails");
		android.content.IntentFilter filter = new android.content.IntentFilter(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("package");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(details);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(details, filter);
		// With notifications switched off, saving a plan that has notify on shows a toast and
		// opens the app's details settings page.
		PlanEditActivity edit = Robolectric.buildActivity(PlanEditActivity.class, new Intent(app, PlanEditActivity.class)
				.putExtra("id", 0).putExtra("year", 2030).putExtra("month", 3).putExtra("day", 14)).setup().get();
		type(edit, R.id.plan_title, "通院");
		type(edit, R.id.edit_hour_start, "10");
		type(edit, R.id.edit_minute_start, "00");
		edit.findViewById(R.id.notify).performClick();
		edit.findViewById(R.id.regist).performClick();
		assertEquals("通知設定がOFFです", ShadowToast.getTextOfLatestToast());
		Intent settings = shadowOf(edit).getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + app.getPackageName(), settings.getDataString());
	}

	/**
	 * Opens the day screen for 14 March 2030.
	 */
	private static ActivityController<DailyCalendarActivity> day14() {
		return Robolectric.buildActivity(DailyCalendarActivity.class,
				new Intent().putExtra("year", 2030).putExtra("month", 3).putExtra("day", 14)).setup();
	}

	private static AlertDialog dlg() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Builds the edit screen from the intent the caller last started for PlanEditActivity, then
	 * idles the looper so the screen finishes loading.
	 */
	private PlanEditActivity openFrom(Activity caller) {
		PlanEditActivity a = Robolectric.buildActivity(PlanEditActivity.class, started(caller, PlanEditActivity.class)).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** Saves and returns to the caller as the app does. */
	private void save(PlanEditActivity edit, ActivityController<?> caller) {
		// Saving must finish the screen with result action 1 before the result is passed back.
		edit.findViewById(R.id.regist).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(1, shadowOf(edit).getResultIntent().getIntExtra("action", -1));
		// Hands the edit screen's result back to the caller, so the caller's page redraws with the
		// change.
		CalendarData.returnTo(caller, edit.getIntent(), edit);
	}

	/**
	 * The month argument is 1-based and is turned into DatePicker's 0-based month.
	 */
	private static void pickDate(Activity a, int id, int y, int m, int d) {
		a.findViewById(id).performClick();
		((DatePicker) dlg().findViewById(R.id.date_picker)).updateDate(y, m - 1, d);
		ok(dlg());
	}

	/**
	 * Presses the positive button, then idles the looper so work the click posted runs.
	 */
	private static void ok(AlertDialog dlg) {
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Stores a one-day plan starting at 09:00 and returns the stored copy, which carries its id.
	 */
	private Plan fixture(String title, int date, int notify, int notifyId) {
		Plan p = new Plan();
		p.setTitle(title);
		p.setSdate(date);
		p.setEdate(date);
		p.setWeek(0);
		p.setStime("09:00");
		p.setNotify(notify);
		p.setNotifyId(notifyId);
		return db().createPlan(p);
	}

	private List<Plan> plans() {
		return db().getAllPlans();
	}

	private Plan plan(int id) {
		return db().getPlan(id);
	}

	/**
	 * Each call opens a new data source.
	 */
	private PlanDataSource db() {
		PlanDataSource ds = new PlanDataSource(app);
		ds.open();
		return ds;
	}
}
