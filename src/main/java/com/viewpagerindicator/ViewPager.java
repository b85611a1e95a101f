package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager of the calendar screens: androidx's ViewPager under this package's name.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
