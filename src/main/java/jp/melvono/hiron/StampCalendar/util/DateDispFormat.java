/*
 * Packs a year, month and day into one yyyymmdd integer, e.g. (2024, 3, 5) gives "20240305" and
 * then 20240305. If that text can't be parsed, e.g. with a negative month, today's date is packed
 * instead, with Calendar's 0-based month shifted by one.
 */
package jp.melvono.hiron.StampCalendar.util;

import java.util.Calendar;

public class DateDispFormat {
	public static int get(int year, int month, int day) {
		int date = 0;
		try {
			date = Integer.parseInt(String.format("%4d%02d%02d", year, month, day));
		} catch(NumberFormatException e) {
			Calendar currentDate = Calendar.getInstance();
			date = Integer.parseInt(String.format("%4d%02d%02d", currentDate.get(Calendar.YEAR),currentDate.get(Calendar.MONTH)+1,currentDate.get(Calendar.DATE)));
                }
		return date;
	}
}
