/*
 * Sets up memo input on the task add and task settings screens. It queries MeasureDataSource for
 * memo strings for a calendar group and type, then either hides the spinner or fills it so that
 * picking an entry copies it into the memo EditText. The data source is opened and closed within
 * this one call.
 */
package jp.melvono.hiron.StampCalendar.gui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import jp.melvono.hiron.StampCalendar.R;
import jp.melvono.hiron.StampCalendar.database.MeasureDataSource;

/**
 * タスク追加画面とタスク設定画面でのメモ入力のリスト表示を制御する
 */
public class MemoList {

	/**
	 * 
	 * @param view 入力画面のビュー
	 * @param groupid カレンダーID
	 * @param typeid タイプID
	 * @param memo メモの内容
	 */
	public void setEditTextList(final View view, int groupid, int typeid, String memo) {
		MeasureDataSource datasource = new MeasureDataSource(view.getContext());
		datasource.open();
		// Three cases follow: null hides the spinner, a single value hides it and shows the memo
		// argument, and two or more fill the spinner.
		List<String> values = datasource.getString("memo",groupid,typeid,memo);
    	EditText editMemo = (EditText)view.findViewById(R.id.memo);
		Spinner spinnerMemo = (Spinner)view.findViewById(R.id.memo_list);
		if(values == null) {
			spinnerMemo.setVisibility(View.GONE);
		} else if((values.size() == 1)) {
			// Uses the memo parameter rather than the single queried value.
			spinnerMemo.setVisibility(View.GONE);
			// 引数で渡されてきたメモを表示
			editMemo.setText(memo);
		} else {
            final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(view.getContext(), R.layout.spinner_button, values);
            // The closed spinner uses spinner_button and the open list uses spinner_list.
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_list);
            spinnerMemo.setAdapter(spinnerAdapter);
	        spinnerMemo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView parent, View v,
						int position, long id) {
			    	EditText editMemo = (EditText)view.findViewById(R.id.memo);
			    	// The chosen entry replaces whatever is currently in the memo field.
			    	String text = parent.getSelectedItem().toString();
			    	editMemo.setText(text);
				}
		
				public void onNothingSelected(AdapterView parent) {
				}
	        	
	        });
		}
		// Closes after the adapter is built; the adapter keeps the returned list.
		datasource.close();
	}

}
