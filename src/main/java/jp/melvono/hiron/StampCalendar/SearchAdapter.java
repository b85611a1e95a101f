/*
 * Turns search results, one map of string fields per plan, into search_row views for
 * SearchActivity's list. SimpleAdapter binds the date, time and title keys. getView then colours
 * the title from the item's color and backcolor codes and writes the plan id into the search_id
 * view, which SearchActivity's click handler parses to open the plan.
 */
package jp.melvono.hiron.StampCalendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.melvono.hiron.StampCalendar.gui.MyDialog;

public class SearchAdapter extends SimpleAdapter {
	TextView tag_backcolor_textview;
	
	private TextView search_title;
	MyDialog dialog_win = null;
	List<Map<String,String>> listData = new ArrayList<Map<String,String>>();
	TextView tag_color_textview;
	private Context _con;
	
	public SearchAdapter(Context context,
			List<Map<String, String>> data) {
		super(context,
				data,
				R.layout.search_row,
				new String[]{"date","time","title"},
				new int[]{R.id.search_date,R.id.search_time,R.id.search_title});
		
		this._con = context;
		
		// The list is kept so getView can read the color, backcolor and id keys, which
		// SimpleAdapter does not bind.
		this.listData = data;
	}
	
	@Override
	public View getView(int position,View convertView, ViewGroup parent){
		
		Map<String,String> item = listData.get(position);
		View row = super.getView(position, convertView, parent);
		
		item.put("view", String.valueOf(row));

		search_title = (TextView)row.findViewById(R.id.search_title);
		// The color and backcolor values must be integer strings, or parsing throws. ColorResource
		// maps them to a color resource for the text and a drawable for the background.
		int color = Integer.valueOf(item.get("color")).intValue();
		search_title.setTextColor(_con.getResources().getColor(ColorResource.getColor(color)));
		
		int backcolor = Integer.valueOf(item.get("backcolor")).intValue();
		search_title.setBackgroundResource(ColorResource.getDrawable(backcolor));

		TextView id = (TextView)row.findViewById(R.id.search_id);
		// This id is the only link from a tapped row back to its plan.
		id.setText(item.get("id"));
		
		return row;
	}
}
