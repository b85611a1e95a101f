/*
 * A SimpleAdapter that binds each row map's "title", "date", "user" and "message" values into the
 * row layout by hand. The title is hidden when it is exactly "-", and the message is hidden when
 * it is empty. isEnabled returns false for every position, so rows are display-only. The from and
 * to arrays are passed only to the superclass; getView here does not use them.
 */
package jp.melvono.hiron.StampCalendar.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jp.melvono.hiron.StampCalendar.R;

/**
 * タイトル・日付・ユーザー・メッセージを表示するリスト用アダプタ
 *
 */
@SuppressWarnings("rawtypes")
public class ListAdapter extends SimpleAdapter {

	private LayoutInflater mInflater;
	/**
	 * The same list passed to the superclass, kept for lookup by position.
	 */
	private List<? extends Map<String, Object>> list_data;
	private Context context;
	private int resource;

    @SuppressWarnings("unchecked")
	public ListAdapter(Context context, List<? extends Map<String,Object>> 
    	data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.context = context;
		this.resource = resource;
		list_data = data;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/* (Javadoc なし)
	 * @see android.widget.SimpleAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
		{
			// Inflates the given layout only when there is no recycled view to rebind.
			view = mInflater.inflate(resource, null);
		}
		Map<String, Object> row = list_data.get(position);
    	// toString is called on each of the four values, so every row map must hold all four keys
    	// with non-null values.
    	String title = row.get("title").toString();
    	// 「-」だけのときは非表示
    	if(!"-".equals(title)) {
    		((TextView)view.findViewById(R.id.title)).setText(title);
    		((TextView)view.findViewById(R.id.title)).setVisibility(View.VISIBLE);
    	} else {
    		((TextView)view.findViewById(R.id.title)).setVisibility(View.GONE);
    	}
    	// Date and user are always shown, with no hiding rule.
    	String date = row.get("date").toString();
		((TextView)view.findViewById(R.id.date)).setText(date);
    	String user = row.get("user").toString();
		((TextView)view.findViewById(R.id.user)).setText(user);
    	String message = row.get("message").toString();
    	// An empty message is set to GONE so it takes no space in the row.
    	if(message.length() > 0) {
    		((TextView)view.findViewById(R.id.message)).setText(message);
        	((TextView)view.findViewById(R.id.message)).setVisibility(View.VISIBLE);
    	} else {
        	((TextView)view.findViewById(R.id.message)).setVisibility(View.GONE);
    	}
    	return view;
	}

	/* (Javadoc なし)
	 * @see android.widget.BaseAdapter#isEnabled(int)
	 */
	@Override
	public boolean isEnabled(int position)
	{
		// Every row is disabled, so none can be clicked or selected.
		return false;
	}
	


}
