/*
 * Converts between display strings and the integer forms used in the database, yyyyMMdd for dates
 * and HHmm for times. Malformed input never throws: parsing falls back to a fixed value and
 * display returns "".
 */
package jp.melvono.hiron.StampCalendar.util;

public class ParseDateTimeFormat {

	/**
	 * Reads fixed character positions and skips positions 4 and 7 whatever separator they hold.
	 * Any short or non-numeric input returns the fixed fallback.
	 */
	public static int getDBDate(String date){
		try{
			String yyyy = date.substring(0, 4);
			String mm = date.substring(5, 7);
			String dd = date.substring(8, 10);
			return Integer.parseInt(yyyy + mm + dd);
		}catch(Exception e){
			return 20120101;
		}
	}
	
	/**
	 * For "09:30", "09" and "30" are joined and parsed to 930, so the leading zero is lost.
	 * getDispTime restores it.
	 */
	public static int getDBTime(String time){
		try{
			String hh = time.substring(0, 2);
			String mm = time.substring(3, 5);
			return Integer.parseInt(hh + mm);
		}catch(Exception e){
			return 1200;
		}
	}
	
	/**
	 * The value needs at least 8 digits. Shorter values throw and give "".
	 */
	public static String getDispDate(int db_date){
		String tmp = String.valueOf(db_date);
		try{
		String yyyy = tmp.substring(0, 4);
		String mm = tmp.substring(4, 6);
		String dd = tmp.substring(6, 8);
		return yyyy+"年"+mm+"月"+dd+"日";
		}catch(Exception e){
			return "";
		}
	}
	
	/**
	 * Zeros are padded back according to the digit count. 930 becomes "09:30", 5 becomes "00:05",
	 * and values with more than 4 digits give "".
	 */
	public static String getDispTime(int db_time){
		String tmp = String.valueOf(db_time);
		try{
		String hh, mm;
		if (tmp.length() == 1) {
			hh = "00";
			mm = "0" + tmp.substring(0, 1);
		} else if(tmp.length() == 2){
			hh = "00";
			mm = tmp.substring(0, 2);
		} else if(tmp.length() == 3){
			hh = "0" + tmp.substring(0, 1);
			mm = tmp.substring(1, 3);
		} else if(tmp.length() == 4){
			hh = tmp.substring(0, 2);
			mm = tmp.substring(2, 4);
		} else
			return "";
		return hh+":"+mm;
		}catch(Exception e){
			return "";
		}
	}
}
