package com.viewpagerindicator;

/**
 * Gives the title that an indicator shows for a page.
 */
public interface TitleProvider {
	String getTitle(int position);
}
