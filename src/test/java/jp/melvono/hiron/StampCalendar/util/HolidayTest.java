package jp.melvono.hiron.StampCalendar.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class HolidayTest {

	private static boolean substitute(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month - 1, day);
		return Holiday.isSubstituteHoliday(cal);
	}

	@Test
	public void fixedDaysAndTheEmperorsBirthdayByEra() {
		assertEquals("元日", Holiday.isHoliday(2026, 1, 1));
		assertEquals("天皇誕生日", Holiday.isHoliday(2018, 12, 23));
		assertNull(Holiday.isHoliday(2019, 12, 23));
		assertEquals("天皇誕生日", Holiday.isHoliday(2020, 2, 23));
		assertEquals("成人の日", Holiday.isHoliday(1999, 1, 15));
		assertNull(Holiday.isHoliday(2026, 6, 15));
	}

	@Test
	public void happyMondaysAndTheOlympicMoves() {
		// the second Monday of January 2026 is the 12th, not the first (5th) or third (19th)
		assertEquals("成人の日", Holiday.isHoliday(2026, 1, 12));
		assertNull(Holiday.isHoliday(2026, 1, 5));
		assertNull(Holiday.isHoliday(2026, 1, 19));
		assertEquals("海の日", Holiday.isHoliday(2026, 7, 20));
		assertEquals("敬老の日", Holiday.isHoliday(2026, 9, 21));
		assertEquals("スポーツの日", Holiday.isHoliday(2026, 10, 12));
		assertEquals("スポーツの日", Holiday.isHoliday(2021, 7, 23));
		assertEquals("山の日", Holiday.isHoliday(2020, 8, 10));
	}

	@Test
	public void equinoxesMoveWithTheYear() {
		assertEquals("春分の日", Holiday.isHoliday(2024, 3, 20));
		assertEquals("春分の日", Holiday.isHoliday(2027, 3, 21));
		assertNull(Holiday.isHoliday(2027, 3, 20));
		assertEquals("秋分の日", Holiday.isHoliday(2026, 9, 23));
		// the day between 敬老の日 and 秋分の日 in 2026 is a national holiday
		assertEquals("休日", Holiday.isHoliday(2026, 9, 22));
	}

	@Test
	public void substituteHolidayFollowsASundayHolidayRun() {
		assertTrue(substitute(2024, 2, 12)); // Monday after Sunday 11th
		assertTrue(substitute(2025, 5, 6)); // Tuesday after Sunday 4th and Monday 5th
		assertTrue(substitute(2026, 5, 6)); // Wednesday after Sunday 3rd to Tuesday 5th
		assertFalse(substitute(2026, 2, 12)); // Thursday after Wednesday 11th
		assertFalse(substitute(2026, 1, 13)); // Tuesday after the Monday holiday alone
	}
}
