/*
 * Schedules notification alarms for plans that ask to be notified. When it receives a broadcast,
 * it re-creates all of them plus the daily widget refresh. For a package-replaced broadcast it
 * acts only if the replaced package is this app. setAlarm turns a plan's start date, start time,
 * end date and lead minutes into either a one-shot alarm or a daily repeating alarm that fires
 * AlarmBroadcastReceiver.
 */
package jp.melvono.hiron.StampCalendar.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.List;

import jp.melvono.hiron.StampCalendar.AlarmBroadcastReceiver;
import jp.melvono.hiron.StampCalendar.database.Plan;
import jp.melvono.hiron.StampCalendar.database.PlanDataSource;

public class WakeUp extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any failure while reading the action or data, such as a missing data string, is ignored,
		// and the alarms are still set.
		try {
			String action = intent.getAction();
			String uri = intent.getDataString();
			if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
				// アップデートの場合、uri に package:パッケージ名 が設定されているので、
				// 自分のパッケージと同じでないときには処理しない
				if (!uri.equals("package:" + context.getPackageName())) {
					return;
				}
			}
		} catch (Exception e) {} 
		
		setAllAlarm(context);
	}
	
	/**
	 * Reads the plans flagged for notification and sets an alarm for each, then schedules the
	 * widget's daily refresh.
	 */
	public static void setAllAlarm(Context con) {
        PlanDataSource ds = new PlanDataSource(con);
        ds.open();
        List<Plan> plans = ds.getNotifyPlans();
        ds.close();
        
        for(int i = 0; i < plans.size(); i++) {
        	Plan pl = plans.get(i);
        	setAlarm(con, pl);
        }
        
        WidgetTimer wt = new WidgetTimer();
        wt.setAlarm(con);
	}
	
	public static void setAlarm(Context con, Plan pl) {
		Calendar nowDate = Calendar.getInstance();
		Calendar startDate = Calendar.getInstance();
		Calendar endDate = Calendar.getInstance();
		try {
	        // Start and end dates are read as eight-digit year-month-day values, and the start
	        // time as hours and minutes separated by a colon.
	        String sdate = String.valueOf(pl.getSdate());
	        String year = sdate.substring(0,4);
	        String month = sdate.substring(4,6);
	        String day = sdate.substring(6,8);
	        if (year.length() != 4) return;
	        if (month.length() != 2) return;
	        if (day.length() != 2) return;
	        String time = String.valueOf(pl.getStime());
	        String[] sp = time.split(":");
	        if (sp[0].length() == 0) return;
	        if (sp[1].length() == 0) return;
			
	        int iyear = Integer.parseInt(year);
	        int imonth = Integer.parseInt(month);
	        int iday = Integer.parseInt(day);
	        int ihour = Integer.parseInt(sp[0]);
	        int imin = Integer.parseInt(sp[1]);
	
	        startDate.set(iyear, imonth - 1, iday);
	        startDate.set(Calendar.HOUR_OF_DAY, ihour);
	        startDate.set(Calendar.MINUTE, imin);
	        startDate.set(Calendar.SECOND, 0);
	        startDate.set(Calendar.MILLISECOND, 0);
	        // Example: time 9:05 with a lead of 10 minutes gives 8:55, and stepping back the extra
	        // 30 seconds makes the trigger 8:54:30.
	        startDate.add(Calendar.MINUTE, -pl.getNotify());
	        startDate.add(Calendar.SECOND, -30);
	        
	        String edate = String.valueOf(pl.getEdate());
	        String eyear = edate.substring(0,4);
	        String emonth = edate.substring(4,6);
	        String eday = edate.substring(6,8);
	        if (eyear.length() != 4) return;
	        if (emonth.length() != 2) return;
	        if (eday.length() != 2) return;
	        
	        int iyear2 = Integer.parseInt(eyear);
	        int imonth2 = Integer.parseInt(emonth);
	        int iday2 = Integer.parseInt(eday);
	        
	        endDate.set(iyear2, imonth2 - 1, iday2);
	        endDate.set(Calendar.HOUR_OF_DAY, ihour);
	        endDate.set(Calendar.MINUTE, imin);
		} catch(Exception e) {}
		
        Intent intent = new Intent(con, AlarmBroadcastReceiver.class);
        
        // With no lead time the title says it is the plan's time. Otherwise it names the lead in
        // minutes.
        if (pl.getNotify() == 0) {
            intent.putExtra("title", pl.getTitle() + "の時間です");
        } else {
            intent.putExtra("title", pl.getTitle() + pl.getNotify() + "分前です");
        }
        intent.putExtra("stop", pl.getEdate());
        
        int notify_id = pl.getNotifyId();
        // A negative id means the plan has none yet, so it takes the next id after the largest
        // stored one.
        if (notify_id < 0) {
        	PlanDataSource ds = new PlanDataSource(con);
        	ds.open();
        	notify_id = ds.getMaxNotifyId() + 1;
        	pl.setNotifyId(notify_id);
        	ds.close();
        }
		intent.putExtra("id", notify_id);
		// The id is both the request code and the MIME type. Intents for different plans therefore
		// never match, and each plan gets its own PendingIntent.
		intent.setType(String.valueOf(notify_id));
		
		PendingIntent pending = PendingIntent.getBroadcast(con, notify_id, intent, MyPref.pendingFlags());
        
        AlarmManager am = (AlarmManager) con.getSystemService(Context.ALARM_SERVICE);
        // A single-day plan gets one alarm, and only if its trigger is still ahead.
        if (pl.getSdate() == pl.getEdate()) {
            if (startDate.compareTo(nowDate)  > 0) {
        		am.set(AlarmManager.RTC_WAKEUP, startDate.getTimeInMillis(), pending);
            }
        } else {
        	if (endDate.compareTo(nowDate) > 0) {
                // For a multi-day plan whose first trigger has passed, the trigger keeps its time
                // of day but moves to today. If today's time has also passed, it moves to
                // tomorrow, and from then on it repeats daily.
                if (startDate.compareTo(nowDate) < 0) {
                	startDate.set(nowDate.get(Calendar.YEAR), nowDate.get(Calendar.MONTH), nowDate.get(Calendar.DATE));
                	if (startDate.compareTo(nowDate) < 0) {
                		startDate.add(Calendar.DATE, 1);
                	}
                }
        		am.setRepeating(AlarmManager.RTC_WAKEUP, startDate.getTimeInMillis(), DateUtils.DAY_IN_MILLIS, pending);
        	}
        }
	}
}
