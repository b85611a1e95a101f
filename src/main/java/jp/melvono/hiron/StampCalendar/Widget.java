package jp.melvono.hiron.StampCalendar;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import jp.melvono.hiron.StampCalendar.util.WidgetTimer;

/**
 * Refreshes the app's home-screen widgets of both provider types by calling each provider's
 * onUpdate directly with the ids currently placed. updateAllTimers sets the WidgetTimer alarm only
 * when at least one calendar widget exists.
 */
public class Widget {
	public void updateAllWidgets(Context con) {
		AppWidgetManager wm = AppWidgetManager.getInstance(con);
		ComponentName cn = new ComponentName(con, WidgetCalProvider.class);
		int[] allIds = wm.getAppWidgetIds(cn);
		// A provider with no placed widgets is skipped, so no update runs for it.
		if (allIds.length > 0) {
			WidgetCalProvider widgetCal = new WidgetCalProvider();
			widgetCal.onUpdate(con, wm, allIds);
		}
		cn = new ComponentName(con, WidgetProvider.class);
		allIds = wm.getAppWidgetIds(cn);
		if (allIds.length > 0) {
			WidgetProvider widget = new WidgetProvider();
			widget.onUpdate(con, wm, allIds);
		}
	}

	public void updateAllTimers(Context con) {
		AppWidgetManager wm = AppWidgetManager.getInstance(con);
		ComponentName cn = new ComponentName(con, WidgetCalProvider.class);
		int[] allIds = wm.getAppWidgetIds(cn);
		if (allIds.length > 0) {
			WidgetTimer widgetTimer = new WidgetTimer();
			widgetTimer.setAlarm(con);
		}
	}
}
