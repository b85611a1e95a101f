/*
 * Creates one MonthlyFragment per page, giving it the page position and the current _year as
 * arguments, and tracks which fragment is live at each position. The pager reads _year only when a
 * page is built. Because getItemPosition reports every item as stale, calling notifyDataSetChanged
 * after setYear makes the pager rebuild all pages with the new year. instantiateItem and
 * destroyItem keep _fragments in step with the pages the pager holds, so getFragment returns only
 * a live page.
 */
package com.viewpagerindicator;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import jp.melvono.hiron.StampCalendar.MonthlyFragment;

/**
 * 36 month pages: the twelve months of the year before the adapter year, of that year and of
 * the year after.
 */
public class MonthlyFragmentAdapter extends FragmentPagerAdapter {

	/**
	 * Only the length of this array is used here, to give the page count.
	 */
	protected static final String[] CONTENT = new String[] { "1月", "2月", "3月", "4月", "5月", "6月",
			"7月", "8月", "9月", "10月", "11月", "12月", };
	/**
	 * Fragments that already exist keep the year they were built with.
	 */
	private int _year;
	/**
	 * Keyed by page position, and holds only pages between instantiateItem and destroyItem.
	 */
	private final SparseArray<Fragment> _fragments = new SparseArray<Fragment>();

	public MonthlyFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setYear(int year) {
		_year = year;
	}

	public int getYear() {
		return _year;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = MonthlyFragment.newInstance();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putInt("year", _year);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		// 12 labels times 3 gives 36 pages, positions 0 to 35.
		return CONTENT.length * 3;
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page counts as stale, so notifyDataSetChanged destroys and recreates each one, and
		// the new pages read the current _year.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The superclass may return a fragment that the FragmentManager already holds instead of
		// calling getItem, so recording it here covers both cases.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		_fragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The entry is dropped before the fragment is torn down, so getFragment no longer returns
		// it.
		_fragments.remove(position);
		super.destroyItem(container, position, object);
	}

	/** The live fragment of a page, or null when the pager holds none. */
	public Fragment getFragment(int position) {
		return _fragments.get(position);
	}
}
