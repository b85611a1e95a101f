/*
 * A plain data holder: a layout id and a RemoteViews, with length, start and end values.
 */
package jp.melvono.hiron.StampCalendar;

import android.widget.RemoteViews;

class RestSpaceForWidget {
	int layout_id;
	RemoteViews view;
	int length;
	int start;
	int end;
}
