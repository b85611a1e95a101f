/*
 * Maps Calendar weekdays to zero-based or one-based Monday-first positions, and tests whether a
 * stored weekday code covers a given day.
 */
package jp.melvono.hiron.StampCalendar.util;

import java.util.Calendar;

public class MyWeek {

	//CalendarクラスでのweekDayを表示位置に変換（月曜=0〜日曜=6）
	public static int getMyCalendarWeek(Calendar cal){
		int day_of_week = cal.get(Calendar.DAY_OF_WEEK);
		// Sunday (1) is moved to 8 so it sorts last. Monday (2) becomes 0 and Sunday becomes 6.
		if(day_of_week == Calendar.SUNDAY) day_of_week = 8;
		return day_of_week-2;
	}
	//CalendarクラスでのweekDayをスピナーでの表示位置に変換（月曜=1〜日曜=7）
	public static int getMySpinnerWeek(Calendar cal){
		int day_of_week = cal.get(Calendar.DAY_OF_WEEK);
		if(day_of_week == Calendar.SUNDAY) day_of_week = 8;
		return day_of_week-1;
	}
	//曜日指定の判定（日月火水木金土）
	public static Boolean isWeek(int db_week, int setWeek){
		if( db_week == setWeek )
			return true;
		//毎週分指定は11スタートで、+1で日曜日
		if( db_week > 10 ){
			// After subtracting 10, the remainder is a bit mask with bit 0 for Sunday through bit
			// 6 for Saturday. For example, 52 gives 42 = 2 + 8 + 32, which is Monday, Wednesday
			// and Friday. Codes of 10 or below match only when they are equal to setWeek.
			int week = db_week - 10; //1111111 = 日から土までの指定
			switch(setWeek){
			case 1:	//日曜
				if((week & 1) != 1)
					return false;
				break;
			case 2: //月曜
				if((week & 2) != 2)
					return false;
				break;
			case 3:	//火曜
				if((week & 4) != 4)
					return false;
				break;
			case 4:	//水曜
				if((week & 8) != 8)
					return false;
				break;
			case 5:	//木曜
				if((week & 16) != 16)
					return false;
				break;
			case 6:	//金曜
				if((week & 32) != 32)
					return false;
				break;
			case 7:	//土曜
				if((week & 64) != 64)
					return false;
				break;
			// A setWeek outside 1–7 never matches a mask.
			default:
				return false;
			}
			return true;
		}
		return false;
	}
}
