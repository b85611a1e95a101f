/*
 * Sets up each calendar widget so that tapping it opens the month calendar, hands it to
 * drawWidgetContents, and then schedules the widget timer. When widgets are removed, it drops each
 * deleted widget's alarm and rebuilds the remaining timers.
 */
package jp.melvono.hiron.StampCalendar;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import jp.melvono.hiron.StampCalendar.util.MyPref;
import jp.melvono.hiron.StampCalendar.util.WidgetTimer;

public class WidgetCalProvider extends WidgetCalBaseProvider {

	@Override
	public void onUpdate(Context con, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		for (int widgetId : appWidgetIds) {
			//Starup App
			Intent i = new Intent(con, MonthCalendarActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The widget id is used as the request code, so each widget gets its own
			// PendingIntent.
			final PendingIntent pi = PendingIntent.getActivity(con, 
					widgetId, i, MyPref.pendingActivityFlags());

			RemoteViews updateViews = new RemoteViews(con.getPackageName(),
					R.layout.widget_calendar);
			updateViews.setOnClickPendingIntent(R.id.widget_calendar, pi);
			updateViews.setOnClickPendingIntent(R.id.planView, pi);

			drawWidgetContents(con, pi, updateViews, appWidgetManager, widgetId);
		}

		// The alarm is set once, after every widget in the batch has been drawn.
		new WidgetTimer().setAlarm(con);
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for( int appWidgetId : appWidgetIds ){
			new WidgetTimer().deleteAlarm(context, appWidgetId);
		}
		final Widget wid = new Widget();
		// Timers are rebuilt only after the deleted widgets' alarms have been removed.
		wid.updateAllTimers(context);
		super.onDeleted(context, appWidgetIds);
	}
}
