/*
 * Shows the week view in a swipeable pager whose pages WeeklyFragmentAdapter builds from a start
 * date and the stored first weekday. The date arrives as year, month (1 to 12) and day intent
 * extras, and the options menu opens search, tag editing and week-start settings for a result. A
 * result with action 1 refreshes the pages and widgets and is remembered in _action, which the
 * back key returns to this activity's own caller. Action 9 is passed straight up and this activity
 * finishes, so the screens in the chain close one after another.
 */
package jp.melvono.hiron.StampCalendar;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.ViewPager;
import com.viewpagerindicator.WeeklyFragmentAdapter;

import java.util.Calendar;

import jp.melvono.hiron.StampCalendar.gui.AboutDialog;
import jp.melvono.hiron.StampCalendar.util.MyAction;
import jp.melvono.hiron.StampCalendar.util.MyAdMob;
import jp.melvono.hiron.StampCalendar.util.MyPref;

public class WeekCalendarActivity extends FragmentActivity {
	WeeklyFragmentAdapter mAdapter;
	ViewPager mPager;
    PageIndicator mIndicator;
    /**
     * Page index kept in step with the pager by the listener below, both while scrolling and on
     * selection.
     */
    protected int _currentPage;
    ProgressDialog progressDialog;
	/**
	 * Result passed back on the back key; an incoming action above zero is kept so it still
	 * reaches the caller even if nothing changes here.
	 */
	private int _action = 0;
	MyAdMob myAdMob = null;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.week_calendar_pager);
        
    	// インテント格納
		Intent intent = getIntent();
		// Fallback values used only when the caller sent no date extras.
		int _year = intent.getIntExtra("year", 2012);
		int _month = intent.getIntExtra("month", 8);
		int _day = intent.getIntExtra("day", 15);
		int action = intent.getIntExtra("action", -1);
		if (action > 0) {
			_action = action;
		}
		setTitle(getString(R.string.week_calender));
		
		Calendar today = Calendar.getInstance();
		today.set(_year, _month - 1, _day);
	      
        // Read from preferences, where WeekSettingActivity stores it as 0 to 6.
        int _start_week = MyPref.getWeekStart(this);

		// ViewPagerの処理
        mAdapter = new WeeklyFragmentAdapter(getSupportFragmentManager());
        mAdapter.setDate(_year, _month, _day, _start_week);
        mPager = (ViewPager)findViewById(R.id.week_calendar_pager);
        mPager.setAdapter(mAdapter);
        // _currentPage is set to the starting item so it is right before any scroll event arrives.
        _currentPage = 50;
        mPager.setCurrentItem(50);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				_currentPage = arg0;
			}
			public void onPageSelected(int arg0) {
				_currentPage = arg0;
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

    @Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		MenuInflater mi = getMenuInflater();
		mi.inflate( R.menu.menu, menu );
		return true;
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// The weekly entry is hidden because this screen already is the weekly view.
		menu.findItem(R.id.menu_weekly).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		Intent it;

		switch ( item.getItemId() ) {
		case R.id.menu_search: {
			it = new Intent( this, SearchActivity.class );
			startActivityForResult(it, MyAction.ACTIVITY_CREATE);
			return true;
		}
		case R.id.menu_tag: {
			it = new Intent( this, TagEditActivity.class );
			startActivityForResult(it, MyAction.ACTIVITY_CREATE);
			return true;
		}
		case R.id.week_setting: {
			it = new Intent( this, WeekSettingActivity.class );
			startActivityForResult(it, MyAction.ACTIVITY_CREATE);
			return true;
		}
		case R.id.about: {
			// バージョン情報の表示
			AboutDialog aboutDlg = new AboutDialog();
			aboutDlg.show_about(this);
			return true;
		}
		}
		return super.onOptionsItemSelected( item );
	}
    
	@Override
	public void onActivityResult(int requestCode, int resCode, Intent it) {
		if (resCode == RESULT_OK) {
			Bundle extras = it.getExtras();
			// Child screens report what happened through the "action" extra; when it is absent the
			// value is -1, which falls to the default case and does nothing.
			Integer action = extras.getInt("action", -1);
			switch (action) {
			case 9:	// homeに戻る
	    		// Passes 9 on and finishes, so a week-start change made in WeekSettingActivity
	    		// also closes this screen.
	    		Intent intent = new Intent();
	    		intent.putExtra("action", 9);
	    		setResult(RESULT_OK, intent);
	    		finish();
				break;
			case 1:	// リフレッシュ
				_action = action;
				// Makes the pager rebuild its pages so edited tags and plans show.
				mAdapter.notifyDataSetChanged();
				
				// ウィジェット
				Widget widget = new Widget();
				widget.updateAllWidgets(this);
				break;
			default:
				break;
			}
		}
	}

    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back returns the remembered _action so the caller can refresh when a child screen
			// changed data.
			Intent it = new Intent();
			it.putExtra("action", _action);
			setResult(RESULT_OK, it);
			finish();
		}
		return false;
	}

}
