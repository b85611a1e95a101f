/*
 * Redraws every widget through Widget.updateAllWidgets whenever any broadcast reaches it, without
 * reading the intent.
 */
package jp.melvono.hiron.StampCalendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WidgetUpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		final Widget wid = new Widget();
		wid.updateAllWidgets(context);
	}
}
