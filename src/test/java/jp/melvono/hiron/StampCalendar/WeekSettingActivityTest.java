/*
 * Checks that choosing Sunday on the week-start setting screen changes the first column of both
 * calendar views. The month screen starts with the default Monday column and opens the settings
 * screen from its menu. The Sunday choice is saved, and the result is delivered back to the month
 * screen while it is stopped, as after a real return. The redrawn grid is then read cell by cell,
 * and the week view opened from it must start on a Sunday too.
 */
package jp.melvono.hiron.StampCalendar;

import static jp.melvono.hiron.StampCalendar.CalendarData.shownPage;
import static jp.melvono.hiron.StampCalendar.CalendarData.started;
import static jp.melvono.hiron.StampCalendar.CalendarData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jp.melvono.hiron.StampCalendar.util.MyPref;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class WeekSettingActivityTest {
	private final Context con = RuntimeEnvironment.getApplication();

	@Test
	public void choosingSundayMovesTheFirstColumnOfMonthAndWeek() {
		Intent intent = new Intent(con, MonthCalendarActivity.class).putExtra("year", 2026).putExtra("month", 5);
		ActivityController<MonthCalendarActivity> controller = Robolectric.buildActivity(MonthCalendarActivity.class, intent).setup();
		MonthCalendarActivity month = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		// Row 0 holds the weekday headers, and by default it starts with Monday.
		assertEquals("月", text(shownPage(month, month.mPager), R.id.textView00));

		shadowOf(month).clickMenuItem(R.id.week_setting);
		Intent request = started(month, WeekSettingActivity.class);
		WeekSettingActivity setting = Robolectric.buildActivity(WeekSettingActivity.class, request).setup().get();
		// The first radio choice, week0, matches the Monday default.
		assertEquals(R.id.week0, ((RadioGroup) setting.findViewById(R.id.weeklist)).getCheckedRadioButtonId());
		((RadioButton) setting.findViewById(R.id.week6)).performClick();
		setting.findViewById(R.id.setting_regist).performClick();
		assertTrue(setting.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
		assertEquals(9, shadowOf(setting).getResultIntent().getIntExtra("action", 0));
		// The Sunday choice is stored as 6, and the screen finishes with action 9.
		assertEquals(6, MyPref.getWeekStart(con));

		// The month screen is paused, stopped and has its state saved before the result arrives,
		// as when another activity covers it. It is only resumed afterwards.
		controller.pause().stop().saveInstanceState(new Bundle());
		shadowOf(month).receiveResult(request, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
		controller.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		View page = shownPage(month, month.mPager);
		assertEquals("日", text(page, R.id.textView00));
		// In a Sunday-first grid column 6 is Saturday, shown blue.
		assertEquals(Color.BLUE, ((TextView) page.findViewById(R.id.textView06)).getCurrentTextColor());
		// 1 May 2026, a Friday, moves from the fifth to the sixth column; Sunday 3 opens row 2
		assertEquals("1", text(page, R.id.textView15));
		assertEquals("3憲法記念日", text(page, R.id.textView20));

		shadowOf(month).clickMenuItem(R.id.menu_weekly);
		WeekCalendarActivity week = Robolectric.buildActivity(WeekCalendarActivity.class,
				started(month, WeekCalendarActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The week view opened from this month begins on a Sunday as well.
		assertEquals("2026/5/10(日)", text(shownPage(week, week.mPager), R.id.textView0));
	}
}
