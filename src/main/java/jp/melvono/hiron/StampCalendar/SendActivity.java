/*
 * Receives an image shared from another app through ACTION_SEND and lets the user pick a
 * photo-recording stamp type for it. onCreate loads the types from TypeDataSource.getPhotoData
 * into a single-choice list. A tap records the position and highlights that type through the
 * adapter. onClickOk then starts StampActivity with the chosen type id and the shared stream as
 * text, while onClickCancel only closes the screen.
 */
package jp.melvono.hiron.StampCalendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.melvono.hiron.StampCalendar.database.Type;
import jp.melvono.hiron.StampCalendar.database.TypeDataSource;
import jp.melvono.hiron.StampCalendar.gui.TypeListAdapter;

public class SendActivity extends Activity {

    /**
     * A value of -1 means no row is chosen, and onClickOk does nothing until a row is tapped.
     */
    int list_select_item = -1;
	TypeListAdapter ladapter;
	List<Type> types;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.widget_config);
		
		Intent intent = getIntent();
		String action = intent.getAction();
		if (action==null||!action.equals(Intent.ACTION_SEND)) {
			finish();
		}
		
		TypeDataSource type_data = new TypeDataSource(this);
		type_data.open();
		types = type_data.getPhotoData();
		type_data.close();
		
		ladapter = new TypeListAdapter(this, types);
		
		// When there are no photo types the list is never bound, so no row can be picked and OK
		// has no effect.
		if(types==null || types.size()==0) {
			// 表示するものがないときは、メッセージを表示して終わり。
			((TextView)findViewById(R.id.message)).setText("写真を記録するスタンプがありません。");
			return;
		}
		ListView lv = (ListView)this.findViewById(R.id.list);
		lv.setAdapter(ladapter);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setItemsCanFocus(false);

		list_select_item = -1;
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listview, View view, int position, long id) {
				list_select_item = position;
				
				Type type = types.get(position);
				// The adapter is told the type id rather than the position, and it uses that id to
				// mark the chosen row.
				ladapter.select(type.getId());
			}
		});
		
	}
	
	public void onClickOk(View v) {
    	if (list_select_item == -1) {
    		return;
    	}
    	Intent intent = new Intent(this, StampActivity.class);
    	Type type = types.get(list_select_item);
    	intent.putExtra("type_id", type.getId());
    	// The shared content's EXTRA_STREAM is passed on in its string form under the photo key.
    	intent.putExtra("photo", getIntent().getExtras().get(Intent.EXTRA_STREAM).toString());
    	startActivity(intent);
    	// Finishing removes this chooser, so going back from the stamp screen does not land here
    	// again.
    	finish();
	}
	
	public void onClickCancel(View v) {
    	finish();
	}
}
