/*
 * A plain data holder: a layout with length, start and end values.
 */
package jp.melvono.hiron.StampCalendar;

import android.widget.LinearLayout;

class RestSpace {
	LinearLayout layout;
	int length;
	int start;
	int end;
}
