/*
 * For each widget, reads its saved stamp type id and draws it, using a list layout on API 14 and
 * later and a plain layout before that. Widgets with no saved id are left undrawn.
 */
package jp.melvono.hiron.StampCalendar;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

public class WidgetProvider extends WidgetBaseProvider {

	@Override
	public void onUpdate(Context con, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		
		for (int widgetId : appWidgetIds) {
			int id = WidgetConfigure.loadId(con, widgetId);
			// loadId returns -1 for an unconfigured widget, so only ids above 0 are drawn.
			if( id > 0 ){
				int layout;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					layout = R.layout.widget2_listview;
				}else{
					layout = R.layout.widget2;
				}
				final RemoteViews updateViews = new RemoteViews(con.getPackageName(), layout);

				drawWidgetContents(con, updateViews, appWidgetManager, widgetId, id);
			}
		}
	}
	
	static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId, int colorIndex) {

	}
}
