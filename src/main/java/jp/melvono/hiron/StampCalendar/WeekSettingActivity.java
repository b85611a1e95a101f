/*
 * Lets the user choose the first day of the week with seven radio buttons whose positions 0 to 6
 * match the value MyPref stores. Saving writes the checked position and returns action 9, which
 * makes WeekCalendarActivity finish as well.
 */
package jp.melvono.hiron.StampCalendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.melvono.hiron.StampCalendar.util.MyAdMob;
import jp.melvono.hiron.StampCalendar.util.MyPref;

public class WeekSettingActivity extends Activity {
	MyAdMob myAdMob = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_week);
		setTitle("曜日設定");
        int _start_week = MyPref.getWeekStart(this);
        RadioGroup rg = (RadioGroup)findViewById(R.id.weeklist);
        final int[] radiobutton = new int[] {R.id.week0,R.id.week1,R.id.week2,R.id.week3,R.id.week4,R.id.week5,R.id.week6};
        // The stored value indexes the button array directly, so it has to lie in 0 to 6.
        rg.check(radiobutton[_start_week]);
	
    	// 登録ボタン
        Button regist = (Button) findViewById(R.id.setting_regist);
    	regist.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
	    		// If no button is checked the start day stays 0; otherwise the loop records the
	    		// checked index, and the radio group allows only one.
	    		int start_week = 0;
	    		for (int i=0; i<radiobutton.length; i++) {
	    			RadioButton rb = (RadioButton)findViewById(radiobutton[i]);
	    			if (rb.isChecked()) {
	    				start_week = i;
	    			}
	    		}
	            MyPref.setWeekStart(WeekSettingActivity.this, start_week);
	    		Intent intent = new Intent();
	    		intent.putExtra("action", 9);
	    		setResult(RESULT_OK, intent);
	    		finish();
    		}
    	});
    	
    	// 広告
    	myAdMob = new MyAdMob();
    	myAdMob.show_admob(this, (LinearLayout)findViewById(R.id.AdMob));

	}
	
	@Override
	public void onDestroy() {
		if (myAdMob != null) {
			myAdMob.destroy();
		}
		super.onDestroy();
	}
}
