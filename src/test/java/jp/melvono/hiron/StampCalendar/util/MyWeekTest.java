/*
 * Checks MyWeek's two weekday numberings on one week of May 2026 (Calendar month 4): the calendar
 * index runs from Monday 0 to Sunday 6, and the spinner value is that index plus one.
 */
package jp.melvono.hiron.StampCalendar.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class MyWeekTest {

	@Test
	public void weekdaysCountFromMonday() {
		Calendar cal = Calendar.getInstance();
		cal.set(2026, 4, 11); // Monday
		assertEquals(0, MyWeek.getMyCalendarWeek(cal));
		assertEquals(1, MyWeek.getMySpinnerWeek(cal));
		cal.set(2026, 4, 16); // Saturday
		assertEquals(5, MyWeek.getMyCalendarWeek(cal));
		assertEquals(6, MyWeek.getMySpinnerWeek(cal));
		cal.set(2026, 4, 17); // Sunday
		assertEquals(6, MyWeek.getMyCalendarWeek(cal));
		assertEquals(7, MyWeek.getMySpinnerWeek(cal));
	}
}
