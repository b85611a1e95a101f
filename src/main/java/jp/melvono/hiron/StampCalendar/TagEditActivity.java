/*
 * Lets the user add, rename and delete tags in a list backed by TagDataSource, where each row is a
 * map holding "id", "name", "color" and "backcolor" strings. Rows not yet stored carry negative
 * ids counted down from tag_id_min, and tag_save replaces that id with the database id once the
 * tag is created. Each button click records the pressed view in target_view, and the save and
 * delete paths climb two parents from it to reach the row's id and name fields. Every completed
 * save or delete sets action to 1 and refreshes all home-screen widgets, and the back key hands
 * action to the caller as the result extra.
 */
package jp.melvono.hiron.StampCalendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import jp.melvono.hiron.StampCalendar.database.PlanDataSource;
import jp.melvono.hiron.StampCalendar.database.Tag;
import jp.melvono.hiron.StampCalendar.database.TagDataSource;
import jp.melvono.hiron.StampCalendar.util.MyAdMob;

public class TagEditActivity extends Activity {
	private TagDataSource tagDS;
    private ListView listview;
    private List<HashMap<String, String>> values;
	private TagAdapter adapter;
	/**
	 * Button that raised the last click, read later by tag_save and tag_delete; tag_delete runs
	 * after the confirm dialog closes, so this must still point at the row's button then.
	 */
	private View target_view;
	/**
	 * Source of temporary ids for unsaved rows, decremented on each use: the first blank row gets
	 * -1, the next -2, and tag_save treats any negative id as a tag not yet stored.
	 */
	private int tag_id_min = -1;
	/**
	 * Result sent back on the back key: 0 when nothing changed, 1 after a tag was saved or
	 * deleted.
	 */
	private int action = 0;
	MyAdMob myAdMob = null;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_edit);
        setTitle(getString(R.string.tag_edit));
        
    	// 広告
    	myAdMob = new MyAdMob();
    	myAdMob.show_admob(this, (LinearLayout)findViewById(R.id.AdMob));
        
		tagDS = new TagDataSource(this);
	    tagDS.open();
        listview = (ListView) findViewById(R.id.tag_list);
        values = tagDS.getAllTag(this);
        tagDS.close();
        // With no stored tags the list would be empty, so one blank row with default colors is
        // added for the user to fill in.
        if (values.size() == 0) {
        	HashMap<String, String> map = new HashMap<String, String>();
        	map.put("id", String.valueOf(tag_id_min--));
        	map.put("name", "");
        	map.put("color", "4");
        	map.put("backcolor", "0");
        	values.add(map);
        }
        adapter = new TagAdapter(this, values);
        listview.setAdapter(adapter);
    }

	@Override
	public void onDestroy() {
		if (myAdMob != null) {
			myAdMob.destroy();
		}
		super.onDestroy();
	}

	/**
     * ボタンをクリックしたときの処理
     */
    public void onClick(View v){
    	target_view = v;
    	switch(v.getId()){
    	case R.id.tag_add_button:	// 追加ボタン
    		tag_add();
    		break;
    	case R.id.tag_delete_button:	// 削除ボタン
    		notify_delete();
    		break;
    	case R.id.tag_save_button:	// 登録ボタン
    		// The save button sits two levels below the row layout, so its grandparent is the row
    		// whose name field is checked; an empty name shows a warning instead of saving.
    		View layout = (View)target_view.getParent().getParent(); 
    		EditText et = (EditText) layout.findViewById(R.id.tag_name);
    		if (et.getText().toString().length() <= 0) {
    			// 入力されていない場合
    			alert_save();
    		} else {	// 入力されている場合
    			tag_save();
    		}
    		break;
    	}
    }
    
    /**
     * 追加
     */
    private void tag_add() {
		// Rebuilds the list from the database and appends one fresh blank row, so blank rows that
		// were never saved are dropped and only one new row appears. A new adapter replaces the
		// old one because values now refers to a different list.
		values.clear();
		tagDS = new TagDataSource(this);
	    tagDS.open();
        listview = (ListView) findViewById(R.id.tag_list);
        values = tagDS.getAllTag(this);
        tagDS.close();
    	HashMap<String, String> map = new HashMap<String, String>();
    	map.put("id", String.valueOf(tag_id_min--));
    	map.put("name", "");
    	map.put("color", "4");
    	map.put("backcolor", "0");
    	values.add(map);
    	TagAdapter newAdapter = new TagAdapter(this, values);
        listview.setAdapter(newAdapter);
        newAdapter.notifyDataSetChanged();
        adapter = newAdapter;
    }
    
    /**
     * 削除ダイアログを表示
     */
    private void notify_delete() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.DialogCustomTheme);
		alertDialogBuilder.setTitle("確認");
		alertDialogBuilder.setMessage("削除してもよろしいですか？");
		// Deletion happens only from the positive button; target_view still holds the pressed
		// delete button when this runs.
		alertDialogBuilder.setPositiveButton("削除", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// 削除
				tag_delete();
			}
		});
		alertDialogBuilder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 何もしない
			}
		});
		alertDialogBuilder.setCancelable(true);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
    }
    
    /**
     * 登録時に警告ダイアログを表示
     */
    private void alert_save() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.DialogCustomTheme);
		alertDialogBuilder.setTitle("警告");
		alertDialogBuilder.setMessage("名前を入力してください");
		alertDialogBuilder.setNegativeButton("了解", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 何もしない
			}
		});

		alertDialogBuilder.setCancelable(true);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
    }
    
    /**
     * タグの削除
     */
	private void tag_delete() {
		// Finds the list entry whose id matches the one shown in the pressed row and stops after
		// the first match. Plans pointing at the tag are reset before the tag row itself is
		// deleted, then the widgets are refreshed.
		View layout = (View)target_view.getParent().getParent(); 
		TextView tv = (TextView)layout.findViewById(R.id.tag_id);
		int delete_id = Integer.parseInt(tv.getText().toString());
		for (int i=0; i<values.size(); i++) {
			HashMap<String,String> map;
			// The adapter was built on values, so position i refers to the same map in both.
			map = (HashMap<String, String>) adapter.getItem(i);
			int id = Integer.parseInt(map.get("id"));
	        if (id == delete_id) {
	        	values.remove(i);
	        	// PlanテーブルのTagをリセットする
	        	PlanDataSource planDS = new PlanDataSource(this);
	        	planDS.open();
	        	planDS.resetTag(delete_id);
	        	planDS.close();
	        	adapter.notifyDataSetChanged();
				tagDS = new TagDataSource(this);
				tagDS.open();
				tagDS.deleteTag(delete_id);
				tagDS.close();
			    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.delete_done), Toast.LENGTH_LONG).show();
				action = 1;
				
				// ウィジェット
				Widget widget = new Widget();
				widget.updateAllWidgets(getApplicationContext());
				
	        	return;
	        }
		}
	}
    
    /**
     * タグの登録
     */
	private void tag_save() {
		Tag tag;
		View layout = (View)target_view.getParent().getParent(); 
		TextView tv = (TextView)layout.findViewById(R.id.tag_id);
		// Finds the map for the pressed row's id, copies the typed name into it and builds a Tag
		// from the map's stored color values. Tags with an id of zero or more are updated in
		// place; negative ids go through the duplicate check below.
		int regist_id = Integer.parseInt(tv.getText().toString());
		for (int i=0; i<values.size(); i++) {
			HashMap<String,String> map;
			map = (HashMap<String, String>) adapter.getItem(i);
			int id = Integer.parseInt(map.get("id"));
	        if (id == regist_id) {
	        	EditText et = (EditText) layout.findViewById(R.id.tag_name);
	        	tag = new Tag();
	        	tag.setId(id);
	        	tag.setName(et.getText().toString());
	        	map.put("name", tag.getName());
	        	tag.setColor(Integer.parseInt(map.get("color")));
	        	tag.setBackColor(Integer.parseInt(map.get("backcolor")));
	        	tagDS = new TagDataSource(this);
				tagDS.open();
				// A new tag gets its database id written back to the map and the view, so the next
				// save updates it instead of creating another. If existTag is true, nothing is
				// created, the row keeps its negative id and the save stops with a message.
				if (id < 0) {	// 新規
					if (tagDS.existTag(tag) == false){
			        	long newTagId = tagDS.createTag(tag);
			        	map.put("id", String.valueOf(newTagId));
			        	tv.setText(String.valueOf(newTagId));
					} else {
						tagDS.close();
						Toast.makeText(getApplicationContext(), "同じ名前のタグがあります", Toast.LENGTH_LONG).show();
						return;
					}
				} else {	// 更新
					tagDS.updateTag(tag);
				}
	        	tagDS.close();
	        }
		}
    	// 画面の入力待ちを解除
        InputMethodManager inputMethodManager = (InputMethodManager)layout.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    	// The keyboard is hidden and the done message shown only after the loop, once the row has
    	// been written.
    	EditText et = (EditText) layout.findViewById(R.id.tag_name);
        inputMethodManager.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.regist_done), Toast.LENGTH_LONG).show();
		action = 1;
		
		// ウィジェット
		Widget widget = new Widget();
		widget.updateAllWidgets(getApplicationContext());
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back returns action to the caller with RESULT_OK and consumes the key; other keys return
    	// false so they are left unhandled here.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {

    		Intent it = new Intent();
    		it.putExtra("action", action);
    		setResult(RESULT_OK, it);
    		finish();

    		return true;
    	}
    	return false;
    }

}
