/*
 * Drives the day screen the way a user reaches it, through a tap on a month cell, and checks what
 * one day page lists, which editors its rows and buttons open, and what comes back after a swipe,
 * a stamp and the back key. Data goes in through CalendarData before the screens are built, so the
 * pages read it from the tables. The pages are read through the pager's current fragment.
 */
package jp.melvono.hiron.StampCalendar;

import static jp.melvono.hiron.StampCalendar.CalendarData.shownPage;
import static jp.melvono.hiron.StampCalendar.CalendarData.started;
import static jp.melvono.hiron.StampCalendar.CalendarData.text;
import static jp.melvono.hiron.StampCalendar.CalendarData.withText;
import static jp.melvono.hiron.StampCalendar.CalendarData.ymd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jp.melvono.hiron.StampCalendar.database.Measure;
import jp.melvono.hiron.StampCalendar.database.Plan;

/**
 * The fixed screen size keeps the drag from x 350 to x 50 in the swipe test inside the pager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class DailyCalendarActivityTest {
	private final Context con = RuntimeEnvironment.getApplication();

	/** Opens the day screen as a tap on that day of the month screen does. */
	private ActivityController<DailyCalendarActivity> openFromMonth(int day) {
		// The month screen opens on the year and month given as extras, and its day cells are
		// tagged with the day number as a string.
		Intent intent = new Intent(con, MonthCalendarActivity.class).putExtra("year", 2026).putExtra("month", 5);
		MonthCalendarActivity month = Robolectric.buildActivity(MonthCalendarActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		shownPage(month, month.mPager).findViewWithTag(String.valueOf(day)).performClick();
		// The day screen is built from the intent the month screen actually started, so it gets
		// the same extras as in the app.
		ActivityController<DailyCalendarActivity> controller = Robolectric.buildActivity(DailyCalendarActivity.class,
				started(month, DailyCalendarActivity.class)).setup();
		// Idling lets the pager attach its fragments before shownPage looks them up.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	@Test
	public void dayPageListsPlansAndRecordsInTimeOrderAndOpensTheirEditors() {
		int tag = CalendarData.tag(con, 3, 12);
		// The plan starts the day before the shown day and ends the day after, so it must still be
		// listed.
		Plan picnic = CalendarData.plan(con, "Picnic", 20260504, 20260506, "10:00", "11:00", tag);
		Measure milk = CalendarData.record(con, 3, 20260505, "12:00", 120);
		CalendarData.record(con, 3, 20260505, "08:00", 80);
		// This record is on the next day, so its 60ml must not appear on this page.
		CalendarData.record(con, 3, 20260506, "09:00", 60);
		DailyCalendarActivity activity = openFromMonth(5).get();
		assertEquals("1日のスケジュール", activity.getTitle());
		View page = shownPage(activity, activity.mPager);

		TextView date = (TextView) page.findViewById(R.id.dateview);
		assertEquals("2026/5/5(火)こどもの日", date.getText().toString());
		assertEquals(Color.RED, date.getCurrentTextColor());
		LinearLayout rows = (LinearLayout) page.findViewById(R.id.plan_view).getParent();
		// The first child is not an entry. Children 1 to 3 are sorted by start time, although the
		// 12:00 record was stored before the 08:00 one.
		assertEquals(4, rows.getChildCount());
		assertEquals("08:00", text(rows.getChildAt(1), 1));
		assertEquals("10:00〜11:00", text(rows.getChildAt(2), 1));
		assertEquals("Picnic", text(rows.getChildAt(2), 2));
		assertEquals("12:00", text(rows.getChildAt(3), 1));
		assertNotNull(withText(rows.getChildAt(3), "120ml"));
		assertNull(withText(rows, "60ml"));

		rows.getChildAt(2).performClick();
		// The plan began on the 4th, yet the editor gets the shown day (the 5th) as its date.
		Intent edit = started(activity, PlanEditActivity.class);
		assertEquals(picnic.getId(), edit.getIntExtra("id", 0));
		assertEquals("2026/5/5", ymd(edit));
		rows.getChildAt(3).performClick();
		Intent record = started(activity, StampActivity.class);
		assertEquals(milk.getId(), record.getIntExtra("id", 0));
		assertEquals(3, record.getIntExtra("type_id", 0));
		page.findViewById(R.id.add_plan).performClick();
		Intent add = started(activity, PlanEditActivity.class);
		// The default of -1 tells an id of 0 apart from a missing extra.
		assertEquals(0, add.getIntExtra("id", -1));
		assertEquals("2026/5/5", ymd(add));
	}

	@Test
	public void swipedDayIsStampedRedrawnOnReturnAndBackReportsTheChange() {
		// Day 31 is the month's last day, so a swipe to the next page crosses into June.
		ActivityController<DailyCalendarActivity> controller = openFromMonth(31);
		DailyCalendarActivity activity = controller.get();
		CalendarData.drag(activity.mPager, 350, 50);
		assertEquals("2026/6/1(月)", text(shownPage(activity, activity.mPager), R.id.dateview));

		// the stamp button records on the shown day; the month goes 0-based, as StampActivity reads it
		((LinearLayout) activity.findViewById(R.id.icon_bar)).findViewWithTag("3").performClick();
		Intent stamp = started(activity, StampActivity.class);
		// June 1 shown here gives the extras year 2026, month 5, day 1.
		assertEquals("2026/5/1", ymd(stamp));
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_weekly));
		// The week screen gets the month 1-based, as 6.
		assertEquals("2026/6/1", ymd(started(activity, WeekCalendarActivity.class)));

		// the stamp screen saves a record and reports action 1
		CalendarData.record(con, 3, 20260601, "07:30", 90);
		// onActivityResult is delivered while the screen is stopped, and the restart and resume
		// afterwards trigger the redraw that shows the new 90ml record.
		controller.pause().stop();
		shadowOf(activity).receiveResult(stamp, Activity.RESULT_OK, new Intent().putExtra("action", 1));
		controller.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(withText(shownPage(activity, activity.mPager), "90ml"));

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The back key passes action 1 on, so the screen below also learns that the data changed.
		assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("action", 0));
	}
}
