/*
 * Splits a Measure's yyyymmdd start date, e.g. 20240305, into year, month and day by taking
 * characters 0–4, 4–6 and 6–8 of its decimal text. The parts are formatted as "2024年3月5日" or
 * "3/5". Each part falls back to 2012, 1 or 1 when its substring can't be taken or parsed.
 */
package jp.melvono.hiron.StampCalendar.util;

import jp.melvono.hiron.StampCalendar.database.Measure;

public class DateMeasureDBFormat {
	
	public static String getSdate(Measure measure) {
		// Values under 10000000 have fewer than eight digits, so both formatting methods return an
		// empty string instead of a fallback date.
		if (measure.getSdate() < 10000000) {
			return "";
		}
		return DateMeasureDBFormat.getStartYear(measure)+"年"+DateMeasureDBFormat.getStartMonth(measure)+"月"+DateMeasureDBFormat.getStartDay(measure)+"日";
	}
	
	public static String getStartDateWithoutYear(Measure measure) {
		if (measure.getSdate() < 10000000) {
			return "";
		}
		return String.format("%d"+"/"+"%d", getStartMonth(measure), getStartDay(measure));
	}
	public static int getStartYear(Measure measure) {
		int year;
		try {
			year = Integer.parseInt(String.valueOf(measure.getSdate()).substring(0, 4));
		} catch (Exception e) {
			year = 2012;
		}
		return year;	
	}
	public static int getStartMonth(Measure measure) {
		int month;
		try {
			month = Integer.parseInt(String.valueOf(measure.getSdate()).substring(4, 6));
		} catch (Exception e) {
			month = 1;
		}
		return month;
	}
	public static int getStartDay(Measure measure) {
		int day;
		try {
			day = Integer.parseInt(String.valueOf(measure.getSdate()).substring(6, 8));
		} catch (Exception e) {
			day = 1;
		}
		return day;
	}
}
