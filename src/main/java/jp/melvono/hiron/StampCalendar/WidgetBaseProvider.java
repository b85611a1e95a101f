/*
 * Fills a single-type stamp widget. drawWidgetContents has ChangeListView load the Type and its
 * Measure records, set the title, the icon and two click targets, and then pushes the views with
 * updateAppWidget. On API 14 and up the log is a collection list fed by
 * ListViewAppWidgetRemoteViewsService. Below that, setTextView builds one inflated row per record.
 * The records are read once and used by both paths, and the first record supplies the photo and
 * the "id" extra.
 */
package jp.melvono.hiron.StampCalendar;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import java.util.List;

import jp.melvono.hiron.StampCalendar.database.Measure;
import jp.melvono.hiron.StampCalendar.database.MeasureDataSource;
import jp.melvono.hiron.StampCalendar.database.Type;
import jp.melvono.hiron.StampCalendar.database.TypeDataSource;
import jp.melvono.hiron.StampCalendar.util.DateMeasureDBFormat;
import jp.melvono.hiron.StampCalendar.util.MyPref;
import jp.melvono.hiron.StampCalendar.util.Photo;

public class WidgetBaseProvider extends AppWidgetProvider{
	public void drawWidgetContents(Context con,RemoteViews views,AppWidgetManager appWidgetManager,int appWidgetId,int type_id){
		// ChangeListView only records actions on the views, so it must run before the update; if
		// the type id no longer exists it returns early and the views are pushed unchanged.
		ChangeListView(con,appWidgetManager,appWidgetId,views,type_id);
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
	
	public void ChangeListView(Context con,AppWidgetManager appWidgetManager,int appWidgetId,RemoteViews views,int type_id){
		TypeDataSource types=new TypeDataSource(con);
		types.open();
		Type type=types.get(type_id);
		types.close();
		if(type==null)return;

		MeasureDataSource measureDS=new MeasureDataSource(con);
		measureDS.open();
		List<Measure> values=measureDS.getTypeData(type_id);
		measureDS.close();

		// Collection widgets need API 14, so older devices get static rows from setTextView
		// further down instead.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			this.setListView(con,appWidgetManager,appWidgetId,views,values,type,type_id);
		}

		 views.setTextViewText(R.id.title,type.getName());
		 // setFloat on setTextSize runs only above API 13, and 14 is taken in the method's default
		 // unit.
		 if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB_MR2){
			 views.setFloat(R.id.title,"setTextSize",14);
		 }
		 // A non-negative image is an index into Type.item_image; a negative one means a picture
		 // loaded from getImagePath, scaled by 1.5f and rotated, and left unset if it cannot be
		 // loaded.
		 if(type.getImage()>=0){
			 views.setImageViewResource(R.id.icon,Type.item_image[type.getImage()]);
		 }else{
			Bitmap b = Photo.get(con, Uri.parse(type.getImagePath()), 1.5f, type.getRotate());
			if(b!=null)views.setImageViewBitmap(R.id.icon, b);
		 }

		 if(Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			 this.setTextView(con,views,values,type);
		 }

		// クリックしたときに実行するIntentを作成
		Intent intent = new Intent(con, StampActivity.class);
		intent.putExtra("moveActivityToBack",true);
		intent.putExtra("type_id", type_id);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request codes differ per widget and per target (+10 here, +1000 below, +200 for the list
		// template), because extras alone do not make two PendingIntents distinct.
		views.setOnClickPendingIntent(R.id.title_layout,
				PendingIntent.getActivity(con, appWidgetId+10,intent,MyPref.pendingActivityFlags()));

		// クリックしたときに実行するIntentを作成
		if(values.size()>0){
			// The same Intent is reused, and the log area also carries the first record's id; with
			// no records it opens the same screen as the title.
			intent.putExtra("id", values.get(0).getId());
		}
		views.setOnClickPendingIntent(R.id.log_layout,
				PendingIntent.getActivity(con, appWidgetId+1000,intent,MyPref.pendingActivityFlags()));
	}

	private void setListView(Context con,AppWidgetManager appWidgetManager,int appWidgetId,RemoteViews views,List<Measure> measures,Type type,int type_id){
		Intent intent = new Intent(con, ListViewAppWidgetRemoteViewsService.class);
		intent.putExtra("type_id", type_id);
		// Putting the intent's own URI into its data makes intents with different type_id extras
		// unequal, so each widget gets its own list factory.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		views.setRemoteAdapter(R.id.listview, intent);
		// log_layout doubles as the empty view, shown while the adapter has no rows.
		views.setEmptyView(R.id.listview, R.id.log_layout);
		// Makes the service reload its rows even when the adapter intent is unchanged.
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId,R.id.listview);

		// クリックしたときに実行するIntentを作成
		Intent clickIntent = new Intent(con, StampActivity.class);
		clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		clickIntent.putExtra("moveActivityToBack",true);
		clickIntent.putExtra("type_id", type_id);

		if(measures.size()>0){
			clickIntent.putExtra("id", measures.get(0).getId());

			//クリック時の画像
			Measure m=measures.get(0);
			// The photo is set only when the type records photos and the first record has a
			// non-empty photo path.
			if(type.getWritePhoto()>0 && m.getPhoto().length()>0){
				Bitmap b=Photo.get(con,Uri.parse(m.getPhoto()),4.75f,m.getRotate());
				if(b!=null){
					views.setImageViewBitmap(R.id.photo,b);
					views.setViewVisibility(R.id.photo,View.VISIBLE);
				}
			}
		}else{
			views.setViewVisibility(R.id.photo,View.GONE);
		}
		// Each list row's fill-in intent is merged into this template when it is tapped.
		PendingIntent pi=PendingIntent.getActivity(con, appWidgetId+200, clickIntent, MyPref.pendingActivityFlags());
		views.setPendingIntentTemplate(R.id.listview, pi);
	}

	private void setTextView(Context con,RemoteViews views,List<Measure> measures,Type mType){
		// Rows are rebuilt on every update, so the old ones are removed first.
		views.removeAllViews(R.id.log_parent);
		if(measures.size()==0){
			views.setViewVisibility(R.id.photo,View.GONE);
			views.setViewVisibility(R.id.message,View.VISIBLE);
			return;
		}else{
			views.setViewVisibility(R.id.message,View.GONE);
		}
		for(int i=0;i<measures.size();i++){
			RemoteViews logRow=new RemoteViews(con.getPackageName(), R.layout.widget2_log);
			Measure m=measures.get(i);
			
			//クリック時の画像
			if(i==0 && mType.getWritePhoto()>0 && m.getPhoto().length()>0){
				Bitmap b=Photo.get(con,Uri.parse(m.getPhoto()),1.5f,m.getRotate());
				if(b!=null){
					views.setImageViewBitmap(R.id.photo,b);
					views.setViewVisibility(R.id.photo,View.VISIBLE);
				}
			}
				
			logRow.setTextViewText(R.id.date,DateMeasureDBFormat.getStartDateWithoutYear(m));
			logRow.setTextViewText(R.id.time,m.getStime());
			String memo=m.getMemo();
			// Real is prefixed after number, so it ends up first: number1 3 with "kg" and real 1.5
			// with "h" turn memo "ok" into "1.5h 3kg ok".
			if(mType.getWriteNumber()>0)memo=m.getNumber1()+mType.getUnitNumber()+" "+memo;
			if(mType.getWriteReal()>0)memo=m.getReal()+mType.getUnitReal()+" "+memo;
			logRow.setTextViewText(R.id.log,memo);
			views.addView(R.id.log_parent,logRow);
		}
	}
}
