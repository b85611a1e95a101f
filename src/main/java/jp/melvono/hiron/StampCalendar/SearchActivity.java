/*
 * Lets the user search plans by title, category and a date range, and lists the matches.
 * showDialog writes the criteria into the title, tag, before and after fields. These fields keep
 * their values, so each reopened dialog is prefilled with the last search. The dialog's search
 * button calls setList, which queries PlanDataSource and binds the results through SearchAdapter.
 * Tapping a row opens PlanEditActivity with the plan id read from that row, and the action it
 * returns decides whether setList runs again; on back, the last action is handed to this
 * activity's caller as its result.
 */
package jp.melvono.hiron.StampCalendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.melvono.hiron.StampCalendar.database.PlanDataSource;
import jp.melvono.hiron.StampCalendar.database.TagDataSource;
import jp.melvono.hiron.StampCalendar.util.MyAction;
import jp.melvono.hiron.StampCalendar.util.MyAdMob;

public class SearchActivity extends Activity {
	
	List<Map<String,String>> plans;
	String title = null;
	/**
	 * Chosen category id. It is -1 until a search stores one, and 0 means the no-category entry.
	 * Since -1 matches no tag id, the dialog then opens on that no-category entry.
	 */
	int tag = -1;
	/**
	 * Date bounds are kept as yyyyMMdd integers, and after works the same way. A value of -1 means
	 * the bound is off. The starting value 1 means the bound is on but has no stored date, so the
	 * dialog checks the box and leaves the picker's own date alone.
	 */
	int before = 1;
	int after = 1;
	View layout;
	ArrayList<String> tag_list;
	ArrayList<Integer> tag_list_id;
	Spinner search_person;
	Spinner search_tag;
	Context _con;
	/**
	 * Action code last returned by PlanEditActivity. The back key passes it on to this activity's
	 * caller, and a value of 1 makes the search run again.
	 */
	int action =  0;
	
	MyAdMob myAdMob=null;
	
	/**
	 * 生成時の処理
	 */
	@Override
	public void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		setTitle(getString(R.string.search));
		showDialog();
		setContentView( R.layout.search );
		
		ListView list = (ListView)this.findViewById(R.id.search_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// SearchAdapter.getView writes the plan id into the row's search_id view, and here
				// it is parsed back out.
				TextView search_id = (TextView)view.findViewById(R.id.search_id);
				int plan_id = Integer.parseInt(search_id.getText().toString());
				
				Intent i = new Intent(SearchActivity.this, PlanEditActivity.class) ;
				i.putExtra("id", plan_id);
				// The result comes back through onActivityResult, which may reload the list.
				startActivityForResult(i, MyAction.ACTIVITY_CREATE);
			}
		});
		
		Button btn = (Button)findViewById(R.id.search_button);
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		
		myAdMob = new MyAdMob();
		LinearLayout ad_layout = (LinearLayout)findViewById(R.id.AdMob);
		myAdMob.show_admob(this, ad_layout);
	}

	@Override
	public void onDestroy(){
		if(myAdMob!=null){
			myAdMob.destroy();
		}
		super.onDestroy();
	}

	/**
	 * 検索条件の入力ダイアログを表示する
	 */
	private void showDialog(){
		// The dialog view is inflated anew on every call, and the search button's handler reads
		// the inputs of its own dialog through this field.
		layout = LayoutInflater.from(this).inflate(R.layout.search_dialog, (ViewGroup)findViewById(R.id.search_dialog),false);
		
		AlertDialog.Builder dlg = new AlertDialog.Builder(this, R.style.DialogCustomTheme);           
		dlg.setView(layout);
		dlg.setTitle("検索条件を指定してください");
		
		if(this.title!=null){
			EditText edit = (EditText) layout.findViewById(R.id.search_title);
			edit.setText(this.title);
		}
		//カテゴリーの選択
		TagDataSource data = new TagDataSource(this);
		data.open();
		List<HashMap<String,String>> tags = data.getAllTag(this);
		
		tag_list = new ArrayList<String>();
		tag_list_id = new ArrayList<Integer>();
		// Position 0 is the no-selection entry with id 0, so tag_list and tag_list_id stay
		// index-aligned with the spinner positions.
		tag_list.add("指定なし");
		tag_list_id.add(0);
		
		int pos = 0;
		for(int i=0;i<tags.size();i++){
			HashMap<String,String> hm = tags.get(i);
			tag_list.add(hm.get("name"));
			int id = Integer.parseInt(hm.get("id"));
			tag_list_id.add(id);
			if(id==this.tag){
				// The position is offset by one for that leading entry, so the tag at i=2 sits at
				// spinner position 3. If the stored tag matches no id, position 0 stays selected.
				pos = i+1;
			}
		}
		data.close();
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_button,tag_list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		search_tag = (Spinner) layout.findViewById(R.id.search_tag);
		search_tag.setAdapter(adapter);
		search_tag.setSelection(pos);
		
		//期間の指定
		//開始
		LinearLayout search_before = (LinearLayout)layout.findViewById(R.id.search_before);
		final CheckBox checkbox_before = (CheckBox)layout.findViewById(R.id.search_before_checkbox);
		checkbox_before.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkbox_before.isChecked()==true){
					search_before.setVisibility(View.VISIBLE);
				}else{
					search_before.setVisibility(View.INVISIBLE);
				}
			}
		});

		if(before<0){
			search_before.setVisibility(View.INVISIBLE);
			checkbox_before.setChecked(false);
		}else{
			search_before.setVisibility(View.VISIBLE);
			checkbox_before.setChecked(true);
		
			if(before>1){
				DatePicker picker = (DatePicker)layout.findViewById(R.id.search_before_picker);
				// Keeps keyboard focus off the picker's inner fields.
				picker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

				int date_year;
                int date_month;
                int date_day;
                
                // yyyyMMdd形式の値を分解して日付を初期化
                String s_before = String.valueOf(before);
                // A stored value that is not eight digits throws here, and the picker then keeps
                // its default date.
                try{
                	date_year = Integer.parseInt(s_before.substring(0, 4));
                	// DatePicker months run from 0 to 11, so a stored month of 03 becomes 2.
                	date_month = Integer.parseInt(s_before.substring(4, 6)) - 1;
                	date_day = Integer.parseInt(s_before.substring(6, 8));

                    picker.init(date_year,date_month,date_day,null);
                }catch(Exception e){
                }
			}
		}
		
		LinearLayout search_after = (LinearLayout)layout.findViewById(R.id.search_after);
		final CheckBox checkbox_after = (CheckBox)layout.findViewById(R.id.search_after_checkbox);
		checkbox_after.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkbox_after.isChecked()==true){
					search_after.setVisibility(View.VISIBLE);
				}else{
					search_after.setVisibility(View.INVISIBLE);
				}
			}
		});

		if(after<0){
			search_after.setVisibility(View.INVISIBLE);
			checkbox_after.setChecked(false);
		}else{
			search_after.setVisibility(View.VISIBLE);
			checkbox_after.setChecked(true);

			// Same decoding as for the start date, applied to the end bound.
			if(after>1){
				DatePicker picker = (DatePicker)layout.findViewById(R.id.search_after_picker);

				int date_year;
                int date_month;
                int date_day;
                
                String s_after = String.valueOf(after);
                try{
                	date_year = Integer.parseInt(s_after.substring(0, 4));
                	date_month = Integer.parseInt(s_after.substring(4, 6)) - 1;
                	date_day = Integer.parseInt(s_after.substring(6, 8));

                    picker.init(date_year,date_month,date_day,null);
                }catch(Exception e){
                }
			}
		}

		//選択ボタン
        dlg.setPositiveButton( "検索", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditText edit = (EditText) layout.findViewById(R.id.search_title);
				SearchActivity.this.title = edit.getText().toString();
				
				CheckBox checkbox = (CheckBox)layout.findViewById(R.id.search_before_checkbox);
				if(checkbox.isChecked()){
					DatePicker picker = (DatePicker)layout.findViewById(R.id.search_before_picker);
					// This reverses the decoding above. getMonth()+1 turns month 2 back into 03,
					// and the three parts are joined and parsed into one yyyyMMdd integer.
					String day = String.format("%4d%02d%02d",
							picker.getYear(),picker.getMonth()+1,picker.getDayOfMonth());
					SearchActivity.this.before = Integer.valueOf(day);
				}else{
					SearchActivity.this.before = -1;
				}
				
				checkbox = (CheckBox)layout.findViewById(R.id.search_after_checkbox);
				if(checkbox.isChecked()){
					DatePicker picker = (DatePicker)layout.findViewById(R.id.search_after_picker);
					String day = String.format("%4d%02d%02d",
							picker.getYear(),picker.getMonth()+1,picker.getDayOfMonth());
					SearchActivity.this.after = Integer.valueOf(day);
				}else{
					SearchActivity.this.after = -1;
				}
				// The spinner's ArrayAdapter reports each item's position as its id, so this
				// indexes tag_list_id. It yields 0 when the no-selection entry is chosen.
				SearchActivity.this.tag = tag_list_id.get((int)SearchActivity.this.search_tag.getSelectedItemId());
				// The criteria are stored in the fields before the query runs, so later reloads
				// and reopened dialogs reuse them.
				setList();
			}
		});
        
        AlertDialog alert = dlg.create();
        alert.show();
        
	}
	/**
	 * 検索結果の表示
	 */
	private void setList(){
		PlanDataSource data = new PlanDataSource(this);
		data.open();
		plans  = data.searchPlans(
				this.title,
				this.tag,
				this.before,this.after);
		data.close();

		// An empty result still replaces the adapter below, which clears the previous list.
		if(plans.size()==0){
			Toast.makeText(SearchActivity.this, "該当するデータはありませんでした", Toast.LENGTH_LONG).show();
		}
		
		SearchAdapter adapter = new SearchAdapter(this,plans);
		ListView lv = (ListView)this.findViewById(R.id.search_list);
		lv.setAdapter(adapter);
	
	}
	/**
	 * 戻るキーの処理
	 */
	@Override
    public boolean onKeyDown(int code, KeyEvent event) {
		// The action from the last edit is sent back so the caller can decide whether to refresh.
		if(code==KeyEvent.KEYCODE_BACK){
			Intent inte = new Intent();
			inte.putExtra("action", action);
			setResult(RESULT_OK, inte);
			finish();
	        return true;
		}else{
			return false;
		}
	}
	/**
	 * 詳細の処理からリターン
	 */
	@Override
	public void onActivityResult(int requestCode, int resCode, Intent intent) {
		if(resCode == RESULT_OK){
			Bundle extras = intent.getExtras();
			// The action is -1 if the edit screen sent none.
			action = extras.getInt("action",-1);
			// 1: 再読み込み
			if(action == 1){
				// Reruns the search with the stored criteria so that the edited plan shows its new
				// values.
				plans.clear();
				setList();
			}
		}
	}
}
