/*
 * Pages a ViewPager through weeks around a centre week. setDate moves the given date back to the
 * start of its week, using start_week and MyWeek's week number, stores it, and raises the count to
 * MAX_PAGE_COUNT. getItem maps a position to that week's start date via getCurrentDate and passes
 * year, 1-based month, day and start_week to a new WeeklyFragment. Count and position handling
 * match the daily adapter.
 */
package com.viewpagerindicator;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.Calendar;

import jp.melvono.hiron.StampCalendar.WeeklyFragment;
import jp.melvono.hiron.StampCalendar.util.MyWeek;

public class WeeklyFragmentAdapter extends FragmentPagerAdapter {
	
	    public static final int MAX_PAGE_COUNT = 100;
	    protected static final String[] CONTENT = new String[] { "new", };
		int _year;
		int _month;
		int _day;
		int _start_week;
	    private int mCount = CONTENT.length;

	    public WeeklyFragmentAdapter(FragmentManager fm) {
	        super(fm);
	    }
	    

		// 最初に一度だけ設定
		public void setDate(int year, int month, int day, int start_week){
			_start_week = start_week;
			// 指定日の「その週の開始週」の日
		    Calendar cal = Calendar.getInstance();
		    cal.set(year, month-1, day);
			int week = MyWeek.getMyCalendarWeek(cal);
            // Always steps back, never forward. With week 3 and start 1 it goes back 2 days. With
            // week 1 and start 3 it goes back 3-1-7 = 5 days, into the previous week.
            if( week < start_week )
			    cal.add(Calendar.DATE,start_week - week - 7);
			else
				cal.add(Calendar.DATE,start_week - week);
			
			_year = cal.get(Calendar.YEAR);
			_month = cal.get(Calendar.MONTH)+1;
			_day = cal.get(Calendar.DAY_OF_MONTH);		// この週を中央のページに対応させる
			
			mCount = MAX_PAGE_COUNT;
			
		}
	    @Override
	    public Fragment getItem(int position) {
			Calendar cal = getCurrentDate(position);
	        Fragment fragment = WeeklyFragment.newInstance();
	        Bundle args = new Bundle();
			args.putInt("year", cal.get(Calendar.YEAR));
			args.putInt("month", cal.get(Calendar.MONTH)+1);
			args.putInt("day", cal.get(Calendar.DAY_OF_MONTH));
			// The same start_week goes to every page, so every fragment starts its week on the
			// same day.
			args.putInt("start_week", _start_week);
			
	        fragment.setArguments(args);
	        return fragment;
	    }
        
        public Calendar getCurrentDate(int position){
			Calendar cal = Calendar.getInstance();
			cal.set(_year, _month-1, _day);
            // Each page is 7 days from its neighbour. Position 50 is the centre week, and 51
            // starts the following week.
            cal.add(Calendar.DATE, (position - MAX_PAGE_COUNT/2)*7);
			return cal;
		}
	    

	    @Override
	    public int getCount() {
	        return mCount;
	    }

	    public void setCount(int count) {
	        // As in the daily adapter, only 1 to 10 is accepted; other values change nothing.
	        if (count > 0 && count <= 10) {
	            mCount = count;
	            notifyDataSetChanged();
	        }
	    }

    @Override
    public int getItemPosition(Object object) {
		return POSITION_NONE;
    } 
	    
}
