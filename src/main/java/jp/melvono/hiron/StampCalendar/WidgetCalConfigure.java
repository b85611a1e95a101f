/*
 * Lets the user choose how many weeks a newly placed calendar widget shows, and stores that choice
 * per widget. onCreate first sets a cancelled result, so leaving without pressing OK drops the
 * widget, and then reads the widget id from the launch intent. onClickOk leads to finishConfigure,
 * which saves the choice, redraws the widgets and returns OK. The static save and load methods
 * share one preferences file, keyed by widget id.
 */
package jp.melvono.hiron.StampCalendar;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;

public class WidgetCalConfigure extends Activity {

	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A cancelled result is the default, so backing out before OK makes the host discard the
		// new widget.
		setResult(RESULT_CANCELED);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.widget_cal_config);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID, 
					AppWidgetManager.INVALID_APPWIDGET_ID);
			// It is the responsibility of the configuration activity to update
			// the app widget
			Intent intent = new Intent();
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			// The result now carries the widget id but stays cancelled until finishConfigure
			// replaces it.
			setResult(RESULT_CANCELED, intent);
		}
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}

		// Below API level 12 the widget is accepted without configuration
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1){
			// On these old versions the widget is accepted at once with no saved count, so
			// loadWidgetWeekCount falls back to 1.
			Intent intent = new Intent();
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			setResult(RESULT_OK, intent);
			finish();
		}

	}

	public void onClickOk(View v){
		finishConfigure();
	}

	private static final String PREFS_NAME = "jp.melvono.hiron.StampCalendar";
	private static final String CAL_PREF_PREFIX_WEEK_COUNT = "widget_week_count";

	private void finishConfigure(){

		boolean isWeekCount2 = ((RadioButton)findViewById(R.id.week_count2)).isChecked(); 
		boolean isWeekCount3 = ((RadioButton)findViewById(R.id.week_count3)).isChecked(); 
		boolean isWeekCount4 = ((RadioButton)findViewById(R.id.week_count4)).isChecked(); 
		boolean isWeekCount5 = ((RadioButton)findViewById(R.id.week_count5)).isChecked(); 
		// 1 is used when none of the buttons for 2 to 5 weeks is checked. The checks run in order,
		// so with week_count3 checked the result is 3.
		int week_count = 1;
		if(isWeekCount2){
			week_count = 2;
		}else if(isWeekCount3){
			week_count = 3;
		}else if(isWeekCount4){
			week_count = 4;
		}else if(isWeekCount5){
			week_count = 5;
		}

		// The count is saved before the redraw so that updateAllWidgets can read the new count.
		saveWidgetWeekCount(this,mAppWidgetId,week_count);

		final Widget wid = new Widget();
		wid.updateAllWidgets(this);

		Intent intent = new Intent();
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(RESULT_OK, intent);
		finish();
	}

	// Write the week count to the SharedPreferences object for this widget
	static void saveWidgetWeekCount(Context context, int appWidgetId, int week_count) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		// The key is the prefix plus the widget id, so id 42 gives "widget_week_count42". commit
		// writes synchronously before it returns.
		prefs.putInt(CAL_PREF_PREFIX_WEEK_COUNT + appWidgetId, week_count);
		prefs.commit();
	}

	static int loadWidgetWeekCount(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Returns 1 when this widget has no saved count.
		return prefs.getInt(CAL_PREF_PREFIX_WEEK_COUNT + appWidgetId,1);
	}
}
