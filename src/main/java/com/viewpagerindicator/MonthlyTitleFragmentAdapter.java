/*
 * Gives each page of MonthlyFragmentAdapter a title, cycling through its CONTENT strings by
 * position modulo their count.
 */
package com.viewpagerindicator;

import androidx.fragment.app.FragmentManager;

public class MonthlyTitleFragmentAdapter extends MonthlyFragmentAdapter implements TitleProvider {

    public MonthlyTitleFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public String getTitle(int position) {
        return MonthlyFragmentAdapter.CONTENT[position % CONTENT.length];
    }
    
}
