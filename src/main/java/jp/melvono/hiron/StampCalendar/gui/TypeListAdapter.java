/*
 * Shows Type names as list rows and highlights the row whose id equals the selected id. The
 * selected row gets a main_background2 background with white text, and every other row gets a
 * white background with main_background2 text. select stores the id and refreshes. Each row
 * layout's list_row view must be a CheckableLinearLayout for the casts to work.
 */
package jp.melvono.hiron.StampCalendar.gui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.melvono.hiron.StampCalendar.R;
import jp.melvono.hiron.StampCalendar.database.Type;

public class TypeListAdapter extends ArrayAdapter<Type> {
	/**
	 * Starts at -1, so no row is highlighted until select is called, unless a Type has id -1.
	 */
	private int mSelectedId = -1;
	
    public TypeListAdapter(Context context, List<Type> items) {
        super(context, R.layout.list_row_type, items);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if(view == null) {
        	view = LayoutInflater.from(getContext())
                    .inflate(R.layout.list_row_type, null);
        }

        Type item = getItem(position);
        TextView typeName = (TextView) view.findViewById(R.id.name);
        
        typeName.setText(item.getName());
        
        // Both branches set the background and the text color, so a recycled row never keeps an
        // earlier highlight.
        if(mSelectedId == item.getId()) {
        	int color = view.getContext().getResources().getColor(R.color.main_background2);
        	((CheckableLinearLayout) view.findViewById(R.id.list_row)).setBackgroundColor(color);
        	typeName.setTextColor(Color.WHITE);
        } else {
        	((CheckableLinearLayout) view.findViewById(R.id.list_row)).setBackgroundColor(Color.WHITE);
        	int color = view.getContext().getResources().getColor(R.color.main_background2);
        	typeName.setTextColor(color);
        }

        return view;
    }

	/**
	 * 選択中のタイプIDを設定する
	 * @param sid タイプID
	 */
	public void select(int sid) {
		// notifyDataSetChanged makes getView run again, moving the highlight to the new id.
		mSelectedId = sid;
		this.notifyDataSetChanged();
	}

}
