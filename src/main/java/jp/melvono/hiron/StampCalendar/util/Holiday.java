/*
 * Decides Japanese public holidays for a given date. isHoliday returns the holiday's name or null,
 * using fixed dates, year-specific exceptions, the nth-Monday rule in isMondayHoliday and equinox
 * days from two formula methods. isSubstituteHoliday asks isHoliday about the one to three days
 * before a Calendar date to decide whether that date is a substitute holiday.
 */
package jp.melvono.hiron.StampCalendar.util;

import java.util.Calendar;

// 	祝日判定
public class Holiday {

	// 振替休日
	public static Boolean isSubstituteHoliday(Calendar cal) {
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;  // 1～12
		int day = cal.get(Calendar.DATE);

		// 振替休日
		Boolean ret = false;
		// A Monday after a holiday is a substitute. A Tuesday counts only if the two previous days
		// are both holidays, and a Wednesday only if the three previous days are, e.g. a Wednesday
		// after a Sunday-to-Tuesday run.
		if (isHoliday(year,month,day - 1) != null) {	// 前日が祝日
			if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
				ret = true;
			} else if (isHoliday(year,month,day - 2) != null) {
				if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
					ret = true;
				}
				else if (isHoliday(year,month,day - 3) != null) {
					if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
						ret = true;
					}
				}
			}
		}
		return ret;
	}
	
  // 祝日判定
  public static String isHoliday(int year, int month, int day) {
	
	String holiday=null;
	String[] holidays = new String[14];
	holidays[1]  = "元日";
	holidays[2]  = "建国記念日";
	holidays[4]  = "昭和の日";
	holidays[5]  = "憲法記念日";
	holidays[6]  = "みどりの日";
	holidays[7]  = "海の日";
	holidays[8]  = "山の日";
	holidays[9]  = "敬老の日";
	holidays[10] = "体育の日";
	holidays[11] = "文化の日";
	holidays[12] = "勤労感謝の日";
	holidays[13] = "天皇誕生日";
	
	// Months with no case, such as June, match nothing here, so null is returned.
	switch(month){
	
		// 1月
	case 1:
	    // January 1 always wins. From 2000 the second Monday is 成人の日; before 2000 it is the 15th.
	    if (day == 1) {
    		// 元日
    		holiday = holidays[1];
    	} else if (year >= 2000) {
    		// 成人の日(ハッピーマンデー法を考慮)
    		if (isMondayHoliday(2,year,month,day)) {
    			holiday = "成人の日";
    		}
    	}
    	else if (year < 2000) {
    		if ( day == 15 ) {
    			// 成人の日
    			holiday = "成人の日";
    		}
    	}
	    break;
	// 2月
	case 2:
  		if (day == 11) {
    		// 建国記念日
    		holiday = holidays[2];
    	} else if (day == 23 && year > 2019) {
    		// 天皇誕生日
    		holiday = holidays[13];
    	}
	    break;
	// 3月
	case 3:
		// 春分の日
		if( day == prvDayOfSpringEquinox(year) ) {
			holiday = "春分の日";
		}
	    break;
	// 4月
	case 4:
		if (day == 29) {
    		// 昭和の日
    		holiday = holidays[4];
    	} else	if (day == 30 && year == 2019) {
    		holiday = "休日";
    	}
	    break;
	// 5月
	case 5:
		if (day == 1 && year == 2019) {
    		// 新天皇即位
    		holiday = "新天皇即位の日";
    	}
	    else if (day == 2 && year == 2019) {
    		holiday = "休日";
    	}
	    else if (day == 3) {
    		// 憲法記念日
    		holiday = "憲法記念日";
    	} else if (day == 4) {
    		// みどりの日
    		holiday = "みどりの日";
    	} else	if (day == 5) {
    		holiday = "こどもの日";
    	} 
	    break;
	case 7:
	    // 2020 and 2021 use fixed days in place of the usual rule. From 2003 the third Monday
	    // applies, and from 1996 to 2002 the 20th.
	    if (year == 2021) {
	    	if (day == 22) {
	    		// 海の日
	    		holiday = "海の日";
	    	} else if (day == 23) {
	    		holiday = "スポーツの日";
			}
	    } else if (year == 2020) {
			if	(day == 23) {
	    		// 海の日
	    		holiday = "海の日";
	    	} else if (day == 24) {
	    		holiday = "スポーツの日";
			}
	    } else if (year >= 2003) {
    		// 海の日(ハッピーマンデー法を考慮)
    		if (isMondayHoliday(3,year,month,day) ) {
    			holiday = "海の日";
    		}
    	}
    	else if (year >= 1996) {
    		if ((year != 2021) && (year != 2020) && (day == 20)) {
    			holiday = "海の日";
    		}
    	}
	    break;
	case 8:
	    // August: the 8th in 2021, the 10th in 2020, otherwise the 11th from 2016 on.
	    if (year == 2021) {
    		if (day == 8) {
    			holiday = "山の日";
    		}
	    } else if (year == 2020) {
			if	(day == 10) {
    			holiday = "山の日";
	    	}
	    } else if (year >= 2016) {
    		if ((year != 2021) && (year != 2020) && (day == 11)) {
    			holiday = "山の日";
    		}
    	}
	    break;
	// 9月
	case 9:
    	// From 2003 the third Monday, and from 1966 to 2002 the 15th.
    	if (year >= 2003) {
    		// 敬老の日(ハッピーマンデー法を考慮)
    		if (isMondayHoliday(3,year,month,day) ) {
    			holiday = "敬老の日";
    		}
		} else if   (year >= 1966) {
	    	if (day == 15) {
	    		holiday = "敬老の日";
	    	}
		}
		// 秋分の日
		if( day == prvDayOfAutumnEquinox(year) ) {
			holiday = "秋分の日";
		} else 	if (day == 22 && (year == 2009 || year == 2015 || year == 2026)) {
    		holiday = "休日";
		}
	    break;
	case 10:
    	// After 2021 the second Monday applies. From 2000 to 2019 it is also the second Monday,
    	// except that the 22nd of 2019 has its own name. Before 2000, from 1966, the 10th applies.
    	// 2020 and 2021 match nothing here, since their day is set in July.
    	if (year > 2021) {
    		// Sports Day
    		if (isMondayHoliday(2,year,month,day) ) {
    			holiday = "スポーツの日";
	    	}
    	} else if   (year >= 2000 && year < 2020) {
    		if (year==2019 && day == 22) {
    			holiday = "即位礼正殿の儀";
    		} else {
	    		// 体育の日(ハッピーマンデー法を考慮)
	    		if (isMondayHoliday(2,year,month,day) ) {
	    			holiday = "体育の日";
	    		}
    		}
		} else if   (year >= 1966) {
	    	if (year < 2000 && day == 10) {
	    		holiday = "体育の日";
	    	}
		} 
	    break;
	// 11月
	case 11:
		if (day == 3) {
    		// 文化の日
    		holiday = "文化の日";
    	} else if (day == 23) {
    		// 勤労感謝の日
    		holiday = "勤労感謝の日";
    	}
	    break;
	// 12月
	case 12:
	    // 天皇誕生日
    	if (day == 23 && year < 2019) {
    		holiday = holidays[13];
    	}
		break;
	}
	
	return holiday;
  }

  //ハッピーマンデー法の基準日
  //numberOfWeek:祝日の第何月曜日か
  // 月は"1"から始まる
  private static Boolean isMondayHoliday(int numberOfWeek, int year, int month, int day) {
	  Boolean isHoliday = false;
	  int  weekOfMonth = 0;	//その月の第何週目か
		
	  // Counts 7-day blocks from the 1st: day 14 gives (13/7)+1 = 2, so a Monday on the 8th–14th
	  // is the second Monday.
	  weekOfMonth = ((day - 1) / 7) + 1;

	  Calendar cal = Calendar.getInstance();
	  // Calendar months are 0-based, hence month - 1.
	  cal.set(year, month -1, day);

	  if(weekOfMonth==numberOfWeek && cal.get(Calendar.DAY_OF_WEEK)==Calendar.MONDAY){
		  isHoliday = true;
	  }
	  return isHoliday;
  }

  private static int prvDayOfSpringEquinox(int MyYear){
	// 99 is returned outside 1948–2150, and no day of month matches it.
	int DayOfSprEqx=99;
	double yCorrection;
	//1948年から2150年までの春分の日を算出
	if(MyYear>1947){
	  if(MyYear<1980 ){
		yCorrection=20.8357+(0.242194*(double)(MyYear-1980)) -(double)((MyYear-1983)/4);
		DayOfSprEqx=(int)(yCorrection);
	  }else if( MyYear<2100 ){
		// The year term uses integer division before the cast. For 2024: 20.8431 + 0.242194×44 −
		// 11 = 20.4996, truncated to the 20th.
		yCorrection=20.8431+(0.242194* (double)(MyYear-1980))-(double)((MyYear-1980)/4);
		DayOfSprEqx=(int)(yCorrection);
	  }else if( MyYear<2151){
		yCorrection=21.8510 + ( 0.242194* (double)(MyYear-1980)) -(double)((MyYear-1980)/4);
		DayOfSprEqx=(int)(yCorrection);
	  }
	}
	return DayOfSprEqx;
  }

  private static int prvDayOfAutumnEquinox(int MyYear){

	int DayOfAutEqx=99;
	double yCorrection;
	//1948年から2150年までの秋分の日を算出
	if(MyYear>1947){
	  if(MyYear<1980 ){
		yCorrection=23.2588+(0.242194*(double)(MyYear-1980)) -(double)((MyYear-1983)/4);
		DayOfAutEqx=(int)(yCorrection);
	  }else if( MyYear<2100 ){
		// Same shape as the spring formula. For 2024: 23.2488 + 10.6565 − 11 = 22.9053, truncated
		// to the 22nd.
		yCorrection=23.2488+(0.242194* (double)(MyYear-1980))-(double)((MyYear-1980)/4);
		DayOfAutEqx=(int)(yCorrection);
	  }else if( MyYear<2151){
		yCorrection=24.2488 + ( 0.242194* (double)(MyYear-1980)) -(double)((MyYear-1980)/4);
		DayOfAutEqx=(int)(yCorrection);
	  }
	}
	return DayOfAutEqx;
  }
}
