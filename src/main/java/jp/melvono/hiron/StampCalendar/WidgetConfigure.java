/*
 * Lets the user pick one active stamp type for a newly placed widget and stores its id under that
 * widget's id. onCreate loads the active types into a single-choice list and sets a cancelled
 * result that carries the widget id. Tapping a row records its position in list_select_item and
 * marks that type in the adapter. OK does nothing until a row has been tapped; after that,
 * finishConfigure saves the chosen type's id, redraws all widgets and returns OK. Cancel just
 * finishes with the cancelled result.
 */
package jp.melvono.hiron.StampCalendar;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import jp.melvono.hiron.StampCalendar.database.Type;
import jp.melvono.hiron.StampCalendar.database.TypeDataSource;
import jp.melvono.hiron.StampCalendar.gui.TypeListAdapter;

public class WidgetConfigure extends Activity {

	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * -1 means no row has been tapped yet; any other value is a position in types.
	 */
	int list_select_item = -1;

	TypeListAdapter ladapter;
	List<Type> types;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setResult(RESULT_CANCELED);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.widget_config);

		final TypeDataSource datasource = new TypeDataSource(this);
		datasource.open();
		this.types = datasource.getActiveData();
		// The data source is closed right after the read, and types keeps the list it returned.
		datasource.close();

		this.ladapter = new TypeListAdapter(this, this.types);
		ListView list = (ListView) findViewById( R.id.list );//リストビューを取得
		list.setAdapter( this.ladapter );//リストビューにアダプタを設定
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setItemsCanFocus(false);

		list_select_item = -1;
		list.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id){
				list_select_item = position;
				// position indexes types directly, because the adapter is built from the same
				// list.
				final Type t = types.get(position);
				ladapter.select(t.getId());
			}
		});

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(
				AppWidgetManager.EXTRA_APPWIDGET_ID, 
				AppWidgetManager.INVALID_APPWIDGET_ID);
			// It is the responsibility of the configuration activity to update
			// the app widget
			Intent intent = new Intent();
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			setResult(RESULT_CANCELED, intent);
		}
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	public void onClickOk(View v){
		if(list_select_item > -1){
			finishConfigure();
		}
	}

	public void onClickCancel(View v){
		finish();
	}

	private void finishConfigure(){

		if ( types == null || types.size() == 0 ){
			// Shows a message asking the user to set up a stamp first, then finishes with the
			// cancelled result set in onCreate.
			Toast.makeText(this, "最初にスタンプを設定してください。", Toast.LENGTH_LONG).show(); 
			finish();
			return;
		}

		// list_select_item is above -1 here, because onClickOk checks it before calling this
		// method.
		saveSettings(this,mAppWidgetId,this.types.get(list_select_item).getId());

		final Widget wid = new Widget();
		wid.updateAllWidgets(this);

		Intent intent = new Intent();
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(RESULT_OK, intent);
		finish();
	}

	private static final String PREFS_NAME = "jp.melvono.hiron.StampCalendar";
	private static final String PREF_PREFIX_KEY = "prefix_";
	
	// Write the selected stamp id to the SharedPreferences object for this widget
	static void saveSettings(Context context, int appWidgetId, int id) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		// The key is "prefix_" plus the widget id plus "_id", so widget 42 gives "prefix_42_id".
		// It lives in the same preferences file as the week counts.
		prefs.putInt(PREF_PREFIX_KEY + appWidgetId + "_id", id);
		prefs.commit();
	}

	// Read the stamp id for this widget; -1 if none has been saved
	static int loadId(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getInt(PREF_PREFIX_KEY + appWidgetId + "_id",-1);
	}

	public void onClick_list(AdapterView<?> l, View v, int position, long id) {
	}

}
