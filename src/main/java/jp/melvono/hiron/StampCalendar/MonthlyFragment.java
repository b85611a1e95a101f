/*
 * A single page of the month pager. Its arguments give a pager position (0–35) and the adapter's
 * year, and onCreateView turns those into a month and year, inflates a calendar layout and draws
 * it with Monthly.redrawPage. The inflated view is kept so the activity can reach it through
 * getPagerView and redraw it for another year.
 */
package jp.melvono.hiron.StampCalendar;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public final class MonthlyFragment extends Fragment {
	private static final String KEY_CONTENT = "MonthlyFragment:Content";
	private View _v;
	private int _month;
	private int _year;

	public static MonthlyFragment newInstance() {
		return new MonthlyFragment();
	}
	
	/**
	 * Returns null until onCreateView has run.
	 */
	public View getPagerView() {
		return _v;
	}
	
	/**
	 * Changes only the stored year; nothing is redrawn, and the next onCreateView resets it from
	 * the arguments.
	 */
	public void setYear(int year) {
		_year = year;
	}
			
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
		}
		FragmentActivity activity = getActivity();
		
		int position = getArguments().getInt("position");
		int year = getArguments().getInt("year");

		// Position 0 is January of year-1, 12 is January of year, and 24 is January of year+1;
		// position 14 gives March of year.
		if (position < 12) {
			_month = position + 1;
			_year = year -1;
		} else if (position < 24) {
			_month = position -11;
			_year = year;
		} else {
			_month = position -23;
			_year = year +1;
		}
		// Devices below API 15 get a separate layout.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			_v = inflater.inflate(R.layout.month_calendar_old, container, false);
		} else {
			_v = inflater.inflate(R.layout.month_calendar, container, false);
		}

		Monthly.redrawPage(_v, activity, _year, _month);
		
		return _v;
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
