/*
 * Runs the week screen end to end under Robolectric. With weeks set to begin on Sunday and one
 * plan and one record stored, it opens the month screen on a Wednesday and chooses the week view
 * from its menu. It then checks the seven day headers, including holiday names and colours, and
 * which days show the plan and the amount. A tap on the plan must open the edit screen for the
 * tapped day. Two results returned from that screen are replayed: action 1 redraws the week with
 * new data, and action 9 closes it.
 */
package jp.melvono.hiron.StampCalendar;

import static jp.melvono.hiron.StampCalendar.CalendarData.shownPage;
import static jp.melvono.hiron.StampCalendar.CalendarData.started;
import static jp.melvono.hiron.StampCalendar.CalendarData.text;
import static jp.melvono.hiron.StampCalendar.CalendarData.withText;
import static jp.melvono.hiron.StampCalendar.CalendarData.ymd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

import jp.melvono.hiron.StampCalendar.database.Plan;
import jp.melvono.hiron.StampCalendar.util.MyPref;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class WeekCalendarActivityTest {
	private final Context con = RuntimeEnvironment.getApplication();
	/**
	 * Header ids in column order; each header's parent view holds that day's entries.
	 */
	private final int[] days = { R.id.textView0, R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4,
			R.id.textView5, R.id.textView6 };

	@Test
	public void weekPageStartsOnTheSetWeekdayAndShowsEachDaysPlansAndRecords() {
		// 6 selects a Sunday start (the settings test shows it as the last radio choice), so the
		// week holding the Wednesday begins three days earlier.
		MyPref.setWeekStart(con, 6);
		Plan trip = CalendarData.plan(con, "Trip", 20260505, 20260507, "09:00", "10:00", 0);
		CalendarData.record(con, 3, 20260506, "07:00", 150);
		// "week view" from the month screen, opened on 6 May 2026, a Wednesday
		Intent intent = new Intent(con, MonthCalendarActivity.class).putExtra("year", 2026).putExtra("month", 5).putExtra("day", 6);
		MonthCalendarActivity month = Robolectric.buildActivity(MonthCalendarActivity.class, intent).setup().get();
		shadowOf(month).clickMenuItem(R.id.menu_weekly);
		WeekCalendarActivity activity = Robolectric.buildActivity(WeekCalendarActivity.class,
				started(month, WeekCalendarActivity.class)).setup().get();
		// Lets the pager lay out the posted page before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		View page = shownPage(activity, activity.mPager);

		// Each header reads year/month/day, then the weekday character, then a holiday name when
		// the day has one.
		String[] expected = { "2026/5/3(日)憲法記念日", "2026/5/4(月)みどりの日", "2026/5/5(火)こどもの日", "2026/5/6(水)休日",
				"2026/5/7(木)", "2026/5/8(金)", "2026/5/9(土)" };
		for (int i = 0; i < 7; i++) assertEquals(expected[i], text(page, days[i]));
		// Column 3 is red because it is a holiday, and column 6, Saturday, is blue.
		assertEquals(Color.RED, ((TextView) page.findViewById(days[3])).getCurrentTextColor());
		assertEquals(Color.BLUE, ((TextView) page.findViewById(days[6])).getCurrentTextColor());
		for (int i = 0; i < 7; i++) {
			View day = (View) page.findViewById(days[i]).getParent();
			// The day text is the failure message. The three-day plan must appear in columns 2 to
			// 4 only, and the amount only in column 3.
			assertEquals(expected[i], i >= 2 && i <= 4, withText(day, "Trip") != null);
			assertEquals(expected[i], i == 3, withText(day, "150ml") != null);
		}

		View thursday = (View) page.findViewById(days[4]).getParent();
		((View) withText(thursday, "Trip").getParent().getParent()).performClick();
		Intent edit = started(activity, PlanEditActivity.class);
		assertEquals(trip.getId(), edit.getIntExtra("id", 0));
		// The edit intent carries the tapped day, the plan's second day, not its first day.
		assertEquals("2026/5/7", ymd(edit));

		// the plan screen saves a change (action 1): the week is redrawn with it
		CalendarData.plan(con, "Dentist", 20260508, 20260508, "15:00", "15:00", 0);
		shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("action", 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(withText(shownPage(activity, activity.mPager), "Dentist"));
		// Action 1 redraws in place and leaves the week screen open.
		assertFalse(activity.isFinishing());
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		// The week view menu item is hidden while already on the week screen.
		assertFalse(menu.findItem(R.id.menu_weekly).isVisible());
		// action 9 (back to the month screen) closes the week and passes 9 on
		shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("action", 9));
		assertTrue(activity.isFinishing());
		// The month screen receives the same action 9 it would get from the edit screen.
		assertEquals(9, shadowOf(activity).getResultIntent().getIntExtra("action", 0));
	}
}
