/*
 * Replaces a container's contents with one TextView that shows the task name followed by a down
 * triangle. It uses the same color rule as the tag rows: a negative index gives the light gray
 * background or black text. The new view is returned.
 */
package jp.melvono.hiron.StampCalendar.gui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.melvono.hiron.StampCalendar.ColorResource;
import jp.melvono.hiron.StampCalendar.R;

public class TaskIcon {

	public TextView add(Context con, LinearLayout container, String task, int backcolor, int color) {
		// Clearing first means repeated calls leave exactly one label.
		container.removeAllViews();

		TextView tv = new TextView(con);
		tv.setTextSize(18);
		tv.setText(task+" \u25BC");
		// 背景色を設定
		if(backcolor >= 0) {
			tv.setBackgroundResource(ColorResource.getDrawable(backcolor));
		} else {
			tv.setBackgroundResource(R.color.lightgray);
		}
		// 文字色を設定
		if(color >= 0) {
			tv.setTextColor(con.getResources().getColor(ColorResource.getColor(color)));
		} else {
			tv.setTextColor(Color.BLACK);
		}
		// TOP and LEFT are separate bit flags, so adding them gives the same result as combining
		// them with OR.
		tv.setGravity(Gravity.TOP+Gravity.LEFT);
		tv.setPadding(8,0,8,0);
		tv.setSingleLine(false);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// These margins and the padding above are raw pixels; setTextSize(18) is in sp.
		layoutParams.setMargins(5, 0, 20, 0);
		container.addView(tv,layoutParams);
		return tv;
	}

}
