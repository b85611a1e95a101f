package jp.melvono.hiron.StampCalendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.melvono.hiron.StampCalendar.util.VersionUp;

public class WidgetTimerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Any exception in the version check is swallowed, such as a null data string, so the
		// timers below are still reset.
		try{
			String action = intent.getAction();
			String dataString = intent.getDataString();

			if( Intent.ACTION_PACKAGE_REPLACED.equals(action) ){
				// Ignore replacements of other packages
				if( !dataString.equals(context.getPackageName())
						&& !dataString.equals("package:" + context.getPackageName())  ){
					return;
				}
				final VersionUp ver = new VersionUp();
				ver.checkVersionUp(context);
			}else if( Intent.ACTION_MY_PACKAGE_REPLACED.equals(action) ){
				// From API 26 a manifest receiver gets this one, sent only to the replaced app and
				// without data, instead of PACKAGE_REPLACED.
				new VersionUp().checkVersionUp(context);
			}
		}catch(Exception e){}
		
		// This runs for every broadcast received, not only for package replacement.
		final Widget wid = new Widget();
		wid.updateAllTimers(context);
	}
}
