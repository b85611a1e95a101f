/*
 * Reads a MeasurePlan's start and end dates, stored as yyyymmdd integers, by slicing their decimal
 * text: characters 0–4 give the year, 4–6 the month and 6–8 the day. getStartDate and getEndDate
 * join the parts as "2024年3月5日". Each part falls back to 2012, 1 or 1 when its slice fails, so a
 * value under four digits yields 2012年1月1日 and not an exception.
 */
package jp.melvono.hiron.StampCalendar.util;

import jp.melvono.hiron.StampCalendar.database.MeasurePlan;

public class DatePlanDBFormat {
	
	public static String getStartDate(MeasurePlan plan) {
		return DatePlanDBFormat.getStartYear(plan)+"年"+DatePlanDBFormat.getStartMonth(plan)+"月"+DatePlanDBFormat.getStartDay(plan)+"日";
	}
	public static String getEndDate(MeasurePlan plan) {
		return DatePlanDBFormat.getEndYear(plan)+"年"+DatePlanDBFormat.getEndMonth(plan)+"月"+DatePlanDBFormat.getEndDay(plan)+"日";
	}
	
	public static int getStartYear(MeasurePlan plan) {
		int year;
		try {
			year = Integer.parseInt(String.valueOf(plan.getSdate()).substring(0, 4));
		} catch (Exception e) {
			year = 2012;
		}
		return year;	
	}
	public static int getStartMonth(MeasurePlan plan) {
		int month;
		try {
			month = Integer.parseInt(String.valueOf(plan.getSdate()).substring(4, 6));
		} catch (Exception e) {
			month = 1;
		}
		return month;
	}
	public static int getStartDay(MeasurePlan plan) {
		int day;
		try {
			day = Integer.parseInt(String.valueOf(plan.getSdate()).substring(6, 8));
		} catch (Exception e) {
			day = 1;
		}
		return day;
	}
	
	public static int getEndYear(MeasurePlan plan) {
		int year;
		try {
			year = Integer.parseInt(String.valueOf(plan.getEdate()).substring(0, 4));
		} catch (Exception e) {
			year = 2012;
		}
		return year;	
	}
	public static int getEndMonth(MeasurePlan plan) {
		int month;
		try {
			month = Integer.parseInt(String.valueOf(plan.getEdate()).substring(4, 6));
		} catch (Exception e) {
			month = 1;
		}
		return month;
	}
	public static int getEndDay(MeasurePlan plan) {
		int day;
		try {
			day = Integer.parseInt(String.valueOf(plan.getEdate()).substring(6, 8));
		} catch (Exception e) {
			day = 1;
		}
		return day;
	}
	
	/**
	 * Formats an end date as "〜month/day" with leading zeros dropped, e.g. 20240305 gives "〜3/5".
	 * If either slice fails, the empty string is returned.
	 */
	public static String getToDoUntil(int end) {
		String str = "";

		try {
			str = "〜"+Integer.parseInt(String.valueOf(end).substring(4, 6))+"/"+Integer.parseInt(String.valueOf(end).substring(6, 8));
		} catch (Exception e) {
		}
		
		return str;
	}
}
