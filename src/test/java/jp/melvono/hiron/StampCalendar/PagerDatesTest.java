package jp.melvono.hiron.StampCalendar;

import static org.junit.Assert.assertEquals;

import com.viewpagerindicator.DailyFragmentAdapter;
import com.viewpagerindicator.WeeklyFragmentAdapter;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The date arithmetic of the day and week pagers: page 50 is the given day or its week. */
@RunWith(RobolectricTestRunner.class)
public class PagerDatesTest {

	private static String date(Calendar cal) {
		return cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DATE);
	}

	@Test
	public void dayPagesRunFiftyDaysEachWayAcrossMonthAndYearEnds() {
		DailyFragmentAdapter adapter = new DailyFragmentAdapter(null);
		adapter.setDate(2026, 1, 10);
		assertEquals(100, adapter.getCount());
		assertEquals("2026/1/10", date(adapter.getCurrentDate(50)));
		assertEquals("2026/1/9", date(adapter.getCurrentDate(49)));
		assertEquals("2025/11/21", date(adapter.getCurrentDate(0)));
		assertEquals("2026/2/28", date(adapter.getCurrentDate(99)));
		// the page's fragment gets its date with a 1-based month
		android.os.Bundle args = adapter.getItem(72).getArguments();
		assertEquals("2026/2/1", args.getInt("year") + "/" + args.getInt("month") + "/" + args.getInt("day"));
	}

	@Test
	public void weekPagesStartOnTheChosenWeekdayAtOrBeforeTheDate() {
		WeeklyFragmentAdapter adapter = new WeeklyFragmentAdapter(null);
		adapter.setDate(2026, 1, 1, 6); // Thursday, weeks from Sunday
		assertEquals("2025/12/28", date(adapter.getCurrentDate(50)));
		assertEquals("2026/1/4", date(adapter.getCurrentDate(51)));
		assertEquals("2025/12/14", date(adapter.getCurrentDate(48)));
		assertEquals(6, adapter.getItem(50).getArguments().getInt("start_week"));
		adapter.setDate(2026, 5, 12, 1); // Tuesday, weeks from Tuesday
		assertEquals("2026/5/12", date(adapter.getCurrentDate(50)));
		adapter.setDate(2026, 5, 12, 3); // weeks from Thursday
		assertEquals("2026/5/7", date(adapter.getCurrentDate(50)));
	}
}
