package com.viewpagerindicator;

import androidx.fragment.app.FragmentManager;

/**
 * Base of the month, day and week adapters: androidx's FragmentPagerAdapter, one fragment a page.
 */
public abstract class FragmentPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter implements PagerAdapter {

	public FragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}
}
