package com.viewpagerindicator;

/**
 * The adapters of this package, as MonthCalendarActivity.backToday takes them.
 */
public interface PagerAdapter {
	int getCount();

	void notifyDataSetChanged();
}
