/*
 * Pages a ViewPager through days around one centre date. setDate stores that date and raises the
 * page count from one to MAX_PAGE_COUNT. getItem turns a position into a date through
 * getCurrentDate and passes year, 1-based month and day to a new DailyFragment as arguments.
 * Because getItemPosition returns POSITION_NONE, the pager treats every existing page as removed
 * on each notifyDataSetChanged.
 */
package com.viewpagerindicator;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.Calendar;

import jp.melvono.hiron.StampCalendar.DailyFragment;

public class DailyFragmentAdapter extends FragmentPagerAdapter {
	
	    public static final int MAX_PAGE_COUNT = 100;
	    protected static final String[] CONTENT = new String[] { "new", };
		int _year;
		int _month;
		int _day;
	    /**
	     * Stays at one page until setDate or setCount changes it.
	     */
	    private int mCount = CONTENT.length;

	    public DailyFragmentAdapter(FragmentManager fm) {
	        super(fm);
	    }
	    

		// 最初に一度だけ設定
		public void setDate(int year, int month, int day){
			_year = year;
			_month = month;
			_day = day;		// この日を中央のページに対応させる
			mCount = MAX_PAGE_COUNT;

		}

	    @Override
	    public Fragment getItem(int position) {
		Calendar cal = getCurrentDate(position);
	        Fragment fragment = DailyFragment.newInstance();
	        Bundle args = new Bundle();
			args.putInt("year", cal.get(Calendar.YEAR));
			// Calendar months are 0-based, so one is added to give the same 1-based month that
			// setDate takes.
			args.putInt("month", cal.get(Calendar.MONTH)+1);
			args.putInt("day", cal.get(Calendar.DAY_OF_MONTH));
	        fragment.setArguments(args);
	        return fragment;
	    }
        
        public int getYear(){ return _year; }

        public Calendar getCurrentDate(int position){
			Calendar cal = Calendar.getInstance();
			// Only the date fields are set; the time of day stays at the current time.
			cal.set(_year, _month-1, _day);
            // Position MAX_PAGE_COUNT/2 (50) is the set day. Position 48 is two days earlier, and
            // position 0 is 50 days earlier, with month and year rolling over as needed.
            cal.add(Calendar.DATE, position - MAX_PAGE_COUNT/2);
			return cal;
		}
	    

	    @Override
	    public int getCount() {
	        return mCount;
	    }

	    public void setCount(int count) {
	        // Only counts from 1 to 10 are accepted. Any other value is ignored without a notify.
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
