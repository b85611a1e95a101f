/*
 * Shows tags as list rows with their name and colors. Background and text color indexes go through
 * ColorResource, and a negative index means the default light gray background or black text.
 * select stores an id and refreshes the list.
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

import jp.melvono.hiron.StampCalendar.ColorResource;
import jp.melvono.hiron.StampCalendar.R;
import jp.melvono.hiron.StampCalendar.database.Tag;

/**
 * Each row is list_row_tag with the tag name shown in list_row_name.
 */
public class TagListAdapter extends ArrayAdapter<Tag> {
	/**
	 * This holds the id passed to select(). It starts at -1.
	 */
	private int mSelectedId = -1;
	
    public TagListAdapter(Context context, List<Tag> items) {
        super(context, R.layout.list_row_tag, items);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if(view == null) {
        	view = LayoutInflater.from(getContext())
                    .inflate(R.layout.list_row_tag, null);
        }

        // Taken from ArrayAdapter's own list.
        Tag item = getItem(position);
        TextView tagName = (TextView) view.findViewById(R.id.list_row_name);
        
        tagName.setText(item.getName());
        
        // 背景色セット
        int color = item.getBackColor(); 
    	// For example, backColor 3 uses ColorResource.getDrawable(3), and -1 uses lightgray.
    	if (color >= 0) {
    		tagName.setBackgroundResource(ColorResource.getDrawable(color));
    	} else {
    		tagName.setBackgroundResource(R.color.lightgray);
    	}
    	
        // 前景色セット
        color = item.getColor(); 
    	if (color >= 0) {
    		// ColorResource.getColor gives a resource id, and getColor turns it into the ARGB
    		// value that setTextColor needs.
    		tagName.setTextColor(view.getResources().getColor(ColorResource.getColor(color)));
    	} else {
    		tagName.setTextColor(Color.BLACK);
    	}

        return view;
    }

	/**
	 * 選択中のタグIDを設定する
	 * @param sid タグID
	 */
	public void select(int sid) {
		mSelectedId = sid;
		// notifyDataSetChanged rebinds the visible rows.
		this.notifyDataSetChanged();
	}

}
