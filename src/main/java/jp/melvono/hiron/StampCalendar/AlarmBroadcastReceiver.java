/*
 * Handles a repeating plan alarm. onReceive reads the plan id, title and stop date from the intent
 * and loads the plan. It posts a notification only when the plan has no weekday restriction or
 * today is one of its weekdays, and once today reaches the stop date it cancels the alarm.
 * showNewNotification shows the plan image or the app icon, and tapping opens PlanEditActivity.
 * checkSetting, called with an activity, reports whether notifications are on and opens settings
 * when they are not; channel "10001" is shared by posting and that check.
 */
package jp.melvono.hiron.StampCalendar;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import java.util.Calendar;

import jp.melvono.hiron.StampCalendar.database.Plan;
import jp.melvono.hiron.StampCalendar.database.PlanDataSource;
import jp.melvono.hiron.StampCalendar.util.MyPref;
import jp.melvono.hiron.StampCalendar.util.MyWeek;
import jp.melvono.hiron.StampCalendar.util.Photo;
import jp.melvono.hiron.StampCalendar.util.Sound;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final String title = intent.getStringExtra("title");
		final int id = intent.getIntExtra("id",0);
		// A missing extra gives 0, so the test below always cancels the alarm after its first
		// firing.
		final int stop_ymd = intent.getIntExtra("stop",0);
		
		Calendar now = Calendar.getInstance();
		String time_now = String.format("%2d:%02d ", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		// today is built as year*10000 + month*100 + day, so a plain integer comparison with
		// stop_ymd orders the two by date.
		int today = Integer.parseInt(String.format("%4d%02d%02d",
			now.get(Calendar.YEAR), now.get(Calendar.MONTH)+1 ,now.get(Calendar.DAY_OF_MONTH)));
		int dweek = now.get(Calendar.DAY_OF_WEEK);
		// Maps Calendar's Sunday=1…Saturday=7 to Monday=1…Sunday=7. Monday (2) becomes 1, and
		// Sunday (1) becomes 7.
		dweek = dweek>1 ? dweek-1 : 7;

		Plan plan = null;
		Boolean found = false;

		PlanDataSource planDataSource = new PlanDataSource(context);
		planDataSource.open();
		plan = planDataSource.getNotify(id);
		planDataSource.close();

		// A week value of 0 means every day. Otherwise MyWeek.isWeek decides from today's remapped
		// day number.
		if(plan != null)
			if(plan.getWeek()==0 || MyWeek.isWeek(plan.getWeek(),dweek) )
				found = true; 
		if( found ){
			showNewNotification(context, title, plan, time_now);
		}
		// cancel only matches a PendingIntent built from an equal intent with the same request
		// code. The type, unlike extras, takes part in that equality, so setType to the id string
		// is needed here.
		if(today >= stop_ymd){
			intent.setType(String.valueOf(id));
			PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, MyPref.pendingFlags());
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pi);
		}
	}

	public void showNewNotification(Context mContext, String title, Plan plan, String time_now) {
		// 起動Intent
		Intent intent = new Intent(mContext, PlanEditActivity.class);
		intent.putExtra("id", plan.getId());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Using the plan id as request code keeps one PendingIntent per plan, so one plan's id
		// extra does not replace another's.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, plan.getId(), intent, MyPref.pendingActivityFlags());
		Notification.Builder builder;
		Boolean can_vibrate = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// SDKが26以上の場合はチャンネルID付きでBuilderを生成
			builder = new Notification.Builder(mContext, "10001");
		} else {
			// Sound.pinpon is called only before API 26. From API 26 the channel created below
			// carries lights and vibration.
			Sound.pinpon(mContext);
			builder = new Notification.Builder(mContext);
		}

		builder.setSmallIcon(R.drawable.ic_launcher);

		Boolean picture = false;
		// A non-negative image value indexes Plan.item_image. Otherwise a stored image path is
		// decoded with Photo.get at scale 1.5 and the plan's rotation. If neither gives a bitmap,
		// the app icon is used.
		if(plan.getImage() >= 0){	// テンプレート画像
			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), Plan.item_image[plan.getImage()]); 
			builder.setLargeIcon(bitmap);
			picture = true;
		}else if(plan.getImagePath() != null){
			Bitmap bitmap = Photo.get(mContext, Uri.parse(plan.getImagePath()),1.5f,plan.getRotate());
			if(bitmap != null){
				builder.setLargeIcon(bitmap);
				picture = true;
			}
		}
		if(!picture){
			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.app_icon );
			builder.setLargeIcon(bitmap);
		}
		builder
				.setContentTitle(title)                     // 一行目の文字列
				.setContentText(time_now +  mContext.getString(R.string.app_name) + "による通知でした。")    // 二行目の文字列
				.setAutoCancel(false) // 通知をタッチしても通知が消えないようにする
				// どの intent を実行するか
				.setContentIntent(pendingIntent);

		NotificationManager notificationManager =(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// バイブレーション
		if(can_vibrate){
			// 通知チャンネルを作成
			NotificationChannel channel = new NotificationChannel("10001", "計画通知",	NotificationManager.IMPORTANCE_HIGH);
		    // The channel is created on every notification. Once a channel with this id exists,
		    // re-creating it leaves its lights and vibration unchanged, so edits here only take
		    // effect when the channel does not yet exist.
		    channel.enableLights(true);
		    channel.setLightColor(Color.RED);
		    channel.enableVibration(true);
		    channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
			notificationManager.createNotificationChannel(channel);
		}

		// 通知
		notificationManager.notify(plan.getId(), builder.build());

	}
	
	/**
	 * Returns the enabled state. When notifications are off it also shows a toast and opens the
	 * settings screen.
	 */
	public Boolean checkSetting(final Activity activity, Context con){
		boolean enable = isNotificationEnabled(activity, con);
		if( !enable ){
	    	Toast.makeText(con, "通知設定がOFFです", Toast.LENGTH_LONG).show();
			showSetting(activity,con); }
		else{
	    	Toast.makeText(con, "通知設定しました", Toast.LENGTH_LONG).show();
		}
		return enable;
	}
	private boolean isNotificationEnabled(Activity activity, Context context) {
		boolean enable = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Leaving block e early keeps enable at its last value: false when the app's
			// notifications are off, true when the channel has not been created yet. An exception
			// also leaves the last value.
			e: try {
			// Android8.0以上の端末の場合、アプリ設定 && 通知チャンネルの設定 & GRP が有効かどうかを確認
				enable = activity.getSystemService(NotificationManager.class).areNotificationsEnabled();
				if( !enable )
					break e;
				NotificationChannel notificationChannel = activity.getSystemService(NotificationManager.class).getNotificationChannel("10001");
				if( notificationChannel == null)
					break e;
				// Importance NONE means the user has blocked this channel.
				enable = notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
			}catch( Exception ex){}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// Android7.0以上、Android8.0未満の場合、アプリ設定 & GRP が有効かどうかを確認
			try{
				enable = activity.getSystemService(NotificationManager.class).areNotificationsEnabled();
			}catch( Exception ex){}
		}
		// Below API 24 nothing is checked, so true is returned.
		return enable;
	}

	private void showSetting(final Activity activity, Context con){
		Intent intent = new Intent();
		// Both sets of package extras are added for different Android releases. If no activity
		// handles this action, the generic app details screen opens instead.
		intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
		intent.putExtra("app_package", activity.getPackageName());
		intent.putExtra("app_uid", activity.getApplicationInfo().uid);
		intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
		try{
			con.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
			con.startActivity(intent); 
		}
	}
	
}
