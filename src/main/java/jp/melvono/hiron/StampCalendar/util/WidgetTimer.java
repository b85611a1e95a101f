/*
 * Keeps the app widget refreshed once a day by scheduling a repeating broadcast of the widget
 * update action to WidgetUpdateReceiver, and can cancel that schedule again.
 */
package jp.melvono.hiron.StampCalendar.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import java.util.Calendar;

import jp.melvono.hiron.StampCalendar.WidgetUpdateReceiver;

public class WidgetTimer {
	public void setAlarm(Context con) {
		PendingIntent pending = getPendingAlarmIntent(con, 0);
		AlarmManager am = (AlarmManager) con.getSystemService(Context.ALARM_SERVICE);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// The first trigger is tomorrow at 00:00:01, one second after midnight, and it then
		// repeats every 24 hours.
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 1);
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), DateUtils.DAY_IN_MILLIS, pending);
	}
	
	public void deleteAlarm(Context con, int id) {
		AlarmManager am = (AlarmManager) con.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pending = getPendingAlarmIntent(con, 0);
		am.cancel(pending);
		pending.cancel();
	}
	
	/**
	 * Both callers pass request code 0 and the same intent. So setAlarm replaces any earlier
	 * schedule, and deleteAlarm cancels that same one.
	 */
	private PendingIntent getPendingAlarmIntent(Context context, int id) {
	    Intent intent = new Intent(context, WidgetUpdateReceiver.class);
	    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
	    return PendingIntent.getBroadcast(context, id, intent, MyPref.pendingFlags());
	}
}
